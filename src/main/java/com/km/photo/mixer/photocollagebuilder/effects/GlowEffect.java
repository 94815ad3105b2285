/*
 * Makes a copy of src whose opacity around (pl, pt) follows a mask image: a black canvas gets the
 * mask drawn in rings that shrink one pixel per side as their alpha falls, a centre square is
 * cleared, and src is drawn with SRC_IN so it keeps only that alpha. scale is left set for callers
 * that map points into the result.
 */
package com.km.photo.mixer.photocollagebuilder.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class GlowEffect {

    // ratio of the source width to the reference width of the last created glow
    public static float scale;

    public static Bitmap createGlowBitmap(Context context, int pl, int pt, Bitmap src, int fadeResId, float referenceWidth, float strokeStart, float glowRadius, float strokeWidth) {
        // Static, overwritten by every call, and 0 before the first call.
        GlowEffect.scale = src.getWidth() / referenceWidth;
        Bitmap fader = BitmapFactory.decodeResource(context.getResources(), fadeResId);
        Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas dstCanvas = new Canvas(dst);
        // Outside the rings dst stays opaque, so SRC_IN later shows src there unchanged.
        dstCanvas.drawColor(Color.BLACK);

        Rect faderRect = new Rect(0, 0, fader.getWidth(), fader.getHeight());
        Paint facetPaint = new Paint();
        facetPaint.setAntiAlias(true);
        facetPaint.setFlags(Paint.DITHER_FLAG);
        facetPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint black = new Paint();
        black.setStyle(Paint.Style.FILL);
        black.setAntiAlias(true);
        black.setFlags(Paint.DITHER_FLAG);
        black.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Each ring first erases the mask's area with this DST_OUT paint, so rings replace each
        // other rather than stack.
        black.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // draw the fader in shrinking, increasingly transparent rings around the point
        float step = 256.0f / glowRadius;
        RectF faderBmpRect = new RectF((int) (pl - (glowRadius + strokeWidth)), (int) (pt - (glowRadius + strokeWidth)), (int) (pl + (glowRadius + strokeWidth)), (int) (pt + (glowRadius + strokeWidth)));
        // With glowRadius 64 and strokeWidth 10, i runs from 74 down to 11, giving 64 rings with
        // step 4 and alpha 255, 251, ... down to 3.
        for (int index = 0, i = (int) (glowRadius + strokeWidth); i > strokeWidth; i--, index++) {
            int alpha = (int) (255 - index * step);
            facetPaint.setAlpha(alpha);
            dstCanvas.drawBitmap(fader, faderRect, faderBmpRect, black);
            dstCanvas.drawBitmap(fader, faderRect, faderBmpRect, facetPaint);
            faderBmpRect.left += 1;
            faderBmpRect.right -= 1;
            faderBmpRect.top += 1;
            faderBmpRect.bottom -= 1;
        }

        RectF clearBmpRectand = new RectF((int) (pl - strokeWidth), (int) (pt - strokeWidth), (int) (pl + strokeWidth), (int) (pt + strokeWidth));
        // Alpha 0 makes this draw add nothing, leaving the centre square erased.
        facetPaint.setAlpha(0);
        dstCanvas.drawBitmap(fader, faderRect, clearBmpRectand, black);
        dstCanvas.drawBitmap(fader, faderRect, clearBmpRectand, facetPaint);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        dstCanvas.drawBitmap(src, 0, 0, paint);
        return dst;
    }
}
