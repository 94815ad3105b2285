/*
 * Builds a soft-edged, red alpha mask for circular collage cells. renderMask rescales the caller's
 * Margin objects from the original width to the canvas width. For each ellipse it then stamps a
 * mask image in shrinking squares with rising alpha, which forms a feathered ring around an opaque
 * core. The result is tinted red and cropped to the last ellipse's square.
 */
package com.km.photo.mixer.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.km.photo.mixer.freecollage.bean.Margin;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SoftCircleRenderer {

    /**
     * Holds the ratio from the most recent renderMask call and is overwritten on every call.
     */
    public static float scaleRatio;

    /** The ratio each ellipse was last scaled by, so an ellipse is never scaled twice. */
    private static final Map<Margin, Float> appliedRatios = new WeakHashMap<>();

    /**
     * Scales the ellipses in the caller's list in place to this canvas; a list scaled before is
     * rescaled from its earlier ratio. Returns a red, feathered mask cropped to the last ellipse.
     */
    public static Bitmap renderMask(Context context, List<Margin> allEllipses, float canvasW, float canvasH,
                                    int maskResId, float origW, float origH) {

        // Only the widths set the ratio; canvasH just sizes the output bitmap.
        float ratio = canvasW / origW;
        scaleRatio = ratio;
        Log.e("ratio",""+ratio);

        // Scale ellipse parameters to the canvas size
        for (int i = 0; i < allEllipses.size(); i++) {
            Float applied = appliedRatios.put(allEllipses.get(i), ratio);
            // A Margin first scaled at 2 and now requested at 3 gets factor 1.5, ending at three
            // times its parsed values; the same ratio twice in a row gives factor 1.
            float factor = applied == null ? ratio : ratio / applied;
            allEllipses.get(i).setLeft(allEllipses.get(i).getLeft() * factor);
            allEllipses.get(i).setTop(allEllipses.get(i).getTop() * factor);
            allEllipses.get(i).setRight(allEllipses.get(i).getRight() * factor);
            allEllipses.get(i).setBottom(allEllipses.get(i).getBottom() * factor);
        }

        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), maskResId);
        Rect maskRect = new Rect(0, 0, mask.getWidth(), mask.getHeight());

        Bitmap result = Bitmap.createBitmap((int) canvasW, (int) canvasH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.DITHER_FLAG);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // DST_OUT removes destination alpha wherever the mask is opaque. Each stamp therefore
        // first erases what larger passes left in that square, and the following paint draw sets
        // the alpha fresh instead of stacking on it.
        Paint clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAntiAlias(true);
        clearPaint.setFlags(Paint.DITHER_FLAG);
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        Rect lastRect = null;

        for (int index = 0; index < allEllipses.size(); index++) {
            Margin margin = allEllipses.get(index);
            float centerX = margin.getLeft();
            float centerY = margin.getTop();
            // The bottom slot (rx from the JSON) sets the feather width and the right slot (r)
            // sets the opaque radius.
            float radiusX = margin.getBottom();
            float radiusY = margin.getRight();

            float alphaStep = 256.0f / (float) radiusX;
            float offset = radiusX + radiusY;

            Rect circleRect = new Rect(
                    (int) (centerX - offset),
                    (int) (centerY - offset),
                    (int) (centerX + offset),
                    (int) (centerY + offset)
            );

            int alphaLevel = 0;
            // With r 40 and rx 16, offset is 56 and the loop runs from 56 down to 41: 16 rings at
            // alpha 0, 16, ... 240, each one pixel further in. When rx is 0 the loop does not run
            // and only the opaque disc is drawn.
            for (int r = (int) offset; r > radiusY; r--) {
                paint.setAlpha((int) (alphaStep * alphaLevel));
                canvas.drawBitmap(mask, maskRect, circleRect, clearPaint);
                canvas.drawBitmap(mask, maskRect, circleRect, paint);
                circleRect.left += 1;
                circleRect.right -= 1;
                circleRect.top += 1;
                circleRect.bottom -= 1;
                alphaLevel++;
            }

            // Draw the inner circle fully opaque
            Rect innerRect = new Rect(
                    (int) (centerX - radiusY),
                    (int) (centerY - radiusY),
                    (int) (centerX + radiusY),
                    (int) (centerY + radiusY)
            );
            paint.setAlpha(255);
            canvas.drawBitmap(mask, maskRect, innerRect, clearPaint);
            canvas.drawBitmap(mask, maskRect, innerRect, paint);

            // Save last rect for cropping final result
            lastRect = new Rect(
                    (int) (centerX - offset),
                    (int) (centerY - offset),
                    (int) (centerX + offset),
                    (int) (centerY + offset)
            );
        }

        // SRC_IN keeps each pixel's alpha but replaces its colour with red, so the mask carries
        // its shape in alpha only.
        canvas.drawColor(Color.RED, PorterDuff.Mode.SRC_IN);
        System.gc();
        // The list must hold at least one ellipse, and the last ellipse's square must lie inside
        // the canvas, since the crop reads lastRect's bounds.
        return Bitmap.createBitmap(result, lastRect.left, lastRect.top, lastRect.width(), lastRect.height());
    }
}
