/*
 * Lets the user build a cover picture at the 851 by 315 aspect ratio. Photos, stickers, text
 * images, a tiled background texture and freehand strokes are layered on a StickerViewFreeCollage,
 * and the result is captured to a bitmap and handed to SaveImageTask. onCreate sizes the canvas
 * once the layout is measured and installs a default brush and a random texture. Toolbar clicks in
 * onClick start the picker, sticker, text and effects screens, and onActivityResult routes their
 * results by request code (100, 1001, 1100, 200). Panels share visibility state, and onBackPressed
 * closes them one at a time before tearing down caches and finishing.
 */
package com.km.photo.mixer.fbcover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.dexati.adclient.AdClient;
import com.km.drawonphotolib.DrawingController;
import com.km.drawonphotolib.DrawingController.OnColorChangeListener;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.OnBrushChangeListener;
import com.km.drawonphotolib.brushes.DrawingBrush;
import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.drawonphotolib.settings.BrushParams;
import com.km.photo.mixer.stickers.StickerCategoryActivity;
import com.km.photo.mixer.CollageFrames;
import com.km.photo.mixer.EffectsActivity;
import com.km.photo.mixer.R;
import com.km.photo.mixer.SaveImageTask;
import com.km.photo.mixer.freecollage.StickerViewFreeCollage;
import com.km.photo.mixer.freecollage.StickerViewFreeCollage.OnTapListener;
import com.km.photo.mixer.filmstrips.BitmapLoader;
import com.km.photo.mixer.freecollage.bean.ProgressListener;
import com.km.photo.mixer.freecollage.bean.RoundedImageView;
import com.km.photo.mixer.freecollage.model.CollageEvents.EventListener;
import com.km.photo.mixer.freecollage.model.CollageImage;
import com.km.photo.mixer.freecollage.model.CollageImage.Snapshot;
import com.km.photo.mixer.freecollage.model.FreeCollageSticker;
import com.km.photo.mixer.freecollage.model.FreeCollageText;
import com.km.photo.mixer.prefs.ColorPrefs;
import com.km.photo.mixer.layers.AppPrefs;
import com.km.photo.mixer.layers.PackageUtils;
import com.km.photo.mixer.freecollage.TextArtActivity_New;
import com.km.photo.mixer.freecollage.TextArtExtras;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * The tool buttons are dispatched by view id in onClick. The activity itself is passed as the tap
 * listener to coverView, and as the brush listener to each DrawingController built in
 * setupBrushView.
 */
public class FacebookCoverActivity extends Activity implements OnClickListener,
        OnTapListener, ProgressListener, OnBrushChangeListener {

    /**
     * drawingScreen is the root view whose first layout pass triggers cover sizing.
     * stickerInfoLayout is the hint panel that onClickCloseHint hides.
     */
    private RelativeLayout drawingScreen, stickerInfoLayout;
    private Context context;
    private StickerViewFreeCollage coverView;
    /**
     * Display size in pixels, filled in onCreate before the first createTextureBitmap call.
     * Texture bitmaps take their dimensions from it, and replaceLastImage draws its random
     * position from it.
     */
    private Point screenSize;
    private View freeHandTopBar;

    private LinearLayout brushSizeLayout;
    private SeekBar brushSizeBar;
    private LinearLayout bottomBar;
    /**
     * This view is hidden while the texture strip or the freehand bar is open. Each path that
     * closes those panels makes it visible again.
     */
    private ImageView showProgressAndLoadImages;

    private LinearLayout textureContainer;
    private View textureOptions;


    /**
     * Decides in onCreate whether the last text item is recolored with the saved "color_2" value
     * or the draw color is set from "color_1". The color button sets it to false.
     */
    private boolean useSecondColor;
    /**
     * brushSize is the seek bar value raised to at least 10. brushParam1 to brushParam5 copy the
     * color, opacity, size, style and shape of the last chosen brush. textureIndex holds a
     * drawable resource id from CollageFrames.textures, not a position in that array.
     */
    private int brushSize, brushParam1, brushParam2, brushParam3, brushParam4, brushParam5,textureIndex;
    /**
     * The item last tapped on the cover. When the effects screen returns with request 200, its
     * output is written into the cover item that equals this object.
     */
    private Object selectedObject;
    private DrawingObject drawingObject;
    /**
     * loadingDialog is created again for each sticker batch. collageDialog is shown for the whole
     * run of LoadPhotosTask.
     */
    private ProgressDialog savingDialog, loadingDialog, collageDialog = null;
    private RelativeLayout colorLayout;
    private View colorView;
    /**
     * URIs returned by the photo picker, read by LoadPhotosTask and cleared on every back press.
     */
    ArrayList<Uri> selectedUris;
    /**
     * File path the effects screen writes into. It is set just before EffectsActivity is launched
     * and reset to null once the result has been applied.
     */
    String savePath;
    private String title;
    /**
     * Pixel size the cover view was fitted to by fitCoverToScreen.
     */
    private float fitWidth, fitHeight;
    /**
     * Snapshot of the last brush chosen, passed to each new DrawingController. It stays null until
     * onBrushChanged first runs with a non-null brush.
     */
    private BrushParams brushParams;
    public DrawingController drawingController;
    /**
     * Effects directory, created in onCreate if it does not already exist.
     */
    private static File collageDir;
    /**
     * 1100 is the request code for text art and 1001 for stickers. onActivityResult compares
     * against 1100 as a literal, so changing textRequestCode alone would stop text results from
     * being handled.
     */
    final private int textRequestCode = 1100,
            stickerRequestCode = 1001;


    /**
     * Wires up the views, dialogs, brush, texture and ads. The cover view is sized later, in a
     * one-shot layout listener, because its measured size is zero until the first layout pass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_cover);
        // Assigned first because the dialogs below and the out-of-memory toast in
        // createTextureBitmap both use it.
        context = this;
        savingDialog = new ProgressDialog(context);
        savingDialog.setMessage(getString(R.string.saving_image));
        savingDialog.setCancelable(false);
        drawingScreen = (RelativeLayout) findViewById(R.id.parent_drawing_screen);
        // If any view already holds focus, the soft keyboard is hidden so it does not cover the
        // canvas.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("titleKey");
        }

        // CollageFrames supplies the effect directory path, and mkdirs creates any missing parent
        // folders as well.
        collageDir = new File(CollageFrames.create(this).effectDir);
        if (!collageDir.exists()) {
            collageDir.mkdirs();
        }
        showProgressAndLoadImages = (ImageView) findViewById(R.id.imageViewShowToolSDialog);
        showProgressAndLoadImages.setVisibility(View.VISIBLE);
        stickerInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        coverView = (StickerViewFreeCollage) findViewById(R.id.sticker);
        // Sizing waits for a layout pass, because getMeasuredWidth and getMeasuredHeight return 0
        // before one has happened.
        drawingScreen.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed first so the fit runs only once. The setLayoutParams call inside
                // fitCoverToScreen requests another layout, which would otherwise run this
                // listener again.
                drawingScreen.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = coverView.getMeasuredHeight(), width = coverView.getMeasuredWidth();
                String s = width + " " + height;
                // Example: a measured area of 1080 by 1500 gives a target width of 851/315*1500,
                // about 4052. That is wider than 1080, so the cover becomes 1080 wide and
                // 315/851*1080, about 399, tall, with top and bottom margins of 550.
                fitCoverToScreen(851, 315, width, height);
                s = coverView.getWidth() + " " + coverView.getHeight();
                DrawingBrush brush = new DrawingBrush();
                brush.setColor(ColorPrefs.getColor(FacebookCoverActivity.this));
                brush.setSize(15);
                brush.setHardness(15);
                brush.setStyle(BrushStyles.DRAWING);
                // Color.alpha(Color.RED) is 255, so the default brush is fully opaque.
                brush.setOpacity(Color.alpha(Color.RED));
                coverView.setDrawingObject(brush);
                coverView.invalidate();
            }


        });

        coverView.setOnTapListener(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both stored colors default to white when no preference has been saved.
        if (useSecondColor) {
            int color = preferences.getInt("color_2", Color.WHITE);
            replaceLastImage(null, color);
        } else {
            int color = preferences.getInt("color_1", Color.WHITE);
            coverView.setDrawColor(color);

        }
        brushSizeBar = (SeekBar) findViewById(R.id.seekbar_brushsize);
        // The bar runs from 0 to 50 and starts at 10. Because onProgressChanged raises any value
        // below 10, the brush size the cover actually receives is always between 10 and 50.
        brushSizeBar.setMax(50);
        brushSizeBar.setProgress(10);
        brushSizeBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        brushSize = progress;
                        // Example: dragging to 3 sets brushSize to 10; dragging to 37 keeps 37.
                        if (brushSize < 10)
                            brushSize = 10;
                        coverView.setBrushSize(brushSize);
                    }
                });

        textureOptions = findViewById(R.id.teture_option);
        textureContainer = (LinearLayout) findViewById(R.id.containerTextures);
        // The thumbnails are built once into textureContainer while the strip is still laid out;
        // the strip is then hidden until the texture tool is opened.
        populateTextureCategories();
        textureOptions.setVisibility(View.GONE);
        bottomBar = (LinearLayout) findViewById(R.id.layoutBottomBar);
        freeHandTopBar = findViewById(R.id.layouttopBarFreeHand);
        brushSizeLayout = (LinearLayout) findViewById(R.id.seekbar_layout);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Must run before createTextureBitmap below, which reads screenSize.x and screenSize.y.
        screenSize = getDisplaySize(display);

        // pickRandom returns the resource id itself. That id is both stored and used for decoding,
        // so the text-art screen later receives the same texture.
        textureIndex = pickRandom(CollageFrames.textures);
        Bitmap tex = createTextureBitmap(textureIndex);
        // createTextureBitmap returns null after an out-of-memory error, in which case the cover
        // keeps its previous background.
        if (tex != null) {
            coverView.setTexture(tex);
            coverView.invalidate();
        }
        collageDialog = new ProgressDialog(this);
        collageDialog.setTitle(getString(R.string.please_wait));
        collageDialog.setCancelable(false);
        collageDialog.setMessage(getString(R.string.creating_collage));
        // An ad is shown on entry only when the ad client reports one is ready.
        if(AdClient.isAdAvailable(getApplication()))
            AdClient.showAd(this);
    }

    /**
     * Decodes each path with ImageLoader on a background thread and adds every decoded bitmap as a
     * centered FreeCollageSticker. Paths that decode to null are skipped. The loading dialog is
     * shown before the task starts and dismissed in onPostExecute.
     */
    private void loadImagesInBackground(final ArrayList<String> paths) {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle(getString(R.string.please_wait));
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (paths != null) {
                    for (int i = 0; i < paths.size(); i++) {
                        // loadImageSync blocks, which is why it runs in doInBackground and not on
                        // the main thread.
                        Bitmap bmp = ImageLoader.getInstance().loadImageSync(paths.get(i));
                        if (bmp != null) {
                            final FreeCollageSticker sticker = new FreeCollageSticker(
                                    bmp, getResources());
                            // The cover is changed on the main thread, where it is drawn.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    coverView.addImage(sticker);
                                    // Offsets that center the bitmap on the cover. For example, a
                                    // 1080 by 400 cover and a 200 by 100 bitmap give dx = 440 and
                                    // dy = 150, which are passed to placeImage as a two-element
                                    // array.
                                    int dx = (coverView.getWidth() / 2) - (bmp.getWidth() / 2);
                                    int dy = (coverView.getHeight() / 2) - (bmp.getHeight() / 2);
                                    int size[] = new int[]{dx, dy};
                                    coverView.placeImage(FacebookCoverActivity.this, true, size);
                                }
                            });
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Errors from dismissing or redrawing are swallowed, so a dialog whose window has
                // already gone does not crash the task.
                try {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    coverView.invalidate();
                } catch (Throwable e) {

                }

                super.onPostExecute(result);
            }

        };
        task.execute();
    }

    /**
     * Options for a tapped item that is not a FreeCollageSticker. The change-photo row is hidden,
     * delete removes the item, and filter sends the item's URI to EffectsActivity with a cache
     * file path. The listener argument is not read here.
     */
    private void showPhotoOptionsDialog(final Object item, EventListener listener) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the dialog layout's own drawing shows, without
        // the default dialog frame color.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(

                android.graphics.Color.TRANSPARENT

        ));
        // Not cancelable: the dialog closes only through one of its three buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog);

        ImageView delPhoto = (ImageView) dialog.findViewById(R.id.imageViewDeletePhoto);
        LinearLayout changePhotoLayout = (LinearLayout) dialog.findViewById(R.id.layoutChangePhoto);
        changePhotoLayout.setVisibility(View.GONE);
        ImageView filterPhoto = (ImageView) dialog.findViewById(R.id.imageViewFilterPhoto);
        ImageView cancel = (ImageView) dialog.findViewById(R.id.imageViewCancel);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        delPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                coverView.removeImage(item);
                try {
                    dialog.dismiss();
                } catch (Throwable e) {

                }

            }
        });

        filterPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recorded so the request 200 result can find this item again among
                // coverView.getImages().
                selectedObject = item;
                // The name is cacheDir, then the current time in milliseconds, then ".jpeg",
                // joined without a separator. The file lands inside the cache folder only if that
                // path string ends with a separator.
                File collageDir = new File(CollageFrames.create(FacebookCoverActivity.this).cacheDir
                        + (System.currentTimeMillis()) + ".jpeg");
                savePath = collageDir.getAbsolutePath();
                // The cast holds because onTap sends only non-sticker items to this dialog. Any
                // other non-CollageImage type reaching here would throw ClassCastException.
                Uri selectedUri = ((CollageImage) item).getUri();
                Intent intent = new Intent();
                intent.setData(selectedUri);
                intent.putExtra("savepath", savePath);
                intent.setClass(FacebookCoverActivity.this,
                        EffectsActivity.class);
                intent.putExtra(CollageFrames.orientationKey, true);
                // Request code 200 is matched in onActivityResult, where the file at savePath is
                // loaded back into the selected item.
                startActivityForResult(intent, 200);
                try {
                    dialog.dismiss();
                } catch (Throwable e) {

                }

            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Throwable e) {

                }

            }
        });
    }

    /**
     * Confirmation used for stickers: "yes" removes the item from the cover, and "no" only closes
     * the dialog. The listener argument is not read.
     */
    private void showDeleteConfirmDialog(final Object item,
                                         EventListener listener) {
        Builder builder = new Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_delete_confirmation_dialog, null, false);
        builder.setView(dialogView);
        Button yesBtn = (Button) dialogView.findViewById(R.id.buttonDialogYes);
        Button noBtn = (Button) dialogView.findViewById(R.id.buttonDialogNo);
        AlertDialog dialog = builder.create();
        dialog.show();
        yesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                coverView.removeImage(item);
                try {
                    dialog.dismiss();
                } catch (Throwable e) {

                }

            }
        });
        noBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Throwable e) {

                }

            }
        });
    }

    /**
     * Decodes the text-art image file at its full size and adds it as a sticker centered on the
     * cover, using the same offset math as loadImagesInBackground. If the file does not decode,
     * nothing is added.
     */
    private void addBitmapFromPath(String path) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp != null) {
            FreeCollageSticker sticker = new FreeCollageSticker(bmp,
                    getResources());
            coverView.addImage(sticker);
            int dx = (coverView.getWidth() / 2) - (bmp.getWidth() / 2);
            int dy = (coverView.getHeight() / 2) - (bmp.getHeight() / 2);
            int size[] = new int[]{dx, dy};
            String s = coverView.getWidth() + " " + coverView.getHeight();
            coverView.placeImage(this, true, size);
            coverView.invalidate();
        }
    }

    /**
     * Rebuilds the most recently added item with a new caption and color when that item is a
     * FreeCollageText; any other type, or an empty list, leaves the cover unchanged. A newcolor of
     * 0 keeps the old color and a null caption keeps the old caption, so fully transparent black
     * cannot be chosen through this method.
     */
    private void replaceLastImage(String newcaption, int newcolor) {
        Random rand = new Random();
        int x = (int) (screenSize.x * 0.25);
        int y = (int) (screenSize.y * 0.25);
        // The random position lies between 25% of the screen and 100 px short of its edge. For
        // example, a width of 1080 gives x = 270 and dx in 270 to 979. nextInt needs screenSize.x
        // - x - 100 above 0, meaning a width over about 134 px; otherwise it throws
        // IllegalArgumentException.
        int dx = (x + rand.nextInt(screenSize.x - x - 100));
        int dy = (y + rand.nextInt(screenSize.y - y - 100));

        Resources res = getResources();

        if (coverView.getImages().size() > 0) {
            Object tobj = coverView.getImages().get(
                    coverView.getImages().size() - 1);
            if (tobj instanceof FreeCollageText) {
                if (newcolor == 0)
                    newcolor = ((FreeCollageText) tobj).getColor();
                if (newcaption == null)
                    newcaption = ((FreeCollageText) tobj).getCaption();

                // The file path, text size and snapshot are read from the old object before it is
                // removed, because the new object is rebuilt from them.
                FreeCollageText textobj = (FreeCollageText) tobj;
                String filepath = ((FreeCollageText) textobj).getFilePath();
                String hexactual = toHexColor(newcolor);
                int textSize = (int) (((FreeCollageText) textobj).getTextSize());
                Snapshot snapshot = ((FreeCollageText) textobj).getSnapshot();
                // The old item is removed before the new one is added, so the rebuilt text becomes
                // the last item in the list again.
                coverView.getImages().remove(tobj);
                FreeCollageText text = new FreeCollageText(filepath,
                        newcaption, textSize, newcolor, hexactual, res,
                        getBaseContext());
                text.setEditable(true);
                text.setMovable(true);
                coverView.addImage(text);
                // A 100 by 50 box whose bottom edge is at dy.
                RectF rectF = new RectF(dx, dy - 50, dx + 100, dy);
                coverView.placeImageInRect(this, rectF);
                // The saved snapshot is applied after placeImageInRect, so it is the last state
                // set on the new text item.
                if (snapshot != null)
                    text.setSnapshot(snapshot);
                coverView.invalidate();
            }
        }
    }

    /**
     * Builds one tappable thumbnail for each entry in CollageFrames.textures. Each thumbnail's
     * view id is 1000 plus its position, and the click handler turns that id back into the
     * position. For example, the thumbnail at position 3 gets id 1003 and maps back to
     * textures[3].
     */
    private void populateTextureCategories() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < CollageFrames.textures.length; i++) {
            final RelativeLayout mainLayout = (RelativeLayout) inflater
                    .inflate(R.layout.free_collage_layout_category, null);
            mainLayout.setId(1000 + i);

            mainLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int resId = CollageFrames.textures[v
                            .getId() - 1000];
                    // The resource id, not the position, is stored, matching what pickRandom
                    // stores in onCreate.
                    textureIndex = resId;
                    Bitmap bmp = createTextureBitmap(resId);
                    if (bmp != null) {
                        coverView.setTexture(bmp);
                        coverView.invalidate();
                    }

                }
            });
            RoundedImageView image = (RoundedImageView) mainLayout
                    .findViewById(R.id.circularImageView);
            image.setImageResource(CollageFrames.textures[i]);
            textureContainer.addView(mainLayout);
        }
    }

    /**
     * Letterboxes a width by height aspect ratio inside dstwidth by dstheight. It first tries full
     * height; if the resulting width overflows, it uses full width instead, then centers the
     * result with equal margins. Example of the first case: a 2000 by 500 area gives a width of
     * 851/315*500, about 1350.8, with side margins of 324.
     */
    private void fitCoverToScreen(float width, float height, float dstwidth, float dstheight) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        // The chained assignment sets all four margins to 0; each one is overwritten below.
        int pl, pt, pb, pr = pl = pt = pb = 0;

        float targetWidth = (width / height) * dstheight;
        float targetHeight = dstheight;
        fitWidth = targetWidth;
        fitHeight = targetHeight;
        if (targetWidth > dstwidth) {
            fitWidth = dstwidth;
            targetWidth = dstwidth;
            targetHeight = (height / width) * dstwidth;
            fitHeight = targetHeight;

        }
        // The cast to int happens before the division by 2. For example, 649.2 becomes 649, then
        // 324 after integer division.
        pl = (int) (dstwidth - targetWidth) / 2;
        pr = (int) (dstwidth - targetWidth) / 2;
        pt = (int) (dstheight - targetHeight) / 2;
        pb = (int) (dstheight - targetHeight) / 2;
        params.leftMargin = pl;
        params.topMargin = pt;
        params.rightMargin = pr;
        params.bottomMargin = pb;
        params.width = (int) targetWidth;
        params.height = (int) targetHeight;
        coverView.setLayoutParams(params);
    }

    /**
     * Formats the color as "#" followed by eight uppercase hex digits in AARRGGBB order. For
     * example, opaque red 0xFFFF0000 becomes "#FFFF0000".
     */
    private String toHexColor(int newcolor) {

        String hexColor = String.format("#%08X", (0xFFFFFFFF & newcolor));
        return hexColor;
    }

    /**
     * Depth first: every descendant is set to GONE before the view itself. Texture Done uses it to
     * empty the strip at the start of its slide-out.
     */
    private void hideViewTree(View view) {
        if (view instanceof ViewGroup) {
            int count = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < count; i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                hideViewTree(child);
            }

        }
        view.setVisibility(View.GONE);
    }

    /**
     * The mirror of hideViewTree. The texture tool needs it because Done leaves every thumbnail
     * GONE.
     */
    private void showViewTree(View view) {
        if (view instanceof ViewGroup) {
            int count = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < count; i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                showViewTree(child);
            }

        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Display.getSize is tried first. The older getWidth and getHeight are used only if that
     * method is missing at run time and throws NoSuchMethodError.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Draws the cover view into a new ARGB_8888 bitmap of the same size. A 1080 by 400 cover needs
     * 1080*400*4 = 1,728,000 bytes. An out-of-memory error shows a toast and returns null.
     */
    private Bitmap captureCollage() {
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(coverView.getWidth(), coverView.getHeight(), Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this,
                    R.string.unable_to_save_collage_please_check_disk_space,
                    Toast.LENGTH_LONG).show();
            return null;
        }
        Canvas cv = new Canvas(bmp);

        coverView.draw(cv);

        return bmp;

    }

    /**
     * Builds a new DrawingController from the saved color and the last brushParams. Color changes
     * are saved at once to ColorPrefs, so the next brush and the next launch start from that
     * color. The controller's view is placed inside the colorRelative layout.
     */
    public void setupBrushView() {
        drawingController = new DrawingController(this,
                ColorPrefs.getColor(this), true, new OnColorChangeListener() {

            @Override
            public void onColorChanged(
                    DrawingController drawingController,
                    int color) {
                ColorPrefs.setColor(
                        FacebookCoverActivity.this,
                        color);
            }

            @Override
            public void onDismissed(
                    DrawingController drawingController) {
            }
        }, this,brushParams);

        if (drawingController.isShowing()) {
            colorLayout.removeView(colorView);
            drawingController.dismiss();
        } else {
            colorView = drawingController.getView();

            // colorLayout is looked up here, the first place it is assigned. onBrushChanged and
            // onBackPressed use it afterwards.
            colorLayout =  (RelativeLayout) findViewById(R.id.colorRelative);
            colorLayout.setClickable(true);
            colorLayout.addView(colorView);
            drawingController
                    .show();
        }
    }

    /**
     * Called by coverView when an item is tapped. The item is stored even when it is null. A
     * non-null tap hides an open bottom bar and opens the dialog for that kind of item.
     */
    @Override
    public void onTap(Object obj, EventListener listener) {
        selectedObject = obj;
        if (obj != null) {
            if (bottomBar.isShown()){
                bottomBar.setVisibility(View.GONE);
                bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.top_to_bottom_anim) );
            }

            // Stickers only get the delete confirmation. All other items get the options dialog,
            // which assumes a CollageImage.
            if (selectedObject instanceof FreeCollageSticker)
                showDeleteConfirmDialog(selectedObject, listener);
            else
                showPhotoOptionsDialog(selectedObject, listener);
        }
    }

    /**
     * Decodes the given drawable resource id and adds it as a sticker centered on the cover. If
     * decoding fails, the call is ignored.
     */
    @Override
    public void onProgress(int resid) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resid);
        if (bmp != null) {
            FreeCollageSticker sticker = new FreeCollageSticker(bmp,
                    getResources());
            coverView.addImage(sticker);
            int dx = (coverView.getWidth() / 2) - (bmp.getWidth() / 2);
            int dy = (coverView.getHeight() / 2) - (bmp.getHeight() / 2);
            int size[] = new int[]{dx, dy};
            coverView.placeImage(this, true, size);
            coverView.invalidate();
        }
    }

    /**
     * Returns a random element of the array, not its index. An empty array makes nextInt(0) throw
     * IllegalArgumentException.
     */
    public static int pickRandom(int[] array) {
        Random rnd = new Random();
        int index = rnd.nextInt(array.length);
        return array[index];
    }

    /**
     * Applies the chosen brush to the cover and copies its color, opacity, size, style and shape
     * into a new BrushParams. The next setupBrushView then opens with this brush. A null brush
     * skips all of this.
     */
    @Override
    public void onBrushChanged(Object obj) {
        if (obj != null) {
            coverView.setDrawingObject(obj);
            // The cast assumes every brush object the controller delivers is a DrawingObject.
            drawingObject = (DrawingObject) obj;
            brushParam1 = ((DrawingObject) drawingObject).getColor();
            brushParam2 = ((DrawingObject) drawingObject).getOpacity();
            brushParam3 = (int) ((DrawingObject) drawingObject).getSize();
            brushParam4 = ((DrawingObject) drawingObject).getStyle();
            brushParam5 = ((DrawingObject) drawingObject).getShape();
            brushParams = new BrushParams();
            brushParams.setColor(brushParam1);
            brushParams.setOpacity(brushParam2);
            brushParams.setSize(brushParam3);
            brushParams.setStyle(brushParam4);
            brushParams.setShape(brushParam5);

        }
        // Non-clickable, the color panel stops consuming touches once a brush has been chosen.
        colorLayout.setClickable(false);

    }

    /**
     * Routes results by request code: 100 for the picked photo, 1100 for the text image, 1001 for
     * the sticker list and 200 for the effects output. Any result other than RESULT_OK only sets
     * RESULT_CANCELED on this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 100) {
                    // The list is replaced each time and holds the single URI the picker returns
                    // in getData.
                    selectedUris = new ArrayList<Uri>();
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            selectedUris.add(data.getData());
                            if (selectedUris == null)
                                return;
                            try {
                                // LoadPhotosTask reads selectedUris and adds the photo to the
                                // cover.
                                LoadPhotosTask task = new LoadPhotosTask();
                                task.execute();
                            } catch (Exception e) {

                            }

                        }
                    }

                } else if (requestCode == 1100) {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {

                            // The text-art screen returns the rendered text image as a file path
                            // under the "textimgurl" extra.
                            String path = data.getStringExtra("textimgurl");
                            if (path != null) {
                                addBitmapFromPath(path);
                            }
                        }
                    }
                    // Shown again because the text tool's click path changes its visibility before
                    // launching.
                    showProgressAndLoadImages.setVisibility(View.VISIBLE);
                } else if (requestCode == stickerRequestCode) {
                    // Sticker file paths arrive as a string list under the "StickerpathList" extra
                    // and are loaded in the background.
                    ArrayList<String> pathList = data
                            .getStringArrayListExtra("StickerpathList");
                    if (pathList != null) {

                        loadImagesInBackground(pathList);
                        bottomBar.setVisibility(View.GONE);
                        coverView.invalidate();
                    }

                } else if (requestCode == 200) {
                    if (data != null) {

                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            boolean bitmapchanged = bundle
                                    .getBoolean("bitmapchanged");

                        }
                    }

                    // The effects output is decoded from savePath through BitmapLoader with 300 by
                    // 300 as the size arguments.
                    Bitmap rotated = BitmapLoader.decodeFile(this, savePath,
                            300, 300);
                    // The item is found by equals against selectedObject, and its bitmap and URI
                    // are swapped for the effects output. FileProvider.getUriForFile throws
                    // IllegalArgumentException unless a provider with the authority packageName +
                    // ".FileProvider" covers that file.
                    for (Object obj : coverView.getImages()) {
                        if (obj.equals(selectedObject)) {
                            ((CollageImage) obj).setBitmap(rotated);
                            File file = new File(savePath);
                            Uri effectImageUri = FileProvider.getUriForFile(this,
                                    this.getPackageName() + ".FileProvider", file);
                            ((CollageImage) obj).setUri(effectImageUri);
                            ((CollageImage) obj).setChanged(true);
                            // Only the first match is updated.
                            break;
                        }
                    }
                    coverView.invalidate();
                    // Cleared so a stale path is not reused by a later request.
                    savePath = null;
                }
            } catch (Exception e) {
                // Any exception while applying a result, such as a ClassCastException or a
                // decoding failure, is printed and the screen carries on.
                e.printStackTrace();
            }

        } else {
            try {
                setResult(RESULT_CANCELED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Click hook for the back arrow, so it behaves exactly like the system back key.
     */
    public void onBackClick(View v) {
        this.onBackPressed();
    }

    /**
     * Closes one layer per press. The color picker is closed and freehand mode is turned off on
     * every press. Then the first open panel among the freehand bar, texture strip and bottom bar
     * is hidden. Only when none is open and no save is in progress is the screen torn down and
     * finished. The picked URIs are cleared on every press.
     */
    @Override
    public void onBackPressed() {
        if (drawingController != null && drawingController.isShowing()) {
            colorLayout.setClickable(false);
            colorLayout.removeView(colorView);
            drawingController.dismiss();
        } else if (drawingController != null) {
            drawingController.dismiss();
        }
        coverView.setFreHandDrawMode(false);
        coverView.setFreHandDrawMode(false);
        if (freeHandTopBar.isShown()) {
            freeHandTopBar.setVisibility(View.GONE);
            freeHandTopBar.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.top_to_bottom_anim));
            showProgressAndLoadImages.setVisibility(View.VISIBLE);

        } else if (textureOptions.isShown()) {
            Animation anim = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.top_to_bottom_anim);
            // The strip is set to GONE only when the animation ends, so the slide-out stays
            // visible.
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    textureOptions.setVisibility(View.GONE);


                }
            });
            textureOptions.startAnimation(anim);
            showProgressAndLoadImages.setVisibility(View.VISIBLE);

        } else if (bottomBar.isShown()) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.top_to_bottom_anim));
            showProgressAndLoadImages.setVisibility(View.VISIBLE);

        } else if (findViewById(R.id.layout_progress).getVisibility() != View.VISIBLE) {
            if(AdClient.isAdAvailable(getApplication()))
                AdClient.showAd(FacebookCoverActivity.this);

            // Teardown order is to delete the cut files, then release the cover view, then call
            // the image loader caches, and only then finish.
            deleteRecursively(new File(CollageFrames.create(this).cutDir));
            coverView.recycleAll();
            ImageLoader.getInstance().clearDiscCache();
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            System.gc();
            finish();
        }
        if (selectedUris != null && selectedUris.size() > 0) {
            selectedUris.clear();
            selectedUris = null;
        }
    }

    /**
     * Handle click events of various tools available on bottom toolbar.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        int requestCode;
        switch (view.getId()) {
            // Stickers: closes the bar, texture strip and freehand bar, then opens the sticker
            // picker with its button drawables and request code 1001.
            case R.id.imageViewSticker:
                bottomBar.setVisibility(View.GONE);
                showProgressAndLoadImages.setVisibility(View.VISIBLE);
                coverView.setFreHandDrawMode(false);
                textureOptions.clearAnimation();
                textureOptions.setVisibility(View.GONE);
                freeHandTopBar.setVisibility(View.GONE);
                intent = new Intent(this, StickerCategoryActivity.class);
                intent.putExtra("back_button", R.drawable.ic_backarrow);
                intent.putExtra("done_button",
                        R.drawable.selector_done_btn_large);
                intent.putExtra("top_bar", R.drawable.bg_tab);
                requestCode = stickerRequestCode;
                startActivityForResult(intent, requestCode);
                break;
            case R.id.imageViewOpenImage:
                // Only CollageImage items count toward the limit of 15 photos; stickers and text
                // images are not counted.
                int counter = 0;
                for (int i = 0; i < coverView.getImages().size(); i++) {
                    if (coverView.getImages().get(i) instanceof CollageImage)
                        counter++;
                }
                if (counter < 15) {
                    // Google Photos is asked directly when it is installed and the user has not
                    // selected the default gallery; otherwise any image picker is used.
                    // resolveActivity guards both launches, so nothing starts when no app can
                    // handle the request.
                    if (PackageUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos")
                            && !AppPrefs.isDefaultGallerySelected(this)) {
                        Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
                        pickPhoto.setPackage("com.google.android.apps.photos");
                        pickPhoto.setType("image/*");
                        if (pickPhoto.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(pickPhoto, 100);
                        }
                    } else {
                        Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                        intent2.setType("image/*");
                        if (intent2.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(intent2, 100);

                        }

                    }
                } else {
                    Toast toast = Toast.makeText(context,
                            getString(R.string.msg_onClick_add_photo_onFreeForm_img_limit),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            // Texture: hides the other tools and slides the texture strip in.
            case R.id.imageViewTexture:
                bottomBar.setVisibility(View.GONE);
                showProgressAndLoadImages.setVisibility(View.GONE);
                coverView.setFreHandDrawMode(false);
                freeHandTopBar.setVisibility(View.GONE);
                textureOptions.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.bottom_to_up_anim));
                // Needed because texture Done hides every thumbnail through hideViewTree.
                showViewTree(textureContainer);
                textureOptions.setVisibility(View.VISIBLE);
                break;
            case R.id.imageViewAddText:
                bottomBar.setVisibility(View.GONE);
                showProgressAndLoadImages.setVisibility(View.GONE);
                freeHandTopBar.setVisibility(View.GONE);
                textureOptions.setVisibility(View.GONE);
                coverView.setFreHandDrawMode(false);
                showProgressAndLoadImages.setVisibility(View.VISIBLE);
                coverView.setFreHandDrawMode(false);
                // Text art is launched with this screen's drawables and the current texture id, so
                // the text editor can show that same texture.
                intent = new Intent(this, TextArtActivity_New.class);
                intent.putExtra(TextArtExtras.EXTRA_FULL_SCREEN, false);
                intent.putExtra(TextArtExtras.EXTRA_BACK_BUTTON, R.drawable.ic_back);
                intent.putExtra(TextArtExtras.EXTRA_DONE_BUTTON, R.drawable.selector_done_sticker);
                intent.putExtra(TextArtExtras.EXTRA_TAB_SELECTED, R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtExtras.EXTRA_TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtExtras.EXTRA_SHOW_ADS, false);
                intent.putExtra(TextArtExtras.EXTRA_TEXTURE, textureIndex);
                intent.putExtra(TextArtExtras.EXTRA_SHOW_TEXTURE, true);
                intent.putExtra(TextArtExtras.EXTRA_SEEKBAR_THUMB, R.drawable.thumb_txtart);
                intent.putExtra(TextArtExtras.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar1);
                intent.putExtra(TextArtExtras.EXTRA_MAIN_BACKGROUND, R.drawable.bg_main);
                intent.putExtra(TextArtExtras.EXTRA_FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
                intent.putExtra(TextArtExtras.EXTRA_INPUT_FIELD, R.drawable.inputtextfield);

                requestCode = textRequestCode;
                startActivityForResult(intent, requestCode);
                break;
            // Freehand: shows the top bar, turns drawing mode on and opens the brush and color
            // panel.
            case R.id.imageViewDrawFreehand:
                bottomBar.setVisibility(View.GONE);
                showProgressAndLoadImages.setVisibility(View.GONE);
                textureOptions.setVisibility(View.GONE);
                freeHandTopBar.setVisibility(View.VISIBLE);
                freeHandTopBar.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.bottom_to_up_anim));
                coverView.setFreHandDrawMode(true);
                setupBrushView();
                break;
            // Undo and redo switch drawing mode on before acting and hide the size slider.
            case R.id.imageViewUndoClick:
                coverView.setFreHandDrawMode(true);
                coverView.undo();
                brushSizeLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.imageViewRedoClick:
                coverView.setFreHandDrawMode(true);
                coverView.redo();
                brushSizeLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.imageViewColorbtn:
                coverView.setFreHandDrawMode(true);
                brushSizeLayout.setVisibility(View.INVISIBLE);
                useSecondColor = false;
                setupBrushView();
                break;
            // Toggles the brush size slider. INVISIBLE keeps its space in the layout, unlike GONE.
            case R.id.imageViewBrushSize:
                coverView.setFreHandDrawMode(true);
                if (brushSizeLayout.isShown())
                    brushSizeLayout.setVisibility(View.INVISIBLE);
                else
                    brushSizeLayout.setVisibility(View.VISIBLE);

                break;
            // Does nothing unless the texture strip is showing; then slides it out and turns
            // drawing mode off.
            case R.id.imageViewTextureDone:
                if (textureOptions.isShown()) {
                    Animation anim = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.top_to_bottom_anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The thumbnails are emptied as the slide begins, and the strip itself
                            // becomes GONE when the slide ends.
                            hideViewTree(textureContainer);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            textureOptions.setVisibility(View.GONE);

                        }
                    });
                    textureOptions.startAnimation(anim);
                    showProgressAndLoadImages.setVisibility(View.VISIBLE);
                    coverView.setFreHandDrawMode(false);
                }
                break;
            // Ends freehand editing: drawing mode off, size slider hidden and top bar closed.
            case R.id.imageViewDoneClick:
                showProgressAndLoadImages.setVisibility(View.VISIBLE);
                coverView.setFreHandDrawMode(false);
                brushSizeLayout.setVisibility(View.INVISIBLE);

                if (freeHandTopBar.isShown()) {
                    freeHandTopBar.setVisibility(View.GONE);
                }
                break;
            // isSaving is on only for the duration of captureCollage and is reset right after,
            // so on-screen drawing goes back to normal even if capture returned null.
            case R.id.imageViewSave:
                bottomBar.setVisibility(View.GONE);
                showProgressAndLoadImages.setVisibility(View.VISIBLE);
                freeHandTopBar.setVisibility(View.GONE);
                textureOptions.setVisibility(View.GONE);
                // Saving requires at least one item on the cover; otherwise a hint toast is shown.
                if (coverView.hasImages()) {
                    coverView.setFreHandDrawMode(false);
                    coverView.isSaving = true;
                    Bitmap savebmp = null;
                    savebmp = captureCollage();
                    coverView.isSaving = false;
                    if (savebmp != null) {
                        // SaveImageTask receives the captured bitmap and the progress layout that
                        // onBackPressed checks before finishing.
                        SaveImageTask saveTask = new SaveImageTask(
                                FacebookCoverActivity.this, savebmp,
                                (LinearLayout) findViewById(R.id.layout_progress));
                        saveTask.execute();
                    } else {
                        Toast toast = Toast
                                .makeText(
                                        this,
                                        R.string.unable_to_save_collage_please_check_disk_space,
                                        Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(
                            this,
                            getString(R.string.toast_msg_save_clicked),
                            Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
        }
    }

    /**
     * Dismisses the sticker hint panel. INVISIBLE keeps its layout space.
     */
    public void onClickCloseHint(View view) {
        stickerInfoLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Toggles the bottom tool bar with a slide-out or slide-in animation.
     */
    public void onClickShowToolsDialog(View view) {
        if (bottomBar.isShown()) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.top_to_bottom_anim));
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.bottom_to_up_anim));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Decodes each picked URI scaled to the cover's current size, then wraps it in a CollageImage
     * carrying its URI, unselected and marked changed. Each image is added and placed on the main
     * thread. It returns 1 when the loop completes, including when it stops early at a URI that
     * fails to decode, and 0 when an exception is thrown, which triggers a failure toast.
     */
    class LoadPhotosTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (collageDialog != null)
                    collageDialog.dismiss();
                // A result of 0 comes only from the catch block in doInBackground.
                if (result == 0) {
                    Toast
                            .makeText(FacebookCoverActivity.this,
                                    R.string.unable_to_create_collage,
                                    Toast.LENGTH_SHORT).show();
                } else {
                    System.gc();
                    coverView.invalidate();
                }
            } catch (Throwable e) {

            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog covers the whole
            // decode.
            collageDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            try {
                if (selectedUris != null) {
                    Bitmap bmp = null;
                    Resources res = getResources();
                    for (int i = 0; i < selectedUris.size(); i++) {
                        if (i < selectedUris.size())
                            bmp = BitmapLoader.loadScaledBitmap(FacebookCoverActivity.this.context, selectedUris.get(i),
                                    coverView.getWidth(),
                                    coverView.getHeight());
                        else
                            bmp = null;
                        // The loop stops at the first URI that fails to decode. Images already
                        // posted to the cover stay there.
                        if (bmp == null) {
                            int total = 0;

                            for (int j = 0; j < coverView.getImages().size(); j++) {
                                if (coverView.getImages().get(j) instanceof CollageImage)
                                    total++;
                            }

                            int available = total * 0;
                            int counter = 0;

                            for (int j = 0; j < coverView.getImages().size(); j++) {
                                if (coverView.getImages().get(j) instanceof CollageImage &&
                                        counter < available) {
                                    coverView.recycleImage((CollageImage) coverView.getImages().get(j));
                                    coverView.removeImage(coverView.getImages().get(j));
                                    counter++;
                                }
                            }
                            System.gc();
                            break;
                        }
                        final CollageImage image = new CollageImage(bmp, res);
                        image.setUri(selectedUris.get(i));
                        image.setSelected(false);
                        image.setChanged(true);
                        // The cover is changed on the main thread, where it is drawn.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                coverView.addImage(image);
                                // A null rect is passed, so the cover view decides where the new
                                // image goes.
                                coverView.placeImageInRect(getBaseContext(), null);
                            }
                        });

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                e.toString();
                return 0;
            }

            return 1;
        }

    }

    /**
     * Children are deleted before their parent, because File.delete only removes empty
     * directories. A path that does not exist is passed straight to delete, which returns false
     * without throwing.
     */
    void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        dir.delete();
    }

    /**
     * Returns a screen-sized ARGB_8888 bitmap filled with the drawable tiled in both directions. A
     * 1080 by 1920 screen needs 1080*1920*4 = 8,294,400 bytes. textureId must name a bitmap
     * drawable, because the cast to BitmapDrawable fails otherwise. An out-of-memory error shows a
     * toast and returns null.
     */
    protected Bitmap createTextureBitmap(int textureId) {
        Runtime.getRuntime().gc();
        int w = screenSize.x;
        int h = screenSize.y;
        Rect destination = new Rect(0, 0, w, h);
        BitmapDrawable tile = ((BitmapDrawable) getResources().getDrawable(
                textureId));
        // REPEAT on both axes fills the whole rectangle with copies of the tile, not one stretched
        // image.
        tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        Bitmap bmp = null;

        try {

            bmp = Bitmap.createBitmap(destination.width(), destination.height(),
                    Bitmap.Config.ARGB_8888);

        } catch (OutOfMemoryError e) {
            Toast.makeText(context,
                    context.getString(R.string.msg_while_texture_change),
                    Toast.LENGTH_SHORT).show();

            return null;
        }

        Canvas canvas = new Canvas(bmp);
        tile.setBounds(destination);
        tile.draw(canvas);

        return bmp;
    }

}
