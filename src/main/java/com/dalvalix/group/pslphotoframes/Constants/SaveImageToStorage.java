/*
 * Saves a finished picture as a PNG in the app-specific external Pictures/Frames folder, creating
 * the folder first and reporting any failure as an IOException.
 */
package com.dalvalix.group.pslphotoframes.Constants;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImageToStorage
{
    /** Writes the bitmap as a new time-stamped PNG in its own folder under the app's Pictures folder. */
    public static void saveReal(Bitmap bitmap, Context context) throws IOException
    {
        final File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Frames");
        // mkdirs returns false when the folder already exists, so the directory check comes first
        // to keep an existing folder from counting as a failure.
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            throw new IOException("Cannot create " + dir);
        }
        final String format = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds its own random digits after the time stamp, so two saves in the same
        // second still get distinct names.
        final FileOutputStream out = new FileOutputStream(File.createTempFile("Frame_" + format + "_", ".png", dir));
        try
        {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
            {
                throw new IOException("Cannot write the image");
            }
        }
        finally
        {
            // Closing in finally releases the file even when compression throws.
            out.close();
        }
    }
}
