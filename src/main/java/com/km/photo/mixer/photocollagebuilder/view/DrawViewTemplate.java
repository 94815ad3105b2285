/*
 * A collage editing view that stacks photos, text, template cells and freehand strokes on one
 * canvas and routes touches either to a brush or to a shared GestureHandler. In gesture mode,
 * GestureHandler calls back into getObjectAt, getPositionAndScale, setPositionAndScale and
 * selectObject to hit-test and move items in images, and forwards taps and releases to the stored
 * TouchCallback. In freehand mode each drag builds a DrawingObject from the brush settings, and it
 * is appended to the painted stroke list on release. onDraw lays template cells out once from the
 * rectangles given to setRectTemplatesShapeList, then paints all layers in a fixed order.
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
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.CircleBrush;
import com.km.drawonphotolib.brushes.ContextBrush;
import com.km.drawonphotolib.brushes.DotBrush;
import com.km.drawonphotolib.brushes.DrawingBrush;
import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.drawonphotolib.brushes.GlowBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.PencilBrush;
import com.km.drawonphotolib.brushes.RectBrush;
import com.km.drawonphotolib.brushes.RoughBrush;
import com.km.drawonphotolib.brushes.ScribbleBrush;
import com.km.drawonphotolib.brushes.SoftBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.SquareBrush;
import com.km.drawonphotolib.brushes.StarBrush;
import com.km.drawonphotolib.brushes.TextureBrush;
import com.km.drawonphotolib.brushes.BasicBrush;
import com.km.photo.mixer.GestureHandler;
import com.km.photo.mixer.GestureHandler.GestureListener;
import com.km.photo.mixer.GestureHandler.TouchState;
import com.km.photo.mixer.ImageItem;
import com.km.photo.mixer.ImageItem.TouchInfo;
import com.km.photo.mixer.photocollagebuilder.model.PhotoItem;
import com.km.photo.mixer.textart.TextItem;

import java.util.ArrayList;
import java.util.List;

public class DrawViewTemplate extends View implements GestureListener {
    /**
     * Holds both ImageItem and TextItem objects; list order is paint order, so the last element is
     * on top and is hit-tested first.
     */
    private ArrayList<Object> images = new ArrayList<Object>();
    private GestureHandler touchHandler = new GestureHandler(this);
    private TouchCallback touchCallback;
    /**
     * Last touch state seen by setPositionAndScale or selectObject; drawAlignmentGuides reads it
     * to draw finger circles while a pointer is down.
     */
    private TouchState dragState = new TouchState();

    Context context;

    private boolean showGuides = true;
    // bit 1 enables rotation, bit 2 switches to separate x/y scaling
    private int alignFlags = 1;
    private Paint guidePaint = new Paint();
    private Bitmap background;
    public RectF canvasRect = new RectF();
    private ButtonClickListener buttonClickListener;
    /**
     * One PhotoItem per template rectangle, filled by onDraw; an index here is the position
     * reported to onTemplateClicked and accepted by markShapeDone and removeShape.
     */
    public ArrayList<PhotoItem> collageCells = new ArrayList<PhotoItem>();
    public boolean autoLayout = true;
    /**
     * When true, onTouchEvent feeds touches to the current brush instead of the collage cells and
     * GestureHandler.
     */
    private boolean freeHandMode;
    private Paint brushPaint;
    private int paintColor = Color.WHITE;
    private int strokeWidth = 10;
    /**
     * Receives strokes taken off the painted list by undo(); redo() moves them back.
     */
    private ArrayList<DrawingObject> undoStack = new ArrayList<DrawingObject>();
    /**
     * The strokes onDraw paints; a finished freehand stroke is appended here on ACTION_UP.
     */
    private List<DrawingObject> redoStack = new ArrayList<DrawingObject>();
    private DrawingObject currentBrush;
    public boolean layoutLocked = false;
    private int brushColor, brushStyle;
    private float brushHardness;
    private int brushFlow;

    public Rect clipBounds = null;
    private Bitmap templateBitmap;

    private Point templateOffset;

    /**
     * Template cell rectangles in view coordinates; onDraw only builds cells and draws them when
     * this list is non-null and non-empty.
     */
    private ArrayList<RectF> mRectTemplatesShapeList = new ArrayList<RectF>();

    public DrawViewTemplate(Context context) {
        this(context, null);
        this.context = context;
        initPaint();

    }

    public DrawViewTemplate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initPaint();
    }

    public DrawViewTemplate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();


    }

    /**
     * Stores the bitmap and offset that later PhotoItem cells are built from; it must be set
     * before the first onDraw with a background, since layout runs only once.
     */
    public void setTemplateBitmap(Bitmap templateBitmap, Point templateOffset)
    {
        this.templateBitmap = templateBitmap;
        this.templateOffset = templateOffset;

    }

    /**
     * Flattens each template rectangle into a row of {centerX, centerY, width, height}; for
     * example RectF(10, 20, 110, 220) becomes {60, 120, 100, 200}.
     */
    private float[][] getArrayForLayout() {
        int rows = mRectTemplatesShapeList.size();
        int cols = 4;

        float[][] vertex = new float[rows][cols];

        String tag = "mRectTemplatesShapeList.size(): " + mRectTemplatesShapeList.size();


        for (int i = 0; i < mRectTemplatesShapeList.size(); i++) {

                vertex[i][0] = mRectTemplatesShapeList.get(i).centerX();
                vertex[i][1] = mRectTemplatesShapeList.get(i).centerY();
                vertex[i][2] = mRectTemplatesShapeList.get(i).width();
                vertex[i][3] = mRectTemplatesShapeList.get(i).height();

        }
        return vertex;
    }

    public void setRectTemplatesShapeList(ArrayList<RectF> mRectTemplatesShapeList) {
        this.mRectTemplatesShapeList = mRectTemplatesShapeList;
    }

    /**
     * Draws a green circle for each of up to two pointers, with radius proportional to the
     * reported touch size, and joins two pointers with a thicker line.
     */
    private void drawAlignmentGuides(Canvas canvas) {
        if (dragState.isDown()) {
            guidePaint.setColor(Color.GREEN);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            float[] x = dragState.getXs();
            float[] y = dragState.getYs();
            float[] dist = dragState.getSizes();
            int n = Math.min(dragState.getPointCount(), 2);
            for (int i = 0; i < n; i++) {
                // The radius is size × 40, so a touch size of 0.25 gives a 10-pixel circle.
                canvas.drawCircle(x[i], y[i], dist[i] * 20.0f * 2.0f, guidePaint);
            }
            if (n == 2) {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(x[0], y[0], x[1], y[1], guidePaint);
            }
        }
    }



    /**
     * Reports an item's current transform to GestureHandler; alignFlags makes uniform scaling and
     * separate x/y scaling mutually exclusive, and with the default value of 1 rotation is on and
     * scaling is uniform.
     */
    @Override
    public void getPositionAndScale(Object object, TouchInfo touchInfo) {
        float x, y, scale, scaleX, scaleY, angle;
        boolean scaleUniform, scaleXY, rotate;
        if (object instanceof TextItem) {
            TextItem item = (TextItem) object;
            x = item.getCenterX();
            y = item.getCenterY();
            scaleUniform = (alignFlags & 2) == 0;
            // Uniform scale is the mean of the two axes, so scales of 1.2 and 0.8 report 1.0.
            scale = (item.getScaleX() + item.getScaleY()) / 2;
            scaleXY = (alignFlags & 2) != 0;
            scaleX = item.getScaleX();
            scaleY = item.getScaleY();
            rotate = (alignFlags & 1) != 0;
            angle = item.getAngle();
        } else {
            ImageItem item = (ImageItem) object;
            x = item.getCenterX();
            y = item.getCenterY();
            scaleUniform = (alignFlags & 2) == 0;
            scale = (item.getScaleX() + item.getScaleY()) / 2;
            scaleXY = (alignFlags & 2) != 0;
            scaleX = item.getScaleX();
            scaleY = item.getScaleY();
            rotate = (alignFlags & 1) != 0;
            angle = item.getAngle();
        }
        touchInfo.set(x, y, scaleUniform, scale, scaleXY, scaleX, scaleY, rotate, angle);
    }













    /**
     * Two top-down passes mean any TextItem under the finger wins over an ImageItem, even one
     * painted above it; returns null when nothing contains the point.
     */
    @Override
    public Object getObjectAt(TouchState touchState) {
        final float x = touchState.getX();
        final float y = touchState.getY();
        for (int i = images.size() - 1; i >= 0; i--) {
            Object object = images.get(i);

            // Text items on top
            if ((object instanceof TextItem) && ((TextItem) object).containsPoint(x, y)) {
                return object;
            }
        }
        for (int i = images.size() - 1; i >= 0; i--) {
            Object object = images.get(i);
            if ((object instanceof ImageItem) && ((ImageItem) object).containsPoint(x, y)) {
                return object;
            }
        }
        return null;
    }

    @Override
    public void onObjectReleased(Object object, TouchState touchState) {
        // A release is reported as onDropped and a tap as onPressed. Both need a callback
        // stored through setTouchCallback(..., true), or touchCallback is null.
        touchCallback.onDropped(object, touchState);
    }

    @Override
    public void onObjectTapped(Object object, TouchState touchState) {
        touchCallback.onPressed(object, touchState);
    }

    @Override
    public void onTouchStateUpdated(TouchState touchState) {
        touchCallback.onTouchEnded(touchState);
    }

    /**
     * Applies the gesture's new transform to the item and redraws only if the item says it
     * changed; the touch state is recorded first so the guides follow the fingers.
     */
    @Override
    public boolean setPositionAndScale(Object object, TouchInfo touchInfo, TouchState touchState)
    {
        this.dragState.set(touchState);
        boolean changed;
        if ((object instanceof ImageItem))
            changed = ((ImageItem) object).setPosition(touchInfo);
        else if ((object instanceof TextItem))
            changed = ((TextItem) object).setPosition(touchInfo);
        else
            changed = false;
        if (changed)
            invalidate();
        return changed;
    }

    /**
     * Called with null when no item is picked; the touch state is still recorded and the view
     * redrawn.
     */
    @Override
    public void selectObject(Object object, TouchState touchState) {
        dragState.set(touchState);
        if (object != null) {
            // Move objects to top position in list
            images.remove(object);
            // Appending after removal moves the item to the top of its layer and makes it the
            // first candidate for later hits.
            images.add(object);
        }
        invalidate();
    }

    public Bitmap getBitmap() {
        return background;
    }







    public ArrayList<Object> getImages() {
        return images;
    }

    public void removeImage(Object imageView)
    {
        images.remove(imageView);
        invalidate();

    }


    /**
     * Rebuilds the stroke paint and resets both stroke lists; each constructor in the chain calls
     * it.
     */
    public void initPaint() {


        // Software rendering is forced on API 11 and above, where hardware layers exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        brushPaint = new Paint();
        brushPaint.setStrokeWidth(strokeWidth);
        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setColor(paintColor);
        undoStack = new ArrayList<DrawingObject>();
        redoStack.clear();

    }

    public void addImage(Object imageView)
    {
        images.add(imageView);
    }

    /**
     * Loads the most recently added item if it is an ImageItem, fitted to the given rectangle when
     * one is supplied; images must not be empty, or get(-1) throws.
     */
    public void applyImageStyle(Context paramContext, RectF paramRectF)
    {
        Resources localResources = paramContext.getResources();
        int i = this.images.size();
        if (paramRectF == null)
        {
            if ((this.images.get(i - 1) instanceof ImageItem))
                ((ImageItem)this.images.get(i - 1)).load(localResources);
        }
        else
        {
            if (this.images.get(i - 1) instanceof ImageItem)
                ((ImageItem)this.images.get(i - 1)).load(localResources, paramRectF);
        }
    }

    /**
     * Applies the colors only when the flag is set and the last added item is a TextItem; like
     * applyImageStyle it expects a non-empty images list.
     */
    public void applyTextColors(Context paramContext, boolean paramBoolean, int[] paramArrayOfInt)
    {
        Resources localResources = paramContext.getResources();
        int i = this.images.size();
        if ((paramBoolean) && ((this.images.get(i + -1) instanceof TextItem)))
            ((TextItem)this.images.get(i - 1)).applyColors(localResources, paramArrayOfInt);
    }

    /**
     * Moves the newest painted stroke onto undoStack so onDraw stops painting it; with no strokes
     * it does nothing.
     */
    public void undo()
    {
        if (this.redoStack.size() > 0)
        {
            this.undoStack.add(this.redoStack.remove(-1 + this.redoStack.size()));
            invalidate();
        }
    }

    /**
     * Moves the most recently removed stroke back onto the painted list; repeated calls restore
     * strokes in reverse removal order.
     */
    public void redo()
    {
        if (this.undoStack.size() > 0)
        {
            this.redoStack.add(this.undoStack.remove(-1 + this.undoStack.size()));
            invalidate();
        }
    }













    /**
     * Paint order: image items, then the background bitmap over them, then template cells, text
     * items, finished strokes, the stroke in progress and the guides. Image items are painted only
     * when a background is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {


        super.onDraw(canvas);
        int numChilds = images.size();

        if (background != null) {
            // The frame keeps the background's aspect ratio at full view width; for a 1000×500
            // bitmap in a 720-pixel-wide view, the ratio is 2.0 and clipBounds becomes (0, 0, 720,
            // 360).
            float backgroundAspectRatio = (background.getWidth() * 1.0f) / (background.getHeight() * 1.0f);
            float calculatedHeight = (getWidth() * 1.0f) / backgroundAspectRatio;
            float calculatedWidth = getWidth() * 1.0f;
            canvasRect.top = 0;
            canvasRect.bottom = getHeight();
            canvasRect.left = 0;
            canvasRect.right = getWidth();
            // clipBounds is a public field, so code outside the view can read the frame size
            // computed on the last draw.
            clipBounds = new Rect((int) canvasRect.left, (int) canvasRect.top, (int) (canvasRect.left + calculatedWidth), (int) (canvasRect.top + calculatedHeight));
            canvas.save();
            canvas.clipRect(clipBounds);

            // A failure while drawing one image item is swallowed so the rest of the frame still
            // draws.
            for (int i = 0; i < numChilds; i++) {
                try {
                    if (images.get(i) instanceof ImageItem) {
                        ImageItem item = (ImageItem) images.get(i);
                        item.draw(canvas);
                    }
                } catch (Exception e) {
                }
            }

            // Drawn after the image items, so the background covers them wherever it is opaque.
            canvas.drawBitmap(background, null, clipBounds, null);

            // Builds the cells once: autoLayout is cleared after the loop, so later frames do not
            // add duplicate PhotoItems to collageCells.
            if (!layoutLocked) {
                if (autoLayout) {
                    if (mRectTemplatesShapeList != null) {
                        if (mRectTemplatesShapeList.size() > 0) {
                            float[][] templateOffsets = getArrayForLayout();

                            for (int a = 0; a < templateOffsets.length; a++) {
                                float clipLeftOffset = templateOffsets[a][0];
                                float clipTopOffset = templateOffsets[a][1];
                                float pieceHolderWidth = templateOffsets[a][2];
                                float pieceHolderHeight = templateOffsets[a][3];
                                int clipWidth = clipBounds.width();
                                int clipHeight = clipBounds.width();
                                int bgWidth = background.getWidth();
                                // Each cell is placed at its rectangle's center; offsetX gets its
                                // 1-based index and offsetY the total cell count, so the second of
                                // three cells gets 2 and 3.
                                PhotoItem photoItem = new PhotoItem(templateBitmap, templateOffsets[a][0], templateOffsets[a][1]);
                                photoItem.offsetX = a + 1;
                                photoItem.offsetY = templateOffsets.length;
                                collageCells.add(photoItem);
                            }

                            autoLayout = false;
                        }
                    }


                }
            }


        }


        // Cells marked done through markShapeDone are skipped, and none are drawn once
        // layoutLocked is set.
        if (!layoutLocked) {
            if (mRectTemplatesShapeList != null) {
                if (mRectTemplatesShapeList.size() > 0) {

                    for (int i = 0; i < collageCells.size(); i++) {
                        if (!collageCells.get(i).flipped) {
                            PhotoItem item = collageCells.get(i);
                            item.draw(canvas);
                        }
                    }
                }
            }
        }

        // Text items are painted after the cells so they stay above the photo layer.
        for (int i = 0; i < numChilds; i++) {
            Object object = images.get(i);
            if (object instanceof TextItem) {
                ((TextItem) object).draw(canvas);

            }

        }

        // Committed strokes are painted before the live stroke, which is drawn last so it stays on
        // top.
        for (DrawingObject drawing : redoStack)
            drawing.draw(canvas);

        if (currentBrush != null) {
            currentBrush.draw(canvas);
        }

        if (showGuides) {
            drawAlignmentGuides(canvas);

        }

        // Matches the save() made in the background branch; without a background nothing was
        // saved, so nothing is restored.
        if (background != null) {


            canvas.restore();
        }
    }






    /**
     * In freehand mode every event is consumed. Otherwise, a down inside an unfinished cell is
     * consumed as a template click, and anything else goes to GestureHandler.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (freeHandMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // A new brush is built on each ACTION_DOWN from the settings copied by
                    // setDrawingObject. SOFT also takes hardness, and TEXTURE, STAR, DRAWING,
                    // ROUGH and CONTEXT also take flow.
                    if (brushStyle == BrushStyles.PEN)
                        currentBrush = new PenBrush();
                    else if (brushStyle == BrushStyles.PENCIL)
                        currentBrush = new PencilBrush();
                    else if (brushStyle == BrushStyles.MARKER)
                        currentBrush = new MarkerBrush();
                    else if (brushStyle == BrushStyles.SPRAY)
                        currentBrush = new SprayBrush();
                    else if (brushStyle == BrushStyles.CIRCLE)
                        currentBrush = new CircleBrush(getWidth(), getHeight());
                    else if (brushStyle == BrushStyles.RECT)
                        currentBrush = new RectBrush(getWidth(), getHeight());
                    else if (brushStyle == BrushStyles.SOFT) {
                        currentBrush = new SoftBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(strokeWidth);
                        currentBrush.setHardness(brushHardness);
                        currentBrush.handleTouch(event);

                        invalidate();

                        return true;
                    } else if (brushStyle == BrushStyles.BASIC)
                        currentBrush = new BasicBrush();
                    else if (brushStyle == BrushStyles.DOT)
                        currentBrush = new DotBrush();
                    else if (brushStyle == BrushStyles.SQUARE)
                        currentBrush = new SquareBrush();
                    else if (brushStyle == BrushStyles.CHALK)
                        currentBrush = new ChalkBrush();
                    else if (brushStyle == BrushStyles.GLOW)
                        currentBrush = new GlowBrush();
                    else if (brushStyle == BrushStyles.SCRIBBLE)
                        currentBrush = new ScribbleBrush();
                    else {
                        // these brush styles also take the flow value
                        if (brushStyle == BrushStyles.TEXTURE)
                            currentBrush = new TextureBrush();
                        else if (brushStyle == BrushStyles.STAR)
                            currentBrush = new StarBrush();
                        else if (brushStyle == BrushStyles.DRAWING)
                            currentBrush = new DrawingBrush();
                        else if (brushStyle == BrushStyles.ROUGH)
                            currentBrush = new RoughBrush();
                        else {
                            // For a style that matches no branch, no new brush is built here and
                            // currentBrush keeps its previous value.
                            if (brushStyle == BrushStyles.CONTEXT) {
                                currentBrush = new ContextBrush(context);
                                currentBrush.setColor(brushColor);
                                currentBrush.setSize(strokeWidth);
                                currentBrush.setFlow(brushFlow);
                                currentBrush.setStrokeCap(Paint.Cap.ROUND);
                                currentBrush.handleTouch(event);
                            }

                            invalidate();

                            return true;
                        }

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(strokeWidth);
                        currentBrush.setFlow(brushFlow);
                        currentBrush.handleTouch(event);

                        invalidate();

                        return true;
                    }

                    // Shared setup for the brushes that take only color and size.
                    currentBrush.setColor(brushColor);
                    currentBrush.setSize(strokeWidth);
                    currentBrush.handleTouch(event);

                    break;
                // Move and up events reach only a brush created on down or set through
                // setDrawingObject; without one they are ignored.
                case MotionEvent.ACTION_MOVE:
                    if (currentBrush != null) {
                        currentBrush.handleTouch(event);

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (currentBrush != null) {
                        // The stroke joins the painted list before it receives the up event;
                        // clearing currentBrush afterward ends the stroke so the next down starts
                        // a new one.
                        redoStack.add(currentBrush);
                        currentBrush.handleTouch(event);

                        currentBrush = null;
                    }
                    break;

            }
            invalidate();

            return true;

        } else {
            // Cells are checked in list order, and the first unfinished one containing the point
            // wins; buttonClickListener must be set before such a tap, or the call fails.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float touchedX = event.getX();
                float touchedY = event.getY();

                for (int i = 0; i < collageCells.size(); i++) {
                    PhotoItem item = collageCells.get(i);
                    if (item != null) {
                        if (item.isInside(touchedX, touchedY)) {
                            if (!item.flipped) {
                                buttonClickListener.onTemplateClicked(i);

                                return true;
                            }
                        }
                    }
                }
            }
            // Only a down that misses every unfinished cell gets here, along with all other event
            // types.
            return touchHandler.onTouchEvent(event);
        }
    }

    /**
     * The callback is stored only when multiple is true; with false the call leaves the previous
     * callback in place.
     */
    public void setTouchCallback(TouchCallback touchCallback, boolean multiple) {
        if (multiple) {
            this.touchCallback = touchCallback;
        }
    }


    public void setOnButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }


    public static interface ButtonClickListener {
        public abstract void onTemplateClicked(int position);

    }


    /**
     * A done cell is no longer drawn and no longer catches taps, but keeps its index in
     * collageCells.
     */
    public void markShapeDone(int id) {
        collageCells.get(id).flipped = true;
    }


    /**
     * Removing by index shifts every later cell down one position, so stored positions from
     * earlier onTemplateClicked calls may then point at a different cell.
     */
    public void removeShape(int id) {
        collageCells.remove(id);
    }

    /**
     * Always returns 0; the frame and clip are recomputed from the new bitmap on the next draw.
     */
    public int setBackgroundBitmap(Bitmap bitmap) {
        background = bitmap;

        invalidate();
        return 0;

    }


    public void setFreHandDrawMode(boolean isOn) {
        freeHandMode = isOn;

    }




    /**
     * Makes the given brush the live stroke and copies its color, size, hardness, flow and style
     * into the fields used to build brushes on later ACTION_DOWN events.
     */
    public void setDrawingObject(Object drawing) {

        currentBrush = (DrawingObject) drawing;

        brushColor = currentBrush.getColor();
        strokeWidth = currentBrush.getSize();
        brushHardness = currentBrush.getHardness();
        brushFlow = currentBrush.getFlow();

        brushStyle = currentBrush.getStyle();

    }



    /**
     * Receives GestureHandler results: a tap on an item, a release of an item, and every
     * touch-state update.
     */
    public interface TouchCallback {
        void onPressed(Object object, TouchState touchState);

        void onDropped(Object object, TouchState touchState);

        void onTouchEnded(TouchState touchState);
    }
}
