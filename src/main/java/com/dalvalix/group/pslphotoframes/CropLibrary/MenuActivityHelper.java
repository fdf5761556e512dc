/*
 * Shares crop state between screens: the crop folder lives in the app cache, cropImgPath holds the
 * latest saved crop, and deleteFolder clears that folder.
 */
package com.dalvalix.group.pslphotoframes.CropLibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class MenuActivityHelper
{
    /** Absolute path of the last image that CropRotateImageActivity saved. */
    static String cropImgPath;

    static File cropFolder(Context context)
    {
        // The folder sits inside the cache directory, which the system may also clear.
        return new File(context.getCacheDir(), "crop");
    }

    /** Deletes the crop folder with the files in it. */
    public static void deleteFolder(Context context)
    {
        final File folder = cropFolder(context);
        // listFiles returns null when the folder is missing, so the loop is skipped; the folder
        // itself can only be deleted once it is empty, which is why its files go first.
        final File[] files = folder.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                file.delete();
            }
        }
        folder.delete();
    }

    public static void callGalleryApp(Activity activity)
    {
        // Request code 201 identifies the gallery result in the caller's onActivityResult.
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 201);
    }

    public static String getCropImgPath()
    {
        return cropImgPath;
    }
}
