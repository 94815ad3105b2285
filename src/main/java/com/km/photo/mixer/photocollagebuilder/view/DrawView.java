/*
 * Shows a photo editing surface: onDraw fits sourceBitmap into a centred drawRect and draws the
 * ImageItems clipped beneath it, then the bitmap, collage PhotoItems, TextItems, finished strokes,
 * the stroke in progress and touch guides. setFreHandDrawMode picks the touch path: brush strokes
 * built into DrawingObjects, or taps on collage photos with all other input passed to a
 * GestureHandler whose listener methods this view implements. Finished strokes sit in redoStack
 * and undone ones in undoStack, and undo and redo move the last entry between them. The edit
 * callback and click listener must be set before touches arrive.
 */
package com.km.photo.mixer.photocollagebuilder.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushes.BitmapBrush;
import com.km.drawonphotolib.brushes.BlurBrush;
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.DrawingBrush;
import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.drawonphotolib.brushes.FeltBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.MosaicBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.PhotoBrush;
import com.km.drawonphotolib.brushes.PixelBrush;
import com.km.drawonphotolib.brushes.RoughBrush;
import com.km.drawonphotolib.brushes.ShapeBrush;
import com.km.drawonphotolib.brushes.SoftBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.TextBrush;
import com.km.drawonphotolib.brushes.WaterBrush;
import com.km.photo.mixer.GestureHandler;
import com.km.photo.mixer.ImageItem;
import com.km.photo.mixer.photocollagebuilder.effects.GlowEffect;
import com.km.photo.mixer.photocollagebuilder.model.PhotoItem;
import com.km.photo.mixer.textart.TextItem;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends View implements GestureHandler.GestureListener {
    Context context;

    public interface OnItemClickListener {
        public void onItemClick(int pos);
    }

    static public interface EditCallback {
        public void onObjectSelected(Object obj, GestureHandler.TouchState state);

        public void onAreaPressed(Object obj, GestureHandler.TouchState state);

        public void onAreaDragged(GestureHandler.TouchState state);
    }

    /**
     * Drawn after the ImageItems, so they show only where this bitmap is transparent.
     */
    private Bitmap sourceBitmap;
    /**
     * Mixes ImageItems and TextItems; later entries draw above earlier ones of the same kind, and
     * hit tests search from the end.
     */
    private ArrayList<Object> imageObjects = new ArrayList<Object>();

    private GestureHandler gestureHandler = new GestureHandler(this);
    private GestureHandler.TouchState touchState = new GestureHandler.TouchState();
    private EditCallback editCallback;

    private boolean showGuides = true;
    /**
     * Bit 0 allows rotation and bit 1 switches from uniform to separate x and y scaling, so the
     * value 1 gives rotation with uniform scale.
     */
    private int gapMode = 1;

    private Paint guidePaint = new Paint();
    /**
     * onDraw writes the centring offset into both top and bottom, or both left and right, so after
     * drawing this does not describe the drawn area; drawRect does.
     */
    public RectF imageRect = new RectF();

    /**
     * Collage photos drawn above the source bitmap; their list positions are what onItemClick
     * reports and removeCollageImage takes.
     */
    public ArrayList<PhotoItem> collageImages = new ArrayList<PhotoItem>();


    /**
     * Lets onDraw turn the overlay into a PhotoItem only once, because onDraw runs on every
     * redraw.
     */
    public boolean drawBitmapOnce = true;
    private Bitmap overlayBitmap;
    private Point overlayPoint;
    private OnItemClickListener itemClickListener;
    private DrawingObject currentDrawing;
    private boolean freeHandDrawMode;
    private Paint brushPaint;
    private int paintColor = Color.WHITE;
    private int brushColor;
    private int brushSize = 10;
    private int brushFlow;
    private float brushHardness;
    private int brushStyleType;
    /**
     * Strokes taken off by undo; redo returns the last one to redoStack.
     */
    private ArrayList<DrawingObject> undoStack = new ArrayList<>();
    /**
     * Strokes that are drawn and saved, oldest first.
     */
    private List<DrawingObject> redoStack = new ArrayList<>();

    public boolean hideCollage = false;
    /**
     * Rebuilt on each onDraw that has a source bitmap and null before that, which drawForSave
     * checks.
     */
    public Rect drawRect = null;

    /**
     * Chains to the three-argument constructor, so initBrush runs three times for this
     * constructor; each run rebuilds the paint and empties both stacks.
     */
    public DrawView(Context context) {
        this(context, null);
        this.context = context;

        initBrush();
    }

    public DrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initBrush();
    }

    public DrawView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        this.context = context;
        initBrush();
    }

    /**
     * Draws only while a finger is down: up to two circles with a radius of 40 times each
     * pointer's reported size, joined by a line when two pointers are down.
     */
    private void drawGuides(Canvas canvas) {
        if (!touchState.isDown()) {
            return;
        }
        guidePaint.setColor(0xFF00FF00);
        guidePaint.setStrokeWidth(1f);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setAntiAlias(true);
        float xs[] = touchState.getXs();
        float ys[] = touchState.getYs();
        float[] r = touchState.getSizes();
        int counter = Math.min(touchState.getPointCount(), 2);
        for (int i = 0; i < counter; i++) {
            canvas.drawCircle(xs[i], ys[i], 2.0f * 20 * r[i], guidePaint);
        }
        if (counter == 2) {
            guidePaint.setStrokeWidth(2f);
            canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
        }
    }

    //GestureListener
    @Override
    public void onObjectTapped(Object obj, GestureHandler.TouchState state) {
        // A tap reaches editCallback as onAreaPressed and a release as onObjectSelected, so the
        // callback must be set before touches start.
        editCallback.onAreaPressed(obj, state);
    }

    @Override
    public void selectObject(Object obj, GestureHandler.TouchState touchState) {
        this.touchState.set(touchState);
        // Removing and then adding moves obj to the end of imageObjects, so it draws on top of its
        // kind and wins later hit tests; a null obj leaves the order alone.
        if (obj != null) {
            imageObjects.remove(obj);
            imageObjects.add(obj);
        }
        invalidate();
    }


    @Override
    public void onObjectReleased(Object obj, GestureHandler.TouchState touchState) {
        editCallback.onObjectSelected(obj, touchState);
    }


    @Override
    public boolean setPositionAndScale(Object obj, ImageItem.TouchInfo touches, GestureHandler.TouchState touchState) {
        this.touchState.set(touchState);
        boolean handled = false;
        // Only an ImageItem or a TextItem can move; anything else returns false and skips the
        // redraw.
        if (obj instanceof ImageItem) {
            ImageItem item = (ImageItem) obj;
            handled = item.setPosition(touches);
        } else if (obj instanceof TextItem) {
            TextItem stick = (TextItem) obj;
            handled = stick.setPosition(touches);
        }
        if (handled) {
            invalidate();
        }
        return handled;
    }

    @Override
    public void getPositionAndScale(Object obj, ImageItem.TouchInfo touches) {
        float x;
        float y;
        boolean scaleUniform;
        float scale;
        boolean scaleXY;
        float scaleX;
        float scaleY;
        boolean rotate;
        float rotation;
        if (obj instanceof TextItem) {
            TextItem stick = (TextItem) obj;
            x = stick.getCenterX();
            y = stick.getCenterY();
            // Both branches derive the same flags from gapMode: with 1 the flags are scaleUniform
            // true, scaleXY false and rotate true, and with 2 they are scaleUniform false, scaleXY
            // true and rotate false.
            scaleUniform = (gapMode & 0x02) == 0;
            scale = (stick.getScaleX() + stick.getScaleY()) / 2.0f;
            scaleXY = (gapMode & 0x02) != 0;
            scaleX = stick.getScaleX();
            scaleY = stick.getScaleY();
            rotate = (gapMode & 0x01) != 0;
            rotation = stick.getAngle();
        } else {
            // Anything that is not a TextItem is cast to ImageItem, so callers must pass one of
            // the two types.
            ImageItem item = (ImageItem) obj;
            x = item.getCenterX();
            y = item.getCenterY();
            scaleUniform = (gapMode & 0x02) == 0;
            // Scale is the mean of the axis scales, so scales 2 and 1 give 1.5.
            scale = (item.getScaleX() + item.getScaleY()) / 2.0f;
            scaleXY = (gapMode & 0x02) != 0;
            scaleX = item.getScaleX();
            scaleY = item.getScaleY();
            rotate = (gapMode & 0x01) != 0;
            rotation = item.getAngle();
        }
        touches.set(x, y, scaleUniform, scale, scaleXY, scaleX, scaleY, rotate, rotation);
    }

    @Override
    public void onTouchStateUpdated(GestureHandler.TouchState touchState) {
        editCallback.onAreaDragged(touchState);
    }

    @Override
    public Object getObjectAt(GestureHandler.TouchState touchState) {
        float x = touchState.getX();
        float y = touchState.getY();

        //text items are hit-tested before images
        for (int i = imageObjects.size() - 1; i >= 0; i--) {
            Object obj = imageObjects.get(i);
            if (obj instanceof TextItem) {
                if (((TextItem) obj).containsPoint(x, y)) {
                    return obj;
                }
            }
        }

        // Images are searched only when no text item contains the point, again from the top of the
        // draw order, so a text item wins over any image at that point.
        for (int i = imageObjects.size() - 1; i >= 0; i--) {
            Object obj = imageObjects.get(i);
            if (obj instanceof ImageItem) {
                if (((ImageItem) obj).containsPoint(x, y)) {
                    return obj;
                }
            }
        }

        return null;
    }

    public Bitmap getBitmap() {
        return sourceBitmap;
    }


    public ArrayList<Object> getImages() {
        return imageObjects;
    }

    public void setOverlay(Bitmap bitmap, Point pt) {
        overlayBitmap = bitmap;
        overlayPoint = pt;
    }

    /**
     * Fits the bitmap to the full view width, with height taken from its aspect ratio, anchored at
     * the top-left, and stores that area in drawRect. A 1000x500 bitmap in a 720-wide view fills
     * 0,0 to 720,360. The clip is pushed and popped within this method.
     */
    public void drawSourceImage(Canvas canvas) {
        if (sourceBitmap != null) {

            float whRatio = sourceBitmap.getWidth() * 1.0f / sourceBitmap.getHeight() * 1.0f;
            float width = getWidth() * 1.0f;
            float height = width / whRatio;
            imageRect.top = 0;
            imageRect.bottom = getHeight();
            imageRect.left = 0;
            imageRect.right = getWidth();

            drawRect = new Rect((int) imageRect.left, (int) imageRect.top, (int) (imageRect.left + width), (int) (imageRect.top + height));

            canvas.save();
            canvas.clipRect(drawRect);
            canvas.drawBitmap(sourceBitmap, null, drawRect, null);
            canvas.restore();
        }
    }

    /**
     * Draws what a template keeps: the photo with its transparent areas, the text items and the
     * strokes, as onDraw places them. The area images and the add markers are left out, so the
     * areas stay transparent.
     */
    public void drawForSave(Canvas canvas) {
        if (sourceBitmap != null && drawRect != null) {
            canvas.drawBitmap(sourceBitmap, null, drawRect, null);
        }
        for (int i = 0; i < imageObjects.size(); i++)
            if (imageObjects.get(i) instanceof TextItem)
                ((TextItem) imageObjects.get(i)).draw(canvas);
        // Only strokes in redoStack are kept; undone ones in undoStack are left out.
        for (DrawingObject stroke : redoStack) {
            stroke.draw(canvas);
        }
    }

    public void removeObject(Object obj) {
        imageObjects.remove(obj);
        invalidate();
    }

    public void initBrush() {
        // setLayerType exists from API 11, so older versions skip the software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        brushPaint = new Paint();
        brushPaint.setStrokeWidth(brushSize);
        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setColor(paintColor);
        // Both stacks start empty on every call, discarding any strokes drawn so far.
        undoStack = new ArrayList<>();
        redoStack.clear();
    }

    public void addObject(Object sticker) {
        imageObjects.add(sticker);
    }

    public void applyImageBounds(Context context, RectF imageBounds) {
        Resources resources = context.getResources();
        // Acts only on the most recently added object, so call it right after addObject; on an
        // empty list get(-1) throws. A null imageBounds picks the load overload without bounds.
        int index = imageObjects.size() - 1;
        if (imageBounds == null) {
            if (imageObjects.get(index) instanceof ImageItem)
                ((ImageItem) imageObjects.get(index)).load(resources);
        } else {
            if (imageObjects.get(index) instanceof ImageItem)
                ((ImageItem) imageObjects.get(index)).load(resources, imageBounds);
        }
    }

    public void applyTextColors(Context context, boolean opaque, int[] colors) {
        Resources resources = context.getResources();
        int index = imageObjects.size() - 1;
        // Colors change only when opaque is true and the last object is a TextItem; otherwise the
        // call does nothing.
        if (opaque) {
            if (imageObjects.get(index) instanceof TextItem)
                ((TextItem) imageObjects.get(index)).applyColors(resources, colors);
        }
    }

    public void redo() {
        // Moves the most recently undone stroke back to the end of redoStack, where onDraw draws
        // it on top.
        if (undoStack.size() > 0) {
            redoStack.add(undoStack.remove(undoStack.size() - 1));
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int counter = imageObjects.size();
        if (sourceBitmap != null) {
            // Fits the bitmap inside the view, first at full width and then, if that height is too
            // tall, at full height. In a 1080x1920 view a 1000x500 bitmap gives 1080x540, while a
            // 500x1000 bitmap would need a height of 2160, so it becomes 960x1920.
            float whRatio = sourceBitmap.getWidth() * 1.0f / sourceBitmap.getHeight() * 1.0f;
            float width = getWidth() * 1.0f;
            float height = width / whRatio;

            imageRect.top = (getHeight() - height) / 2f;
            imageRect.bottom = (getHeight() - height) / 2f;
            imageRect.left = 0;

            if (getWidth() * 1.0f / whRatio > getHeight() * 1.0f) //宽度太宽，需要改成高度= getHeight()
            {
                height = getHeight() * 1.0f;
                width = getHeight() * 1.0f * whRatio;
                imageRect.left = (getWidth() - width) / 2f;
                imageRect.right = (getWidth() - width) / 2f;

                imageRect.top = 0;
                imageRect.bottom = 0;
            }

            drawRect = new Rect((int) imageRect.left, (int) imageRect.top, (int) (imageRect.left + width), (int) (imageRect.top + height));

            int drawRectWidth = drawRect.width();
            int drawRectHeight = drawRect.height();

            int x = (canvas.getWidth() - drawRectWidth) / 2;
            int y = (canvas.getHeight() - drawRectHeight) / 2;

            // Centres drawRect on the canvas itself; for a view-sized canvas this lands where
            // imageRect's offsets would, for example at x 60 in the 960-wide case.
            drawRect.offsetTo(x, y);

            Log.e("Gap Rect Value", "" + imageRect);

            // This clip is restored only at the end of onDraw, so collage photos, text, strokes
            // and guides are clipped to drawRect as well.
            canvas.save();
            canvas.clipRect(drawRect);
            for (int i = 0; i < counter; i++) {
                // Each item draws in its own try, so an exception from one is dropped and the rest
                // of the frame still draws.
                try {
                    if (imageObjects.get(i) instanceof ImageItem)
                        ((ImageItem) imageObjects.get(i)).draw(canvas);
                } catch (Exception e) {
                }
            }
            canvas.drawBitmap(sourceBitmap, null, drawRect, null);

            if (!hideCollage && drawBitmapOnce)
                if (overlayBitmap != null) {
                    // Maps overlayPoint into view space by dividing by GlowEffect.scale and then
                    // multiplying by the drawn-to-source width ratio. With scale 2, a 1000-wide
                    // bitmap shown 500 wide and overlayPoint.x 400, x is drawRect.left + 100.
                    // overlayPoint must be set together with overlayBitmap, as setOverlay does.
                    float factor = (float) drawRect.width() / (float) sourceBitmap.getWidth();
                    PhotoItem newItem = new PhotoItem(overlayBitmap, drawRect.left + overlayPoint.x / GlowEffect.scale * factor, drawRect.top + overlayPoint.y / GlowEffect.scale * factor);
                    collageImages.add(newItem);
                    drawBitmapOnce = false;
                }

        }

        // Flipped photos are neither drawn here nor tappable in onTouchEvent.
        if (!hideCollage) for (int i = 0; i < collageImages.size(); i++) {
            if (!collageImages.get(i).flipped) {
                collageImages.get(i).draw(canvas);
            }
        }

        for (int i = 0; i < counter; i++)
            if (imageObjects.get(i) instanceof TextItem)
                ((TextItem) imageObjects.get(i)).draw(canvas);

        // Finished strokes draw oldest first, and the live stroke follows so it stays on top.
        for (DrawingObject stroke : redoStack) {
            stroke.draw(canvas);
        }

        if (currentDrawing != null) {
            currentDrawing.draw(canvas);
        }

        if (showGuides) {
            drawGuides(canvas);
        }

        // Pairs with the save made under the same sourceBitmap check above.
        if (sourceBitmap != null) {
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Draw mode consumes every event, so no item is selected or moved while it is on.
        if (freeHandDrawMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new DrawingObject is built for each stroke from brushStyleType. Branches
                    // that return early set their own extras (hardness, flow or cap) and feed the
                    // first event themselves; an unknown style leaves currentDrawing as it was and
                    // draws nothing new.
                    if (brushStyleType == BrushStyles.WATER) {
                        currentDrawing = new WaterBrush();
                    } else if (brushStyleType == BrushStyles.NEON) {
                        currentDrawing = new NeonBrush();
                    } else if (brushStyleType == BrushStyles.CHALK) {
                        currentDrawing = new ChalkBrush();
                    } else if (brushStyleType == BrushStyles.SPRAY) {
                        currentDrawing = new SprayBrush();
                    } else if (brushStyleType == BrushStyles.MOSAIC) {
                        currentDrawing = new MosaicBrush(getWidth(), getHeight());
                    } else if (brushStyleType == BrushStyles.BLUR) {
                        currentDrawing = new BlurBrush(getWidth(), getHeight());
                    } else if (brushStyleType == BrushStyles.TEXT) {
                        currentDrawing = new TextBrush();
                        currentDrawing.setColor(brushColor);
                        currentDrawing.setSize(brushSize);
                        currentDrawing.setHardness(brushHardness);
                        currentDrawing.handleTouch(event);
                        invalidate();
                        return true;
                    } else if (brushStyleType == BrushStyles.PEN) {
                        currentDrawing = new PenBrush();
                    } else if (brushStyleType == BrushStyles.MARKER) {
                        currentDrawing = new MarkerBrush();
                    } else if (brushStyleType == BrushStyles.CRAYON) {
                        currentDrawing = new CrayonBrush();
                    } else if (brushStyleType == BrushStyles.FELT) {
                        currentDrawing = new FeltBrush();
                    } else if (brushStyleType == BrushStyles.PHOTO) {
                        currentDrawing = new PhotoBrush();
                    } else if (brushStyleType == BrushStyles.PIXEL) {
                        currentDrawing = new PixelBrush();
                    } else if (brushStyleType == BrushStyles.SHAPE) {
                        currentDrawing = new ShapeBrush();
                        currentDrawing.setColor(brushColor);
                        currentDrawing.setSize(brushSize);
                        currentDrawing.setFlow(brushFlow);
                        currentDrawing.handleTouch(event);
                        invalidate();
                        return true;
                    } else if (brushStyleType == BrushStyles.SOFT) {
                        currentDrawing = new SoftBrush();
                        currentDrawing.setColor(brushColor);
                        currentDrawing.setSize(brushSize);
                        currentDrawing.setFlow(brushFlow);
                        currentDrawing.handleTouch(event);
                        invalidate();
                        return true;
                    } else if (brushStyleType == BrushStyles.DRAWING) {
                        currentDrawing = new DrawingBrush();
                        currentDrawing.setColor(brushColor);
                        currentDrawing.setSize(brushSize);
                        currentDrawing.setFlow(brushFlow);
                        currentDrawing.handleTouch(event);
                        invalidate();
                        return true;
                    } else if (brushStyleType == BrushStyles.ROUGH) {
                        currentDrawing = new RoughBrush();
                        currentDrawing.setColor(brushColor);
                        currentDrawing.setSize(brushSize);
                        currentDrawing.setFlow(brushFlow);
                        currentDrawing.handleTouch(event);
                        invalidate();
                        return true;
                    } else if (brushStyleType == BrushStyles.BITMAP) {
                        currentDrawing = new BitmapBrush(context);
                        currentDrawing.setColor(brushColor);
                        currentDrawing.setSize(brushSize);
                        currentDrawing.setFlow(brushFlow);
                        currentDrawing.setStrokeCap(Paint.Cap.ROUND);
                        currentDrawing.handleTouch(event);
                        invalidate();
                        return true;
                    } else {
                        invalidate();
                        return true;
                    }
                    // Setup for the branches that fall through to here: color and size only,
                    // without flow or hardness.
                    currentDrawing.setColor(brushColor);
                    currentDrawing.setSize(brushSize);
                    currentDrawing.handleTouch(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentDrawing != null) {
                        currentDrawing.handleTouch(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (currentDrawing != null) {
                        // The stroke is added before its last event is handled and then cleared,
                        // so onDraw draws it once, from redoStack.
                        redoStack.add(currentDrawing);
                        currentDrawing.handleTouch(event);
                        currentDrawing = null;
                    }
                    break;
            }
            invalidate();
            return true;
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The highest index wins, matching the photo drawn on top.
                // itemClickListener must be set.
                for (int i = collageImages.size() - 1; i >= 0; i--) {
                    float evX = event.getX();
                    float evY = event.getY();
                    PhotoItem viewBean = collageImages.get(i);

                    // A hit on a flipped photo falls through to the photos below and then to the
                    // gesture handler.
                    if (viewBean != null && viewBean.isInside(evX, evY)) {
                        if (!viewBean.flipped) {
                            itemClickListener.onItemClick(i);
                            return true;
                        }
                    }
                }
            }
            // Other events, and downs that miss every photo, go to GestureHandler, which was built
            // with this view as its listener.
            return gestureHandler.onTouchEvent(event);
        }
    }

    public void undo() {
        // Moves the newest visible stroke to undoStack; when no stroke is drawn nothing happens.
        // New strokes do not clear undoStack, so redo can still return an undone stroke after
        // newer ones, placing it on top.
        if (redoStack.size() > 0) {
            undoStack.add(redoStack.remove(redoStack.size() - 1));
            invalidate();
        }
    }

    public void removeCollageImage(int i) {
        // There is no invalidate here, so the photo stays on screen until the next redraw, and
        // later indices shift down by one.
        collageImages.remove(i);
    }

    public int setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        invalidate();
        // Returns 0 in every case; drawRect is rebuilt on the redraw this requests.
        return 0;
    }

    public void setDrawingObject(Object drawingObject) {
        // Throws ClassCastException unless given a DrawingObject. The settings are copied so the
        // next ACTION_DOWN builds a fresh brush of that style; the object itself stays current
        // only until then.
        currentDrawing = (DrawingObject) drawingObject;
        brushColor = currentDrawing.getColor();
        brushSize = currentDrawing.getSize();
        brushHardness = currentDrawing.getHardness();
        brushFlow = currentDrawing.getFlow();
        brushStyleType = currentDrawing.getStyle();
    }

    public void setFreHandDrawMode(boolean state) {
        freeHandDrawMode = state;
    }

    public void setOnButtonClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setEditCallback(EditCallback callback, boolean cacheSet) {
        // With cacheSet false the call is ignored and any earlier callback stays.
        if (!cacheSet) {
            return;
        }
        editCallback = callback;
    }
}
