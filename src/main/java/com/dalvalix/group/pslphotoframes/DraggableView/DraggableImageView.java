/*
 * Keeps an ordered list of overlays above the view's own drawable and draws them in list order, so
 * later overlays cover earlier ones. A touch down selects the topmost overlay under the finger.
 * Move events shift that overlay by the finger's travel since the previous event. Down and up also
 * call ImageSettingActivity.showInvisible and showvisible.
 */
package com.dalvalix.group.pslphotoframes.DraggableView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dalvalix.group.pslphotoframes.ActivitiesWork.ImageSettingActivity;

import java.util.ArrayList;

/** Draws its own image (the frame), then the overlays, which a finger selects and drags. */
public class DraggableImageView extends ImageView
{
    private final ArrayList<DraggableBitmap> overlays = new ArrayList<DraggableBitmap>();
    private DraggableBitmap active;
    /**
     * The finger position of the previous event, used as the base for each move's offset.
     */
    private float lastX, lastY;

    public DraggableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Puts the overlay in the middle of the view and returns its index. */
    public int addOverlayBitmap(DraggableBitmap overlay)
    {
        // Centres the overlay using the view's current size, so in a 320-wide view a 40-wide
        // bitmap lands at x = 140; before layout the size is zero and the overlay sits up and to
        // the left of the origin.
        overlay.x = (getWidth() - overlay.bitmap.getWidth()) / 2f;
        overlay.y = (getHeight() - overlay.bitmap.getHeight()) / 2f;
        this.overlays.add(overlay);
        invalidate();
        return this.overlays.size() - 1;
    }

    public void removeAll()
    {
        this.overlays.clear();
        // Clearing the selection keeps a later move from dragging an overlay that is no longer in
        // the list.
        this.active = null;
        invalidate();
    }

    /** 0 while an overlay is selected, -1 when none is. */
    public int ActiveBitmap()
    {
        return this.active == null ? -1 : 0;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        for (DraggableBitmap overlay : this.overlays)
        {
            canvas.drawBitmap(overlay.bitmap, overlay.x, overlay.y, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                this.active = null;
                // Scans from the end because later overlays are drawn on top, so the visible one
                // wins; if the touch misses every overlay, nothing stays selected.
                for (int i = this.overlays.size() - 1; i >= 0 && this.active == null; i--)
                {
                    if (this.overlays.get(i).contains(event.getX(), event.getY()))
                    {
                        this.active = this.overlays.get(i);
                    }
                }
                ImageSettingActivity.showInvisible(getContext());
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.active != null)
                {
                    // Moving by the change since the last event keeps the grab point under the
                    // finger instead of snapping the corner to it.
                    this.active.x += event.getX() - this.lastX;
                    this.active.y += event.getY() - this.lastY;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                ImageSettingActivity.showvisible(getContext());
                break;
        }
        // Updated after every action, the down included, so the first move measures from where the
        // finger landed.
        this.lastX = event.getX();
        this.lastY = event.getY();
        // Returning true keeps the move and up events coming after the down.
        return true;
    }
}
