/*
 * Shows a mirror effect whose output is clipped to a centred square, with image items, brush
 * strokes and a touch guide drawn over it. setTwoMirrorType or setFourMirrorType build a
 * MirrorManager from the bitmap and view size present at that moment. onDraw then recomputes the
 * square, lets the engine paint inside it, and adds the texture or mask, the MirrorImage items,
 * the strokes and the guide. onTouchEvent gives events to freehand drawing first, then to the
 * mirror engine, and otherwise to a GestureHandler, which calls back through the GestureListener
 * methods to read and write item transforms, pick items and report taps. Strokes move between
 * doneStrokes and undoneStrokes on undo and redo.
 */
package com.km.photo.mixer.photomirror;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.drawonphotolib.brushes.BlurBrush;
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.DashedBrush;
import com.km.drawonphotolib.brushes.DottedBrush;
import com.km.drawonphotolib.brushes.DrawingBrush;
import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.drawonphotolib.brushes.EmbossBrush;
import com.km.drawonphotolib.brushes.GlowBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.brushes.OpacityBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.PencilBrush;
import com.km.drawonphotolib.brushes.ResourceBrush;
import com.km.drawonphotolib.brushes.ShadowBrush;
import com.km.drawonphotolib.brushes.SketchBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.WebBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.photo.mixer.GestureHandler;
import com.km.photo.mixer.GestureHandler.GestureListener;
import com.km.photo.mixer.GestureHandler.TouchState;
import com.km.photo.mixer.ImageItem;
import com.km.photo.mixer.R;
import com.km.photo.mixer.photomirror.FourMirrorEditor.FourMirrorType;
import com.km.photo.mixer.photomirror.MirrorView2.MirrorDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the mirror engine's output clipped to a centred square, with the MirrorImage items and
 * freehand strokes drawn over it. Touches go to freehand drawing, the mirror engine or the
 * GestureHandler, depending on the mode flags.
 */
@SuppressLint("NewApi")
public class MirrorView extends View implements GestureListener {
    /**
     * This field is static, so every MirrorView shares it. Bit value 2 and bit value 1 are read in
     * getPositionAndScale.
     */
    public static int drawFlags = 1;
    /**
     * Set up in initPaint with round joins and caps; setBrushSize and setDrawColor keep its width
     * and color in step with the fields.
     */
    public Paint strokePaint;
    public Path strokePath;
    public ArrayList<DrawingObject> strokes;
    public boolean clipEnabled = false;
    public Rect clipRect = null;
    /**
     * Rewritten on every onDraw from the bitmap's aspect ratio, so values read between frames
     * describe the last drawn frame.
     */
    public RectF imageBounds = new RectF();
    /**
     * brushColor, brushOpacity, brushShadow and brushType are copied in setDrawingObject and
     * applied to each new brush on ACTION_DOWN; brushShadow is passed to setFlow.
     */
    private int brushColor;
    private Context context;
    private int brushOpacity;
    private int brushShadow;
    private int brushType;
    /**
     * texture and maskBitmap are both stretched into the clip square, and the texture takes
     * priority when both are set.
     */
    private Bitmap bitmap, maskBitmap, texture;
    /** Gesture flags for text items: bit 2 scales X and Y separately (TextObject.setPos). */
    public static int mUIMode;
    /**
     * Checked only after freeHandMode, so freehand drawing wins when both flags are on.
     */
    private boolean mirrorMode;
    /**
     * Built with this view as its listener; it sees events only when neither mode flag is set.
     */
    private GestureHandler touchHelper = new GestureHandler(this);
    /**
     * Copy of the last touch state given to the gesture callbacks. drawTouchGuide reads it, so in
     * freehand and mirror modes the guide is not updated.
     */
    private TouchState touchState = new TouchState();
    /**
     * Starts true and is not changed in this class, so the guide is drawn whenever the stored
     * touch state is down.
     */
    private boolean showGuide = true;
    private Paint guidePaint = new Paint();
    private boolean freeHandMode;
    private int imageWidth;
    private int imageHeight;
    /**
     * Must be set through setOnTapListener before a tap arrives, since onObjectTapped calls it
     * without a null check.
     */
    private OnTapListener tapListener;
    /**
     * List order is the paint order, so later items are drawn on top. getObjectAt also searches
     * from the end, so later items are hit first.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Created in every constructor; DST_IN keeps destination pixels only where the source has
     * alpha.
     */
    private Paint maskPaint;
    private Xfermode xferMode;
    /**
     * Finished strokes in the order they were drawn; undo takes from the end.
     */
    private ArrayList<DrawingObject> doneStrokes;
    /**
     * Stroke in progress between ACTION_DOWN and ACTION_UP; setDrawingObject can also set it.
     */
    private DrawingObject currentStroke;
    private int drawColor = Color.WHITE;
    private int brushSize = 10;
    /**
     * Redo list; cleared each time a new stroke is finished.
     */
    private List<DrawingObject> undoneStrokes = new ArrayList<>();
    /**
     * Null until getSquareRect runs with a bitmap set, which happens only inside onDraw while a
     * mirror engine exists.
     */
    private RectF clipBounds = null;
    /**
     * Null until setTwoMirrorType or setFourMirrorType is called; the getters and the two-mirror
     * effect setters use it directly.
     */
    private MirrorManager mirrorEngine;

    /**
     * All three constructors create the same mask paint and DST_IN mode and then call initPaint,
     * which also puts the view on a software layer.
     */
    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint = new Paint();
        xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        initPaint(context);
    }

    public MirrorView(Context context) {
        super(context);
        maskPaint = new Paint();
        xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        initPaint(context);
    }

    public MirrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maskPaint = new Paint();
        xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        initPaint(context);
    }

    /**
     * Draws at most two touch points. Each circle's radius is the touch size times 40, so a size
     * of 0.5 gives a 20 px circle. With two fingers a line joins them.
     */
    private void drawTouchGuide(Canvas canvas) {
        // The stored touchState changes only through the gesture callbacks, so this draws only for
        // touches routed to the GestureHandler.
        if (touchState.isDown()) {
            guidePaint.setColor(Color.GREEN);
            guidePaint.setStrokeWidth(1f);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            float[] x = touchState.getXs();
            float[] y = touchState.getYs();
            float[] r = touchState.getSizes();
            int n = Math.min(touchState.getPointCount(), 2);
            for (int i = 0; i < n; i++) {
                canvas.drawCircle(x[i], y[i], r[i] * 20f * 2f, guidePaint);
            }
            if (n == 2) {
                guidePaint.setStrokeWidth(2f);
                canvas.drawLine(x[0], y[0], x[1], y[1], guidePaint);
            }
        }
    }

    /**
     * Reports an item's transform to the GestureHandler. MirrorBounds and MirrorImage give their
     * rotation through getRotation, and ImageItem gives it through getAngle.
     */
    @Override
    public void getPositionAndScale(Object item, ImageItem.TouchInfo transform) {
        boolean scaleUniform;
        boolean scaleXY;
        boolean rotate;
        float centerX;
        float centerY;
        float scale;
        float scaleX;
        float scaleY;
        float rotation;
        if (item instanceof MirrorBounds) {
            MirrorBounds bounds = (MirrorBounds) item;
            centerX = bounds.getCenterX();
            centerY = bounds.getCenterY();
            // With the default drawFlags of 1, this passes scaleUniform = true, scaleXY = false and
            // rotate = true. scale is the mean of the two scales: scales 1.0 and 3.0 give 2.0.
            scaleUniform = (drawFlags & 2) == 0;
            scale = (bounds.getScaleX() + bounds.getScaleY()) / 2;
            scaleXY = (drawFlags & 2) != 0;
            scaleX = bounds.getScaleX();
            scaleY = bounds.getScaleY();
            rotate = (drawFlags & 1) != 0;
            rotation = bounds.getRotation();
        } else if (item instanceof MirrorImage) {
            MirrorImage image = (MirrorImage) item;
            centerX = image.getCenterX();
            centerY = image.getCenterY();
            scaleUniform = (drawFlags & 2) == 0;
            scale = (image.getScaleX() + image.getScaleY()) / 2;
            scaleXY = (drawFlags & 2) != 0;
            scaleX = image.getScaleX();
            scaleY = image.getScaleY();
            rotate = (drawFlags & 1) != 0;
            rotation = image.getRotation();
        } else {
            ImageItem image = (ImageItem) item;
            centerX = image.getCenterX();
            centerY = image.getCenterY();
            scaleUniform = (drawFlags & 2) == 0;
            scale = (image.getScaleX() + image.getScaleY()) / 2;
            scaleXY = (drawFlags & 2) != 0;
            scaleX = image.getScaleX();
            scaleY = image.getScaleY();
            rotate = (drawFlags & 1) != 0;
            rotation = image.getAngle();
        }
        transform.set(centerX, centerY, scaleUniform, scale, scaleXY, scaleX, scaleY, rotate, rotation);
    }

    @Override
    public void onObjectTapped(Object item, TouchState tc) {
        tapListener.onTap(item, tc);
    }

    @Override
    public boolean setPositionAndScale(Object item,
                            ImageItem.TouchInfo transform, TouchState tc) {
        touchState.set(tc);
        boolean b = false;
        if (item instanceof MirrorImage) {
            b = ((MirrorImage) item).applyTransform(transform);
        }
        if (b)
            invalidate();
        return b;
    }

    @Override
    public void selectObject(Object item, TouchState tc) {
        touchState.set(tc);
        if (item != null) {
            items.remove(item);
            items.add(item);
        }
        invalidate();
    }

    @Override
    public void onObjectReleased(Object item, TouchState tc) {
    }

    @Override
    public void onTouchStateUpdated(TouchState tc) {
        // selectObject(null, tc) has already taken the ended touch and redrawn.
    }

    @Override
    public Object getObjectAt(TouchState tc) {
        float x = tc.getX(), y = tc.getY();
        int n = items.size() - 1;
        for (int i = n; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof MirrorBounds) {
                if (((MirrorBounds) item).contains(x, y)) {
                    return item;
                }
            }
        }
        for (int i = n; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof ImageItem) {
                if (((ImageItem) item).containsPoint(x, y))
                    return item;
            }
        }
        for (int i = n; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof MirrorImage) {
                if (((MirrorImage) item).contains(x, y))
                    return item;
            }
        }
        return null;
    }

    public void removeItem(Object item) {
        items.remove(item);
        invalidate();
    }

    /**
     * Public, and calling it again replaces doneStrokes and strokes with empty lists and clears
     * the redo list, so all drawn strokes are lost.
     */
    public void initPaint(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.context = context;
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(drawColor);
        strokePath = new Path();
        doneStrokes = new ArrayList<>();
        strokes = new ArrayList<>();
        undoneStrokes.clear();
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Draws the whole view, with the touch guide if a touch is down, into a view-sized bitmap and
     * crops it to clipBounds. Example: in a 1080×1920 view with an 800 px square, left is 540 −
     * 400 = 140 and top is 960 − 400 = 560, giving an 800×800 result. clipBounds must already
     * exist, which takes a mirror engine and a bitmap.
     */
    public Bitmap getFinalBitmap() {
        Bitmap croppedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas finalCanvas = new Canvas(croppedBitmap);
        draw(finalCanvas);

        Bitmap finalBitmap = Bitmap.createBitmap(croppedBitmap, (int) clipBounds.left, (int) clipBounds.top, (int) clipBounds.width(), (int) clipBounds.height()); //cropping image to the square clip bounds
        return finalBitmap;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public Bitmap getOriginalBitmap() {
        return bitmap;
    }

    /**
     * Computes the clip square. The image size is doubled along the mirror axis, and the side is
     * the smaller of the doubled image's short side and the view's short side. Example: a 600×800
     * bitmap with LEFT_MIRROR gives 1200×800, so 800; a 1080×1920 view gives 1080; the side is
     * 800. With no bitmap it only shows a toast and leaves clipBounds as it was.
     */
    public void getSquareRect() {
        if (bitmap != null) {
            if (mirrorEngine.getMirrorPosition() == MirrorView2.MirrorDirection.LEFT_MIRROR || mirrorEngine.getMirrorPosition() == MirrorView2.MirrorDirection.RIGHT_MIRROR) {
                imageWidth = bitmap.getWidth() * 2;
                imageHeight = bitmap.getHeight();
            } else {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight() * 2;
            }
            int availWidth = imageWidth;
            int availHeight = imageHeight;
            // Takes the smaller side of the doubled image, for either orientation.
            if (availWidth >= availHeight)
                availWidth = availHeight;

            int parentWidth = getWidth();
            int parentHeight = getHeight();
            // Finds the side of the largest square that fits in the view.
            if (parentWidth < parentHeight) {
                parentHeight = parentWidth;
            } else {
                parentWidth = parentHeight;
            }
            if (availWidth < parentWidth) {
                clipBounds = new RectF(0, 0, availWidth, availWidth);

            } else {
                clipBounds = new RectF(0, 0, parentWidth, parentWidth);
            }
            // offsetTo moves the square so its centre is on the view centre. Integer division
            // leaves it half a pixel left or up when the view size is odd.
            clipBounds.offsetTo((getWidth() / 2) - clipBounds.centerX(), (getHeight() / 2) - clipBounds.centerY());
        } else Toast.makeText(context, R.string.no_bitmap_found_at_rect, Toast.LENGTH_SHORT).show();
    }

    public Bitmap getTexture() {
        return texture;
    }

    /**
     * These getters, and setTwoMirrorEffect and setTwoMirrorReflactionType, call mirrorEngine
     * directly, so a mirror type must be set first.
     */
    public int getTwoMirrorEffect() {
        return mirrorEngine.getColor();
    }

    public MirrorDirection getTwoMirrorType() {
        return mirrorEngine.getMirrorPosition();
    }

    public BlendMode getTwoMirrorreflactionType() {
        return mirrorEngine.getBlendMode();
    }

    /**
     * Appends without redrawing. The item is on top of the paint order once the view is next
     * invalidated.
     */
    public void addItem(Object item) {
        items.add(item);
    }

    /**
     * Neither branch calls invalidate, so the effect shows only at the next redraw.
     */
    public void applyEffectToItem(Context mContext, boolean isApplyAll, int[] effectCode) {
        Resources resources = mContext.getResources();
        int i;
        // Example: with items [A, B, C] and none flipped, B gets the effect. If B is the first
        // flipped item, A gets it. If A is flipped, A itself gets it. MirrorBounds items are
        // also checked for flipping, and the chosen target is cast to MirrorImage.
        if (!isApplyAll) {
            // applies to the item before the first flipped one, or before the last item
            for (i = 0; i < items.size(); i++)
                if (items.get(i) instanceof MirrorImage) {
                    if (((MirrorImage) items.get(i)).isFlipped()) {
                        ((MirrorImage) items.get((i != 0) ? i - 1 : i)).setup(resources, effectCode);
                        break;
                    } else if (items.size() == i + 1)
                        ((MirrorImage) items.get((i != 0) ? i - 1 : i)).setup(resources, effectCode);
                } else if (items.get(i) instanceof MirrorBounds) {
                    if (((MirrorBounds) items.get(i)).isFlipped()) {
                        ((MirrorImage) items.get((i != 0) ? i - 1 : i)).setup(resources, effectCode);
                        break;
                    } else if (items.size() == i + 1)
                        ((MirrorImage) items.get((i != 0) ? i - 1 : i)).setup(resources, effectCode);
                }
        } else {
            // With isApplyAll only the last item changes, and only when it is a MirrorImage.
            i = items.size() - 1;
            if (!(items.get(i) instanceof MirrorImage))
                return;
            ((MirrorImage) items.get(i)).setup(resources, effectCode);
        }
    }

    /**
     * undo and redo move one stroke between the two lists, so undo followed by redo restores the
     * same order. Each does nothing when its source list is empty.
     */
    public void undo() {
        if (doneStrokes.size() > 0) {
            undoneStrokes.add(doneStrokes.remove(doneStrokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (undoneStrokes.size() > 0) {
            doneStrokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            invalidate();
        }
    }

    /**
     * Does not pass the bitmap to an existing mirrorEngine, but onDraw uses it at once for the
     * item clip. Returns 0 in every case.
     */
    public int setBitmap(Bitmap dstBitmap) {
        this.bitmap = dstBitmap;
        invalidate();
        return 0;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // getSquareRect runs on every frame, so the square follows changes in view size, bitmap
        // and mirror direction. The clip stays in force for everything drawn after it in this
        // frame.
        if (mirrorEngine != null) {
            canvas.save();
            getSquareRect();
            canvas.clipRect(clipBounds);
            mirrorEngine.draw(canvas);
            Log.e("log", "ondraw view");
        }
        if (texture != null) {
            canvas.drawBitmap(texture, null, clipBounds, null);
        } else if (maskBitmap != null && texture == null) {
            canvas.drawBitmap(maskBitmap, null, clipBounds, null);
        }
        int n = items.size();

        // MirrorImage items are drawn only when a bitmap is set. The bitmap's own aspect ratio
        // sets their rectangle, fitted to the view width first.
        if (bitmap != null) {
            float imgRatio = (1f * bitmap.getWidth() / bitmap.getHeight() * 1f);
            float w = getWidth();
            float h = w / imgRatio;

            imageBounds.top = (getHeight() - h) / 2f;
            imageBounds.bottom = (getHeight() - h) / 2f;
            imageBounds.left = 0;
            // When the bitmap is too tall for the view, it is fitted to the height instead.
            // Example: 600×1200 in 1080×1920 gives h = 2160, too tall, so w = 960, h = 1920, left
            // = 60. A wide 800×600 bitmap instead gives h = 810 and top = 555.
            if (h > getHeight() * 1.0f) {
                w = getHeight() * 1.0f * imgRatio;
                h= getHeight();
                imageBounds.top = 0.0f;
                imageBounds.bottom = 0.0f;
                imageBounds.left = (getWidth() - w) / 2f;
                imageBounds.right = (getWidth() - w) / 2f;
            }
            clipRect = new Rect((int)imageBounds.left,(int) imageBounds.top,(int) (imageBounds.left+w),(int) (imageBounds.top+h));
            // clipRect intersects the square clip set above, so items are visible only where the
            // two overlap.
            canvas.clipRect(clipRect);
            for (int i = 0; i < n; i++) {
                // An exception from one item's draw is dropped, and the loop goes on to the next
                // item.
                try {
                    if (items.get(i) instanceof MirrorImage) {
                        ((MirrorImage) items.get(i)).draw(canvas);
                    }
                } catch (Exception e) {}
            }
        }
        // Finished strokes are stored in doneStrokes (see ACTION_UP), and this is the list
        // painted here.
        for (DrawingObject stroke : doneStrokes) stroke.draw(canvas);

        // Drawn after the finished strokes, so the stroke in progress appears on top.
        if (currentStroke != null) currentStroke.draw(canvas);

        if (showGuide) drawTouchGuide(canvas);
        super.onDraw(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In freehand and mirror modes the event is always consumed. With both flags off, the
        // GestureHandler decides the return value.
        if (freeHandMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each ACTION_DOWN builds a new brush of brushType with the saved color and
                    // size, replacing any stroke set by setDrawingObject. Sketch and web brushes
                    // also receive the view size.
                    if (brushType == BrushStyles.PEN) {
                        currentStroke = new PenBrush();
                    } else if (brushType == BrushStyles.MARKER) {
                        currentStroke = new MarkerBrush();
                    } else if (brushType == BrushStyles.PENCIL) {
                        currentStroke = new PencilBrush();
                    } else if (brushType == BrushStyles.CRAYON) {
                        currentStroke = new CrayonBrush();
                    } else if (brushType == BrushStyles.SKETCH) {
                        currentStroke = new SketchBrush(getWidth(), getHeight());
                    } else if (brushType == BrushStyles.WEB) {
                        currentStroke = new WebBrush(getWidth(), getHeight());
                    } else if (brushType == BrushStyles.OPACITY) {
                        // An opacity brush also takes brushOpacity and returns early, skipping the
                        // shared setup below.
                        currentStroke = new OpacityBrush();
                        currentStroke.setColor(brushColor);
                        currentStroke.setSize(brushSize);
                        currentStroke.setOpacity(brushOpacity);
                        currentStroke.handleTouch(event);
                        invalidate();
                        return true;
                    } else if (brushType == BrushStyles.CHALK) {
                        currentStroke = new ChalkBrush();
                    } else if (brushType == BrushStyles.SPRAY) {
                        currentStroke = new SprayBrush();
                    } else if (brushType == BrushStyles.DOTTED) {
                        currentStroke = new DottedBrush();
                    } else if (brushType == BrushStyles.DASHED) {
                        currentStroke = new DashedBrush();
                    } else if (brushType == BrushStyles.EMBOSS) {
                        currentStroke = new EmbossBrush();
                    } else if (brushType == BrushStyles.BLUR) {
                        currentStroke = new BlurBrush();
                    } else {
                        // brushes that also take a flow
                        if (brushType == BrushStyles.GLOW) {
                            currentStroke = new GlowBrush();
                        } else if (brushType == BrushStyles.NEON) {
                            currentStroke = new NeonBrush();
                        } else if (brushType == BrushStyles.DRAWING) {
                            currentStroke = new DrawingBrush();
                        } else if (brushType == BrushStyles.SHADOW) {
                            currentStroke = new ShadowBrush();
                        } else {
                            // A resource brush also gets a round cap. For a brushType matched by
                            // no branch, no new brush is created here and the event is still
                            // consumed.
                            if (brushType == BrushStyles.RESOURCE) {
                                currentStroke = new ResourceBrush(context);
                                currentStroke.setColor(brushColor);
                                currentStroke.setSize(brushSize);
                                currentStroke.setFlow(brushShadow);
                                currentStroke.setStrokeCap(Paint.Cap.ROUND);
                                currentStroke.handleTouch(event);
                            }
                            invalidate();
                            return true;
                        }
                        currentStroke.setColor(brushColor);
                        currentStroke.setSize(brushSize);
                        currentStroke.setFlow(brushShadow);
                        currentStroke.handleTouch(event);
                        invalidate();
                        return true;
                    }
                    currentStroke.setColor(brushColor);
                    currentStroke.setSize(brushSize);
                    currentStroke.handleTouch(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentStroke != null) currentStroke.handleTouch(event);
                    break;
                case MotionEvent.ACTION_UP:
                    // The stroke joins doneStrokes before it gets the up event. Finishing a stroke
                    // clears the redo list, so undone strokes cannot be redone after new drawing.
                    if (currentStroke != null) {
                        doneStrokes.add(currentStroke);
                        undoneStrokes.clear();
                        currentStroke.handleTouch(event);
                        currentStroke = null;
                    }
                    break;
            }
            invalidate();
            return true;
        } else if (mirrorMode) {
            // Touches go to the engine only inside the clip square, which exists only after a
            // frame has been drawn with an engine.
            if (mirrorEngine != null && clipBounds != null) {
                if (clipBounds.contains(event.getX(), event.getY())) {
                    mirrorEngine.onTouch(event);
                    Log.e("log", "on touch view");
                    invalidate();
                }
            }
        } else {
            return touchHelper.onTouchEvent(event);
        }
        return true;
    }

    /**
     * ACTION_DOWN reads brushSize, so this also sets the size of the next stroke.
     */
    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
        strokePaint.setStrokeWidth(brushSize);
        invalidate();
    }

    /**
     * New strokes take their color from brushColor, which comes from setDrawingObject, not from
     * drawColor.
     */
    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
        strokePaint.setColor(drawColor);
        invalidate();
    }

    /**
     * dw must be a DrawingObject. It stays currentStroke until the next ACTION_DOWN replaces it.
     */
    public void setDrawingObject(Object dw) {
        currentStroke = (DrawingObject) dw;
        brushColor = currentStroke.getColor();
        brushSize = currentStroke.getSize();
        brushOpacity = currentStroke.getOpacity();
        brushShadow = currentStroke.getFlow();
        brushType = currentStroke.getStyle();
    }

    /**
     * The first call builds the engine from the current bitmap and from getWidth and getHeight as
     * they are at that moment. Later calls rebuild the existing engine for four mirrors.
     */
    public void setFourMirrorType(FourMirrorType fourMirrorType) {
        if (mirrorEngine == null)
            mirrorEngine = new MirrorManager(getContext(), bitmap, MirrorManager.MirrorCount.MIRROR_TYPE_FOUR, getWidth(), getHeight());
        else
            mirrorEngine.rebuild(MirrorManager.MirrorCount.MIRROR_TYPE_FOUR);
        mirrorEngine.setFourMirrorType(fourMirrorType);
        invalidate();
    }

    /**
     * Neither mode setter clears the other flag; onTouchEvent checks freehand first.
     */
    public void setFreHandDrawMode(boolean freeHandMode) {
        this.freeHandMode = freeHandMode;
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
        invalidate();
    }

    public void setMirrorMode(boolean mirrorMode) {
        this.mirrorMode = mirrorMode;
    }

    public void setOnButtonClickListener(MirrorView.OnButtonClickListener listener) {

    }

    public void setOnTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }

    /**
     * Does not redraw, so the texture appears at the next invalidate.
     */
    public void setTexture(Bitmap texture) {
        this.texture = texture;
    }

    public void setTwoMirrorEffect(int twoMirrorEffect) {
        mirrorEngine.setColor(twoMirrorEffect);
    }

    public void setTwoMirrorReflactionType(BlendMode type) {
        mirrorEngine.setBlendMode(type);
    }

    /**
     * Unlike setFourMirrorType, an existing engine is not rebuilt here; only setMirrorPosition is
     * called on it.
     */
    public void setTwoMirrorType(MirrorDirection twoMirrorType) {
        if (mirrorEngine == null)
            mirrorEngine = new MirrorManager(getContext(), bitmap, MirrorManager.MirrorCount.MIRROR_TYPE_TWO, getWidth(), getHeight());
        mirrorEngine.setMirrorPosition(twoMirrorType);
        invalidate();
    }

    public interface OnButtonClickListener {
    }

    /**
     * Called from onObjectTapped with the tapped item and the touch state.
     */
    public interface OnTapListener {
        void onTap(Object item, TouchState ts);
    }
}
