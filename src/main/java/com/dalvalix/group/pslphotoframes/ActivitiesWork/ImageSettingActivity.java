/*
 * Lets the user compose a framed picture: a frame from Constant.imageGallery is scaled to the
 * screen and shown in two stacked views, and camera or gallery photos pass through
 * CropRotateImageActivity before being added as draggable overlays on canvasImage. Control runs
 * from onClick, which starts the camera, gallery or frame picker or saves or clears, to
 * onActivityResult, which chains request codes 200 and 201 into the crop request 202 and applies a
 * chosen frame under code 4. The view references, screen size and overlay map are static, so
 * showvisible, showInvisible and onDestroy act on whichever instance last set them. Saving copies
 * canvasLayout's drawing cache into final_bitmap, hands it to SaveImageToStorage and then shows a
 * StartApp ad.
 */
package com.dalvalix.group.pslphotoframes.ActivitiesWork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvalix.group.pslphotoframes.Constants.Constant;
import com.dalvalix.group.pslphotoframes.Constants.SaveImageToStorage;
import com.dalvalix.group.pslphotoframes.CropLibrary.CropRotateImageActivity;
import com.dalvalix.group.pslphotoframes.CropLibrary.MenuActivityHelper;
import com.dalvalix.group.pslphotoframes.CropLibrary.PhotoConstant;
import com.dalvalix.group.pslphotoframes.DraggableView.DraggableBitmap;
import com.dalvalix.group.pslphotoframes.DraggableView.DraggableImageView;
import com.dalvalix.group.pslphotoframes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class ImageSettingActivity extends Activity implements View.OnClickListener
{
    private StartAppAd startAppAd;
    /**
     * Static, so they hold the size from the latest onCreate; every frame bitmap is stretched to
     * exactly these dimensions.
     */
    private static int screenWidth, screenHeight;
    /**
     * Static view references are overwritten in each onCreate, which lets the static showvisible
     * and showInvisible reach them without an instance.
     */
    private static DraggableImageView canvasImage;
    private static ImageView bgImageView;
    private static RelativeLayout canvasLayout;
    private ImageView cameraBtn, phonegalleryBtn, categoryBtn, saveBtn, clearBtn;
    /**
     * The current frame, already scaled to the screen; removeImage puts it back on both views, so
     * it must stay set for Clear to do anything.
     */
    private Bitmap frameBgBitmap;
    /**
     * Maps the overlay counter x to the value returned by addOverlayBitmap. It is static, so each
     * new instance starts it empty, as it starts x at 0.
     */
    private static HashMap<Integer, Integer> replaceMap = new HashMap<Integer, Integer>();
    /**
     * Target Uri handed to the camera as EXTRA_OUTPUT; case 200 reads it back, because the capture
     * result is written to this Uri.
     */
    private Uri mCurrentPhotoUri;
    private boolean anyChange;
    /**
     * Gates the Save button: set true once an overlay is added in case 202, reset to false by
     * Clear, so saving a bare frame shows an error toast.
     */
    public boolean savebool;
    /**
     * Set only by saveImage; onDestroy uses its non-null value to decide whether to reset the
     * shared views.
     */
    public Bitmap final_bitmap;
    /**
     * Overlay counter used as the replaceMap key; it only grows, and Clear resets the map but not
     * this counter.
     */
    private int x;

    /*AdMobIntegration*/
    private RelativeLayout ADD;
    InterstitialAd mInterstitialAd;
    AdView adView;

    /**
     * Defaults are set before onCreate runs; the StartAppAd is built here with this activity as
     * its context.
     */
    public ImageSettingActivity()
    {
        startAppAd = new StartAppAd(this);
        this.anyChange = false;
        this.savebool = false;
        this.x = 0;
        ImageSettingActivity.replaceMap = new HashMap<Integer, Integer>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature must come before setContentView, or Android throws at runtime, so
        // the window setup precedes everything else.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
       /**
         * Initialize SDK
         */

        StartAppSDK.init(this, getString(R.string.accountID), getString(R.string.appID));
        // ImageLoader is initialised here because case 202 in onActivityResult calls
        // ImageLoader.getInstance().loadImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        setContentView(R.layout.image_settingactivity);
        // Called after setContentView because adsCollection looks up R.id.adView in the inflated
        // layout.
        adsCollection();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ImageSettingActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ImageSettingActivity.screenWidth = displaymetrics.widthPixels;
        ImageSettingActivity.screenHeight = displaymetrics.heightPixels;
        ImageSettingActivity.canvasImage = (DraggableImageView)this.findViewById(R.id.canvasImage);
        ImageSettingActivity.bgImageView = (ImageView)this.findViewById(R.id.bgImageView);
        ImageSettingActivity.canvasLayout = (RelativeLayout)this.findViewById(R.id.canvasLayout);
        try
        {
            this.initialValue();
            if (frameBgBitmap != null)
            {
                    // Scaling ignores aspect ratio; on a 1080 by 1920 display every frame becomes
                    // 1080 by 1920. The same bitmap goes to both views.
                    frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap, screenWidth, screenHeight, true);
                    ImageSettingActivity.canvasImage.setImageBitmap(frameBgBitmap);
                    ImageSettingActivity.bgImageView.setImageBitmap(frameBgBitmap);
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // canvasImage is drawn on top by default; saving brings bgImageView forward instead.
        ImageSettingActivity.canvasImage.bringToFront();
        this.cameraBtn = (ImageView) this.findViewById(R.id.cameraBtn);
        this.phonegalleryBtn = (ImageView) this.findViewById(R.id.phonegalleryBtn);
        this.categoryBtn = (ImageView) this.findViewById(R.id.categoryBtn);
        this.saveBtn = (ImageView)findViewById(R.id.saveBtn);
        this.clearBtn = (ImageView)findViewById(R.id.clearBtn);
        this.cameraBtn.setOnClickListener(this);
        this.phonegalleryBtn.setOnClickListener(this);
        this.categoryBtn.setOnClickListener(this);
        this.saveBtn.setOnClickListener(this);
        this.clearBtn.setOnClickListener(this);
    }

    private Bitmap initialValue() throws IOException {
        // nextInt(10) yields an index from 0 to 9, so Constant.imageGallery needs at least ten
        // entries or this throws.
        this.frameBgBitmap = BitmapFactory.decodeResource(this.getResources(), Constant.imageGallery[new Random().nextInt(10)]);
        return this.frameBgBitmap;
    }

    /**
     * Raises bgImageView above canvasImage and redraws the layout; showInvisible does the reverse.
     * Both act on the statically stored views.
     */
    public static void showvisible(final Context context)
    {
        ImageSettingActivity.bgImageView.bringToFront();
        ImageSettingActivity.canvasLayout.invalidate();
    }

    public static void showInvisible(final Context context)
    {
        ImageSettingActivity.canvasImage.bringToFront();
        ImageSettingActivity.canvasLayout.invalidate();
    }

    public void onClick(final View v)
    {
        Intent i;
        switch (v.getId())
        {
            case R.id.categoryBtn:
                 i = new Intent(this,ImageFramesActivity.class);
                this.startActivityForResult(i, 4);
                break;
            // Camera and gallery both call MenuActivityHelper.deleteFolder before launching, and
            // both results end in the crop request 202.
            case R.id.cameraBtn:
                MenuActivityHelper.deleteFolder(this);
                this.dispatchTakePictureIntent();
                break;
            case R.id.phonegalleryBtn:
                MenuActivityHelper.deleteFolder(this);
                MenuActivityHelper.callGalleryApp(this);
                break;
            case R.id.saveBtn:
                if(savebool)
                {
                    // bgImageView is raised before the capture, so the saved image comes from the
                    // layout with that view on top.
                    ImageSettingActivity.bgImageView.bringToFront();
                    ImageSettingActivity.canvasLayout.invalidate();
                    this.saveImage();
                    // Show the ad
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                        }

                        @Override
                        public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                        }

                        @Override
                        public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                        }

                        @Override
                        public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                        }
                    });
                }
                else {
                    Toasty.error(ImageSettingActivity.this, "First Set Image", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.clearBtn:
                // The confirmation dialog opens only when canvasImage.ActiveBitmap() returns 0;
                // any other value shows the toast instead.
                if(canvasImage.ActiveBitmap() == 0)
                {
                    removeImage();
                }
                else
                {
                    Toasty.error(ImageSettingActivity.this, "First Select Image", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any cancelled or failed result stops here, so the cases below see only RESULT_OK.
        if(resultCode != Activity.RESULT_OK)
        {
            return;
        }

        switch (requestCode) {
            case 200:
                if (resultCode != RESULT_CANCELED) {
                    try {
                        if (mCurrentPhotoUri != null) {
                            // The capture is forwarded to the crop screen with the stored Uri as
                            // its data; a null Uri only logs and adds nothing.
                            final Intent cropIntent = new Intent(this, CropRotateImageActivity.class);
                            cropIntent.setData(mCurrentPhotoUri);
                            this.startActivityForResult(cropIntent, 202);
                        }
                        else
                        {
                            throw new Exception();
                        }
                    } catch (Exception ex) {
                        Log.v("", ex.toString());
                    }
                }
                break;
            case 201:
                if (intent == null || intent.getData() == null) {
                    return;
                }
                // The gallery result intent is reused as is, keeping its data Uri, and is
                // redirected to CropRotateImageActivity under code 202.
                intent.setClass(this, CropRotateImageActivity.class);
                this.startActivityForResult(intent, 202);
                break;
            case 202:
                // The cropped image is read from the path kept by MenuActivityHelper, not from the
                // result intent; a null path adds nothing.
                final String cropImgPath = MenuActivityHelper.getCropImgPath();
                String imageUri = null;
                if (cropImgPath != null) {
                    imageUri = Uri.parse("file:///" + cropImgPath).toString();
                }
                if (imageUri != null) {
                    // Loading is asynchronous, so the overlay is added in onLoadingComplete after
                    // onActivityResult has returned; a failed load shows PhotoConstant.errorAlert.
                    ImageLoader.getInstance().loadImage(imageUri, new ImageLoadingListener() {
                        public void onLoadingCancelled(final String s, final View view) {
                        }

                        public void onLoadingComplete(final String s, final View view, final Bitmap source) {
                            final DraggableBitmap overlayBitmap = new DraggableBitmap(source);
                            // An overlay is added only when key x is not yet in the map, which a
                            // new instance starts empty.
                            if (!ImageSettingActivity.replaceMap.containsKey(ImageSettingActivity.this.x)) {
                                ImageSettingActivity.replaceMap.put(ImageSettingActivity.this.x, ImageSettingActivity.canvasImage.addOverlayBitmap(overlayBitmap));
                                ++ImageSettingActivity.this.x;
                                ImageSettingActivity.this.anyChange = true;
                                savebool = true;
                            }
                        }

                        public void onLoadingFailed(final String s, final View view, final FailReason failReason) {
                            PhotoConstant.errorAlert(ImageSettingActivity.this);
                        }

                        public void onLoadingStarted(final String s, final View view) {
                        }
                    });
                    break;
                }
                break;
            case 4:
                if(intent == null)
                    return;

                // The frame picker returns its index as a string; a missing or non-numeric extra
                // throws NumberFormatException, and an index outside imageGallery throws out of
                // bounds.
                final int index = Integer.valueOf(intent.getStringExtra("result"));
                // Both views are emptied and their caches dropped before the new frame is decoded.
                // Overlays already on canvasImage are not removed here.
                ImageSettingActivity.canvasImage.setImageBitmap(null);
                ImageSettingActivity.canvasImage.destroyDrawingCache();
                ImageSettingActivity.bgImageView.setImageBitmap(null);
                ImageSettingActivity.bgImageView.destroyDrawingCache();
                Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[index]);
                    // Same full-screen scaling as in onCreate. frameBgBitmap keeps this frame, so
                    // Clear restores it.
                    originalBitmap = Bitmap.createScaledBitmap(originalBitmap, screenWidth, screenHeight, true);
                    frameBgBitmap = originalBitmap;
                    ImageSettingActivity.canvasImage.setImageBitmap(originalBitmap);
                    ImageSettingActivity.bgImageView.setImageBitmap(originalBitmap);
                ImageSettingActivity.canvasImage.bringToFront();
                anyChange = true;
                break;
        }
    }

    private void removeImage()
    {
        // Builds a confirm dialog; only Ok acts, Cancel just closes it.
        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Remove Image!");
        adb.setMessage("Are you sure to want to remove selected image?");
        adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                // With no frame set, Ok does nothing. Otherwise every overlay is removed, the
                // saved frame is restored on both views, and the map and Save gate are reset.
                if (ImageSettingActivity.this.frameBgBitmap != null) {
                    ImageSettingActivity.canvasImage.removeAll();
                    ImageSettingActivity.bgImageView.setImageBitmap(null);
                    ImageSettingActivity.bgImageView.destroyDrawingCache();
                    ImageSettingActivity.canvasImage.setImageBitmap(ImageSettingActivity.this.frameBgBitmap);
                    ImageSettingActivity.bgImageView.setImageBitmap(ImageSettingActivity.this.frameBgBitmap);
                    ImageSettingActivity.replaceMap = new HashMap<Integer, Integer>();
                    savebool = false;
                }
            }
        });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
            }
        });
        adb.create().show();
    }

    /**
     * Any exception, including a null drawing cache or a failure inside saveReal, ends in the
     * error toast instead of propagating.
     */
    private void saveImage() {

        try {
            ImageSettingActivity.canvasLayout.setDrawingCacheEnabled(true);
            // The cache is copied while caching is enabled, so final_bitmap stays usable after
            // caching is switched off on the next line.
            this.final_bitmap = Bitmap.createBitmap(ImageSettingActivity.canvasLayout.getDrawingCache());
            ImageSettingActivity.canvasLayout.setDrawingCacheEnabled(false);
            SaveImageToStorage.saveReal(this.final_bitmap, this);
            Toasty.success(ImageSettingActivity.this, "Image Saved Successfully..!", Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex) {
            Toasty.error(ImageSettingActivity.this, "Error!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The camera starts only if some app handles ACTION_IMAGE_CAPTURE and the temp file was
     * created; otherwise the tap does nothing.
     */
    private void dispatchTakePictureIntent() {
        File photoFile = null;
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(this.getPackageManager()) != null) {
            try {
                photoFile = this.createImageFile();
            } catch (IOException ex) {
            }
            if (photoFile != null) {
                try {
                    // From Android N on, file Uris may not be passed to other apps, so a
                    // FileProvider Uri is used there; older versions get a plain file Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                        ImageSettingActivity.this.mCurrentPhotoUri = FileProvider.getUriForFile(this, "com.dalvalix.group.pslphotoframes.provider", photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                        startActivityForResult(intent, 200);
                    } else {
                        intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                        ImageSettingActivity.this.mCurrentPhotoUri = Uri.fromFile(photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                        startActivityForResult(intent, 200);
                    }
                } catch (Exception ex2) {
                    ex2.toString();
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // The timestamp is the temp-file prefix; createTempFile adds random digits, so two shots
        // within the same second still get distinct files.
        final String format = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // getExternalFilesDir may return null, in which case createTempFile falls back to the
        // default temporary directory.
        final File externalFilesDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(format, ".jpg", externalFilesDir);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Runs only after a successful capture in saveImage. It resets the shared static map and
        // views.
        if (this.final_bitmap != null) {
            ImageSettingActivity.canvasImage.removeAll();
            ImageSettingActivity.bgImageView.setImageBitmap(null);
            ImageSettingActivity.bgImageView.destroyDrawingCache();
            // Leaves the saved composite on both static views with no overlays, and replaces the
            // shared map.
            ImageSettingActivity.canvasImage.setImageBitmap(this.final_bitmap);
            ImageSettingActivity.bgImageView.setImageBitmap(this.final_bitmap);
            ImageSettingActivity.replaceMap = new HashMap<Integer, Integer>();
            System.gc();
        }
    }

    /*AdMob Integration*/

    private void adsCollection()
    {
        // Sets up a reloading interstitial and loads the banner in R.id.adView.
        MobileAds.initialize(this, getString(R.string.appIDbanner));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.adMobInter));
        // Closing the interstitial immediately requests the next one, so one is ready for the next
        // showInterstitial call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

        adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void requestNewInterstitial() {
        // Skips the request while an ad is loading or already loaded, so repeated calls never
        // start a second load.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitial() {
        // Shows the interstitial only once loaded; otherwise it starts a load for a later call.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            requestNewInterstitial();
        }
    }

    /**
     * Returns true when an active network is connected or connecting; with no active network
     * getActiveNetworkInfo returns null and this returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    /**
     * Only defers to the default back handling, which finishes the activity and triggers
     * onDestroy.
     */
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
