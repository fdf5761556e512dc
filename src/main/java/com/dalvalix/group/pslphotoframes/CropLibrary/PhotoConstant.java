/*
 * Shows a generic error dialog whose OK button only dismisses it; the calling screen stays open.
 */
package com.dalvalix.group.pslphotoframes.CropLibrary;

import android.app.AlertDialog;
import android.content.Context;

public class PhotoConstant
{
    public static void errorAlert(Context context)
    {
        new AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage("The image could not be loaded.")
                .setPositiveButton("OK", null)
                .show();
    }
}
