/*
 * Lets the user mark shaped transparent areas on a background photo, or load them from a stored
 * template, and then fill each area with a gallery image. The user can also add text and stickers,
 * draw freehand, and save a snapshot of the whole view. onCreate sets up ads, dialogs, the image
 * loader, the template database and the screen size, then calls initViews. initViews loads the
 * background from a drawable id, a template file path or an image-loader URI. DrawViewTemplate
 * callbacks record the touched point and the tapped template slot. The shape, delete and done
 * handlers then run RenderAreaTask, which repaints every area's glow from the parallel lists
 * areaRects, areaShapes, areaInnerSizes and areaOuterSizes, so all four must stay in index step.
 * Gallery results reach addImageFromUri through onActivityResult. Saving needs a picked image for
 * every template area.
 */
package com.km.photo.mixer.photocollagebuilder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.dexati.adclient.AdClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.drawonphotolib.DrawingController;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.OnBrushChangeListener;
import com.km.drawonphotolib.brushes.DrawingBrush;
import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.drawonphotolib.settings.BrushParams;
import com.km.photo.mixer.multiImagePicker.GalleryActivity;
import com.km.photo.mixer.multiImagePicker.GalleryConstants;
import com.km.photo.mixer.stickers.StickerCategoryActivity;
import com.km.photo.mixer.CollageFrames;
import com.km.photo.mixer.GestureHandler;
import com.km.photo.mixer.ImageItem;
import com.km.photo.mixer.R;
import com.km.photo.mixer.SaveImageTask;
import com.km.photo.mixer.filmstrips.BitmapLoader;
import com.km.photo.mixer.iap.BillingHelper;
import com.km.photo.mixer.layers.BitmapScaler;
import com.km.photo.mixer.layers.AppPrefs;
import com.km.photo.mixer.photocollagebuilder.database.TemplateDatabase;
import com.km.photo.mixer.photocollagebuilder.effects.GlowEffect;
import com.km.photo.mixer.photocollagebuilder.view.DrawViewTemplate;
import com.km.photo.mixer.prefs.ColorPrefs;
import com.km.photo.mixer.textart.TextItem;
import com.km.photo.mixer.freecollage.TextArtExtras;
import com.km.photo.mixer.freecollage.TextArtActivity_New;

import java.util.ArrayList;
import java.util.Random;

public class EditScreenTemplate extends Activity implements View.OnClickListener, DrawViewTemplate.TouchCallback, DrawViewTemplate.ButtonClickListener, OnBrushChangeListener {
    /**
     * Bounding squares of the drawn transparent areas in view coordinates. Entry i belongs with
     * entry i of areaShapes, areaInnerSizes and areaOuterSizes, so any add or remove must touch
     * all four lists at the same index.
     */
    public final ArrayList<RectF> areaRects;
    /**
     * Rectangles parsed from the template's area_detail column by loadTemplateAreas. The position
     * that onTemplateClicked reports indexes into this list.
     */
    public final ArrayList<RectF> templateAreas;
    /**
     * Drawable resource id of each area's shape, passed to GlowEffect as the glow outline.
     */
    public ArrayList<Integer> areaShapes;
    /**
     * URIs of images picked from the gallery, in pick order. The save check compares its size with
     * templateAreas.size().
     */
    public ArrayList<Uri> areaImages;
    /**
     * Inner part of each area's radius, 0.3 of the radius the area was made with, handed to
     * GlowEffect.
     */
    public ArrayList<Float> areaInnerSizes;
    /**
     * Outer part of each area's radius, 0.7 of the radius; inner plus outer is the half-side of
     * the area's square.
     */
    public ArrayList<Float> areaOuterSizes;
    public DrawingController drawEditor;
    /**
     * Square that RenderAreaTask builds around the press point, either as a new area or as the new
     * size for a resized one.
     */
    private RectF pendingArea;
    /**
     * One of CollageFrames.textures[0..6], picked at random in onCreate and sent as the text-art
     * background.
     */
    int frameColor;
    /**
     * Background photo after scaling to the screen size; a null here after initViews means the
     * load failed.
     */
    private Bitmap photoBitmap;
    /**
     * Set by computeScreenSize. Despite the name, it holds the width in the current orientation;
     * see that method for the trace.
     */
    private int screenLongSide;
    private int screenShortSide;
    private ImageLoader imageLoader;
    private ProgressDialog loadingDialog;
    private View bottomBar;
    private View shapeLayout;
    private RelativeLayout closeLayout;
    private SeekBar radiusSeekBar;
    /**
     * Chooses RenderAreaTask's branch: true rebuilds the glows of existing areas, and false tries
     * to add pendingArea as a new area.
     */
    private boolean needsRedraw;
    private boolean skipRedraw;
    /**
     * Latest press reported by DrawViewTemplate. The resize, reshape, delete and seek-bar code
     * look for the area containing this point.
     */
    private GestureHandler.TouchState touchPoint;
    private GestureHandler.TouchState downPoint;
    /**
     * Drawable id used for new areas and for reshaping the touched one; initViews starts it at the
     * circle.
     */
    private int selectedShape;
    private DrawViewTemplate drawView;
    /**
     * Set on the worker thread when a new area would cross the view edge; onPostExecute reads it
     * to pick the toast and then clears it.
     */
    private boolean tooCloseToScreen;
    /**
     * Set on the worker thread when a new area overlaps an existing one; cleared after its toast
     * is shown.
     */
    private boolean tooCloseToArea;
    private RelativeLayout colorLayout;
    private View colorView;
    /**
     * Pending radius change from the seek bar. RenderAreaTask applies it to the touched area and
     * then clears it.
     */
    private boolean changeRadius;
    /**
     * Pending shape change from the shape buttons; RenderAreaTask writes selectedShape into the
     * touched area while it is set.
     */
    private boolean changeShape;
    /**
     * Last object DrawViewTemplate passed to onDropped, possibly null; the delete and radius-done
     * handlers remove it from the view.
     */
    private Object selectedObject;
    /**
     * Chooses the RenderAreaTask progress message (deleting versus creating); deleteSelectedArea
     * sets it.
     */
    private boolean deletingArea;
    private View topBar;
    private TextView addTextView, addStickersView, drawOnImageView;
    private View saveButton;
    private View backButton;
    private DrawingObject drawingObject;
    private ProgressDialog savingDialog;
    /**
     * Brush settings mirrored in onBrushChanged and handed to each new DrawingController; null
     * until the first brush change.
     */
    private BrushParams brushSettings;
    private int brushColor, brushSize, brushOpacity, brushSoftness, brushStyle;
    private ProgressDialog imageLoadingDialog;
    /**
     * Mutable copy of the scaled photo that stays free of glows. Each RenderAreaTask run copies it
     * again and redraws every glow from scratch.
     */
    private Bitmap photoBitmapCopy;
    /**
     * Radius in pixels for resized areas. It starts at a sixth of the smaller screen side and
     * follows the seek bar, never going below that sixth.
     */
    protected int areaRadius;
    /**
     * Center of the last glow drawn by RenderAreaTask. onPostExecute uses it to place the add icon
     * on a newly created area.
     */
    private int areaCenterX;
    private int areaCenterY;
    /**
     * Filled with the display size by getDisplaySize. RenderAreaTask later overwrites it with a
     * new area's center before passing it to setTemplateBitmap.
     */
    private Point screenCenter;
    /**
     * Request codes matched in onActivityResult; gallery picks use the literal 11.
     */
    private final int textRequestCode = 1100, stickerRequestCode = 1001;
    TemplateDatabase databaseHelper;
    AdView adView = null;

    /**
     * Template slot last tapped in onTemplateClicked; addImageFromUri reads it to choose the
     * rectangle and the shape to mark done.
     */
    private int selectedAreaIndex;
    /**
     * Copied from the isFromTemplate extra in initViews. It decides how deletes and resizes treat
     * areaImages.
     */
    boolean fromTemplate = false;

    /**
     * Starts with empty per-area lists and all flags cleared, so the first press and first task
     * see no areas.
     */
    public EditScreenTemplate() {
        areaRects = new ArrayList<RectF>();
        templateAreas = new ArrayList<RectF>();
        areaShapes = new ArrayList<Integer>();
        areaImages = new ArrayList<Uri>();
        areaInnerSizes = new ArrayList<Float>();
        areaOuterSizes = new ArrayList<Float>();
        needsRedraw = false;
        tooCloseToScreen = false;
        tooCloseToArea = false;
        changeRadius = false;
        changeShape = false;
        deletingArea = false;
    }

    /**
     * Removes each area whose square contains touchPoint from the parallel lists and from the
     * view, then runs RenderAreaTask to repaint the remaining glows. For example, a press at
     * (100,100) inside areaRects[1] drops index 1 from the rects, sizes and shapes lists. Any
     * exception inside the loop body is swallowed, so a failed step leaves the later lists for
     * that index untouched.
     */
    private void deleteSelectedArea()

    { boolean loadFromTemplate = fromTemplate;
        deletingArea = true;
        // In template mode, an area with a picked image loses its shape at selectedAreaIndex;
        // otherwise its areaImages entry is dropped. If areaImages is shorter than i+1, get throws
        // and the catch skips the rest of that removal.
        if (loadFromTemplate) {
            for (int i = 0; i < areaRects.size(); i++) {
                if (areaRects.get(i)
                        .contains(touchPoint.getX(), touchPoint.getY())) {
                    try {
                        if (areaImages.get(i) != null) {
                            drawView.removeShape(selectedAreaIndex);
                        } else {
                            areaImages.remove(i);
                        }
                        areaRects.remove(i);
                        drawView.removeImage(selectedObject);
                        areaInnerSizes.remove(i);
                        areaOuterSizes.remove(i);
                        areaShapes.remove(i);
                    } catch (Exception e) {

                    }
                }
            }
            // needsRedraw makes the task repaint only the areas left in the lists rather than add
            // a new one.
            needsRedraw = true;
            shapeLayout.setVisibility(View.GONE);
            (new RenderAreaTask()).execute();
        } else {
            // Free-drawn areas have no entry in areaImages, so only the view objects, rects, sizes
            // and shapes are removed.
            for (int i = 0; i < areaRects.size(); i++) {
                if (areaRects.get(i)
                        .contains(touchPoint.getX(), touchPoint.getY())) {
                    try {
                        areaRects.remove(i);
                        drawView.removeImage(selectedObject);
                        drawView.removeShape(selectedAreaIndex);
                        areaInnerSizes.remove(i);
                        areaOuterSizes.remove(i);
                        areaShapes.remove(i);
                    } catch (Exception e) {

                    }
                }
            }
            needsRedraw = true;
            shapeLayout.setVisibility(View.GONE);

            (new RenderAreaTask()).execute();
        }

    }

    /**
     * Decodes a drawable as RGB_565, which uses two bytes per pixel and no alpha, with dithering.
     * With isLocal false, inScaled is off, so the bitmap keeps its stored pixel size instead of
     * being scaled for screen density. Returns null if decoding throws.
     */
    private Bitmap decodeResourceBitmap(int id, boolean isLocal) {
        Bitmap image = null;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (isLocal) {
                options.inScaled = true;
            } else {
                options.inScaled = false;
            }
            image = BitmapFactory.decodeResource(this.getResources(), id, options);
        } catch (Exception e) {

        }

        return image;
    }

    /**
     * Reads the display size with Display.getSize. Platforms whose Display lacks getSize raise
     * NoSuchMethodError, and the code falls back to the older getWidth and getHeight.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Draws the view as it currently looks into a new ARGB_8888 bitmap of the view's size. The
     * view must already be laid out, since a zero width or height makes createBitmap throw.
     */
    private Bitmap captureDrawView() {
        Bitmap resultingBitmap = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultingBitmap);
        drawView.draw(canvas);
        return resultingBitmap;
    }

    /**
     * Despite the names, the results are the screen width and height in the current orientation.
     * On a 1080x1920 phone in portrait, screenLongSide is 1080 and screenShortSide is 1920; in
     * landscape they are 1920 and 1080. All later scaling passes them as width then height.
     */
    private void computeScreenSize(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenLongSide = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels)
                : Math.min(metrics.widthPixels, metrics.heightPixels);
        screenShortSide = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels)
                : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Binds the views and listeners and sets the default brush. It then loads the background one
     * of three ways chosen by intent extras, and configures the radius seek bar. Needs
     * imageLoader, databaseHelper, the dialogs and the screen size from onCreate first.
     */
    private void initViews() {
        selectedShape = R.drawable.circle;
        bottomBar = findViewById(R.id.bottombar);
        shapeLayout = findViewById(R.id.layoutShapeselection);
        closeLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutClose);
        drawView = (DrawViewTemplate) findViewById(R.id.drawView);
        drawView.setFreHandDrawMode(false);
        drawView.setTouchCallback(this, true);
        drawView.setOnButtonClickListener(this);

        topBar = findViewById(R.id.layouttopBarFreeHand);

        saveButton = findViewById(R.id.btn_save);
        backButton = findViewById(R.id.btn_back);

        addTextView = (TextView) findViewById(R.id.tv_addtext);
        addStickersView = (TextView) findViewById(R.id.tv_addStickers);
        drawOnImageView = (TextView) findViewById(R.id.tv_drawonimage);
        addTextView.setOnClickListener(this);
        addStickersView.setOnClickListener(this);
        drawOnImageView.setOnClickListener(this);

        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        screenCenter = getDisplaySize(display);

        // For a 1080-pixel smaller side this is 180, which is also the seek bar's starting value
        // and its lower clamp.
        areaRadius = Math.min(screenLongSide, screenShortSide) / 6;
        Intent intent = getIntent();
        if (intent != null) {


            String path = intent.getStringExtra("galleryPath");
            // Local photos carry a drawable resource id as a string. A non-numeric path throws
            // NumberFormatException, and the catch shows a toast and finishes the activity.
            boolean isLocalPhotos = intent.getBooleanExtra("isLocalPhotos", true);
            boolean loadFromTemplate = fromTemplate = intent.getBooleanExtra("isFromTemplate", false);
            // Default freehand brush: red, size 15, hardness 15, and opacity 255, the alpha of
            // Color.RED.
            DrawingBrush drawingBrush = new DrawingBrush();
            drawingBrush.setColor(Color.RED);
            drawingBrush.setSize(15);
            drawingBrush.setHardness(15);
            drawingBrush.setStyle(BrushStyles.DRAWING);
            drawingBrush.setOpacity(Color.alpha(Color.RED));

            drawView.setDrawingObject(drawingBrush);

            if (isLocalPhotos) {
                try {
                    photoBitmap = BitmapFactory.decodeResource(getResources(), Integer.parseInt(path));
                    if (photoBitmap != null) {
                        // Local photos are cropped to fill the screen, while template and gallery
                        // images below are fitted inside it.
                        photoBitmap = BitmapScaler.scale(photoBitmap, screenLongSide, screenShortSide, BitmapScaler.ScaleMode.CROP);
                        // The mutable copy is what RenderAreaTask draws glows onto, so photoBitmap
                        // itself never carries glows.
                        photoBitmapCopy = photoBitmap.copy(photoBitmap.getConfig(), true);
                        drawView.setBackgroundBitmap(photoBitmap);
                    } else {
                        Toast.makeText(EditScreenTemplate.this, getString(R.string.not_supported_file), Toast.LENGTH_LONG).show();
                        EditScreenTemplate.this.finish();
                    }


                } catch (Exception e) {
                    Toast.makeText(EditScreenTemplate.this, getString(R.string.not_supported_file), Toast.LENGTH_LONG).show();
                    EditScreenTemplate.this.finish();
                }
            } else {


                if (loadFromTemplate) {
                    // The template key is the file name after the last '/' with its first six
                    // characters dropped; for a name "abcdef12.png" the key is "12.png". A name
                    // shorter than six characters makes substring throw. Areas are loaded even if
                    // the bitmap failed to load.
                    photoBitmap = BitmapLoader.loadScaledBitmap(EditScreenTemplate.this, screenLongSide, screenShortSide, true, null, path);
                    String areaCountString = path.substring(path.lastIndexOf("/") + 1);
                    String areadetail = areaCountString.substring(6, areaCountString.length());
                    loadTemplateAreas(areadetail);
                    if (photoBitmap != null) {
                        photoBitmap = BitmapScaler.scale(photoBitmap, screenLongSide, screenShortSide, BitmapScaler.ScaleMode.FIT);
                        photoBitmapCopy = photoBitmap.copy(photoBitmap.getConfig(), true);


                        drawView.setBackgroundBitmap(photoBitmap);

                        // The add icon is capped at a tenth of the first area's width: for a
                        // 400-pixel-wide area it is fitted into 40x40, and smaller icons keep
                        // their size.
                        if (templateAreas != null && templateAreas.size() > 0) {
                            int w = (int) templateAreas.get(0).width();
                            Bitmap addIcon = decodeResourceBitmap(R.drawable.ic_add, false);
                            if (addIcon.getWidth() > w * 0.10f) {
                                addIcon = BitmapScaler.scale(addIcon, (int) (w * 0.10f), (int) (w * 0.10f), BitmapScaler.ScaleMode.FIT);
                            }
                            // The shape list and icon are passed to the view, which draws a
                            // tappable slot per template area and reports taps through
                            // onTemplateClicked.
                            drawView.autoLayout = true;
                            drawView.setRectTemplatesShapeList(templateAreas);
                            drawView.setTemplateBitmap(addIcon, screenCenter);
                        }

                        drawView.invalidate();


                    }
                } else {
                    // Other paths go through the image loader asynchronously. The dialog shows
                    // while loading, and failure or cancellation ends the activity with a toast.
                    imageLoader.loadImage(path, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            imageLoadingDialog.show();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            if (imageLoadingDialog != null) {
                                imageLoadingDialog.dismiss();
                            }

                            Toast.makeText(EditScreenTemplate.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                            EditScreenTemplate.this.finish();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (imageLoadingDialog != null) {
                                imageLoadingDialog.dismiss();
                            }
                            Toast.makeText(EditScreenTemplate.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                            EditScreenTemplate.this.finish();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            // A successful load is fitted to the screen and copied for glow
                            // drawing, just like the template branch.
                            photoBitmap = loadedImage;
                            if (photoBitmap != null) {
                                photoBitmap = BitmapScaler.scale(photoBitmap, screenLongSide, screenShortSide, BitmapScaler.ScaleMode.FIT);
                                photoBitmapCopy = photoBitmap.copy(photoBitmap.getConfig(), true);
                                drawView.setBackgroundBitmap(photoBitmap);
                                imageLoadingDialog.dismiss();
                            } else {
                                Toast.makeText(EditScreenTemplate.this, R.string.not_supported_file, Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }

            }

        }
        radiusSeekBar = (SeekBar) findViewById(R.id.seekbarTransAreaRadius);
        radiusSeekBar = (SeekBar) findViewById(R.id.seekbarTransAreaRadius);
        // For a 1080-pixel smaller side, the seek bar runs up to 360 and starts at 180.
        radiusSeekBar.setMax(Math.min(screenLongSide, screenShortSide) / 3);
        radiusSeekBar.setProgress(Math.min(screenLongSide, screenShortSide) / 6);

        // The radius stored here is what RenderAreaTask's add branch reads for new areas: for 1080
        // it is 216, giving inner 64.8 and outer 151.2.
        AppPrefs.setAreaRadius(EditScreenTemplate.this, Math.min(screenLongSide, screenShortSide) / 5);

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                int temp = progress;
                if (temp < Math.min(screenLongSide, screenShortSide) / 6) {
                    temp = Math.min(screenLongSide, screenShortSide) / 6;
                }

                for (int i = 0; i < areaRects.size(); i++) {
                    if (areaRects.get(i)
                            .contains(touchPoint.getX(), touchPoint.getY())) {
                        areaRadius = temp;
                        needsRedraw = true;
                        changeRadius = true;
                        changeShape = false;
                    }
                }

            }
        });


    }

    /**
     * Runs on a worker thread from onActivityResult. It decodes the picked image at about half the
     * screen size and wraps it as a locked, untouchable ImageItem bounded by the tapped template
     * rectangle. The view changes are posted to the main thread. Returns false when decoding gives
     * null, so the caller can drop the URI.
     */
    private boolean addImageFromUri(final Uri imageUri, int uriList) {
        int w = screenLongSide / 2;
        int h = screenShortSide / 2;
        // Captured now because the posted runnable runs later, when selectedAreaIndex may already
        // point at another slot.
        final int i = selectedAreaIndex;
        Bitmap bitmap = BitmapLoader.loadScaledBitmap(this, imageUri, w, h);

        // The rectangle is shifted by the view's clipBounds offset into the space applyImageStyle
        // draws in, while the item itself keeps the unshifted bounds.
        final RectF areaInClipSpace = new RectF(templateAreas.get(i));
        Rect originalBufferBounds = drawView.clipBounds;
        areaInClipSpace.offset(originalBufferBounds.left, originalBufferBounds.top);

        if (bitmap != null) {
            Resources resources = getResources();
            final ImageItem image = new ImageItem(bitmap, resources);
            image.setBounds(templateAreas.get(i));
            image.setUri(imageUri);
            image.setLocked(true);
            image.setTouchable(false);

            // The view is changed on the main thread, where it is drawn.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawView.addImage(image);

                    drawView.applyImageStyle(getBaseContext(), areaInClipSpace);
                    // Marks the slot filled so the view stops treating it as an empty add target.
                    drawView.markShapeDone(i);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decodes each sticker path with loadImageSync on a worker thread and skips any that give
     * null. Each bitmap is wrapped as a TextItem, so onDropped offers the same remove option as
     * for text. The items are added on the main thread, centered in the view. The dialog is closed
     * and the view invalidated once, after the loop ends.
     */
    private void addStickers(final ArrayList<String> completeFilePathList) {
        loadingDialog = new ProgressDialog(EditScreenTemplate.this);
        loadingDialog.setTitle(getString(R.string.please_wait));
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();
        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (completeFilePathList != null) {
                    for (int i = 0; i < completeFilePathList.size(); i++) {
                        // Stickers are decoded in the background and added on the main thread, and
                        // the view is invalidated only once in onPostExecute after all of them are
                        // added.
                        final Bitmap bitmapImage = ImageLoader.getInstance().loadImageSync(completeFilePathList.get(i));

                        if (bitmapImage != null) {
                            final TextItem image = new TextItem(bitmapImage, EditScreenTemplate.this.getResources());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    drawView.addImage(image);
                                    int drawViewCenterCoordinatesX = drawView.getWidth() / 2;
                                    int drawViewCenterCoordinatesY = drawView.getHeight() / 2;
                                    // Centering example: in a 1080x1600 view, a 200x100 sticker
                                    // gets top-left (440, 750).
                                    int[] position = {drawViewCenterCoordinatesX - (bitmapImage.getWidth()) / 2, drawViewCenterCoordinatesY - (bitmapImage.getHeight() / 2)};
                                    drawView.applyTextColors(EditScreenTemplate.this, true, position);
                                }
                            });
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                drawView.invalidate();
                super.onPostExecute(result);
            }
        }).execute();

    }

    /**
     * Opens the single-image picker with camera, stickers and the done button hidden; the result
     * comes back under request code 11.
     */
    private void openGallery() {
        Intent intent = new Intent(EditScreenTemplate.this, GalleryActivity.class);
        intent.putExtra(GalleryConstants.EXTRA_TITLE, getString(R.string.choose_an_image));
        intent.putExtra(GalleryConstants.EXTRA_SHOW_DONE_BUTTON, false);
        intent.putExtra(GalleryConstants.EXTRA_SHOW_CAMERA, false);
        intent.putExtra(GalleryConstants.EXTRA_SHOW_STICKERS, false);
        startActivityForResult(intent, 11);

    }

    /**
     * Decodes the text-art image file on the main thread and centers it as a TextItem the same way
     * as stickers. Nothing is added if the file does not decode.
     */
    private void addTextImage(String imgurl) {
        Bitmap bitmapImage = BitmapFactory.decodeFile(imgurl);
        if (bitmapImage != null) {
            TextItem image = new TextItem(bitmapImage, EditScreenTemplate.this.getResources());
            drawView.addImage(image);
            int drawViewCenterCoordinatesX = drawView.getWidth() / 2;
            int drawViewCenterCoordinatesY = drawView.getHeight() / 2;
            int[] params = {drawViewCenterCoordinatesX - (bitmapImage.getWidth()) / 2, drawViewCenterCoordinatesY - (bitmapImage.getHeight() / 2)};
            drawView.applyTextColors(EditScreenTemplate.this, true, params);
            drawView.invalidate();
        }
    }

    /**
     * Like addImageFromUri, but it places the image into any rectangle and does not mark a
     * template slot done. RenderAreaTask calls it from its worker thread to refill an area after a
     * resize in template mode. The load size is half of screenCenter, which by then may hold an
     * area center instead of the display size.
     */
    private boolean addImageToRect(final Uri imageUri, RectF drawRect) {
        int w = screenCenter.x / 2;
        int h = screenCenter.y / 2;
        Bitmap bitmap = BitmapLoader.loadScaledBitmap(this, imageUri, w, h);
        for (int i = 0; i < areaRects.size(); i++) {
            areaRects.get(i).contains(drawRect);
        }

        final RectF areaInClipSpace = new RectF(drawRect);
        Rect originalBufferBounds = drawView.clipBounds;
        areaInClipSpace.offset(originalBufferBounds.left, originalBufferBounds.top);

        if (bitmap != null) {
            Resources resources = getResources();
            final ImageItem image = new ImageItem(bitmap, resources);
            image.setBounds(drawRect);
            image.setUri(imageUri);
            image.setLocked(true);
            image.setTouchable(false);

            // The view is changed on the main thread, where it is drawn.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawView.addImage(image);

                    drawView.applyImageStyle(getBaseContext(), areaInClipSpace);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the template rows for the given key. Each area_detail value is a '#'-separated list of
     * "left,top,right,bottom" floats, so "10,20,110,220" becomes RectF(10,20,110,220). Rects are
     * appended to templateAreas, so calling this twice duplicates them. A field that is not a
     * number, or fewer than four fields, throws out of the method.
     */
    public void loadTemplateAreas(String areaString) {
        if (databaseHelper.countTemplates() > 0) {
            Cursor cursor = databaseHelper.queryTemplate(areaString);
            if (cursor != null) {
                cursor.moveToFirst();
                // The do-while runs its body once even when moveToFirst finds no row, so the
                // getCount check keeps an empty cursor from being read.
                do {
                    if (cursor.getCount() > 0) {
                        // Get Area detail
                        String areaDetails = cursor.getString(cursor.getColumnIndex("area_detail"));
                        String[] tempdetails = areaDetails.split("#");
                        for (int i = 0; i < tempdetails.length; i++) {
                            String temp = tempdetails[i];
                            String[] tempdetailcomma = temp.split(",");
                            RectF rectArea = new RectF(Float.parseFloat(tempdetailcomma[0]),
                                    Float.parseFloat((tempdetailcomma[1])),
                                    Float.parseFloat((tempdetailcomma[2])),
                                    Float.parseFloat(tempdetailcomma[3]));
                            templateAreas.add(rectArea);
                        }
                    }
                } while (cursor.moveToNext());
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Builds a new DrawingController from the saved color and the last brush settings. If it
     * reports showing, it is dismissed and its view detached; otherwise its view is attached under
     * colorRelative and shown. Each color pick is saved to ColorPrefs, so the next editor starts
     * with it.
     */
    public void initDrawEditor() {

        drawEditor = new DrawingController(this, ColorPrefs.getColor(this), true, new DrawingController.OnColorChangeListener() {
            @Override
            public void onColorChanged(DrawingController dialog, int selectedColor) {
                ColorPrefs.setColor(EditScreenTemplate.this, selectedColor);
            }

            @Override
            public void onDismissed(DrawingController dialog) {

            }
        }, this, brushSettings);

        if (drawEditor.isShowing()) {
            colorLayout.removeView(colorView);
            drawEditor.dismiss();
        } else {
            colorView = drawEditor.getView();
            colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);
            colorLayout.setClickable(true);
            colorLayout.addView(colorView);
            drawEditor.show();
        }

    }

    /**
     * The same press becomes both the center for a new area and the point that resize, reshape and
     * delete search for.
     */
    @Override
    public void onPressed(Object activeSticker, GestureHandler.TouchState touchState) {
        // The press is where a new area goes (downPoint) and where resize, reshape and delete
        // look for their area (touchPoint).
        downPoint = touchState;
        touchPoint = touchState;

    }

    /**
     * Records the dropped object, including null. For text and sticker items it offers an options
     * dialog whose first entry removes the item from the view; other entries do nothing here.
     */
    @Override
    public void onDropped(final Object activeSticker, GestureHandler.TouchState touchState) {
        selectedObject = activeSticker;
        if (activeSticker != null) {
            if (activeSticker instanceof TextItem) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.choose_your_option);
                if (activeSticker instanceof TextItem) {
                    builder.setItems(getResources().getStringArray(R.array.Options1), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    drawView.removeImage(activeSticker);
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                }

                AlertDialog alert = builder.create();
                alert.show();
            }
        }


    }

    @Override
    public void onTouchEnded(GestureHandler.TouchState touchState) {
    }

    /**
     * A tap on an empty template slot remembers its index and opens the gallery; the pick is
     * placed into that slot in onActivityResult.
     */
    @Override
    public void onTemplateClicked(int pos) {
        selectedAreaIndex = pos;
        openGallery();
    }

    /**
     * Applies the chosen brush to the view and mirrors its color, size, opacity, hardness and
     * style into brushSettings, so the next initDrawEditor opens with the same brush. The object
     * must be a DrawingObject or the cast throws. colorLayout must already exist, which happens
     * once initDrawEditor has attached the editor.
     */
    @Override
    public void onBrushChanged(Object brushObject) {

        if (brushObject != null) {
            drawView.setDrawingObject(brushObject);
            drawingObject = (DrawingObject) brushObject;
            brushColor = drawingObject.getColor();
            brushSize = drawingObject.getSize();
            brushOpacity = (int) drawingObject.getOpacity();
            brushSoftness = (int) drawingObject.getHardness();
            brushStyle = (drawingObject.getStyle());
            brushSettings = new BrushParams();
            brushSettings.setColor(brushColor);
            brushSettings.setSize(brushSize);
            brushSettings.setOpacity(brushOpacity);
            brushSettings.setHardness(brushSoftness);
            brushSettings.setStyle(brushStyle);

        }
        colorLayout.setClickable(false);
    }

    /**
     * Dispatches the gallery, sticker and text-art results. Each branch acts only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:// gallery
                if (resultCode == RESULT_OK) {

                    final Uri imageUri = data.getData();
                    if (imageUri != null)

                    {

                        (new AsyncTask<Uri, Integer, Boolean>() {
                            ProgressDialog progressDialog;

                            @Override
                            protected void onPreExecute() {
                                progressDialog = new ProgressDialog(EditScreenTemplate.this);
                                progressDialog.setMessage(getString(R.string.loading_picture_in_frame));
                                progressDialog.setCancelable(false);
                                progressDialog.show();


                            }

                            @Override
                            protected Boolean doInBackground(Uri... params) {
                                // Each picked URI is appended, and the save check compares this
                                // list's size with the number of template areas. A URI that gives
                                // no image is taken out again, as its area stays empty.
                                areaImages.add(params[0]);
                                // The loop ends at the index just appended, areaImages.size() - 1,
                                // because that entry always equals params[0].
                                int uriList = 0;
                                for (int i = 0; i < areaImages.size(); i++) {
                                    if (areaImages.get(i).equals(params[0])) {
                                        uriList = i;
                                    }
                                }
                                boolean added = addImageFromUri(params[0], uriList);
                                // Removing the URI keeps areaImages counting only filled slots,
                                // which the save check relies on.
                                if (!added) {
                                    areaImages.remove(areaImages.size() - 1);
                                }
                                return added;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                progressDialog.dismiss();
                                drawView.invalidate();
                                if (!result) {
                                    Toast.makeText(EditScreenTemplate.this, getString(R.string.image_cannot_loaded), Toast.LENGTH_LONG).show();
                                }
                            }

                        }).execute(imageUri);
                    } else

                    {
                        Toast.makeText(getApplicationContext(), R.string.unable_to_load, Toast.LENGTH_LONG).show();

                    }

                }
                break;
            case stickerRequestCode:
                // Sticker paths arrive as a list extra and are all decoded in one background task.
                if (resultCode == RESULT_OK) {
                    ArrayList<String> completeFilePathList = data.getStringArrayListExtra("StickerpathList");
                    if (completeFilePathList != null) {
                        addStickers(completeFilePathList);
                    }
                }
                break;
            case textRequestCode:
                // The text-art screen returns the path of an image file holding the rendered text.
                if (resultCode == RESULT_OK && data != null) {
                    String imgUrl = data.getStringExtra("textimgurl");
                    if (imgUrl != null) {
                        addTextImage(imgUrl);
                    }
                }
                break;
        }
    }

    /**
     * Runs several steps on one press. An open color editor is closed, or an existing one is
     * released. Then the shape panel is hidden, or freehand mode is left. Only when neither panel
     * is shown does the screen close, and that step is skipped while the save progress layout is
     * visible so leaving cannot interrupt a save.
     */
    @Override
    public void onBackPressed() {
        if (drawEditor != null && drawEditor.isShowing()) {
            colorLayout.setClickable(false);
            colorLayout.removeView(colorView);
            drawEditor.dismiss();
        } else if (drawEditor != null) {
            drawEditor.release();
        }
        if (shapeLayout.isShown()) {
            shapeLayout.setVisibility(View.GONE);
        } else if (topBar.isShown())
        {
            drawView.setFreHandDrawMode(false);
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            if (findViewById(R.id.layout_progress).getVisibility() != View.VISIBLE) {
                if (AdClient.isAdAvailable(getApplication())) {
                    AdClient.showAd(EditScreenTemplate.this);
                }
                super.onBackPressed();
            }
        }

    }

    /**
     * Does nothing if circle is already selected. Otherwise it marks a shape change and reruns the
     * task, which gives the area under touchPoint the circle shape.
     */
    public void onCircleClick(View view) {
        if (selectedShape != R.drawable.circle) {
            changeRadius = false;
            needsRedraw = true;
            changeShape = true;
            selectedShape = R.drawable.circle;
            shapeLayout.setVisibility(View.GONE);
            (new RenderAreaTask()).execute();

        }
    }

    /**
     * Routes the bottom-bar, save, back and freehand top-bar buttons; the top-bar cases return
     * straight away.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_save:
                if (shapeLayout.isShown()) {
                    shapeLayout.setVisibility(View.GONE);
                }
                boolean allimageadd = false;
                // Saving needs template areas. With three areas, areaImages must hold exactly 3
                // URIs and the view at least 3 images. Text and stickers count toward the view
                // total, but not toward areaImages.
                if (templateAreas.size() > 0) {
                    if (areaImages.size() == templateAreas.size() && drawView.getImages().size() >= templateAreas.size()) {
                        allimageadd = true;
                    }
                } else {
                    Toast.makeText(this, R.string.please_create_transparent_area, Toast.LENGTH_LONG).show();
                    return;
                }
                if (allimageadd) {

                    // Freehand mode is turned off and layoutLocked is held only while the view is
                    // drawn into the snapshot. The actual write happens in SaveImageTask, which is
                    // given the progress layout that onBackPressed checks.
                    drawView.setFreHandDrawMode(false);
                    drawView.layoutLocked = true;
                    skipRedraw = false;
                    Bitmap image = captureDrawView();
                    drawView.layoutLocked = false;
                    new SaveImageTask(EditScreenTemplate.this, image, (LinearLayout) findViewById(R.id.layout_progress)).execute();

                } else {
                    Toast.makeText(this, R.string.add_image_in_tranparent_area, Toast.LENGTH_LONG).show();
                }


                break;
            case R.id.tv_addtext:
                if (shapeLayout.isShown()) {
                    shapeLayout.setVisibility(View.GONE);
                }
                // The text-art screen is styled through extras, and its background is the random
                // frameColor; the result comes back under textRequestCode.
                intent = new Intent(EditScreenTemplate.this, TextArtActivity_New.class);
                intent.putExtra(TextArtExtras.showThemes, false);
                intent.putExtra(TextArtExtras.backButton, R.drawable.ic_back);
                intent.putExtra(TextArtExtras.doneButton, R.drawable.selector_done_sticker);
                intent.putExtra(TextArtExtras.topBar, R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtExtras.quickScrollColor, R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtExtras.showBottomBar, false);
                intent.putExtra(TextArtExtras.bgColor, frameColor);
                intent.putExtra(TextArtExtras.showButtomyesnoBG, false);
                intent.putExtra(TextArtExtras.pageActiveIndicator, R.drawable.thumb_txtart);
                intent.putExtra(TextArtExtras.pageIndicator, R.drawable.bg_seekbar1);
                intent.putExtra(TextArtExtras.selectedColor, R.drawable.bg_main);
                intent.putExtra(TextArtExtras.txtSize, R.drawable.bg_fontsize_txtart);
                intent.putExtra(TextArtExtras.editTextField, R.drawable.inputtextfield);
                startActivityForResult(intent, textRequestCode);
                break;
            case R.id.tv_addStickers:
                if (shapeLayout.isShown()) {
                    shapeLayout.setVisibility(View.GONE);
                }
                intent = new Intent(EditScreenTemplate.this, StickerCategoryActivity.class);
                intent.putExtra("back_button", R.drawable.ic_backarrow);
                intent.putExtra("done_button", R.drawable.selector_done_btn_large);
                intent.putExtra("top_bar", R.drawable.bg_tab);
                startActivityForResult(intent, stickerRequestCode);
                break;
            case R.id.tv_drawonimage:
                if (shapeLayout.isShown()) {
                    shapeLayout.setVisibility(View.GONE);
                }

                // Hiding bottom bar and opening top bar
                bottomBar.setVisibility(View.GONE);

                topBar.setVisibility(View.VISIBLE);
                topBar.startAnimation(AnimationUtils
                        .loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim));
                drawView.setFreHandDrawMode(true);
                initDrawEditor();
                break;
            // Done leaves freehand mode and brings the bottom bar back.
            case R.id.imageViewDoneClick:
                bottomBar.setVisibility(View.VISIBLE);
                drawView.setFreHandDrawMode(false);
                if (topBar.isShown())
                    topBar.setVisibility(View.GONE);
                return;
            // Undo and redo turn freehand mode back on before acting on the drawing history.
            case R.id.imageViewUndoClick:
                drawView.setFreHandDrawMode(true);
                drawView.undo();
                return;
            case R.id.imageViewRedoClick:
                drawView.setFreHandDrawMode(true);
                drawView.redo();
                return;
            // The color button reopens the editor, which dismisses it if it is showing.
            case R.id.imageViewColorbtn:
                drawView.setFreHandDrawMode(true);
                initDrawEditor();
        }
    }

    public void onCloseClick(View view) {
        closeLayout.setVisibility(View.GONE);
    }

    /**
     * The order matters: dialogs, the image loader, the database and the screen size must be set
     * before initViews, which uses all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_screen_template_photo_collages);

        this.adView = (AdView) this.findViewById(R.id.adView);
        // Banner ads load only when no in-app purchase is recorded; otherwise the banner is
        // hidden.
        boolean showAds = !BillingHelper.isInAppPurchased(this);
        if (showAds) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        imageLoadingDialog = new ProgressDialog(EditScreenTemplate.this);
        imageLoadingDialog.setMessage(getString(R.string.loading_image));
        imageLoadingDialog.setCancelable(false);
        savingDialog = new ProgressDialog(this);
        savingDialog.setMessage(getString(R.string.saving_image));
        savingDialog.setCancelable(false);
        imageLoader = ImageLoader.getInstance();
        databaseHelper = new TemplateDatabase(this);
        computeScreenSize(getResources());
        Random r = new Random();
        // nextInt(7) picks an index from 0 to 6.
        frameColor = CollageFrames.textures[r.nextInt(7)];
        initViews();
        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd(EditScreenTemplate.this);
        }
    }

    /**
     * Asks for confirmation first; only the positive button calls deleteSelectedArea, which acts
     * on the area containing the last press.
     */
    public void onDeleteAreaClick(View view) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //delete area here

                        deleteSelectedArea();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.delete_area).setMessage(R.string.are_you_sure_to_delete)
                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), null).show();
    }

    /**
     * Resets the saved text, color, size and style prefs so the next text-art session starts from
     * defaults, and releases the banner ad.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppPrefs.setSavedText(EditScreenTemplate.this, "Northwind");
        AppPrefs.setSavedColor(EditScreenTemplate.this, -1);
        AppPrefs.setSavedSize(EditScreenTemplate.this, 0);
        AppPrefs.setSavedStyle(EditScreenTemplate.this, 0);

        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onStop();

    }

    /**
     * If a radius change is pending and touchPoint lies in an area, the dropped object is removed
     * from the view. The task is then rerun, and it applies areaRadius to the touched area keeping
     * its center.
     */
    public void onDoneChangeClick(View view) {

        for (int i = 0; i < areaRects.size(); i++) {
            if (areaRects.get(i)
                    .contains(touchPoint.getX(), touchPoint.getY())) {
                if (changeRadius) {
                    drawView.removeImage(selectedObject);
                    changeRadius = true;
                }

            }
        }
        needsRedraw = true;
        shapeLayout.setVisibility(View.GONE);

        (new RenderAreaTask()).execute();
    }

    public void onDrawDoneButtonClick(View view) {
    }

    /**
     * Same flow as the circle button, for the heart shape.
     */
    public void onHeartClick(View view) {

        if (selectedShape != R.drawable.heart) {
            changeRadius = false;
            changeShape = true;
            selectedShape = R.drawable.heart;
            needsRedraw = true;
            shapeLayout.setVisibility(View.GONE);
            (new RenderAreaTask()).execute();
        }

    }

    /**
     * Pauses the banner before the activity pauses, and onResume resumes it before the activity
     * resumes.
     */
    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();

    }

    /**
     * Same flow as the circle button, for the rectangle shape.
     */
    public void onRectangleClick(View view) {
        if (selectedShape != R.drawable.rectangle) {
            changeRadius = false;
            changeShape = true;
            selectedShape = R.drawable.rectangle;
            needsRedraw = true;
            shapeLayout.setVisibility(View.GONE);
            (new RenderAreaTask()).execute();
        }
    }

    @Override
    protected void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }
        super.onResume();
    }

    /**
     * Same flow as the circle button, for the star shape.
     */
    public void onStarClick(View view) {
        if (selectedShape != R.drawable.star) {
            changeRadius = false;
            changeShape = true;
            selectedShape = R.drawable.star;
            needsRedraw = true;
            shapeLayout.setVisibility(View.GONE);
            (new RenderAreaTask()).execute();
        }
    }

    /**
     * Builds the background shown under the view by copying the clean photo and drawing a glow per
     * area with GlowEffect. In redraw mode it first applies pending radius and shape changes to
     * the area under touchPoint. In add mode it accepts pendingArea only if it overlaps no area
     * and fits in the view. Returns null on rejection, with a flag saying why.
     */
    private class RenderAreaTask extends AsyncTask<Integer, Integer, Bitmap> {
        ProgressDialog progressDialog;

        @Override
        protected Bitmap doInBackground(Integer... args) {
            float innerRadius;
            float outerRadius;
            // The radius splits 30/70 into inner and outer, and their sum is the square's
            // half-side. With areaRadius 180 that is 54 + 126 = 180, so a press at (500,600) gives
            // (320,420,680,780).
            if (needsRedraw) {
                innerRadius = areaRadius * 0.3f;
                outerRadius = areaRadius * 0.7f;
                pendingArea = new RectF((int) (touchPoint.getX() - (innerRadius + outerRadius)),
                        (int) (touchPoint.getY() - (innerRadius + outerRadius)),
                        (int) (touchPoint.getX() + (innerRadius + outerRadius)),
                        (int) (touchPoint.getY() + (innerRadius + outerRadius)));
            } else {
                innerRadius = AppPrefs.getAreaRadius(EditScreenTemplate.this) * 0.3f;
                outerRadius = AppPrefs.getAreaRadius(EditScreenTemplate.this) * 0.7f;
                areaInnerSizes.add(innerRadius);
                areaOuterSizes.add(outerRadius);
                pendingArea = new RectF((int) (downPoint.getX() - (innerRadius + outerRadius)),
                        (int) (downPoint.getY() - (innerRadius + outerRadius)),
                        (int) (downPoint.getX() + (innerRadius + outerRadius)),
                        (int) (downPoint.getY() + (innerRadius + outerRadius)));
            }

            // A fresh copy each run means glows never stack: every area is repainted once onto the
            // unmarked photo.
            Bitmap drawBitmap = photoBitmapCopy.copy(photoBitmapCopy.getConfig(), true);
            if (needsRedraw) {

                // The touched area takes pendingArea's size but keeps its own center. An old rect
                // (100,100,300,300) centered at (200,200), given a 360-wide square, becomes
                // (20,20,380,380).
                if (changeRadius) {
                    changeRadius = false;
                    for (int i = 0; i < areaRects.size(); i++) {
                        if (areaRects.get(i).contains(touchPoint.getX(), touchPoint.getY())) {

                            float left = areaRects.get(i).left;
                            float top = areaRects.get(i).top;
                            float areaCenterXForRedraw = areaRects.get(i).centerX();
                            float areaCenterYForRedraw = areaRects.get(i).centerY();
                            areaRects.get(i).set(pendingArea.left, pendingArea.top, pendingArea.right, pendingArea.bottom);
                            float width = areaRects.get(i).width();
                            float height = areaRects.get(i).height();
                            areaRects.get(i).offsetTo(areaCenterXForRedraw - width / 2f, areaCenterYForRedraw - height / 2f);
                            // In template mode the area's picked image is placed again into the
                            // resized rect, using the same index into areaImages.
                            if (fromTemplate) {
                                addImageToRect(areaImages.get(i), areaRects.get(i));
                            }
                            areaInnerSizes.set(i, innerRadius);
                            areaOuterSizes.set(i, outerRadius);
                        }
                    }
                }
                if (changeShape) {
                    for (int i = 0; i < areaRects.size(); i++) {
                        if (areaRects.get(i).contains(touchPoint.getX(), touchPoint.getY())) {
                            areaShapes.set(i, selectedShape);
                        }
                    }
                }
                // Glows are drawn in list order, each onto the bitmap the previous call returned.
                for (int i = 0; i < areaRects.size(); i++) {
                    areaCenterX = (int) areaRects.get(i).centerX();
                    areaCenterY = (int) areaRects.get(i).centerY();
                    drawBitmap = GlowEffect.createGlowBitmap(getBaseContext(), areaCenterX,
                            areaCenterY, drawBitmap, areaShapes.get(i),
                            screenLongSide, screenShortSide, areaInnerSizes.get(i), areaOuterSizes.get(i));
                }


            } else {

                // A new area is rejected if it meets any existing one. When intersect returns true
                // it shrinks pendingArea to the overlap, but the task returns at once, so that
                // change is never used.
                RectF bufferBounds = new RectF(0, 0, drawView.getWidth(), drawView.getHeight());
                for (int i = 0; i < areaRects.size(); i++) {
                    if (pendingArea.intersect(areaRects.get(i))
                            || pendingArea.intersects(areaRects.get(i).left,
                            areaRects.get(i).top,
                            areaRects.get(i).right,
                            areaRects.get(i).bottom)) {
                        tooCloseToScreen = false;
                        tooCloseToArea = true;
                        return null;
                    }
                }
                // The square must lie fully inside the view; a press within half a side of an edge
                // is refused.
                if (!bufferBounds.contains(pendingArea)) {
                    tooCloseToScreen = true;
                    tooCloseToArea = false;
                    return null;
                }
                areaRects.add(pendingArea);
                areaShapes.add(selectedShape);
                for (int i = 0; i < areaRects.size(); i++) {
                    areaCenterX = (int) areaRects.get(i).centerX();
                    areaCenterY = (int) areaRects.get(i).centerY();
                    drawBitmap = GlowEffect.createGlowBitmap(getBaseContext(), areaCenterX,
                            areaCenterY, drawBitmap, areaShapes.get(i),
                            screenLongSide, screenShortSide, areaInnerSizes.get(i), areaOuterSizes.get(i));

                }
                // The new area's center is kept so onPostExecute can put the add icon there.
                areaCenterX = (int) pendingArea.centerX();
                areaCenterY = (int) pendingArea.centerY();
            }
            return drawBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap drawBitmap) {
            // A bitmap replaces the view background; null means the area was refused, and the
            // flags pick which toast to show.
            if (drawBitmap != null) {
                drawView.setBackgroundBitmap(drawBitmap);
                drawView.invalidate();

                progressDialog.dismiss();
            } else if (drawBitmap == null) {
                if (tooCloseToScreen) {
                    Toast.makeText(EditScreenTemplate.this, R.string.too_close_to_screen, Toast.LENGTH_SHORT).show();
                    tooCloseToScreen = false;
                } else if (tooCloseToArea) {
                    Toast.makeText(EditScreenTemplate.this, R.string.too_close_to_other_transparent_area, Toast.LENGTH_SHORT).show();
                    tooCloseToArea = false;
                }
                progressDialog.dismiss();
                return;
            }
            progressDialog.dismiss();
            // After adding a new area, an add icon capped at a tenth of its width is placed at its
            // center through screenCenter. A 360-wide area gets an icon of at most 36 pixels.
            if (!needsRedraw && photoBitmap != null) {
                int w = (int) pendingArea.width();
                Bitmap addIcon = decodeResourceBitmap(R.drawable.ic_add, false);
                if (addIcon.getWidth() > w * 0.10f) {
                    addIcon = BitmapScaler.scale(addIcon, (int) (w * 0.10f), (int) (w * 0.10f), BitmapScaler.ScaleMode.FIT);
                }
                screenCenter.x = areaCenterX;
                screenCenter.y = areaCenterY;
                drawView.autoLayout = true;
                drawView.setTemplateBitmap(addIcon, screenCenter);

            }


            super.onPostExecute(drawBitmap);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is non-cancelable and shows the deleting message when deletingArea is
            // set, or the creating message otherwise.
            progressDialog = new ProgressDialog(EditScreenTemplate.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(deletingArea ? getString(R.string.transparent_area_deleting) : getString(R.string.transparency_creating));
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
