/*
 * Drives the editor, the frame picker and the crop screen under Robolectric. The tests click
 * views, capture each started activity through the shadow activity and hand results back with
 * receiveResult, as the system would. Photos are solid-colour bitmaps saved as PNG files. Frames
 * are recognised by the colour of one border pixel, and the canvas is checked by drawing it into a
 * bitmap and reading pixels. The gallery helpers chain pick, crop and returnCrop in the same order
 * the app runs them.
 */
package com.dalvalix.group.pslphotoframes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalvalix.group.pslphotoframes.ActivitiesWork.ImageFramesActivity;
import com.dalvalix.group.pslphotoframes.ActivitiesWork.ImageSettingActivity;
import com.dalvalix.group.pslphotoframes.Constants.Constant;
import com.dalvalix.group.pslphotoframes.CropLibrary.CropRotateImageActivity;
import com.dalvalix.group.pslphotoframes.CropLibrary.MenuActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Native graphics mode makes bitmaps hold, decode and draw real pixels, which every getPixel check
 * here relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFramesTest
{
    private static void idle()
    {
        // Runs everything queued on the main looper so posted UI work finishes before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent)
    {
        // setup takes the activity through create, start, resume and becoming visible; the editor
        // is opened with a null intent.
        final T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static ImageSettingActivity editor()
    {
        return open(ImageSettingActivity.class, null);
    }

    private static Bitmap shown(Activity activity, int id)
    {
        // Assumes the view shows a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** The index in Constant.imageGallery of the frame whose border the bitmap shows, or -1. */
    private static int frameIndex(Bitmap shown)
    {
        // Compares the corner pixel of each frame resource with pixel (20,20) of the shown bitmap
        // and returns the first index whose colours match, so frames sharing that colour would
        // report the lower index.
        for (int i = 0; i < Constant.imageGallery.length; i++)
        {
            if (BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), Constant.imageGallery[i]).getPixel(0, 0) == shown.getPixel(20, 20))
            {
                return i;
            }
        }
        return -1;
    }

    private static int canvasPixel(Activity editor, int x, int y)
    {
        final View canvasImage = editor.findViewById(R.id.canvasImage);
        // Draws the view afresh into a bitmap of its own size, so the pixel includes everything
        // the view paints, overlays too; x and y are view coordinates.
        final Bitmap drawn = Bitmap.createBitmap(canvasImage.getWidth(), canvasImage.getHeight(), Bitmap.Config.ARGB_8888);
        canvasImage.draw(new Canvas(drawn));
        return drawn.getPixel(x, y);
    }

    private static Bitmap photo(int width, int height, int color)
    {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel, giving a photo of a single colour.
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void write(Bitmap bitmap, OutputStream out) throws Exception
    {
        // Closes the stream itself, so callers hand over ownership of it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static Uri saved(Bitmap bitmap) throws Exception
    {
        // Stored in the app's files directory and returned as a file URI, which the crop screen
        // opens through the content resolver.
        final File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getFilesDir());
        write(bitmap, new FileOutputStream(file));
        return Uri.fromFile(file);
    }

    /** Taps the gallery button, picks the image and returns the crop screen's intent that the editor starts. */
    private static Intent pick(ImageSettingActivity editor, Uri image)
    {
        editor.findViewById(R.id.phonegalleryBtn).performClick();
        // The first started activity is the gallery pick; the one read after its result is
        // delivered is the crop screen that the editor launches.
        final Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    private static CropRotateImageActivity crop(Intent cropIntent)
    {
        final CropRotateImageActivity crop = open(CropRotateImageActivity.class, cropIntent);
        crop.findViewById(R.id.cropBtn).performClick();
        return crop;
    }

    /** Hands the crop screen's result to the editor and waits for the photo to load or fail. */
    private static void returnCrop(ImageSettingActivity editor, Intent cropIntent, Activity crop) throws Exception
    {
        // Forwards the crop screen's own result code and intent, so a failed crop reaches the
        // editor unchanged.
        shadowOf(editor).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Polls up to 300 times at 10 ms, about three seconds, until the editor sets savebool or
        // an alert dialog appears; if neither happens the loop just ends and the caller's
        // assertions decide.
        for (int i = 0; i < 300 && !editor.savebool && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
        {
            idle();
            Thread.sleep(10);
        }
    }

    private static void cropInto(ImageSettingActivity editor, Intent cropIntent) throws Exception
    {
        returnCrop(editor, cropIntent, crop(cropIntent));
        assertTrue(editor.savebool);
    }

    private static void addFromGallery(ImageSettingActivity editor, Bitmap photo) throws Exception
    {
        cropInto(editor, pick(editor, saved(photo)));
    }

    private static void touch(View view, int action, float x, float y)
    {
        // Uses a down time and event time of 0 and no meta state; dispatchTouchEvent routes the
        // event through the view hierarchy like a real touch, and queued work then runs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private static void answerClear(ImageSettingActivity editor, int button)
    {
        editor.findViewById(R.id.clearBtn).performClick();
        // Expects clear to have shown a dialog; without one, getLatestAlertDialog is null and the
        // click throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void opensOnARandomFrameWithItsButtons()
    {
        final ImageSettingActivity editor = editor();
        final Bitmap frame = shown(editor, R.id.canvasImage);
        // The canvas and the background view show the very same bitmap object, whose width matches
        // the screen.
        assertSame(frame, shown(editor, R.id.bgImageView));
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels, frame.getWidth());
        assertTrue(frameIndex(frame) >= 0);
        for (int id : new int[] {R.id.cameraBtn, R.id.phonegalleryBtn, R.id.categoryBtn, R.id.saveBtn, R.id.clearBtn, R.id.adView})
        {
            assertNotNull(editor.findViewById(id));
        }
    }

    @Test
    public void isOnlineFollowsTheActiveNetwork()
    {
        final ImageSettingActivity editor = editor();
        assertTrue(editor.isOnline());
        // With no active network the editor must report that it is offline.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(editor.isOnline());
    }

    @Test
    public void aChosenFrameIsShownAndKeptByClear() throws Exception
    {
        final ImageSettingActivity editor = editor();
        final Bitmap first = shown(editor, R.id.canvasImage);
        editor.findViewById(R.id.categoryBtn).performClick();
        final ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        // Request code 4 is the one the editor uses for the frame chooser.
        assertEquals(4, chooser.requestCode);
        // A cancelled choice must leave the opening frame in place.
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertSame(first, shown(editor, R.id.canvasImage));

        // Takes the next index modulo the ten frames, so it always differs from the current frame;
        // frame 9 is followed by 0.
        final int chosen = (frameIndex(first) + 1) % 10;
        final ImageFramesActivity frames = open(ImageFramesActivity.class, chooser.intent);
        ((GridView) ((ViewGroup) frames.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, chosen, chosen);
        // A tap alone must finish the picker with its result.
        assertTrue(frames.isFinishing());
        shadowOf(editor).receiveResult(chooser.intent, shadowOf(frames).getResultCode(), shadowOf(frames).getResultIntent());
        assertEquals(chosen, frameIndex(shown(editor, R.id.canvasImage)));
        assertEquals(chosen, frameIndex(shown(editor, R.id.bgImageView)));

        // A photo is added and selected before clear is confirmed, which shows that removing
        // photos keeps the chosen frame.
        addFromGallery(editor, photo(40, 40, Color.GREEN));
        touch(editor.findViewById(R.id.canvasImage), MotionEvent.ACTION_DOWN, 160, 235);
        answerClear(editor, AlertDialog.BUTTON_POSITIVE);
        assertEquals(chosen, frameIndex(shown(editor, R.id.canvasImage)));
    }

    @Test
    public void aCameraShotIsCroppedOntoTheFrame() throws Exception
    {
        final ImageSettingActivity editor = editor();
        // Registers an activity answering IMAGE_CAPTURE in the default category, so the camera
        // button finds a camera to start.
        final ComponentName camera = new ComponentName("test.camera", "test.camera.Capture");
        final IntentFilter capture = new IntentFilter("android.media.action.IMAGE_CAPTURE");
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(camera, capture);

        editor.findViewById(R.id.cameraBtn).performClick();
        final Intent shot = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The camera intent names its output URI in the "output" extra; the test writes the shot
        // there itself, as a camera app would.
        final Uri output = shot.getParcelableExtra("output");
        assertEquals("com.dalvalix.group.pslphotoframes.provider", output.getAuthority());
        write(photo(700, 1000, Color.RED), editor.getContentResolver().openOutputStream(output));
        // No data comes back with the result, so the editor relies on the output URI it chose,
        // which the crop intent then carries.
        shadowOf(editor).receiveResult(shot, Activity.RESULT_OK, null);
        final Intent cropIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(output, cropIntent.getData());
        cropInto(editor, cropIntent);
        // Only a sample size of 4 turns 700 into 175, and with nothing marked the whole sampled
        // image is saved.
        assertEquals(175, BitmapFactory.decodeFile(MenuActivityHelper.getCropImgPath()).getWidth());
    }

    @Test
    public void galleryPhotosShowInEachNewEditor() throws Exception
    {
        // Each call builds a fresh editor; after the second one crops, the first crop file must be
        // gone.
        addFromGallery(editor(), photo(60, 80, Color.BLUE));
        final File first = new File(MenuActivityHelper.getCropImgPath());
        addFromGallery(editor(), photo(60, 80, Color.BLUE));
        assertFalse(first.exists());
    }

    @Test
    public void rotateTurnsClockwiseAndCropKeepsTheMarkedPart() throws Exception
    {
        // Builds a 40x20 picture that is blue with a red left 20x20 square; a clockwise turn makes
        // it 20x40 with the red square on top.
        final Bitmap picture = photo(40, 20, Color.RED);
        new Canvas(picture).drawColor(Color.BLUE);
        new Canvas(picture).drawBitmap(photo(20, 20, Color.RED), 0, 0, null);
        final CropRotateImageActivity crop = open(CropRotateImageActivity.class, new Intent().setData(saved(picture)));
        crop.findViewById(R.id.rotateBtn).performClick();
        final View view = crop.findViewById(R.id.cropView);
        // The red square's corners in bitmap pixels are mapped through the view's image matrix, so
        // the drag marks exactly that square however the view scales it.
        final float[] corners = {0, 0, 20, 20};
        ((ImageView) view).getImageMatrix().mapPoints(corners);
        touch(view, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        touch(view, MotionEvent.ACTION_MOVE, corners[2], corners[3]);
        crop.findViewById(R.id.cropBtn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        final Bitmap kept = BitmapFactory.decodeFile(MenuActivityHelper.getCropImgPath());
        // A 20x20 red result confirms both the clockwise turn and the mapping of the mark from
        // view to bitmap.
        assertEquals(20, kept.getWidth());
        assertEquals(20, kept.getHeight());
        assertEquals(Color.RED, kept.getPixel(0, 0));
        assertEquals(Color.RED, kept.getPixel(19, 19));
    }

    @Test
    public void imagesThatCannotBeLoadedShowTheErrorDialog() throws Exception
    {
        final Uri empty = saved(photo(10, 10, Color.RED));
        // Truncating the file to zero bytes leaves nothing BitmapFactory can decode, so the crop
        // screen shows the error and its crop click does nothing.
        new FileOutputStream(empty.getPath()).close();
        assertFalse(crop(new Intent().setData(empty)).isFinishing());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Clears the recorded dialog so the next check sees only a new one.
        ShadowAlertDialog.reset();

        final ImageSettingActivity editor = editor();
        final Intent cropIntent = pick(editor, saved(photo(60, 80, Color.RED)));
        final CropRotateImageActivity crop = crop(cropIntent);
        // Emptying the saved crop after the crop screen has finished makes the editor's load of it
        // fail.
        new FileOutputStream(MenuActivityHelper.getCropImgPath()).close();
        returnCrop(editor, cropIntent, crop);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(editor.savebool);
    }

    @Test
    public void aDragMovesThePhotoUnderTheFrame() throws Exception
    {
        final ImageSettingActivity editor = editor();
        addFromGallery(editor, photo(40, 40, Color.GREEN));
        final ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.canvasLayout);
        final View frame = editor.findViewById(R.id.bgImageView);
        // Touching inside the photo selects it; while the finger is down the frame view sits at
        // child index 0, and after release it is back at index 1.
        touch(canvas, MotionEvent.ACTION_DOWN, 160, 235);
        assertEquals(0, canvas.indexOfChild(frame));
        // The move from (160,235) to (220,265) drags the photo by (60,30), which the two pixel
        // checks then confirm.
        touch(canvas, MotionEvent.ACTION_MOVE, 220, 265);
        touch(canvas, MotionEvent.ACTION_UP, 220, 265);
        assertEquals(1, canvas.indexOfChild(frame));
        assertEquals(Color.GREEN, canvasPixel(editor, 220, 265));
        assertNotEquals(Color.GREEN, canvasPixel(editor, 150, 225));
    }

    @Test
    public void saveWritesTheFrameOverThePhoto() throws Exception
    {
        final ImageSettingActivity editor = editor();
        final File pictures = editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        editor.findViewById(R.id.saveBtn).performClick();
        // Saving before any photo is added only shows a toast and writes nothing, as the single
        // file counted later confirms.
        assertEquals("First Set Image", ShadowToast.getTextOfLatestToast());

        addFromGallery(editor, photo(300, 440, Color.GREEN));
        editor.findViewById(R.id.saveBtn).performClick();
        assertEquals("Image Saved Successfully..!", ShadowToast.getTextOfLatestToast());
        // Walks the whole Pictures tree, including the Frames subfolder, and counts regular files
        // only.
        final Object[] files = Files.walk(pictures.toPath()).filter(Files::isRegularFile).toArray();
        assertEquals(1, files.length);
        final Bitmap picture = BitmapFactory.decodeFile(files[0].toString());
        // The frame's pixel at (20,20) must end up on top in the saved picture, while the photo
        // shows through at (160,235).
        assertEquals(shown(editor, R.id.bgImageView).getPixel(20, 20), picture.getPixel(20, 20));
        assertEquals(Color.GREEN, picture.getPixel(160, 235));
    }

    @Test
    public void clearAsksBeforeRemovingTheSelectedPhotos() throws Exception
    {
        final ImageSettingActivity editor = editor();
        addFromGallery(editor, photo(40, 40, Color.GREEN));
        final View canvas = editor.findViewById(R.id.canvasLayout);
        // A touch at (5,5) misses the photo and leaves nothing selected, so clear only shows a
        // toast.
        touch(canvas, MotionEvent.ACTION_DOWN, 5, 5);
        editor.findViewById(R.id.clearBtn).performClick();
        assertEquals("First Select Image", ShadowToast.getTextOfLatestToast());

        touch(canvas, MotionEvent.ACTION_DOWN, 160, 235);
        // Answering no keeps the photo; answering yes removes it, leaving that spot transparent
        // and savebool false.
        answerClear(editor, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Color.GREEN, canvasPixel(editor, 160, 235));
        answerClear(editor, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.TRANSPARENT, canvasPixel(editor, 160, 235));
        assertFalse(editor.savebool);
    }
}
