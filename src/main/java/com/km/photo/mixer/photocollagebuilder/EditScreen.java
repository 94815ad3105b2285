/*
 * Lets the user cut glowing shaped areas into a base photo, fill each area with a gallery image,
 * add text art, stickers and freehand drawing, and save the result either as a template or as a
 * finished photo. The base bitmap comes from the launching intent as a resource id, a template
 * file or a loader path, and a mutable copy is kept in originalBitmap. Areas live in four parallel
 * lists (areas, shapeTypes, innerSizes, outerSizes) kept at equal indexes, while imageUris grows
 * as areas are filled. Taps and selections reported by DrawView set pendingArea or selectedArea
 * plus flags, then ShapeRenderTask rebuilds every glow on a fresh copy of originalBitmap and hands
 * it back to DrawView. Gallery, text and sticker screens are started for results, and what they
 * return is added to DrawView on the main thread.
 */
package com.km.photo.mixer.photocollagebuilder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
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
import com.km.photo.mixer.stickers.StickerCategoryActivity;
import com.km.photo.mixer.CollageFrames;
import com.km.photo.mixer.GestureHandler;
import com.km.photo.mixer.ImageItem;
import com.km.photo.mixer.R;
import com.km.photo.mixer.SaveImageTask;
import com.km.photo.mixer.filmstrips.BitmapLoader;
import com.km.photo.mixer.iap.BillingHelper;
import com.km.photo.mixer.photocollagebuilder.database.TemplateDatabase;
import com.km.photo.mixer.photocollagebuilder.effects.GlowEffect;
import com.km.photo.mixer.photocollagebuilder.view.DrawView;
import com.km.photo.mixer.prefs.ColorPrefs;
import com.km.photo.mixer.textart.TextItem;
import com.km.photo.mixer.layers.AppPrefs;
import com.km.photo.mixer.layers.BitmapScaler;
import com.km.photo.mixer.layers.PackageUtils;
import com.km.photo.mixer.freecollage.TextArtExtras;
import com.km.photo.mixer.freecollage.TextArtActivity_New;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Acts as its own click listener, DrawView edit and item callback, and brush listener, so toolbar
 * buttons, area taps, add markers and the color picker all report back to this one object and
 * share its fields.
 */
public class EditScreen extends Activity implements View.OnClickListener, DrawView.EditCallback, DrawView.OnItemClickListener, OnBrushChangeListener {

    // Text arts
    private final int textArtRequestCode = 1100;
    /**
     * Request code for the sticker picker. onActivityResult uses it as a case label, which
     * compiles because a final int field with a constant initializer is a compile-time constant.
     */
    private final int stickerRequestCode = 1001;
    AdView adView;
    /**
     * Size the render task splits into 0.3 and 0.7 parts when rebuilding the selected area. Starts
     * at a sixth of the smaller screen side and takes the seek bar value whenever the selection
     * point lies in an area.
     */
    protected int radius;
    /**
     * True when the last selected area holds an ImageItem; it decides which branch
     * deleteSelectedArea takes and whether a resize places the image again at the new bounds.
     */
    boolean isImageSelected;
    int selectedAreaIndex;
    /**
     * One entry of CollageFrames.textures, chosen in onCreate and passed to the text art screen as
     * its text color.
     */
    int randomColor;
    /**
     * Rectangles of the areas, in the same coordinates as the touch states DrawView reports; index
     * i here matches index i in shapeTypes, innerSizes and outerSizes.
     */
    public final ArrayList<RectF> areas = new ArrayList<RectF>();
    public final ArrayList<RectF> previousAreas = new ArrayList<RectF>();
    /**
     * Drawable id of each area's shape, passed to GlowEffect when the glows are painted.
     */
    public ArrayList<Integer> shapeTypes = new ArrayList<Integer>();
    /**
     * URIs of picked images. A new area can be added only when this list is as long as areas, and
     * saving as a photo needs the same.
     */
    public ArrayList<Uri> imageUris = new ArrayList<Uri>();
    /**
     * Inner and outer glow sizes per area, 0.3 and 0.7 of the radius in use when the area was
     * made. Their sum is half the side of the area's square: radius 120 gives 36 and 84, so the
     * square is 240 wide. onObjectSelected puts the sum back on the seek bar.
     */
    public ArrayList<Float> innerSizes = new ArrayList<Float>();
    public ArrayList<Float> outerSizes = new ArrayList<Float>();
    /**
     * needsRedraw picks the render branch: true rebuilds existing areas around selectedArea, false
     * adds one around pendingArea. The two tooClose flags carry the refusal reason from the
     * background thread to onPostExecute, resizeExisting and shapeChanged say what to apply to the
     * selected area, and isDeleting is read when the progress dialog is built.
     */
    private boolean needsRedraw = false, tooCloseToScreen = false, tooCloseToOther = false,
            resizeExisting = false, shapeChanged = false, isDeleting = false;
    private View shapeBar;
    private View backButton;
    /**
     * Center of the last area the render loop visited; after an add it holds the new area's
     * center, where the add marker is drawn.
     */
    private int centerX, centerY;
    /**
     * Touch that asked for a new area; read only by the add branch of ShapeRenderTask.
     */
    private GestureHandler.TouchState pendingArea;
    /**
     * Touch state of the selected area. onObjectSelected moves its x and y to the area's center,
     * so later contains tests still hit that area after it is resized around the same center.
     */
    private GestureHandler.TouchState selectedArea;
    private DrawView drawView;
    /**
     * Square built by the last render run; the add branch appends this very object to areas, and
     * the next run assigns a new one rather than changing it.
     */
    private RectF newArea;
    /**
     * Shape for areas added next and for a shape change of the selected area.
     */
    private int shapeType;
    private ImageLoader imageLoader;
    /**
     * Filled by computeScreenSize. In portrait screenLong gets the smaller side and screenShort
     * the larger, in landscape the reverse, so they follow the display width and height.
     */
    private int screenLong, screenShort;
    private View bottomBar;
    private SeekBar radiusSeekBar;
    private RelativeLayout closeLayout, colorLayout;
    private ProgressDialog loadingDialog, savingDialog, stickerDialog;
    private View saveButton;
    /**
     * Set by the save dialog: true for the template button, false for the photo button.
     */
    private boolean templateSaveMode;
    TemplateDatabase templateWriter;
    /**
     * photoBitmap is the scaled base image; originalBitmap is a mutable copy made at load time
     * that every render starts from, so glows of removed, moved or reshaped areas do not pile up.
     */
    private Bitmap photoBitmap, originalBitmap;
    /**
     * When true, onObjectSelected ignores taps that are not on a text or image item. Set true when
     * a tap on empty space starts adding an area, false when an item is pressed or adding is
     * refused.
     */
    private boolean skipSelection = false;
    /**
     * Index last reported by DrawView through onItemClick; passed to removeCollageImage after an
     * image is placed and when an empty area is deleted.
     */
    private int pendingIndex;
    private View freeHandBar;
    private TextView addTextView, addStickersView, drawOnImageView;
    /**
     * Latest brush values copied by onBrushChanged; passed to each new color picker, and null
     * until the first brush change.
     */
    private BrushParams brushSettings;
    private int brushFlow, brushHardness, brushSpacing, brushWidth, brushOpacity;
    private View colorView;
    /**
     * Object reported by the last onObjectSelected call; removed from DrawView on delete and
     * before a resized image is placed again.
     */
    private Object selectedObject;
    /**
     * Starts as the display size from getDisplaySize, then is reused as the point where the add
     * marker overlay is drawn.
     */
    private Point stickerPosition;
    private DrawingObject drawingObject;
    public DrawingController colorPicker;

    /**
     * Crops the bitmap to the bounding box of its non-transparent pixels by reading each pixel, so
     * it costs one getPixel call per pixel; it is called from SaveTemplateTask's background work.
     * A fully transparent image leaves the minimums at the size and the maximums at zero, so both
     * spans are negative and the input comes back uncropped; a single opaque pixel gives zero
     * spans and the same result.
     */
    private Bitmap trimTransparentBorder(Bitmap image) {
        // Minimums start at the far edge and maximums at zero, so the first opaque pixel found
        // sets all four.
        int xBlackMax = 0, xBlackMin = image.getWidth(), yBlackMax = 0, yBlackMin = image.getHeight();

        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Color.TRANSPARENT is 0, so only pixels with every ARGB bit clear count as empty;
                // a pixel with zero alpha but some color bits still widens the box.
                if (image.getPixel(x, y) != Color.TRANSPARENT) {
                    if (yBlackMin > y)
                        yBlackMin = y;
                    if (yBlackMax < y)
                        yBlackMax = y;
                    if (xBlackMin > x)
                        xBlackMin = x;
                    if (xBlackMax < x)
                        xBlackMax = x;
                }
            }
        }
        // Span is max minus min: content in columns 10 to 50 gives a width of 40, so the crop
        // starts at column 10 and is 40 pixels wide.
        int trimWidth = xBlackMax - xBlackMin;
        int trimHeight = yBlackMax - yBlackMin;

        Bitmap result = null;
        // Both spans must be positive; otherwise the input bitmap is returned as is.
        if (trimWidth > 0 && trimHeight > 0)
            result = Bitmap.createBitmap(image, xBlackMin, yBlackMin, trimWidth, trimHeight);
        else
            result = image;
        return result;
    }

    /**
     * Removes the area under selectedArea from the parallel lists and redraws the remaining glow.
     * If the area holds an image, its URI entry is dropped with it (its add marker went when the
     * image came). Exceptions inside the loop are ignored so the redraw still runs.
     */
    private void deleteSelectedArea() {

        // isDeleting is raised before the render task starts so its onPreExecute sees it.
        boolean iImageSelected = isImageSelected;
        isDeleting = true;
        if (iImageSelected) {

            // The area to delete is the one containing the centered selection point.
            for (int i = 0; i < areas.size(); i++) {
                if (areas.get(i).contains(selectedArea.getX(), selectedArea.getY())) {
                    try {

                        // Both branches drop the URI at the area's index, so here imageUris is
                        // treated as indexed like areas.
                        if (null != imageUris.get(i)) {

                            imageUris.remove(i);
                        } else {
                            imageUris.remove(i);
                        }

                        // The area and its shape and size entries go at the same index so the
                        // parallel lists stay aligned; if a removal throws, the remaining removals
                        // for that index are skipped by the empty catch.
                        areas.remove(i);
                        // selectedObject is the ImageItem tapped in onObjectSelected, so the
                        // picture leaves the view together with its area.
                        drawView.removeObject(selectedObject);
                        innerSizes.remove(i);
                        outerSizes.remove(i);
                        shapeTypes.remove(i);
                    } catch (Exception e) {
                    }
                }
            }

            // needsRedraw selects the rebuild branch, which paints glows only for the areas still
            // listed, so the removed area's glow is absent from the fresh copy.
            needsRedraw = true;
            shapeBar.setVisibility(View.GONE);

            new ShapeRenderTask().execute();

        } else {
            // No image in this area: only the geometry lists lose the entry, and the add marker
            // tied to pendingIndex is taken out of the view.
            for (int i = 0; i < areas.size(); i++) {
                if (areas.get(i).contains(selectedArea.getX(), selectedArea.getY())) {
                    try {
                        areas.remove(i);
                        drawView.removeObject(selectedObject);
                        drawView.removeCollageImage(pendingIndex);
                        innerSizes.remove(i);
                        outerSizes.remove(i);
                        shapeTypes.remove(i);
                    } catch (Exception e) {
                    }
                }
            }

            needsRedraw = true;
            shapeBar.setVisibility(View.GONE);
            new ShapeRenderTask().execute();
        }
    }

    /**
     * Decodes a drawable as RGB_565, which has no alpha channel, and returns null if decoding
     * throws. With scale false the bitmap keeps the resource's own pixel size instead of being
     * adjusted for screen density; ShapeRenderTask loads the add marker that way.
     */
    private Bitmap loadResourceBitmap(final int res, boolean scale) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scale) {
                options.inScaled = true;
            } else {
                options.inScaled = false;
            }
            bitmap = BitmapFactory.decodeResource(getResources(), res, options);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Builds a name from the current local time to the second, fourteen digits followed by .png;
     * two calls in the same second give the same name.
     */
    public static String timestampFileName() {
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return timestamp + ".png";
    }

    /**
     * Display.getSize is used where it exists; where it does not, the call throws
     * NoSuchMethodError and the older width and height getters fill the point.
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
     * Renders the view's normal draw into an ARGB_8888 bitmap of the view's current size, used for
     * the photo save. The view must already be laid out, as createBitmap rejects a zero width or
     * height.
     */
    private Bitmap captureDrawView() {
        Bitmap b = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        drawView.draw(c);
        return b;
    }

    /**
     * Same capture, but through drawForSave; the template save uses it, and ARGB_8888 keeps the
     * alpha that trimTransparentBorder later crops on.
     */
    private Bitmap captureWithBackground() {
        Bitmap b = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        drawView.drawForSave(c);
        return b;

    }

    /**
     * Portrait 1080 by 1920 gives screenLong 1080 and screenShort 1920; landscape 1920 by 1080
     * gives 1920 and 1080. Must run before initViews, which sizes the radius, seek bar and loaded
     * bitmaps from these fields.
     */
    private void computeScreenSize(final Resources res) {
        final DisplayMetrics metrics = res.getDisplayMetrics();
        screenLong = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(
                metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels,
                metrics.heightPixels);
        screenShort = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(
                metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels,
                metrics.heightPixels);
    }

    /**
     * Binds views and listeners, sets up the default brush, loads the base photo chosen by the
     * intent extras and configures the radius seek bar. It relies on screenLong, screenShort,
     * imageLoader and the loading dialog being set by onCreate first.
     */
    private void initViews() {
        shapeType = R.drawable.circle;

        bottomBar = findViewById(R.id.bottombar);

        shapeBar = findViewById(R.id.layoutShapeselection);
        closeLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutClose);
        drawView = (DrawView) findViewById(R.id.drawView);
        drawView.setFreHandDrawMode(false);
        drawView.setEditCallback(this, true);
        drawView.setOnButtonClickListener(this);

        // touch drawing toolbar
        freeHandBar = findViewById(R.id.layouttopBarFreeHand);

        saveButton = findViewById(R.id.btn_save);
        backButton = findViewById(R.id.btn_back);

        // Add text
        addTextView = (TextView) findViewById(R.id.tv_addtext);
        addStickersView = (TextView) findViewById(R.id.tv_addStickers);
        // drawing on image
        drawOnImageView = (TextView) findViewById(R.id.tv_drawonimage);

        addTextView.setOnClickListener(this);
        addStickersView.setOnClickListener(this);
        drawOnImageView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display d = windowManager.getDefaultDisplay();

        // The display size is only an initial value; ShapeRenderTask overwrites x and y with the
        // marker position.
        stickerPosition = getDisplaySize(d);

        // A sixth of the smaller side: 1080 gives 180.
        radius = Math.min(screenLong, screenShort) / 6;
        Intent intent = getIntent();
        if (null != intent) {
            String imagePath = intent.getStringExtra("galleryPath");
            // isLocalPhotos defaults to true, so an intent without it is read as a resource id;
            // with no galleryPath, parseInt throws, which lands in the catch below and closes the
            // screen.
            boolean isImageFromLocal = intent.getBooleanExtra("isLocalPhotos", true);
            boolean isFromTemplate = intent.getBooleanExtra("isFromTemplate", false);

            // Default freehand brush: saved color, size and hardness 15, and opacity from the
            // alpha of Color.RED, which is 255.
            DrawingBrush drawingObject1 = new DrawingBrush();
            drawingObject1.setColor(ColorPrefs.getColor(EditScreen.this));
            drawingObject1.setSize(15);
            drawingObject1.setHardness(15f);
            drawingObject1.setStyle(BrushStyles.DRAWING);
            drawingObject1.setOpacity(Color.alpha(Color.RED));
            drawView.setDrawingObject(drawingObject1);

            if (isImageFromLocal) {
                try {
                    // For local photos galleryPath holds a drawable resource id as text.
                    photoBitmap = BitmapFactory.decodeResource(getResources(), Integer.parseInt(imagePath));
                    if (null != photoBitmap) {
                        // Scaled to the screen sizes in CROP mode; the copy kept in originalBitmap
                        // is mutable, so each render can start from a clean copy of it.
                        photoBitmap = BitmapScaler.scale(photoBitmap, screenLong, screenShort, BitmapScaler.ScaleMode.CROP);
                        originalBitmap = photoBitmap.copy(photoBitmap.getConfig(), true);
                        drawView.setSourceBitmap(photoBitmap);
                    } else {

                        Toast.makeText(EditScreen.this, getString(R.string.not_supported_file), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (Exception e) {
                    Toast.makeText(EditScreen.this, getString(R.string.not_supported_file), Toast.LENGTH_LONG).show();
                    finish();
                }
            } else if (isFromTemplate) {

                // Template paths are loaded already scaled to the screen, then passed through
                // BitmapScaler in FIT mode.
                photoBitmap = BitmapLoader.loadScaledBitmap(this, screenLong, screenShort, true, null, imagePath);
                if (null != photoBitmap) {
                    photoBitmap = BitmapScaler.scale(photoBitmap, screenLong, screenShort, BitmapScaler.ScaleMode.FIT);
                    originalBitmap = photoBitmap.copy(photoBitmap.getConfig(), true);
                    drawView.setSourceBitmap(photoBitmap);
                    drawView.invalidate();
                } else {
                    Toast.makeText(EditScreen.this, getString(R.string.not_supported_file), Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {

                // Any other path is loaded asynchronously by the image loader; the loading dialog
                // is shown on start and dismissed on success, failure or cancel.
                imageLoader.loadImage(imagePath, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        photoBitmap = bitmap;
                        if (photoBitmap != null) {
                            photoBitmap = BitmapScaler.scale(photoBitmap, screenLong, screenShort, BitmapScaler.ScaleMode.FIT);
                            originalBitmap = photoBitmap.copy(photoBitmap.getConfig(), true);
                            drawView.setSourceBitmap(photoBitmap);
                            loadingDialog.dismiss();
                        } else {

                            // A completed load without a bitmap shows a message but leaves the
                            // screen open.
                            Toast.makeText(EditScreen.this, R.string.photo_formal_not_supported,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onLoadingStarted(String s, View view) {
                        loadingDialog.show();
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (null != loadingDialog) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(EditScreen.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                        // A failed or cancelled load closes the screen, as there is no base photo
                        // to edit.
                        finish();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        if (null != loadingDialog) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(EditScreen.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

        }

        radiusSeekBar = (SeekBar) findViewById(R.id.seekbarTransAreaRadius);

        radiusSeekBar = (SeekBar) findViewById(R.id.seekbarTransAreaRadius);
        // Range and start both come from the smaller side: 1080 gives a maximum of 360 and a start
        // of 180. New areas use the stored area radius instead, a fifth of the side, 216 here.
        radiusSeekBar.setMax(Math.min(screenLong, screenShort) / 3);
        radiusSeekBar.setProgress(Math.min(screenLong, screenShort) / 6);
        AppPrefs.setAreaRadius(EditScreen.this, Math.min(screenLong, screenShort) / 5);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values below a sixth of the smaller side are raised to it: with 1080, dragging
                // to 100 gives 180.
                if (progress < (Math.min(screenLong, screenShort) / 6)) {
                    progress = (Math.min(screenLong, screenShort) / 6);
                }

                // The radius changes only while selectedArea, set by onObjectSelected, lies inside
                // an area; the new size is applied when onDoneChangeClick starts the render task.
                for (int i = 0; i < areas.size(); i++) {
                    if (areas.get(i).contains(selectedArea.getX(), selectedArea.getY())) {
                        radius = progress;
                        needsRedraw = true;
                        resizeExisting = true;
                        shapeChanged = false;
                    }

                }
            }
        });

    }

    /**
     * Places the picked image into the area at index as a locked ImageItem. It is called from a
     * background thread, so the bitmap is decoded there and only the view changes are posted to
     * the main thread. Returns false when the URI gives no bitmap, which the caller uses to drop
     * the URI again.
     */
    private boolean addImageToArea(final Uri uri, final int index) {

        // Decoded at half of each screen size, which limits the pixel size of a picture that fills
        // only part of the screen.
        Bitmap bitmap = BitmapLoader.loadScaledBitmap(this, uri, screenLong / 2,
                screenShort / 2);
        // The bounds passed to applyImageBounds are shifted by drawRect's top-left corner, while
        // the ImageItem keeps the unshifted area; areas.get throws if index is not a valid area
        // index.
        final RectF rectF = new RectF(areas.get(index));
        Rect rect = drawView.drawRect;
        rectF.offset(rect.left, rect.top);
        if (bitmap == null) {
            return false;
        }

        Resources res = getResources();
        final ImageItem image = new ImageItem(bitmap, res);
        image.setBounds(areas.get(index));
        image.setUri(uri);
        image.setLocked(true);
        image.setTouchable(false);
        // The view is changed on the main thread, where it is drawn.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawView.addObject(image);
                drawView.applyImageBounds(getBaseContext(), rectF);
                // The add marker for pendingIndex, the area chosen in onItemClick, is removed once
                // the image is in.
                drawView.removeCollageImage(pendingIndex);
            }
        });

        return true;
    }

    /**
     * Places the image for uri at the given rectangle; the resize path in ShapeRenderTask uses it
     * to put the selected image back at the area's new bounds after onDoneChangeClick has removed
     * the old ImageItem. Like addImageToArea it decodes on the calling background thread and posts
     * the view changes.
     */
    private boolean addImageAtArea(final Uri uri, RectF rr) {

        Bitmap bitmap = BitmapLoader.loadScaledBitmap(this, uri, screenLong / 2,
                screenShort / 2);

        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).contains(rr)) {

            }

        }

        // As in addImageToArea, the view gets the rectangle shifted by drawRect's corner and the
        // item keeps the unshifted one.
        final RectF rectF = new RectF(rr);
        Rect rect = drawView.drawRect;
        rectF.offset(rect.left, rect.top);
        if (bitmap == null) {
            return false;
        }

        Resources res = getResources();
        final ImageItem image = new ImageItem(bitmap, res);
        image.setBounds(rr);
        image.setUri(uri);
        image.setLocked(true);
        image.setTouchable(false);
        // The view is changed on the main thread, where it is drawn.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawView.addObject(image);
                drawView.applyImageBounds(getBaseContext(), rectF);
            }
        });

        return true;
    }

    /**
     * Shows a progress dialog, then decodes every sticker path synchronously on a background
     * thread and adds each decoded one as a TextItem centered in the view. Paths that decode to
     * null are skipped, and a null list adds nothing but still closes the dialog.
     */
    private void addStickers(final ArrayList<String> stickerPaths) {
        stickerDialog = new ProgressDialog(EditScreen.this);
        stickerDialog.setTitle(getString(R.string.please_wait));
        stickerDialog.setMessage(getString(R.string.loading));
        stickerDialog.show();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (stickerPaths != null) {
                    for (int i = 0; i < stickerPaths.size(); i++) {
                        final Bitmap sticker = ImageLoader.getInstance().loadImageSync(stickerPaths.get(i));
                        if (sticker != null) {
                            final TextItem stickerImage = new TextItem(sticker, getResources());
                            // The view is changed on the main thread, where it is drawn.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    drawView.addObject(stickerImage);
                                    int[] loc = new int[2];
                                    // Centering: a 1080 wide view and a 200 wide sticker give x =
                                    // 540 - 100 = 440.
                                    loc[0] = drawView.getWidth() / 2 - sticker.getWidth() / 2;
                                    loc[1] = drawView.getHeight() / 2 - sticker.getHeight() / 2;
                                    drawView.applyTextColors(EditScreen.this, true, loc);
                                }
                            });
                        }
                    }

                }
                return null;
            }

            // The adds posted above are queued on the main thread before this runs, so this
            // invalidate sees all stickers.
            protected void onPostExecute(Void result) {
                if (null != stickerDialog) {
                    stickerDialog.dismiss();
                }

                drawView.invalidate();
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * Starts SaveTemplateTask and returns at once; the file is written and the saving dialog
     * closed later by the task.
     */
    private void saveTemplate(Bitmap b, boolean savedAsTemplate) throws FileNotFoundException {

        SaveTemplateTask myWebFetch = new SaveTemplateTask(b, savedAsTemplate);
        myWebFetch.execute();

    }

    /**
     * Writes a captured bitmap to a PNG under the app's external pictures folder. In template mode
     * it first records the template in TemplateDatabase with the base photo size and the area
     * rectangles. savedPath and saveSucceeded carry the outcome from the background thread to
     * onPostExecute, which reports it and recycles the bitmap.
     */
    public class SaveTemplateTask extends AsyncTask<Void, Void, Void> {
        String savedPath = "";
        boolean saveSucceeded = false;
        Bitmap bitmap;
        boolean saveAsTemplate;

        public SaveTemplateTask(Bitmap b, boolean saveA) {
            bitmap = b;
            saveAsTemplate = saveA;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A recycled bitmap cannot be compressed, so the task stops early; saveSucceeded stays
            // false and the failure message follows.
            if (bitmap.isRecycled()) {

                return null;
            }

            if (saveAsTemplate) {
                String pathFile;
                String name = timestampFileName();

                String rect = "";

                // Every area is written as left,top,right,bottom followed by a comma and #: areas
                // (10,20,110,120) and (200,20,300,120) give
                // 10.0,20.0,110.0,120.0,#200.0,20.0,300.0,120.0,# with floats printing their .0.
                for (int i = 0; i < areas.size(); i++) {
                    rect = rect + areas.get(i).left + "," + areas.get(i).top + ","
                            + areas.get(i).right + "," + areas.get(i).bottom + ",#";
                }

                // The row is inserted before the file is written, so it exists even when the write
                // below fails; the size stored is that of photoBitmap, not of the trimmed capture.
                templateWriter.insertTemplate(name, photoBitmap.getWidth(), photoBitmap.getHeight(),
                        areas.size(), rect);

                // The file is named a six-character prefix and the key, as the template list and
                // EditScreenTemplate read it: "Image_20240101120000.png" for key "20240101120000.png".
                pathFile = String.valueOf(getExternalFilesDir(Environment.DIRECTORY_PICTURES)) + File.separator
                        + "lumora" + File.separator + "collagephoto" + File.separator + ".template" + File.separator
                        + "Image_" + name;

                savedPath = pathFile;
            } else {
                String pathFile = String.valueOf(getExternalFilesDir(Environment.DIRECTORY_PICTURES)) + File.separator
                        + "lumora" + File.separator + "collagephoto" + File.separator + ".template" + File.separator + timestampFileName();

                savedPath = pathFile;
            }

            // Transparent borders are cut before writing; the field now holds the trimmed bitmap,
            // which onPostExecute recycles.
            bitmap = trimTransparentBorder(bitmap);
            File photo = new File(savedPath);
            // Creates the hidden template folders when they do not exist; the result is not
            // checked, so a failure shows up when the stream is opened.
            photo.getParentFile().mkdirs();
            try {
                FileOutputStream fos = new FileOutputStream(photo);
                try {
                    // PNG is lossless, so the quality value 90 has no effect. The stream is closed
                    // in finally even when compress or flush throws.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // Reached only when opening, writing and closing all succeed.
                saveSucceeded = true;
            } catch (final Exception e) {
                e.printStackTrace();
                saveSucceeded = false;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            savingDialog.dismiss();

            if (saveSucceeded) {
                // On success an ad is shown when one is available, otherwise a saved message,
                // never both.
                if (AdClient.isAdAvailable(getApplication())) {

                    AdClient.showAd(EditScreen.this);
                } else {
                    Toast.makeText(EditScreen.this, R.string.saved_sucessfully,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(EditScreen.this, R.string.unable_to_save_frame_please_check_disk_space,
                        Toast.LENGTH_LONG).show();
            }
            // recycle
            if (null != bitmap) {
                // Recycled here on the main thread, after the background write has finished with
                // it.
                bitmap.recycle();
                bitmap = null;
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // savingDialog is created once in onCreate and reused by every save.
            savingDialog.show();
        }

    }

    /**
     * Opens an image picker with request code 11, which onActivityResult handles. The named photos
     * package is targeted only when installed and the user has not chosen the default gallery; if
     * no activity can handle the intent nothing happens and pendingIndex keeps its value.
     */
    private void pickImageFromGallery() {
        Intent intent;
        if (PackageUtils.isPackageInstalled(this.getApplicationContext(), "com.google.android.apps.photos") && !AppPrefs.isDefaultGallerySelected(this)) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setPackage("com.google.android.apps.photos");
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) == null) {
                return;
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            if (intent.resolveActivity(this.getPackageManager()) == null) {

                return;
            }
        }

        startActivityForResult(intent, 11);
    }

    /**
     * Offers saving as a template or as a photo. It is opened with drawView.hideCollage already
     * true, so captures are taken while that flag is set; each choice that saves, and a cancel,
     * set it back to false. Dialog.dismiss does not call the cancel listener, which is why the
     * buttons reset the flag themselves.
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        // Closing the dialog without a choice shows the collage again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface d) {
                drawView.hideCollage = false;
                drawView.invalidate();
            }
        });
        dialog.setContentView(R.layout.layout_save_dialog);
        TextView saveAstemplate = (TextView) dialog.findViewById(R.id.imageViewsave_template);
        TextView saveAsPhoto = (TextView) dialog.findViewById(R.id.imageViewsave_mycreation);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        saveAstemplate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                templateSaveMode = true;
                // Captured before hideCollage is cleared, so drawForSave runs with the flag set.
                Bitmap b = captureWithBackground();
                drawView.hideCollage = false;
                try {

                    saveTemplate(b, templateSaveMode);
                    dialog.dismiss();
                } catch (FileNotFoundException e) {
                    Toast.makeText(EditScreen.this, R.string.unable_to_save_frame_check_disk_space,
                            Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        saveAsPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving as a photo needs a URI for every area and at least as many images in the
                // view as areas: 3 areas with 2 URIs are refused. The dialog then stays open and
                // hideCollage stays set.
                if (imageUris.size() != areas.size() || drawView.getImages().size() < areas.size()) {

                    Toast.makeText(EditScreen.this, R.string.please_add_image_in_transparent_area,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                templateSaveMode = false;
                // Uses the normal draw, not drawForSave, and hands the bitmap to SaveImageTask
                // with the progress layout.
                Bitmap c = captureDrawView();
                drawView.hideCollage = false;
                new SaveImageTask(EditScreen.this, c, (LinearLayout) findViewById(R.id.layout_progress)).execute();
                dialog.dismiss();
            }
        });
    }

    /**
     * Adds the text art image written by the text screen as a TextItem centered in the view; a
     * path that does not decode adds nothing.
     */
    private void addTextArtFromFile(String textPath) {
        Bitmap textBitmap = BitmapFactory.decodeFile(textPath);
        if (textBitmap != null) {
            TextItem textImage = new TextItem(textBitmap, getResources());
            drawView.addObject(textImage);
            int[] loc = new int[2];
            loc[0] = drawView.getWidth() / 2 - textBitmap.getWidth() / 2;
            loc[1] = drawView.getHeight() / 2 - textBitmap.getHeight() / 2;
            drawView.applyTextColors(EditScreen.this, true, loc);
            drawView.invalidate();
        }

    }

    @Override
    public void onAreaDragged(GestureHandler.TouchState touchState) {

    }

    /**
     * Called for a press on the canvas. The test reads as (o is an ImageItem) or (o is a
     * TextItem), and instanceof is false for null, so presses on items only clear skipSelection.
     * Other presses start a new area at the touch point, but only when every existing area already
     * has an image.
     */
    @Override
    public void onAreaPressed(Object o,
                              GestureHandler.TouchState touchState) {

        if (o != null && o instanceof ImageItem || o instanceof TextItem) {
            skipSelection = false;
        } else {
            // The shape bar is hidden first, so isShown below is false and the area check runs.
            shapeBar.setVisibility(View.GONE);

            if (!shapeBar.isShown()) {
                // Counts must match: with 2 areas and 1 URI the new area is refused with a
                // message.
                if (imageUris.size() == areas.size()) {

                    pendingArea = touchState;
                    // needsRedraw false selects the add branch of ShapeRenderTask, which builds
                    // the square around pendingArea.
                    needsRedraw = false;
                    skipSelection = true;
                    new ShapeRenderTask().execute();
                } else {
                    skipSelection = false;
                    Toast.makeText(this, R.string.add_image_in_tranparent_area,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Handles a tap on an object. An ImageItem inside an area selects that area; a TextItem opens
     * a remove option; anything else selects the area under the touch unless skipSelection is set.
     * Selecting moves the touch point to the area's center, loads the area's size onto the seek
     * bar and toggles the shape bar.
     */
    @Override
    public void onObjectSelected(final Object o,
                                 GestureHandler.TouchState touchState) {
        selectedObject = o;
        if (o != null && o instanceof ImageItem) {
            for (int i = 0; i < areas.size(); i++) {
                if (areas.get(i).contains(touchState.getX(), touchState.getY())) {
                    drawView.setFreHandDrawMode(false);
                    isImageSelected = true;
                    selectedArea = touchState;
                    // touchState and selectedArea are the same object, so both setters move the
                    // stored selection point to the area's center.
                    touchState.setX(areas.get(i).centerX());
                    selectedArea.setY(areas.get(i).centerY());

                    // The seek bar shows inner plus outer, the size the area was made with: 64.8
                    // and 151.2 give 216.
                    radiusSeekBar
                            .setProgress((int) (innerSizes.get(i) + outerSizes.get(i)));
                    selectedAreaIndex = i;
                    if (shapeBar.isShown()) {
                        shapeBar.setVisibility(View.GONE);
                    } else {
                        shapeBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if (o != null && o instanceof TextItem) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        EditScreen.this);
                alertDialog.setTitle(R.string.choose_your_option);


                // Options1 is a string array resource; only the entry at index 0 removes the text
                // item.
                String items[] = getResources().getStringArray(R.array.Options1);


                alertDialog.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (which == 0) {
                            drawView.removeObject(o);
                            if (o instanceof TextItem) {
                                drawView.invalidate();
                            }
                            drawView.removeObject(o);
                            dialog.dismiss();
                        }
                    }
                });


                alertDialog.create().show();
                return;
            }
            // Taps on empty space that just started a new area are not treated as area selections.
            if (!skipSelection) {
                for (int i = 0; i < areas.size(); i++) {
                    if (areas.get(i).contains(touchState.getX(), touchState.getY())) {
                        drawView.setFreHandDrawMode(false);
                        selectedArea = touchState;
                        touchState.setX(areas.get(i).centerX());
                        selectedArea.setY(areas.get(i).centerY());

                        isImageSelected = false;
                        radiusSeekBar
                                .setProgress((int) (innerSizes.get(i) + outerSizes.get(i)));
                        if (shapeBar.isShown()) {
                            shapeBar.setVisibility(View.GONE);
                        } else {

                            shapeBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(int p) {
        // DrawView reports which add marker was tapped; the index is kept for the gallery result.
        pendingIndex = p;
        pickImageFromGallery();
    }

    /**
     * Asks for confirmation before deleting the selected area; the No button is given a null
     * listener, so only Yes reaches the listener below.
     */
    public void onDeleteAreaClick(View v) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Yes button clicked
                        deleteSelectedArea();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // No button clicked
                        break;
                }
            }
        };

        new AlertDialog.Builder(EditScreen.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.delete_area)
                .setMessage(R.string.are_you_sure_to_delete)
                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), null).show();
    }

    /**
     * Routes results by request code: 1100 brings a text art file path, stickerRequestCode a list
     * of sticker paths, and 11 a picked image URI. Each case acts only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // 1100 equals textArtRequestCode, the code used to start the text art screen.
            case 1100:
                if (resultCode == RESULT_OK && data != null) {

                    String path = data.getStringExtra("textimgurl");
                    if (path != null) {
                        addTextArtFromFile(path);
                    }

                }
                break;
            case stickerRequestCode:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> list = data.getStringArrayListExtra("StickerpathList");
                    if (list != null) {
                        addStickers(list);
                    }
                }
                break;
            case 11:
                if (resultCode == RESULT_OK) {
                    pickedUri = data.getData();
                    if (pickedUri != null) {
                        // Loading runs in a background task behind a non-cancelable progress
                        // dialog; the failure message is shown after the dialog is dismissed.
                        new AsyncTask<Uri, Integer, Boolean>() {

                            ProgressDialog pd;

                            @Override
                            protected Boolean doInBackground(Uri... params) {

                                // The URI was just appended, so the scan always ends at the last
                                // index. Picking the same image twice still maps to the newest
                                // entry, and that index is used as the area index. A URI that
                                // gives no image is taken out again, as its area stays empty.
                                imageUris.add(params[0]);
                                int inde = 0;
                                for (int i = 0; i < imageUris.size(); i++) {
                                    if (imageUris.get(i).equals(params[0])) {
                                        inde = i;
                                    }
                                }
                                boolean added = addImageToArea(params[0], inde);
                                if (!added) {
                                    imageUris.remove(imageUris.size() - 1);
                                }
                                return added;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                // pd is created in onPreExecute, which runs before this on the
                                // main thread.
                                pd.dismiss();
                                drawView.invalidate();
                                if (!result) {
                                    Toast.makeText(EditScreen.this,
                                            getString(R.string.image_cannot_loaded), Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            protected void onPreExecute() {
                                pd = new ProgressDialog(EditScreen.this);
                                pd.setMessage(getString(R.string.loading_picture_in_frame));
                                pd.setCancelable(false);
                                pd.show();
                            }

                        }.execute(pickedUri);

                    } else {
                        Toast.makeText(getApplicationContext(), R.string.unable_to_load,
                                Toast.LENGTH_LONG).show();
                    }

                }
                break;

            default:
                break;
        }
    }

    /**
     * Back first closes an open color picker, or releases one that is hidden; then, in the same
     * press, it closes the shape bar, else leaves freehand mode, else shows an ad if available or
     * leaves the screen. When an ad is shown the screen stays.
     */
    @Override
    public void onBackPressed() {
        if (null != colorPicker && colorPicker.isShowing()) {
            colorLayout.setClickable(false);
            colorLayout.removeView(colorView);
            colorPicker.dismiss();
        } else if (null != colorPicker) {
            colorPicker.release();
        }

        if (shapeBar.isShown()) {
            shapeBar.setVisibility(View.GONE);
        } else if (freeHandBar.isShown()) {
            drawView.setFreHandDrawMode(false);
            freeHandBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);

        } else {
            if (AdClient.isAdAvailable(getApplication())) {

                AdClient.showAd(EditScreen.this);
            } else {
                super.onBackPressed();
            }

        }
    }

    /**
     * Gives the selected area a circle, keeping its size; resizeExisting is cleared so the render
     * only changes the shape. Clicking the current shape does nothing, and the chosen shape also
     * becomes the one for new areas.
     */
    public void onCircleClick(View v) {
        if (shapeType != R.drawable.circle) {
            resizeExisting = false;
            needsRedraw = true;
            shapeChanged = true;
            shapeType = R.drawable.circle;
            shapeBar.setVisibility(View.GONE);
            new ShapeRenderTask().execute();
        }
    }

    /**
     * URI returned by the picker for request code 11.
     */
    private Uri pickedUri;

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_save:
                if (shapeBar.isShown()) {
                    shapeBar.setVisibility(View.GONE);
                }
                drawView.setFreHandDrawMode(false);
                // Saving needs at least one area. hideCollage is set here and cleared by the save
                // dialog buttons, or when the dialog is cancelled.
                if (areas.size() > 0) {
                    drawView.hideCollage = true;
                    showSaveDialog();

                } else {
                    Toast.makeText(EditScreen.this, R.string.please_create_transparent_area, Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            // Texts
            case R.id.tv_addtext:

                if (shapeBar.isShown()) {
                    shapeBar.setVisibility(View.GONE);
                }
                // Starts the text art screen with its look set by extras and the random texture
                // color as text color; the result comes back under code 1100.
                intent = new Intent(EditScreen.this, TextArtActivity_New.class);
                intent.putExtra(TextArtExtras.EXTRA_SHOW_ADS, false);
                intent.putExtra(TextArtExtras.EXTRA_BACK_BUTTON, R.drawable.ic_back);
                intent.putExtra(TextArtExtras.EXTRA_DONE_BUTTON, R.drawable.selector_done_sticker);
                intent.putExtra(TextArtExtras.EXTRA_TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtExtras.EXTRA_EDIT_MODE, false);
                intent.putExtra(TextArtExtras.EXTRA_TEXT_COLOR, randomColor);
                intent.putExtra(TextArtExtras.EXTRA_SHOW_PREVIEW, false);
                intent.putExtra(TextArtExtras.EXTRA_SEEKBAR_THUMB, R.drawable.thumb_txtart);
                intent.putExtra(TextArtExtras.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar1);
                intent.putExtra(TextArtExtras.EXTRA_BACKGROUND, R.drawable.bg_main);
                intent.putExtra(TextArtExtras.EXTRA_FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
                intent.putExtra(TextArtExtras.EXTRA_INPUT_FIELD_BACKGROUND, R.drawable.inputtextfield);

                startActivityForResult(intent, textArtRequestCode);
                break;

            case R.id.tv_addStickers:

                if (shapeBar.isShown()) {
                    shapeBar.setVisibility(View.GONE);
                }
                // The sticker screen returns its picks under StickerpathList.
                intent = new Intent(EditScreen.this, StickerCategoryActivity.class);
                intent.putExtra("back_button", R.drawable.ic_backarrow);
                intent.putExtra("done_button", R.drawable.selector_done_btn_large);
                intent.putExtra("top_bar", R.drawable.bg_tab);

                startActivityForResult(intent, stickerRequestCode);
                break;

            case R.id.tv_drawonimage:
                if (shapeBar.isShown()) {
                    shapeBar.setVisibility(View.GONE);
                }
                // Freehand mode swaps the bottom bar for the drawing bar and opens the color
                // picker straight away.
                bottomBar.setVisibility(View.GONE);
                freeHandBar.setVisibility(View.VISIBLE);
                freeHandBar.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.bottom_to_up_anim));
                drawView.setFreHandDrawMode(true);
                showColorPicker();
                break;

            case R.id.imageViewColorbtn:
                drawView.setFreHandDrawMode(true);
                showColorPicker();
                break;

            case R.id.imageViewUndoClick:
                // Undo and redo keep freehand mode on while stepping through the drawing.
                drawView.setFreHandDrawMode(true);
                drawView.undo();
                break;

            case R.id.imageViewRedoClick:
                drawView.setFreHandDrawMode(true);
                drawView.redo();
                break;
            case R.id.imageViewDoneClick:
                // Done leaves freehand mode and brings the bottom bar back.
                drawView.setFreHandDrawMode(false);
                bottomBar.setVisibility(View.VISIBLE);
                if (freeHandBar.isShown()) {
                    freeHandBar.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    public void onCloseClick(View v) {
        closeLayout.setVisibility(View.GONE);

    }

    /**
     * Creates the progress dialogs, image loader and screen size before initViews, which uses
     * them; ads are requested only when the in-app purchase is not owned, and the ad view is
     * hidden otherwise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_screen_photo_collages);
        adView = (AdView) findViewById(R.id.adView);
        if (!BillingHelper.isInAppPurchased(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading_image));
        loadingDialog.setCancelable(false);

        savingDialog = new ProgressDialog(this);
        savingDialog.setMessage(getString(R.string.saving_image));
        savingDialog.setCancelable(false);

        imageLoader = ImageLoader.getInstance();
        templateWriter = new TemplateDatabase(EditScreen.this);

        computeScreenSize(getResources());
        Random rand = new Random();
        // nextInt(7) yields 0 to 6, so CollageFrames.textures must hold at least seven entries.
        randomColor = CollageFrames.textures[rand.nextInt(7)];
        initViews();

        if (AdClient.isAdAvailable(getApplication())) {

            AdClient.showAd(EditScreen.this);
        }
    }

    /**
     * Applies the pending resize or shape change of the selected area. When a resize is pending,
     * the selected object is removed here so the render task can place the image again at the new
     * bounds; the task then rebuilds every glow.
     */
    public void onDoneChangeClick(View v) {

        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).contains(selectedArea.getX(), selectedArea.getY())) {
                if (resizeExisting) {
                    drawView.removeObject(selectedObject);
                    resizeExisting = true;
                }
            }
        }

        needsRedraw = true;

        shapeBar.setVisibility(View.GONE);

        new ShapeRenderTask().execute();

    }

    /**
     * Stores the brush chosen in the color picker on DrawView and copies its values into a new
     * BrushParams for the next picker. colorLayout is assigned in showColorPicker, which is also
     * where this object is registered as brush listener.
     */
    @Override
    public void onBrushChanged(Object t) {
        if (null != t) {
            drawView.setDrawingObject(t);
            drawingObject = (DrawingObject) t;
            brushWidth = drawingObject.getSize();
            brushHardness = (int) drawingObject.getHardness();
            brushOpacity = (int) drawingObject.getOpacity();
            // The style value is stored in brushSpacing and passed on as the style.
            brushSpacing = drawingObject.getStyle();
            brushFlow = drawingObject.getFlow();
            brushSettings = new BrushParams();
            brushSettings.setSize(brushWidth);
            brushSettings.setHardness(brushHardness);
            brushSettings.setOpacity(brushOpacity);
            brushSettings.setStyle(brushSpacing);
            brushSettings.setFlow(brushFlow);

        }
        colorLayout.setClickable(false);
    }


    public void onDrawDoneButtonClick(View v) {

    }


    /**
     * Builds a new picker each time, with the saved color and the last brush values, and saves
     * every color change to ColorPrefs. When it is not already showing, its view is added to the
     * colorRelative layout, which is made clickable while the picker is open.
     */
    public void showColorPicker() {

        colorPicker = new DrawingController(this, ColorPrefs.getColor(this), true, new DrawingController.OnColorChangeListener() {
            @Override
            public void onColorChanged(final DrawingController v,
                                       int color) {
                ColorPrefs.setColor(EditScreen.this, color);

            }

            @Override
            public void onDismissed(final DrawingController v) {
            }
        }, this, brushSettings);
        if (colorPicker.isShowing()) {
            colorLayout.removeView(colorView);
            colorPicker.dismiss();
        } else {

            colorView = colorPicker.getView();

            colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);
            colorLayout.setClickable(true);
            colorLayout.addView(colorView);
            colorPicker.show();

        }

    }

    public void onHeartClick(View v) {
        if (shapeType != R.drawable.heart) {
            resizeExisting = false;
            shapeChanged = true;
            shapeType = R.drawable.heart;
            needsRedraw = true;
            shapeBar.setVisibility(View.GONE);
            new ShapeRenderTask().execute();
        }
    }

    @Override
    public void onPause() {

        // The ad view is paused and resumed with the activity and destroyed in onDestroy.
        if (null != adView) {
            adView.pause();
        }
        super.onPause();
    }

    public void onRectangleClick(View v) {
        if (shapeType != R.drawable.rectangle) {
            resizeExisting = false;
            shapeChanged = true;
            shapeType = R.drawable.rectangle;
            needsRedraw = true;
            shapeBar.setVisibility(View.GONE);
            new ShapeRenderTask().execute();
        }
    }

    @Override
    protected void onResume() {
        if (null != adView) {
            adView.resume();
        }
        super.onResume();
    }


    public void onStarClick(View v) {
        if (shapeType != R.drawable.star) {
            resizeExisting = false;
            shapeChanged = true;
            shapeType = R.drawable.star;
            needsRedraw = true;
            shapeBar.setVisibility(View.GONE);
            new ShapeRenderTask().execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the saved text, color, style and size preferences to fixed defaults when the
        // screen is destroyed.
        AppPrefs.setSavedText(EditScreen.this, "Lumora");
        AppPrefs.setSavedColor(this, -1);
        AppPrefs.setSavedStyle(this, 0);
        AppPrefs.setSavedSize(this, 0);
        if (null != adView) {
            adView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Builds the displayed bitmap off the main thread. With needsRedraw true it resizes or
     * reshapes the selected area as flagged and repaints every glow; with it false it adds a
     * square around pendingArea unless it overlaps an area or leaves the view. Either way it
     * starts from a fresh copy of originalBitmap, and a null result means the new area was
     * refused.
     */
    private class ShapeRenderTask extends AsyncTask<Integer, Integer, Bitmap> {
        ProgressDialog progressDialog;

        @Override
        protected Bitmap doInBackground(Integer... params) {
            float inner, outer;
            if (needsRedraw) {

                // Resize sizes come from radius: 216 gives inner 64.8 and outer 151.2, and the
                // square extends 216 on each side of the selection point.
                inner = 0.3f * radius;
                outer = 0.7f * radius;

                newArea = new RectF((int) (selectedArea.getX() - (inner + outer)), (int) (selectedArea.getY() - (inner + outer)), (int) (selectedArea.getX() + (inner + outer)), (int) (selectedArea.getY() + (inner + outer)));

            } else {

                // New areas use the stored area radius: 216 and a tap at (500, 800) give the
                // square (284, 584, 716, 1016); the int casts drop fractions.
                inner = 0.3f * AppPrefs.getAreaRadius(EditScreen.this);
                outer = 0.7f * AppPrefs.getAreaRadius(EditScreen.this);
                newArea = new RectF((int) (pendingArea.getX() - (inner + outer)), (int) (pendingArea.getY() - (inner + outer)), (int) (pendingArea.getX() + (inner + outer)), (int) (pendingArea.getY() + (inner + outer)));
                String xy = "" + newArea.centerX() + newArea.centerY();

            }

            if (needsRedraw) {
                Bitmap b = originalBitmap.copy(originalBitmap.getConfig(), true);

                if (resizeExisting) {
                    // The flag is cleared at once, so a later shape change or delete does not
                    // resize again.
                    resizeExisting = false;

                    for (int i = 0; i < areas.size(); i++) {
                        if (areas.get(i).contains(selectedArea.getX(), selectedArea.getY())) {
                            float leftx = areas.get(i).left;
                            float topx = areas.get(i).top;
                            float centerx = areas.get(i).centerX();
                            float centery = areas.get(i).centerY();

                            // The area takes newArea's size, then offsetTo puts it back on its old
                            // center: center (500, 800) and width 360 give a left edge of 320.
                            areas.get(i).set(newArea.left, newArea.top, newArea.right, newArea.bottom);

                            float w = areas.get(i).width();
                            float h = areas.get(i).height();

                            areas.get(i).offsetTo(centerx - (w / 2), centery - (h / 2));
                            // Only an area with an image gets the picture placed again, using the
                            // URI at the same index.
                            if (isImageSelected) {

                                addImageAtArea(imageUris.get(i), areas.get(i));

                            }
                            innerSizes.set(i, inner);
                            outerSizes.set(i, outer);

                        }
                    }
                }
                // Only the area under the selection point gets the new shape.
                if (shapeChanged) {
                    for (int i = 0; i < areas.size(); i++) {
                        if (areas.get(i).contains(selectedArea.getX(), selectedArea.getY())) {

                            shapeTypes.set(i, shapeType);

                        }
                    }
                }
                // Glows are painted one after another onto the same bitmap, in list order.
                for (int i = 0; i < areas.size(); i++) {
                    centerX = (int) (areas.get(i).centerX());
                    centerY = (int) (areas.get(i).centerY());
                    b = GlowEffect
                            .createGlowBitmap(getBaseContext(), centerX, centerY, b, shapeTypes.get(i), screenLong, screenShort,
                                    innerSizes.get(i), outerSizes.get(i));

                }
                return b;
            } else {

                // The add branch also starts from a clean copy, so the new area's glow is painted
                // together with all others.
                Bitmap b = originalBitmap.copy(originalBitmap.getConfig(), true);

                RectF drawRect = new RectF(0, 0, drawView.getWidth(), drawView.getHeight());

                for (int i = 0; i < areas.size(); i++) {
                    // Any overlap with an existing area refuses the new one. RectF.intersect also
                    // shrinks newArea when it returns true; the task returns null before newArea
                    // is read again.
                    if (newArea.intersect(areas.get(i)) || newArea.intersects(areas.get(i).left, areas.get(i).top, areas.get(i).right, areas.get(i).bottom)) {

                        tooCloseToScreen = false;
                        tooCloseToOther = true;
                        return null;
                    }
                }

                // The square must lie fully inside the view: in a 1080 wide view, a tap at x 150
                // with half side 216 gives left -66 and is refused. Overlap is tested first, so
                // its message wins when both apply.
                if (!drawRect.contains(newArea)) {
                    tooCloseToScreen = true;
                    tooCloseToOther = false;
                    return null;
                }
                // The new area, its shape and its sizes are appended at the same index.
                areas.add(newArea);

                shapeTypes.add(shapeType);
                innerSizes.add(inner);
                outerSizes.add(outer);

                for (int i = 0; i < areas.size(); i++) {
                    centerX = (int) (areas.get(i).centerX());
                    centerY = (int) (areas.get(i).centerY());
                    b = GlowEffect.createGlowBitmap(getBaseContext(), centerX, centerY, b, shapeTypes.get(i), screenLong, screenShort, innerSizes.get(i), outerSizes.get(i));
                }

                // centerX and centerY are left at the new area's center for the add marker in
                // onPostExecute.
                centerX = (int) (newArea.centerX());
                centerY = (int) (newArea.centerY());

                String xy = " " + centerX + " " + centerY;

                return b;
            }

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A non-null result replaces DrawView's bitmap; a null one shows the refusal reason
            // and resets its flag.
            if (result != null) {
                drawView.setSourceBitmap(result);
                drawView.invalidate();
                progressDialog.dismiss();
            } else if (result == null) {

                if (tooCloseToScreen) {
                    Toast.makeText(EditScreen.this, R.string.too_close_to_screen, Toast.LENGTH_SHORT).show();
                    tooCloseToScreen = false;
                } else if (tooCloseToOther) {
                    Toast.makeText(EditScreen.this, R.string.too_close_to_other_transparent_area, Toast.LENGTH_SHORT).show();
                    tooCloseToOther = false;
                }
                progressDialog.dismiss();
                return;
            }

            progressDialog.dismiss();

            // needsRedraw false means an area was just added, so its add marker is drawn.
            if (!needsRedraw) {
                if (null != photoBitmap) {
                    int avlWidth = (int) newArea.width();
                    Bitmap sticker = loadResourceBitmap(R.drawable.ic_add, false);
                    // The marker is decoded unscaled and, if wider than a tenth of the area,
                    // fitted to that: an area 432 wide gives 43.
                    if (sticker.getWidth() > avlWidth * 0.1f) {
                        sticker = BitmapScaler.scale(sticker, (int) (avlWidth * 0.1f), (int) (avlWidth * 0.1f), BitmapScaler.ScaleMode.FIT);
                    }

                    // The marker is placed at the new area's center, reusing stickerPosition.
                    stickerPosition.x = centerX;
                    stickerPosition.y = centerY;
                    String xy = "" + newArea.centerX() + newArea.centerY();
                    String warn = " " + centerX + " " + centerY;
                    drawView.drawBitmapOnce = true;
                    drawView.setOverlay(sticker, stickerPosition);
                    drawView.invalidate();
                }

            }
            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            // A new non-cancelable progress dialog is built each run and dismissed in
            // onPostExecute.
            progressDialog = new ProgressDialog(EditScreen.this);
            progressDialog.setCancelable(false);

            if (isDeleting) {
                progressDialog.setMessage(getString(R.string.transparency_creating));

            } else {
                progressDialog.setMessage(getString(R.string.transparency_creating));

            }
            progressDialog.show();
            super.onPreExecute();
        }

    }

}
