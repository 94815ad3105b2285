/*
 * Shows a picked photo in a zoomable crop view with a centred selection box, then cuts the
 * selected region into a new bitmap that may be masked to a circle, star, heart or triangle.
 * onCreate reads the shape flags and the source (file path, data URI or drawable resource) from
 * the intent extras and loads a screen-sized bitmap. loadSourceBitmap then runs a background job
 * that may swap in a fuller decode from bitmapSampler and then adds the HighlightView. The Done
 * button calls saveCroppedImage, which either returns the bitmap to the caller as "data" or passes
 * a copy to PhotoMirrorEffectScreen through a static field. Ads follow the activity lifecycle and
 * the back press.
 */
package com.km.photo.mixer.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dexati.adclient.AdClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.km.photo.mixer.R;
import com.km.photo.mixer.filmstrips.BitmapLoader;
import com.km.photo.mixer.photomirror.PhotoMirrorEffectScreen;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class CropImage extends MonitoredActivity {

    /**
     * The selection box. It is set only once the background load finds exactly one highlight view,
     * and saving does nothing while it is null.
     */
    HighlightView highlightView;
    /**
     * Set on the first save and never cleared, because the activity finishes right after; repeated
     * Done taps are ignored.
     */
    boolean cropInProgress;
    AdView adView = null;
    private BitmapSampler bitmapSampler;
    private CropImageView cropImageView;
    private ContentResolver contentResolver;
    private int screenWidth;
    private int screenHeight;
    private Bitmap sourceBitmap;
    private Uri sourceUri;
    private boolean isCircle = false;
    private boolean isSquare = false;
    private boolean isTriangle;
    private boolean isHeart;
    private boolean isStar = false;
    /**
     * 0 means no shape, 1 square, 2 circle, 3 triangle, 4 star and 5 heart. It goes to
     * HighlightView.setup and back to the caller as the "shape" extra.
     */
    private int cropShape = 0;
    private int resourceId;
    /**
     * A zero in either aspect value means no fixed ratio in updateCropLayout; onCreate sets both
     * to 1 whenever extras are present.
     */
    private int aspectX;
    private int aspectY;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private final Handler handler = new Handler();

    /**
     * Returns the available space on external storage in units of 400000 bytes,
     * or -2 if it cannot be read.
     */
    public static int getFreeSpaceMb() {
        String path;
        float nosize = 0;
        int sdfreeSize = 0;

        try {
            path = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(path);

            nosize = stat.getAvailableBlocks();
            sdfreeSize = stat.getBlockSize();
            // The product is computed in float so block count times block size cannot overflow
            // int; 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, and dividing by 400000
            // gives 10240.
            nosize = nosize * sdfreeSize;
            nosize = nosize / 400000;
        } catch (Exception e) {
            return -2;
        }
        return (int) nosize;
    }

    private Bitmap loadDrawableBitmap(int resourceID) {
        // The cast assumes the resource is a bitmap drawable.
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(resourceID);
        return drawable.getBitmap();
    }

    private void updateScreenSize(Resources r) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        // In landscape the width takes the larger display dimension and the height the smaller; in
        // portrait it is the reverse. Metrics of 1080x2340 in portrait give 1080 wide and 2340
        // high.
        screenWidth = r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    private void updateCropLayout() {
        HighlightView hv = new HighlightView(cropImageView);
        final int width = sourceBitmap.getWidth();
        final int height = sourceBitmap.getHeight();
        Rect imageRect = new Rect(0, 0, width, height);

        // Make the default size about 4/5 of the width or height
        int cropWidth = Math.min(width, height) * 4 / 5;

        int x = aspectX;
        int y = aspectY;
        int aspectWidth;
        int aspectHeight;
        // The longer side of the ratio gets cropWidth and the other side is scaled down; with
        // cropWidth 480, a 4:3 ratio gives 480x360 and a 3:4 ratio gives 360x480.
        if (x != 0 && y != 0) {
            if (x > y) {
                aspectWidth = cropWidth;
                aspectHeight = y * cropWidth / x;
            } else {
                aspectWidth = x * cropWidth / y;
                aspectHeight = cropWidth;
            }
        } else {
            aspectHeight = cropWidth;
            aspectWidth = cropWidth;
        }

        // Centres the box. For a 1000x600 bitmap at 1:1, cropWidth is 480 and the box is 480x480
        // with its corner at (260, 60).
        int cropX = (width - aspectWidth) / 2;
        int cropY = (height - aspectHeight) / 2;

        RectF cropRect = new RectF(cropX, cropY, cropX + aspectWidth, cropY + aspectHeight);
        hv.setup(cropImageView.getImageMatrix(), imageRect, cropRect, cropShape, aspectX != 0 && aspectY != 0);

        cropImageView.addHighlightView(hv);
    }

    private void saveCroppedImage() {
        if (cropInProgress) {
            return;
        }
        if (highlightView == null) {
            return;
        }

        cropInProgress = true;
        // The rect is in source-bitmap pixels and dstRect has the same size, so the region is
        // copied at 1:1 scale.
        Rect r = highlightView.getCropRect();

        final int width = r.width();
        final int height = r.height();

        // shape paths are laid out relative to the cropped bitmap's own bounds
        final Rect dr = new Rect(0, 0, width, height);

        // ARGB_8888 keeps an alpha channel, so the masks below can clear pixels to transparent.
        Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        Canvas canvas = new Canvas(croppedImage);

        Rect dstRect = new Rect(0, 0, width, height);
        // The square shape and the unshaped crop match none of the mask branches, so they keep the
        // full rectangle.
        canvas.drawBitmap(sourceBitmap, r, dstRect, paint);

        // clear everything outside the selected shape
        if (isCircle) {
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            p.addCircle(width / 2f, height / 2f, width / 2f, Path.Direction.CW);
            // Clipping with DIFFERENCE confines drawing to the area outside the path, and CLEAR
            // then erases those pixels; each shape branch below uses the same two steps.
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else if (isStar) {


            // Draws a pentagram in one stroke, using the shorter side y as its height and starting
            // from the apex at the top centre. Taking y = 100 gives r2 ≈ 105.15, w2 ≈ 32.49, a ≈
            // 40.16, b ≈ 12.41 and c ≈ 38.20. The lower points then sit at mX ± 32.49 with a
            // height of 100, and the arm tips at mX ± 50.61 with a height of 38.20.
            double r2, w2, a, b, c;

            Path path = new Path();
            double y = Math.min(width, height);
            double mX = (int) dr.left + width / 2;
            double mY = (int) dr.top;

            r2 = y / Math.cos(Math.toRadians(18));
            w2 = Math.tan(Math.toRadians(18)) * y;

            a = r2 / (Math.cos(Math.toRadians(72)) + 2 + Math.cos(Math.toRadians(72)));
            b = Math.cos(Math.toRadians(72)) * a;
            c = Math.sin(Math.toRadians(72)) * a;

            path.moveTo((float) mX, (float) mY);
            path.lineTo((int) (mX + w2), (int) (mY + y));
            path.lineTo((int) (mX - b - c), (int) (mY + c));
            path.lineTo((int) (mX + b + c), (int) (mY + c));
            path.lineTo((int) (mX - w2), (int) (mY + y));
            path.lineTo((float) mX, (float) mY);

            path.close();

            Canvas cs = new Canvas(croppedImage);
            cs.clipPath(path, Region.Op.DIFFERENCE);
            cs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else if (isHeart) {
            Path path = new Path();

            // The heart is laid out on a 130x120 design grid scaled to the crop, so a 260x240 crop
            // doubles every coordinate. It starts at the top dip (65, 20), goes around the left
            // lobe to the bottom point (65, 120), and returns up the right lobe.
            float scaleWidth = (float) width * 1.0f / 130.0f * 1.0f;
            float scaleHeight = (float) height * 1.0f / 120.0f * 1.0f;

            path.moveTo(dr.left + 65.0f * scaleWidth, dr.top + 20.0f * scaleHeight);

            // top left curve
            path.cubicTo(dr.left + 65.0f * scaleWidth, dr.top + 17.0f * scaleHeight, dr.left + 60.0f * scaleWidth,
                    dr.top + 5.0f * scaleHeight, dr.left + 45.0f * scaleWidth, dr.top + 5.0f * scaleHeight);

            // left curve
            path.cubicTo(dr.left + 0.0f * scaleWidth, dr.top + 5.0f * scaleHeight, dr.left + 0.0f * scaleWidth,
                    dr.top + 42.5f * scaleHeight, dr.left + 0.0f * scaleWidth, dr.top + 42.5f * scaleHeight);

            path.cubicTo(dr.left + 0.0f * scaleWidth, dr.top + 80.0f * scaleHeight, dr.left + 20.0f * scaleWidth,
                    dr.top + 102.0f * scaleHeight, dr.left + 65.0f * scaleWidth, dr.top + 120.0f * scaleHeight);

            //bottom right curve
            path.cubicTo(dr.left + 110.0f * scaleWidth, dr.top + 102.0f * scaleHeight, dr.left + 130.0f * scaleWidth,
                    dr.top + 80.0f * scaleHeight, dr.left + 130.0f * scaleWidth, dr.top + 42.5f * scaleHeight);

            path.cubicTo(dr.left + 130.0f * scaleWidth, dr.top + 42.5f * scaleHeight, dr.left + 130.0f * scaleWidth,
                    dr.top + 5.0f * scaleHeight, dr.left + 90.0f * scaleWidth, dr.top + 5.0f * scaleHeight);

            // top right curve
            path.cubicTo(dr.left + 75.0f * scaleWidth, dr.top + 5.0f * scaleHeight, dr.left + 65.0f * scaleWidth,
                    dr.top + 17.0f * scaleHeight, dr.left + 65.0f * scaleWidth, dr.top + 20.0f * scaleHeight);

            path.close();

            Canvas cs = new Canvas(croppedImage);
            cs.clipPath(path, Region.Op.DIFFERENCE);
            cs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else if (isTriangle) {
            Path path = new Path();
            // The apex is at the top centre and the base corners are half the width to each side,
            // at a height of the shorter side. A 400x300 crop gives an apex at (200, 0) and base
            // corners at (400, 300) and (0, 300).
            double y = Math.min(width, height);

            double mX = (int) dr.left + width / 2;
            double mY = (int) dr.top;
            path.moveTo((float) mX, (float) mY);
            mY = (int) mY + (int) y;
            path.lineTo((float) mX + width / 2, (float) mY);
            path.lineTo((float) mX - width / 2, (float) mY);
            mX = (int) mX;
            mY = (int) mY - (int) y;
            path.lineTo((float) mX, (float) mY);

            path.close();

            Canvas cs = new Canvas(croppedImage);
            cs.clipPath(path, Region.Op.DIFFERENCE);
            cs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }


        // The bitmap goes back to the caller as an "inline-data" result when the launching intent
        // carried a "data" parcelable or return-data set to true. Otherwise it is handed to the
        // mirror screen.
        Bundle myExtras = getIntent().getExtras();
        if (myExtras != null && (myExtras.getParcelable("data") != null || myExtras.getBoolean("return-data"))) {
            Bundle extras = new Bundle();
            extras.putInt("shape", cropShape);
            extras.putParcelable("data", croppedImage);
            setResult(RESULT_OK, new Intent().setAction("inline-data").putExtras(extras));
        } else {
            // The copy is taken before recycle because recycle releases croppedImage's pixels, and
            // the mirror screen reads the static field.
            PhotoMirrorEffectScreen.photoBitmap = croppedImage.copy(Bitmap.Config.ARGB_8888, true);
            croppedImage.recycle();
            startActivity(new Intent(this, PhotoMirrorEffectScreen.class));
        }

        // Both paths close the crop screen.
        finish();
    }

    public static void checkStorage(Activity context) {
        int freeSpace = getFreeSpaceMb();
        showStorageError(context, freeSpace);
    }

    public static void showStorageError(Activity context, int freeSpace) {
        String errormsg = null;
        // A value of -1 reports missing storage, or a preparing message while the card is still
        // being checked. Any other value below 1, including the -2 that getFreeSpaceMb returns on
        // failure, reports not enough space. Larger values show nothing.
        if (freeSpace == -1) {
            errormsg = context.getString(Environment.getExternalStorageState() == Environment.MEDIA_CHECKING ? R.string.preparing_card : R.string.no_storage_card);
        } else if (freeSpace < 1) {
            errormsg = context.getString(R.string.not_enough_space);
        }
        if (errormsg != null) {
            Toast.makeText(context, errormsg, Toast.LENGTH_LONG).show();
        }
    }

    private void loadSourceBitmap() {
        if (isFinishing()) {
            return;
        }

        // The screen-sized bitmap is shown right away, before the background job runs.
        cropImageView.setImageBitmapResetBase(sourceBitmap, true);

        final Runnable runnable = new Runnable() {
            public void run() {
                // The worker blocks on this latch until the UI thread has swapped in the new
                // bitmap. That way updateCropLayout, posted afterwards, measures the final
                // sourceBitmap.
                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap bitmap = bitmapSampler != null ? bitmapSampler.decodeFullSize(-1, 1024 * 1024) : sourceBitmap;
                handler.post(new Runnable() {
                    public void run() {
                        if (bitmap != sourceBitmap && bitmap != null) {
                            cropImageView.setImageBitmapResetBase(bitmap, true);
                            // The old bitmap is recycled only after the view holds the
                            // replacement.
                            sourceBitmap.recycle();
                            sourceBitmap = bitmap;
                        }
                        // The view is re-centred only when the user has not zoomed (scale 1).
                        if (cropImageView.getScale() == 1F) {
                            cropImageView.center(true, true);
                        }
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // Runnable.run cannot throw checked exceptions, so an interrupt is rethrown as
                    // unchecked.
                    throw new RuntimeException(e);
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        updateCropLayout();

                        cropImageView.invalidate();
                        // The highlight is taken only when exactly one exists; otherwise
                        // highlightView stays null and Done does nothing.
                        if (cropImageView.highlightViews.size() == 1) {
                            highlightView = cropImageView.highlightViews.get(0);
                            highlightView.setFocus(true);
                        }
                    }
                });
            }
        };

        // BusyTaskRunner receives the runnable together with the handler that the UI steps above
        // post to.
        BusyTaskRunner.startBackgroundJob(this, null, "Please wait\u2026", runnable, handler);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When an AdClient ad is available, back shows the ad instead of leaving the screen.
        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd(this);
        } else {
            super.onBackPressed();
        }
    }

    public void onClickDone(View view) {
        saveCroppedImage();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        contentResolver = getContentResolver();

        setContentView(R.layout.activity_cropper_new);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        updateScreenSize(getResources());

        cropImageView = findViewById(R.id.image);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            cropImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // This only shows a toast; loading continues whatever the free space is.
        checkStorage(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // The checks are independent. The last matching extra sets cropShape, but every
            // matching boolean stays true, and the masks are tested in the order circle, star,
            // heart, triangle.
            if (extras.getString("squareCrop") != null) {
                cropShape = 1;
                isSquare = true;
            }
            if (extras.getString("circleCrop") != null) {
                isCircle = true;
                cropShape = 2;
            }
            if (extras.getString("triangleCrop") != null) {
                isTriangle = true;
                cropShape = 3;
            }
            if (extras.getString("starCrop") != null) {
                cropShape = 4;
                isStar = true;
            }
            if (extras.getString("heartCrop") != null) {
                cropShape = 5;
                isHeart = true;
            }

            // Forces a 1:1 ratio, so the default selection box is square.
            aspectX = 1;
            aspectY = 1;

            // The picked photo comes as the file path "image-path", or else as the data URI.
            String imagePath = extras.getString("image-path");
            // A file path takes precedence over the intent's data URI.
            sourceUri = imagePath != null ? Uri.fromFile(new File(imagePath)) : getIntent().getData();
            // getInt gives 0 when "res" is absent. It is used only when there is neither a path
            // nor a data URI.
            resourceId = extras.getInt("res");


            if (sourceUri == null) {
                // With neither a path nor a data URI, the bitmap comes from the "res" drawable
                // resource.
                sourceBitmap = loadDrawableBitmap(resourceId);
            } else {
                // Decoded scaled to the screen size computed above, so the first display stays
                // small.
                sourceBitmap = BitmapLoader.loadScaledBitmap(this, sourceUri, screenWidth, screenHeight);
            }

        }

        // Closes at once when there were no extras or the bitmap could not be loaded.
        if (sourceBitmap == null) {
            finish();

            return;
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            loadSourceBitmap();
        }

        // An available ad is also shown when the screen opens.
        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd(this);
        }
    }

    @Override
    public void onDestroy() {
        // The banner is released with the activity; the null check covers a destroy that happens
        // before the view is found.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The banner pauses before the activity does and resumes after it.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
