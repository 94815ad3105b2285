/*
 * Draws a photo collage canvas and routes touches on it. Its images list holds ImageItem,
 * StickerItem and TextItem objects in paint order, last on top, and GestureHandler calls back
 * through the GestureListener methods to hit-test, select, move and scale them. Once collage
 * points and a background bitmap are set, onDraw fits the background into dest and creates one
 * PhotoItem placeholder per frame rect; a tap on a placeholder is passed to OnButtonClickListener.
 * In free-hand mode touches instead build brush strokes, which are kept in undo and redo stacks
 * and painted last, clipped to dest.
 */
package com.km.photo.mixer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushes.BlurBrush;
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.DashBrush;
import com.km.drawonphotolib.brushes.DotBrush;
import com.km.drawonphotolib.brushes.DrawingBrush;
import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.drawonphotolib.brushes.EmbossBrush;
import com.km.drawonphotolib.brushes.FurBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.RibbonBrush;
import com.km.drawonphotolib.brushes.ShadeBrush;
import com.km.drawonphotolib.brushes.SketchBrush;
import com.km.drawonphotolib.brushes.SoftBrush;
import com.km.drawonphotolib.brushes.SolidBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.StampBrush;
import com.km.drawonphotolib.brushes.WebBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.photo.mixer.GestureHandler.GestureListener;
import com.km.photo.mixer.GestureHandler.TouchState;
import com.km.photo.mixer.ImageItem.TouchInfo;
import com.km.photo.mixer.photocollagebuilder.model.PhotoItem;
import com.km.photo.mixer.textart.TextItem;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View implements GestureListener
{
	/**
	 * Frame id passed to CollageFrames.getFrameRects and reported back in onButtonClick; it is set
	 * by setPointsToCollage.
	 */
	private int frm;
	/**
	 * Its x and y are used by mapTouchToImage; it must be set before the first draw that has a
	 * background.
	 */
	private Point pointItem;
	/**
	 * Bitmap handed to every PhotoItem placeholder.
	 */
	private Bitmap item;
	/**
	 * Placeholders, one per frame rect of frm, created once in onDraw; public so callers can read
	 * and flag them.
	 */
	public ArrayList<PhotoItem> stickers = new ArrayList<PhotoItem>();
	private OnTapListener tl;
	private OnButtonClickListener obcl;

	public static interface OnTapListener
	{
		public void onTap(Object sticker, TouchState touchState);
	}

	public static interface OnButtonClickListener
	{
		public void onButtonClick(int frm, int pos);
	}

	/**
	 * Paint order of the items, first drawn first; the last element is the top item, which
	 * selectObject, updateTopSticker and applyTextColors rely on.
	 */
	private ArrayList<Object> images = new ArrayList<Object>();

	/**
	 * Bit 1 enables rotation, and bit 2 enables scaling while disabling moving; with the value 1,
	 * items can move and rotate but not scale.
	 */
	private int controlFlags = 1;

	private GestureHandler touchHandler = new GestureHandler(this);

	/**
	 * Copy of the latest gesture state, read by drawTouchGuides.
	 */
	private TouchState touchState = new TouchState();

	private boolean showGuides = true;

	private Paint guidePaint = new Paint();

	/**
	 * Written by onDraw: left and top are the margins of the fitted bitmap, and right and bottom
	 * are set to those same margins rather than to the far edges.
	 */
	public RectF imageBounds = new RectF();
	private Bitmap backgroundBitmap;
	private Bitmap frameBitmap;
	private Bitmap textureBitmap;
	/**
	 * Rect that the background, or the texture alone, is drawn into; it is also the clip for
	 * stickers, text and strokes. It stays null until such a bitmap has been drawn.
	 */
	private Rect dest;
	
	/**
	 * Guards the one-time creation of placeholders in onDraw.
	 */
	private boolean pointsCreated = false;
	
	
	/**
	 * Each constructor sets the main background and runs initPaints; the shorter ones chain to
	 * this one.
	 */
	public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.drawable.bg_main);
        this.context = context;
        initPaints();
    }
	
	 public StickerView(Context context, AttributeSet attrs) {
	        this(context, attrs, 0);
	        setBackgroundResource(R.drawable.bg_main);
	        this.context = context;
	        initPaints();
	    }
	 
	 public StickerView(Context context) {
	        this(context, null);
	        setBackgroundResource(R.drawable.bg_main);
	        this.context = context;
	        initPaints();
	    }
	 
	

	/**
	 * The circle radius is 40 times the reported touch size, so a size of 0.5 gives 20 px. Only
	 * the first two pointers are drawn, and they are joined by a line when both are down.
	 */
	private void drawTouchGuides(Canvas canvas)
	{
		if (touchState.isDown())
		{
			guidePaint.setColor(Color.GREEN);
			guidePaint.setStrokeWidth(1);
			guidePaint.setStyle(Paint.Style.STROKE);
			guidePaint.setAntiAlias(true);

			float[] x = touchState.getXs();
			float[] y = touchState.getYs();
			float[] sizes = touchState.getSizes();

			int numPoints = Math.min(touchState.getPointCount(), 2);

			for (int i = 0; i < numPoints; i++)
			{
				canvas.drawCircle(x[i], y[i], 20 * sizes[i] * 2, guidePaint);
			}

			if (numPoints == 2)
			{
				guidePaint.setStrokeWidth(2);
				canvas.drawLine(x[0], y[0], x[1], y[1], guidePaint);
			}
		}

	}

	@Override
	public void onObjectTapped(Object selectedObject, TouchState updatedTouchState)
	{
		// tl must be set before any tap, as it is called without a null check.
		tl.onTap(selectedObject, updatedTouchState);
	}

	@Override
	public void selectObject(Object selectedObject, TouchState updatedTouchState)
	{
		touchState.set(updatedTouchState);

		// Moving the selected item to the end of images makes it draw above the others and be
		// found first by getObjectAt.
		if (selectedObject != null)
		{
			images.remove(selectedObject);
			images.add(selectedObject);
		}

		invalidate();

	}

	@Override
	public void onObjectReleased(Object selectedObject, TouchState updatedTouchState)
	{
	}

	@Override
	public boolean setPositionAndScale(Object selectedObject, TouchInfo touchInfo, TouchState updatedTouchState)
	{
		touchState.set(updatedTouchState);

		boolean updated = false;

		if (selectedObject instanceof ImageItem)
		{
			ImageItem item = (ImageItem) selectedObject;
			updated = item.setPosition(touchInfo);
		}
		else if (selectedObject instanceof TextItem)
		{
			TextItem item = (TextItem) selectedObject;
			updated = item.setPosition(touchInfo);
		}
		else
		{
			// Anything that is not an ImageItem or TextItem is cast to StickerItem, so only these
			// three types may be in images.
			StickerItem item = (StickerItem) selectedObject;
			updated = item.setPosition(touchInfo);
		}

		if (updated)
		{
			invalidate();
		}

		return updated;
	}

	@Override
	public void getPositionAndScale(Object updatedObject, TouchInfo touchInfo)
	{
		// Each branch reads the centre, scales and angle from the item; the permission flags come
		// from controlFlags alone, so every item type gets the same ones.
		float size = 0.0f;
		boolean canRotate = true;
		boolean canScale = true;
		float objectAngle = 0.0f;
		boolean canMove = true;
		float bx = 0.0f;
		float by = 0.0f;
		float scaleX = 0.0f;
		float scaleY = 0.0f;
		
		if (updatedObject instanceof StickerItem)
		{
			StickerItem item = (StickerItem) updatedObject;
			bx = item.getCenterX();
			by = item.getCenterY();
			canMove = (controlFlags & 2) == 0;
			// size is the mean of the two scales; for example, 1.2 and 0.8 give 1.0.
			size = (item.getScaleX() + item.getScaleY()) / 2.0f;
			canScale = (controlFlags & 2) != 0;
			scaleX = item.getScaleX();
			scaleY = item.getScaleY();
			canRotate = (controlFlags & 1) != 0;
			objectAngle = item.getAngle();
		}
		else if (updatedObject instanceof TextItem)
		{
			TextItem item = (TextItem) updatedObject;
			bx = item.getCenterX();
			by = item.getCenterY();
			canMove = (controlFlags & 2) == 0;
			size = (item.getScaleX() + item.getScaleY()) / 2.0f;
			canScale = (controlFlags & 2) != 0;
			scaleX = item.getScaleX();
			scaleY = item.getScaleY();
			canRotate = (controlFlags & 1) != 0;
			objectAngle = item.getAngle();
		}
		else
		{
			ImageItem item = (ImageItem) updatedObject;
			bx = item.getCenterX();
			by = item.getCenterY();
			canMove = (controlFlags & 2) == 0;
			size = (item.getScaleX() + item.getScaleY()) / 2.0f;
			canScale = (controlFlags & 2) != 0;
			scaleX = item.getScaleX();
			scaleY = item.getScaleY();
			canRotate = (controlFlags & 1) != 0;
			objectAngle = item.getAngle();
		}

		touchInfo.set(bx, by, canMove, size, canScale, scaleX, scaleY, canRotate, objectAngle);

	}

	@Override
	public void onTouchStateUpdated(TouchState updatedTouchState)
	{
	}

	@Override
	public Object getObjectAt(TouchState updatedTouchState)
	{
		float x = updatedTouchState.getX();
		float y = updatedTouchState.getY();

		int size = images.size();
		Object image;

		// Stickers and text are tested first, top to bottom, so they win over any ImageItem at the
		// same point, even when the image lies above them in images.
		for (int i = size - 1; i >= 0; i--)
		{
			image = images.get(i);
			if (image instanceof StickerItem)
			{
				StickerItem item = (StickerItem) image;
				if (item.containsPoint(x, y))
				{
					return image;
				}
			}
			else if (image instanceof TextItem)
			{
				TextItem item = (TextItem) image;
				if (item.containsPoint(x, y))
				{
					return image;
				}

			}

		}
		// ImageItems are tried, again from the top, only when no sticker or text contains the
		// point.
		for (int i = size - 1; i >= 0; i--)
		{
			image = images.get(i);
			if (image instanceof ImageItem)
			{
				ImageItem item = (ImageItem) image;
				if (item.containsPoint(x, y))
				{
					return image;
				}

			}

		}

		// null means the touch hit nothing.
		return null;
	}

	public Bitmap getBitmap()
	{
		return this.backgroundBitmap;
	}
	
	public Rect getDest()
	{
		return this.dest;
	}
	
	public Bitmap getFrame()
	{
		return this.frameBitmap;
	}
	

	public ArrayList<Object> getImages()
	{
		return this.images;
	}

	
	public Bitmap getTexture()
	{
		return this.textureBitmap;
	}

	
	
	
    /**
     * Must be called before the background's first draw, since onDraw then builds the placeholders
     * from frm, item and pointItem.
     */
    public void setPointsToCollage(int frm, Bitmap item, Point pointItem) {
    	this.frm = frm;
    	this.item = item;
    	this.pointItem = pointItem;
    }
    

    public void removeImage(Object bi)
    {
    	this.images.remove(bi);
    	invalidate();
    }
    
    /**
     * Rebuilds the brush paint and path from the current brushSize and drawColor and clears
     * undoStack, so calling it later drops all finished strokes.
     */
    public void initPaints() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //turn off hardware acceleration
        	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.brushPaint = new Paint();
        this.brushPaint.setStrokeWidth(this.brushSize);
        this.brushPaint.setAntiAlias(true);
        this.brushPaint.setDither(true);
        this.brushPaint.setStyle(Paint.Style.STROKE);
        this.brushPaint.setStrokeJoin(Paint.Join.ROUND);
        this.brushPaint.setStrokeCap(Paint.Cap.ROUND);
        this.brushPaint.setColor(this.drawColor);
        this.brushPath = new Path();
        this.strokes = new ArrayList<DrawingObject>();
        this.redoStack = new ArrayList<DrawingObject>();
        this.undoStack.clear();
    }

	
	public void addImage(Object object)
	{
		images.add(object);
	}

	
	/**
	 * Counts ImageItems in images and returns true once the count reaches targetIndex, so it means
	 * at least targetIndex images exist; with 3 frame rects, the third ImageItem returns true.
	 * Before the placeholders are built targetIndex is 0, and the result is false.
	 */
	public boolean hasTargetSticker()
    {
        int count = 0;
    	for(Object object : images)
		{
			if(object instanceof ImageItem)
			{
				count++;
				if(targetIndex == count)
				{
					return true;
				}
			}
		}
		
		return false;
    }

	
	/**
	 * Reloads the top item from resources, using clip when one is given. images must not be empty.
	 * With a clip, the top item must be an ImageItem or StickerItem; without one, a top item that
	 * is not an ImageItem is left alone.
	 */
	public void updateTopSticker(Context context, RectF clip)
	{
		Resources res = context.getResources();

		int len = images.size();
		if (clip == null)
		{
			if (images.get(len - 1) instanceof ImageItem)
			{
				ImageItem topItem = (ImageItem) images.get(len - 1);
				topItem.load(res);
			}
			
		}
		else
		{
			if (images.get(len - 1) instanceof ImageItem)
			{
				ImageItem topItem = (ImageItem) images.get(len - 1);
				topItem.load(res, clip);
			}
			else
			{
				StickerItem topItem = (StickerItem) images.get(len - 1);
				topItem.load(res, clip);
			}
		}

		
	}

	/**
	 * Acts only when fourcolors is true and the top item is a TextItem; images must not be empty
	 * when fourcolors is true.
	 */
	public void applyTextColors(Context context, boolean fourcolors, int[] thickcolors)
	{
		Resources res = context.getResources();

		int len = images.size();
		
		if(fourcolors)
		{

			if (images.get(len - 1) instanceof TextItem)
			{
				TextItem topItem = (TextItem) images.get(len - 1);
				topItem.applyColors(res, thickcolors);
			}

		}

	}

	

	// maps a point given in bitmap coordinates into the view area of the drawn bitmap
	public PointF mapTouchToImage(Point touchPoint, float targetWidth, float targetHeight)
	{
		// Only called from onDraw once backgroundBitmap is non-null.
		Bitmap bitmap = getBitmap();
        
        float scaleX, scaleY;
        
        
        float x = touchPoint.x; 
        float y = touchPoint.y; 
         
         
        int bitmapHeight = bitmap.getHeight(); 
        int bitmapWidth = bitmap.getWidth(); 


        // The touch coordinate minus twice the margin, truncated to whole pixels, is divided by
        // the bitmap size. For example, x = 1080, a left margin of 0 and a bitmap width of 540
        // give scaleX 2, so targetWidth 100 maps to 0 + 200 = 200.
        float width = (int)(x-(imageBounds.left*2.0f));

        float height = (int)(y-(imageBounds.top*2.0f));

        scaleX = width*1.0f/bitmapWidth*1.0f; 
        scaleY = height*1.0f/bitmapHeight*1.0f;

        
        
        float mappedX = imageBounds.left + ((targetWidth * scaleX));
        float mappedY = imageBounds.top + ((targetHeight * scaleY));

		
		return new PointF(mappedX, mappedY);
	}
	

	/**
	 * Colour of brushPaint; new strokes take brushColor instead.
	 */
	private int drawColor = 0xFFFFFFFF;
	private int brushColor;
	private int brushSize = 10;
	
	/**
	 * is the draw mode for this view
	 */
	private boolean freeHandDrawMode;
	/**
	 * One of the BrushStyles constants, chosen by setDrawingObject and used by newBrush on every
	 * ACTION_DOWN.
	 */
	private int brushType;
	
	/**
	 * The stroke being drawn now, or the one set by setDrawingObject; it is cleared on ACTION_UP
	 * after it moves to undoStack.
	 */
	private DrawingObject currentBrush;
	
	public ArrayList<DrawingObject> strokes;
	public Paint brushPaint;
	/**
	 * drawing path
	 */
	public Path brushPath;

	/**
	 * stacks for undo and redo actions
	 */
	private ArrayList<DrawingObject> redoStack = new ArrayList<DrawingObject>();

	/**
	 * Finished strokes in order; onDraw paints them all, and undo moves the last one to redoStack.
	 */
	private List<DrawingObject> undoStack = new ArrayList<DrawingObject>();
	private float brushSoftness;
	private int brushFlow;
	/**
	 * Number of frame rects, set when the placeholders are built and read by hasTargetSticker.
	 */
	private int targetIndex;

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Without a background only the texture is drawn, fitted the same way as the background
		// below.
		if (backgroundBitmap == null)
		{
			if (textureBitmap != null)
			{
				float gridWidth = getWidth() * 1.0f;
				float h = textureBitmap.getWidth() * 1.0f; 
				float w = textureBitmap.getHeight() * 1.0f;

				float ratio = h / w * 1.0f;

				float newHeight = gridWidth / ratio;
				float newWidth = gridWidth;

				imageBounds.top = (getHeight() - newHeight) / 2;
				imageBounds.bottom = (getHeight() - newHeight) / 2;
				imageBounds.left = 0;
				imageBounds.right = 0;

				if (newHeight > getHeight() * 1.0f)
				{
					newHeight = getHeight();
					newWidth = newHeight * 1.0f * ratio;

					imageBounds.left = (getWidth() - newWidth) / 2;
					imageBounds.right = (getWidth() - newWidth) / 2;
					imageBounds.top = 0;
					imageBounds.bottom = 0;

				}

				dest = new Rect((int)imageBounds.left, (int) imageBounds.top, (int) (imageBounds.left + newWidth),
						(int) (imageBounds.top + newHeight));

				canvas.drawBitmap(textureBitmap, null, dest, null);
			}

		}

		int size = images.size();

		for (int i = 0; i < size; i++)
		{
			// Each ImageItem draws inside its own try, so a failing item is skipped and the rest
			// still draw.
			try
			{
				if (images.get(i) instanceof ImageItem)
				{
					ImageItem item = (ImageItem) images.get(i);

					item.draw(canvas);
				}
			}
			catch (Exception e)
			{
			}
		}

		if (showGuides)
		{
			drawTouchGuides(canvas);
		}

		
		// Drawn after the ImageItems and guides, so background, texture and frame paint over them
		// inside dest.
		if (backgroundBitmap != null)
		{

			float gridWidth = getWidth() * 1.0f;
			float h = backgroundBitmap.getWidth() * 1.0f; 
			float w = backgroundBitmap.getHeight() * 1.0f;

			// The bitmap is fitted to the view width first; if the resulting height is taller than
			// the view, it is fitted to the height instead and centred across. For a 1080 x 1920
			// view and a 1000 x 500 bitmap: ratio 2, newHeight 540, top margin (1920 - 540) / 2 =
			// 690, so dest runs from 0,690 to 1080,1230.
			float ratio = h / w * 1.0f;

			float newHeight = gridWidth / ratio;
			float newWidth = gridWidth;

			imageBounds.top = (getHeight() - newHeight) / 2;
			imageBounds.bottom = (getHeight() - newHeight) / 2;
			imageBounds.left = 0;
			imageBounds.right = 0;

			if (newHeight > getHeight() * 1.0f)
			{
				newHeight = getHeight();
				newWidth = newHeight * 1.0f * ratio;

				imageBounds.left = (getWidth() - newWidth) / 2;
				imageBounds.right = (getWidth() - newWidth) / 2;
				imageBounds.top = 0;
				imageBounds.bottom = 0;
				Log.e("View", getHeight() + " height : newHeight" + newHeight);
			}

			dest = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (imageBounds.left + newWidth),
					(int) (imageBounds.top + newHeight));

			canvas.drawBitmap(backgroundBitmap, null, dest, null);


			if (textureBitmap != null)
				canvas.drawBitmap(textureBitmap, null, dest, null);
			
			if (frameBitmap != null)
				canvas.drawBitmap(frameBitmap, null, dest, null);

			
			// Placeholders are created only on the first draw that has a background. targetIndex
			// becomes the number of frame rects, and each PhotoItem gets a 1-based index (offsetX)
			// and the count (offsetY).
			if(!pointsCreated)
			{
			
				float[][] points = CollageFrames.getFrameRects(frm);
				targetIndex = points.length;
				for(int i = 0; i < points.length;i++)
				{
					// The first two values of each frame rect are mapped as a target position, and
					// the resulting point places the placeholder.
					PointF pf = mapTouchToImage(pointItem, points[i][0], points[i][1]); 
					
					PhotoItem and = new PhotoItem(item, pf.x, pf.y);
					and.offsetX = i+1;
					and.offsetY = points.length;
					stickers.add(and);
				}
				
				pointsCreated = true;
			}
			
		}
		
		
		
		// Placeholders draw above the background and frame but outside any clip, so they are not
		// limited to dest.
		for(int i=0; i < stickers.size();++i)
		{
			// Placeholders marked done (flipped) are no longer drawn or clickable.
			if (!stickers.get(i).flipped) 
			{
				stickers.get(i).draw(canvas);
			}
		}
		

		
		// Stickers and text are clipped to dest when it exists; save and restore keep this clip
		// apart from the strokes' own clip below.
		canvas.save();
		
		if(dest != null) {
		
		    canvas.clipRect(dest);
		}

		for (int i = 0; i < size; i++)
		{
			if (images.get(i) instanceof StickerItem)
			{
				StickerItem item = (StickerItem) images.get(i);
				item.draw(canvas);
			}
			else if (images.get(i) instanceof TextItem)
			{
				TextItem item = (TextItem) images.get(i);
				item.draw(canvas);
			}

		}
	
		canvas.restore();
		
		
		canvas.save();
		
		if(dest != null) {
		
		    canvas.clipRect(dest);
		}
		
		// Finished strokes are drawn first and then the live one, so the live stroke shows on top.
		for (DrawingObject object : undoStack)
		{
			object.draw(canvas);
		}
		
		if(currentBrush != null)
		{
	        currentBrush.draw(canvas);
		}
		
	    canvas.restore();
		
	}

	/**
	 * A new stroke of the brush type, with the colour and size and, for the brushes that take
	 * them, the softness and flow; null for a type no brush is made for. SPRAY and FUR keep
	 * their marks inside width x height. This view and the free collage's view start their
	 * strokes with it.
	 */
	public static DrawingObject newBrush(Context context, int brushType, int brushColor, int brushSize,
			float brushSoftness, int brushFlow, int width, int height)
	{
		DrawingObject currentBrush;
		if(brushType == BrushStyles.PEN)
		{
			currentBrush = new PenBrush();
		}
		else if(brushType == BrushStyles.MARKER)
		{
			currentBrush = new MarkerBrush();
		}
		else if(brushType == BrushStyles.SKETCH)
		{
			currentBrush = new SketchBrush();
		}
		else if(brushType == BrushStyles.CHALK)
		{
			currentBrush = new ChalkBrush();
		}
		else if(brushType == BrushStyles.SPRAY)
		{
			currentBrush = new SprayBrush(width, height);
		}
		else if(brushType == BrushStyles.FUR)
		{
			currentBrush = new FurBrush(width, height);
		}
		else if(brushType == BrushStyles.SOFT)
		{
			// These brushes need extra settings and are configured here, returned early
			// to skip the common setup below.
			currentBrush = new SoftBrush();
			currentBrush.setColor(brushColor);
			currentBrush.setSize(brushSize);
			currentBrush.setHardness(brushSoftness);
			return currentBrush;
		}
		else if(brushType == BrushStyles.SOLID)
		{
			currentBrush = new SolidBrush();
		}
		else if(brushType == BrushStyles.DASH)
		{
			currentBrush = new DashBrush();
		}
		else if(brushType == BrushStyles.DOT)
		{
			currentBrush = new DotBrush();
		}
		else if(brushType == BrushStyles.EMBOSS)
		{
			currentBrush = new EmbossBrush();
		}
		else if(brushType == BrushStyles.BLUR)
		{
			currentBrush = new BlurBrush();
		}
		else if(brushType == BrushStyles.NEON)
		{
			currentBrush = new NeonBrush();
		}
		else if(brushType == BrushStyles.RIBBON)
		{
			currentBrush = new RibbonBrush();
			currentBrush.setColor(brushColor);
			currentBrush.setSize(brushSize);
			currentBrush.setFlow(brushFlow);
			return currentBrush;
		}
		else if(brushType == BrushStyles.WEB)
		{
			currentBrush = new WebBrush();
			currentBrush.setColor(brushColor);
			currentBrush.setSize(brushSize);
			currentBrush.setFlow(brushFlow);
			return currentBrush;
		}
		else if(brushType == BrushStyles.DRAWING)
		{
			currentBrush = new DrawingBrush();
			currentBrush.setColor(brushColor);
			currentBrush.setSize(brushSize);
			currentBrush.setFlow(brushFlow);
			return currentBrush;
		}
		else if(brushType == BrushStyles.SHADE)
		{
			currentBrush = new ShadeBrush();
			currentBrush.setColor(brushColor);
			currentBrush.setSize(brushSize);
			currentBrush.setFlow(brushFlow);
			return currentBrush;
		}
		else if(brushType == BrushStyles.STAMP)
		{
			currentBrush = new StampBrush(context);
			currentBrush.setColor(brushColor);
			currentBrush.setSize(brushSize);
			currentBrush.setFlow(brushFlow);
			currentBrush.setStrokeCap(Paint.Cap.ROUND);
			return currentBrush;
		}
		else
		{
			// An unrecognised brush type creates no new brush.
			return null;
		}
		
		currentBrush.setColor(brushColor);
		currentBrush.setSize(brushSize);
		return currentBrush;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (freeHandDrawMode)
		{
			// getAction is compared without masking, so secondary-pointer down and up events fall
			// to default and add nothing to the stroke.
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				DrawingObject brush = newBrush(context, brushType, brushColor, brushSize, brushSoftness,
						brushFlow, getWidth(), getHeight());
				// With an unknown brush type, the previous currentBrush, if any, keeps receiving
				// the stroke.
				if(brush != null)
				{
					currentBrush = brush;
					currentBrush.handleTouch(event);
				}
				invalidate();
				break;


			case MotionEvent.ACTION_MOVE:
				if(currentBrush != null)
				{
				currentBrush.handleTouch(event);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				if(currentBrush != null)
				{
					// The stroke joins undoStack before its last touch is handled, and any redo
					// history is discarded as soon as a new stroke ends.
					undoStack.add(currentBrush);
					redoStack.clear();
					currentBrush.handleTouch(event);
				}
				currentBrush = null;
				break;

			default:
				break;
			}

			invalidate();
			return true;
		}
		else
		{
        	// Outside draw mode, a down touch on a visible placeholder is consumed here;
        	// everything else goes to GestureHandler.
        	if (event.getAction() == MotionEvent.ACTION_DOWN) {

    	    	
        		// Placeholders are hit-tested in view coordinates, like the items.
        		float x = event.getX();
        		float y = event.getY();
        		
        		
        		for(int i = 0; i < stickers.size(); i++)
            	{

            		PhotoItem and = stickers.get(i);
            		
            		if (and != null)
                    {

                    	if (and.isInside(x, y) && !and.flipped) 
                    	{
                    		Log.e("View", "button 1 clicked");
                    		
                    		// obcl must be set. It receives PhotoItem.offsetX, which is 1-based.
                    		obcl.onButtonClick( frm, and.offsetX);

                    		return true;
                    		
                    	}

                    }

            	}
        		
        	}
			return touchHandler.onTouchEvent(event);
		}
	}

	
	/**
	 * Moves the most recently undone stroke back onto undoStack; nothing happens when the stack is
	 * empty.
	 */
	public void redo()
	{
		if (redoStack.size() > 0)
		{
			undoStack.add(redoStack.remove(redoStack.size() - 1));
			invalidate();
		}

	}
	
	/**
	 * Moves the last finished stroke to redoStack so redo can restore it.
	 */
	public void undo()
	{
		if (undoStack.size() > 0)
		{
			redoStack.add(undoStack.remove(undoStack.size() - 1));
			invalidate();
		}

	}
	
    
	
	/**
	 * index is a 0-based position in stickers, whereas onButtonClick reports the 1-based
	 * PhotoItem.offsetX, so callers pass that value minus 1.
	 */
	public void markStickerDone(int index)
	{
		// After this the placeholder is neither drawn nor hit-tested; no redraw is requested here.
		stickers.get(index).flipped = true;
	}
	
	
	
	
	/**
	 * brushSize is also passed to newBrush, so the next stroke uses the new size.
	 */
	public void setBrushSize(int px) {
		brushSize = px;
        brushPaint.setStrokeWidth(px);
		invalidate();
	}
	
	/**
	 * set paint color
	 * @param color paint color
	 */
	public void setDrawColor(int color)
	{
		// drawColor only feeds brushPaint; new strokes take brushColor, which setDrawingObject
		// sets.
		drawColor = color;
		brushPaint.setColor(color);
		invalidate();
	}



	/**
	 * object must be a DrawingObject. Its colour, size, hardness, flow and style become the
	 * settings for every later stroke, and it also becomes the current stroke.
	 */
	public void setDrawingObject(Object object)
	{
		currentBrush = (DrawingObject) object;
		brushColor = currentBrush.getColor();
		brushSize = currentBrush.getSize();
		brushSoftness = currentBrush.getHardness();
		brushFlow = currentBrush.getFlow();
		brushType = currentBrush.getStyle();
	}


	public void setFrame(Bitmap frameBitmap)
	{
		// Takes effect on the next draw, as no redraw is requested here.
		this.frameBitmap = frameBitmap;
	}

	/**
	 * set drawing mode for this view
	 * @param freeHandDrawMode if true, drawing is enabled
	 */
	public void setFreHandDrawMode(boolean freeHandDrawMode)
	{
		this.freeHandDrawMode = freeHandDrawMode;
	}


	public void setOnButtonClickListener(OnButtonClickListener obcl)
	{
		this.obcl = obcl;
	}


	public void setOnTapListener(OnTapListener l)
	{

		tl = l;
	}

	
	

	public void setTexture(Bitmap textureBitmap)
	{
		this.textureBitmap = textureBitmap;
	}

	
	private Context context;
	
	public int setBackgroundBitmap(Bitmap bm)
	{
		// Always returns 0. A non-null bitmap switches onDraw to the background path, which builds
		// the placeholders on its first run.
		backgroundBitmap = bm;
		
		invalidate();
		
		return 0;
	}


}
