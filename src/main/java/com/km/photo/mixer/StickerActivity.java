/*
 * Builds a photo collage on a StickerView. A frame drawable id arrives as the "frame" extra and is
 * decoded as the background. Tapping an empty slot opens an image picker, and the result fills
 * that slot. Stickers, text art, freehand drawing and a tiled texture can be layered on top.
 * onCreate wires the views, picks a random texture and starts IntentImageLoader for any image
 * passed as the intent's data. Toolbar clicks go through onClick, which opens pickers and
 * sub-screens by request code. onActivityResult dispatches on those codes (1, 100, 101, 200, 1001,
 * 1100) back into the view, carrying the target item in pendingObject, the slot in selectedFrame
 * and the effects file in savePath. Saving renders the view and crops it to its collage area.
 */
package com.km.photo.mixer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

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
import com.km.photo.mixer.filmstrips.BitmapLoader;
import com.km.photo.mixer.freecollage.bean.RoundedImageView;
import com.km.photo.mixer.freecollage.model.CollageImage;
import com.km.photo.mixer.freecollage.model.FreeCollageText;
import com.km.photo.mixer.iap.BillingHelper;
import com.km.photo.mixer.layers.AppPrefs;
import com.km.photo.mixer.layers.PackageUtils;
import com.km.photo.mixer.prefs.ColorPrefs;
import com.km.photo.mixer.textart.TextItem;
import com.km.photo.mixer.layers.PickedFiles;
import com.km.photo.mixer.freecollage.TextArtExtras;
import com.km.photo.mixer.freecollage.TextArtActivity_New;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as the listener for four sources: toolbar clicks, taps on existing items, taps on empty
 * frame slots, and brush changes from the drawing controller.
 */
public class StickerActivity extends Activity implements OnClickListener,
        StickerView.OnTapListener, StickerView.OnButtonClickListener, OnBrushChangeListener {
    /*
    request codes for the text art and sticker screens
     */
    private final int textRequestCode = 1100;
    /**
     * Both request codes are compile-time constants, so they can label cases in onActivityResult's
     * switch; they must stay distinct from the literal codes 1, 100, 101 and 200 used there.
     */
    private final int stickerRequestCode = 1001;
    /*
   working directory, created on start if missing
    */
    private static File workDir;
    /*
    reference to whole drawing object which has details like color style ,
     width,hardness,opacity,etc..
     */
    private DrawingObject drawingObject;
    /**
     * The collage canvas holding the background, frame slots, photos, stickers, text and drawing;
     * most handlers below end with invalidate so changes are redrawn.
     */
    private StickerView stickerView;
    /**
     * Created anew on each loadStickers call and dismissed in that task's onPostExecute.
     */
    private ProgressDialog loadingDialog;
    /*
 root layout of the drawing screen
  */
    private RelativeLayout drawingScreen;
    /**
     * Null until the first onBrushChanged; it is handed to each new DrawingController built in
     * toggleColorPicker.
     */
    private BrushParams drawSettings;
    private boolean ready = true;
    // bottom tool bar
    private LinearLayout bottomBar;
    //  when free handDrawingClick , top tool bar will show up
    private View freeHandTopBar;
    /**
     * Replaced with a new instance on every toggleColorPicker call; onBackPressed null-checks it
     * because it stays null until the picker is first opened.
     */
    public DrawingController colorPicker;
    /*
   bottom layout visible when user chooses to change collage frame background
    */
    private RelativeLayout texturePanel;
    /*
        bottom layout holding background categories of item view
    */
    private LinearLayout textureContainer;
    // whether the second saved color is applied to the last text item
    private boolean secondColorMode;
    /*
    field to hold the sticker item an action is chosen for
     */
    private Object pendingObject;
    /*
    Seek bar to set the size of the brush
     */
    private SeekBar brushSizeSeekBar;
    //  progress dialog
    ProgressDialog progressDialog = null;
    /*
    horizontal layout view which will display a seek bar to set size of brush
     */
    private LinearLayout seekBarLayout;
    // store brush attributes
    private int brushColor;
    /**
     * Copied from the latest DrawingObject in onBrushChanged and then packed into drawSettings.
     */
    private int brushStyle;
    private int brushWidth;
    private int brushOpacity;
    private int brushHardness;
    // resource id of the collage frame
    private int frameResId;
    // slot of the frame picked for a photo, starting at 1
    private int selectedFrame;
    // drawable id of the selected texture
    int textureIndex;
    /**
     * Read in onCreate from the "color_1" or "color_2" preference, with white as the default.
     */
    int drawColor;
    // size of brush set by user to be drawn
    private int brushSize;
    /*
     size of device screen
     */
    private Point screenSize;
    /*
    color view layout, color picker
     */
    private View colorView;
    /**
     * Looked up only when the picker is shown in toggleColorPicker; before that it holds null.
     */
    private RelativeLayout colorContainer;
    /*
    path the effects screen saves to
     */
    private String savePath;
    /*
    boolean variable to check if there was an image passed to the activity
     */
    private boolean hasIntentImage = false;
    /**
     * Loads an ad only when the in-app purchase is absent; onPause, onResume and onDestroy forward
     * to it when it is set.
     */
    AdView adView = null;

    /***
     * Loads the picked stickers onto the sticker view
     *
     * @***/
    private void loadStickers(final ArrayList<String> paths) {
        // The dialog is shown before the task starts, so it stays up for the whole batch.
        loadingDialog = new ProgressDialog(StickerActivity.this);
        loadingDialog.setTitle(getString(R.string.please_wait));
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();

        // Decoding happens on the worker thread. Each finished item is posted to the main thread
        // with runOnUiThread before doInBackground returns, so those posts are queued ahead of
        // onPostExecute.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // A null list loads nothing, but onPostExecute still dismisses the dialog.
                if (paths != null) {
                    // Stickers are decoded off the main thread and added on it, where the view is
                    // drawn. Each is centred: in a view 1080 wide, a 200-wide bitmap goes to
                    // x = 540 - 100 = 440.
                    for (int i = 0; i < paths.size(); i++) {
                        // loadImageSync blocks the worker thread; a path that fails to decode
                        // gives null and is skipped without any message.
                        final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(paths.get(i));
                        if (bitmap != null) {
                            // Stickers are wrapped as TextItem, the type onTap treats as
                            // delete-only.
                            final TextItem textItem = new TextItem(bitmap, getResources());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stickerView.addImage(textItem);
                                    int[] location = new int[2];
                                    // The view's size is read when the runnable runs on the main
                                    // thread, not when the bitmap was decoded.
                                    location[0] = stickerView.getWidth() / 2 - (bitmap.getWidth() / 2);
                                    location[1] = stickerView.getHeight() / 2 - (bitmap.getHeight() / 2);
                                    stickerView.applyTextColors(StickerActivity.this, true, location);
                                }
                            });
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // Redraws once after the whole batch has been handed to the view.
                stickerView.invalidate();
                super.onPostExecute(aVoid);
            }

        }.execute();

    }

    /***
     * * options dialog for a photo: change photo, filter photo or cancel
     *
     * @***/
    private void showImageOptionsDialog(final Object itemOptionFor, GestureHandler.TouchState state) {

        final Dialog dialog = new Dialog(StickerActivity.this);
        // No title and a transparent window, so only the custom layout's own background shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Not cancelable, so the dialog closes only through the change, filter or cancel buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog);

        LinearLayout layoutDelete = (LinearLayout) dialog.findViewById(R.id.layoutdeletePhoto);
        // The delete row is hidden for photos; deletion is offered only for TextItem taps, through
        // showDeleteConfirmation.
        layoutDelete.setVisibility(View.GONE);

        ImageView imageViewChange = (ImageView) dialog.findViewById(R.id.imageViewChangePhoto);
        ImageView imageViewFilter = (ImageView) dialog.findViewById(R.id.imageViewFilterPhoto);

        ImageView imageViewCancel = (ImageView) dialog.findViewById(R.id.imageViewCancel);

        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        dialog.show();

        imageViewChange.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Remembered so onActivityResult case 101 can find this exact item in the view's
                // list and swap it for the new photo.
                pendingObject = itemOptionFor;
                // Request code 101 routes the picker result to the replace branch rather than the
                // empty-slot branch (1).
                pickImage(101);
                dialog.dismiss();
            }
        });


        imageViewFilter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pendingObject = itemOptionFor;
                // cacheDir is joined to the file name with no separator, so it must already end
                // with one. The time-based name keeps each effect output distinct.
                File saveFile = new File(CollageFrames.create(StickerActivity.this).cacheDir + System.currentTimeMillis() + ".jpeg");
                // Kept in a field so case 200 can decode the file the effects screen wrote.
                savePath = saveFile.getAbsolutePath();
                // The cast assumes the tapped item is an ImageItem; onTap sends every non-TextItem
                // here.
                Uri uri = ((ImageItem) itemOptionFor).getUri();
                Intent effectIntent = new Intent();
                effectIntent.setData(uri);
                effectIntent.putExtra("savepath", savePath);
                effectIntent.setClass(StickerActivity.this, EffectsActivity.class);
                // Request code 200 brings the edited image back to the case that updates the item
                // in place.
                startActivityForResult(effectIntent, 200);
                dialog.dismiss();
            }
        });


        imageViewCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /***
     * call to delete confirmation dialog
     *
     * @***/
    private void showDeleteConfirmation(final Object itemOptionFor, GestureHandler.TouchState state) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                StickerActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(
                R.layout.layout_delete_confirmation_dialog, null, false);
        // The custom layout supplies its own yes and no buttons, so the builder gets no standard
        // buttons.
        alertBuilder.setView(dialogLayout);

        Button buttonYes = (Button) dialogLayout
                .findViewById(R.id.buttonDialogYes);
        Button buttonNo = (Button) dialogLayout
                .findViewById(R.id.buttonDialogNo);

        final AlertDialog alert = alertBuilder.create();
        alert.show();

        buttonYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the item from the view's list by identity or equality, as StickerView
                // defines it.
                stickerView.removeImage(itemOptionFor);
                alert.dismiss();

            }
        });

        buttonNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();

            }
        });

    }

    /***
     * adds the image at the given path to the center of the sticker view
     * @***/
    private void addImageFromPath(String path) {

        // decodeFile returns null for a missing or unreadable file, in which case nothing is
        // added.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            TextItem textItem = new TextItem(bitmap, getResources());
            stickerView.addImage(textItem);
            int[] location = new int[2];
            // Centres the bitmap. For example, in a 1000 by 1600 view a 300 by 100 bitmap gets
            // location (350, 750).
            location[0] = stickerView.getWidth() / 2 - (bitmap.getWidth() / 2);
            location[1] = stickerView.getHeight() / 2 - (bitmap.getHeight() / 2);
            stickerView.applyTextColors(StickerActivity.this, true, location);
            stickerView.invalidate();
        }
    }

    /***
     * re-creates the last text item with the given text and color
     *
     * @***/
    private void replaceLastImage(String sticker, int textColor) {
        // Picks a random position that starts at a quarter of the screen and stays 100 px from the
        // far edge. With a width of 1080, nextInt(1080 - 270 - 100 = 710) + 270 gives x in
        // 270..979. A screen three quarters of which is 100 px or less would make nextInt throw.
        Random rand = new Random();
        int x = rand.nextInt((screenSize.x - (int) (screenSize.x * 0.25)) - 100)
                + (int) (screenSize.x * 0.25);
        int y = rand.nextInt((screenSize.y - (int) (screenSize.y * 0.25)) - 100)
                + (int) (screenSize.y * 0.25);
        Resources res = getResources();
        // Works only when the last-added item is a FreeCollageText; otherwise the call changes
        // nothing.
        if (stickerView.getImages().size() > 0) {
            Object obj = stickerView.getImages().get(stickerView.getImages().size() - 1);
            if (obj instanceof FreeCollageText) {
                // A color of 0 means "keep the current color", so fully transparent black cannot
                // be applied through this method.
                if (textColor == 0) {
                    textColor = ((FreeCollageText) obj).getColor();
                }
                String text = null;
                // A null text keeps the old caption, so the method can change only the color.
                if (sticker == null) {
                    text = ((FreeCollageText) obj).getCaption();
                } else {
                    text = sticker;
                }
                String fontName = ((FreeCollageText) obj).getFilePath();
                String textColorHex = toHexColor(textColor);
                int textSize = (int) ((FreeCollageText) obj).getTextSize();
                // The style snapshot is taken before the old item is removed, so it can be
                // reapplied to its replacement.
                CollageImage.Snapshot textStyle = ((FreeCollageText) obj).getSnapshot();
                // Removes the item from the list that getImages returns, before the replacement is
                // added.
                stickerView.getImages().remove(obj);
                FreeCollageText freeCollageTextObject = new FreeCollageText(fontName, text,
                        textSize, textColor, textColorHex, res, getBaseContext());
                freeCollageTextObject.setMovable(true);
                freeCollageTextObject.setEditable(true);
                stickerView.addImage(freeCollageTextObject);
                // A 100 by 50 box whose bottom edge sits at the random y.
                RectF bounds = new RectF(x, y - 50, x + 100, y);
                stickerView.updateTopSticker(StickerActivity.this, bounds);
                // Applied last, after the new item has been added and given its bounds.
                if (textStyle != null) {
                    freeCollageTextObject.setSnapshot(textStyle);
                }
                stickerView.invalidate();
            }
        }
    }


    /***
     * initialise  background tile set
     *
     * @***/
    private void populateTextureCategories() {

        // Inflates one round tile per entry in CollageFrames.textures and appends it to the
        // scrolling container.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < CollageFrames.textures.length; i++) {
            RelativeLayout categoryLayout = (RelativeLayout) inflater
                    .inflate(R.layout.free_collage_layout_category, null);
            // The view id holds the texture's index plus 1000; onClick subtracts 1000 to get it
            // back. For example, the fourth tile gets id 1003 and maps to textures[3].
            categoryLayout.setId(i + 1000);
            categoryLayout.setOnClickListener(new OnClickListener() {

                @SuppressLint({"ResourceType"})
                @Override
                public void onClick(View v) {
                    // The field stores the drawable id of the texture, not its position; onClick
                    // later passes it to the text art screen as TEXTURE.
                    textureIndex = CollageFrames.textures[v.getId() - 1000];
                    // Null when the view has no background bitmap and no intent image was loaded.
                    Bitmap textureBm = createTiledBackground(textureIndex);
                    if (textureBm != null) {
                        stickerView.setTexture(textureBm);
                        stickerView.invalidate();
                    } else {
                        Toast.makeText(StickerActivity.this,
                                R.string.unable_to_set_background_at_this_time, Toast.LENGTH_LONG).show();
                    }
                }
            });
            RoundedImageView imageViewCategory = (RoundedImageView) categoryLayout
                    .findViewById(R.id.circularImageView);
            imageViewCategory
                    .setImageResource(CollageFrames.textures[i]);
            textureContainer.addView(categoryLayout);
        }
    }

    /***
     * to hex format
     *
     * @***/
    private String toHexColor(int textColor) {

        // Formats the color as eight upper-case hex digits in ARGB order. For example, Color.RED
        // (-65536) becomes "#FFFF0000".
        String textColorHex = String.format("#%08X", (0xFFFFFFFF & textColor));
        return textColorHex;
    }

    /***
     * hide view tree
     *
     * @***/
    private void hideViewTree(View view) {

        // Depth-first: children are hidden before their parent. Each descendant ends up GONE
        // individually, so showing only the root later would not reveal them; showViewTree undoes
        // the whole subtree.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                hideViewTree(viewGroup.getChildAt(i));
            }
        }
        view.setVisibility(View.GONE);
    }

    /***
     * show view tree
     *
     * @***/
    private void showViewTree(View view) {

        // Mirrors hideViewTree, setting each descendant and then the view itself to VISIBLE.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                showViewTree(viewGroup.getChildAt(i));
            }
        }
        view.setVisibility(View.VISIBLE);
    }

    /***
     * Decode resource  to bitmap
     *
     * @***/
    private Bitmap decodeResourceBitmap(int resource, boolean preScale) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores no alpha and uses half the memory of ARGB_8888; dithering softens the
            // reduced color depth.
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // With preScale the decode applies density scaling (used for the frame). Without it
            // the resource keeps its pixel size (used for the add-photo icon).
            if (preScale) {
                options.inScaled = true;
            } else {
                options.inScaled = false;
            }
            // Any exception is swallowed, so callers get null and must handle it.
            bitmap = BitmapFactory.decodeResource(getResources(), resource,
                    options);
        } catch (Exception r) {

        }
        return bitmap;
    }

    /***
     * Get screen size of device
     *
     * @***/
    @Deprecated
    @SuppressLint({"NewApi"})
    private static Point getScreenSize(Display display) {
        Point size = new Point();
        try {
            // Display.getSize is missing on very old API levels; the NoSuchMethodError fallback
            // reads the older width and height getters instead.
            display.getSize(size);
        } catch (NoSuchMethodError e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    /***
     * renders the sticker view and crops it to the collage area
     *
     * @***/
    private Bitmap captureCollage() {

        // Renders the whole view into an ARGB bitmap the size of the view, including everything
        // the view draws in its draw method.
        Bitmap b = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        stickerView.draw(c);
        Rect dest = stickerView.getDest();
        // Crops to the collage area, which must lie inside the rendered bitmap. For example, dest
        // (40, 100, 1040, 1100) gives a 1000 by 1000 result.
        Bitmap finalBitmap = Bitmap.createBitmap(b, dest.left, dest.top, dest.width(), dest.height());
        return finalBitmap;
    }

    /***
     * adds the copied picked image, or cancels when the copy is missing
     *
     * @***/
    private void handleCopiedFile(Uri uri, File fileFullPath, boolean status) {

        // A missing copy sets RESULT_CANCELED on this activity but leaves it open.
        if (fileFullPath == null || (!fileFullPath.exists())) {
            setResult(RESULT_CANCELED);
            return;
        }
        try {
            // The authority is the package name plus ".FileProvider" and must match the provider
            // declared for the app.
            Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", fileFullPath);
            applyImageSticker(imageUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * adds the picked photo to the selected frame slot
     *
     * @***/
    private void applyImageSticker(Uri uri) {
        float[][] frames;

        // Each row describes one slot as centre x, centre y, width and height. selectedFrame is
        // 1-based, hence the -1.
        frames = CollageFrames.getFrameRects(frameResId);

        float frameX = frames[selectedFrame - 1][0];
        float frameY = frames[selectedFrame - 1][1];
        float frameWidth = frames[selectedFrame - 1][2];
        float frameHeight = frames[selectedFrame - 1][3];

        // Turns the centre and size into edges. For example, the row {300, 400, 200, 100} gives
        // bounds (200, 350, 400, 450).
        float stickerX = frameX - frameWidth / 2;
        float stickerY = frameY - frameHeight / 2;
        RectF bounds = new RectF(stickerX, stickerY, frameX + frameWidth / 2,
                frameY + frameHeight / 2);
        // The photo is requested at half the screen size in each dimension.
        Bitmap b = BitmapLoader.loadScaledBitmap(this, uri, screenSize.x / 2, screenSize.y / 2);
        // The frame-space bounds are converted to view coordinates for placement, while the
        // unconverted bounds are stored on the item below.
        RectF mappedBounds = mapRectToView(screenSize, bounds);
        // Any pending action target is dropped once a slot is filled.
        if (pendingObject != null) {
            pendingObject = null;
        }
        Resources res = getResources();
        ImageItem imageItem = new ImageItem(b, res);
        imageItem.setUri(uri);
        // The item keeps frame-space bounds, which case 101 maps to view space again when it
        // replaces this photo.
        imageItem.setBounds(bounds);
        // Slot photos are not touchable.
        imageItem.setTouchable(false);
        stickerView.addImage(imageItem);
        stickerView.updateTopSticker(getBaseContext(), mappedBounds);
        // Marks the slot, using the same 0-based index as the frames array, as filled.
        stickerView.markStickerDone(selectedFrame - 1);
        stickerView.invalidate();
    }

    /***
     * map bound with view
     *
     * @***/
    public RectF mapRectToView(Point parentBounds, RectF bounds) {

        RectF mappedBounds = new RectF();
        // Requires the view to already hold a background bitmap; the scale factors are computed
        // against its size.
        Bitmap background = stickerView.getBitmap();
        int parentWidth = parentBounds.x;
        int parentHeight = parentBounds.y;
        int backgroundHeight = background.getHeight();
        int backgroundWidth = background.getWidth();
        RectF backgroundTargetBounds = stickerView.imageBounds;
        // Assumes the background is centred with equal margins, so the usable span is the parent
        // size minus twice the leading margin.
        int top = (int) (parentHeight - backgroundTargetBounds.top * 2);
        int left = (int) (parentWidth - 2 * backgroundTargetBounds.left);
        float ratioHeight = (1.0f * top) / (backgroundHeight);
        float ratioWidth = (1.0f * left) / (backgroundWidth);
        // Each edge is scaled and then shifted by the matching edge of imageBounds. For example,
        // with parent 1080 by 1920, imageBounds left 40 and top 160, and a 500 by 800 background,
        // both ratios are 2.0. A bounds left of 100 then maps to 40 + 200 = 240.
        mappedBounds
                .set(backgroundTargetBounds.left + bounds.left * ratioWidth,
                        backgroundTargetBounds.top + bounds.top * ratioHeight,
                        backgroundTargetBounds.right + bounds.right * ratioWidth,
                        backgroundTargetBounds.bottom + bounds.bottom * ratioHeight);
        return mappedBounds;
    }

    // opens an image picker, preferring Google Photos when it is installed and allowed
    public void pickImage(int pickRequestCode) {

        Intent pickIntent = null;
        // Targets the photos app package named here when it is installed and the user has not
        // chosen the default gallery in AppPrefs.
        if (PackageUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos") && !AppPrefs.isDefaultGallerySelected(this)) {
            pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setPackage("com.google.android.apps.photos");
            pickIntent.setType("image/*");
            // If nothing can handle the intent, the method returns without launching, so no result
            // ever comes back for this request.
            if (pickIntent.resolveActivity(getPackageManager()) == null) {
                return;
            }
        } else {
            pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            if (pickIntent.resolveActivity(getPackageManager()) == null) {
                return;
            }
        }
        // The code picks the branch in onActivityResult: 1 fills an empty slot, and 101 replaces
        // the photo in pendingObject.
        startActivityForResult(pickIntent, pickRequestCode);
    }

    /***
     * shows the color picker, or hides it when it is already visible
     *
     * @***/
    public void toggleColorPicker() {
        // Each chosen color is saved to ColorPrefs, which seeds the next picker and the default
        // brush in onCreate.
        DrawingController.OnColorChangeListener colorListener = new DrawingController.OnColorChangeListener() {

            @Override
            public void onDismissed(DrawingController drawingController) {

            }

            @Override
            public void onColorChanged(DrawingController drawingController, int color) {

                ColorPrefs.setColor(StickerActivity.this, color);
            }
        };
        // A fresh controller is built, seeded with the saved color and the current drawSettings,
        // before isShowing is checked.
        colorPicker = new DrawingController(this, ColorPrefs.getColor(this), true, colorListener, this, drawSettings);
        if (colorPicker.isShowing()) {
            colorContainer.removeView(colorView);
            colorPicker.dismiss();
        } else {
            colorView = colorPicker.getView();
            // The container and colorView are kept in fields so onBackPressed can remove the same
            // view later.
            colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);
            // Clickable makes the container consume touches while the picker is attached;
            // onBrushChanged and onBackPressed turn this off again.
            colorContainer.setClickable(true);
            colorContainer.addView(colorView);
            colorPicker.show();
        }
    }

    /***
     * an empty frame slot was tapped: pick a photo for it
     *
     * @***/
    @Override
    public void onButtonClick(int frameType, int stickerFrame) {
        // stickerFrame is the 1-based slot number that applyImageSticker reads; frameType is not
        // used here.
        selectedFrame = stickerFrame;
        // Request code 1 sends the picked image to the empty-slot branch.
        pickImage(1);
    }

    /***
     * shows the options for the tapped sticker
     *
     * @***/
    @Override
    public void onTap(Object object, GestureHandler.TouchState state) {

        // Taps that hit no item arrive as null and are ignored.
        if (object != null) {
            pendingObject = object;
            // Stickers and text images, which are TextItem, can only be deleted. Everything else
            // gets the change and filter dialog, which casts to ImageItem.
            if (object instanceof TextItem) {
                showDeleteConfirmation(object, state);
            } else {
                showImageOptionsDialog(object, state);
            }
        }
    }

    /***
     * stores the chosen brush and its settings
     *
     * @***/
    @Override
    public void onBrushChanged(Object object) {

        if (object != null) {
            // The view gets the new brush before the local copies are taken.
            stickerView.setDrawingObject(object);
            // The cast requires the listener to deliver a DrawingObject.
            drawingObject = (DrawingObject) object;

            brushColor = drawingObject.getColor();
            brushStyle = drawingObject.getStyle();
            brushWidth = (int) drawingObject.getSize();
            brushOpacity = drawingObject.getOpacity();
            brushHardness = (int) drawingObject.getHardness();
            // A new BrushParams is built from the copied values so the next color picker opens
            // with this brush.
            drawSettings = new BrushParams();
            drawSettings.setColor(brushColor);
            drawSettings.setStyle(brushStyle);
            drawSettings.setSize(brushWidth);
            drawSettings.setOpacity(brushOpacity);
            drawSettings.setHardness(brushHardness);

        }
        // Runs even for a null object, and relies on colorContainer having been set when the
        // picker was shown.
        colorContainer.setClickable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The whole dispatch sits in a try block: any exception is printed and that result is
        // dropped.
        try {
            // A non-OK result from any request sets RESULT_CANCELED on this activity and returns.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1:
                    case 100:
                        Uri sourceUri = null;
                        // For code 100 the uri is passed on even when data is null.
                        if (requestCode == 100) {
                            if (data != null) {
                                sourceUri = data.getData();
                            }
                            applyImageSticker(sourceUri);
                        } else {
                            sourceUri = data.getData();
                            // On Android Q and later, the picked content is first copied by
                            // PickedFiles, and handleCopiedFile receives the copy; earlier
                            // versions use the returned uri directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                new PickedFiles(this, data.getData(), (uri, fileFullPath, status) -> handleCopiedFile(uri, fileFullPath, status)).execute();
                            } else {
                                if (sourceUri != null) {
                                    try {
                                        applyImageSticker(sourceUri);
                                    } catch (Exception exp) {
                                        exp.printStackTrace();
                                    }
                                }
                            }
                        }
                        break;

                    case 101:
                        // Replaces the pending photo: loads the new image at half screen size and
                        // finds the pending item by equals.
                        sourceUri = data.getData();
                        Bitmap bitmap = BitmapLoader.loadScaledBitmap(this, sourceUri, screenSize.x / 2, screenSize.y / 2);
                        for (Object object : stickerView.getImages()) {
                            if (object.equals(pendingObject)) {
                                // The old item's frame-space bounds are reused, so the new photo
                                // lands in the same slot.
                                RectF bounds = ((ImageItem) object)
                                        .getBounds();
                                RectF mappedBounds = mapRectToView(
                                        screenSize, bounds);
                                Resources res = getResources();
                                ImageItem imageItem = new ImageItem(bitmap, res);
                                imageItem.setUri(sourceUri);
                                imageItem.setBounds(bounds);
                                imageItem.setTouchable(false);
                                stickerView.removeImage(pendingObject);
                                stickerView.addImage(imageItem);
                                stickerView.updateTopSticker(getBaseContext(),
                                        mappedBounds);
                                stickerView.invalidate();
                                // The list is changed just above; the immediate break stops the
                                // loop from iterating further over the modified list.
                                break;
                            }
                        }
                        stickerView.invalidate();
                        break;
                    case 200:
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                extras.getBoolean("bitmapchanged");
                            }
                        }
                        // The target is 300 by 300 when an intent image was loaded, and half the
                        // screen otherwise.
                        int w = 300, h = 300;
                        if (!hasIntentImage) {
                            w = screenSize.x / 2;
                            h = screenSize.y / 2;
                        }

                        // Decodes the file the effects screen wrote at savePath.
                        bitmap = BitmapLoader.decodeFile(this, savePath, w, h);
                        for (Object object : stickerView.getImages()) {
                            // The edited item keeps its position; only its bitmap and uri change,
                            // with the uri now pointing at the effect file through the
                            // FileProvider.
                            if (object.equals(pendingObject)) {
                                ((ImageItem) object).setBitmap(bitmap);
                                File effectFile = new File(savePath);
                                Uri effectImageUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", effectFile);
                                ((ImageItem) object).setUri(effectImageUri);
                                break;
                            }
                        }
                        stickerView.invalidate();
                        // Cleared so a later result cannot reuse this path.
                        savePath = null;
                        break;

                    case stickerRequestCode:
                        // The sticker screen returns the chosen sticker paths under
                        // "StickerpathList".
                        ArrayList<String> selectedStickers = data.getStringArrayListExtra("StickerpathList");
                        if (selectedStickers != null)
                            loadStickers(selectedStickers);
                        break;
                    case textRequestCode:
                        try {
                            if (resultCode == RESULT_OK && data != null) {
                                // The text art screen returns the path of its rendered image under
                                // "textimgurl".
                                String path = data.getStringExtra("textimgurl");
                                if (path != null) {
                                    addImageFromPath(path);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } else {
                setResult(RESULT_CANCELED);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /***
     * back click
     *
     * @***/
    public void onBackClick(View view) {

        onBackPressed();
    }

    /***
     * closes the color picker and open panels before leaving the screen
     *
     * @***/
    @Override
    public void onBackPressed() {
        // Back first closes an open color picker, clearing the container's clickability. A picker
        // that exists but is not showing is released.
        if (colorPicker != null && colorPicker.isShowing()) {
            colorContainer.setClickable(false);
            colorContainer.removeView(colorView);
            colorPicker.dismiss();
        } else if (colorPicker != null) {
            colorPicker.release();
        }

        // Next, an open texture panel or freehand bar is closed. Only when neither is shown does
        // back leave the screen.
        if (texturePanel.isShown()) {
            texturePanel.setVisibility(View.GONE);
        } else if (freeHandTopBar.isShown()) {
            stickerView.setFreHandDrawMode(false);
            seekBarLayout.setVisibility(View.GONE);
            freeHandTopBar.setVisibility(View.GONE);
        } else {
            // back is ignored while the save progress is shown
            if (findViewById(R.id.layout_progress).getVisibility() != View.VISIBLE) {
                // When an ad is available it is shown and the activity finishes without calling
                // super.
                if (AdClient.isAdAvailable(getApplication())) {
                    AdClient.showAd(this);
                    finish();
                    return;
                }
                super.onBackPressed();
            }
            return;
        }
        // Reached only after closing the texture panel or the freehand bar, so the main toolbar
        // returns.
        bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()) {
            case R.id.imageViewColorbtn:
                // Switches to freehand mode, hides the size bar and opens the picker for the first
                // color.
                stickerView.setFreHandDrawMode(true);
                seekBarLayout.setVisibility(View.INVISIBLE);
                secondColorMode = false;
                toggleColorPicker();
                break;
            case R.id.imageViewDoneClick:
                // Leaves freehand mode and restores the main toolbar.
                bottomBar.setVisibility(View.VISIBLE);
                stickerView.setFreHandDrawMode(false);
                seekBarLayout.setVisibility(View.GONE);

                if (freeHandTopBar.isShown()) {
                    freeHandTopBar.setVisibility(View.GONE);
                }

                break;
            case R.id.imageViewSticker:
                intent = new Intent(this, StickerCategoryActivity.class);
                intent.putExtra("back_button", R.drawable.ic_backarrow);
                intent.putExtra("done_button", R.drawable.selector_done_btn_large);
                intent.putExtra("top_bar", R.drawable.bg_tab);
                // The result comes back to the stickerRequestCode case with the chosen paths.
                startActivityForResult(intent, stickerRequestCode);
                break;

            case R.id.imgViewAddText:
                intent = new Intent(this, TextArtActivity_New.class);
                // Configures the text art screen's look; TEXTURE passes the drawable id of the
                // current texture.
                intent.putExtra(TextArtExtras.FULL_SCREEN, false);
                intent.putExtra(TextArtExtras.BACK_BUTTON, R.drawable.ic_back);
                intent.putExtra(TextArtExtras.DONE_BUTTON, R.drawable.selector_done_sticker);
                intent.putExtra(TextArtExtras.TOP_BAR_BACKGROUND, R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtExtras.TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtExtras.SHOW_ADS, false);
                intent.putExtra(TextArtExtras.TEXTURE, textureIndex);
                intent.putExtra(TextArtExtras.SHOW_WATERMARK, false);
                intent.putExtra(TextArtExtras.SEEKBAR_THUMB, R.drawable.thumb_txtart);
                intent.putExtra(TextArtExtras.SEEKBAR_BACKGROUND, R.drawable.bg_seekbar1);
                intent.putExtra(TextArtExtras.SCREEN_BACKGROUND, R.drawable.bg_main);
                intent.putExtra(TextArtExtras.FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
                intent.putExtra(TextArtExtras.INPUT_FIELD_BACKGROUND, R.drawable.inputtextfield);
                // The result comes back to the textRequestCode case with an image path.
                startActivityForResult(intent, textRequestCode);
                break;
            case R.id.imageViewUndoClick:
                stickerView.setFreHandDrawMode(true);
                // Undo and redo act in freehand mode and hide the size bar.
                stickerView.undo();
                seekBarLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.imageViewRedoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.redo();
                seekBarLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.imgViewDrawFreehand:
                // Swaps the bottom toolbar for the freehand bar, slides it up and opens the color
                // picker.
                bottomBar.setVisibility(View.GONE);
                texturePanel.setVisibility(View.GONE);
                freeHandTopBar.setVisibility(View.VISIBLE);
                freeHandTopBar.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(),
                        R.anim.bottom_to_up_anim));
                stickerView.setFreHandDrawMode(true);
                toggleColorPicker();
                break;
            case R.id.imageViewChangeTexture:
                // The texture panel opens only from the main toolbar state.
                if (bottomBar.isShown()) {
                    // Tiles were set GONE one by one when the panel last closed, so the whole
                    // subtree is made visible again.
                    showViewTree(textureContainer);
                    bottomBar.setVisibility(View.GONE);
                    texturePanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imgViewSave:
                try {
                    // Saving requires the view to report a target sticker; otherwise a toast
                    // explains what to do.
                    if (stickerView.hasTargetSticker()) {
                        // Freehand mode is turned off before the view is captured.
                        stickerView.setFreHandDrawMode(false);
                        Bitmap finalBitmap = captureCollage();
                        // SaveImageTask receives the cropped bitmap and the progress panel that
                        // onBackPressed checks.
                        new SaveImageTask(this, finalBitmap,
                                (LinearLayout) findViewById(R.id.layout_progress))
                                .execute();

                    } else {
                        Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                    Toast.makeText(this, R.string.unable_to_save_collage_please_check_disk_space,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imageViewBrushSize:
                stickerView.setFreHandDrawMode(true);
                // Toggles the size bar between VISIBLE and INVISIBLE.
                if (seekBarLayout.isShown()) {
                    seekBarLayout.setVisibility(View.INVISIBLE);
                } else {
                    seekBarLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imageViewTextureDone:
                if (texturePanel.isShown()) {
                    // The panel slides down: its tiles are hidden when the animation starts, and
                    // the panel becomes GONE when it ends. The toolbar is shown right away.
                    Animation slideDown = AnimationUtils
                            .loadAnimation(getApplicationContext(),
                                    R.anim.top_to_bottom_anim);
                    slideDown
                            .setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    hideViewTree(textureContainer);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    texturePanel
                                            .setVisibility(View.GONE);
                                }
                            });
                    texturePanel
                            .startAnimation(slideDown);
                    bottomBar
                            .setVisibility(View.VISIBLE);
                    stickerView.setFreHandDrawMode(false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * on create initialiser
     **/
    @Override
    public void onCreate(Bundle savedInstanceState) {

        int defaultTexture;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        // Ads load only when the in-app purchase is missing; otherwise the banner is hidden.
        adView = (AdView) findViewById(R.id.adView);
        if (!BillingHelper.isInAppPurchased(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        drawingScreen = (RelativeLayout) findViewById(R.id.parent_drawing_screen);
        // Creates the effects and cache directories if they are missing; the cache directory is
        // later used to build effect output paths.
        workDir = new File(CollageFrames.create(this).effectDir);
        if (!workDir.exists()) {
            workDir.mkdirs();
        }
        File f = new File(CollageFrames.create(this).cacheDir);
        if (!f.exists()) {
            f.mkdirs();
        }

        frameResId = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without a "frame" extra, frameResId stays 0.
            if (extras.containsKey("frame")) {
                frameResId = extras.getInt("frame");
            }
        }

        stickerView = (StickerView) findViewById(R.id.sticker);

        // Runs once, after the first layout, so the default brush is set when the view has its
        // size.
        drawingScreen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so later layouts do not reset the brush.
                drawingScreen.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                //initialize drawing settings as default by intializing object of class DrawingBrush
                DrawingBrush drawingBrush = new DrawingBrush();
                drawingBrush.setColor(ColorPrefs.getColor(StickerActivity.this));
                // Default brush: saved color, size 15, hardness 15, and opacity
                // Color.alpha(Color.RED), which is 255 (fully opaque).
                drawingBrush.setSize(15);
                drawingBrush.setHardness(15f);
                drawingBrush.setStyle(BrushStyles.DRAWING);
                drawingBrush.setOpacity(Color.alpha(Color.RED));
                stickerView.setDrawingObject(drawingBrush);

                stickerView.invalidate();

            }
        });
        // This activity receives item taps and empty-slot taps from the view.
        stickerView.setOnTapListener(this);
        stickerView.setOnButtonClickListener(this);
        texturePanel = (RelativeLayout) findViewById(R.id.layoutTexture);
        texturePanel.setVisibility(View.GONE);
        textureContainer = (LinearLayout) findViewById(R.id.containerTexture);
        bottomBar = (LinearLayout) findViewById(R.id.layoutbottomBar);
        freeHandTopBar = (View) findViewById(R.id.layouttopBarFreeHand);
        seekBarLayout = (LinearLayout) findViewById(R.id.seekbar_layout);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The screen size is used for the random text positions, scaled loads, rect mapping and
        // the intent-image texture size.
        screenSize = getScreenSize(windowManager.getDefaultDisplay());

        // frameResId holds a drawable resource id. A failed decode returns null because
        // decodeResourceBitmap swallows the exception.
        Bitmap frameBitmap = decodeResourceBitmap(frameResId, true);

        // The add-photo icon is decoded at its pixel size and passed to setPointsToCollage below.
        Bitmap pendingbm = decodeResourceBitmap(
                R.drawable.ic_addphoto_normal, false);

        // The background must be set before createTiledBackground, which reads it to size and mask
        // the texture.
        stickerView.setBackgroundBitmap(frameBitmap);
        stickerView.invalidate();
        Random rand = new Random();
        // nextInt(7) gives an index from 0 to 6, so textures must hold at least seven entries.
        textureIndex = CollageFrames.textures[rand.nextInt(7)];
        defaultTexture = textureIndex;
        Bitmap textureBm = createTiledBackground(
                defaultTexture);
        if (textureBm != null) {
            stickerView.setTexture(textureBm);
            stickerView.invalidate();
        }
        brushSizeSeekBar = (SeekBar) findViewById(R.id.seekbar_brushsize);
        // The range is 0..50 and starts at 10; onProgressChanged clamps anything below 10 up to
        // 10, so 0 through 9 all give a brush size of 10.
        brushSizeSeekBar.setMax(50);
        brushSizeSeekBar.setProgress(10);
        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                brushSize = progress;
                if (brushSize < 10) {
                    brushSize = 10;
                }
                stickerView.setBrushSize(brushSize);
            }
        });
        // Builds the texture tiles once textureContainer has been found.
        populateTextureCategories();
        // Gives the view the frame id, the add-photo placeholder and the screen size.
        stickerView.setPointsToCollage(frameResId, pendingbm, screenSize);
        // The dialog must exist before IntentImageLoader's onPreExecute shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(getString(R.string.creating_collage));
        new IntentImageLoader().execute();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // secondColorMode re-colors the last text item with "color_2"; otherwise "color_1" becomes
        // the draw color. Both default to white.
        if (secondColorMode) {
            drawColor = prefs.getInt("color_2", Color.WHITE);
            replaceLastImage(null, drawColor);
        } else {
            drawColor = prefs.getInt("color_1", Color.WHITE);
            stickerView.setDrawColor(drawColor);
        }
        // An available ad is also shown on entry.
        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd(this);
        }
        // Applies drawColor to the view after either branch above.
        stickerView.setDrawColor(drawColor);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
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

    /**
     * Fills a bitmap with the repeated pattern. Without an intent image it matches the
     * background's size and is masked by the background; with one it covers the screen size
     * without a mask.
     */
    protected Bitmap createTiledBackground(int patternResourceId) {
        Bitmap inputBitmap = null;
        Bitmap textureBitmap = null;
        int width = 0, height = 0;
        if (!hasIntentImage) {
            inputBitmap = stickerView.getBitmap();
            // Null when the view has no background, which callers turn into a toast or skip.
            if (inputBitmap == null) {
                return null;
            }
            width = inputBitmap.getWidth();
            height = inputBitmap.getHeight();
        } else {
            width = screenSize.x;
            height = screenSize.y;
        }
        Rect rect = new Rect(0, 0, width, height);

        // The cast requires the texture resource to be a bitmap drawable.
        BitmapDrawable tileDrawable = (BitmapDrawable) getResources()
                .getDrawable(patternResourceId);
        // REPEAT on both axes makes the small pattern fill the whole rect.
        tileDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        // ARGB_8888 keeps an alpha channel, which the DST_IN pass below needs.
        textureBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas textureCanvas = new Canvas(textureBitmap);
        tileDrawable.setBounds(rect);
        tileDrawable.draw(textureCanvas);
        if (!hasIntentImage && inputBitmap != null) {
            Paint clipPaint = new Paint();
            clipPaint.setDither(true);
            // DST_IN keeps the drawn texture only where the background bitmap is opaque, scaling
            // the texture's alpha by the background's alpha.
            clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            textureCanvas.drawBitmap(inputBitmap, (Rect) null, rect, clipPaint);
        }
        return textureBitmap;
    }

    /**
     * Task to load the image passed in the intent into the drawing screen
     **/
    class IntentImageLoader extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {

            // Only the intent's data uri is considered, so the list holds at most one entry.
            Intent i = getIntent();
            ArrayList<Uri> imageUriList = new ArrayList<Uri>();
            if (i.getData() != null) {
                imageUriList.add(i.getData());
            }
            if (imageUriList.size() > 0) {
                // Set on the worker thread before items are added; createTiledBackground and case
                // 200 use it to choose their sizes.
                hasIntentImage = true;
                try {
                    Resources r = getResources();
                    Bitmap bm = null;
                    for (int ind = 0; ind < imageUriList.size(); ind++) {
                        bm = null;
                        if (ind < imageUriList.size()) {
                            // Requests a 300 by 300 version of the passed image.
                            bm = BitmapLoader.loadScaledBitmap(getBaseContext(), imageUriList.get(ind), 300, 300);
                        }
                        final ImageItem imageItem = new ImageItem(bm, r);
                        imageItem.setUri(imageUriList.get(ind));
                        // Unlike slot photos, the passed image is unlocked and touchable.
                        imageItem.setLocked(false);
                        imageItem.setTouchable(true);
                        // The view is changed on the main thread, where it is drawn.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stickerView.addImage(imageItem);
                                // No bounds are given, so placement is left to the view.
                                stickerView.updateTopSticker(getBaseContext(), null);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    e.toString();
                    // 0 signals failure; onPostExecute then shows a toast and closes the screen.
                    return 0;
                }
            }
            return 1;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, so the dialog is up before the background work
            // starts.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A failed load closes the screen; success redraws with the added image.
            if (result == 0) {
                Toast.makeText(StickerActivity.this,
                        R.string.unable_to_create_collage, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                stickerView.invalidate();
            }
        }
    }
}
