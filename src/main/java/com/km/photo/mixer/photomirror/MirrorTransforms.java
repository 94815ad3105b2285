/*
 * Builds mirror composites and flipped copies of a bitmap. Each create*Mirror flips a copy across
 * one axis with a −1 Matrix scale and runs it through applyEffect for an optional colour filter.
 * It then paints the original and the flipped copy next to each other on a new ARGB_8888 bitmap
 * twice as wide or twice as tall, overlapping by 4 px. createHorizontalFlip and createVerticalFlip
 * return only the filtered flip at the source size, passed through applyBlendMode when a blend
 * mode is given.
 */
package com.km.photo.mixer.photomirror;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.km.photo.mixer.ColorFilters;

public class MirrorTransforms
{
    /**
     * Maps effect ids to ColorFilters: 201 black-and-white, 202 sepia, 203 green and 208 red; -1
     * or any other id returns the input unchanged.
     */
    private static Bitmap applyEffect(int effectId, Bitmap bitmap){
        Bitmap sepiaBitmap = bitmap;
        if(effectId!=-1){
            switch (effectId)
            {
                case 201:
                    sepiaBitmap = ColorFilters.applyBlackWhite(bitmap);
                    break;
                case 202:
                    sepiaBitmap = ColorFilters.applySepia(bitmap);
                    break;
                case 203:
                    sepiaBitmap = ColorFilters.applyGreen(bitmap);
                    break;
                case 208:
                    sepiaBitmap = ColorFilters.applyRed(bitmap);
                    break;
                default:
                    sepiaBitmap = bitmap;
            }

        }
        else
        {
            sepiaBitmap = bitmap;
        }

        return sepiaBitmap;
    }

    public static Bitmap createLeftMirror(final Bitmap bitmap, int effectId, BlendMode blendMode, Resources res) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Matrix matrix = new Matrix();
        // Scaling x by −1 mirrors left to right. Bitmap.createBitmap maps the result back into a
        // width × height bitmap, and false turns off filtering.
        matrix.preScale(-1.0f, 1.0f);
        Bitmap applyEffectBitmap = applyEffect(effectId, Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false));
        final Bitmap combined = Bitmap.createBitmap( width * 2,  height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(combined);
        // For width 100, the original lands at x 96–195 and the flipped copy at 0–99 is drawn over
        // it. The copy therefore covers the 4-column overlap, and columns 196–199 receive no
        // pixels.
        canvas.drawBitmap(bitmap, width - 4, 0.0f, null);
        canvas.drawBitmap(applyEffectBitmap, 0.0f, 0.0f, null);
        final Paint paint = new Paint();
        paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0.0f, height, width, combined.getHeight() - 4, paint);
        if (applyEffectBitmap != null && applyEffectBitmap.isRecycled()) {
            applyEffectBitmap.recycle();
        }
        if (bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return combined;
    }

    public static Bitmap createRightMirror(final Bitmap bitmap, int effectId, BlendMode blendMode, Resources res) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap applyEffectBitmap = applyEffect(effectId, Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false));
        final Bitmap combined = Bitmap.createBitmap( width * 2,  height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(combined);
        // For width 100, the original sits at x 0–99 and the flipped copy at 96–195 is drawn after
        // it, so the copy covers the overlap.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        canvas.drawBitmap(applyEffectBitmap, width - 4, 0.0f, null);
        final Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0.0f, height, width, combined.getHeight() - 4, paint);
        if (applyEffectBitmap != null && applyEffectBitmap.isRecycled()) {
            applyEffectBitmap.recycle();
        }
        if (bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return combined;
    }

    public static Bitmap createTopMirror(final Bitmap bitmap, int effectId, BlendMode blendMode, Resources res) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Matrix matrix = new Matrix();
        // Scaling y by −1 flips top to bottom.
        matrix.preScale(1.0f, -1.0f);
        Bitmap applyEffectBitmap = applyEffect(effectId, Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false));
        final Bitmap combined = Bitmap.createBitmap( width,  height * 2, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(combined);
        // For height 100, the original sits at y 96–195 and the flipped copy at 0–99 is drawn over
        // the 4-row overlap; rows 196–199 stay empty.
        canvas.drawBitmap(bitmap, 0.0f, height - 4, null);
        canvas.drawBitmap(applyEffectBitmap, 0.0f, 0.0f, null);
        final Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // DST_IN scales the destination's alpha by the paint's alpha inside the band from y =
        // height down to 4 px above the bottom edge.
        canvas.drawRect(0.0f, height, width, combined.getHeight() - 4, paint);
        if (applyEffectBitmap != null && applyEffectBitmap.isRecycled()) {
            applyEffectBitmap.recycle();
        }
        if (bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return combined;
    }

    public static Bitmap createBottomMirror(Bitmap bitmap, int effectId , BlendMode blendMode , Resources res) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        Bitmap applyEffectBitmap = applyEffect(effectId, Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false));
        final Bitmap combined = Bitmap.createBitmap(width,height*2,Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(combined);
        // For height 100, the original sits at y 0–99 and the flipped copy at 96–195 is painted
        // over the 4-row overlap; rows 196–199 stay empty.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        canvas.drawBitmap(applyEffectBitmap, 0.0f, height - 4, null);
        final Paint paint = new Paint();
        paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0.0f, height, width, combined.getHeight() - 4, paint);
        if (applyEffectBitmap != null && applyEffectBitmap.isRecycled()) {
            applyEffectBitmap.recycle();
        }
        if (bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return combined;
    }

    public static Bitmap createHorizontalFlip(Resources res, final Bitmap bitmap, int effectId, final BlendMode blendMode) {
        final Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        // A same-size flip with the effect applied; no doubled composite is built.
        Bitmap applyEffectBitmap = applyEffect(effectId, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false));
        return blendMode != null ? applyBlendMode(applyEffectBitmap, res, blendMode) : applyEffectBitmap;
    }
    public static Bitmap createVerticalFlip(Resources res, final Bitmap bitmap, int effectId, final BlendMode blendMode) {
        final Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        Bitmap applyEffectBitmap = applyEffect(effectId, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false));
        return blendMode != null ? applyBlendMode(applyEffectBitmap, res, blendMode) : applyEffectBitmap;
    }

    /**
     * Returns the bitmap it is given, so a non-null blendMode yields the same result as null.
     */
    private static Bitmap applyBlendMode(Bitmap bitmap,  Resources res, BlendMode blendMode) {
        return bitmap;
    }
}
