/*
 * Renders a photo-mixer canvas that stacks movable stickers and shapes, a captured snapshot of the
 * composition, numbered hotspots and free-hand brush strokes. Touches go either to the brushes or
 * to the gesture handler. Items live in two lists: images holds stickers and shapes that can be
 * picked, moved and brought to the front, while textItems holds ImageSticker frames whose
 * positions the hotspots mirror. GestureHandler calls back through the GestureListener methods to
 * find the item under a finger, read its transform and write a new one. setFrameBitmap needs the
 * clip rectangle that setSnapshotBitmap or onDraw computes, and takeSnapshot freezes the
 * composition, after which text items are no longer drawn, hit-tested or synced.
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

import com.km.drawonphotolib.brushes.AirBrush;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.DottedBrush;
import com.km.drawonphotolib.brushes.DrawingBrush;
import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.drawonphotolib.brushes.FlatBrush;
import com.km.drawonphotolib.brushes.GradientBrush;
import com.km.drawonphotolib.brushes.HighlighterBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.PatternBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.PencilBrush;
import com.km.drawonphotolib.brushes.RoundBrush;
import com.km.drawonphotolib.brushes.SoftBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.SquareBrush;
import com.km.drawonphotolib.brushes.StampBrush;
import com.km.drawonphotolib.brushes.ThickBrush;
import com.km.drawonphotolib.brushes.ThinBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.photo.mixer.EditScreen;
import com.km.photo.mixer.freecollage.bean.CollageLayout;
import com.km.photo.mixer.freecollage.bean.Margin;
import com.km.photo.mixer.layers.BitmapSticker;
import com.km.photo.mixer.layers.ShapeItem;
import com.km.photo.mixer.GestureHandler;
import com.km.photo.mixer.ImageItem;
import com.km.photo.mixer.pager.SoftCircleRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture handler drives selection, hit-testing and transforms through the listener callbacks
 * implemented below.
 */
public class DrawView extends View implements GestureHandler.GestureListener {

    /**
     * Fired for a press on a visible hotspot while free-hand mode is off; it receives the sourceId
     * from setImageSource and the hotspot's 1-based index.
     */
    public interface OnButtonClickListener {
        void onButtonClick(int sourceId, int index);
    }
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonListener=listener;
    }
    /**
     * Fired when the gesture handler releases an item that is not a text item.
     */
    public interface OnTapListener {
        void onTap(Object item, GestureHandler.TouchState touchState);
    }
    public void setOnTapListener(OnTapListener listener) {
        this.tapListener=listener;
    }
    private Context context;
    /**
     * Mixed ImageSticker, BitmapSticker and ShapeItem objects; list order is the paint order
     * within each type and the hit-test order, last first, and selectObject moves a picked item to
     * the end.
     */
    private ArrayList<Object> images = new ArrayList<Object>();
    /**
     * Bit 0 (value 1) sets the angle flag and bit 1 (value 2) switches from the uniform-scale flag
     * to the separate X/Y flag in getPositionAndScale; the starting value 1 sets the angle and
     * uniform-scale flags.
     */
    private int alignFlags=0x00000001;
    /**
     * Frame stickers added by setFrameBitmap; entry i pairs with hotspot i in
     * syncOverlayPositions, and several methods cast every entry to ImageSticker.
     */
    private ArrayList<Object> textItems = new ArrayList<Object>();
    private OnTapListener tapListener;
    private OnButtonClickListener buttonListener;
    private GestureHandler touchHelper ;
    /**
     * Private copy of the handler's touch state, refreshed by each callback so drawTouchPoints
     * shows the current fingers.
     */
    private GestureHandler.TouchState touchState=new GestureHandler.TouchState();
    private boolean showTouchPoints=true;
    private Paint touchPaint=new Paint();
    /**
     * Placement of the snapshot inside the view, recomputed in onDraw and setSnapshotBitmap and
     * used to build clipRect.
     */
    public RectF bounds=new RectF();
    /**
     * Built once from frame coordinates on the first draw that has a snapshot; list position i is
     * 0-based while each item's index is i + 1.
     */
    public ArrayList<HotspotItem> hotspots=new ArrayList<HotspotItem>();
    private boolean  hotspotsCreated =false;
    private boolean freeHandMode;
    /**
     * Brush settings copied by setDrawingObject and applied to each brush created on a press.
     */
    private int brushType;
    private int brushColor;
    private int brushOpacity;
    private float brushHardness;
    /**
     * The composed image, drawn scaled inside clipRect and returned by getBitmap.
     */
    private Bitmap snapshot;
    public DrawView(Context context) {
        this(context, null);
        this.context=context;
    }

    public DrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context=context;
    }
    private Point origin;
    /**
     * Set by setImageSource: the id is handed back in onButtonClick and the bitmap is given to
     * each HotspotItem when the hotspots are built.
     */
    private int sourceId;
    private Bitmap imageSource;
    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Forces a software layer on API 11 and later, so everything in onDraw, including the
        // DST_OUT eraser paint, is rendered by the software canvas.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.context=context;
        // strokePaint starts from the default brushSize of 10 and white; setBrushSize and
        // setDrawColor keep it in step with those fields.
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(drawColor);
        eraserPaint = new Paint();
        // DST_OUT clears destination pixels wherever the source is opaque; setFrameBitmap gives
        // this paint to each frame sticker.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        drawPath = new Path();

        pendingBrushes = new ArrayList<DrawingObject>();
        redoStack = new ArrayList<DrawingObject>();
        undoStack.clear();
        // The handler calls back into this view, so it has to exist before any touch outside
        // free-hand mode reaches onTouchEvent.
        touchHelper = new GestureHandler(this);
    }

    /**
     * Marks at most two fingers: each circle's radius is 40 times the reported touch size, so a
     * size of 0.25 gives 10 px, and a 2 px line joins two fingers.
     */
    private void drawTouchPoints(Canvas canvas) {
        if(touchState.isDown()) {
            touchPaint.setColor(Color.GREEN);
            touchPaint.setStrokeWidth(1);
            touchPaint.setStyle(Paint.Style.STROKE);
            touchPaint.setAntiAlias(true);
            float[] touchX = touchState.getXs();
            float[] touchY = touchState.getYs();
            float[] touchPressure = touchState.getSizes();

            int touchCount = Math.min(touchState.getPointCount(), 2);

            for (int i = 0; i < touchCount; ++i) {
                float radius = touchPressure[i] * 20;
                canvas.drawCircle(touchX[i], touchY[i], 2*radius, touchPaint);

            }
            if (touchCount == 2) {
                touchPaint.setStrokeWidth(2);
                canvas.drawLine(touchX[0], touchY[0], touchX[1], touchY[1], touchPaint);
            }
        }
    }

    /**
     * Brings a picked image item to the front by moving it to the end of images, which paints it
     * last and hit-tests it first; an item not yet in the list is appended, and text items keep
     * their place.
     */
    @Override
    public void selectObject(Object item, GestureHandler.TouchState touchState) {
        this.touchState.set(touchState);
        if(item!=null) {
            if (!textItems.contains(item)) {
                images.remove(item);
                images.add(item);
            }
        }
        invalidate();
    }

    /**
     * Applies the handler's new transform by item type; any item that is neither kind of sticker
     * is cast to ShapeItem. Moving an ImageSticker also drags the hotspots along through
     * syncOverlayPositions. A redraw is requested only when the item accepts the change, and that
     * result goes back to the handler.
     */
    @Override
    public boolean setPositionAndScale(Object item, ImageItem.TouchInfo pointerState, GestureHandler.TouchState touchState) {
        this.touchState.set(touchState);

        boolean isHandled=false;
        if (item instanceof ImageSticker) {
            isHandled=((ImageSticker)item).setPosition(pointerState);
            syncOverlayPositions();
        } else if (item instanceof  BitmapSticker) {
            isHandled=((BitmapSticker) item).setPosition(pointerState);
        } else {
            isHandled=((ShapeItem)item).setPosition(pointerState);

        }
        if (isHandled) {
            invalidate();
        }

        return isHandled;
    }

    /**
     * Reports the item's current center, scale and angle as the start of a gesture. The uniform
     * scale is the mean of both axes, so scaleX 1.2 and scaleY 0.8 give 1.0, and the three flags
     * come from alignFlags.
     */
    @Override
    public void getPositionAndScale(Object item, ImageItem.TouchInfo pointerState) {
        float x,y,scale,scaleX,scaleY,angle;
        boolean scaleRef,scaleXYRef,angleRef;
        if (item instanceof ShapeItem) {
            x=((ShapeItem)item).getCenterX();
            y=((ShapeItem)item).getCenterY();
            scaleRef=((alignFlags&2)==0);
            scale=(((ShapeItem)item).getScaleX()+((ShapeItem)item).getScaleY())/2.0f;
            scaleXYRef=((alignFlags&2)!=0);
            scaleX=((ShapeItem)item).getScaleX();
            scaleY=((ShapeItem)item).getScaleY();
            angleRef=((alignFlags&1)!=0);
            angle=((ShapeItem)item).getAngle();
        } else if(item instanceof BitmapSticker) {
            x=((BitmapSticker)item).getCenterX();
            y=((BitmapSticker)item).getCenterY();
            scaleRef=((alignFlags&2)==0);
            scale=(((BitmapSticker)item).getScaleX()+((BitmapSticker)item).getScaleY())/2.0f;
            scaleXYRef=((alignFlags&2)!=0);
            scaleX=((BitmapSticker)item).getScaleX();
            scaleY=((BitmapSticker)item).getScaleY();
            angleRef=((alignFlags&1)!=0);
            angle=((BitmapSticker)item).getAngle();
        } else {
            x = ((ImageSticker) item).getCenterX();
            y = ((ImageSticker) item).getCenterY();
            scaleRef=((alignFlags&2)==0);
            scale=(((ImageSticker)item).getScaleX()+((ImageSticker)item).getScaleY())/2.0f;
            scaleXYRef=((alignFlags&2)!=0);
            scaleX = ((ImageSticker) item).getScaleX();
            scaleY = ((ImageSticker) item).getScaleY();
            angleRef=((alignFlags&1)!=0);
            angle = ((ImageSticker) item).getAngle();
        }
        pointerState.set(x, y, scaleRef, scale, scaleXYRef, scaleX, scaleY, angleRef, angle);
    }

    @Override
    public void onObjectReleased(Object item, GestureHandler.TouchState touchState) {
        if(!textItems.contains(item)) {
            tapListener.onTap(item, touchState);
        }
    }

    /**
     * Hit-tests by type priority rather than by paint order: a ShapeItem under the point wins over
     * BitmapStickers, which win over ImageStickers, and within a type the latest entry in images
     * is tried first. Text items are tried last and only until takeSnapshot sets finished. Returns
     * null when nothing contains the point.
     */
    @Override
    public Object getObjectAt(GestureHandler.TouchState touchState) {
        float touchX=touchState.getX();
        float touchY=touchState.getY();
        Object returnObj=null;
        int count=images.size()-1;
        for(int i=count;i>=0;i--) {
            Object obj=images.get(i);
            if(obj instanceof  ShapeItem) {
                if(((ShapeItem)obj).containsPoint(touchX,touchY)) {
                    returnObj=obj;
                    break;
                }
            }
        }
        if(returnObj==null) {
            for(int i=count;i>=0;i--) {
                Object obj=images.get(i);
                if(obj instanceof  BitmapSticker) {
                    if(((BitmapSticker) obj).containsPoint(touchX, touchY)) {
                        returnObj=obj;
                        break;
                    }
                }
            }
        }
        if(returnObj==null) {
            for(int i=count;i>=0;i--) {
                Object obj=images.get(i);
                if(obj instanceof  ImageSticker) {
                    if(((ImageSticker) obj).containsPoint(touchX, touchY)) {
                        returnObj=obj;
                        break;
                    }
                }
            }
        }
        if(!finished && returnObj==null) {
            for(int i=textItems.size()-1;i>=0;i--) {
                Object obj=textItems.get(i);
                if(obj instanceof  ImageSticker) {
                    if(((ImageSticker) obj).containsPoint(touchX, touchY)) {
                        returnObj=obj;
                        break;
                    }
                }
            }
        }
        return returnObj;
    }
    /**
     * Shifts hotspot i so its bounds center lands on the center of text item i, keeping its size;
     * a hotspot centered at (100, 100) with a sticker at (130, 90) moves by (30, -10). Entries
     * past the shorter list stay put, and nothing moves once finished is set.
     */
    private void syncOverlayPositions() {
        if(!finished) {
            int count = textItems.size();
            for (int i = 0; i < count; i++) {
                if(hotspots.size()>i) {
                    hotspots.get(i).bounds.offset((((ImageSticker) (textItems.get(i))).getCenterX() - hotspots.get(i).bounds.centerX()), (((ImageSticker) (textItems.get(i))).getCenterY() - hotspots.get(i).bounds.centerY()));
                }
            }
        }
    }

    /**
     * When true, hotspots are neither built nor drawn, while each hotspot's own hidden flag is
     * left as it is.
     */
    public boolean overlayHidden=false;
    /**
     * Takes the 0-based list position, while the click callback reports the 1-based index, so
     * index 1 from onButtonClick matches position 0 here.
     */
    public void showOverlay(int groupId) {
        hotspots.get(groupId).hidden=false;
    }

    public void hideOverlay(int groupId) {
        hotspots.get(groupId).hidden=true;
    }

    public void setImageSource(int groupId, Bitmap src, Point origin) {
        sourceId=groupId;
        imageSource=src;
        this.origin=origin;
    }
    /**
     * Area the draw is clipped to; it stays null until a snapshot is laid out, and setFrameBitmap
     * needs it set.
     */
    public Rect clipRect=null;
    /**
     * Returns the snapshot itself, which is null before one exists and after releaseSnapshot.
     */
    public Bitmap getBitmap() {
        return snapshot;
    }
    /**
     * Returns the live list, so a caller's changes affect drawing and hit-testing directly.
     */
    public ArrayList<Object> getImages() {
        return images;
    }
    /**
     * Paints bottom to top: ImageStickers from images, the snapshot, text items, hotspots, shapes
     * and bitmap stickers, committed strokes, the stroke in progress, then the touch markers.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only a clip that already existed when the frame started is saved here and restored at
        // the end.
        boolean clipSaved=clipRect!=null;
        if(clipSaved) {
            canvas.save();
            canvas.clipRect(clipRect);
        }
        int size=images.size();
        for (int j = 0; j < size; j++) {
            // A failing ImageSticker is skipped, so it cannot stop the rest of the frame from
            // drawing.
            try {
                if (images.get(j) instanceof ImageSticker)
                    ((ImageSticker) images.get(j)).draw(canvas);
            } catch (Exception e) {

            }
        }
        if(snapshot!=null) {
            // The snapshot ends up fitted to the full view height, with its width following the
            // aspect ratio and centered horizontally: a 1000x1000 snapshot in a 1080x1920 view
            // gets width 1920 and left (1080 - 1920) / 2 = -420, so clipRect becomes (-420, 0,
            // 1500, 1920).
            float aspectRatio=snapshot.getWidth()*1.0f/snapshot.getHeight()*1.0f;
            float width=getWidth()*1.0f;
            float height=width*1.0f/aspectRatio;
            bounds.top=(getHeight()-height)/2.0f;
            bounds.bottom=(getHeight()-height)/2.0f;
            height=getHeight()*1.0f;
            width=1.0f*(getHeight())*aspectRatio;
            bounds.left=(getWidth()-width)/2.0f;
            bounds.right=(getWidth()-width)/2.0f;
            bounds.top=0;
            bounds.bottom=0;
            clipRect=new Rect((int) bounds.left, (int) bounds.top, (int) (width + bounds.left), (int) (height + bounds.top));
            // This clip is not wrapped in its own save, so it also limits every layer drawn after
            // the snapshot in this frame.
            canvas.clipRect(clipRect);
            canvas.drawBitmap(snapshot, null, clipRect, null);
            // hotspotsCreated stops the hotspots from being rebuilt on later frames.
            if(!overlayHidden &&!hotspotsCreated ) {
                float[][] coordinates = EditScreen.getFrameCoordinates();
                for (int i = 0; i < coordinates.length; i++) {
                    float x = coordinates[i][0];
                    float y = coordinates[i][1];
                    float imgWidth = coordinates[i][2];
                    float imgHeight = coordinates[i][3];
                    // Each row holds x, y and a reference width and height. part scales from that
                    // reference width to clipRect, and x and y are first divided by
                    // SoftCircleRenderer.scaleRatio: with clipRect width 1080, reference width 540
                    // and a ratio of 1, x 100 lands at clipRect.left + 200. whole scales snapshot
                    // pixels to clipRect and is passed to the hotspot.
                    float part = clipRect.width() / imgWidth;
                    float whole = clipRect.width() / (snapshot.getWidth() * 1.0f);

                    HotspotItem hotspotItem = new HotspotItem(imageSource, (clipRect.left + (x / SoftCircleRenderer.scaleRatio) * part), (clipRect.top + (y / SoftCircleRenderer.scaleRatio) * part), whole);
                    hotspotItem.index = i + 1;
                    hotspotItem.total = coordinates.length;
                    hotspots.add(hotspotItem);
                }
                hotspotsCreated = true;
                // Moves each new hotspot that has a matching text item onto that item's center,
                // replacing the position just computed from the coordinates.
                syncOverlayPositions();
            }
        }
        int count=0;
        // Text items are drawn only until finished is set; takeSnapshot renders them into its
        // bitmap while finished is still false.
        if(!finished) {
            count = textItems.size();
            for (int i = 0; i < count; i++) {
                if (textItems.get(i) instanceof ShapeItem) {
                    ((ShapeItem) (textItems.get(i))).draw(canvas);
                } else if(textItems.get(i) instanceof ImageSticker) {
                    ((ImageSticker) (textItems.get(i))).draw(canvas);
                }
            }
        }
        // Hotspots, shapes and bitmap stickers are left out while capturing, so the bitmap from
        // takeSnapshot holds none of them.
        if(!overlayHidden && !capturing)
        for(int i=0;i<hotspots.size();i++) {
            if(!hotspots.get(i).hidden) {
                hotspots.get(i).draw(canvas);
            }
        }
        if(!capturing) {
            for (int i = 0, count1 = images.size(); i < count1; i++) {
                if (images.get(i) instanceof ShapeItem) {
                    ((ShapeItem) (images.get(i))).draw(canvas);
                } else if (images.get(i) instanceof BitmapSticker) {
                    ((BitmapSticker) (images.get(i))).draw(canvas);
                }
            }
        }

        // Every committed stroke is replayed on each frame in the order it was finished.
        for (DrawingObject line : undoStack) {

            line.draw(canvas);

        }
        // The stroke in progress, or a brush passed to setDrawingObject, is drawn on top until
        // finger-up commits it.
        if (currentBrush != null) {
            currentBrush.draw(canvas);
        }
        if(showTouchPoints) {
            drawTouchPoints(canvas);
        }
        if(clipSaved)
        canvas.restore();
    }

    /**
     * In free-hand mode every event feeds the brush and is consumed. Otherwise a press on a
     * visible hotspot fires buttonListener, and every other event goes to the gesture handler.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(freeHandMode) {
            // getAction is compared without masking, so second-finger down and up events fall to
            // the default branch and neither start nor end a stroke.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each press starts a fresh brush of brushType with the settings copied by
                    // setDrawingObject; this group takes only color and size.
                    if (brushType == BrushStyles.PEN) {
                        currentBrush = new PenBrush();
                    } else if (brushType == BrushStyles.MARKER) {
                        currentBrush = new MarkerBrush();
                    } else if (brushType == BrushStyles.PENCIL) {
                        currentBrush = new PencilBrush();
                    } else if (brushType == BrushStyles.CRAYON) {
                        currentBrush = new CrayonBrush();
                    } else if (brushType == BrushStyles.PATTERN) {
                        currentBrush = new PatternBrush(getWidth(),getHeight());
                    } else if (brushType == BrushStyles.GRADIENT) {
                        currentBrush = new GradientBrush(getWidth(),getHeight());
                    } else if (brushType == BrushStyles.SOFT) {
                        // The soft brush also takes the hardness and returns early, skipping the
                        // shared setup below.
                        currentBrush = new SoftBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setHardness(brushHardness);
                        currentBrush.handleTouch(event);
                        invalidate();
                        return true;
                    } else if (brushType == BrushStyles.ROUND) {
                        currentBrush = new RoundBrush();
                    } else if (brushType == BrushStyles.SQUARE) {
                        currentBrush = new SquareBrush();
                    } else if (brushType == BrushStyles.FLAT) {
                        currentBrush = new FlatBrush();
                    } else if (brushType == BrushStyles.THIN) {
                        currentBrush = new ThinBrush();
                    } else if (brushType == BrushStyles.THICK) {
                        currentBrush = new ThickBrush();
                    } else if (brushType == BrushStyles.DOTTED) {
                        currentBrush = new DottedBrush();
                    } else {
                        // Brushes that also take the opacity; an unknown style keeps the current brush
                        if (brushType == BrushStyles.SPRAY) {
                            currentBrush = new SprayBrush();
                        } else if (brushType == BrushStyles.HIGHLIGHTER) {
                            currentBrush = new HighlighterBrush();
                        } else if (brushType == BrushStyles.DRAWING) {
                            currentBrush = new DrawingBrush();
                        } else if (brushType == BrushStyles.AIR) {
                            currentBrush = new AirBrush();
                        } else {
                            if (brushType == BrushStyles.STAMP) {
                                // The stamp brush needs the context and also gets a round stroke
                                // cap besides color, size and opacity.
                                currentBrush = new StampBrush(context);
                                currentBrush.setColor(brushColor);
                                currentBrush.setSize(brushSize);
                                currentBrush.setOpacity(brushOpacity);
                                currentBrush.setStrokeCap(Paint.Cap.ROUND);
                                currentBrush.handleTouch(event);
                            }
                            invalidate();
                            return true;
                        }
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setOpacity(brushOpacity);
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
                        // The brush joins the committed list before it sees the up event, and a
                        // new stroke empties redoStack, so undone strokes cannot come back after
                        // fresh drawing.
                        undoStack.add(currentBrush);
                        redoStack.clear();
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
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();
                // Hotspots are tested in list order and the first visible one containing the press
                // wins; hidden ones let the press pass through.
                int count=hotspots.size();
                for (int i = 0; i < count; i++) {
                    HotspotItem hotspotItem = hotspots.get(i);
                    if (hotspotItem != null) {
                        if (hotspotItem.contains(x, y)) {
                            if (!hotspotItem.hidden) {
                                // Returning here means the gesture handler does not see this
                                // press.
                                buttonListener.onButtonClick(sourceId,hotspotItem.index);
                                return true;
                            }
                        }
                    }
                }
            }
            return touchHelper.onTouchEvent(event);
        }
    }
    /**
     * Removing an item that is not in images changes nothing but still redraws.
     */
    public void removeImage(Object object) {
        images.remove(object);
        invalidate();
    }

    /**
     * The angle is stored in radians. The result is the axis-aligned
     * box around the rotated item. An index out of range returns the last computed box, or null if
     * there is none yet.
     */
    public RectF getItemBounds(int candidateIndex) {
        if(textItems!=null && textItems.size()>candidateIndex) {
            ImageSticker currentItem = (ImageSticker) textItems.get(candidateIndex);
            // Every text item is cast to ImageSticker. An item spanning (0, 0, 100, 50) with angle
            // pi/2 is rotated 90 degrees about (50, 25), giving the box (25, -25, 75, 75).
            float angle = currentItem.getAngle();
            RectF rect = new RectF(currentItem.getLeft(), currentItem.getTop(), currentItem.getRight(), currentItem.getBottom());
            Matrix matrix = new Matrix();
            matrix.setRotate((float) Math.toDegrees(angle), rect.centerX(), rect.centerY());
            matrix.mapRect(rect);
            lastRect = rect;
            return rect;
        } else {
            return lastRect;
        }
    }
    private RectF lastRect;
    /**
     * New items go to the end, which is where resizeLastImage and the transparent branch of
     * applyTextureToImage look.
     */
    public void addImage(Object obj) {
        images.add(obj);
    }
    /**
     * resizeLastTextItem works on the entry most recently added here.
     */
    public void addTextItem(Object obj) {
        textItems.add(obj);
    }
    /**
     * Loads resources for the last image. With no rect only an ImageSticker is loaded and a shape
     * is left alone; with a rect an ImageSticker loads with the flag false and anything else is
     * cast to ShapeItem. The list must not be empty, since get(-1) throws.
     */
    public void resizeLastImage(Context context, RectF bitmapRect) {
        Resources resources=context.getResources();
        int count=images.size();
        if(bitmapRect==null) {
            if(images.get(count-1) instanceof ImageSticker) {
                ((ImageSticker)images.get(count-1)).load(resources);
            }
        } else {
            if(images.get(count-1) instanceof ImageSticker) {
                ((ImageSticker)images.get(count-1)).load(resources, bitmapRect,false);
            } else {
                ((ShapeItem)images.get(count-1)).load(resources,bitmapRect);
            }
        }
    }
    /**
     * Without transparency, scans images from the bottom and stops at the first BitmapSticker, or
     * ShapeItem, that has a texture or is the last entry. It then textures the entry just below
     * the stop, or entry 0 when the stop is at 0; for a ShapeItem stop this happens only when that
     * entry is a BitmapSticker. With a textureless BitmapSticker at 0 and a textured ShapeItem at
     * 1, the sticker at 0 gets the texture.
     */
    public void applyTextureToImage(Context context, boolean isTransparent,int[] layerOrder) {
        Resources resources=context.getResources();
        int count=images.size();
        if(!isTransparent) {
            for(int i=0;i<images.size();i++) {
                if(images.get(i) instanceof BitmapSticker  && ((BitmapSticker)images.get(i)).hasTexture()==false && images.size()!=(i+1)) {
                    continue;
                } else if(images.get(i) instanceof BitmapSticker) {
                    ((BitmapSticker) images.get(  (i==0?i:(i-1)))).applyTexture(resources,layerOrder);
                } else if(!(images.get(i) instanceof ShapeItem) || (!((ShapeItem)images.get(i)).hasTexture() && images.size()!=(i+1))) {
                    continue;
                } else if(images.get(i==0?i:(i-1)) instanceof BitmapSticker) {
                    ((BitmapSticker) images.get( (  i==0?i:(i-1) ) )).applyTexture(resources,layerOrder);
                }
                break;
            }
        } else {
            // With transparency only the last entry is textured, and only when it is a
            // BitmapSticker.
            if(!(images.get(count-1) instanceof BitmapSticker)) {
                return;
            }
            ((BitmapSticker)images.get(count-1)).applyTexture(resources,layerOrder);
        }
    }

    /**
     * Works like resizeLastImage but on textItems, passing true as the ImageSticker flag;
     * textItems must not be empty.
     */
    public void resizeLastTextItem(Context context, RectF bitmapRect) {
        Resources resources=context.getResources();
        int count=textItems.size();
        if(bitmapRect==null) {
            if(textItems.get(count-1) instanceof ImageSticker) {
                ((ImageSticker)textItems.get(count-1)).load(resources);
            }
        } else {
            if(textItems.get(count-1) instanceof ImageSticker) {
                ((ImageSticker)textItems.get(count-1)).load(resources,bitmapRect,true);
            } else {
                ((ShapeItem)textItems.get(count-1)).load(resources,bitmapRect);
            }
        }
    }
    private Bitmap texture;

    private Paint eraserPaint;
    public Paint strokePaint;


    private int drawColor = Color.WHITE;
    private int brushSize = 10;
    public Path drawPath;

    public ArrayList<DrawingObject> pendingBrushes;

    private DrawingObject currentBrush;
    /**
     * Holds every committed stroke that onDraw replays; undo moves its last entry to redoStack and
     * redo moves it back.
     */
    private List<DrawingObject> undoStack = new ArrayList<DrawingObject>();
    private ArrayList<DrawingObject> redoStack;

    /**
     * Set by takeSnapshot; from then on text items are not drawn, hit-tested or synced, and
     * takeSnapshot does nothing.
     */
    private boolean finished;

    /**
     * Renders the view once into an ARGB_8888 bitmap of the view's size, with capturing set so
     * hotspots, shapes and bitmap stickers are left out. Any earlier snapshot is drawn into the
     * new bitmap and then recycled. The view needs a non-zero size, because Bitmap.createBitmap
     * rejects zero dimensions.
     */
    public void takeSnapshot() {
        if(!finished) {
            capturing=true;
            Bitmap bitmap=Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas=new Canvas(bitmap);
            draw(canvas);
            if(this.snapshot!=null && !this.snapshot.isRecycled()) {
                this.snapshot.recycle();
            }
            this.snapshot = bitmap;
            finished = true;
            capturing=false;
        }
    }

    /**
     * True only during the draw inside takeSnapshot.
     */
    private boolean capturing;

    /**
     * Sets both the size used for the next brush and strokePaint's width.
     */
    public void setBrushSize(int brushSize) {

        this.brushSize = brushSize;

        strokePaint.setStrokeWidth(brushSize);

        invalidate();

    }

    /**
     * Changes only drawColor and strokePaint; new brushes take brushColor, which only
     * setDrawingObject sets.
     */
    public void setDrawColor(int drawColor) {

        this.drawColor = drawColor;

        strokePaint.setColor(drawColor);

        invalidate();

    }


    /**
     * Does nothing when no stroke has been undone.
     */
    public void redo() {

        if (redoStack.size() > 0) {

            undoStack.add(redoStack.remove(redoStack.size() - 1));

            invalidate();
        }

    }

    /**
     * Does nothing when no stroke has been committed.
     */
    public void undo() {

        if (undoStack.size() > 0) {

            redoStack.add(undoStack.remove(undoStack.size() - 1));

            invalidate();
        }

    }
    /**
     * Frees the snapshot pixels; System.gc is only a request to the runtime.
     */
    public void releaseSnapshot() {
        if(snapshot!=null) {
            snapshot.recycle();
            snapshot=null;
        }
        System.gc();
    }
    /**
     * While on, onTouchEvent consumes every event for drawing, so hotspots and the gesture handler
     * receive no touches.
     */
    public void setFreHandDrawMode(boolean freeHandMode) {
        this.freeHandMode=freeHandMode;
    }
    /**
     * Makes the given brush current, so onDraw shows it, and copies its style and settings as the
     * template for the brushes created on later presses. The argument is cast, so it must be a
     * DrawingObject.
     */
    public void setDrawingObject(Object drawingBrush) {
        currentBrush = (DrawingObject) drawingBrush;
        brushType=currentBrush.getStyle();
        brushSize=currentBrush.getSize();
        brushColor=currentBrush.getColor();
        brushOpacity=currentBrush.getOpacity();
        brushHardness=currentBrush.getHardness();


    }

    public void setTexture(Bitmap texture) {
        this.texture = texture;
    }
    /**
     * Gives every text item the same bitmap; each entry is cast to ImageSticker.
     */
    public void setBackgroundBitmap(Bitmap background) {
        if(textItems!=null && textItems.size()>0) {
            for(int i=0;i<textItems.size();i++) {
                ImageSticker sticker=(ImageSticker) textItems.get(i);
                sticker.setBitmap(background);
            }
        }
        invalidate();
    }

    /**
     * Fits the bitmap to the view width first and switches to full height when the width-fit
     * height is shorter than the view. A 1000x500 bitmap in a 1080x1920 view gives height 540, so
     * it refits to 3840x1920 with left -1380 and top 0. A 500x1000 bitmap keeps width 1080 and
     * height 2160 with top -120. Returns 0.
     */
    public int setSnapshotBitmap(Bitmap bitmap) {
        snapshot=bitmap;
        invalidate();
        if(snapshot!=null) {
            float aspectRatio=snapshot.getWidth()*1.0f/snapshot.getHeight()*1.0f;
            float width=getWidth()*1.0f;
            float height=width*1.0f/aspectRatio;

            bounds.top=(getHeight()-height)/2.0f;
            bounds.bottom=(getHeight()-height)/2.0f;
            if(height<1.0f*(getHeight())) {
                height=getHeight()*1.0f;
                width=1.0f*(getHeight())*aspectRatio;
                bounds.left=(getWidth()-width)/2.0f;
                bounds.right=(getWidth()-width)/2.0f;
                bounds.top=0;
                bounds.bottom=0;
            }
            clipRect=new Rect((int) bounds.left, (int) bounds.top, (int) (width + bounds.left), (int) (height + bounds.top));
        }
        return 0;
    }

    /**
     * When frame stickers already exist only their bitmap is swapped; otherwise clipRect must
     * already be set.
     */
    public void setFrameBitmap(Bitmap bitmap, CollageLayout layout) {
        if(textItems!=null && textItems.size()>0) {
            setBackgroundBitmap(bitmap);
        } else {
            // One sticker per layout position, scaled from layout space into the clip rectangle
            for(int i=0;i<layout.getBorders().size();i++) {
                ImageSticker sticker=new ImageSticker(bitmap, getResources());
                // Each sticker gets the DST_OUT eraser paint, and the syncOverlayPositions call
                // after the loop moves the hotspots onto the new stickers.
                sticker.setSelected(false);
                sticker.setPaint(eraserPaint);
                addTextItem(sticker);
                // With clipRect width 1080 and base width 540 the scale is 2, so a border at (100,
                // 200) with an 80x60 bitmap spans (60, 170, 140, 230), scales to (120, 340, 280,
                // 460) and is then shifted by clipRect's left and top.
                float scale=(float) clipRect.width()/layout.getBaseWidth();
                Rect rect=clipRect;
                int left=rect.left;
                int top=rect.top;
                Matrix matrix=new Matrix();
                matrix.setScale(scale, scale);
                RectF itemRect=new RectF(layout.getBorders().get(i).getLeft() - bitmap.getWidth()/2,
                        layout.getBorders().get(i).getTop() - bitmap.getHeight()/2,
                        layout.getBorders().get(i).getLeft() + bitmap.getWidth()/2,
                        layout.getBorders().get(i).getTop() + bitmap.getHeight()/2);
                matrix.mapRect(itemRect);
                itemRect.offset(left, top);
                resizeLastTextItem(getContext(), itemRect);
            }
            invalidate();
            syncOverlayPositions();
        }
    }



    /**
     * Taps need no handling here; releases are reported through onObjectReleased.
     */
    @Override
    public void onObjectTapped(Object item, GestureHandler.TouchState touchState) {
    }

    /**
     * Copies the state so the touch markers follow the fingers even when no item is moving.
     */
    @Override
    public void onTouchStateUpdated(GestureHandler.TouchState touchState) {
        this.touchState.set(touchState);
        invalidate();
    }
}
