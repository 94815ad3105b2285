/*
 * Runs a free-form collage editor whose canvas, a StickerViewFreeCollage, holds photos
 * (CollageImage), stickers (FreeCollageSticker) and text objects over a tiled texture background,
 * and also takes freehand brush strokes. Toolbar clicks open child activities for picking a photo,
 * stickers, text art and photo effects, and onActivityResult sends each request code to the
 * routine that decodes the result and adds it to the canvas. The fields selectedUris,
 * pendingIndex, savePath and selectedImage carry state from a request to its result. Photos passed
 * in through the intent load only after the first layout pass, because their scaling uses the
 * view's laid-out size. Saving draws the view into a bitmap and hands it to SaveImageTask.
 */
package com.km.photo.mixer.freecollage;

import com.dexati.adclient.AdClient;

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
import android.util.Log;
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
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.ImageLoader;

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
import com.km.photo.mixer.EffectsActivity;
import com.km.photo.mixer.R;
import com.km.photo.mixer.SaveImageTask;
import com.km.photo.mixer.autocollageservice.CollageLayouts;
import com.km.photo.mixer.autocollageservice.CollagePrefs;
import com.km.photo.mixer.freecollage.bean.ProgressListener;
import com.km.photo.mixer.freecollage.bean.RoundedImageView;
import com.km.photo.mixer.freecollage.model.CollageEvents;
import com.km.photo.mixer.freecollage.model.CollageImage;
import com.km.photo.mixer.freecollage.model.FreeCollageSticker;
import com.km.photo.mixer.freecollage.model.FreeCollageText;
import com.km.photo.mixer.iap.BillingHelper;
import com.km.photo.mixer.filmstrips.BitmapLoader;
import com.km.photo.mixer.prefs.ColorPrefs;
import com.km.photo.mixer.layers.AppPrefs;
import com.km.photo.mixer.layers.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as the canvas's tap listener (onTap), the toolbar's click handler (onClick), a
 * ProgressListener whose onProgress adds a sticker from a drawable resource id, and the brush
 * listener that receives brushes from the color picker.
 */
public class StickerActivityFreeCollage extends Activity implements
        StickerViewFreeCollage.OnTapListener, OnClickListener, ProgressListener, OnBrushChangeListener {

    /**
     * Set in onCreate from the effect directory of CollageFrames, and created there if missing.
     */
    private static File saveDir;
    /**
     * Request code of the gallery pick. Its result brings one image, read with data.getData().
     */
    private static final int PHOTO_RESULT = 100;
    private RelativeLayout parentLayout;
    /**
     * Built once in onCreate. It is shown in LoadImagesTask.onPreExecute and dismissed in its
     * onPostExecute.
     */
    private ProgressDialog creatingDialog = null;
    private View freehandBar;
    private ProgressDialog waitDialog;
    private ProgressDialog savingDialog;
    private View colorView;
    private RelativeLayout colorContainer;
    AdView adView = null;
    /**
     * Replaced by a new controller on every toggleColorPicker call. onBackPressed dismisses it if
     * it is showing and otherwise releases it.
     */
    public DrawingController colorPicker;

    private LinearLayout brushSizeLayout;
    private View textureOption;
    private LinearLayout textureContainer;
    /**
     * Set by onTap and by the effects button. The effects result (request 200) finds the canvas
     * item equal to this object and gives it the edited bitmap.
     */
    private Object selectedImage;

    /**
     * The five brush fields are copied from the brush given to onBrushChanged. brushSpacing
     * actually holds the brush style value.
     */
    private int brushColor;
    private int brushSize;
    private int brushOpacity;
    private int brushHardness;
    private int brushSpacing;

    /**
     * Null until the first onBrushChanged. toggleColorPicker passes it to each new
     * DrawingController, so the picker reopens with the last brush.
     */
    private BrushParams brushSettings;

    private DrawingObject drawingBrush;

    /**
     * Shows a wait dialog, then loads each sticker path on a background thread with ImageLoader's
     * blocking loader and adds it centred on the canvas. A null list adds nothing. A path that
     * fails to load is skipped, and the rest still load.
     */
    private void addStickers(final ArrayList<String> paths) {
        waitDialog = new ProgressDialog(this);
        waitDialog.setTitle(getString(R.string.please_wait));
        waitDialog.setMessage(getString(R.string.loading));
        waitDialog.show();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (paths != null) {
                    for (int i = 0; i < paths.size(); i++) {
                        // loadImageSync blocks, which is why it runs inside doInBackground and not
                        // on the UI thread.
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(paths.get(i));
                        if (bitmap != null) {
                            FreeCollageSticker freeCollageSticker = new FreeCollageSticker(bitmap, getResources());
                            stickerView.addImage(freeCollageSticker);
                            int[] pos = new int[2];
                            // Centres the sticker with integer division: a 1080x1600 view and a
                            // 400x300 bitmap give pos (340, 650).
                            pos[0] = stickerView.getWidth() / 2 - bitmap.getWidth() / 2;
                            pos[1] = stickerView.getHeight() / 2 - bitmap.getHeight() / 2;

                            stickerView.placeImage(
                                    StickerActivityFreeCollage.this,
                                    true, pos
                            );
                        }
                    }
                }
                return null;
            }

            // The canvas is redrawn once here, on the UI thread, after every sticker has been
            // added from the worker thread.
            @Override
            protected void onPostExecute(Void result) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                stickerView.invalidate();
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Options dialog for a tapped item that is not a FreeCollageSticker: delete, open in the
     * effects screen, or cancel. The change-photo row is hidden. The dialog cannot be cancelled
     * from outside, so only its buttons close it.
     */
    private void showImageOptionsDialog(final Object image, CollageEvents.EventListener touchPoint) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog);

        ImageView imageViewDeletePhoto = (ImageView) dialog
                .findViewById(R.id.imageViewDeletePhoto);
        LinearLayout layoutChangePhoto = (LinearLayout) dialog
                .findViewById(R.id.layoutChangePhoto);
        layoutChangePhoto.setVisibility(View.GONE);
        ImageView imageViewEffectPhoto = (ImageView) dialog
                .findViewById(R.id.imageViewFilterPhoto);
        ImageView imageViewCancel = (ImageView) dialog
                .findViewById(R.id.imageViewCancel);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.show();

        imageViewDeletePhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerView.removeImage(image);
                dialog.dismiss();
            }
        });

        // Opens the effects screen for this item. The target is stored in selectedImage and the
        // output path in savePath, and the result comes back under request code 200, where both
        // are read.
        imageViewEffectPhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedImage = image;
                // The time-stamped name is appended straight onto cacheDir, so cacheDir must end
                // with a path separator for the file to land inside it.
                File outFile = new File(CollageFrames.create(StickerActivityFreeCollage.this).cacheDir
                        + System.currentTimeMillis() + ".jpeg");
                savePath = outFile.getAbsolutePath();
                // The cast needs the tapped item to be a CollageImage. getUri supplies the source
                // image for the effects screen.
                Uri contentUri = ((CollageImage) image).getUri();

                Intent i = new Intent();
                i.setData(contentUri);
                i.putExtra("savepath", savePath);
                i.setClass(StickerActivityFreeCollage.this,
                        EffectsActivity.class);
                i.putExtra(CollageFrames.orientationKey, false);

                startActivityForResult(i, 200);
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

    /**
     * Holds the photo Uris for LoadImagesTask. onCreate fills it from the stored auto-collage
     * list, a gallery result replaces it with the one picked Uri, and onBackPressed clears it.
     */
    ArrayList<Uri> selectedUris;

    /**
     * Confirmation dialog shown when a sticker is tapped. Yes removes that object from the canvas;
     * No only closes the dialog.
     */
    private void showDeleteConfirmDialog(final Object image, CollageEvents.EventListener touchPoint) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.layout_delete_confirmation_dialog, null, false);
        alertDialog.setView(dialoglayout);
        Button btnNo = (Button) dialoglayout.findViewById(R.id.buttonDialogNo);
        Button btnYes = (Button) dialoglayout.findViewById(R.id.buttonDialogYes);
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        btnYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerView.removeImage(image);
                dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Decodes the file at full size with BitmapFactory and adds it as a centred sticker. The
     * text-art result is added this way. If decoding returns null, nothing is added.
     */
    private void addImageFromPath(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            FreeCollageSticker freeCollageSticker = new FreeCollageSticker(bitmap, getResources());
            stickerView.addImage(freeCollageSticker);
            int[] pos = new int[2];
            pos[0] = stickerView.getWidth() / 2 - bitmap.getWidth() / 2;
            pos[1] = stickerView.getHeight() / 2 - bitmap.getHeight() / 2;
            stickerView.placeImage(
                    StickerActivityFreeCollage.this,
                    true, pos
            );
            stickerView.invalidate();
        }
    }

    /**
     * Rebuilds the topmost canvas item when it is a FreeCollageText. It keeps the caption, the
     * integer text size and the snapshot, and changes the color and image path. A color of 0 keeps
     * the old color and a null imgpath keeps the old path. Other item types, or an empty canvas,
     * are left alone.
     */
    private void replaceLastImage(String imgpath, int color) {
        Random rndGen = new Random();
        Point p = screenSize;
        int px = (int) (p.x * 0.25);
        int py = (int) (p.y * 0.25);
        // random position
        int pasteX = px + rndGen.nextInt(p.x - px - 100);
        int pasteY = py + rndGen.nextInt(p.y - py - 100);

        Resources resources = getResources();
        if (stickerView.getImages().size() > 0) {
            Object o = stickerView.getImages().get(stickerView.getImages().size() - 1);
            if (o instanceof FreeCollageText) {
                if (color == 0) {
                    color = ((FreeCollageText) o).getColor();
                }

                if (imgpath == null) {
                    imgpath = ((FreeCollageText) o).getFilePath();
                }

                FreeCollageText freeCollageText = (FreeCollageText) o;
                String text = freeCollageText.getCaption();
                String hexColor = colorToHex(color);
                int fontSize = (int) freeCollageText.getTextSize();
                CollageImage.Snapshot r = freeCollageText.getSnapshot();

                // The old object is removed before the new one is added, so the replacement
                // becomes the last (topmost) item, just as the old one was.
                stickerView.getImages().remove(o);

                FreeCollageText newTextObj = new FreeCollageText(imgpath,
                        text, fontSize, color, hexColor, resources,
                        getBaseContext());
                newTextObj.setMovable(true);
                newTextObj.setEditable(true);
                stickerView.addImage(newTextObj);
                // The target box is 100 px wide and 50 px tall, ending at the random pasteY.
                RectF area = new RectF(pasteX, pasteY - 50, pasteX + 100,
                        pasteY);
                stickerView.placeImageInRect(
                        StickerActivityFreeCollage.this, area);
                // The old snapshot is set after placeImageInRect, so it is the last state applied
                // to the new object.
                if (r != null) {
                    newTextObj.setSnapshot(r);
                }
                stickerView.invalidate();
            }
        }

    }

    /**
     * Adds one round thumbnail per entry of CollageFrames.textures to the texture strip. Each view
     * id is its array index plus 1000, and the click handler subtracts 1000 to find the entry
     * again: id 1003 selects textures[3].
     */
    private void buildTextureList() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < CollageFrames.textures.length; i++) {
            RelativeLayout category = (RelativeLayout) inflater.inflate(R.layout.free_collage_layout_category, null);
            RoundedImageView iconThumb = (RoundedImageView) category.findViewById(R.id.circularImageView);
            category.setId(i + 1000);
            category.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View item) {
                    int idx = item.getId() - 1000;
                    int texture = CollageFrames.textures[idx];
                    // textureIndex receives the drawable resource id, not the array position.
                    // onCreate and the text-art extra use the same kind of value.
                    textureIndex = texture;
                    Bitmap tex = createTexture(texture);

                    // When createTexture returns null (out of memory), the canvas keeps its
                    // previous texture.
                    if (tex != null) {
                        stickerView.setTexture(tex);
                        stickerView.invalidate();
                    }
                }
            });
            iconThumb.setImageResource(CollageFrames.textures[i]);
            textureContainer.addView(category);
        }
    }

    /**
     * Formats all 32 ARGB bits as eight uppercase hex digits: opaque red, 0xFFFF0000, gives
     * "#FFFF0000". %X prints a negative int as its unsigned bit pattern, so full alpha needs no
     * special case.
     */
    private String colorToHex(int color) {
        return String.format("#%08X",
                (0xFFFFFFFF & color));
    }

    /**
     * Depth-first: every descendant is set to GONE before the parent. The texture-done animation
     * uses this to clear the strip's contents while the panel slides out.
     */
    private void hideViewTree(View parent) {
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            final int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                hideViewTree(child);
            }
        }
        parent.setVisibility(View.GONE);
    }

    /**
     * Mirror of hideViewTree. It is needed when the texture panel reopens, because closing it left
     * every child GONE.
     */
    private void showViewTree(View parent) {
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            final int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                showViewTree(child);
            }
        }
        parent.setVisibility(View.VISIBLE);
    }

    /**
     * Treats the progress value as a drawable resource id, decodes that resource and adds it as a
     * centred sticker. A value that decodes to null adds nothing.
     */
    @Override
    public void onProgress(int progress) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), progress);
        if (bitmap != null) {
            FreeCollageSticker freeCollageSticker = new FreeCollageSticker(bitmap, getResources());
            stickerView.addImage(freeCollageSticker);
            int[] pos = new int[2];
            pos[0] = stickerView.getWidth() / 2 - bitmap.getWidth() / 2;
            pos[1] = stickerView.getHeight() / 2 - bitmap.getHeight() / 2;
            stickerView.placeImage(
                    StickerActivityFreeCollage.this,
                    true, pos
            );
            stickerView.invalidate();
        }

    }

    /**
     * Returns the full display size, not the canvas size. Where Display.getSize does not exist,
     * the call throws NoSuchMethodError and the older getWidth/getHeight values are used instead.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display d) {
        Point p = new Point();
        try {
            d.getSize(p);
        } catch (NoSuchMethodError e1) {
            p.x = d.getWidth();
            p.y = d.getHeight();
        }
        return p;
    }

    private LinearLayout bottomBar;
    private String title;
    private ImageView toolsButton;

    /**
     * Set to false by the color button. onCreate reads it to choose between recoloring the last
     * text item and setting the draw color.
     */
    private boolean isSecondColorMode;
    private int textureIndex;
    /**
     * Brush width from the seek bar, never below 10.
     */
    private int brushWidth;

    /**
     * Output file of the effects screen. It is set before that activity starts and set back to
     * null once its result is applied.
     */
    String savePath;

    /**
     * Display size from getScreenSize. createTexture, the layout points and the random text
     * placement all depend on it, so onCreate sets it before the first createTexture call.
     */
    private Point screenSize;
    private RelativeLayout hintLayout;

    private SeekBar brushSeekBar;
    /**
     * Index of a preset layout from the "index" extra, or -1 for free placement. LoadImagesTask
     * sets it back to -1 after one layout load.
     */
    private int pendingIndex;
    private Context appContext;

    private StickerViewFreeCollage stickerView;


    /**
     * Request codes of the text-art and sticker screens. The effects screen uses the literal 200.
     */
    private final int textRequestCode = 1100;
    private final int stickerRequestCode = 1001;

    /**
     * Called when any of the child activities returns a result.
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK leaves the canvas unchanged and marks this activity's
        // own result as cancelled.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // The list is replaced, not extended, so only the newly picked photo is loaded.
                // Whether it is placed freely or on a layout point depends on pendingIndex at that
                // moment.
                case PHOTO_RESULT:

                    try {
                        selectedUris = new ArrayList<Uri>();
                        if (resultCode == RESULT_OK && data != null) {

                            Log.e("Image List Size", "" + selectedUris.size());

                            selectedUris.add(data.getData());

                            if (selectedUris != null) {
                                new LoadImagesTask().execute();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The picker returns its paths under "StickerpathList". A null intent throws
                // inside the try, the exception is caught and printed, and nothing is added.
                case stickerRequestCode:
                    try {
                        ArrayList<String> paths = data.getStringArrayListExtra(
                                "StickerpathList");

                        if (paths != null) {
                            addStickers(paths);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // The text-art screen returns a rendered image path under "textimgurl", which is
                // added like a sticker. The tools button is shown again whether or not a path came
                // back.
                case textRequestCode:
                    try {
                        if (resultCode == Activity.RESULT_OK) {
                            if (data != null) {
                                String path = data
                                        .getStringExtra("textimgurl");
                                if (path != null) {
                                    addImageFromPath(path);
                                }
                            }
                        }
                        toolsButton.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // Applies an effects result. The saved file is decoded within a 300x300 bound, and
                // the canvas item equal to selectedImage gets that bitmap, a FileProvider content
                // Uri for the file and its changed flag. The loop stops at the first match.
                case 200:

                    try {

                        if (data != null) {
                            Bundle b = data.getExtras();
                            if (b != null) {
                                b.getBoolean("bitmapchanged");
                            }
                        }

                        Bitmap bit = BitmapLoader.decodeFile(this, savePath, 300, 300);

                        Uri uri = null;
                        for (Object object : stickerView.getImages()) {
                            if (object.equals(selectedImage)) {
                                ((CollageImage) object).setBitmap(bit);

                                // The authority is the package name plus ".FileProvider". It must
                                // match a provider the app declares, or getUriForFile throws, and
                                // the catch below would skip the rest of this update.
                                uri = FileProvider.getUriForFile(
                                        this,
                                        getPackageName() + ".FileProvider",
                                        new File(savePath));

                                ((CollageImage) object).setUri(uri);
                                ((CollageImage) object).setChanged(true);
                                break;
                            }
                        }
                        stickerView.invalidate();

                        // Cleared so that a later result cannot reuse this file path.
                        savePath = null;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        } else {
            try {
                setResult(RESULT_CANCELED);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Click target declared in the layout for the on-screen back arrow.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Closes one layer per press. The color picker is handled first; then the first open panel is
     * closed, checked in the order freehand bar, texture panel, tools bar. Only when none of these
     * is shown and the progress layout is not visible does the activity clean up and finish.
     * SaveImageTask is given that progress layout, so back does not exit while it is visible.
     */
    @Override
    public void onBackPressed() {
        /* Close freehand and also close color picker if opened */
        if (colorPicker != null && colorPicker.isShowing()) {
            colorContainer.setClickable(false);
            colorContainer.removeView(colorView);
            colorPicker.dismiss();
        } else if (colorPicker != null) {
            colorPicker.release();
        }

        stickerView.setFreHandDrawMode(false);
        stickerView.setFreHandDrawMode(false);
        if (freehandBar.isShown()) {
            freehandBar.setVisibility(View.GONE);
            freehandBar.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.top_to_bottom_anim));
            toolsButton.setVisibility(View.VISIBLE);
        } else if (textureOption.isShown()) {
            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim);
            bottomUp.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    textureOption.setVisibility(View.GONE);
                }
            });

            textureOption.startAnimation(bottomUp);

            toolsButton.setVisibility(View.VISIBLE);
        } else if (bottomBar.isShown()) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.top_to_bottom_anim));
            toolsButton.setVisibility(View.VISIBLE);
        } else if (findViewById(R.id.layout_progress).getVisibility() != View.VISIBLE) {
            if (com.dexati.adclient.AdClient.isAdAvailable(getApplication())) {
                com.dexati.adclient.AdClient.showAd(this);
            }
            deleteRecursive(new File(CollageFrames.create(this).cutDir));
            stickerView.recycleAll();
            ImageLoader.getInstance().clearDiscCache();
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            System.gc();
            finish();
        }

        // Runs on every back press, including the ones that only close a panel.
        if (selectedUris != null && selectedUris.size() > 0) {
            selectedUris.clear();
            selectedUris = null;
        }
    }

    /**
     * Dispatches the toolbar buttons. Most cases first hide the other panels and set freehand mode
     * to fit the tool being opened.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.imageViewAddText:
                bottomBar.setVisibility(View.GONE);
                toolsButton.setVisibility(View.GONE);
                freehandBar.setVisibility(View.GONE);
                textureOption.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                toolsButton.setVisibility(View.VISIBLE);
                stickerView.setFreHandDrawMode(false);
                // Opens the text-art screen, styled through the TextArtExtras keys. The current
                // texture resource is passed even though USE_TEXTURE is false. The result returns
                // under textRequestCode.
                i = new Intent(this, TextArtActivity_New.class);
                i.putExtra(TextArtExtras.SHOW_TITLE, false);
                i.putExtra(TextArtExtras.BACK_ICON, R.drawable.ic_back);
                i.putExtra(TextArtExtras.DONE_ICON, R.drawable.selector_done_sticker);
                i.putExtra(TextArtExtras.TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
                i.putExtra(TextArtExtras.TAB_BACKGROUND_SELECTED, R.drawable.tab_selectbackground_selected);
                i.putExtra(TextArtExtras.SHOW_ADS, false);
                i.putExtra(TextArtExtras.TEXTURE, textureIndex);
                i.putExtra(TextArtExtras.USE_TEXTURE, false);
                i.putExtra(TextArtExtras.SEEKBAR_THUMB, R.drawable.thumb_txtart);
                i.putExtra(TextArtExtras.SEEKBAR_BACKGROUND, R.drawable.bg_seekbar1);
                i.putExtra(TextArtExtras.MAIN_BACKGROUND, R.drawable.bg_main);
                i.putExtra(TextArtExtras.FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
                i.putExtra(TextArtExtras.INPUT_BACKGROUND, R.drawable.inputtextfield);
                startActivityForResult(i, textRequestCode);
                break;
            // Leaves freehand drawing: drawing mode off, brush-size slider hidden, freehand bar
            // closed if shown.
            case R.id.imageViewDoneClick:
                toolsButton.setVisibility(View.VISIBLE);
                stickerView.setFreHandDrawMode(false);
                brushSizeLayout.setVisibility(View.INVISIBLE);
                if (freehandBar.isShown()) {
                    freehandBar.setVisibility(View.GONE);
                }
                break;
            // Slides the texture panel out. Its children are hidden when the animation starts and
            // the panel itself when it ends.
            case R.id.imageViewTextureDone:
                if (textureOption.isShown()) {
                    Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim);
                    myAnim.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                            hideViewTree(textureContainer);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            textureOption.setVisibility(View.GONE);
                        }
                    });

                    textureOption.startAnimation(myAnim);

                    toolsButton.setVisibility(View.VISIBLE);
                    stickerView.setFreHandDrawMode(false);
                }
                break;
            // Opens the texture panel with a slide-up. showViewTree undoes the child hiding done
            // on close.
            case R.id.imageViewTexture:
                bottomBar.setVisibility(View.GONE);
                toolsButton.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                freehandBar.setVisibility(View.GONE);

                textureOption.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim));
                textureOption.setVisibility(View.VISIBLE);
                showViewTree(textureContainer);
                break;
            // Turns drawing mode on and opens the color picker in first-color mode.
            case R.id.imageViewColorbtn:
                stickerView.setFreHandDrawMode(true);
                brushSizeLayout.setVisibility(View.INVISIBLE);
                isSecondColorMode = false;
                toggleColorPicker();
                break;

            // Saves only when the canvas has items. isSaving is true only during the synchronous
            // draw in captureCollage. A null bitmap means allocation failed and shows a toast
            // instead of starting SaveImageTask.
            case R.id.imageViewSave:
                bottomBar.setVisibility(View.GONE);
                toolsButton.setVisibility(View.VISIBLE);
                freehandBar.setVisibility(View.GONE);
                textureOption.setVisibility(View.GONE);
                if (stickerView.hasImages()) {
                    stickerView.setFreHandDrawMode(false);
                    stickerView.isSaving = true;
                    Bitmap bitmap = captureCollage();
                    stickerView.isSaving = false;
                    if (bitmap != null) {
                        SaveImageTask saveImageTask = new SaveImageTask(this, bitmap, (LinearLayout) findViewById(R.id.layout_progress));
                        saveImageTask.execute();
                    } else {
                        Toast.makeText(
                                StickerActivityFreeCollage.this,
                                R.string.unable_to_save_collage_please_check_disk_space,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
                }
                break;
            // Counts only CollageImage items, so stickers and text do not count toward the limit
            // of 15 photos. At the limit a toast is shown and no picker opens.
            case R.id.imageViewOpenImage:
                int count = 0;
                for (int j = 0; j < stickerView.getImages().size(); j++) {
                    if ((stickerView.getImages().get(j) instanceof CollageImage)) {
                        count++;
                    }
                }

                int maxphotoLimit = 15;

                if(count < maxphotoLimit) {
                    toolsButton.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);

                    // When the package named here is installed and the user has not chosen the
                    // default gallery, the pick is sent to that package. Otherwise any app
                    // handling ACTION_GET_CONTENT for images can answer. If resolveActivity finds
                    // no handler, nothing starts and no message is shown.
                    if (PackageUtils.isPackageInstalled(
                            getApplicationContext(), "com.google.android.apps.photos") && !AppPrefs.isDefaultGallerySelected(this)) {
                        i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.setPackage("com.google.android.apps.photos");
                        i.setType("image/*");
                        if (i.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(i, PHOTO_RESULT);
                        }
                    } else {
                        i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.setType("image/*");
                        if (i.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(i, PHOTO_RESULT);
                        }

                    }
                }else {
                    Toast toast = Toast.makeText(appContext,getString(R.string.msg_onClick_add_photo_onFreeForm_img_limit), Toast.LENGTH_SHORT);
                    toast.show();
                }

                break;
            // Opens the freehand bar with a slide-up, turns drawing mode on and opens the color
            // picker along with it.
            case R.id.imageViewDrawFreehand:
                bottomBar.setVisibility(View.GONE);
                toolsButton.setVisibility(View.GONE);
                textureOption.setVisibility(View.GONE);
                freehandBar.setVisibility(View.VISIBLE);
                freehandBar.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.bottom_to_up_anim));
                stickerView.setFreHandDrawMode(true);
                toggleColorPicker();

                break;
            // Undo and redo turn drawing mode on before acting and close the brush-size slider.
            case R.id.imageViewUndoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.undo();
                brushSizeLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.imageViewRedoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.redo();
                brushSizeLayout.setVisibility(View.INVISIBLE);
                break;
            // Toggles the brush-size slider. It stays in the layout as INVISIBLE rather than GONE.
            case R.id.imageViewBrushSize:
                stickerView.setFreHandDrawMode(true);
                if (brushSizeLayout.isShown()) {
                    brushSizeLayout.setVisibility(View.INVISIBLE);
                } else {
                    brushSizeLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Opens the sticker category screen with its button and bar drawables. clearAnimation
            // stops a running texture-panel animation before the panel is hidden. Results return
            // under stickerRequestCode.
            case R.id.imageViewSticker:
                bottomBar.setVisibility(View.GONE);
                toolsButton.setVisibility(View.VISIBLE);
                stickerView.setFreHandDrawMode(false);
                textureOption.clearAnimation();
                textureOption.setVisibility(View.GONE);
                freehandBar.setVisibility(View.GONE);

                i = new Intent(this, StickerCategoryActivity.class);
                i.putExtra("back_button", R.drawable.ic_backarrow);
                i.putExtra("done_button", R.drawable.selector_done_btn_large);
                i.putExtra("top_bar", R.drawable.bg_tab);
                startActivityForResult(i, stickerRequestCode);
                break;
            default:
                break;
        }
    }

    /**
     * Click target from the layout that hides the hint overlay.
     */
    public void onClickCloseHint(View view) {
        hintLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows or hides the tools bar, with a slide-up or slide-down to match.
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

    /**
     * The order matters. screenSize is read before the first createTexture call, and the layout
     * listener is registered before selectedUris is filled; the listener runs only after layout,
     * when the list is complete and the canvas has a size.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_free_collage);

        adView = (AdView) findViewById(R.id.adView);
        // The banner loads only when the in-app purchase is absent, and is removed from layout
        // otherwise.
        if (!BillingHelper.isInAppPurchased(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        appContext = this;
        savingDialog = new ProgressDialog(appContext);
        savingDialog.setMessage(getString(R.string.saving_image));
        savingDialog.setCancelable(false);

        parentLayout = (RelativeLayout) findViewById(R.id.parent_drawing_screen);

        // Hides the soft keyboard if a view already has focus.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Intent i = getIntent();
        if (i != null) {
            title = i.getStringExtra("titleKey");
        }

        // Creates the effect directory on first run. A failed mkdirs is not reported here.
        saveDir = new File(CollageFrames.create(this).effectDir);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        toolsButton = (ImageView) findViewById(R.id.imageViewShowToolSDialog);
        toolsButton.setVisibility(View.VISIBLE);

        hintLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        stickerView = (StickerViewFreeCollage) findViewById(R.id.sticker);

        // Runs once, after the first layout pass. Before layout the canvas width and height are 0,
        // and LoadImagesTask sizes photos by them.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so that later layout passes do not add the
                // photos again.
                parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                DrawingBrush brush = new DrawingBrush();
                brush.setColor(
                        ColorPrefs.getColor(StickerActivityFreeCollage.this));
                // Default brush: saved color, size 15, hardness 15, drawing style.
                // Color.alpha(Color.RED) is 255, so the brush starts fully opaque.
                brush.setSize(15);

                brush.setHardness(15.0f);
                brush.setStyle(BrushStyles.DRAWING);
                brush.setOpacity(Color.alpha(Color.RED));

                stickerView.setDrawingObject(brush);
                stickerView.invalidate();
                // The photos of a collage load now, at the laid-out size of the view.
                if (selectedUris != null && selectedUris.size() > 0) {
                    new LoadImagesTask().execute();
                }
            }
        });

        stickerView.setOnTapListener(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads "color_2" or "color_1" from the default preferences, defaulting to white. The
        // second-color branch recolors the last text item through replaceLastImage.
        if (isSecondColorMode) {
            int newColor = preferences.getInt("color_2", Color.WHITE);
            replaceLastImage(null, newColor);
        } else {
            int color = preferences.getInt("color_1", Color.WHITE);
            stickerView.setDrawColor(color);
        }

        brushSeekBar = (SeekBar) findViewById(R.id.seekbar_brushsize);
        // The seek bar runs from 0 to 50, but the listener raises anything below 10 to 10, so the
        // brush width stays in 10..50. setProgress(10) runs before the listener is attached, so it
        // does not change the canvas brush.
        brushSeekBar.setMax(50);
        brushSeekBar.setProgress(10);

        brushSeekBar
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        if (progress < 10) {
                            progress = 10;
                        }
                        int brushWidth = progress;
                        StickerActivityFreeCollage.this.brushWidth = brushWidth;
                        stickerView
                                .setBrushSize(StickerActivityFreeCollage.this.brushWidth);
                    }
                });

        textureOption = (View) findViewById(R.id.teture_option);
        textureContainer = (LinearLayout) findViewById(R.id.containerTextures);
        buildTextureList();
        textureOption.setVisibility(View.GONE);
        bottomBar = (LinearLayout) findViewById(R.id.layoutBottomBar);
        freehandBar = findViewById(R.id.layouttopBarFreeHand);
        brushSizeLayout = (LinearLayout) findViewById(R.id.seekbar_layout);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenSize = getScreenSize(wm.getDefaultDisplay());

        // The "texture" extra is a drawable resource id. When it is absent (-1), a random entry of
        // CollageFrames.textures is used.
        textureIndex = getIntent().getIntExtra("texture", -1);
        if (textureIndex == -1) {
            textureIndex = pickRandom(CollageFrames.textures);
        }

        Bitmap tex = createTexture(textureIndex);

        if (tex != null) {
            stickerView.setTexture(tex);
            stickerView.invalidate();

        }

        creatingDialog = new ProgressDialog(this);
        creatingDialog.setTitle(R.string.please_wait);
        creatingDialog.setCancelable(false);
        creatingDialog.setMessage(getString(R.string.creating_collage));

        // A fresh empty list, filled here only with the files stored for the given collage path.
        // The layout listener then loads them, or does nothing if the list stays empty.
        selectedUris = new ArrayList<Uri>();
        // A collage of the auto-collage service opens with the photos it was made of.
        String collagePath = getIntent().getStringExtra("collage_path");
        if (collagePath != null && CollagePrefs.getStoredList(this, collagePath) != null) {
            for (String path : CollagePrefs.getStoredList(this, collagePath)) {
                selectedUris.add(Uri.fromFile(new File(path)));
            }
        }

        // Layout index for the stored photos. -1 means each photo is placed freely.
        pendingIndex = getIntent().getIntExtra("index", -1);
        if(com.dexati.adclient.AdClient.isAdAvailable(getApplication())) {
            com.dexati.adclient.AdClient.showAd(this);
        }
    }

    /**
     * Returns a uniformly random element. An empty array makes nextInt(0) throw
     * IllegalArgumentException.
     */
    public static int pickRandom(int[] arr) {
        return arr[new Random().nextInt(arr.length)];
    }

    /**
     * Draws the canvas view into a new ARGB_8888 bitmap of the view's own size. If allocation runs
     * out of memory, a toast is shown and null is returned, which the save handler treats as a
     * failure.
     */
    private Bitmap captureCollage() {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(stickerView.getWidth(),
                    stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Toast.makeText(
                    this,
                    getString(R.string.txt_unableto_save),
                    Toast.LENGTH_LONG).show();
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        stickerView.draw(canvas);
        return bitmap;

    }

    /**
     * Builds a new DrawingController from the saved color and the last brushSettings, which may be
     * null before any brush change. Its listener writes each picked color back to ColorPrefs. On
     * the show path, the color container is looked up, made clickable and given the picker view.
     */
    public void toggleColorPicker() {
        int currentColor = ColorPrefs.getColor(this);
        colorPicker = new DrawingController(this, currentColor, true,
                new DrawingController.OnColorChangeListener() {

                    @Override
                    public void onDismissed(DrawingController colorPicker) {
                        colorContainer.setClickable(false);
                    }

                    @Override
                    public void onColorChanged(DrawingController colorPicker, int color) {
                        ColorPrefs.setColor(
                                StickerActivityFreeCollage.this,
                                color);
                        colorContainer.setClickable(false);
                    }
                }, this, brushSettings);
        if (colorPicker.isShowing()) {
            colorContainer.removeView(colorView);
            colorPicker.dismiss();
        } else {
            colorView = colorPicker.getView();
            colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);
            colorContainer.setClickable(true);
            colorContainer.addView(colorView);
            colorPicker.show();
        }
    }

    /**
     * Records the tapped item; a null tap only clears the selection. Items are split by type:
     * stickers get the delete confirmation and every other item gets the options dialog. An open
     * tools bar is closed first.
     */
    @Override
    public void onTap(Object image, CollageEvents.EventListener touchPoint) {

        selectedImage = image;
        if (image != null) {
            if (bottomBar.isShown()) {
                bottomBar.setVisibility(View.GONE);
                bottomBar.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.top_to_bottom_anim));
            }

            if (selectedImage instanceof FreeCollageSticker) {
                showDeleteConfirmDialog(selectedImage, touchPoint);
            } else {
                showImageOptionsDialog(selectedImage, touchPoint);
            }

        }
    }

    /**
     * Applies the new brush to the canvas and copies its color, size, opacity, hardness and style
     * into a fresh BrushParams for the next picker. The argument must be a DrawingObject for the
     * cast to work.
     */
    @Override
    public void onBrushChanged(Object drawingBrush) {
        if (drawingBrush != null) {
            stickerView.setDrawingObject(drawingBrush);

            this.drawingBrush = ((DrawingObject) drawingBrush);

            brushColor = this.drawingBrush.getColor();
            brushSize = this.drawingBrush.getSize();
            brushOpacity = (int) this.drawingBrush.getOpacity();
            brushHardness = (int) this.drawingBrush.getHardness();
            brushSpacing = this.drawingBrush.getStyle();

            // A new BrushParams is built each time, so the next picker always starts from the
            // latest brush.
            this.brushSettings = new BrushParams();
            this.brushSettings.setColor(brushColor);
            this.brushSettings.setSize(brushSize);
            this.brushSettings.setOpacity(brushOpacity);
            this.brushSettings.setHardness(brushHardness);
            this.brushSettings.setStyle(brushSpacing);

        }
        colorContainer.setClickable(false);

    }

    /**
     * Loads every Uri in selectedUris onto the canvas in the background. pendingIndex selects one
     * of two modes: free placement as full-size photos, or stickers on preset layout points with a
     * random tilt. It returns 1 on success and 0 if any exception was thrown.
     */
    class LoadImagesTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            creatingDialog.show();

        }

        @Override
        protected Integer doInBackground(Void... params) {

            if (selectedUris != null) {

                try {
                    Resources resources = getResources();
                    // Free mode: each photo is scaled to fit the canvas size and added as an
                    // unselected, changed CollageImage with its Uri. placeImageInRect gets a null
                    // rect. The first photo that fails to decode ends the loop, so later Uris are
                    // skipped.
                    if (pendingIndex == -1) {
                        for (int i = 0; i < selectedUris.size(); i++) {

                            Bitmap bitmap = null;
                            if (i < selectedUris.size()) {
                                bitmap = com.km.photo.mixer.filmstrips.BitmapLoader.loadScaledBitmap(
                                        appContext, selectedUris.get(i), stickerView.getWidth(), stickerView.getHeight());
                            }

                            if (bitmap != null) {
                                final CollageImage collageImage = new CollageImage(bitmap, resources);
                                collageImage.setUri(selectedUris.get(i));
                                collageImage.setSelected(false);
                                collageImage.setChanged(true);

                                stickerView.addImage(collageImage);
                                stickerView.placeImageInRect(
                                        getBaseContext(), null);
                            } else {
                                int count = 0;
                                for (int j = 0; j < stickerView.getImages().size(); j++) {
                                    if ((stickerView.getImages().get(j) instanceof CollageImage)) {
                                        count++;
                                    }
                                }
                                int maxLimit = count * 0;
                                int count2 = 0;
                                for (int j = 0; j < stickerView.getImages().size(); j++) {
                                    if ((stickerView.getImages().get(j) instanceof CollageImage)) {
                                        if (count2 < maxLimit) {
                                            stickerView.recycleImage((CollageImage) stickerView.getImages().get(j));

                                            stickerView.removeImage(stickerView.getImages().get(j));
                                            count2++;
                                        }
                                    }
                                }
                                System.gc();
                                break;
                            }

                        }
                    } else {
                        // Layout mode asks CollageLayouts for one point per photo, based on the
                        // screen size, the photo count and the layout index. The list must have at
                        // least selectedUris.size() points, or points.get fails. pendingIndex is
                        // reset at once, so only this load uses the layout.
                        List<Point> points = CollageLayouts.getLayoutPoints(screenSize.x, screenSize.y, selectedUris.size(), pendingIndex);
                        pendingIndex = -1;
                        for (int i = 0; i < selectedUris.size(); i++) {
                            Bitmap bitmap = null;
                            if (i < selectedUris.size()) {
                                // Photos are bounded to half the canvas size in each direction so
                                // that several fit on the layout together.
                                bitmap = com.km.photo.mixer.filmstrips.BitmapLoader.loadScaledBitmap(
                                        appContext, selectedUris.get(i), (stickerView.getWidth() / 2), (stickerView.getHeight() / 2));
                            }
                            if (bitmap != null) {
                                final FreeCollageSticker freeCollageSticker = new FreeCollageSticker(bitmap, resources);
                                freeCollageSticker.setFirstLoad(true);
                                // Screen halves and thirds use integer division before the float
                                // cast. On 1080x1920 a 540x480 bitmap gives dx 1.0 and dy 1.333;
                                // the scaled height of 480 fits within 640, so scale is dx.
                                float dx = (float) (screenSize.x / 2) / bitmap.getWidth();
                                float dy = (float) (screenSize.y / 3) / bitmap.getHeight();
                                float minScale;
                                if (dx < dy) {
                                    minScale = dx;
                                } else {
                                    minScale = dy;
                                }
                                float scale = dx;
                                // If the height scaled by dx exceeds a third of the screen, dy is
                                // tried against a third of the width, and minScale is the last
                                // resort. For a 400x900 bitmap, dx 1.35 gives a height of 1215,
                                // which is too tall; dy 0.711 gives a width of 284, which is
                                // within 360, so scale is dy.
                                if (!(bitmap.getHeight() * dx <= screenSize.y / 3)) {
                                    if (bitmap.getWidth() * dy <= screenSize.x / 3) {
                                        scale = dy;
                                    } else {
                                        scale = minScale;
                                    }
                                }

                                stickerView.addImage(freeCollageSticker);

                                int[] pos = new int[2];

                                // Centres the bitmap on its layout point.
                                pos[0] = points.get(i).x - bitmap.getWidth() / 2;
                                pos[1] = points.get(i).y - bitmap.getHeight() / 2;

                                stickerView
                                        .placeImage(getBaseContext(), true,
                                                pos);

                                // random tilt between -80 and 80
                                Random rndGen = new Random();
                                // nextInt(80) yields 0 to 79, so after the sign flip the tilt lies
                                // in -79 to 79. It is passed to setPos divided by 360, so a
                                // tilt of 45 becomes 0.125.
                                int r1 = rndGen.nextInt(80);

                                boolean chooseNegative = !rndGen.nextBoolean();
                                if (chooseNegative) {
                                    r1 = -r1;
                                }

                                // Keeps the centre set by placeImage and applies the chosen scale
                                // to both axes together with the tilt.
                                freeCollageSticker.setPos(freeCollageSticker.getCenterX(),
                                        freeCollageSticker.getCenterY(), scale, scale, r1 * 1.0f / 360);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    e.toString();
                    return 0;
                }
            }
            return 1;
        }

        /**
         * Runs on the UI thread. It dismisses the dialog, then either shows the failure toast or
         * redraws the canvas with the new photos.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (creatingDialog != null) {
                creatingDialog.dismiss();
            }
            if (result == 0) {
                Toast.makeText(
                        StickerActivityFreeCollage.this,
                        R.string.unable_to_create_collage,
                        Toast.LENGTH_SHORT).show();
            } else {
                System.gc();
                stickerView.invalidate();

            }
        }

    }

    /**
     * The banner's lifecycle follows the activity: it pauses before super.onPause, resumes after
     * super.onResume and is destroyed before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * Deletes the children of a directory before the directory itself, because a directory must be
     * empty to be deleted.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Builds a screen-sized ARGB_8888 bitmap and fills it by tiling the drawable in both
     * directions. On a 1080x1920 screen that takes 1080*1920*4 = 8,294,400 bytes. The resource
     * must be a BitmapDrawable for the cast, and running out of memory returns null after a toast.
     */
    protected Bitmap createTexture(int res) {
        System.gc();
        Point size = screenSize;
        int w = size.x;
        int h = size.y;
        Rect rectangle = new Rect(0, 0, w, h);
        Bitmap texture;
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
                res);
        // REPEAT on both axes tiles the bitmap across the bounds set below instead of stretching
        // it.
        drawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        try {
            texture = Bitmap.createBitmap(rectangle.width(),
                    rectangle.height(), Config.ARGB_8888);
        } catch (OutOfMemoryError ome) {
            Toast.makeText(appContext,
                    getString(R.string.msg_while_texture_change), Toast.LENGTH_SHORT).show();
            return null;
        }
        Canvas canvas = new Canvas(texture);
        drawable.setBounds(rectangle);

        drawable.draw(canvas);
        return texture;
    }
}
