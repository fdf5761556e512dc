/*
 * Starts the app the way the launcher would. It asks the package manager for the launch intent and
 * builds that activity through its full start-up. It then lets queued main-thread work run and
 * draws the window's decor view into a bitmap, which it saves as a PNG.
 */
package com.dalvalix.group.pslphotoframes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: runs the manifest's launcher activity under Robolectric and writes its screen to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp
{
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The cast is unchecked because Class.forName only yields Class<?>.
        final Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs tasks posted during start-up so the screen is complete before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        final View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        final Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the test's working directory, and FileOutputStream throws if the
        // target folder does not exist.
        final FileOutputStream out = new FileOutputStream("target/screen.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
