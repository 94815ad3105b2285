/*
 * Runs a photo-collage editing screen: it takes a layout and a base picture from the launching
 * intent, renders a shaped mask over that picture in the background, and lets the user fill each
 * cell with a picked photo, add stickers or text images, draw freehand and save the result.
 * Background work runs in several AsyncTasks whose bitmaps end up on the one shared DrawView, with
 * view changes posted to the main thread. The static currentFrame is written by initViews,
 * onBitmapReady and FrameCreateTask, and is read when cells are hit-tested or filled, so a frame
 * must be in place first. Picked results return through onActivityResult by request code: 1 for a
 * cell photo, 1001 for stickers, 1100 for text art and 0 for an added collage photo. onButtonClick
 * stores the cell index that addImageToFrame later reads as selectedIndex - 1.
 */
package com.km.photo.mixer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.dexati.adclient.AdClient;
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
import com.km.photo.mixer.textoverimageview.DrawView;
import com.km.photo.mixer.textoverimageview.ImageSticker;
import com.km.photo.mixer.layers.AppPrefs;
import com.km.photo.mixer.layers.PackageUtils;
import com.km.photo.mixer.layers.BitmapSticker;
import com.km.photo.mixer.layers.ShapeItem;
import com.km.photo.mixer.freecollage.TextArtExtras;
import com.km.photo.mixer.freecollage.TextArtActivity_New;

import java.util.ArrayList;
import java.util.Random;

/**
 * Takes taps and add-photo presses from the DrawView, decoded pictures from BitmapLoadTask and
 * brush changes from the brush picker, each through one of the interfaces listed here.
 */
public class EditScreen extends Activity implements View.OnClickListener,
		DrawView.OnTapListener, DrawView.OnButtonClickListener, BitmapCallback,
		OnBrushChangeListener {

	private View bottomBar;
	private RelativeLayout drawingParent;

	/**
	 * Decodes each URI in collageUris at up to 300x300 and adds it to the draw view as a free,
	 * unlocked sticker resized by the view. It returns 1 after the loop and 0 when any step
	 * throws; onPostExecute turns 0 into an error toast and closes the screen.
	 */
	class CollageLoadTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			Bitmap bitmap = null;
			if (EditScreen.this.collageUris != null) {
				try {
					Resources res =0 == 0 ? getResources() : null;
					for (int i = 0; i < EditScreen.this.collageUris.size(); i++) {
						if (i < EditScreen.this.collageUris.size())
							bitmap = BitmapLoader.loadScaledBitmap(getBaseContext(),
									EditScreen.this.collageUris.get(i), 300,
									300);
						else
							bitmap = null;
						ImageSticker sticker = new ImageSticker(bitmap, res);
						sticker.setUri(collageUris.get(i));
						sticker.setInFrame(false);
						sticker.setLocked(false);
						drawView.addImage(sticker);
						drawView.resizeLastImage(getBaseContext(), null);
					}

				} catch (Exception e) {
					int count = 0;
					e.toString();

					return count;
				}
			}
			return 1;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (loadingDialog != null)
				loadingDialog.dismiss();
			// A 0 result comes only from the catch block in doInBackground.
			if (result == 0) {
				Toast.makeText(EditScreen.this,
						R.string.unable_to_create_collage, Toast.LENGTH_SHORT)
						.show();
				EditScreen.this.finish();
			} else {

				drawView.invalidate();
			}

		}
	}

	private ProgressDialog loadingDialog = null;
	public DrawingController colorPicker;
	/**
	 * Index into CollageStorage.layouts and filePaths, read from the "frameindex" extra; -1 means
	 * the layout is built by FrameFactory from the loaded picture's size.
	 */
	private int frameIndex = 0;
	/**
	 * Static, so it outlives this activity; each frame creation replaces it and
	 * getFrameCoordinates reads it with no null check.
	 */
	public static CollageLayout currentFrame;

	private DrawingObject drawingObject;
	private RelativeLayout colorLayout;

	/**
	 * Base picture that the mask is rendered for and that becomes the view's snapshot; it is
	 * recycled in onDestroy.
	 */
	Bitmap sourceBitmap;
	private Point screenSize;

	private DrawView drawView;
	private View freeHandLayout;
	private TextView addTextButton;
	private TextView drawOnImageButton;
	private TextView saveButton;
	private View colorView;

	/**
	 * Null until the first onBrushChanged; toggleColorPicker hands it to each new picker.
	 */
	private BrushParams brushSettings;

	private int frameBorder = 0;
	private int selectedIndex;

	private View shapeSelector;
	private TextView shapeLabel;
	private ProgressDialog savingDialog;
	private ProgressDialog waitDialog;

	/**
	 * Drawable id of the mask shape; onCreate starts it at circle and the shape handlers re-render
	 * only when it changes.
	 */
	private int frameShape;
	/**
	 * Chosen once in initViews and passed to the text screen as its texture extra.
	 */
	private int textureId;
	private ArrayList<String> filePaths;
	private String licenseText;

	private int brushColor;
	private int brushSize;
	private int brushShadow;
	private int brushStyle;
	private int brushBlur;
	private TextView addStickersText;

	private boolean useFrame = true;

	/**
	 * Draws the view's current state into a new ARGB_8888 bitmap of the view's size, so the view
	 * must already be laid out; a zero width or height makes createBitmap throw.
	 */
	private Bitmap captureDrawView() {
		Bitmap savedBitmap = Bitmap.createBitmap(drawView.getWidth(),
				drawView.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas savedCanvas = new Canvas(savedBitmap);
		drawView.draw(savedCanvas);

		return savedBitmap;
	}

	/**
	 * Decodes a drawable as RGB_565 with dithering; the dontScale argument is copied into inScaled
	 * as it stands, and any exception during decoding yields null.
	 */
	private Bitmap decodeResourceBitmap(int resId, boolean dontScale) {
		Bitmap bitmap = null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			if (dontScale) {
				options.inScaled = true;

			} else {
				options.inScaled = false;
			}

			bitmap = BitmapFactory.decodeResource(getResources(), resId,
					options);

		} catch (Exception e) {

		}
		return bitmap;

	}

	/* per cell: border left, border top, frame width value, frame height value */
	static public float[][] getFrameCoordinates() {

		// The row count follows getCellRects while the values come from getBorders, so the borders
		// list must be at least as long as the cell list; columns 2 and 3 repeat the layout's base
		// size in every row.
		float[][] mCoordinates = new float[currentFrame.getCellRects().size()][4];

		for (int i = 0; i < currentFrame.getCellRects().size(); i++) {

			mCoordinates[i][0] = currentFrame.getBorders().get(i).getLeft();
			mCoordinates[i][1] = currentFrame.getBorders().get(i).getTop();
			mCoordinates[i][2] = currentFrame.getBaseWidth();
			mCoordinates[i][3] = currentFrame.getBaseHeight();

		}
		return mCoordinates;

	}

	/**
	 * Hides the shape menu and opens an image picker with request code 1. A specific gallery
	 * package is targeted when it is installed and the default-gallery preference is off; if no
	 * activity resolves the intent, nothing opens.
	 */
	private void launchImagePicker() {
		shapeSelector.setVisibility(View.GONE);

		Intent pickIntent = null;
		if (PackageUtils.isPackageInstalled(getApplicationContext(),
				"com.google.android.apps.photos") && !AppPrefs.isDefaultGallerySelected(this)) {

			pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickIntent.setPackage("com.google.android.apps.photos");
			pickIntent.setType("image/*");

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
		startActivityForResult(pickIntent, 1);

	}

	/**
	 * Shows a wait dialog, then loads each sticker path synchronously through the ImageLoader
	 * singleton on a worker thread; paths that decode to null are skipped, and the dialog closes
	 * in onPostExecute.
	 */
	private void loadStickers(final ArrayList<String> path) {

		waitDialog = new ProgressDialog(this);
		waitDialog.setTitle(getString(R.string.please_wait));
		waitDialog.setMessage(getString(R.string.loading));
		waitDialog.show();

		AsyncTask<Void, Void, Void> textureStickerTask = new AsyncTask<Void, Void, Void>() {
			Bitmap stickerBitmap;

			@Override
			protected Void doInBackground(Void... params) {

				if (path != null) {
					for (int i = 0; i < path.size(); i++) {
						stickerBitmap = ImageLoader.getInstance().loadImageSync(path.get(i));

						if (stickerBitmap != null) {

							final BitmapSticker stickerTemp = new BitmapSticker(
									stickerBitmap, getResources());
							// Centres the sticker horizontally and a third of the way down: in a
							// 900x1200 view a 300x300 sticker gets (450 - 150, 400 - 100) = (300,
							// 300).
							final int location[] = new int[2];
							location[0] = (drawView.getWidth()) / 2
									- stickerBitmap.getWidth() / 2;
							location[1] = (drawView.getHeight()) / 3
									- stickerBitmap.getHeight() / 3;

							// The view is changed on the main thread, where it is drawn.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									drawView.addImage(stickerTemp);
									drawView.applyTextureToImage(EditScreen.this, true,
											location);
								}
							});
						}

					}
				}

				return null;

			}

			@Override
			protected void onPostExecute(Void result) {
				if (waitDialog != null)
					waitDialog.dismiss();
				drawView.invalidate();

				super.onPostExecute(result);
			}

		};
		textureStickerTask.execute();

	}

	/**
	 * Decodes the image saved by the text screen at full size and places it with the same centre
	 * and one-third rule as stickers; a path that fails to decode changes nothing.
	 */
	private void loadTextImage(String path) {
		Bitmap textBitmap = BitmapFactory.decodeFile(path);

		if (textBitmap != null) {

			BitmapSticker stickerTemp = new BitmapSticker(textBitmap,
					getResources());
			drawView.addImage(stickerTemp);

			int location[] = new int[2];
			location[0] = (drawView.getWidth()) / 2 - textBitmap.getWidth() / 2;
			location[1] = (drawView.getHeight()) / 3 - textBitmap.getHeight()
					/ 3;

			drawView.applyTextureToImage(EditScreen.this, true, location);
			drawView.invalidate();
		}

	}

	/**
	 * Falls back to the display's getWidth and getHeight when getSize is missing at run time.
	 */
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
	 * Wires the draw view, builds a random tiled background and picks the base picture from one of
	 * four sources: the cached image for frameIndex, the file at photoUrl, the name of whatever
	 * currentFrame already holds, or the raw path in filePaths. The first and last decode on the
	 * main thread and start FrameCreateTask at once; the middle two go through BitmapLoadTask and
	 * continue in onBitmapReady.
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {

		this.colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);
		drawView = (DrawView) findViewById(R.id.drawView);
		// The default brush is set once the parent has been laid out; the listener removes itself
		// so this runs on the first layout pass only.
		drawingParent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						drawingParent.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						DrawingBrush brush = new DrawingBrush();
						brush.setColor(ColorPrefs.getColor(EditScreen.this));
						brush.setSize(15);
						brush.setHardness(15.0f);
						brush.setStyle(BrushStyles.DRAWING);
						// Color.RED is fully opaque, so the opacity passed here is 255.
						brush.setOpacity(Color.alpha(Color.RED));
						drawView.setDrawingObject(brush);
						drawView.invalidate();
					}
				});

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenSize = getDisplaySize(wm.getDefaultDisplay());

		drawView.setFreHandDrawMode(false);
		drawView.setOnTapListener(this);
		drawView.setBrushSize(AppPrefs.getBrushSize(this));
		drawView.setDrawColor(Color.parseColor("#FFFFFF"));
		drawView.setOnButtonClickListener(this);
		addTextButton = (TextView) findViewById(R.id.tv_addtext);
		drawOnImageButton = (TextView) findViewById(R.id.tv_drawonimage);

		// createPatternBitmap reads screenSize, so this has to follow the getDisplaySize call
		// above.
		textureId = pickRandom(CollageFrames.textures);

		Bitmap texture = createPatternBitmap(textureId);
		drawView.setTexture(texture);
		drawView.invalidate();

		saveButton = (TextView) findViewById(R.id.tv_save);
		addTextButton.setOnClickListener(this);
		drawOnImageButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		this.frameIndex = getIntent().getIntExtra("frameindex", -1);

		// On first creation sourceBitmap is still null, so one of the branches below runs.
		if (this.sourceBitmap == null) {

			if (frameIndex >= 0)
				currentFrame = CollageStorage.layouts.get(frameIndex);
			Bitmap frame = null;
			ImageLoader imageManager = ImageLoader.getInstance();
			if (frameIndex != -1
					&& imageManager.getDiskCache()
							.get("file://" + filePaths.get(frameIndex)).exists()) {

				String imagePath = imageManager
						.getDiskCache()
						.get("file://"
								+ filePaths.get(frameIndex != -1 ? frameIndex
										: frameIndex)).getAbsolutePath();

				final BitmapFactory.Options options = new BitmapFactory.Options();

				options.inSampleSize = 1;

				this.sourceBitmap = BitmapFactory.decodeFile(imagePath, options);

				frame = decodeResourceBitmap(R.drawable.btn_addphoto, false);

				// FrameCreateTask renders from sourceBitmap, so the decode above must come first;
				// setImageSource below runs while the mask is still being rendered.
				new FrameCreateTask().execute(Integer.valueOf(frameIndex));

				this.drawView.setImageSource(this.frameBorder, frame,
						this.screenSize);

			} else if (photoUrl != null) {
				new BitmapLoadTask(this, "file://" + photoUrl, this, false)
						.execute();
			} else if (frameIndex == -1) {
				new BitmapLoadTask(this, currentFrame.getName(), this, false)
						.execute();
			} else {
				final BitmapFactory.Options options = new BitmapFactory.Options();

				options.inSampleSize = 1;

				this.sourceBitmap = BitmapFactory.decodeFile(
						this.filePaths.get(frameIndex), options);

				String size = this.sourceBitmap.getWidth() + " "
						+ this.sourceBitmap.getHeight();

				frame = decodeResourceBitmap(R.drawable.btn_addphoto, false);

				new FrameCreateTask().execute(Integer.valueOf(frameIndex));

				this.drawView.setImageSource(this.frameBorder, frame,
						this.screenSize);

			}
		}
		freeHandLayout = findViewById(R.id.layoutFreeHandDraw);
		bottomBar = findViewById(R.id.bottombar);

	}

	/**
	 * Taken from the "url" intent extra in onCreate; used as a file source for BitmapLoadTask and
	 * as input to FrameFactory.
	 */
	String photoUrl = null;
	private int lastFrameIndex = -1;

	/**
	 * Finds the cell under a touch and shows its add-photo overlay again; onTap calls it after a
	 * cell photo is removed. Each cell's fallback rect is centred on its border's left and top: a
	 * 200x100 cell with scaleRatio 0.5 and border at (300, 400) gives (250, 375, 350, 425).
	 */
	private void selectTouchedImage(GestureHandler.TouchState mTouchState) {

		float coordinates[][] = getFrameCoordinates();

		for (int i = 0; i < coordinates.length; i++) {

			float x = coordinates[i][0];
			float y = coordinates[i][1];

			float borderResizeWidth = (currentFrame.getCellRects().get(i)
					.width()) * SoftCircleRenderer.scaleRatio;
			float borderResizeHeight = (currentFrame.getCellRects().get(i)
					.height()) * SoftCircleRenderer.scaleRatio;
			RectF cellRect = new RectF(x - borderResizeWidth / 2, y
					- borderResizeHeight / 2, x + borderResizeWidth / 2, y
					+ borderResizeHeight / 2);
			// The bounds the draw view reports for cell i take precedence; the computed rect is
			// used only when that is null. The first cell containing the touch point has its
			// overlay shown again and the search stops.
			RectF r = mapToScreen(screenSize, cellRect);
			RectF rit = drawView.getItemBounds(i);
			if (rit != null)
				r = rit;

			if (r.contains(mTouchState.getX(), mTouchState.getY())) {

				drawView.showOverlay(i);
				break;
			}

		}
	}

	/* scales a cell rect from bitmap coordinates to the view, using the draw view's bounds */
	public RectF mapToScreen(Point screenSize, RectF cellRect) {
		// Horizontal scale is the screen width minus twice bounds.left, divided by the view
		// bitmap's width; vertical scale uses the height and bounds.top the same way. With a
		// 1080x1920 screen, bounds at (40, 100) and a 500x860 bitmap both scales are 2, so a cell
		// edge at left 10, top 20 maps to 60, 140.
		RectF r = new RectF();
		Bitmap drawViewBitmap = drawView.getBitmap();
		float w = screenSize.x;
		float h = screenSize.y;
		float maxWidth = drawViewBitmap.getHeight();
		float maxHeight = drawViewBitmap.getWidth();
		RectF bounds = this.drawView.bounds;

		float differenceY = bounds.top * 2;
		float differenceX = bounds.left * 2;

		float left = bounds.left;
		float top = bounds.top;

		w = (int) (w - differenceX);
		h = (int) (h - differenceY);
		w = w * 1.0f / maxHeight * 1.0f;
		h = h * 1.0f / maxWidth * 1.0f;

		// Left and top are offset from bounds.left and bounds.top, while right and bottom are
		// added to bounds.right and bounds.bottom.
		r.set(left + (cellRect.left * w), top + (cellRect.top * h),
				bounds.right + (cellRect.right * w), bounds.bottom
						+ (cellRect.bottom * h));

		return r;

	}

	/**
	 * Builds a new picker on each call, seeded with the saved color and the last brushSettings,
	 * and stores color changes in ColorPrefs; the new picker's isShowing decides whether its view
	 * is added to colorLayout or removed.
	 */
	public void toggleColorPicker() {
		colorPicker = new DrawingController(this, ColorPrefs
				.getColor(EditScreen.this), true,
				new DrawingController.OnColorChangeListener() {

					@Override
					public void onColorChanged(DrawingController dialog,
							int color) {
						ColorPrefs.setColor(EditScreen.this, color);

					}

					@Override
					public void onDismissed(DrawingController dialog) {

					}
				}, this, brushSettings);
		boolean pickerShown = colorPicker.isShowing();

		if (pickerShown) {

			colorLayout.removeView(colorView);
			colorPicker.dismiss();
		} else {
			colorView = colorPicker.getView();
			colorLayout.setClickable(true);
			colorLayout.addView(colorView);
			colorPicker.show();
		}

	}

	/**
	 * Remembers which cell asked for a photo, then opens the picker; the chosen photo comes back
	 * in onActivityResult under request code 1.
	 */
	@Override
	public void onButtonClick(int arg0, int index) {
		selectedIndex = index;
		launchImagePicker();

	}

	/**
	 * For an ImageSticker, BitmapSticker or ShapeItem, shows an options list where item 0 removes
	 * the object; removing an ImageSticker also uses the touch point to bring back that cell's
	 * overlay. Any other non-null object gets a dialog with only a title.
	 */
	@Override
	public void onTap(final Object obj, final GestureHandler.TouchState mTouchState) {
		if (obj != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					EditScreen.this);
			builder.setTitle(R.string.choose_your_option);

			if (obj instanceof ImageSticker) {
				builder.setItems(
						getResources().getStringArray(R.array.Options1),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									drawView.removeImage(obj);
									
									if(obj instanceof ImageSticker)
										selectTouchedImage(mTouchState);
									drawView.invalidate();

								}
							}
						});
			} else {
				if (obj instanceof BitmapSticker) {
					builder.setItems(
							getResources().getStringArray(R.array.Options1),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										drawView.removeImage(obj);
										drawView.invalidate();

									}
								}
							});
				}

				else if (obj instanceof ShapeItem) {
					builder.setItems(
							getResources().getStringArray(R.array.Options1),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										drawView.removeImage(obj);
										if (obj instanceof ShapeItem) {
											drawView.invalidate();
										}
									}
								}
							});
				}
			}
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * BitmapLoadTask callback: keeps the picture, builds the layout from its size when frameIndex
	 * is -1, and starts mask rendering; a null bitmap closes the screen.
	 */
	@Override
	public void onBitmapReady(Bitmap bitmap) {
		if (bitmap != null) {
			this.sourceBitmap = bitmap;
			final Bitmap frame = decodeResourceBitmap(R.drawable.btn_addphoto,
					false);
			if (frameIndex == -1) {
				currentFrame = FrameFactory.createFrame(this,
						this.sourceBitmap.getWidth(),
						this.sourceBitmap.getHeight(), photoUrl, useFrame);
			}
			new FrameCreateTask().execute(Integer.valueOf(frameIndex));

			this.drawView.setImageSource(this.frameBorder, frame,
					this.screenSize);
		} else {
			finish();
		}
	}

	/**
	 * Applies the brush to the view and copies its values into a fresh BrushParams so the next
	 * picker opens with them; hardness is truncated to an int. The object must be a DrawingObject
	 * or the cast throws.
	 */
	@Override
	public void onBrushChanged(Object object) {
		if (object != null) {
			drawView.setDrawingObject(object);
			drawingObject = (DrawingObject) object;
			brushColor = drawingObject.getColor();
			brushSize = drawingObject.getSize();
			brushShadow = (int) drawingObject.getHardness();
			brushBlur = drawingObject.getOpacity();
			brushStyle = drawingObject.getStyle();
			brushSettings = new BrushParams();
			brushSettings.setColor(this.brushColor);
			brushSettings.setSize(this.brushSize);
			brushSettings.setHardness(this.brushShadow);
			brushSettings.setOpacity(this.brushBlur);
			brushSettings.setStyle(this.brushStyle);

		}
		// Runs even for a null brush, so colorLayout stops taking clicks after every change.
		this.colorLayout.setClickable(false);
	}



	final private int textRequestCode = 1100;
	/**
	 * Grows by one URI for each request-code-0 result; CollageLoadTask walks the whole list on
	 * each run.
	 */
	private ArrayList<Uri> collageUris = new ArrayList<Uri>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case textRequestCode:
			if (resultCode == RESULT_OK && data != null) {
				String textImgPath = data.getStringExtra("textimgurl");
				if (textImgPath != null)
					loadTextImage(textImgPath);

			}

			break;
		case 0:
			// Appends the returned URI and starts CollageLoadTask for the list.
			collageUris.add(data.getData());
			new CollageLoadTask().execute();
			break;
		case 1:
			// Loads the picked photo into cell selectedIndex - 1 on a worker thread; false or an
			// exception leads to a toast, and success hides the shape hint label.
			if (resultCode == RESULT_OK && data != null) {
				Uri src = data.getData();

				if (src != null) {

					new AsyncTask<Uri, Integer, Boolean>() {

						ProgressDialog progressDialog;

						@Override
						protected Boolean doInBackground(Uri... params) {
							try {

								return addImageToFrame(params[0],
										EditScreen.currentFrame);
							} catch (Exception e) {
								return false;
							}
						}

						@Override
						protected void onPostExecute(Boolean result) {
							// progressDialog is assigned in onPreExecute, which runs before this
							// on the main thread.
							progressDialog.dismiss();
							drawView.invalidate();
							if (!result) {
								Toast.makeText(
										EditScreen.this,
										getString(R.string.image_cannot_loaded),
										Toast.LENGTH_LONG).show();
							} else {
								shapeLabel.setVisibility(View.GONE);
							}
						}

						@Override
						protected void onPreExecute() {
							progressDialog = new ProgressDialog(
									EditScreen.this);
							progressDialog
									.setMessage(getString(R.string.loading_picture_in_frame));
							progressDialog.setCancelable(false);
							progressDialog.show();
						}
					}.execute(src);
				}

			}
			break;

		case 1001:
			// The sticker screen returns its chosen files as "StickerpathList"; a missing list
			// adds nothing.
			if (resultCode == RESULT_OK) {

				ArrayList<String> path = data
						.getStringArrayListExtra("StickerpathList");

				if (path != null) {
					loadStickers(path);
				}
			}
			break;

		}
	}

	/**
	 * Runs on a worker thread: builds a locked, in-frame sticker for cell selectedIndex - 1 from
	 * the photo decoded at up to half the screen size, and returns false only when that decode
	 * gives null. Its bounds are the view's item bounds refitted to the photo's aspect, or else
	 * the scaled cell rect moved into view coordinates.
	 */
	private boolean addImageToFrame(Uri url, CollageLayout currentFrame2) {
		// Converts layout units to view pixels. With clipRect 1000 px wide and getBaseWidth() 500 the
		// ratio is 2, so a cell centred at (100, 150) sized 80x60 maps to (120, 240, 280, 360)
		// relative to the clip area.
		float scaleRatio = (float) drawView.clipRect.width() / currentFrame2.getBaseWidth();
		float centerX = currentFrame2.getCellRects().get(selectedIndex - 1)
				.centerX() * scaleRatio;
		float centerY = currentFrame2.getCellRects().get(selectedIndex - 1)
				.centerY() * scaleRatio;
		float width = (currentFrame2.getCellRects().get(selectedIndex - 1)
				.width()) * scaleRatio;
		float height = (currentFrame2.getCellRects().get(selectedIndex - 1)
				.height()) * scaleRatio;
		RectF r = new RectF(centerX - (width / 2), centerY - (height / 2),
				centerX + (width / 2), centerY + (height / 2));

		// Decoding to half the screen keeps the bitmap small for a single cell.
		Bitmap picturePackBitmap = BitmapLoader.loadScaledBitmap(this, url, screenSize.x / 2,
				screenSize.y / 2);

		// Shifts the rect by the clip area's origin: with clipRect at (40, 100), (120, 240, 280,
		// 360) becomes (160, 340, 320, 460).
		RectF rs = new RectF(r);
		rs.offset(drawView.clipRect.left, drawView.clipRect.top);

		if (picturePackBitmap == null) {
			return false;

		} else {

			final ImageSticker obya = new ImageSticker(picturePackBitmap,
					getResources());
			obya.setFrameRect(r);
			obya.setUri(url);
			obya.setInFrame(true);
			obya.setLocked(true);
			RectF bound = null;
			RectF itemBounds = drawView.getItemBounds(selectedIndex - 1);
			if (itemBounds != null)
				bound = fitRectToBitmap(picturePackBitmap, itemBounds);
			if (bound == null)
				bound = rs;
			final RectF imageBounds = bound;
			// The cell index and bounds are captured as finals now, because the runnable runs
			// later on the main thread.
			final int cell = selectedIndex - 1;
			// The view is changed on the main thread, where it is drawn.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					drawView.hideOverlay(cell);
					drawView.takeSnapshot();
					drawView.addImage(obya);
					drawView.resizeLastImage(getBaseContext(), imageBounds);
				}
			});
			return true;
		}
	}

	/**
	 * Keeps the rect's centre and matches the photo's aspect ratio: wider photos keep the rect's
	 * height, square or taller ones keep its width. A 400x200 photo in a 300x300 rect centred at
	 * (150, 150) gets 600x300, so (-150, 0, 450, 300); the passed rect is changed and returned.
	 */
	private RectF fitRectToBitmap(Bitmap pictureBitmap, RectF itemBounds) {
		if (pictureBitmap.getWidth() > pictureBitmap.getHeight()) {

			float ratio = (float) pictureBitmap.getWidth() / pictureBitmap.getHeight();

			float resizeWidth = itemBounds.height() * ratio;
			float resizeHeight = itemBounds.height();

			itemBounds.set(itemBounds.centerX() - (resizeWidth / 2),
					itemBounds.centerY() - (resizeHeight / 2),
					itemBounds.centerX() + (resizeWidth / 2),
					itemBounds.centerY() + (resizeHeight / 2));

		} else {
			float ratio = (float) pictureBitmap.getHeight() / pictureBitmap.getWidth();

			float resizeHeight = itemBounds.width() * ratio;
			float resizeWidth = itemBounds.width();
			itemBounds.set(itemBounds.centerX() - (resizeWidth / 2),
					itemBounds.centerY() - (resizeHeight / 2),
					itemBounds.centerX() + (resizeWidth / 2),
					itemBounds.centerY() + (resizeHeight / 2));

		}

		return itemBounds;

	}

	/**
	 * Back button handler; it takes the same path as the system back key.
	 */
	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {

		// Closes the picker when it is showing and otherwise releases it; then back either leaves
		// freehand mode or exits the screen.
		if (colorPicker != null && colorPicker.isShowing()) {

			this.colorLayout.setClickable(false);
			this.colorLayout.removeView(colorView);
			this.colorPicker.dismiss();
		}

		else if (colorPicker != null)
			colorPicker.release();

		if (freeHandLayout.isShown()) {
			drawView.setFreHandDrawMode(false);
			freeHandLayout.setVisibility(View.GONE);
			bottomBar.setVisibility(View.VISIBLE);

		} else {
			// Exit happens only while the progress layout handed to SaveImageTask is hidden, and
			// an ad may be shown first.
			if (findViewById(R.id.layout_progress).getVisibility() != View.VISIBLE) {
				if (AdClient.isAdAvailable(getApplication()))
					AdClient.showAd(EditScreen.this);
				super.onBackPressed();
			}
		}
	}

	/**
	 * Re-renders the mask only when the chosen shape differs from the current one; heart,
	 * rectangle and star work the same way.
	 */
	public void onCircleClick(View v) {
		if (this.frameShape != R.drawable.circle) {
			this.frameShape = R.drawable.circle;
			shapeSelector.setVisibility(View.GONE);
			new FrameCreateTask().execute(Integer.valueOf(frameIndex));

		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Enters freehand mode, swaps the bottom bar for the drawing tools, and then opens the
		// brush picker through the next case.
		case R.id.tv_drawonimage:

			this.shapeSelector.setVisibility(View.GONE);

			drawView.setFreHandDrawMode(true);
			this.bottomBar.setVisibility(View.GONE);
			freeHandLayout.setVisibility(View.VISIBLE);
			drawView.setFreHandDrawMode(true);
			// falls through to open the brush picker as well

		case R.id.imageViewColorbtn:
			this.toggleColorPicker();
			break;

		case R.id.imageViewDoneClick:
			this.bottomBar.setVisibility(View.VISIBLE);
			drawView.setFreHandDrawMode(false);
			if (freeHandLayout.isShown()) {

				freeHandLayout.setVisibility(View.GONE);
			}

			break;
		case R.id.imageViewUndoClick:
			// Freehand mode is switched on again before undo and redo so the view is in drawing
			// mode for the change.
			drawView.setFreHandDrawMode(true);
			drawView.undo();

			break;

		case R.id.imageViewRedoClick:
			drawView.setFreHandDrawMode(true);
			drawView.redo();
			break;

		// Saving needs at least one ImageSticker, meaning a cell or collage photo; stickers, text
		// or drawing alone only show a hint toast.
		case R.id.tv_save:
			drawView.setFreHandDrawMode(false);
			shapeSelector.setVisibility(View.GONE);

			boolean isUserStickerAdded = false;

			if (drawView.getImages().size() > 0) {

				for (int i = 0; i < drawView.getImages().size(); i++) {

					if (drawView.getImages().get(i) instanceof ImageSticker) {
						isUserStickerAdded = true;
						break;

					}
				}
			}

			if (isUserStickerAdded) {
				// overlayHidden is on only for this one draw pass, so the add-photo marks are
				// left out of the saved picture and show again as soon as the capture is taken.
				drawView.overlayHidden = true;
				Bitmap dstBmp = captureDrawView();
				drawView.overlayHidden = false;
				try {
					// The progress layout passed here is the one onBackPressed checks before
					// exiting.
					new SaveImageTask(this, dstBmp,
							(LinearLayout) findViewById(R.id.layout_progress))
							.execute();

				} catch (Exception ex) {
					Toast.makeText(this,
							R.string.unable_to_save_frame_please_check_disk_space,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(EditScreen.this,
						getString(R.string.toast_msg_save_clicked),
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.tv_addtext:
			drawView.setFreHandDrawMode(false);
			// The text screen is styled through these extras and returns its saved image path as
			// "textimgurl" under textRequestCode.
			Intent i = new Intent(this, TextArtActivity_New.class);
			i.putExtra(TextArtExtras.SHOW_ADS, false);
			i.putExtra(TextArtExtras.BACK_BUTTON, R.drawable.ic_back);
			i.putExtra(TextArtExtras.DONE_BUTTON, R.drawable.selector_done_sticker);
			i.putExtra(TextArtExtras.TAB_SELECTED, R.drawable.tab_selectbackground_selected);
			i.putExtra(TextArtExtras.TAB_BACKGROUND,
					R.drawable.tab_selectbackground_selected);
			i.putExtra(TextArtExtras.IS_PREMIUM, false);
			i.putExtra(TextArtExtras.TEXTURE, textureId);
			i.putExtra(TextArtExtras.SHOW_TEXTURES, false);
			i.putExtra(TextArtExtras.SEEKBAR_THUMB, R.drawable.thumb_txtart);
			i.putExtra(TextArtExtras.SEEKBAR_BACKGROUND, R.drawable.bg_seekbar1);
			i.putExtra(TextArtExtras.MAIN_BACKGROUND, R.drawable.bg_main);
			i.putExtra(TextArtExtras.FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
			i.putExtra(TextArtExtras.INPUT_BACKGROUND, R.drawable.inputtextfield);

			startActivityForResult(i, textRequestCode);
			break;

		default:
			break;
		}

	}

	/**
	 * Views, dialogs and listeners are set up and the intent extras for license, url and
	 * filePathList are read before initViews, which relies on filePaths and photoUrl.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_screen);

		addStickersText = (TextView) findViewById(R.id.tv_addStickers);
		this.frameShape = R.drawable.circle;
		savingDialog = new ProgressDialog(this);
		savingDialog.setMessage(getString(R.string.saving_image));
		savingDialog.setCancelable(false);
		shapeSelector = findViewById(R.id.layoutShapeselection);
		shapeLabel = (TextView) findViewById(R.id.txtView_shapeSelection);

		drawingParent = (RelativeLayout) findViewById(R.id.parent_drawing_screen);

		shapeLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				drawView.setFreHandDrawMode(false);

				shapeSelector.setVisibility(shapeSelector.isShown() ? View.GONE
						: View.VISIBLE);

			}
		});

		// Opens the sticker screen under request code 1001 from a touch listener; returning false
		// leaves the event unconsumed.
		addStickersText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				drawView.setFreHandDrawMode(false);

				Intent intent = new Intent(EditScreen.this,
						StickerCategoryActivity.class);
				intent.putExtra("back_button", R.drawable.ic_backarrow);
				intent.putExtra("done_button", R.drawable.selector_done_btn_large);
				intent.putExtra("top_bar", R.drawable.bg_tab);
				startActivityForResult(intent, 1001);

				return false;

			}
		});

		Intent data = this.getIntent();

		licenseText = data.getStringExtra("license");
		photoUrl = data.getStringExtra("url");

		filePaths = data.getExtras().getStringArrayList("filePathList");

		// Without license text the license view is hidden, and showPhotoLicense does nothing.
		if (licenseText == null) {
			findViewById(R.id.licenseView).setVisibility(View.GONE);
		}

		initViews();

		if (AdClient.isAdAvailable(getApplication()))
			AdClient.showAd(EditScreen.this);

	}

	/**
	 * Resets the saved text-art values in AppPrefs, recycles the base picture and releases the
	 * view's snapshot before the superclass call.
	 */
	@Override
	protected void onDestroy() {
		AppPrefs.setSavedText(this, "Sample");
		AppPrefs.setSavedColor(this, -1);
		AppPrefs.setSavedStyle(this, 0);
		AppPrefs.setSavedSize(this, 0);
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}

		drawView.releaseSnapshot();
		super.onDestroy();
	}

	public void onHeartClick(View v) {
		if (this.frameShape != R.drawable.heart) {
			this.frameShape = R.drawable.heart;
			shapeSelector.setVisibility(View.GONE);
			new FrameCreateTask().execute(Integer.valueOf(frameIndex));
		}
	}

	public void onRectangleClick(View v) {
		if (this.frameShape != R.drawable.rectangle) {
			this.frameShape = R.drawable.rectangle;
			shapeSelector.setVisibility(View.GONE);
			new FrameCreateTask().execute(Integer.valueOf(frameIndex));

		}
	}

	public void onStarClick(View v) {
		if (this.frameShape != R.drawable.star) {
			this.frameShape = R.drawable.star;
			shapeSelector.setVisibility(View.GONE);
			new FrameCreateTask().execute(Integer.valueOf(frameIndex));
		}
	}

	/**
	 * Returns one element picked at random; an empty array makes nextInt throw.
	 */
	public static int pickRandom(int[] arr) {
		return arr[new Random().nextInt(arr.length)];
	}

	/**
	 * Builds or fetches the layout for the outer frameIndex field, stores it in currentFrame, and
	 * renders the shape mask at sourceBitmap's size in the background. onPostExecute installs
	 * sourceBitmap as the snapshot and the mask as the frame; the Integer argument is not read.
	 */
	private class FrameCreateTask extends AsyncTask<Integer, Integer, Bitmap> {
		ProgressDialog progressDialog;

		protected Bitmap doInBackground(Integer... frameIndex) {

			CollageLayout frameBorder;
			if (EditScreen.this.frameIndex == -1) {
				frameBorder = FrameFactory
						.createFrame(EditScreen.this,
								EditScreen.this.sourceBitmap.getWidth(),
								EditScreen.this.sourceBitmap.getHeight(),
								photoUrl, useFrame);

			} else
				frameBorder = CollageStorage.layouts
						.get(EditScreen.this.frameIndex);
			currentFrame = frameBorder;
			Bitmap renderedMask = SoftCircleRenderer.renderMask(
					getBaseContext(), currentFrame.getBorders(),
					EditScreen.this.sourceBitmap.getWidth(),
					EditScreen.this.sourceBitmap.getHeight(),
					EditScreen.this.frameShape, currentFrame.getBaseWidth(),
					currentFrame.getBaseHeight());

			return renderedMask;

		}

		protected void onPostExecute(Bitmap mask) {
			if (mask != null) {
				// The snapshot is set before the frame is applied and the view is redrawn.
				drawView.setSnapshotBitmap(sourceBitmap);

				applyFrame(mask);
				drawView.invalidate();

			}
			// The dialog closes whether or not a mask was produced.
			this.progressDialog.dismiss();
			super.onPostExecute(mask);
		}

		protected void onPreExecute() {
			this.progressDialog = new ProgressDialog(EditScreen.this);
			this.progressDialog.setCancelable(false);
			this.progressDialog.setMessage(EditScreen.this
					.getString(R.string.frame_creating));
			this.progressDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Calls setFrameBitmap with the same bitmap and layout once per border in currentFrame.
	 */
	private void applyFrame(Bitmap bitmap) {
		for (int index = 0; index < currentFrame.getBorders().size(); index++) {
			drawView.setFrameBitmap(bitmap, currentFrame);
		}

	}

	/**
	 * Tiles the drawable over a screen-sized ARGB_8888 bitmap with REPEAT on both axes; the cast
	 * needs patternId to name a bitmap drawable.
	 */
	protected Bitmap createPatternBitmap(int patternId) {

		int w = screenSize.x;
		int h = screenSize.y;
		Rect boundRect = new Rect(0, 0, w, h);
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				patternId);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Bitmap bm = Bitmap.createBitmap(boundRect.width(), boundRect.height(),
				Bitmap.Config.ARGB_8888);
		Canvas pCanvas = new Canvas(bm);
		bd.setBounds(boundRect);
		bd.draw(pCanvas);

		return bm;

	}

	/**
	 * Opens the license screen with the text from the "license" extra, only when that extra was
	 * present.
	 */
	public void showPhotoLicense(View v) {
		if (licenseText != null) {
			Intent i = new Intent(EditScreen.this, PhotoLicenseActivity.class);
			i.putExtra("license", licenseText);
			startActivity(i);
		}
	}


}
