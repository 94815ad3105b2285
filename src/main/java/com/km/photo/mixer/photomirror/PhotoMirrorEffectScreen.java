/*
 * Runs a photo mirror editor screen on Android. It takes the photo from the static photoBitmap,
 * scales it to the screen and shows it in a MirrorView. From there the user can pick plain two- or
 * four-way mirror layouts, turn on 3D frame masks filled with a tiled texture, draw freehand with
 * a brush picker, add text images and stickers returned by other activities, and save the result.
 * The mirror choice is held in selectedMirror, threeDEnabled and the current two/four mirror
 * types. ApplyMirrorTask reads these to set the view's geometry first and then its mask and
 * texture. The back key closes the open panels one step at a time before leaving the screen.
 */
package com.km.photo.mixer.photomirror;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dexati.adclient.AdClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.drawonphotolib.DrawingController;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.OnBrushChangeListener;
import com.km.drawonphotolib.brushes.DrawingBrush;
import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.drawonphotolib.settings.BrushParams;
import com.km.photo.mixer.stickers.StickerCategoryActivity;
import com.km.photo.mixer.CollageFrames;
import com.km.photo.mixer.GestureHandler;
import com.km.photo.mixer.R;
import com.km.photo.mixer.SaveImageTask;
import com.km.photo.mixer.freecollage.bean.ProgressListener;
import com.km.photo.mixer.freecollage.bean.RoundedImageView;
import com.km.photo.mixer.iap.BillingHelper;
import com.km.photo.mixer.layers.BitmapScaler;
import com.km.photo.mixer.prefs.ColorPrefs;
import com.km.photo.mixer.textart.FontManager;
import com.km.photo.mixer.ui.ToolbarHelper;
import com.km.photo.mixer.freecollage.TextArtExtras;
import com.km.photo.mixer.freecollage.TextArtActivity_New;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

/**
 * Activity that wires the toolbar buttons, dialogs and child activities to a single MirrorView. It
 * receives mirror choices through onProgress, taps on items through onTap and brush changes
 * through onBrushChanged.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class PhotoMirrorEffectScreen extends Activity implements MirrorView.OnTapListener,
        ProgressListener, OnBrushChangeListener {

    /**
     * Input photo shared through a static field. It must be set before this screen is laid out, or
     * the screen shows a toast and finishes. It is replaced by a scaled copy on layout and is
     * recycled and cleared when the user leaves through the back key.
     */
    public static Bitmap photoBitmap;
    private Intent intent;
    private ProgressDialog savingDialog;
    private HashMap<String, String> fontPaths;
    private RelativeLayout parentLayout;
    private LinearLayout bottomLayout;
    private View mirrorEffectMenu;
    private SeekBar brushSizeBar;
    private LinearLayout seekBarLayout;
    private ImageView plainMirrorButton;
    private ImageView threeDMirrorButton;
    private ImageView textButton;
    private ImageView stickersButton;
    private int screenWidth;
    private int screenHeight;
    private int brushColor;
    private DrawingObject drawingObject;
    private ProgressDialog loadingDialog;
    private ArrayList<String> fontNameList;
    private Point displaySize;
    private String fontPathArray[];
    private String fontNameArray[];
    private int savedColor;
    private int savedWidth;
    private int savedAlpha;
    private int savedCap;
    private int savedJoin;
    private BrushParams brushParams;
    private RelativeLayout colorContainer;
    private View colorView;
    public DrawingController drawingController;
    private MirrorView mirrorView;
    private boolean threeDEnabled;
    private LinearLayout textureLayoutPanel;
    private ImageView textureToggle;
    private LinearLayout textureContainer;
    /**
     * Holds a drawable resource id taken from CollageFrames.squareTextures, not a position.
     * createTextureBitmap tiles it, and it is sent to the text screen as its texture.
     */
    int textureIndex;
    private Bitmap maskBitmap;
    /**
     * Drawable id of the current mirror option, matched against R.drawable ids in ApplyMirrorTask.
     * It starts at m1, which matches the LEFT_MIRROR default below.
     */
    private int selectedMirror = R.drawable.m1;
    private View freeHandTopBar;
    private LinearLayout textureBar;
    AdView adView = null;
    /**
     * After any m1 to m8 choice, exactly one of these two fields is non-null. The frame choices
     * reuse whichever one is set, so a 3D frame keeps the last plain mirror geometry.
     */
    MirrorView2.MirrorDirection currentTwoMirrorType = MirrorView2.MirrorDirection.LEFT_MIRROR;
    FourMirrorEditor.FourMirrorType currentFourMirrorType = null;

    /**
     * Builds one tappable thumbnail per texture in textureContainer and picks a random starting
     * texture. It must run after initViews has found textureContainer.
     */
    private void addTextureCategories() {
        Random r = new Random();
        // nextInt(11) returns 0 to 10, so id is 1 to 11 and the start index id - 1 is 0 to 10. The
        // texture list therefore needs at least 11 entries.
        final int id = r.nextInt(12-1) + 1;
        textureIndex = CollageFrames.squareTextures[id - 1];
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loop through all the textures and create a category item for each.
        for (int i = 0; i < CollageFrames.squareTextures.length; i++) {
            final RelativeLayout horizontalLayout = (RelativeLayout) inflater
                    .inflate(R.layout.free_collage_layout_category, null);
            // The view id encodes the position, and the click handler recovers it by subtracting
            // 1000. For example, the third thumbnail (i = 2) gets id 1002 and maps back to index
            // 2.
            horizontalLayout.setId(1000 + i);
            horizontalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = horizontalLayout.getId() - 1000;
                    textureIndex = CollageFrames.squareTextures[index];
                    // createTextureBitmap returns null when the view has no mask, as in plain
                    // mirror mode. In that case the user sees a toast instead of a texture.
                    Bitmap textureBitmap = createTextureBitmap(textureIndex);
                    if (textureBitmap != null) {
                        mirrorView.setTexture(textureBitmap);
                        mirrorView.invalidate();
                    } else {
                        Toast.makeText(PhotoMirrorEffectScreen.this,
                                R.string.unable_to_set_background_at_this_time,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            RoundedImageView roundedImageView = (RoundedImageView) horizontalLayout
                    .findViewById(R.id.circularImageView);
            roundedImageView.setImageResource(CollageFrames.squareTextures[i]);
            textureContainer.addView(horizontalLayout);
        }

    }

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
     * Uses max and min so the result follows the orientation whichever way the metrics report it.
     * For 1080 by 1920 metrics, portrait gives width 1080 and height 1920, and landscape gives
     * width 1920 and height 1080.
     */
    private void computeScreenSize(final Resources res) {

        DisplayMetrics m = res.getDisplayMetrics();
        screenWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
                .max(m.widthPixels, m.heightPixels) : Math.min(m.widthPixels,
                m.heightPixels);
        screenHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
                .min(m.widthPixels, m.heightPixels) : Math.max(m.widthPixels,
                m.heightPixels);
    }

    /**
     * Finds the views, sets up the saving dialog and seek bar, and registers two one-shot layout
     * listeners. The photo is loaded into the view only once layout has happened, and fonts are
     * loaded last.
     */
    private void initViews() {
        parentLayout = (RelativeLayout) findViewById(R.id.parent_drawing_screen);
        plainMirrorButton = (ImageView) findViewById(R.id.imagrView_PlainMirror);
        threeDMirrorButton = (ImageView) findViewById(R.id.imagrView_3DMirror);
        textButton = (ImageView) findViewById(R.id.imagrView_Text);
        stickersButton = (ImageView) findViewById(R.id.imagrView_Stickers);
        textureLayoutPanel = (LinearLayout) findViewById(R.id.linearLayoutForMirrorTexture);
        textureContainer = (LinearLayout) findViewById(R.id.containerTexturePhotoMirror);
        textureLayoutPanel.setVisibility(View.GONE);
        textureToggle = (ImageView) findViewById(R.id.imageview_photomirrorTexture);
        textureToggle.setVisibility(View.GONE);
        savingDialog = new ProgressDialog(this);
        savingDialog.setMessage(getString(R.string.saving_image));
        savingDialog.setCancelable(false);
        intent = getIntent();
        computeScreenSize(getResources());
        mirrorEffectMenu = findViewById(R.id.mirrorEffectMenuLayout);
        seekBarLayout = (LinearLayout) findViewById(R.id.seekbar_layout);
        brushSizeBar = (SeekBar) findViewById(R.id.seekbar_brushsize);
        SettingsHelper.saveSetting(getBaseContext(), String.valueOf(80));
        mirrorView = (MirrorView) findViewById(R.id.mirrorView);
        ViewTreeObserver parentViewTreeObserver = parentLayout
                .getViewTreeObserver();
        parentViewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so that later layout passes do not
                        // reset the brush. The default brush has size 15 and full opacity, since
                        // the alpha of Color.RED is 255, and takes its colour from ColorPrefs.
                        parentLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        DrawingBrush defaultDrawingBrush = new DrawingBrush();
                        defaultDrawingBrush.setColor(ColorPrefs
                                .getColor(PhotoMirrorEffectScreen.this));
                        defaultDrawingBrush.setSize(15);
                        defaultDrawingBrush.setHardness(15.0f);
                        defaultDrawingBrush.setStyle(BrushStyles.DRAWING);
                        defaultDrawingBrush.setOpacity(Color.alpha(Color.RED));
                        mirrorView.setDrawingObject(defaultDrawingBrush);
                        mirrorView.invalidate();
                    }
                });
        mirrorView.setOnTapListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        freeHandTopBar = findViewById(R.id.layouttopBarFreeHand);
        textureBar = (LinearLayout) findViewById(R.id.textureLayout);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        displaySize = getDisplaySize(display);
        mirrorView.setFreHandDrawMode(false);
        mirrorView.setMirrorMode(true);
        mirrorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Log.e("Inside", "View Tree Observer");
                        // This one-shot listener loads the photo. It scales the photo to the
                        // screen size from computeScreenSize rather than to the view's measured
                        // size, then sets the left mirror as the starting layout.
                        mirrorView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        int mirrorViewWidth = screenWidth;
                        int mirrorViewHeight = screenHeight;
                        if (photoBitmap != null) {
                            photoBitmap = BitmapScaler.scale(photoBitmap,
                                    mirrorViewWidth, mirrorViewHeight,
                                    BitmapScaler.ScaleMode.FIT);
                            mirrorView.setBitmap(photoBitmap);
                            mirrorView.setTwoMirrorType(MirrorView2.MirrorDirection.LEFT_MIRROR);
                            // The background mirror task is started only when EditorState already
                            // holds a bitmap.
                            if (EditorState.bitmap != null) {
                                new MirrorBitmapTask(mirrorView,
                                        PhotoMirrorEffectScreen.this,
                                        MirrorEffect.LEFT, 204,
                                        BlendMode.NORMAL).execute("");
                            }
                        } else {
                            Toast.makeText(PhotoMirrorEffectScreen.this,
                                    R.string.unable_to_load_bitmap,
                                    Toast.LENGTH_SHORT).show();
                            // Without a photo there is nothing to edit, so the screen closes right
                            // after the toast.
                            finish();
                        }
                    }
                });
        // The bar runs from 0 to 50, but the listener clamps anything under 10 up to 10. For
        // example, progress 4 sets brush size 10 and progress 30 sets 30, so the brush stays
        // between 10 and 50.
        brushSizeBar.setMax(50);
        brushSizeBar.setProgress(10);
        brushSizeBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    private int clamped;

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                        clamped = progress < 10 ? 10 : progress;
                        mirrorView.setBrushSize(clamped);

                    }
                });
        // Fills the mirror option bar for plain mode at start. onClick3DMirrors and onClickMirrors
        // refill it for their own mode.
        ToolbarHelper.addMirrorOptions(PhotoMirrorEffectScreen.this,
                textureBar, this, EditorState.PLAIN_MODE);

        loadFonts();
    }

    /**
     * Decodes each sticker path with ImageLoader and places every decoded sticker on the view.
     * Paths that fail to decode are skipped without notice.
     */
    private void addStickers(final ArrayList<String> stickerPaths) {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle(getString(R.string.please_wait));
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();
        // Stickers are decoded off the main thread and added on it. The dialog shown above is
        // dismissed in onPostExecute, which also runs when the path list is null or every decode
        // fails.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                mirrorView.invalidate();
                super.onPostExecute(result);
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (stickerPaths != null) {
                    for (int index = 0; index < stickerPaths.size(); index++) {
                        final Bitmap stickerBitmap = ImageLoader.getInstance().loadImageSync(
                                stickerPaths.get(index));
                        if (stickerBitmap != null) {
                            final MirrorImage image = new MirrorImage(stickerBitmap,
                                    getResources());
                            // The view's items are changed on the main thread, where it is drawn.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mirrorView.addItem(image);
                                    int drawPosition[] = new int[2];
                                    // The sticker is centred horizontally and placed a third of
                                    // the way down. For a 1080 by 900 view and a 300 by 300
                                    // sticker, x is 540 - 150 = 390 and y is 300 - 100 = 200.
                                    drawPosition[0] = mirrorView.getWidth() / 2
                                            - stickerBitmap.getWidth() / 2;
                                    drawPosition[1] = mirrorView.getHeight() / 3
                                            - stickerBitmap.getHeight() / 3;
                                    mirrorView.applyEffectToItem(
                                            PhotoMirrorEffectScreen.this, true,
                                            drawPosition);
                                }
                            });
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Builds fontNameList, a sorted list of font names whose paths are not empty. It merges the
     * fonts found by FontManager with the pairs from resources.
     */
    private void loadFonts() {
        fontNameList = new ArrayList<String>();
        fontPaths = new HashMap<String, String>();
        fontPaths = FontManager.enumerateFonts();
        fontNameArray = getResources().getStringArray(R.array.font_names);
        fontPathArray = getResources().getStringArray(R.array.font_path);
        // font_names and font_path are paired by index, so font_path must have at least as many
        // entries. The resource pairs overwrite any FontManager entry with the same name.
        for (int i = 0; i < fontNameArray.length; i++) {
            fontPaths.put(fontNameArray[i], fontPathArray[i]);
        }
        Set<String> keys = fontPaths.keySet();
        for (String key : keys) {
            // Names mapped to a null or empty path are left out of the list, but they stay in
            // fontPaths.
            if (TextUtils.isEmpty(fontPaths.get(key))) {
                continue;
            }
            fontNameList.add(key);
        }
        Collections.sort(fontNameList);
    }

    // Save Image
    private void saveImage(final Bitmap editedBitmap)
            throws FileNotFoundException {
        SaveImageTask saveImageTask = new SaveImageTask(this, editedBitmap,
                (LinearLayout) findViewById(R.id.layout_progress));
        saveImageTask.execute();
    }

    /**
     * Turns off mirror and freehand modes, then adds the decoded text image with the same centring
     * rule as stickers. If the file cannot be decoded, nothing is added.
     */
    private void addTextImage(final String textImagePathName) {
        mirrorView.setFreHandDrawMode(false);
        mirrorView.setMirrorMode(false);
        Bitmap textBitmap = BitmapFactory.decodeFile(textImagePathName);
        if (textBitmap != null) {
            MirrorImage mirrorImage = new MirrorImage(
                    textBitmap, getResources());
            mirrorView.addItem(mirrorImage);
            int drawPosition[] = new int[2];
            drawPosition[0] = mirrorView.getWidth() / 2
                    - textBitmap.getWidth() / 2;
            drawPosition[1] = mirrorView.getHeight() / 3
                    - textBitmap.getHeight() / 3;
            mirrorView.applyEffectToItem(PhotoMirrorEffectScreen.this, true,
                    drawPosition);
            mirrorView.invalidate();
        }

    }

    @Override
    public void onTap(final Object selected, GestureHandler.TouchState state) {
        if (selected != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.choose_your_option);
            if (selected instanceof MirrorImage) {
                builder.setItems(getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                if (item == 0) {
                                    mirrorView.removeItem(selected);
                                }
                            }
                        });
            } else if (selected instanceof MirrorBounds) {
                builder.setItems(getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                if (item == 0) {
                                    mirrorView.removeItem(selected);
                                    if (selected instanceof MirrorBounds) {
                                        mirrorView.invalidate();
                                    }
                                }
                            }
                        });
            }

            builder.create().show();
        }
    }

    /**
     * Drops the 3D mask and returns the view to the left mirror layout.
     */
    public void applyDefaultReflection(View view) {
        mirrorView.setMaskBitmap(null);
        mirrorView.setTwoMirrorType(MirrorView2.MirrorDirection.LEFT_MIRROR);
    }

    @Override
    public void onProgress(int value) {
        selectedMirror = value;
        new ApplyMirrorTask(PhotoMirrorEffectScreen.this)
                .execute(new Bitmap[0]);
    }

    /**
     * Keeps the chosen brush's colour, size, opacity, flow and style in brushParams. The next
     * initColorPicker passes them to the new DrawingController.
     */
    @Override
    public void onBrushChanged(Object object) {
        if (object != null) {
            mirrorView.setDrawingObject(object);
            drawingObject = (DrawingObject) object;
            savedColor = drawingObject.getColor();
            savedWidth = drawingObject.getSize();
            savedAlpha = (int) drawingObject.getOpacity();
            savedCap = drawingObject.getFlow();
            savedJoin = drawingObject.getStyle();
            brushParams = new BrushParams();
            brushParams.setColor(savedColor);
            brushParams.setSize(savedWidth);
            brushParams.setOpacity(savedAlpha);
            brushParams.setFlow(savedCap);
            brushParams.setStyle(savedJoin);
        }
        // colorContainer is assigned only in initColorPicker, so this relies on the picker having
        // been opened before a brush change arrives.
        colorContainer.setClickable(false);
    }

    /**
     * Makes a texture the size of the view's current mask by tiling the resource across it, then
     * drawing the mask with DST_IN. A pixel where the mask alpha is 0 becomes transparent, and one
     * where it is 255 keeps its texture colour. Returns null when there is no mask. The resource
     * must be a BitmapDrawable for the cast to succeed.
     */
    protected Bitmap createTextureBitmap(final int textureResource) {
        Bitmap maskBitmap = mirrorView.getMaskBitmap();
        if (maskBitmap == null)
            return null;
        int width = maskBitmap.getWidth();
        int height = maskBitmap.getHeight();
        Rect rect = new Rect(0, 0, width, height);

        Bitmap result = null;

        BitmapDrawable tileDrawable = (BitmapDrawable) getResources()
                .getDrawable(textureResource);
        // REPEAT tiles a small texture across the whole mask instead of stretching it.
        tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        Bitmap tileBitmap = Bitmap.createBitmap(rect.width(), rect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(tileBitmap);
        tileDrawable.setBounds(rect);
        tileDrawable.draw(c);

        result = tileBitmap;
        Paint paint = new Paint();
        paint.setDither(true);
        // DST_IN keeps the existing texture pixels and multiplies their alpha by the mask's alpha,
        // so the texture appears only where the frame is.
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.DST_IN));
        c.drawBitmap(maskBitmap, null, rect, paint);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 0) {
                String textImagePathName = data.getStringExtra("textimgurl");
                if (textImagePathName != null) {
                    addTextImage(textImagePathName);
                }
            } else if (requestCode == 1) {
                ArrayList<String> stickerPaths = data
                        .getStringArrayListExtra("StickerpathList");
                if (stickerPaths != null) {
                    addStickers(stickerPaths);
                }
            }
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        if (drawingController != null && drawingController.isShowing()) {
            colorContainer.setClickable(false);
            colorContainer.removeView(colorView);
            drawingController.dismiss();
        } else if (drawingController != null) {
            drawingController.release();
        }
        if (mirrorEffectMenu.isShown()) {
            mirrorEffectMenu.setVisibility(View.GONE);
            textureLayoutPanel.setVisibility(View.GONE);
            plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
            threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
            findViewById(R.id.imageview_photomirrorsave)
                    .setVisibility(View.VISIBLE);
        } else if (freeHandTopBar.isShown()) {
            freeHandTopBar.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            // While the save progress layout is visible the key does nothing, so a save in
            // progress keeps its activity.
            if (findViewById(R.id.layout_progress).getVisibility() != View.VISIBLE) {
                // Recycles the shared photo so its memory is freed once the editor is left. A new
                // photo must be set before the screen is opened again.
                if (null != photoBitmap && !photoBitmap.isRecycled()) {
                    photoBitmap.recycle();
                    photoBitmap = null;
                }
                if (AdClient.isAdAvailable(getApplication())) {
                    AdClient.showAd(this);
                }
                super.onBackPressed();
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

    /**
     * Shared click handler for the freehand toolbar, the texture controls and the save button,
     * dispatched by view id. The undo, redo, brush size and colour buttons all switch the view
     * into freehand drawing first.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewColorbtn:
                mirrorView.setFreHandDrawMode(true);
                seekBarLayout.setVisibility(View.INVISIBLE);
                initColorPicker();
                break;
            case R.id.imageViewTextureNone:
                mirrorView.setTexture(null);
                mirrorView.invalidate();
                break;
            case R.id.imageViewBrushSize:
                mirrorView.setFreHandDrawMode(true);
                // Tapping the brush size button toggles the seek bar between visible and
                // invisible.
                if (seekBarLayout.isShown()) {
                    seekBarLayout.setVisibility(View.INVISIBLE);
                } else {
                    seekBarLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imageViewUndoClick:
                mirrorView.setFreHandDrawMode(true);
                mirrorView.undo();
                seekBarLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.imageViewRedoClick:
                mirrorView.setFreHandDrawMode(true);
                mirrorView.redo();
                seekBarLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.imageViewDoneClick:
                // Done leaves freehand mode and brings the bottom toolbar back in place of the
                // freehand top bar.
                bottomLayout.setVisibility(View.VISIBLE);
                mirrorView.setFreHandDrawMode(false);
                seekBarLayout.setVisibility(View.GONE);
                if (freeHandTopBar.isShown()) {
                    freeHandTopBar.setVisibility(View.GONE);
                }
                break;
            case R.id.imageview_photomirrorTexture:
                textureToggle.setVisibility(View.GONE);
                findViewById(R.id.imageview_photomirrorsave)
                        .setVisibility(View.GONE);
                Animation top_to_bottom_anim = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.top_to_bottom_anim_new);
                textureLayoutPanel.startAnimation(top_to_bottom_anim);
                textureLayoutPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.imageview_photomirrorsave:
                // The view composes the final bitmap, and SaveImageTask writes it. A
                // FileNotFoundException is only printed.
                Bitmap resultBitmap = mirrorView.getFinalBitmap();
                try {
                    saveImage(resultBitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Toggles 3D mirror mode. Pressing while the 3D menu is open closes it. Otherwise it opens the
     * 3D option bar, selects frame_1 and runs ApplyMirrorTask. With threeDEnabled true, that keeps
     * the current two or four mirror geometry and applies frame_1 as the mask with the current
     * texture.
     */
    public void onClick3DMirrors(View view) {
        textButton.setImageResource(R.drawable.btn_text_normal);
        plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
        stickersButton.setImageResource(R.drawable.btn_stickers_normal);
        findViewById(R.id.imageview_photomirrorsave).setVisibility(View.VISIBLE);
        mirrorView.setFreHandDrawMode(false);
        mirrorView.setMirrorMode(true);
        if (mirrorEffectMenu.isShown() && threeDEnabled) {
            textureToggle.setVisibility(View.GONE);
            textureLayoutPanel.setVisibility(View.GONE);
            mirrorEffectMenu.setVisibility(View.GONE);
            threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
            threeDEnabled = false;
        } else {
            textureToggle.setVisibility(View.VISIBLE);
            mirrorEffectMenu.setVisibility(View.VISIBLE);
            threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_selected);
            threeDEnabled = true;
            ToolbarHelper.addMirrorOptions(PhotoMirrorEffectScreen.this,
                    textureBar, this, EditorState.THREE_D_MODE);
            selectedMirror = R.drawable.frame_1;
            new ApplyMirrorTask(PhotoMirrorEffectScreen.this)
                    .execute(new Bitmap[0]);

        }
    }

    /**
     * Hides the texture panel again and brings back the texture toggle and save button that
     * opening the panel had hidden.
     */
    public void onClickDone(View view) {
        textureToggle.setVisibility(View.VISIBLE);
        findViewById(R.id.imageview_photomirrorsave).setVisibility(View.VISIBLE);
        Animation bottom_to_up_anim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.bottom_to_up_anim_new);
        textureLayoutPanel.startAnimation(bottom_to_up_anim);
        textureLayoutPanel.setVisibility(View.GONE);
    }

    /**
     * Enters freehand drawing. It closes every mirror panel, resets all tab icons, takes the
     * stroke colour from the "color_1" preference (white when unset), shows the freehand top bar
     * and opens the colour picker.
     */
    public void onClickDraw(View view) {
        findViewById(R.id.imageview_photomirrorsave).setVisibility(View.VISIBLE);
        textureToggle.setVisibility(View.GONE);
        textureLayoutPanel.setVisibility(View.GONE);
        threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
        plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
        textButton.setImageResource(R.drawable.btn_text_normal);
        stickersButton.setImageResource(R.drawable.btn_stickers_normal);
        threeDEnabled = false;
        mirrorEffectMenu.setVisibility(View.GONE);
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        brushColor = prefs.getInt("color_1", Color.WHITE);
        mirrorView.setDrawColor(brushColor);
        mirrorView.setFreHandDrawMode(true);
        mirrorView.setMirrorMode(false);
        bottomLayout.setVisibility(View.GONE);
        freeHandTopBar.setVisibility(View.VISIBLE);
        Animation slide_top_to_bottom_anim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.bottom_to_up_anim);
        freeHandTopBar.startAnimation(slide_top_to_bottom_anim);
        initColorPicker();

    }

    /**
     * Toggles plain mirror mode. Pressing while the plain menu is open closes it. Otherwise it
     * opens the plain option bar and runs ApplyMirrorTask with threeDEnabled false, which clears
     * any mask and texture but keeps selectedMirror. If selectedMirror is still a frame id, the
     * current geometry is kept.
     */
    public void onClickMirrors(View view) {
        findViewById(R.id.imageview_photomirrorsave).setVisibility(View.VISIBLE);
        textButton.setImageResource(R.drawable.btn_text_normal);
        threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
        stickersButton.setImageResource(R.drawable.btn_stickers_normal);
        mirrorView.setFreHandDrawMode(false);
        mirrorView.setMirrorMode(true);
        textureToggle.setVisibility(View.GONE);
        textureLayoutPanel.setVisibility(View.GONE);
        if (mirrorEffectMenu.isShown() && !threeDEnabled) {
            mirrorEffectMenu.setVisibility(View.GONE);
            plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
            threeDEnabled = false;
        } else {
            mirrorEffectMenu.setVisibility(View.VISIBLE);
            plainMirrorButton
                    .setImageResource(R.drawable.btn_plainmirrors_selected);
            threeDEnabled = false;
            ToolbarHelper.addMirrorOptions(PhotoMirrorEffectScreen.this,
                    textureBar, this, EditorState.PLAIN_MODE);
            new ApplyMirrorTask(PhotoMirrorEffectScreen.this)
                    .execute(new Bitmap[0]);
        }
    }

    /**
     * Leaves mirror and freehand modes and opens the sticker picker with request code 1. Its
     * result arrives in onActivityResult, which calls addStickers.
     */
    public void onClickStickers(View view) {
        findViewById(R.id.imageview_photomirrorsave).setVisibility(View.VISIBLE);
        textureToggle.setVisibility(View.GONE);
        textureLayoutPanel.setVisibility(View.GONE);
        threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
        plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
        textButton.setImageResource(R.drawable.btn_text_normal);
        stickersButton.setImageResource(R.drawable.btn_stickers_selected);
        threeDEnabled = false;
        mirrorEffectMenu.setVisibility(View.GONE);
        mirrorView.setFreHandDrawMode(false);
        mirrorView.setMirrorMode(false);
        Intent intent = new Intent(PhotoMirrorEffectScreen.this,
                StickerCategoryActivity.class);
        intent.putExtra("back_button", R.drawable.ic_backarrow);
        intent.putExtra("done_button", R.drawable.selector_done_btn_large);
        intent.putExtra("top_bar", R.drawable.bg_tab);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the text art screen with request code 0, passing the current textureIndex and the
     * screen's button and background drawables. The returned image file is added through
     * addTextImage.
     */
    public void onClickText(View view) {
        findViewById(R.id.imageview_photomirrorsave).setVisibility(View.VISIBLE);
        textureToggle.setVisibility(View.GONE);
        textureLayoutPanel.setVisibility(View.GONE);
        threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
        plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
        textButton.setImageResource(R.drawable.btn_text_selected);
        stickersButton.setImageResource(R.drawable.btn_stickers_normal);
        threeDEnabled = false;
        mirrorEffectMenu.setVisibility(View.GONE);
        Intent intent = new Intent(PhotoMirrorEffectScreen.this,
                TextArtActivity_New.class);
        intent.putExtra(TextArtExtras.EXTRA_FULL_SCREEN, false);
        intent.putExtra(TextArtExtras.EXTRA_BACK_BUTTON, R.drawable.ic_back);
        intent.putExtra(TextArtExtras.EXTRA_DONE_BUTTON, R.drawable.selector_done_sticker);
        intent.putExtra(TextArtExtras.EXTRA_TAB_SELECTED_BG,
                R.drawable.tab_selectbackground_selected);
        intent.putExtra(TextArtExtras.EXTRA_TAB_BG,
                R.drawable.tab_selectbackground_selected);
        intent.putExtra(TextArtExtras.EXTRA_SHOW_ADS, false);
        intent.putExtra(TextArtExtras.EXTRA_TEXTURE, textureIndex);
        intent.putExtra(TextArtExtras.EXTRA_SHOW_PREVIEW, false);
        intent.putExtra(TextArtExtras.EXTRA_SEEKBAR_THUMB, R.drawable.thumb_txtart);
        intent.putExtra(TextArtExtras.EXTRA_SEEKBAR_BG, R.drawable.bg_seekbar1);
        intent.putExtra(TextArtExtras.EXTRA_BACKGROUND, R.drawable.bg_main);
        intent.putExtra(TextArtExtras.EXTRA_FONT_SIZE_BG, R.drawable.bg_fontsize_txtart);
        intent.putExtra(TextArtExtras.EXTRA_INPUT_FIELD_BG, R.drawable.inputtextfield);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onDestroy() {
        if (EditorState.bitmap != null) {
            EditorState.bitmap.recycle();
            EditorState.bitmap = null;
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editeffect_screen);
        adView = (AdView) findViewById(R.id.adView);
        if (!BillingHelper.isInAppPurchased(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        initViews();
        addTextureCategories();
        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd(PhotoMirrorEffectScreen.this);
        }
    }

    /**
     * Creates a new DrawingController seeded with the colour from ColorPrefs and the last
     * brushParams, which is null until a brush change has been reported. Its view is placed in the
     * colour container. Colour changes are written back to ColorPrefs, which also seeds the
     * default brush colour on layout.
     */
    public void initColorPicker() {

        drawingController = new DrawingController(this,
                ColorPrefs.getColor(this), true,
                new DrawingController.OnColorChangeListener() {

                    @Override
                    public void onColorChanged(DrawingController source, int color) {

                        ColorPrefs.setColor(PhotoMirrorEffectScreen.this,
                                color);
                    }

                    @Override
                    public void onDismissed(DrawingController source) {

                    }

                }, this, brushParams);
        if (drawingController.isShowing()) {
            colorContainer.removeView(colorView);
            drawingController.dismiss();
        } else {
            colorView = drawingController.getView();
            // colorContainer is looked up only here, so onBrushChanged and onBackPressed depend on
            // this branch having run at least once.
            colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);
            colorContainer.setClickable(true);
            colorContainer.addView(colorView);
            drawingController.show();
        }

    }

    public void saveMirrorImage(View view) {

    }

    /**
     * Applies the current mirror choice in two main-thread steps. First it sets the two- or
     * four-way mirror geometry from selectedMirror, then in onPostExecute it sets or clears the 3D
     * mask and texture based on threeDEnabled. A non-cancelable dialog stays up from onPreExecute
     * to onPostExecute.
     */
    public class ApplyMirrorTask extends AsyncTask<Bitmap, Integer, Bitmap> {
        private ProgressDialog progressDialog;

        public ApplyMirrorTask(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
        }


        @Override
        protected Bitmap doInBackground(Bitmap... resource) {
            // The view is changed only on the main thread. The Runnable is posted before
            // doInBackground returns, so it is queued ahead of onPostExecute and the geometry is
            // in place before the mask is applied.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // m1 to m4 select a two-way mirror direction and m5 and m8 select a four-way
                    // layout. Each of these records its type and clears the other one, so later
                    // frame choices can reapply it.
                    if (selectedMirror == R.drawable.m1) {
                        mirrorView.setTwoMirrorType(MirrorView2.MirrorDirection.LEFT_MIRROR);
                        currentTwoMirrorType = MirrorView2.MirrorDirection.LEFT_MIRROR;
                        currentFourMirrorType = null;

                    } else if (selectedMirror == R.drawable.m2) {
                        mirrorView.setTwoMirrorType(MirrorView2.MirrorDirection.RIGHT_MIRROR);
                        currentTwoMirrorType = MirrorView2.MirrorDirection.RIGHT_MIRROR;
                        currentFourMirrorType = null;

                    } else if (selectedMirror == R.drawable.m3) {
                        mirrorView.setTwoMirrorType(MirrorView2.MirrorDirection.BOTTOM_MIRROR);
                        currentTwoMirrorType = MirrorView2.MirrorDirection.BOTTOM_MIRROR;
                        currentFourMirrorType = null;

                    } else if (selectedMirror == R.drawable.m4) {
                        mirrorView.setTwoMirrorType(MirrorView2.MirrorDirection.TOP_MIRROR);
                        currentTwoMirrorType = MirrorView2.MirrorDirection.TOP_MIRROR;
                        currentFourMirrorType = null;

                    } else if (selectedMirror == R.drawable.m5) {
                        mirrorView.setFourMirrorType(FourMirrorEditor.FourMirrorType.FOUR_MIRROR_DEFAULT);
                        currentFourMirrorType = FourMirrorEditor.FourMirrorType.FOUR_MIRROR_DEFAULT;
                        currentTwoMirrorType = null;

                    } else if (selectedMirror == R.drawable.m8) {
                        mirrorView.setFourMirrorType(FourMirrorEditor.FourMirrorType.FOUR_MIRROR_INVERTED);
                        currentFourMirrorType = FourMirrorEditor.FourMirrorType.FOUR_MIRROR_INVERTED;
                        currentTwoMirrorType = null;

                    } else if (selectedMirror == R.drawable.frame_1) {
                        // A frame choice reapplies the stored geometry: the two-way type if one is
                        // set, otherwise the four-way type.
                        if (currentTwoMirrorType != null)
                            mirrorView.setTwoMirrorType(currentTwoMirrorType);
                        else
                            mirrorView.setFourMirrorType(currentFourMirrorType);

                    } else if (selectedMirror == R.drawable.frame_2) {
                        if (currentTwoMirrorType != null)
                            mirrorView.setTwoMirrorType(currentTwoMirrorType);
                        else
                            mirrorView.setFourMirrorType(currentFourMirrorType);

                    } else if (selectedMirror == R.drawable.frame_3) {
                        if (currentTwoMirrorType != null)
                            mirrorView.setTwoMirrorType(currentTwoMirrorType);
                        else
                            mirrorView.setFourMirrorType(currentFourMirrorType);

                    } else if (selectedMirror == R.drawable.frame_4) {
                        if (currentTwoMirrorType != null)
                            mirrorView.setTwoMirrorType(currentTwoMirrorType);
                        else
                            mirrorView.setFourMirrorType(currentFourMirrorType);

                    } else if (selectedMirror == R.drawable.frame_5) {
                        if (currentTwoMirrorType != null)
                            mirrorView.setTwoMirrorType(currentTwoMirrorType);
                        else
                            mirrorView.setFourMirrorType(currentFourMirrorType);

                    } else if (selectedMirror == R.drawable.frame_6) {
                        if (currentTwoMirrorType != null)
                            mirrorView.setTwoMirrorType(currentTwoMirrorType);
                        else
                            mirrorView.setFourMirrorType(currentFourMirrorType);

                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            if (threeDEnabled) {
                // The selected frame drawable becomes the mask. The mask is set before
                // createTextureBitmap runs, because that method sizes and cuts the texture from
                // the view's current mask.
                maskBitmap = BitmapFactory.decodeResource(getResources(),
                        selectedMirror);
                mirrorView.setMaskBitmap(maskBitmap);
                Bitmap textureBitmap = createTextureBitmap(textureIndex);
                if (textureBitmap != null) {
                    mirrorView.setTexture(textureBitmap);
                }

            } else {
                // Outside 3D mode both the texture and the mask are cleared, so a plain mirror
                // shows no frame.
                maskBitmap = null;
                mirrorView.setTexture(null);
                mirrorView.setMaskBitmap(maskBitmap);

            }
            mirrorView.invalidate();
            progressDialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }
    }

}
