package com.km.photo.mixer.freecollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.photo.mixer.StickerView;
import com.km.photo.mixer.freecollage.model.CollageEvents;
import com.km.photo.mixer.freecollage.model.CollageImage;
import com.km.photo.mixer.freecollage.model.CollageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The canvas of the free collage and of the cover: a texture, photos (CollageImage), stickers
 * and texts (FreeCollageSticker, FreeCollageText) that fingers move, scale and turn, and
 * free-hand strokes on top. A tap on the canvas goes to the OnTapListener with the item under
 * the finger, or null.
 */
public class StickerViewFreeCollage extends View implements CollageEvents.EventListener {

    public interface OnTapListener {
        void onTap(Object image, CollageEvents.EventListener listener);
    }

    /** While true (the picture is being saved) the selection outline is not drawn. */
    public boolean isSaving;

    /** The editors add items from their loading tasks while the view draws, hence a copy-on-write list. */
    private final List<Object> images = new CopyOnWriteArrayList<Object>();
    private final CollageEvents events = new CollageEvents(this);
    private OnTapListener tapListener;
    private Bitmap texture;

    private boolean freeHandDrawMode;
    private int brushColor = Color.WHITE;
    private int brushSize = 10;
    private int brushOpacity = 255;
    private int brushStyle = BrushStyles.DRAWING;
    private float brushHardness;
    private int brushFlow;
    private final ArrayList<DrawingObject> strokes = new ArrayList<DrawingObject>();
    private final ArrayList<DrawingObject> redoStrokes = new ArrayList<DrawingObject>();
    private DrawingObject currentStroke;

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();

    public StickerViewFreeCollage(Context context) {
        this(context, null);
    }

    public StickerViewFreeCollage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerViewFreeCollage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.CYAN);
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        outlinePaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    /** The live list of items, in drawing order. */
    public List<Object> getImages() {
        return images;
    }

    public void addImage(Object image) {
        images.add(image);
    }

    public void removeImage(Object image) {
        images.remove(image);
        invalidate();
    }

    public boolean hasImages() {
        return !images.isEmpty();
    }

    /** Does not redraw; the texture shows on the next draw. */
    public void setTexture(Bitmap texture) {
        this.texture = texture;
    }

    /**
     * Places the last added item with its bitmap's top-left corner at pos. The callers pass
     * isSticker = true, for a FreeCollageSticker just added.
     */
    public void placeImage(Context context, boolean isSticker, int[] pos) {
        if (images.isEmpty()) {
            return;
        }
        CollageItem item = (CollageItem) images.get(images.size() - 1);
        item.setPos(pos[0] + item.getBitmap().getWidth() / 2f, pos[1] + item.getBitmap().getHeight() / 2f,
                1f, 1f, 0f);
    }

    /**
     * Places the last added item. With a rect it is fitted into the rect; without one it is
     * scaled to fit half the view and put at a random spot that keeps its centre in the middle
     * half of the view.
     */
    public void placeImageInRect(Context context, RectF rect) {
        if (images.isEmpty()) {
            return;
        }
        CollageItem item = (CollageItem) images.get(images.size() - 1);
        float bw = item.getBitmap().getWidth();
        float bh = item.getBitmap().getHeight();
        if (rect != null) {
            float s = Math.min(rect.width() / bw, rect.height() / bh);
            item.setPos(rect.centerX(), rect.centerY(), s, s, 0f);
        } else {
            int w = getWidth(), h = getHeight();
            float s = Math.min(1f, Math.min(w / 2f / bw, h / 2f / bh));
            float cx = w / 4f + random.nextFloat() * w / 2f;
            float cy = h / 4f + random.nextFloat() * h / 2f;
            item.setPos(cx, cy, s, s, 0f);
        }
    }

    public void recycleImage(CollageImage image) {
        if (image.getBitmap() != null && !image.getBitmap().isRecycled()) {
            image.getBitmap().recycle();
        }
    }

    /** Recycles every item's bitmap and the texture and empties the canvas. */
    public void recycleAll() {
        for (Object o : images) {
            Bitmap b = ((CollageItem) o).getBitmap();
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        images.clear();
        if (texture != null && !texture.isRecycled()) {
            texture.recycle();
        }
        texture = null;
    }

    // ---- free-hand drawing ----

    public void setFreHandDrawMode(boolean freeHandDrawMode) {
        this.freeHandDrawMode = freeHandDrawMode;
    }

    /** Size of the strokes drawn from now on. */
    public void setBrushSize(int size) {
        brushSize = size;
    }

    /** Colour of the strokes drawn from now on. */
    public void setDrawColor(int color) {
        brushColor = color;
    }

    /**
     * The brush the drawing controller chose (a DrawingObject): the strokes drawn from now on
     * are of its style's brush kind and take its colour, size, opacity, hardness and flow.
     */
    public void setDrawingObject(Object object) {
        DrawingObject brush = (DrawingObject) object;
        brushColor = brush.getColor();
        brushSize = brush.getSize();
        brushOpacity = brush.getOpacity();
        brushStyle = brush.getStyle();
        brushHardness = brush.getHardness();
        brushFlow = brush.getFlow();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!redoStrokes.isEmpty()) {
            strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!freeHandDrawMode) {
            return events.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The brush kind of the style, as StickerView makes its strokes.
                currentStroke = StickerView.newBrush(getContext(), brushStyle, brushColor, brushSize,
                        brushHardness, brushFlow, getWidth(), getHeight());
                if (currentStroke != null) {
                    currentStroke.setOpacity(brushOpacity);
                    currentStroke.handleTouch(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.handleTouch(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    currentStroke.handleTouch(event);
                    strokes.add(currentStroke);
                    redoStrokes.clear();
                }
                currentStroke = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    // ---- drawing ----

    /** Photos first, then stickers and texts, then the strokes. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (texture != null && !texture.isRecycled()) {
            canvas.drawBitmap(texture, 0, 0, null);
        }
        for (Object o : images) {
            if (o instanceof CollageImage) {
                drawItem(canvas, (CollageItem) o);
            }
        }
        for (Object o : images) {
            if (!(o instanceof CollageImage)) {
                drawItem(canvas, (CollageItem) o);
            }
        }
        for (DrawingObject stroke : strokes) {
            stroke.draw(canvas);
        }
        if (currentStroke != null) {
            currentStroke.draw(canvas);
        }
    }

    private void drawItem(Canvas canvas, CollageItem item) {
        item.draw(canvas);
        if (item.isSelected() && !isSaving && item.getBitmap() != null) {
            RectF r = new RectF(0, 0, item.getBitmap().getWidth(), item.getBitmap().getHeight());
            canvas.save();
            canvas.translate(item.getCenterX(), item.getCenterY());
            canvas.rotate(item.getAngle() * 360f);
            canvas.scale(item.getScaleX(), item.getScaleY());
            canvas.translate(-r.width() / 2, -r.height() / 2);
            canvas.drawRect(r, outlinePaint);
            canvas.restore();
        }
    }

    // ---- CollageEvents.EventListener ----

    /** Stickers and texts lie over the photos, so they are hit first; later items first. */
    @Override
    public CollageItem getItemAt(float x, float y) {
        for (int i = images.size() - 1; i >= 0; i--) {
            Object o = images.get(i);
            if (!(o instanceof CollageImage) && ((CollageItem) o).containsPoint(x, y)) {
                return (CollageItem) o;
            }
        }
        for (int i = images.size() - 1; i >= 0; i--) {
            Object o = images.get(i);
            if (o instanceof CollageImage && ((CollageItem) o).containsPoint(x, y)) {
                return (CollageItem) o;
            }
        }
        return null;
    }

    /** The touched item is selected and comes to the top of its kind. */
    @Override
    public void onItemSelected(CollageItem item) {
        for (Object o : images) {
            ((CollageItem) o).setSelected(o == item);
        }
        if (item != null) {
            images.remove(item);
            images.add(item);
        }
        invalidate();
    }

    @Override
    public void onItemChanged(CollageItem item) {
        invalidate();
    }

    @Override
    public void onItemTapped(CollageItem item) {
        tapListener.onTap(item, this);
    }
}
