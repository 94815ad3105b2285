/*
 * A landscape editing view that stacks a background photo, collage slot images, movable stickers
 * and shapes, tappable grid cells and freehand brush strokes on one canvas. setBackgroundBitmap
 * fits the photo to fill the view and sets clipRect. addCollageImages then places one back item
 * per layout border inside that rect. The first draw with a background builds the grid cells,
 * which syncTextBounds keeps centred on the back items. Touches go to the freehand brush path, to
 * a visible grid cell reported through ButtonClickListener, or to GestureHandler, which calls back
 * into getObjectAt, selectObject, getPositionAndScale and setPositionAndScale to move items.
 * captureBitmap flattens the current render into the background, and after that back items are no
 * longer drawn or hit-tested.
 */
package com.km.photo.mixer.textoverimageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.DrawingBrush;
import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.drawonphotolib.brushes.GlowBrush;
import com.km.drawonphotolib.brushes.ImageBrush;
import com.km.drawonphotolib.brushes.InkBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.brushes.PatternBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.PencilBrush;
import com.km.drawonphotolib.brushes.ScatterBrush;
import com.km.drawonphotolib.brushes.ShapeBrush;
import com.km.drawonphotolib.brushes.SketchBrush;
import com.km.drawonphotolib.brushes.SmoothBrush;
import com.km.drawonphotolib.brushes.SoftBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.StampBrush;
import com.km.photo.mixer.EditLandscapeScreen;
import com.km.photo.mixer.freecollage.bean.CollageLayout;
import com.km.photo.mixer.freecollage.bean.Margin;
import com.km.photo.mixer.layers.BitmapSticker;
import com.km.photo.mixer.layers.ShapeItem;
import com.km.photo.mixer.GestureHandler;
import com.km.photo.mixer.GestureHandler.TouchState;
import com.km.photo.mixer.ImageItem;
import com.km.photo.mixer.pager.SoftCircleRenderer;

import java.util.ArrayList;
import java.util.List;

public class DrawViewLandScape extends View implements GestureHandler.GestureListener {

    private Context viewContext;

    /**
     * Background photo drawn inside clipRect. captureBitmap replaces it with a render of the view,
     * and releaseBitmap recycles it and sets it to null.
     */
    private Bitmap canvasBitmap;
    /**
     * The bitmap, id and anchor here are stored by setPendingImage. The bitmap is handed to every
     * grid cell when the cells are built, and the id is passed to ButtonClickListener when a cell
     * is tapped.
     */
    private Bitmap pendingBitmap;
    private int pendingId;
    private Point anchorPoint;

    public RectF canvasRect = new RectF();

    public interface ButtonClickListener {
        public void onButtonClick(int btn, int action);
    }

    private ButtonClickListener buttonClickListener;

    public void setOnButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public interface TapListener {
        public void onTap(Object candidate, TouchState touchState);
    }

    private TapListener tapListener;

    public void setOnTapListener(TapListener listener) {
        this.tapListener = listener;
    }


    /**
     * Foreground items in draw order. The last entry is drawn on top and is found first by the
     * reverse scans in getObjectAt.
     */
    private ArrayList<Object> allItems = new ArrayList<Object>();
    /**
     * Collage slot stickers, one per layout border. Each is cast to ImageSticker by
     * syncTextBounds, getCellBounds and updateTextBitmaps, and each one's position drives the grid
     * cell with the same index.
     */
    private ArrayList<Object> backItems = new ArrayList<Object>();

    private Bitmap texture;
    /**
     * Filled once by onDraw, with cell i taking index i + 1. The cells stay empty until a draw
     * happens with a background bitmap, so showCell and hideCell throw before that.
     */
    public ArrayList<HotspotItem> gridCells = new ArrayList<HotspotItem>();
    private GestureHandler touchHelper;
    private TouchState touchState;
    private boolean showTouchPoints = true;

    /**
     * Bit flags read by getPositionAndScale. Bit 1 enables rotation and bit 2 switches from
     * uniform scaling to separate x and y scaling.
     */
    private int snapMode = 1;

    private Paint touchPaint;
    private boolean cellsBuilt = false;

    private DrawingObject currentBrush;
    private int drawColor = Color.WHITE, brushColor;
    private int brushSize = 10, brushType, brushShape;
    private float brushHardness;
    /**
     * Finished freehand strokes, drawn in order after all items. undoStroke and redoStroke move
     * entries between this list and redoStrokes.
     */
    private List<DrawingObject> strokeList = new ArrayList<DrawingObject>();
    public boolean hideCells = false;
    public Rect clipRect = null;

    public Paint strokePaint;

    /**
     * DST_OUT keeps destination pixels only where the source is transparent, so anything painted
     * with it clears the pixels under it. addCollageImages gives this paint to every back item it
     * creates.
     */
    private Paint eraserPaint;
    public Path strokePath;

    public ArrayList<DrawingObject> strokes;
    private ArrayList<DrawingObject> redoStrokes;

    /**
     * Both shorter constructors chain to the three-argument one, which does all the setup.
     */
    public DrawViewLandScape(Context context) {

        this(context, null);
        viewContext = context;
    }

    public DrawViewLandScape(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.viewContext = context;

    }

    public DrawViewLandScape(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A software layer gives the view its own offscreen bitmap, so DST_OUT clearing affects
        // only this view's pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        viewContext = context;

        touchHelper = new GestureHandler(this);
        touchState = new TouchState();
        touchPaint = new Paint();

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(drawColor);

        eraserPaint = new Paint();
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        strokePath = new Path();
        strokes = new ArrayList<DrawingObject>();
        redoStrokes = new ArrayList<DrawingObject>();

        strokeList.clear();
    }

    /**
     * Draws a green circle of radius 40 times the reported touch size for up to two pointers. When
     * there are two pointers, it also draws a line joining them.
     */
    private void drawTouchPoints(Canvas canvas) {
        if (touchState.isDown()) {
            touchPaint.setColor(Color.GREEN);
            touchPaint.setStrokeWidth(1);
            touchPaint.setStyle(Paint.Style.STROKE);
            touchPaint.setAntiAlias(true);

            float[] xs = touchState.getXs();
            float[] ys = touchState.getYs();
            float[] rs = touchState.getSizes();

            int count = Math.min(touchState.getPointCount(), 2);
            for (int i = 0; i < count; ++i) {
                canvas.drawCircle(xs[i], ys[i], 20 * rs[i] * 2, touchPaint);
            }
            if (count == 2) {
                touchPaint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], touchPaint);
            }
        }
    }

    // Keeps each grid cell centered on the back item at the same index
    private void syncTextBounds() {
        if (!imagesCaptured) {
            int count = backItems.size();
            for (int i = 0; i < count; i++) {
                if (gridCells.size() > i) {
                    gridCells.get(i).bounds.offset(((ImageSticker) backItems.get(i)).getCenterX() - gridCells.get(i).bounds.centerX(), ((ImageSticker) backItems.get(i)).getCenterY() - gridCells.get(i).bounds.centerY());
                }
            }
        }
    }

    /**
     * Throws if position is outside gridCells. The change shows on the next draw.
     */
    public void showCell(int position) {
        HotspotItem cell = gridCells.get(position);
        cell.hidden = false;
    }

    public void hideCell(int position) {
        HotspotItem cell = gridCells.get(position);
        cell.hidden = true;
    }

    @Override
    public void selectObject(Object candidate, TouchState touchState) {

        this.touchState.set(touchState);

        if (candidate != null && !backItems.contains(candidate)) {
            allItems.remove(candidate);
            allItems.add(candidate);        // Move top
        }
        invalidate();
    }

    @Override
    public boolean setPositionAndScale(Object candidate, ImageItem.TouchInfo action, TouchState touchState) {

        this.touchState.set(touchState);
        boolean transformed;
        if (candidate instanceof ImageSticker) {
            transformed = ((ImageSticker) candidate).setPosition(action);
            syncTextBounds();
        } else if (candidate instanceof BitmapSticker) {
            transformed = ((BitmapSticker) candidate).setPosition(action);
        } else {
            transformed = ((ShapeItem) candidate).setPosition(action);
        }

        if (transformed) {
            invalidate();
        }

        return transformed;
    }

    @Override
    public void getPositionAndScale(Object candidate, ImageItem.TouchInfo action) {

        float centerX;
        float centerY;
        boolean scaleUniform;
        float scale;
        boolean scaleXY;
        float scaleX;
        float scaleY;
        boolean rotate;
        float angle;

        if (candidate instanceof ShapeItem) {
            ShapeItem shapeItem = (ShapeItem) candidate;
            centerX = shapeItem.getCenterX();
            centerY = shapeItem.getCenterY();
            // Bit value 2 of snapMode picks which one of scaleUniform and scaleXY is true. Bit
            // value 1 sets rotate. With the default 1, scaleUniform and rotate are true and
            // scaleXY is false.
            scaleUniform = (snapMode & 2) == 0;
            // scale is the mean of the two scales, so 1.0 and 2.0 give 1.5.
            scale = (shapeItem.getScaleX() + shapeItem.getScaleY()) / 2.0f;
            scaleXY = (snapMode & 2) != 0;
            scaleX = shapeItem.getScaleX();
            scaleY = shapeItem.getScaleY();
            rotate = (snapMode & 1) != 0;
            angle = shapeItem.getAngle();
        } else if (candidate instanceof BitmapSticker) {
            // Same flag logic as the ShapeItem branch.
            BitmapSticker textSticker = (BitmapSticker) candidate;
            centerX = textSticker.getCenterX();
            centerY = textSticker.getCenterY();
            scaleUniform = (snapMode & 2) == 0;
            scale = (textSticker.getScaleX() + textSticker.getScaleY()) / 2.0f;
            scaleXY = (snapMode & 2) != 0;
            scaleX = textSticker.getScaleX();
            scaleY = textSticker.getScaleY();
            rotate = (snapMode & 1) != 0;
            angle = textSticker.getAngle();
        } else {
            ImageSticker shapeItem = (ImageSticker) candidate;
            centerX = shapeItem.getCenterX();
            centerY = shapeItem.getCenterY();
            scaleUniform = (snapMode & 2) == 0;
            scale = (shapeItem.getScaleX() + shapeItem.getScaleY()) / 2.0f;
            scaleXY = (snapMode & 2) != 0;
            scaleX = shapeItem.getScaleX();
            scaleY = shapeItem.getScaleY();
            rotate = (snapMode & 1) != 0;
            angle = shapeItem.getAngle();
        }

        action.set(centerX, centerY, scaleUniform, scale, scaleXY, scaleX, scaleY, rotate, angle);
    }

    @Override
    public void onObjectReleased(Object candidate, TouchState touchState) {

        if (!backItems.contains(candidate)) {
            tapListener.onTap(candidate, touchState);
        }
    }

    @Override
    public Object getObjectAt(TouchState touchState) {

        float x = touchState.getX();
        float y = touchState.getY();

        int count = allItems.size();
        for (int i = count - 1; i >= 0; --i) {
            Object candidate = allItems.get(i);
            if (candidate instanceof ShapeItem && ((ShapeItem) candidate).containsPoint(x, y)) {
                return candidate;
            }
        }
        for (int i = count - 1; i >= 0; --i) {
            Object candidate = allItems.get(i);
            if (candidate instanceof BitmapSticker && ((BitmapSticker) candidate).containsPoint(x, y)) {
                return candidate;
            }
        }
        for (int i = count - 1; i >= 0; --i) {
            Object candidate = allItems.get(i);
            if (candidate instanceof ImageSticker && ((ImageSticker) candidate).containsPoint(x, y)) {
                return candidate;
            }
        }
        if (!imagesCaptured) {

            count = backItems.size();
            for (int i = count - 1; i >= 0; --i) {
                Object candidate = backItems.get(i);
                if (candidate instanceof ImageSticker && ((ImageSticker) candidate).containsPoint(x, y)) {
                    return candidate;
                }
            }
        }
        return null;
    }


    /**
     * Only stores the values. They take effect when grid cells are built and when a cell is
     * tapped.
     */
    public void setPendingImage(int pendingId, Bitmap bmp, Point anchor) {
        this.pendingId = pendingId;
        pendingBitmap = bmp;
        anchorPoint = anchor;
    }

    public Bitmap getBitmap() {
        return canvasBitmap;
    }

    /**
     * Returns the live list, so changes made by the caller change what is drawn and hit-tested.
     */
    public ArrayList<Object> getImages() {
        return allItems;
    }

    /**
     * Gives every back item the same bitmap and redraws. addCollageImages uses this when the slots
     * already exist.
     */
    public void updateTextBitmaps(Bitmap bmp) {

        if (backItems != null) {
            if (backItems.size() > 0) {
                for (int i = 0; i < backItems.size(); i++) {
                    ImageSticker textSticker = ((ImageSticker) backItems.get(i));
                    textSticker.setBitmap(bmp);
                }
            }
        }

        invalidate();
    }

    private boolean imagesCaptured;
    private boolean capturing;

    /**
     * Renders the view into a new bitmap of the view's size. While capturing is true, onDraw skips
     * the grid cells and the foreground shapes and bitmap stickers. Back items are still drawn,
     * because imagesCaptured is set only afterwards. From then on back items are neither drawn nor
     * hit-tested, and later calls return at once.
     */
    public void captureBitmap() {

        if (imagesCaptured)
            return;

        capturing = true;
        Bitmap newBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);
        draw(canvas);
        // The old background is recycled only after the new render has been drawn from it.
        if (canvasBitmap != null && !canvasBitmap.isRecycled())
            canvasBitmap.recycle();
        canvasBitmap = newBitmap;

        imagesCaptured = true;
        capturing = false;
    }

    public void removeImage(Object item) {
        allItems.remove(item);
        invalidate();
    }

    /**
     * Last result of getCellBounds, returned for positions out of range. It is null until a call
     * succeeds.
     */
    private RectF lastBounds;


    /**
     * For example, a 100 by 50 slot turned 90 degrees gives a 50 by 100 box with the same centre.
     */
    public RectF getCellBounds(int position) {

        if (backItems != null && backItems.size() > position) {
            ImageSticker textSticker = ((ImageSticker) backItems.get(position));
            float angle = textSticker.getAngle();

            RectF rect = new RectF(textSticker.getLeft(), textSticker.getTop(), textSticker.getRight(), textSticker.getBottom());
            Matrix m = new Matrix();
            // The rotation is in radians. mapRect then returns the axis-aligned box around the
            // rotated rectangle.
            m.setRotate((float) Math.toDegrees(angle), rect.centerX(), rect.centerY());
            m.mapRect(rect);

            lastBounds = rect;
            return rect;
        }
        return lastBounds;
    }


    /**
     * addImage and addBackItem only append. Call invalidate or updateTopImage or updateBottomImage
     * to load and show the item.
     */
    public void addImage(Object item) {
        allItems.add(item);
    }

    public void addBackItem(Object item) {
        backItems.add(item);
    }


    /**
     * Reloads the last item in allItems, so the list must not be empty. With a null rect, only an
     * ImageSticker reloads. With a rect, anything that is not an ImageSticker is treated as a
     * ShapeItem.
     */
    public void updateTopImage(Context context, RectF newRect) {

        Resources r = context.getResources();
        int size = allItems.size();

        if (newRect == null) {
            if (allItems.get(size - 1) instanceof ImageSticker) {
                ((ImageSticker) allItems.get(size - 1)).load(r);
            }
        } else {
            if (allItems.get(size - 1) instanceof ImageSticker) {
                ((ImageSticker) allItems.get(size - 1)).load(r, newRect, false);
            } else {
                ((ShapeItem) allItems.get(size - 1)).load(r, newRect);
            }
        }
    }

    /**
     * Same as updateTopImage but for the last back item, and it passes true instead of false to
     * the ImageSticker load.
     */
    public void updateBottomImage(Context context, RectF newRect) {

        Resources r = context.getResources();
        int size = backItems.size();
        if (newRect == null) {
            if (backItems.get(size - 1) instanceof ImageSticker) {
                ((ImageSticker) backItems.get(size - 1)).load(r);
            }
        } else {
            if (backItems.get(size - 1) instanceof ImageSticker) {
                ((ImageSticker) backItems.get(size - 1)).load(r, newRect, true);
            } else {
                ((ShapeItem) backItems.get(size - 1)).load(r, newRect);
            }
        }
    }


    /**
     * With image false, it scans from the bottom and stops at the first BitmapSticker or ShapeItem
     * that already has a texture, or at the last item. The texture goes to the item just below
     * that one, or to item 0 when the stop is at index 0. For example, with two untextured
     * BitmapStickers, the scan stops at the last one and textures the first. With image true, only
     * a topmost BitmapSticker is textured, and the list must not be empty.
     */
    public void applyTexture(Context context, boolean image, int[] textures) {

        Resources r = context.getResources();
        int size = allItems.size();
        if (!image) {
            for (int i = 0; i < allItems.size(); i++) {
                if (allItems.get(i) instanceof BitmapSticker) {
                    if (((BitmapSticker) allItems.get(i)).hasTexture()
                            || allItems.size() == i + 1) {
                        ((BitmapSticker) allItems.get(i != 0 ? i - 1
                                : 0)).applyTexture(r, textures);
                        break;
                    }
                } else if (allItems.get(i) instanceof ShapeItem) {
                    if (((ShapeItem) allItems.get(i)).hasTexture()
                            || allItems.size() == i + 1) {
                        // A ShapeItem stop textures the item below only if that item is a
                        // BitmapSticker.
                        if (allItems.get(i != 0 ? i - 1 : 0) instanceof BitmapSticker) {
                            ((BitmapSticker) allItems.get(i != 0 ? i - 1
                                    : 0)).applyTexture(r, textures);
                        }
                        break;
                    }
                }
            }
        } else {
            if (allItems.get(size - 1) instanceof BitmapSticker) {
                ((BitmapSticker) allItems.get(size - 1)).applyTexture(r,
                        textures);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The canvas is clipped only when a clip rect already exists from an earlier draw or from
        // setBackgroundBitmap.
        canvas.save();
        if (clipRect != null) {
            canvas.clipRect(clipRect);
        }


        // ImageStickers in allItems are painted before the background, so the background and all
        // later layers cover them. Errors from their draw calls are swallowed so one failure does
        // not stop the frame.
        int count = allItems.size();
        for (int i = 0; i < count; ++i) {
            try {
                if (allItems.get(i) instanceof ImageSticker) {
                    ((ImageSticker) allItems.get(i)).draw(canvas);
                }
            } catch (Exception e) {
            }

        }


        if (canvasBitmap != null) {
            // Scales the bitmap to fill the view and crops the overflow, centred. For example, a
            // 1000 by 500 bitmap in an 800 by 600 view gives a height of 400, which is under 600.
            // The width becomes 1200 and clipRect becomes (-200, 0, 1000, 600).
            float actualHeight = (canvasBitmap.getHeight() * 1.0f / canvasBitmap.getWidth() * 1.0f) * getWidth();
            float actualWidth = getWidth();
            if (actualHeight < getHeight()) {
                actualWidth = (canvasBitmap.getWidth() * 1.0f / canvasBitmap.getHeight() * 1.0f) * getHeight();
                actualHeight = getHeight();
            }

            clipRect = new Rect((int) ((getWidth() - actualWidth) / 2.0f), (int) ((getHeight() - actualHeight) / 2.0f), (int) ((getWidth() + actualWidth) / 2.0f), (int) ((getHeight() + actualHeight) / 2.0f));
            canvas.clipRect(clipRect);

            canvas.drawBitmap(canvasBitmap, null, clipRect, null);


            // Build the grid cells once from the frame rectangles, scaled into the clip area
            if (!hideCells && !cellsBuilt) {

                float[][] rects = EditLandscapeScreen.getFrameRectArray();

                for (int i = 0; i < rects.length; i++) {

                    float x = rects[i][0];
                    float y = rects[i][1];
                    float w = rects[i][2];
                    float h = rects[i][3];

                    // displayScale maps frame coordinates, first divided by scaleRatio, into clip
                    // pixels using the frame width. originScale maps background bitmap pixels to
                    // clip pixels.
                    float displayScale = clipRect.width() / w;
                    float originScale = (float) clipRect.width() / (float) canvasBitmap.getWidth();
                    HotspotItem cell = new HotspotItem(pendingBitmap, clipRect.left + (x / SoftCircleRenderer.scaleRatio) * displayScale, clipRect.top + (y / SoftCircleRenderer.scaleRatio) * displayScale, originScale);
                    cell.index = (i + 1);
                    cell.total = rects.length;
                    gridCells.add(cell);
                }
                // The flag keeps the cells from being added again on later draws. syncTextBounds
                // then moves each new cell onto its back item.
                cellsBuilt = true;
                syncTextBounds();

            }
        }

        // Back items come after the background, so the eraser paint they carry acts on the
        // background pixels.
        if (!imagesCaptured) {

            count = backItems.size();
            for (int i = 0; i < count; ++i) {
                if (backItems.get(i) instanceof ShapeItem) {
                    ((ShapeItem) backItems.get(i)).draw(canvas);
                } else if (backItems.get(i) instanceof ImageSticker) {
                    ((ImageSticker) backItems.get(i)).draw(canvas);
                }
            }
        }

        if (!hideCells && !capturing) {

            for (int i = 0; i < gridCells.size(); i++) {
                HotspotItem cell = gridCells.get(i);
                if (!cell.hidden) {
                    cell.draw(canvas);
                }
            }
        }

        if (!capturing) {

            count = allItems.size();
            for (int i = 0; i < count; ++i) {
                if (allItems.get(i) instanceof ShapeItem) {
                    ((ShapeItem) allItems.get(i)).draw(canvas);
                } else if (allItems.get(i) instanceof BitmapSticker) {
                    ((BitmapSticker) allItems.get(i)).draw(canvas);
                }
            }
        }


        // Strokes come after all items, so drawing always appears over stickers and shapes. The
        // stroke in progress is drawn last.
        for (DrawingObject s : strokeList) {
            s.draw(canvas);
        }


        if (currentBrush != null) {
            currentBrush.draw(canvas);
        }

        if (showTouchPoints) {
            drawTouchPoints(canvas);
        }

        canvas.restore();


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // In freehand mode every event is consumed here and GestureHandler never sees it, so items
        // cannot be moved while drawing.
        if (freeHandMode) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    // A new brush is created on every ACTION_DOWN from the settings copied by
                    // setDrawingObject and setBrushSize. Only the soft brush takes hardness, and
                    // only the group below takes the shape.
                    if (brushType == BrushStyles.SMOOTH) {
                        currentBrush = new SmoothBrush();
                    } else if (brushType == BrushStyles.NEON) {
                        currentBrush = new NeonBrush();
                    } else if (brushType == BrushStyles.SKETCH) {
                        currentBrush = new SketchBrush();
                    } else if (brushType == BrushStyles.CRAYON) {
                        currentBrush = new CrayonBrush();
                    } else if (brushType == BrushStyles.SPRAY) {
                        currentBrush = new SprayBrush(getWidth(), getHeight());
                    } else if (brushType == BrushStyles.SCATTER) {
                        currentBrush = new ScatterBrush(getWidth(), getHeight());
                    } else if (brushType == BrushStyles.SOFT) {
                        currentBrush = new SoftBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setHardness(brushHardness);
                        currentBrush.handleTouch(event);
                        invalidate();
                        return true;
                    } else if (brushType == BrushStyles.PEN) {
                        currentBrush = new PenBrush();
                    } else if (brushType == BrushStyles.MARKER) {
                        currentBrush = new MarkerBrush();
                    } else if (brushType == BrushStyles.PENCIL) {
                        currentBrush = new PencilBrush();
                    } else if (brushType == BrushStyles.CHALK) {
                        currentBrush = new ChalkBrush();
                    } else if (brushType == BrushStyles.INK) {
                        currentBrush = new InkBrush();
                    } else if (brushType == BrushStyles.GLOW) {
                        currentBrush = new GlowBrush();
                    } else {
                        // These brushes also take the selected shape
                        if (brushType == BrushStyles.SHAPE) {
                            currentBrush = new ShapeBrush();
                        } else if (brushType == BrushStyles.PATTERN) {
                            currentBrush = new PatternBrush();
                        } else if (brushType == BrushStyles.DRAWING) {
                            currentBrush = new DrawingBrush();
                        } else if (brushType == BrushStyles.STAMP) {
                            currentBrush = new StampBrush();
                        } else {
                            if (brushType == BrushStyles.IMAGE) {
                                currentBrush = new ImageBrush(viewContext);
                                currentBrush.setColor(brushColor);
                                currentBrush.setSize(brushSize);
                                currentBrush.setShape(brushShape);
                                currentBrush.setStrokeCap(Paint.Cap.ROUND);
                                currentBrush.handleTouch(event);
                            }
                            invalidate();
                            return true;
                        }

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setShape(brushShape);
                        currentBrush.handleTouch(event);
                        invalidate();
                        return true;
                    }

                    currentBrush.setColor(brushColor);
                    currentBrush.setSize(brushSize);
                    currentBrush.handleTouch(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentBrush != null) {
                        currentBrush.handleTouch(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (currentBrush != null) {
                        // The brush is stored before it gets the up event. The list holds the same
                        // object, so the final point still reaches the saved stroke. A new stroke
                        // also clears the redo stack.
                        strokeList.add(currentBrush);
                        redoStrokes.clear();
                        currentBrush.handleTouch(event);
                        currentBrush = null;
                    }
                    break;
                default:

                    break;
            }
            invalidate();
            return true;
        } else {
            // Only ACTION_DOWN is checked against grid cells. The first visible cell under the
            // finger reports pendingId and its 1-based index to buttonClickListener, which must be
            // set. The touch is consumed, so GestureHandler does not start a gesture on it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();
                for (int i = 0; i < gridCells.size(); i++) {
                    HotspotItem cell = gridCells.get(i);
                    if (cell != null && cell.contains(x, y) && !cell.hidden) {

                        buttonClickListener.onButtonClick(pendingId, cell.index);
                        return true;
                    }
                }
            }
        }

        return touchHelper.onTouchEvent(event);
    }


    private boolean freeHandMode;

    public void setFreHandDrawMode(boolean freeHandMode) {

        this.freeHandMode = freeHandMode;
    }

    /**
     * Moves the newest undone stroke back onto the drawn list. Does nothing when there is nothing
     * to redo.
     */
    public void redoStroke() {

        if (redoStrokes.size() > 0) {
            strokeList.add(redoStrokes.remove(redoStrokes.size() - 1));
            invalidate();
        }
    }

    public void undoStroke() {

        if (strokeList.size() > 0) {
            redoStrokes.add(strokeList.remove(strokeList.size() - 1));
            invalidate();
        }
    }


    /**
     * After this, onDraw skips the background block and getBitmap returns null until a new
     * background is set.
     */
    public void releaseBitmap() {
        if (canvasBitmap != null) {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
        System.gc();
    }

    /**
     * The size also feeds the next brush created on ACTION_DOWN.
     */
    public void setBrushSize(int size) {
        brushSize = size;
        strokePaint.setStrokeWidth(size);
        invalidate();
    }

    /**
     * Uses the view's current size, so the view should be laid out first. It mirrors onDraw's fill
     * rule: ratio 2 in an 800 by 600 view gives width 1200, left -200 and clipRect (-200, 0, 1000,
     * 600). The return value is always 0.
     */
    public int setBackgroundBitmap(Bitmap bmp_) {

        canvasBitmap = bmp_;


        invalidate();

        if (bmp_ != null) {
            float ratio = (bmp_.getWidth() * 1.0f / bmp_.getHeight() * 1.0f);

            float height = (getWidth() * 1.0f / ratio);
            float width = getWidth();

            canvasRect.top = (getHeight() - height) / 2.0f;
            canvasRect.bottom = (getHeight() - height) / 2.0f;
            canvasRect.left = 0;


            if (height < (getHeight() * 1.0f)) {
                width = (getHeight() * 1.0f * ratio);
                height = getHeight();
                canvasRect.left = (getWidth() - width) / 2.0f;
                canvasRect.right = (getWidth() - width) / 2.0f;
                canvasRect.top = 0;
                canvasRect.bottom = 0;
            }


            clipRect = new Rect((int) canvasRect.left, (int) canvasRect.top, (int) (canvasRect.left + width), (int) (canvasRect.top + height));

        }

        return 0;
    }

    /**
     * The color goes only to drawColor and strokePaint. It does not go to brushColor, which new
     * brushes use.
     */
    public void setDrawColor(int color) {
        drawColor = color;
        strokePaint.setColor(color);
        invalidate();
    }

    public void setTexture(Bitmap bmp) {
        this.texture = bmp;
    }

    /**
     * Copies the template's color, size, hardness, shape and style, then drops the reference so no
     * stroke is in progress. The next ACTION_DOWN builds a fresh brush of that style.
     */
    public void setDrawingObject(Object object) {
        DrawingObject brush = ((DrawingObject) object);
        currentBrush = brush;
        brushColor = currentBrush.getColor();
        brushSize = currentBrush.getSize();
        brushHardness = currentBrush.getHardness();
        brushShape = currentBrush.getShape();
        brushType = currentBrush.getStyle();
        currentBrush = null;
    }

    /**
     * When back items already exist, only their bitmap is swapped. Otherwise clipRect must already
     * be set by setBackgroundBitmap or an earlier draw, or nothing is created.
     */
    public void addCollageImages(Bitmap bmp, CollageLayout layout) {

        if (backItems != null && backItems.size() > 0) {
            updateTextBitmaps(bmp);
        } else {

            if (clipRect != null) {

                for (int i = 0; i < layout.getBorders().size(); i++) {
                    ImageSticker textSticker = new ImageSticker(bmp, getResources());
                    textSticker.setSelected(false);
                    textSticker.setPaint(eraserPaint);
                    // The sticker is added before updateBottomImage because that method loads the
                    // last back item.
                    addBackItem(textSticker);

                    // Layout coordinates are scaled by clip width over base width and then shifted
                    // to the clip origin. For example, with a clip 1080 wide, a base of 540, a 200
                    // by 100 bitmap and a border at (100, 50): the rect starts as (0, 0, 200,
                    // 100), becomes (0, 0, 400, 200), and is then offset by clip left and top.
                    float displayScale = (float) clipRect.width() / (float) layout.getBaseWidth();

                    float imageScaleX = displayScale;
                    float imageScaleY = displayScale;

                    float dx = clipRect.left;
                    float dy = clipRect.top;

                    Matrix m = new Matrix();
                    m.setScale(imageScaleX, imageScaleY);
                    RectF r = new RectF(((Margin) layout.getBorders().get(i)).getLeft() - bmp.getWidth() / 2, ((Margin) layout.getBorders().get(i)).getTop() - bmp.getHeight() / 2, ((Margin) layout.getBorders().get(i)).getLeft() + bmp.getWidth() / 2, ((Margin) layout.getBorders().get(i)).getTop() + bmp.getHeight() / 2);
                    m.mapRect(r);

                    r.offset(dx, dy);


                    updateBottomImage(getContext(), r);
                }
            }

            invalidate();
            // Keeps the grid cells, if already built, centred on the new slots.
            syncTextBounds();
        }


    }



    @Override
    public void onObjectTapped(Object item, GestureHandler.TouchState touchState) {
    }

    @Override
    public void onTouchStateUpdated(GestureHandler.TouchState touchState) {
        // Copies the gesture state and redraws so the touch point overlay follows the fingers.
        this.touchState.set(touchState);
        invalidate();
    }
}
