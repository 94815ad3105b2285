/*
 * Composites collage layers and free drawings onto an offscreen ARGB bitmap whose size is fixed at
 * construction. Callers add or remove layers and call redraw, which paints onto the board's own
 * canvas in a fixed order: background, photo layers, text and sticker layers, drawing objects,
 * then the active item. getBitmap exposes that bitmap, and getLayers hands out the live layer
 * list, so outside changes appear on the next redraw. release recycles the sticker bitmaps, the
 * canvas bitmap and the background.
 */
package com.km.photo.mixer.autocollageservice;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.photo.mixer.freecollage.model.CollageImage;
import com.km.photo.mixer.freecollage.model.FreeCollageSticker;
import com.km.photo.mixer.freecollage.model.FreeCollageText;

import java.util.ArrayList;
import java.util.List;

public class CollageDrawingBoard {
    public ArrayList<DrawingObject> items;
    public Paint strokePaint;
    public Path strokePath;
    /**
     * drawAll writes this from the background's aspect ratio, but the background draw itself does
     * not read it.
     */
    public RectF bounds = new RectF();
    /**
     * Painted in list order after every layer on each redraw.
     */
    public List<DrawingObject> drawables = new ArrayList<DrawingObject>();
    public boolean dirty = false;
    boolean locked = false;
    private ArrayList<DrawingObject> redoItems;
    private Canvas canvas;
    private Bitmap canvasBitmap;
    private DrawingObject activeItem;
    /**
     * Holds mixed layer types; list order sets stacking only within each of drawAll's passes.
     */
    private ArrayList<Object> layers = new ArrayList<Object>();
    private int defaultLayer = 1;
    private Paint paint = new Paint();
    private int color = Color.WHITE;
    private Context context;
    private int strokeWidth = 10;


    private Bitmap background;

    /**
     * Bitmap.createBitmap throws for a width or height of zero or less.
     */
    public CollageDrawingBoard(Context context, int w, int h) {
        this.context = context;

        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);
        initPaint();
    }

    /**
     * Uses the color and strokeWidth fields, which already hold white and 10 here because field
     * initialisers run before the constructor body.
     */
    private void initPaint() {
        // Paint
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(color);

        strokePath = new Path();

        items = new ArrayList<DrawingObject>();
        redoItems = new ArrayList<DrawingObject>();
        drawables.clear();
    }


    /**
     * redraw does not clear the canvas first, so the removed layer's pixels stay unless an opaque
     * background repaints the whole canvas.
     */
    public void removeLayer(Object object) {
        layers.remove(object);
        redraw();
    }

    public void release() {
        if (layers != null) {
            for (int i = 0; i < layers.size(); i++) {
                // Only sticker bitmaps are recycled; photo and text layers are just dropped from
                // the list.
                if (layers.get(i) instanceof FreeCollageSticker) {
                    ((FreeCollageSticker) layers.get(i)).getBitmap().recycle();
                }
            }
        }
        layers.clear();


        if (canvasBitmap != null)
            if (!canvasBitmap.isRecycled()) {
                canvasBitmap.recycle();
            }

        if (background != null) {
            background.recycle();
            background = null;
        }
    }

    /**
     * Images always land under text and stickers whatever their list positions, because each kind
     * is drawn in its own pass.
     */
    protected void drawAll(Canvas c) {


        if (background != null) {
            // Width-to-height ratio, e.g. a 1000×500 background on a 480×800 canvas gives 2, a
            // fitted height of 240 and a top of (800−240)/2 = 280.
            float scalingImage = 1f * background.getWidth() / background.getHeight() * 1f;
            float fitToScreenHeight = 1f * c.getWidth() / scalingImage;
            float imageHeight = c.getWidth();
            bounds.top = (c.getHeight() - fitToScreenHeight) / 2;
            bounds.bottom = (c.getHeight() - fitToScreenHeight) / 2;

            // A background narrower than the canvas's proportions would overflow the height, so
            // bounds switch to the full canvas width with a zero top.
            if (fitToScreenHeight > c.getHeight() * 1f) {
                imageHeight = c.getHeight();
                float fitToScreenWidth = imageHeight * scalingImage;
                bounds.left = 0;
                bounds.right = c.getWidth();
                bounds.top = 0;
                bounds.bottom = 0;
            }
            // The background is stretched into the full canvas rectangle regardless of the bounds
            // computed above.
            Rect rectBg = new Rect(0, 0, (int) c.getWidth(), (int) c.getHeight());
            c.drawBitmap(background, null, rectBg, null);
        }
        int size = layers.size();
        for (int i = 0; i < size; i++) {
            // An exception from one image's draw is swallowed so later images still paint; the
            // text and sticker pass has no such guard.
            try {
                if (layers.get(i) instanceof CollageImage) {
                    ((CollageImage) layers.get(i)).draw(c);
                }
            } catch (Exception e) {
            }
        }

        for (int i = 0; i < size; i++) {
            if (layers.get(i) instanceof FreeCollageText) {
                ((FreeCollageText) layers.get(i)).draw(c);
            } else if (layers.get(i) instanceof FreeCollageSticker) {
                ((FreeCollageSticker) layers.get(i)).draw(c);
            }
        }

        for (DrawingObject d : drawables) {
            d.draw(c);
        }

        if (activeItem != null)
            activeItem.draw(c);
    }

    public Bitmap getBitmap() {
        return canvasBitmap;
    }

    public ArrayList<Object> getLayers() {
        return layers;
    }

    /**
     * Does not redraw; call redraw to see the new layer.
     */
    public void addLayer(Object obj) {
        layers.add(obj);
    }

    /**
     * Draws over whatever the bitmap already holds.
     */
    public void redraw() {
        if (canvas != null)
            drawAll(canvas);
    }

    /*
     * Applies the style values to a sticker layer.
     */

    public void applyStyleToSelected(Context context, boolean isSticker, int values[]) {
        Resources res = context.getResources();

        int length = layers.size();
        if (!isSticker) {
            for (int i = 0; i < layers.size(); i++) {

                if (layers.get(i) instanceof FreeCollageSticker) {
                    // The first sticker that is selected, or a sticker in the last slot, gets the
                    // style, and the scan stops there.
                    if (((FreeCollageSticker) layers.get(i)).isSelected() || layers.size() == i + 1) {
                        ((FreeCollageSticker) layers.get(i)).applyStyle(res, values);
                        return;
                    }

                } else if (layers.get(i) instanceof FreeCollageText) {
                    if (((FreeCollageText) layers.get(i)).isSelected() || layers.size() == i + 1) {
                        ((FreeCollageSticker) layers.get(i == 0 ? 0 : i - 1)).applyStyle(res, values);
                        return;
                    }
                }


            }
        } else {
            // Styles only the last layer and only if it is a sticker; an empty list throws here.
            if (!(layers.get(length - 1) instanceof FreeCollageSticker))
                return;
            ((FreeCollageSticker) layers.get(length - 1)).applyStyle(res, values);


        }

    }

    /**
     * The board recycles this bitmap in release, so the caller hands over ownership.
     */
    public void setBackground(Bitmap background) {
        this.background = background;

    }

    /**
     * Finalises the given image only; the layer list is not touched.
     */
    public void finishShape(CollageImage freePuzzleLayer) {
        freePuzzleLayer.complete();
    }
}
