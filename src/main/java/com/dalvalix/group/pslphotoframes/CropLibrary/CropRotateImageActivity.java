/*
 * Loads the image named by the intent's data URI, scaled down to fit the screen, and lets the user
 * rotate it and drag a rectangle on CropView. Rotating replaces the held bitmap and clears the
 * mark. The crop button maps the mark from view coordinates into bitmap pixels, writes that part
 * as a PNG in MenuActivityHelper's crop folder, records its path in cropImgPath and finishes with
 * RESULT_OK. If loading fails, an error dialog appears, the bitmap stays null and both buttons do
 * nothing.
 */
package com.dalvalix.group.pslphotoframes.CropLibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dalvalix.group.pslphotoframes.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropRotateImageActivity extends Activity implements View.OnClickListener
{
    private CropView cropView;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_rotate_image);
        this.cropView = (CropView) findViewById(R.id.cropView);
        findViewById(R.id.rotateBtn).setOnClickListener(this);
        findViewById(R.id.cropBtn).setOnClickListener(this);
        // Any exception while opening or decoding is handled the same way as an image
        // BitmapFactory cannot decode.
        try
        {
            this.bitmap = decodeScreenSized(getIntent().getData());
        }
        catch (Exception e)
        {
            this.bitmap = null;
        }
        // decodeStream returns null for data it cannot decode, such as an empty file, so this
        // check covers that case as well.
        if (this.bitmap == null)
        {
            PhotoConstant.errorAlert(this);
        }
        else
        {
            this.cropView.setImageBitmap(this.bitmap);
        }
    }

    /** Decodes the image, halving it until it is no larger than the screen. */
    private Bitmap decodeScreenSized(Uri uri) throws IOException
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        decode(uri, options);
        options.inSampleSize = 1;
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Doubling keeps the sample size a power of two. For example, a 700x1000 image on a
        // 320x470 screen tries widths of 700, 350 and then 175, stopping at inSampleSize 4 with a
        // 175x250 bitmap.
        while (options.outWidth / options.inSampleSize > metrics.widthPixels
                || options.outHeight / options.inSampleSize > metrics.heightPixels)
        {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The second pass decodes real pixels from a fresh stream, because decode closed the first
        // one.
        return decode(uri, options);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException
    {
        final InputStream in = getContentResolver().openInputStream(uri);
        try
        {
            return BitmapFactory.decodeStream(in, null, options);
        }
        finally
        {
            in.close();
        }
    }

    public void onClick(final View v)
    {
        if (this.bitmap == null)
        {
            return;
        }
        if (v.getId() == R.id.rotateBtn)
        {
            final Matrix matrix = new Matrix();
            // A positive angle turns the image clockwise, so a 40x20 bitmap becomes 20x40 with its
            // left part on top.
            matrix.postRotate(90);
            this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true);
            // The old mark is in view coordinates of the unrotated image and would no longer cover
            // the same pixels, so it is dropped.
            this.cropView.marked.setEmpty();
            this.cropView.setImageBitmap(this.bitmap);
        }
        else
        {
            try
            {
                saveCrop();
                // The result carries no data; the caller finds the file through
                // MenuActivityHelper.getCropImgPath.
                setResult(RESULT_OK);
                finish();
            }
            catch (IOException e)
            {
                PhotoConstant.errorAlert(this);
            }
        }
    }

    /** Saves the marked part of the image, or all of it when nothing is marked, into the crop folder. */
    private void saveCrop() throws IOException
    {
        // Copied so that mapping it into image space leaves the view's mark untouched.
        final RectF marked = new RectF(this.cropView.marked);
        final Matrix toImage = new Matrix();
        // The inverted image matrix turns view coordinates into bitmap pixels. With a scale of 2
        // and a 10-pixel left offset, a view rectangle from (10,0) to (50,40) becomes (0,0) to
        // (20,20).
        this.cropView.getImageMatrix().invert(toImage);
        toImage.mapRect(marked);
        final Rect part = new Rect();
        marked.round(part);
        // intersect clips the rectangle to the bitmap so createBitmap stays inside it; when there
        // is no overlap at all, the whole bitmap is kept.
        if (!part.intersect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight()))
        {
            part.set(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        }
        final Bitmap cropped = Bitmap.createBitmap(this.bitmap, part.left, part.top, part.width(), part.height());
        final File folder = MenuActivityHelper.cropFolder(this);
        // The result of mkdirs is ignored; a folder that still does not exist surfaces as the
        // FileOutputStream throwing an IOException.
        folder.mkdirs();
        final File file = new File(folder, "crop_" + System.currentTimeMillis() + ".png");
        final FileOutputStream out = new FileOutputStream(file);
        try
        {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        finally
        {
            out.close();
        }
        // Set only after writing and closing complete without an exception.
        MenuActivityHelper.cropImgPath = file.getAbsolutePath();
    }

    /** Shows the image and lets a finger mark the rectangle to keep, in view coordinates. */
    public static class CropView extends ImageView
    {
        /**
         * Package-private so the activity can read and clear it; it stays empty until the first
         * touch.
         */
        final RectF marked = new RectF();
        private final Paint paint = new Paint();
        /**
         * The point where the current drag began; each later point forms the opposite corner.
         */
        private float startX, startY;

        public CropView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(3);
            this.paint.setColor(Color.YELLOW);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                this.startX = event.getX();
                this.startY = event.getY();
            }
            // Every event, the down included, rebuilds the rectangle with min and max, so dragging
            // left or up still gives left <= right and top <= bottom; a bare tap leaves a
            // zero-size mark.
            this.marked.set(Math.min(this.startX, event.getX()), Math.min(this.startY, event.getY()),
                    Math.max(this.startX, event.getX()), Math.max(this.startY, event.getY()));
            invalidate();
            // Consuming every event keeps the move events coming after the down.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            canvas.drawRect(this.marked, this.paint);
        }
    }
}
