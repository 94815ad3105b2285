package com.km.photo.mixer.filmstrips;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.km.photo.mixer.GestureHandler;
import com.km.photo.mixer.ImageItem;
import com.km.photo.mixer.R;
import com.km.photo.mixer.layers.LayerThumb;
import com.km.photo.mixer.textart.TextItem;

import java.util.ArrayList;

/**
 * Draws a base bitmap, photos and text or frame overlays, with two touch paths: the touch tracker
 * for dragging items and a gesture detector for scrolling.
 */
public class FilmStripView extends View implements GestureHandler.GestureListener {

	/**
	 * Static, so every instance shares these; each init() call decodes and replaces them.
	 */
	public static Bitmap rotatedFrame;
	public static Bitmap frameBitmap;

	/**
	 * Scroll mode: 21 scrolls vertically, 22 scrolls horizontally.
	 */
	public static byte mode = 21;

	private Bitmap bitmap;

	/**
	 * Layers Thumbnail
	 */
	private ArrayList<LayerThumb> layers = new ArrayList<LayerThumb>();

	/**
	 * Photos drawn under the overlays; overlays hold TextItem or FrameItem
	 * objects.
	 */
	private ArrayList<Object> images = new ArrayList<Object>();
	private ArrayList<Object> overlays = new ArrayList<Object>();

	/**
	 * Used in OnTouchListener, in order to track and move with the pointers on
	 * screen.
	 */
	private GestureHandler touchTracker = new GestureHandler(this);
	private GestureHandler.TouchState pointerState = new GestureHandler.TouchState();

	public boolean unused;
	/**
	 * Whether the touch guides are drawn.
	 */
	private boolean showGuides = true;

	/**
	 * Target the current gesture was dispatched to.
	 */
	private int touchState;

	/**
	 * Last photo that was dragged.
	 */
	private PhotoItem lastPhoto;

	/**
	 * Scroll limits used by the gesture listener.
	 */
	private Point scrollLimit;

	/**
	 * Flags passed to the painter in describeItem.
	 */
	private int flags = 1;
	private Paint guidePaint = new Paint();

	/**
	 * Padded content area, set in onSizeChanged.
	 */
	private Rect contentRect = new Rect();

	/**
	 * Determine which View is getting the ACTION_MOVE or DOWN, either frames or
	 * drags and Let the said event to be consumed accordingly.
	 */
	private int touchOnFrame = 0x26;
	private int touchOnScroll = 0x27;

	/**
	 * Frame bounds; touches inside go to the touch tracker.
	 */
	private Rect frameRect;

	/**
	 * Whether touches go to the touch tracker instead of the gesture detector.
	 */
	private boolean editMode;

	/**
	 * Constructor Initialization
	 */
	public FilmStripView(Context context) {
		this(context, null);
		init();
	}

	/**
	 * Constructor Initialization
	 */
	public FilmStripView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	/**
	 * Constructor Initialization
	 */
	public FilmStripView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Initialize this View
	 */
	private void init() {
		// setLayerType exists only from API 11, so older devices keep the default layer type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		initPaint();

		frameBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.filmstrip_square);

		Matrix matrix = new Matrix();
		// The 90 degree rotation swaps width and height in rotatedFrame.
		matrix.postRotate(90);

		rotatedFrame = Bitmap.createBitmap(frameBitmap, 0, 0,
				frameBitmap.getWidth(), frameBitmap.getHeight(), matrix, true);

		setHorizontalScrollBarEnabled(true);
		setVerticalScrollBarEnabled(false);

		// Flips editMode. The constructors chain, so the one-, two- and three-argument
		// constructors run init three, two and one times, and editMode ends true, false and true.
		setmIsEditMode(true);

		gestureDetector = new GestureDetector(getContext(), scrollListener);
	}

	public Paint strokePaint;

	private void initPaint() {
		strokePaint = new Paint();
		strokePaint.setStrokeWidth(10);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.WHITE);
	}

	/**
	 * frameRect must be set before the first touch, since every down reads it.
	 */
	private boolean handleTouch(MotionEvent event) {

		int index = event.getAction();
		int action = index & MotionEvent.ACTION_MASK;

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			int x = (int) event.getX(), y = (int) event.getY();

			// A down outside frameRect sends the whole gesture to the scroll detector. A down
			// inside sends it to the touch tracker.
			if (!frameRect.contains(x, y)) {
				touchState = touchOnFrame;
			} else {
				touchState = touchOnScroll;
			}

			if (touchState == touchOnFrame) {
				gestureDetector.onTouchEvent(event);

				return true;
			} else {

				// Adds the scroll offset so the tracker gets content coordinates that match where
				// items are drawn on the scrolled canvas.
				if (mode == 21) {
					event.offsetLocation(0, getScrollY());
				} else if (mode == 22) {
					event.offsetLocation(getScrollX(), 0);
				}

			}

			break;
		}

		case MotionEvent.ACTION_MOVE: {

			if (touchState != touchOnScroll) {
				if (touchState == touchOnFrame) {
					gestureDetector.onTouchEvent(event);
				}
				invalidate();
				return true;
			}

			if (mode == 21) {
				event.offsetLocation(0, getScrollY());
			} else if (mode == 22) {
				event.offsetLocation(getScrollX(), 0);
			}

			break;
		}

		case MotionEvent.ACTION_UP: {

			if (touchState != touchOnScroll) {
				if (touchState == touchOnFrame) {
					gestureDetector.onTouchEvent(event);
				}
				// Clears the target so stray moves before the next down match neither path.
				touchState = -1;
				invalidate();
				return true;
			}

			if (mode == 21) {
				event.offsetLocation(0, getScrollY());
			} else if (mode == 22) {
				event.offsetLocation(getScrollX(), 0);
			}

			break;
		}

		// Pointer down and up, cancel and every other action are consumed here and never reach the
		// tracker or the detector.
		default:
			invalidate();
			return true;
		}

		// Only events inside frameRect get here, already offset by the scroll.
		return touchTracker.onTouchEvent(event);
	}

	/**
	 * Inner class GestureDetector Listener for Scrolling PhotoStrips
	 */
	GestureDetector.OnGestureListener scrollListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			if (mode == 22) {

				// A step is clamped so the result stays between 0 and scrollLimit.
				// From scrollX 10, a step of -15 scrolls to 0.
				// scrollLimit must be set through setScrollDimension first.
				scrollTo(Math.max(0, Math.min(scrollLimit.x, getScrollX() + (int) distanceX)),
						getScrollY());

			} else if (mode == 21) {

				scrollTo(getScrollX(),
						Math.max(0, Math.min(scrollLimit.y, getScrollY() + (int) distanceY)));
			}

			return true;
		}
	};

	/**
	 * Initialized the GestureDetectorListener with scrollListener
	 */
	private GestureDetector gestureDetector;

	/**
	 * Draw Guide Lines on PhotoStrip
	 */
	private void drawGuides(Canvas canvas) {
		if (pointerState.isDown()) {
			guidePaint.setColor(Color.GREEN);
			guidePaint.setStrokeWidth(1);
			guidePaint.setStyle(Paint.Style.STROKE);
			guidePaint.setAntiAlias(true);

			float[] xs = pointerState.getXs();
			float[] ys = pointerState.getYs();
			float[] rs = pointerState.getSizes();
			// At most two pointers are drawn. The radius is 40 times the touch size, so size 1.0
			// gives 40 px.
			int count = Math.min(pointerState.getPointCount(), 2);

			for (int i = 0; i < count; i++) {
				canvas.drawCircle(xs[i], ys[i], 20 * rs[i] * 2, guidePaint);
			}

			if (count == 2) {
				guidePaint.setStrokeWidth(2);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
			}
		}
	}

	/**
	 * OnTouch() Dragging Listener
	 */
	@Override
	public boolean setPositionAndScale(Object hit, ImageItem.TouchInfo painter,
			GestureHandler.TouchState pointerState) {

		// Copies the tracker state so the guides drawn in onDraw follow the latest pointers.
		this.pointerState.set(pointerState);

		boolean result = false;

		if (hit instanceof TextItem) {
			TextItem textItem = ((TextItem) hit);
			result = textItem.setPosition(painter);

		} else if (hit instanceof PhotoItem) {
			PhotoItem photoItem = (PhotoItem) hit;

			// cache last drag
			lastPhoto = photoItem;

			result = photoItem.setPosition(painter);
		} else if (hit instanceof FrameItem) {
			FrameItem overlayItem = (FrameItem) hit;
			result = overlayItem.setPosition(painter);
		}

		invalidate();
		return result;
	}

	/**
	 * OnTouch() Dropped Listener
	 */
	@Override
	public void onObjectReleased(Object hit, GestureHandler.TouchState pointerState) {

		this.pointerState.set(pointerState);
		invalidate();
	}

	@Override
	public void selectObject(Object hit, GestureHandler.TouchState pointerState) {

	}

	@Override
	public void onObjectTapped(Object hit, GestureHandler.TouchState pointerState) {

	}

	@Override
	public void onTouchStateUpdated(GestureHandler.TouchState pointerState) {

	}

	/**
	 * Find an Item that has been hit, to be drag.
	 */
	@Override
	public Object getObjectAt(GestureHandler.TouchState pointerState) {
		float sx = pointerState.getX();
		float sy = pointerState.getY();

		// Searches from the end of each list, so the item drawn last wins. Overlays are checked
		// before photos, so they always win over photos.
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Object item = overlays.get(i);
			if (item instanceof TextItem) {
				if (((TextItem) item).containsPoint(sx, sy))
					return item;
			} else if (item instanceof FrameItem) {
				if (((FrameItem) item).containsPoint(sx, sy))
					return item;
			}
		}

		for (int i = images.size() - 1; i >= 0; i--) {
			Object item = images.get(i);
			if (item instanceof PhotoItem) {
				if (((PhotoItem) item).isPointInside(sx, sy))
					return item;
			}
		}

		return null;
	}

	/**
	 * Reports an item's current position, scale and angle to the painter.
	 */
	@Override
	public void getPositionAndScale(Object hit, ImageItem.TouchInfo painter) {
		float x;
		float y;
		boolean allowScale;
		float s;
		boolean allowTranslate;
		float width;
		float height;
		boolean allowRotate;
		float r;

		if (hit instanceof TextItem) {
			TextItem view = (TextItem) hit;
			x = view.getCenterX();
			y = view.getCenterY();
			// Scale and translate are exclusive on bit 2. With flags 1, scale and rotate are
			// allowed and translate is not.
			allowScale = (flags & 2) == 0;
			s = view.getScaleX() + view.getScaleY();
			allowTranslate = (flags & 2) != 0;
			width = view.getScaleX();
			height = view.getScaleY();
			allowRotate = (flags & 1) != 0;
			r = view.getAngle();
		} else if (hit instanceof FrameItem) {
			FrameItem view = (FrameItem) hit;
			x = view.getCenterX();
			y = view.getCenterY();
			allowScale = (flags & 2) == 0;
			s = view.getScaleX() + view.getScaleY();
			allowTranslate = (flags & 2) != 0;
			width = view.getScaleX();
			height = view.getScaleY();
			allowRotate = (flags & 1) != 0;
			r = view.getAngle();
		} else if (hit instanceof PhotoItem) {
			PhotoItem view = (PhotoItem) hit;
			x = view.getCenterX();
			y = view.getCenterY();
			allowScale = (flags & 2) == 0;
			s = view.getScaleX() + view.getScaleY();
			allowTranslate = (flags & 2) != 0;
			width = view.getScaleX();
			height = view.getScaleY();
			allowRotate = (flags & 1) != 0;
			r = view.getAngle();
		} else {
			return;
		}

		// s / 2 averages the two axis scales: 1.2 and 0.8 give 1.0.
		painter.set(x, y, allowScale, s / 2f, allowTranslate, width,
				height, allowRotate, r);
	}

	/**
	 * Scroll Range of Scrollbars
	 */
	@Override
	protected int computeHorizontalScrollRange() {
		// Fixed range, independent of the content size.
		return 4500;
	}

	@Override
	protected int computeVerticalScrollRange() {
		return 4500;
	}

	/**
	 * The Length for the Scrolling
	 */
	@Override
	protected int computeVerticalScrollExtent() {

		return contentRect.height();
	}

	@Override
	protected int computeHorizontalScrollExtent() {

		return contentRect.width();
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		// A negative scroll is reported as 0 to the scrollbar.
		return Math.max(0, getScrollX());
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return Math.max(0, getScrollY());
	}

	/**
	 * Get base image
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Get current displayed images
	 */
	public ArrayList<Object> getImages() {
		return images;
	}

	/**
	 * Get current displayed FrameLayers
	 */
	public ArrayList<LayerThumb> getLayers() {
		return layers;
	}

	/**
	 * Get Layer Count
	 */
	public int getLayersCount() {
		return layers.size();
	}

	/**
	 * Renders the view and crops it to the area of the base bitmap.
	 */
	public Bitmap getSavedBitmap() {
		Bitmap newBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(newBitmap);

		draw(canvas);

		// Uses the same centred offsets as onDraw. For a 1080x1920 view and an 800x600 bitmap, the
		// crop starts at (140, 660). Requires a base bitmap and a laid-out view. The result
		// includes the guides and the frame outline if they are drawn.
		return Bitmap.createBitmap(newBitmap,
				getWidth() / 2 - bitmap.getWidth() / 2, getHeight() / 2
						- bitmap.getHeight() / 2, bitmap.getWidth(),
				bitmap.getHeight());
	}

	/**
	 * Get the number of images
	 */
	@Deprecated
	public int getStickersCount() {
		return images.size();
	}

	/**
	 * Reset ArrayList and remove all photos added to the list
	 **/
	public void clearPhotos() {
		// Runs backwards so removals don't shift indices that are still to be visited.
		for (int i = images.size() - 1; i > -1; i--) {
			if (images.get(i) instanceof PhotoItem) {
				images.remove(images.get(i));
			}
		}
	}

	/**
	 * This call back adds a layer to the images, looping all through the list
	 * until it finds a vacant space in the list.
	 */
	public void addPhoto(Object objItem) {
		if (objItem instanceof PhotoItem) {

			images.add(objItem);

		} else {

			LayerThumb layerThumb = new LayerThumb();

			int i = 0;

			// Inserts before the first active photo. If none is active, it inserts before the last
			// element: with 3 photos and none active, it goes in at index 2.
			for (; i < images.size(); i++) {

				// insert photo item
				if (((PhotoItem) images.get(i)).isActive()
						|| images.size() == i + 1) {
					images.add(i, objItem);
					break;
				}

			}

			// An empty list skips the loop, so the item is appended here.
			if (images.size() == 0) {
				images.add(objItem);
			}

			// With no layers the index is 0, otherwise size - 1: with 3 layers it is 2.
			layerThumb.setIndex(getLayers().size() == 0 ? 0 : getLayers()
					.size() - 1);
			// The thumbnail is always 50x50, whatever the photo's aspect ratio.
			layerThumb.setThumbnail(Bitmap.createScaledBitmap(
					((PhotoItem) objItem).getBitmap(), 50, 50, true));
			getLayers().add(layerThumb);
		}
	}

	/**
	 * Adds a text or frame item drawn above the photos.
	 */
	public void addOverlay(Object objItem) {
		overlays.add(objItem);
	}

	/**
	 * Get the EditMode State of the FilmStripView
	 */
	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Loads the last photo at the given position, scaled to cover its bounds.
	 */
	public void scaleLastPhoto(Context context, float rl, float rt, RectF rr) {

		Resources render = context.getResources();

		// Requires at least one image.
		if (images.get(images.size() - 1) instanceof PhotoItem) {

			RectF outRect = ((PhotoItem) images.get(images.size() - 1)).getBounds();

			float width = ((PhotoItem) images.get(images.size() - 1)).getBitmap()
					.getWidth(), height = ((PhotoItem) images.get(images.size() - 1))
					.getBitmap().getHeight(), initScale = outRect.width() / width;

			// Cover scale: fit the width, and switch to fitting the height if the height falls
			// short. For 300x200 bounds and a 600x300 bitmap, 0.5 gives a height of 150 < 200, so
			// the scale becomes 0.667 and the width becomes 400.
			if (initScale * height < outRect.height()) {
				initScale = outRect.height() / height;
			}

			((PhotoItem) images.get(images.size() - 1)).load(render,
					rl, rt, initScale);

		}

	}

	/**
	 * Draws the base bitmap, the photos, the overlays and the guides.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Draw order is base bitmap, photos, overlays, frame outline, then guides, so later layers
		// cover earlier ones.
		super.onDraw(canvas);

		if (bitmap != null) {
			canvas.drawBitmap(
					bitmap,
					getWidth() / 2 - bitmap.getWidth() / 2,
					getHeight() / 2 - bitmap.getHeight() / 2,
					null);
		}

		// draw pictures
		for (int i = 0, j = images.size(); i < j; i++) {
			((PhotoItem) images.get(i)).draw(canvas);
		}

		// draw overlays
		for (int i = 0; i < overlays.size(); i++) {

			// Any overlay that isn't a TextItem is drawn as a FrameItem.
			if (overlays.get(i) instanceof TextItem) {
				((TextItem) overlays.get(i)).draw(canvas);
			} else {
				((FrameItem) overlays.get(i)).draw(canvas);
			}
		}

		// The frame outline is drawn only in border style 222 and needs frameRect.
		if (Constant.STYLE == 222) {
			canvas.drawRect(frameRect, strokePaint);
		}

		if (showGuides) {
			drawGuides(canvas);
		}
	}

	/**
	 * Releases the photos and the base bitmap when the view is detached.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Every photo is released and the list is emptied; the list itself is kept.
		if (images.size() > 0) {

			for (int i = 0; i < images.size(); i++) {
				((PhotoItem) images.get(i)).release();
			}
			images.clear();
		}

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		System.gc();
	}

	/**
	 * Updates the padded content area.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		contentRect.set(getPaddingLeft(), getPaddingTop(), getWidth()
				- getPaddingRight(), getHeight() - getPaddingBottom());
	}

	/**
	 * Touch Listener of the View
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Always returns true, so this view consumes every touch sequence.
		if (isEditMode()) {
			handleTouch(event);
		} else {
			gestureDetector.onTouchEvent(event);
		}

		return true;
	}

	/**
	 * Loads a frame overlay at the given offsets.
	 */
	public void applyOffset(Context context, boolean last, int[] offsets) {
		Resources resources = context.getResources();

		// Requires at least one overlay and two offsets. Loads the last overlay at scale 1.0.
		if (last) {
			if (overlays.get(overlays.size() - 1) instanceof FrameItem) {
				((FrameItem) overlays.get(overlays.size() - 1)).load(resources,
						offsets[0], offsets[1], 1.0f);
			}
			return;
		}

		// Loads only when the active frame is the last overlay, and then loads that frame.
		for (int i = 0; i < overlays.size(); i++) {
			if (overlays.get(i) instanceof FrameItem) {
				if (((FrameItem) overlays.get(i)).isActive()
						&& overlays.size() == i + 1) {
					((FrameItem) overlays.get(i)).load(resources,
							offsets[0], offsets[1], 1.0f);
					break;
				}
			}
		}
	}

	/**
	 * Reset ScrollPosition to a World Origin
	 */
	public void resetScroll() {
		scrollTo(0, 0);
	}

	/**
	 * Load the base bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		// The previous bitmap is recycled, so callers must not pass the bitmap this view already
		// holds.
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
			System.gc();
		}

		this.bitmap = bitmap;

		invalidate();
	}

	public void setCurrentMode(byte flavor) {
		// mode is static, so this changes the scroll direction of every instance.
		mode = flavor;
	}

	/**
	 * Set FrameBorders
	 */
	public void setFrameRect(Rect Rect) {
		this.frameRect = Rect;
	}

	/**
	 * set ArrayList for containing layers
	 */
	public void setLayers(ArrayList<LayerThumb> layers) {
		this.layers = layers;
	}

	public void setScrollDimension(Point point) {
		this.scrollLimit = point;
	}

	/**
	 * Toggles the edit mode; the argument is ignored.
	 */
	public void setmIsEditMode(boolean mode) {
		this.editMode = !this.editMode;
	}
}
