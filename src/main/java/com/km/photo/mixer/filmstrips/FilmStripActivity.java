/*
 * Builds a film strip from the images passed in the launching intent's clip data, and lets the
 * user add sticker and text overlays, switch border style and layout direction, and save the
 * result. The flow runs from initViews, which collects the URIs and waits for the first layout
 * pass, to layoutStrips, which asks StripLayoutFactory for one path per image and hands them to
 * placeImages. The layout direction is the static FilmStripView.mode, which is shared by
 * scrolling, layout building, saving and mode toggling. Saving renders the view into a bitmap
 * whose size follows the same tile-width rule as the scroll extent.
 */
package com.km.photo.mixer.filmstrips;

import com.dexati.adclient.AdClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.photo.mixer.R;
import com.km.photo.mixer.SaveImageTask;
import com.km.photo.mixer.iap.BillingHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles every toolbar click itself, so the layout's buttons route here through onClick.
 */
public class FilmStripActivity extends Activity implements View.OnClickListener {

    private FilmStripView filmStrip;
    private StripLayoutFactory layoutBuilder;
    private ImageView styleImageView;
    private ImageView editImageView;
    /**
     * Must match the request code used when the sticker picker is started, or its result is
     * ignored by onActivityResult.
     */
    private final int stickerRequestCode = 131;
    private final int textRequestCode = 142;


    private Uri imageUri;
    private StripImageItem selectedItem;
    /**
     * Chooses between a fixed 300 by 300 decode and half the screen size when request 200 returns
     * an image.
     */
    private boolean useFixedSize = true;

    /**
     * Filled only from the intent's clip data, and its order decides which layout path each image
     * receives.
     */
    private ArrayList<Uri> imageUris = new ArrayList<Uri>();

    private Point screenSize;
    private ProgressDialog progressDialog;
    private View stylePanel;

    private static File workDir;

    AdView adView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.film_strip_activity_sticker);
        // Runs before the ad setup, so the views and image list exist even if ad loading fails.
        initViews();

        adView = (AdView) findViewById(R.id.adView);
        // The banner is requested only when the in-app purchase is absent; otherwise it is removed
        // from the layout.
        if (!(BillingHelper.isInAppPurchased(this))) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        if (com.dexati.adclient.AdClient.isAdAvailable(getApplication())) {
            com.dexati.adclient.AdClient.showAd(this);
        }
    }

    // mode 22 lays the strip out horizontally, mode 21 vertically
    private void updateScrollDimension() {
        // Example for mode 22 with 4 images in a 1080 wide view: 4*365=1460 is not below 1080, so
        // w stays 365, x=1460-1080+40=420 and y=365. For mode 21 with a 1500 high view and 5
        // images: x=500 and y=5*500-1500+40=1040.
        Point dimension = new Point();
        if (FilmStripView.mode == 22) {
            int w = 365;
            if (imageUris.size() * w < filmStrip.getWidth()) {
                w = filmStrip.getWidth() / 3;
            }
            dimension.x =  imageUris.size() * w - filmStrip.getWidth() + 40;
            dimension.y = w;
        } else if (FilmStripView.mode == 21) {
            dimension.x = filmStrip.getHeight() / 3;
            dimension.y = imageUris.size() * (filmStrip.getHeight() / 3) - filmStrip.getHeight() + 40;
        }
        filmStrip.setScrollDimension(dimension);
    }


    @Deprecated
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static Point getDisplaySize(Display display) {
        Point screenSize = new Point();
        try {
            // Display.getSize is missing on older platforms; the NoSuchMethodError falls back to
            // the deprecated width and height getters.
            display.getSize(screenSize);
        } catch (NoSuchMethodError error) {
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        }
        return screenSize;
    }

    private Bitmap createStripBitmap() {
        Bitmap bmp = null;
        if (FilmStripView.mode == 21) {
            // Example for a 1080 by 1500 view: w=500 and imageWidth=(1080-500)/2+500=790, so 5
            // images give an 830 by 2540 bitmap.
            int w = filmStrip.getHeight() / 3;
            int imageHeight = w;
            int imageWidth = (filmStrip.getWidth() - w) / 2 + w;
            bmp = Bitmap.createBitmap(imageWidth + 40, imageUris.size() * imageHeight + 40, Bitmap.Config.ARGB_8888);
        } else if (FilmStripView.mode == 22) {
            // Uses the same 365-or-one-third width rule as updateScrollDimension, so the saved
            // image spans the whole scrollable strip and not only the visible part.
            int w = 365;
            int imageHeight = w;
            if (imageUris.size() * w < filmStrip.getWidth()) {
                w = filmStrip.getWidth() / 3;
                imageHeight = w;
            }
            int imageWidth = w;
            int h = w + (filmStrip.getHeight() - w) / 2;
            bmp = Bitmap.createBitmap(imageUris.size() * imageWidth + 40, h + 40, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bmp);
        // The view draws itself onto the bitmap at its origin, with the 40 pixel margins added on
        // the right and bottom.
        filmStrip.draw(canvas);
        return bmp;
    }

    private void initViews() {
        // Images arrive only as clip data; without it the list stays empty and layoutStrips closes
        // the activity.
        if (getIntent().getClipData() != null) {
            int itemCount = getIntent().getClipData().getItemCount();
            for (int i = 0; i < itemCount; i++) {
                Uri imageUri = getIntent().getClipData().getItemAt(i).getUri();
                imageUris.add(imageUri);
            }
        }
        editImageView = (ImageView) findViewById(R.id.image_view_edit);
        styleImageView = (ImageView) findViewById(R.id.image_view_style);
        filmStrip = (FilmStripView) findViewById(R.id.filmstrip_view);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.saving_image));
        progressDialog.setCancelable(false);
        stylePanel = findViewById(R.id.vie_style);

        // Both working directories are created up front so later saves have somewhere to write.
        workDir = new File(StripPaths.workPath);
        if (!workDir.exists()) workDir.mkdirs();
        File imageDir = new File(StripPaths.imagePath);
        if (!imageDir.exists()) imageDir.mkdirs();

        WindowManager mWindowMgr = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenSize = getDisplaySize(mWindowMgr.getDefaultDisplay());

        layoutBuilder = new StripLayoutFactory();

        // Measured sizes are zero until the first layout pass, so layout building waits for this
        // callback.
        filmStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed at once so later layout passes do not add the photos a second time.
                filmStrip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                float w = filmStrip.getMeasuredWidth();
                float h = filmStrip.getMeasuredHeight();
                layoutStrips(w, h);
            }
        });
    }

    private void layoutStrips(float w, float h) {
        // With no images there is nothing to show, so the activity closes.
        if (imageUris == null || imageUris.size() <= 0) { finish(); return; }
        updateScrollDimension();

        StripLayout l = null;
        if (FilmStripView.mode == 22)
            l = layoutBuilder.createHorizontalLayout(this, w, h, imageUris.size());
        else if (FilmStripView.mode == 21)
            l = layoutBuilder.createVerticalLayout(this, w, h, imageUris.size());
        // A null layout, which a mode other than 21 or 22 would give, or one with no paths, also
        // closes the activity.
        if (l == null || l.paths.size() <= 0) { finish(); return; }
        l = layoutBuilder.fitToView(l, w, h, 0, 0);
        placeImages(imageUris, l);
    }

    private void placeImages(ArrayList<Uri> imageUris, StripLayout layout) {
        List<List<ControlPoint>> layoutPaths = layout.paths;
        filmStrip.setFrameRect(layout.frameRect);
        // Bounded by both counts, so images beyond the number of layout paths are left out.
        for (int i = 0; i < imageUris.size() && i < layoutPaths.size(); i++) {
            // Each image is decoded scaled against a 500 by 500 bound before being wrapped as a
            // strip item.
            StripImageItem item = new StripImageItem(
                BitmapLoader.loadScaledBitmap(this, imageUris.get(i), 500, 500), getResources());
            item.applyPath(getResources(), layoutPaths.get(i), 1000, 1000);
            item.setUri(imageUris.get(i));
            filmStrip.addPhoto(item);
            // Relies on addPhoto having just appended this item, since the scaling applies to the
            // last photo.
            filmStrip.scaleLastPhoto(this, item.getCenterX(), item.getCenterY(), item.getBounds());
        }
    }

    public void toggleMode() {
        // The old items are cleared first so the new layout does not stack on top of them.
        clearStrip();
        if (FilmStripView.mode == 22) {
            FilmStripView.mode = 21;
        } else if (FilmStripView.mode == 21) {
            FilmStripView.mode = 22;
        }
        filmStrip.setCurrentMode(FilmStripView.mode);
        // Reuses the current measured size, which is valid here because the first layout pass has
        // already happened.
        float w = filmStrip.getMeasuredWidth();
        float h = filmStrip.getMeasuredHeight();
        layoutStrips(w, h);
    }

    public void clearStrip() {
        filmStrip.clearPhotos();
    }

    ///
    /// deletes a file, or a directory with all of its contents
    ///
    void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because a directory is deleted only once it is empty.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /// task to change the layout mode
    private class ModeChangeTask extends AsyncTask<Void, Void, Void> {

        /**
         * Blocks input while the strip is rebuilt, since it cannot be cancelled.
         */
        ProgressDialog dialog;


        public ModeChangeTask() {
            dialog = new ProgressDialog(FilmStripActivity.this);
            dialog.setMessage(getString(R.string.processing));
            dialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The strip is rebuilt on the main thread, where it is drawn; the runnable runs
            // before onPostExecute.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toggleMode();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            // Scrolling is reset because the new direction has a different scroll extent.
            filmStrip.resetScroll();
            filmStrip.invalidate();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }
    }

    private void addStickers(ArrayList<String> stickers) {
        if (stickers != null) {
            for (int i = 0; i < stickers.size(); i++) {
                String stickerPath = stickers.get(i);
                // Loads synchronously; a path that fails to decode yields null and is skipped.
                Bitmap bmp = ImageLoader.getInstance().loadImageSync(stickerPath);
                if (bmp != null) {
                    FrameItem item = new FrameItem(bmp, getResources());
                    filmStrip.addOverlay(item);
                    // Centres the sticker in the view: a 200 by 100 sticker in a 1080 by 1500 view
                    // gives l=440 and t=700.
                    int l = filmStrip.getWidth() / 2 - bmp.getWidth() / 2;
                    int t = filmStrip.getHeight() / 2 - bmp.getHeight() / 2;
                    int[] d = {l, t};
                    filmStrip.applyOffset(this, true, d);
                }
            }
            // A single redraw after all stickers have been added.
            filmStrip.invalidate();
        }
    }

    private void addTextImage(String imgurl) {
        // A path that cannot be decoded gives null, and then nothing is added.
        Bitmap bmp  =  BitmapFactory.decodeFile(imgurl);
        if (bmp != null) {
            FrameItem item = new FrameItem(bmp, getResources());
            filmStrip.addOverlay(item);
            int l = filmStrip.getWidth() / 2 - bmp.getWidth() / 2;
            int t = filmStrip.getHeight() / 2 - bmp.getHeight() / 2;
            int[] d = {l, t};
            filmStrip.applyOffset(this, true, d);
            filmStrip.invalidate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so cancelled pickers change nothing.
        if (resultCode == -1) {
            if (requestCode == stickerRequestCode) {
                ArrayList<String> stickers = data.getStringArrayListExtra("StickerpathList");
                addStickers(stickers);
            } else if (requestCode == textRequestCode) {
                if (data != null) {
                    String imgurl = data.getStringExtra("textimgurl");
                    if (imgurl != null) {
                        addTextImage(imgurl);
                    }
                }
            } else {
                if (requestCode == 200) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            bundle.getBoolean("bitmapchanged");
                        }
                    }
                    Bitmap bmp;
                    int targetWidth = 300;
                    int targetHeight = 300;
                    if (!useFixedSize) {
                        targetWidth = screenSize.x / 2;
                        targetHeight = screenSize.y / 2;
                    }
                    if (!useFixedSize) {
                        filmStrip.invalidate();
                        imageUri = null;
                    } else {
                        // Replaces the picture of the selected item only if that item is still
                        // among the strip's current images.
                        bmp = BitmapLoader.loadScaledBitmap(this, imageUri, targetWidth, targetHeight);
                        for (Object item : filmStrip.getImages()) {
                            if (item.equals(selectedItem)) {
                                selectedItem.setBitmap(bmp);
                                selectedItem.setUri(imageUri);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // These bitmaps are static and outlive the activity, so they are recycled and nulled to
        // keep a later instance from drawing a recycled bitmap.
        if (FilmStripView.rotatedFrame != null) {
            FilmStripView.rotatedFrame.recycle();
            FilmStripView.rotatedFrame = null;
        }
        if (FilmStripView.frameBitmap != null) {
            FilmStripView.frameBitmap.recycle();
            FilmStripView.frameBitmap = null;
        }

        if (adView != null) {
            adView.destroy();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Cases that break fall through to closing the style panel at the end; cases that return
        // leave it as it is.
        switch (v.getId()) {
            case R.id.image_view_style:
                // A second tap while the panel is open breaks, which closes it, so the button
                // toggles the panel.
                if (stylePanel.isShown())
                    break;
                styleImageView.setImageResource(R.drawable.btn_borderstyle_selected);
                stylePanel.setVisibility(View.VISIBLE);
                return;
            case R.id.image_view_strip:
                // Each border button stores its own style code in the shared Constant.STYLE and
                // redraws the strip with it.
                Constant.STYLE = 111;
                filmStrip.invalidate();
                break;
            case R.id.image_view_plain_border:
                Constant.STYLE = 222;
                filmStrip.invalidate();
                break;
            case R.id.image_view_no_border:
                Constant.STYLE = 333;
                filmStrip.invalidate();
                break;
            case R.id.image_view_edit:
                // Edit mode is switched on, then the icon follows what the view reports.
                filmStrip.setmIsEditMode(true);
                editImageView.setImageResource(R.drawable.btn_edit_selected);
                if (filmStrip.isEditMode()) {
                    editImageView.setImageResource(R.drawable.btn_edit_selected);
                } else {
                    editImageView.setImageResource(R.drawable.btn_edit_normal);
                }
                break;
            case R.id.image_view_save:
                if (filmStrip.getImages().size() > 0) {
                    // The flag is raised only while the strip is drawn into the bitmap and lowered
                    // straight after.
                    filmStrip.unused = true;
                    Bitmap bmp = createStripBitmap();
                    filmStrip.unused = false;
                    new SaveImageTask(this, bmp, ((LinearLayout) findViewById(R.id.layout_progress))).execute();
                } else {
                    // With no images there is nothing to render, so the user is told instead.
                    Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
                }
                return;
            case R.id.image_view_change_mode:
                stylePanel.setVisibility(View.GONE);
                styleImageView.setImageResource(R.drawable.btn_borderstyle_normal);
                // The rebuild runs through the task so the progress dialog is shown first.
                ModeChangeTask changeTask = new ModeChangeTask();
                changeTask.execute();
                return;
            default:
                return;
        }
        stylePanel.setVisibility(View.GONE);
        styleImageView.setImageResource(R.drawable.btn_borderstyle_normal);
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open style panel.
        if (stylePanel.isShown()) {
            stylePanel.setVisibility(View.GONE);
            styleImageView.setImageResource(R.drawable.btn_borderstyle_normal);
        } else if (findViewById(R.id.layout_progress).getVisibility() != 0) {
            com.km.photo.mixer.CollageFrames main = com.km.photo.mixer.CollageFrames.create(this);
            // The shared cache directory is emptied and removed before the activity finishes.
            deleteRecursive(new File(main.cacheDir));
            finish();

        }
    }
}
