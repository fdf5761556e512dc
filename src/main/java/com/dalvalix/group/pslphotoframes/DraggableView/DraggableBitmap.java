package com.dalvalix.group.pslphotoframes.DraggableView;

import android.graphics.Bitmap;

/** An overlay on the canvas: its bitmap and the position of its top left corner. */
public class DraggableBitmap
{
    final Bitmap bitmap;
    float x, y;

    public DraggableBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    boolean contains(float px, float py)
    {
        return px >= x && py >= y && px < x + bitmap.getWidth() && py < y + bitmap.getHeight();
    }
}
