/*
 * Hosts a landscape photo editor: a background photo is shown under a collage mask whose cells the
 * user fills with picked photos, and stickers, text art and freehand strokes are layered on top
 * before the canvas is rendered and saved. onCreate reads the intent extras and calls setupViews.
 * setupViews wires the DrawViewLandScape, tiles a random texture and gets the source bitmap,
 * either decoded directly or through BitmapLoadTask, whose result arrives in onBitmapReady.
 * FrameCreateTask then builds the static frame and renders a mask in the chosen shape, which
 * applyFrameTexture hands to the view. A cell tap stores shapeIndex and opens a picker, and
 * onActivityResult places the chosen photo with placeImageOnFrame. The shared state is the static
 * frame, shapeIndex, shapeResId and sourceBitmap.
 */
package com.km.photo.mixer;

import com.dexati.adclient.AdClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.km.drawonphotolib.DrawingController;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.OnBrushChangeListener;
import com.km.drawonphotolib.brushes.DrawingBrush;
import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.drawonphotolib.settings.BrushParams;
import com.km.photo.mixer.stickers.StickerCategoryActivity;
import com.km.photo.mixer.callback.BitmapCallback;
import com.km.photo.mixer.filmstrips.BitmapLoader;
import com.km.photo.mixer.flickr.PhotoLicenseActivity;
import com.km.photo.mixer.freecollage.bean.BitmapLoadTask;
import com.km.photo.mixer.freecollage.bean.CollageLayout;
import com.km.photo.mixer.freecollage.bean.CollageStorage;
import com.km.photo.mixer.pager.FrameFactory;
import com.km.photo.mixer.pager.SoftCircleRenderer;
import com.km.photo.mixer.prefs.ColorPrefs;
import com.km.photo.mixer.textoverimageview.DrawViewLandScape;
import com.km.photo.mixer.textoverimageview.ImageSticker;
import com.km.photo.mixer.layers.AppPrefs;
import com.km.photo.mixer.layers.BitmapSticker;
import com.km.photo.mixer.layers.PackageUtils;
import com.km.photo.mixer.layers.ShapeItem;
import com.km.photo.mixer.GestureHandler.TouchState;
import com.km.photo.mixer.freecollage.TextArtExtras;
import com.km.photo.mixer.freecollage.TextArtActivity_New;

import java.util.ArrayList;
import java.util.Random;

/**
 * Receives view clicks, taps on items and cell buttons from the draw view, decoded bitmaps from
 * BitmapLoadTask, and brush changes from the color picker.
 */
public class EditLandscapeScreen extends Activity implements
        View.OnClickListener, DrawViewLandScape.TapListener, DrawViewLandScape.ButtonClickListener, BitmapCallback,
        OnBrushChangeListener {
	/**
	 * Last brush reported by onBrushChanged; stays null until the picker reports one.
	 */
	private DrawingObject drawingObject;
	/**
	 * Background photo. It is set in setupViews or onBitmapReady, read for its size by
	 * FrameCreateTask, and recycled in onDestroy.
	 */
	Bitmap sourceBitmap;
	private String licenseText;
	private DrawViewLandScape drawView;
	/**
	 * Drawable id of the randomly chosen background texture; it is forwarded to the text art
	 * screen so both use the same texture.
	 */
	private int textureResId;
	/**
	 * Static, so getFrameRectArray can read it; FrameCreateTask and onBitmapReady replace it
	 * whenever a mask is rebuilt.
	 */
	public static CollageLayout frame;
	
	/**
	 * Read from the "isCollage" extra and passed to FrameFactory.createFrame.
	 */
	private boolean isCollage;
	String imageUrl;
	/**
	 * Decodes the file at full size and adds it as a sticker. It is centred across the view and
	 * set a third of the way down. Example: view 1200x700, bitmap 400x300 gives x = 600-200 = 400
	 * and y = 233-100 = 133 in integer division. When decoding fails nothing is added.
	 */
	private void addImageFromPath(String filePath) {

		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap != null) {

			BitmapSticker btmlayer = new BitmapSticker(bitmap, getResources());
			drawView.addImage(btmlayer);
			int[] size = new int[2];
			size[0] = drawView.getWidth() / 2 - bitmap.getWidth() / 2;
			size[1] = drawView.getHeight() / 3 - bitmap.getHeight() / 3;
			drawView.applyTexture(EditLandscapeScreen.this, true, size);
			drawView.invalidate();
		}
	}

	/**
	 * Calls addCollageImages once for each border of the frame, each time with the same mask and
	 * frame; a frame with no borders adds nothing.
	 */
	private void applyFrameTexture(Bitmap result) {
		for (int i = 0; i < frame.getBorders().size(); i++) {
			drawView.addCollageImages(result, frame);
		}
	}

	/**
	 * A new controller is built on every toggleColorPicker call.
	 */
	private DrawingController colorPicker;
	private RelativeLayout parentLayout;
	/**
	 * Looked up only in toggleColorPicker's show branch, so it is null until the picker has been
	 * shown.
	 */
	private RelativeLayout colorLayout;
	private View colorView;
	private View freeHandLayout,bottomBar;
	/**
	 * From the "filePathList" extra; it is indexed by frameIndex when the source photo is read.
	 */
	private ArrayList<String> filePaths;
	private ProgressDialog frameDialog = null;
	private ProgressDialog loadingDialog;
    /**
     * Shows a progress dialog and then, off the UI thread, loads each path synchronously through
     * Universal Image Loader. Each image is added as a sticker with the same placement as
     * addImageFromPath. Paths that fail to load are skipped.
     */
    private void loadStickers(final ArrayList<String> paths) {
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle(getString(R.string.please_wait));
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.show();

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// A null list adds nothing, but the dialog is still dismissed in onPostExecute.
				if (paths != null) {
					for (int i = 0; i < paths.size(); i++) {
						Bitmap srcBmp = ImageLoader.getInstance()
								.loadImageSync(paths.get(i));
						if (srcBmp != null) {

							BitmapSticker btmlayer = new BitmapSticker(srcBmp,
									getResources());
							drawView.addImage(btmlayer);
							int[] size = new int[2];
							size[0] = drawView.getWidth()/2-srcBmp.getWidth()/2;
							size[1] =drawView.getHeight()/3-srcBmp.getHeight()/3;
							drawView.applyTexture(EditLandscapeScreen.this, true, size);

						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					if (loadingDialog != null)
						loadingDialog.dismiss();
					// The view is redrawn once, on the UI thread, after all stickers have been
					// added.
					drawView.invalidate();
				} catch (Exception e) {
				}
				super.onPostExecute(result);
			}

		}.execute();
	}
	/**
	 * Display size. It sizes the tiled texture, caps the size of picked photos and scales rects in
	 * mapRectToView.
	 */
	private Point screenSize;
	/**
	 * Panel of shape buttons; most actions hide it before they proceed.
	 */
	private View shapeSelectionLayout;
	/**
	 * Mask shape passed to SoftCircleRenderer.renderMask; onCreate sets it to circle before
	 * setupViews.
	 */
	private int shapeResId;
	private TextView shapeSelectionText;
	private TextView addTextView, drawOnImageView, saveView;
	private TextView addStickersView;

	/**
	 * Needs parentLayout, shapeSelectionLayout and the filePaths and imageUrl extras, which
	 * onCreate sets before it calls this method. The order of the steps matters: screenSize must
	 * be known before createTiledTexture runs.
	 */
	private void setupViews() {
		drawView = (DrawViewLandScape) findViewById(R.id.drawView);
		// The listener fires after the first layout pass and removes itself, so the default brush
		// is installed exactly once, when the view has real dimensions.
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						parentLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						// This local shadows the field, so the field stays null until
						// onBrushChanged.
						DrawingBrush drawingObject = new DrawingBrush();
						drawingObject
								.setColor(ColorPrefs
										.getColor(EditLandscapeScreen.this));
						drawingObject.setSize(15);
						drawingObject.setHardness(15.0f);
						drawingObject.setStyle(BrushStyles.DRAWING);
						// Color.RED is opaque, so the brush starts at full opacity (alpha 255).
						drawingObject.setOpacity(Color.alpha(Color.RED));

						drawView.setDrawingObject(drawingObject);

						drawView.invalidate();
					}
				});

		// Must come before createTiledTexture, which reads screenSize.
		screenSize = getDisplaySize(((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());

		drawView.setFreHandDrawMode(false);
		drawView.setOnTapListener(this);
		drawView.setBrushSize(AppPrefs.getBrushSize(this));
		drawView.setDrawColor(Color.parseColor("#FFFFFF"));
		drawView.setOnButtonClickListener(this);

		addTextView = (TextView) findViewById(R.id.tv_addtext);
		drawOnImageView = (TextView) findViewById(R.id.tv_drawonimage);

		addStickersView = (TextView) findViewById(R.id.tv_addStickers);
		// Opens the sticker categories with request code 1001. onActivityResult then reads the
		// "StickerpathList" extra.
		addStickersView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				drawView.setFreHandDrawMode(false);
				Intent intent = new Intent(
						EditLandscapeScreen.this,
						StickerCategoryActivity.class);
				intent.putExtra("back_button",
						R.drawable.ic_backarrow);

				intent.putExtra("done_button",
						R.drawable.selector_done_btn_large);

				intent.putExtra("top_bar",
						R.drawable.bg_tab);
				startActivityForResult(intent, 1001);
				return false;
			}
		});
		// pickRandomId returns -1 for a null or empty array; in that case texture1 is used.
		int resId = pickRandomId(CollageFrames.textures);
		if (resId == -1) {
			resId = R.drawable.texture1;
		}
		textureResId = resId;
		Bitmap bitmap = createTiledTexture(resId);
		this.textureResId = resId;
		drawView.setTexture(bitmap);
		drawView.invalidate();

		saveView = (TextView) findViewById(R.id.tv_save);

		addTextView.setOnClickListener(this);
		drawOnImageView.setOnClickListener(this);
		saveView.setOnClickListener(this);
		Intent intent = getIntent();
		// The value is -1 when the extra is absent, which selects the FrameFactory path elsewhere.
		frameIndex = intent.getIntExtra(PARAM_FRAME_INDEX, -1);
		if (sourceBitmap == null) {

			// With no stored layouts the activity closes before any further setup.
			if (CollageStorage.layouts.size() == 0) {
				finish();
				return;
			}

			if (frameIndex >= 0) {
				frame = CollageStorage.layouts.get(frameIndex);
			}
			ImageLoader cache = ImageLoader.getInstance();

			// Picks the first source that applies. It tries the Universal Image Loader disk-cache
			// copy of filePaths[frameIndex]. Next it tries imageUrl, loaded asynchronously with
			// the flow continuing in onBitmapReady. Then comes frameIndex -1, loaded by the static
			// frame's name. Otherwise filePaths[frameIndex] is decoded directly.
			if (frameIndex != -1
					&& cache.getDiskCache()
							.get("file://" + filePaths.get(frameIndex))
							.exists()) {
				String res = cache
						.getDiskCache()
						.get("file://" + filePaths.get(frameIndex))
						.getAbsolutePath();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A sample size of 1 decodes the photo at full resolution.
				opts.inSampleSize = 1;
				sourceBitmap = BitmapFactory.decodeFile(res, opts);

				// This local shadows the static frame; it is only the "add photo" placeholder that
				// setPendingImage shows in the cells.
				Bitmap frame = decodeResourceBitmap(R.drawable.btn_addphoto,
						false);

				// The task runs asynchronously, so setPendingImage on the next line runs before
				// its onPostExecute applies the mask.
				new FrameCreateTask().execute(frameIndex);
				drawView.setPendingImage(pageIndex, frame, screenSize);


			} else if(imageUrl!=null) {
				
				// Passing this as the callback routes the decoded bitmap to onBitmapReady.
				new BitmapLoadTask(this, "file://"+imageUrl, this, false)
				.execute();

				
			}else if(frameIndex==-1){
				new BitmapLoadTask(this, frame.getName(), this, false)
				.execute();
			}
			
			else {

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 1;
				sourceBitmap = BitmapFactory.decodeFile(filePaths.get(frameIndex),
						opts);

				String sampleDimens = sourceBitmap.getWidth() + " "
						+ sourceBitmap.getHeight();

				Bitmap frame = decodeResourceBitmap(R.drawable.btn_addphoto,
						false);

				new FrameCreateTask().execute(frameIndex);
				drawView.setPendingImage(pageIndex, frame, screenSize);

			}

		}
		// Placed after the loading branches, so the early return for empty layouts leaves these
		// views unset.
		freeHandLayout = findViewById(R.id.layoutFreeHandDraw);
		bottomBar = findViewById(R.id.bottombar);
	}

	/**
	 * Decodes in RGB_565 with dithering, which has no alpha channel. With scale false the density
	 * scaling is turned off, so the bitmap keeps its raw pixel size. Any exception yields null.
	 */
	private Bitmap decodeResourceBitmap(int resId, boolean scale) {
		Bitmap btmlayer = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = Config.RGB_565;
			if (scale)
				options.inScaled = true;
			else
				options.inScaled = false;
			btmlayer = BitmapFactory.decodeResource(this.getResources(), resId,
					options);
		} catch (Exception ex) {

		}
		return btmlayer;
	}

	@Deprecated
	@SuppressWarnings("deprecation")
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
	 * Snapshots the draw view at its current size in ARGB_8888. Bitmap.createBitmap throws
	 * IllegalArgumentException if the view has not been laid out yet and its width or height is 0.
	 */
	private Bitmap renderViewBitmap() {
		final Bitmap b = Bitmap.createBitmap(drawView.getWidth(),
				drawView.getHeight(), Config.ARGB_8888);
		final Canvas c = new Canvas(b);
		drawView.draw(c);
		return b;
	}

	/**
	 * Uniform pick using a fresh Random each call. It returns -1 for a null or empty array.
	 */
	public static int pickRandomId(int[] values) {
		if (values != null && values.length > 0) {
			int index = new Random().nextInt(values.length);
			return values[index];
		}
		return -1;
	}

	/**
	 * Reshapes srcRect in place around its centre so it matches the bitmap's aspect ratio, and
	 * returns that same object. A wide bitmap keeps the rect height; otherwise the width is kept.
	 * Example: bitmap 400x800 and rect (0,0,100,100) give hrat 2 and a result of (0,-50,100,150).
	 * Square bitmaps take the second branch with hrat 1.
	 */
	private RectF fitRectToAspect(Bitmap srcBitmap, RectF srcRect) {
		if (srcBitmap.getWidth() > srcBitmap.getHeight()) {
			float hrat = (float) srcBitmap.getWidth() / srcBitmap.getHeight();
			srcRect.set(srcRect.centerX() - hrat
					* (srcRect.height()) / 2, srcRect.centerY()
					- srcRect.height() / 2, srcRect.centerX() + hrat
					* (srcRect.height()) / 2, srcRect.centerY()
					+ srcRect.height() / 2);
		} else {
			float hrat = (float) srcBitmap.getHeight() / srcBitmap.getWidth();
			srcRect.set(srcRect.centerX() - srcRect.width() / 2, srcRect
					.centerY()
					- hrat * (srcRect.width()) / 2, srcRect.centerX()
					+ srcRect.width() / 2, srcRect.centerY() + hrat
					* (srcRect.width()) / 2);

		}
		return srcRect;
	}

	
	/**
	 * Converts a rect from the view bitmap's pixel space to screen space. The inset canvasRect
	 * margin is removed from both sides before scaling, then added back as an offset. Example:
	 * screen 1280x720, canvasRect left 40 and top 10, bitmap 600x350 give xscale = 1200/600 = 2
	 * and yscale = 700/350 = 2, so left 100 maps to 240.
	 */
	public RectF mapRectToView(Point screenSize1, RectF srcRect) {
		RectF result = new RectF();
		Bitmap currentBitmap = drawView.getBitmap();
		float screenWidth = screenSize1.x;
		float screenHeight = screenSize1.y;
		int imageHeight = currentBitmap.getHeight();
		int imageWidth = currentBitmap.getWidth();
		float offset = drawView.canvasRect.top;
		float offset2 = drawView.canvasRect.left;
		float xscale = (((int) (screenWidth - offset2 * 2)) * 1.0f) / imageWidth
				* 1.0f;
		float yscale = (((int) (screenHeight - offset * 2)) * 1.0f)
				/ imageHeight * 1.0f;
		result.set(srcRect.left * xscale + offset2, srcRect.top * yscale
				+ offset, srcRect.right * xscale + offset2, srcRect.bottom
				* yscale + offset);
		return result;
	}

	/**
	 * 1-based cell number taken from onButtonClick's flags; readers subtract 1 to index the cell
	 * lists.
	 */
	private int shapeIndex;

	/**
	 * One row per cell rect. The columns are the left and top of border i, then the frame's base
	 * width and height. Reads the static frame, and expects at least as many borders as cell rects.
	 */
	public static float[][] getFrameRectArray() {
		float frameRect[][] = new float[frame.getCellRects().size()][4];
		for (int i = 0; i < frame.getCellRects().size(); i++) {
			frameRect[i][0] = frame.getBorders().get(i).getLeft();
			frameRect[i][1] = frame.getBorders().get(i).getTop();
			frameRect[i][2] = frame.getBaseWidth();
			frameRect[i][3] = frame.getBaseHeight();
		}
		return frameRect;
	}
	/**
	 * Runs on a background thread from onActivityResult. It scales cell shapeIndex-1 from frame
	 * units to the view with scale = clipRect width / base width. Example: clipRect width 1000,
	 * base 500, cell centre (100,80), size 120x90 give cellbound (80,70,320,250); a clipRect
	 * origin of (50,20) offsets it to (130,90,370,270). The photo is loaded at no more than half
	 * the screen size. It returns false if loading fails.
	 */
	private boolean placeImageOnFrame(Uri imageUri, CollageLayout frame2) {
		float scale = (float) drawView.clipRect.width() / frame2.getBaseWidth();

		float centerX = frame2.getCellRects().get(shapeIndex - 1).centerX()
				* scale;
		float centerY = frame2.getCellRects().get(shapeIndex - 1).centerY()
				* scale;
		float width = frame2.getCellRects().get(shapeIndex - 1).width() * scale;
		float height = frame2.getCellRects().get(shapeIndex - 1).height()
				* scale;
		RectF cellbound = new RectF(centerX - width / 2, centerY - height / 2,
				centerX + width / 2, centerY + height / 2);

		Point size = screenSize;

		Bitmap bitmap = null;
		bitmap = BitmapLoader.loadScaledBitmap(this, imageUri, size.x / 2,
				(size.y) / 2);
		RectF newbound = new RectF(cellbound);
		newbound.offset(drawView.clipRect.left, drawView.clipRect.top);

		if (bitmap != null) {

			ImageSticker btmlayer = new ImageSticker(bitmap, getResources());
			btmlayer.setFrameRect(cellbound);
			btmlayer.setUri(imageUri);

			btmlayer.setRemovable(true);
			btmlayer.setLocked(false);
			RectF cellBounds = drawView.getCellBounds(shapeIndex - 1);
			// When the view knows the cell's bounds, the photo is fitted to its own aspect ratio
			// around that cell's centre; otherwise the offset frame rect is used.
			RectF fitbound = cellBounds == null ? null : fitRectToAspect(bitmap, cellBounds);

			// The cell's placeholder is hidden and the view is captured before the new sticker is
			// added. updateTopImage then positions the sticker just added.
			drawView.hideCell(shapeIndex - 1);
			drawView.captureBitmap();
			drawView.addImage(btmlayer);
			if (fitbound == null) {
				drawView.updateTopImage(getBaseContext(), newbound);
			} else {
				drawView.updateTopImage(getBaseContext(), fitbound);
			}
			return true;
		}
		return false;

	}

	/**
	 * Adds every URI in pickedUris as a locked, non-removable sticker loaded at no more than
	 * 300x300. Any exception returns 0, which shows a toast and closes the activity; otherwise the
	 * task returns 1, including when the list is empty.
	 */
	class ImageLoadTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			if (pickedUris != null) {

				try {
					Resources resources = getResources();
					for (int i = 0; i < pickedUris.size(); i++) {
						Bitmap srcBitmap = null;

						if (i < pickedUris.size()) {
							srcBitmap = BitmapLoader
									.loadScaledBitmap(getBaseContext(),
											pickedUris.get(i), 300, 300);
						}
						ImageSticker imageSticker = new ImageSticker(srcBitmap,
								resources);
						imageSticker.setUri(pickedUris.get(i));
						imageSticker.setRemovable(false);
						imageSticker.setLocked(true);
						drawView.addImage(imageSticker);
						drawView.updateTopImage(getBaseContext(), null);
					}
				} catch (Exception e) {
					e.toString();
					return 0;
				}
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (frameDialog != null) {
					frameDialog.dismiss();
				}
				if (result == 0) {
					Toast.makeText(EditLandscapeScreen.this,
							R.string.unable_to_create_frame, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else {
					drawView.invalidate();
				}
			} catch (Exception ex) {

			}

		}

		@Override
		protected void onPreExecute() {

			frameDialog.show();
		}

	}

	/**
	 * Builds a picker that starts from the saved color and the last brush settings (null until
	 * onBrushChanged runs). Each selected color is saved to ColorPrefs. In the show branch the
	 * picker's view is added to the colorRelative layout.
	 */
	public void toggleColorPicker() {
		colorPicker = new DrawingController(this,
				ColorPrefs.getColor(EditLandscapeScreen.this), true,
				new DrawingController.OnColorChangeListener() {
					@Override
					public void onColorChanged(DrawingController drawingController,
							int selectedColor) {

						ColorPrefs.setColor(EditLandscapeScreen.this,
								selectedColor);
					}

					@Override
					public void onDismissed(DrawingController drawingController) {

					}
				}, this, drawingSettings);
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

	/**
	 * Uses request code 1, which onActivityResult handles by filling cell shapeIndex. If no
	 * activity can handle the intent, it returns silently.
	 */
	private void launchImagePicker() {
		shapeSelectionLayout.setVisibility(View.GONE);
		Intent intent;
		// Prefer the Google Photos picker when it is installed and not turned off
		if (PackageUtils.isPackageInstalled(getApplicationContext(),
				"com.google.android.apps.photos")
				&& !AppPrefs.isDefaultGallerySelected(this)) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setPackage("com.google.android.apps.photos");
			intent.setType("image/*");
			if (intent.resolveActivity(getPackageManager()) == null) {
				return;
			}
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			if (intent.resolveActivity(getPackageManager()) == null) {
				return;
			}
		}
		startActivityForResult(intent, 1);
	}

	@Override
	public void onButtonClick(int btnId, int flags) {
		// Stored before the picker opens because the chosen photo arrives later, in
		// onActivityResult, and placeImageOnFrame reads this index then.
		shapeIndex = flags;

		launchImagePicker();

	}

	/**
	 * Passed to setPendingImage as the page for the placeholder.
	 */
	private int pageIndex = 0;

	@Override
	public void onTap(final Object item, final TouchState touchstate) {
		if (item != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.choose_your_option);

			if (item instanceof ImageSticker) {
				builder.setItems(
						getResources().getStringArray(R.array.Options1),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									drawView.removeImage(item);
									if (item instanceof ImageSticker) {
										removeTouchedSticker(touchstate);
									}
									drawView.invalidate();
								}
							}

						});
			} else if (item instanceof BitmapSticker) {
				builder.setItems(
						getResources().getStringArray(R.array.Options1),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									drawView.removeImage(item);

									drawView.invalidate();
								}
							}

						});
			}else if (item instanceof ShapeItem) {
				builder.setItems(
						getResources().getStringArray(R.array.Options1),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									drawView.removeImage(item);
									if (item instanceof ShapeItem) {
										drawView.invalidate();
									}
								}
							}

						});
			}
				AlertDialog creditsDialog = builder.create();

				creditsDialog.show();
			}

		}

	private static final String PARAM_FRAME_INDEX = "frameindex";
	private int frameIndex;
	/**
	 * -1 marks no starting index.
	 */
	private int initialIndex = -1;
	private BrushParams drawingSettings;

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		if (bitmap != null) {
			sourceBitmap = bitmap;
			drawView.setBackgroundBitmap(bitmap);
			drawView.invalidate();
			Bitmap frame = decodeResourceBitmap(R.drawable.btn_addphoto, false);
			if (frameIndex == -1) {
				EditLandscapeScreen.frame = FrameFactory.createFrame(this,
						bitmap.getWidth(), bitmap.getHeight(), imageUrl, isCollage);
			}
			new FrameCreateTask().execute(frameIndex);
			drawView.setPendingImage(pageIndex, frame, screenSize);

		} else {
			finish();
		}
	}

	/**
	 * Copies of the last brush; width and height both hold the brush size.
	 */
	private int savedWidth;
	private int savedHeight;
	private int savedRotation;
	private int savedAlpha;
	private int savedFlags;

	/**
	 * Copies the brush's size, hardness, opacity and style into a new BrushParams that the next
	 * color picker receives. brush must be a DrawingObject.
	 */
	@Override
	public void onBrushChanged(Object brush) {

		if (brush != null) {

			drawView.setDrawingObject(brush);

			drawingObject = (DrawingObject) brush;
			savedWidth = drawingObject.getSize();
			savedHeight = drawingObject.getSize();

			// Hardness is truncated to an int, so 15.7 is stored as 15.
			savedRotation = (int) drawingObject.getHardness();
			savedAlpha = drawingObject.getOpacity();
			savedFlags = drawingObject.getStyle();

			drawingSettings = new BrushParams();
			drawingSettings.setSize(savedWidth);
			drawingSettings.setHardness(savedRotation);
			drawingSettings.setOpacity(savedAlpha);
			drawingSettings.setStyle(savedFlags);

		}
		colorLayout.setClickable(false);
	}

	private ProgressDialog saveingDialog;

	/**
	 * Request code for the text art screen; its result arrives in the matching onActivityResult
	 * case.
	 */
	private final int textArtRequest = 1100;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:
			pickedUris.add(data.getData());
			new ImageLoadTask().execute();
			break;
		case 1:
			if (resultCode == RESULT_OK) {

				if (data != null) {
					final Uri imageUri = data.getData();
					if (imageUri != null) {

						// Placement runs off the UI thread behind a dialog that cannot be
						// cancelled. On success the shape selection text is hidden; on failure a
						// toast is shown.
						new AsyncTask<Uri, Integer, Boolean>() {
							ProgressDialog progressDialog;

							@Override
							protected Boolean doInBackground(Uri... params) {
								try {
									boolean flag = false;
									// Exceptions count as failure. For example, shapeIndex 0 makes
									// get(-1) throw, and the user sees the "cannot load" toast.
									flag = placeImageOnFrame(params[0], frame);
									return flag;
								} catch (Exception ex) {
									return false;
								}

							}

							@Override
							protected void onPostExecute(Boolean result) {
								try {
									progressDialog.dismiss();
									drawView.invalidate();
									if (!result) {
										Toast.makeText(
												EditLandscapeScreen.this,
												getString(R.string.image_cannot_loaded),
												Toast.LENGTH_LONG).show();
									} else {
										shapeSelectionText
												.setVisibility(View.GONE);
									}
								} catch (Exception ex) {
								}

							}

							@Override
							protected void onPreExecute() {
								progressDialog = new ProgressDialog(
										EditLandscapeScreen.this);
								progressDialog
										.setMessage(getString(R.string.loading_picture_in_frame));
								progressDialog.setCancelable(false);
								progressDialog.show();
							};

						}.execute(imageUri);
					}
				}

			}

			break;
		case 1001:
			if (resultCode == RESULT_OK) {

				ArrayList<String> pathList = data
						.getStringArrayListExtra("StickerpathList");
				if (pathList != null)
					loadStickers(pathList);

			}

			break;
		case textArtRequest:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {

					// The text art screen returns a file path, which is added like any other
					// sticker.
					String path = data.getStringExtra("textimgurl");
					if (path != null) {
						addImageFromPath(path);

					}
				}
			}
			break;
		}

	}

	/**
	 * Rebuilds the frame on a background thread. It comes from FrameFactory when frameIndex is -1,
	 * otherwise from the stored layouts. The task then renders a mask sized to the source bitmap
	 * in the current shapeResId. The Integer argument is not read; the task uses the frameIndex
	 * field.
	 */
	private class FrameCreateTask extends AsyncTask<Integer, Integer, Bitmap> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(EditLandscapeScreen.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(EditLandscapeScreen.this
					.getString(R.string.frame_creating));
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// A null mask leaves the canvas unchanged, but the dialog is still dismissed.
			if (result != null) {
				
				drawView.setBackgroundBitmap(sourceBitmap);
				applyFrameTexture(result);			
				drawView.invalidate();
			}
			try {
				progressDialog.dismiss();
			} catch (Throwable th) {

			}
			super.onPostExecute(result);

		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			String sampleDimens = sourceBitmap.getWidth() + " "
					+ sourceBitmap.getHeight();
			if (frameIndex == -1) {

				frame = FrameFactory
						.createFrame(EditLandscapeScreen.this,
								sourceBitmap.getWidth(), sourceBitmap.getHeight(),
								imageUrl, isCollage);
			} else {
				frame = CollageStorage.layouts.get(frameIndex);
			}



			Bitmap result = SoftCircleRenderer.renderMask(getBaseContext(),
					frame.getBorders(), sourceBitmap.getWidth(), sourceBitmap.getHeight(),
					shapeResId, frame.getBaseWidth(), frame.getBaseHeight());

			return result;
		}

	}

	@Override
	public void onBackPressed() {
		if (colorPicker != null && colorPicker.isShowing()) {
			colorLayout.setClickable(false);
			colorLayout.removeView(colorView);
			colorPicker.dismiss();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			if (colorPicker != null)
				colorPicker.dismiss();
		}
		if(freeHandLayout.isShown())
		{
			drawView.setFreHandDrawMode(false);
			freeHandLayout.setVisibility(View.GONE);
			bottomBar.setVisibility(View.VISIBLE);
			
		}else{
		
		if (findViewById(R.id.layout_progress).getVisibility() != View.VISIBLE) {
		    if (AdClient.isAdAvailable(getApplication())) {
		            AdClient.showAd(EditLandscapeScreen.this);
		    }
		    super.onBackPressed();

		}
		}
	}

	/**
	 * Each shape button re-renders the mask only when the shape actually changes; the same applies
	 * to heart, rectangle and star.
	 */
	public void onCircleClick(View v) {
		if (shapeResId != R.drawable.circle) {
			shapeResId = R.drawable.circle;
			shapeSelectionLayout.setVisibility(View.GONE);
			new FrameCreateTask().execute(frameIndex);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_drawonimage:
			shapeSelectionLayout.setVisibility(View.GONE);
			drawView.setFreHandDrawMode(true);
			bottomBar.setVisibility(View.GONE);
			freeHandLayout.setVisibility(View.VISIBLE);
			drawView.setFreHandDrawMode(true);
			// falls through to open the color picker
		case R.id.imageViewColorbtn:
			toggleColorPicker();
			break;
		case R.id.imageViewUndoClick:
			drawView.setFreHandDrawMode(true);
			drawView.undoStroke();
			break;
		case R.id.imageViewRedoClick:
			drawView.setFreHandDrawMode(true);
			drawView.redoStroke();
			break;
		case R.id.imageViewDoneClick:
			bottomBar.setVisibility(View.VISIBLE);
			drawView.setFreHandDrawMode(false);
			if (freeHandLayout.isShown()) {
				freeHandLayout.setVisibility(View.GONE);

			}
			break;
		case R.id.tv_addtext:
			drawView.setFreHandDrawMode(false);
			Intent intent = new Intent(EditLandscapeScreen.this,
					TextArtActivity_New.class);
			intent.putExtra(TextArtExtras.ENABLE_COLOR_PICKER, false);
			intent.putExtra(TextArtExtras.BACK_BUTTON_ICON,
					R.drawable.ic_back);

			intent.putExtra(TextArtExtras.DONE_BUTTON_ICON,
					R.drawable.selector_done_sticker);

			intent.putExtra(TextArtExtras.TAB_BACKGROUND_SELECTED,
					R.drawable.tab_selectbackground_selected);

			intent.putExtra(TextArtExtras.TAB_BACKGROUND_FOCUSED,
					R.drawable.tab_selectbackground_selected);

			intent.putExtra(TextArtExtras.SHOW_KEYBOARD, false);
	
			intent.putExtra(TextArtExtras.TEXTURE_RES_ID, textureResId);
			intent.putExtra(TextArtExtras.ALLOW_ROTATE, false);
			intent.putExtra(TextArtExtras.THUMBNAIL_ICON,
					R.drawable.thumb_txtart);

			intent.putExtra(TextArtExtras.SEEKBAR_BACKGROUND,
					R.drawable.bg_seekbar1);
			intent.putExtra(TextArtExtras.MAIN_BACKGROUND,
					R.drawable.bg_main);
			intent.putExtra(TextArtExtras.FONT_SIZE_BACKGROUND,
					R.drawable.bg_fontsize_txtart);
			intent.putExtra(TextArtExtras.INPUT_FIELD_BACKGROUND,
					R.drawable.inputtextfield);							
			startActivityForResult(intent, textArtRequest);	
			break;
		// Saving needs at least one picked photo (an ImageSticker). hideCells is set only for the
		// render, so the empty-cell placeholders are left out of the saved image.
		case R.id.tv_save:
			drawView.setFreHandDrawMode(false);
			shapeSelectionLayout.setVisibility(View.GONE);
			boolean hasImage = false;
			if (drawView.getImages().size() > 0 ) {
				for (int i = 0; i < drawView.getImages().size(); i++) {
					if (drawView.getImages().get(i) instanceof ImageSticker) {
						hasImage = true;
						break;
					}
				}
			}
			if (hasImage) {
				drawView.hideCells = true;
				Bitmap bitmap = renderViewBitmap();
				drawView.hideCells = false;
				new SaveImageTask(this,bitmap, (LinearLayout) findViewById(R.id.layout_progress))
						.execute();
			} else {

				Toast.makeText(EditLandscapeScreen.this,
						getString(R.string.toast_msg_save_clicked),
						Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_land_screen);


		shapeResId = R.drawable.circle;

		saveingDialog = new ProgressDialog(this);

		saveingDialog.setMessage(getString(R.string.saving_image));
		saveingDialog.setCancelable(false);
		shapeSelectionLayout = findViewById(R.id.layoutShapeselection);
		shapeSelectionText = (TextView) findViewById(R.id.txtView_shapeSelection);
		parentLayout = (RelativeLayout) findViewById(R.id.parent_drawing_screen);
		shapeSelectionText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				drawView.setFreHandDrawMode(false);
				if (shapeSelectionLayout.isShown()) {
					shapeSelectionLayout.setVisibility(View.GONE);
				} else {
					shapeSelectionLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		Intent intent = getIntent();
		filePaths = intent.getExtras().getStringArrayList("filePathList");
		isCollage = intent.getBooleanExtra("isCollage", false);
		 licenseText =
	                intent.getStringExtra("license");
		 imageUrl =
	                intent.getStringExtra("url");
		 // With no license text the license link is hidden; showPhotoLicense also checks for it.
		 if (licenseText == null) {
	            findViewById(R.id.licenseView).setVisibility(View.GONE);
	        }
		setupViews();
	    if (AdClient.isAdAvailable(getApplication())) {
	    AdClient.showAd(EditLandscapeScreen.this);
	    }
	}

	@Override
	protected void onDestroy() {
	    AppPrefs.setAdTag(EditLandscapeScreen.this, "Dexati");
	    AppPrefs.setLastIndex(EditLandscapeScreen.this, -1);
	    AppPrefs.setRunCount(EditLandscapeScreen.this, 0);
	    AppPrefs.setRateCount(EditLandscapeScreen.this, 0);
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}

		drawView.releaseBitmap();
		super.onDestroy();
	}

	public void onHeartClick(View v) {
		if (shapeResId != R.drawable.heart) {
			shapeResId = R.drawable.heart;
			shapeSelectionLayout.setVisibility(View.GONE);
			new FrameCreateTask().execute(frameIndex);
		}
	}

	private ArrayList<Uri> pickedUris = new ArrayList<Uri>();

	public void onRectangleClick(View v) {
		if (shapeResId != R.drawable.rectangle) {
			shapeResId = R.drawable.rectangle;
			shapeSelectionLayout.setVisibility(View.GONE);
			new FrameCreateTask().execute(frameIndex);

		}
	}

	public void onStarClick(View v) {
		if (shapeResId != R.drawable.star) {
			shapeResId = R.drawable.star;
			shapeSelectionLayout.setVisibility(View.GONE);
			new FrameCreateTask().execute(frameIndex);
		}
	}

	/**
	 * For each cell it builds a rect centred on that border's left and top, sized by the cell and
	 * scaleRatio, and maps it to the view. The view's own cell bounds replace it when they exist.
	 * The first cell that contains the touch point is shown again.
	 */
	private void removeTouchedSticker(TouchState touchstate) {

		float frameRect[][] = getFrameRectArray();

		for (int i = 0; i < frameRect.length; i++) {
			float centerX = frameRect[i][0];
			float centerY = frameRect[i][1];
			float width = frame.getCellRects().get(i).width() * SoftCircleRenderer.scaleRatio;
			float height = frame.getCellRects().get(i).height() * SoftCircleRenderer.scaleRatio;
			RectF rectf = new RectF(centerX - width / 2, centerY - height / 2,
					centerX + width / 2, centerY + height / 2);

			RectF bound = mapRectToView(screenSize, rectf);

			RectF cellRect = drawView.getCellBounds(i);
			if (cellRect != null) {
				bound = cellRect;
			}
			if (bound.contains(touchstate.getX(), touchstate.getY())) {
				drawView.showCell(i);
				break;
			}
		}
	}

	/**
	 * Fills a screen-sized ARGB bitmap with the drawable repeated on both axes. screenSize must
	 * already be set, and the resource must be a BitmapDrawable or the cast fails.
	 */
	protected Bitmap createTiledTexture(int id) {
		final Point size = screenSize;
		int width = size.x;
		int height = size.y;
		Rect bounds = new Rect(0, 0, width, height);
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
				id);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(bounds);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Opens the license screen only when a license was passed in.
	 */
	public void showPhotoLicense(View v) {
	    if (licenseText != null) {
	        Intent intent = new Intent(this,
	            PhotoLicenseActivity.class);
	        intent.putExtra("license", licenseText);
	        startActivity(intent);
	    }
	}

}
