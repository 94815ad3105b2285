/*
 * Static bitmap helpers that flip a photo top to bottom or left to right, and either return the
 * flipped copy or join it with the original into one image. The class holds no state, so each call
 * stands alone. The four-argument flips and the four whole-image layouts pass the flipped copy
 * through applyEffect, which maps an integer code to a ColorFilters conversion. Top and bottom
 * layouts return a bitmap twice as tall as the source, and left and right ones twice as wide. The
 * two half variants keep the source size and rebuild one half from the mirror of the other, with
 * adjacent panels overlapping by 4 pixels.
 */
package com.km.photo.mixer.photomirror;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;

import com.km.photo.mixer.ColorFilters;

public class MirrorEffects {

    /**
     * Returns a new bitmap the size of bm, flipped top to bottom: preScale(1, -1) negates y, and
     * createBitmap applies the matrix over the whole source rectangle. No color effect is applied
     * here.
     */
    public static Bitmap getVMirror(Resources res, Bitmap bm, int mEffectType) {
        Matrix m = new Matrix();
        m.preScale(1, -1);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
    }

    /**
     * Same as getVMirror, but preScale(-1, 1) negates x instead, giving a left-to-right flip with
     * no color effect.
     */
    public static Bitmap getHMirror(Resources res, Bitmap bm, int mEffectType) {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
    }

    public static Bitmap getHMirror(Resources res, Bitmap bm, int mEffectType, BlendMode mBlendMode) {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        Bitmap bmp2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
        // The effect runs on the flipped copy before the blend-mode step, which is skipped when
        // mBlendMode is null.
        bmp2 = applyEffect(mEffectType, bmp2);
        bmp2 = mBlendMode != null ? overlay(bmp2, res, mBlendMode) : bmp2;
        return bmp2;
    }

    public static Bitmap getVMirror(Resources res, Bitmap bm, int mEffectType, BlendMode mBlendMode) {
        Matrix m = new Matrix();
        m.preScale(1, -1);
        Bitmap bmp2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
        // Same order as the horizontal overload: flip, then color effect, then the blend-mode step
        // for a non-null mode only.
        bmp2 = applyEffect(mEffectType, bmp2);
        bmp2 = mBlendMode != null ? overlay(bmp2, res, mBlendMode) : bmp2;
        return bmp2;
    }

    private static Bitmap overlay(Bitmap bmp2, Resources res, BlendMode mBlendMode) {
        return bmp2;
    }

    /**
     * Only codes 208, 201, 203 and 202 pick a ColorFilters conversion; any other code, including the
     * -1 MirrorHandler uses by default, returns the input bitmap as is.
     */
    private static Bitmap applyEffect(int mEffectType, Bitmap bitmap) {
        switch (mEffectType) {
            case 208:
                bitmap = ColorFilters.applyRed(bitmap);
                break;
            case 201:
                bitmap = ColorFilters.applyBlackWhite(bitmap);
                break;
            case 203:
                bitmap = ColorFilters.applyGreen(bitmap);
                break;
            case 202:
                bitmap = ColorFilters.applySepia(bitmap);
                break;
        }

        return bitmap;
    }

    public static Bitmap getTopMirrored(Bitmap image, int mEffectType, BlendMode mBlendMode, Resources res) {

        int width = image.getWidth();
        int height = image.getHeight();

        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        Bitmap reflectionImage = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);

        // Only the reflected copy is recolored; the original is drawn untouched.
        reflectionImage = applyEffect(mEffectType, reflectionImage);

        // The canvas is width by 2 × height in ARGB_8888, so any rows nothing is drawn on stay
        // transparent.
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height * 2, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithReflection);
        // The original goes in the lower half raised by 4 px, and the reflection drawn next at y =
        // 0 covers its first 4 rows. For height 100 the canvas is 200 tall, the original fills
        // rows 96 to 195 and the reflection rows 0 to 99.
        canvas.drawBitmap(image, 0, height - 4, null);
        canvas.drawBitmap(reflectionImage, 0, 0, null);
        Paint defaultPaint = new Paint();
        defaultPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() - 4, defaultPaint);

        if (reflectionImage != null && reflectionImage.isRecycled()) {
            reflectionImage.recycle();
        }
        if (image != null && image.isRecycled()) {
            image.recycle();
        }

        return bitmapWithReflection;
    }

    public static Bitmap getBottomMirrored(Bitmap image, int mEffectType, BlendMode mBlendMode, Resources res) {

        int width = image.getWidth();
        int height = image.getHeight();

        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        Bitmap reflectionImage = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        reflectionImage = applyEffect(mEffectType, reflectionImage);

        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height * 2, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithReflection);
        // Reverse of getTopMirrored: the original sits on top and the reflection starts at height
        // - 4. For height 100 the reflection spans rows 96 to 195 and hides the original's last 4
        // rows.
        canvas.drawBitmap(image, 0, 0, null);
        canvas.drawBitmap(reflectionImage, 0, height - 4, null);
        Paint defaultPaint = new Paint();
        defaultPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() - 4, defaultPaint);

        if (reflectionImage != null && reflectionImage.isRecycled()) {
            reflectionImage.recycle();
        }
        if (image != null && image.isRecycled()) {
            image.recycle();
        }

        return bitmapWithReflection;
    }

    public static Bitmap getLeftMirrored(Bitmap image, int mEffectType, BlendMode mBlendMode, Resources res) {

        int width = image.getWidth();
        int height = image.getHeight();

        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);

        Bitmap reflectionImage = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        reflectionImage = applyEffect(mEffectType, reflectionImage);

        Bitmap bitmapWithReflection = Bitmap.createBitmap(width * 2, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithReflection);
        // The original is shifted right to x = width - 4, and the mirrored copy drawn afterwards
        // at x = 0 covers the original's first 4 columns.
        canvas.drawBitmap(image, width - 4, 0, null);
        canvas.drawBitmap(reflectionImage, 0, 0, null);
        Paint defaultPaint = new Paint();
        defaultPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() - 4, defaultPaint);

        if (reflectionImage != null && reflectionImage.isRecycled()) {
            reflectionImage.recycle();
        }
        if (image != null && image.isRecycled()) {
            image.recycle();
        }

        return bitmapWithReflection;
    }

    public static Bitmap getRightMirrored(Bitmap image, int mEffectType, BlendMode mBlendMode, Resources res) {

        int width = image.getWidth();
        int height = image.getHeight();

        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);

        Bitmap reflectionImage = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        reflectionImage = applyEffect(mEffectType, reflectionImage);

        Bitmap bitmapWithReflection = Bitmap.createBitmap(width * 2, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithReflection);
        // The original stays at x = 0, and the reflection, drawn second at width - 4, covers its
        // last 4 columns. For width 100 the reflection spans columns 96 to 195.
        canvas.drawBitmap(image, 0, 0, null);
        canvas.drawBitmap(reflectionImage, width - 4, 0, null);
        Paint defaultPaint = new Paint();
        defaultPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() - 4, defaultPaint);

        if (reflectionImage != null && reflectionImage.isRecycled()) {
            reflectionImage.recycle();
        }
        if (image != null && image.isRecycled()) {
            image.recycle();
        }

        return bitmapWithReflection;
    }

    /**
     * Takes no effect code; keeps the source size and fills it from the left half plus that half
     * flipped.
     */
    public static Bitmap getLeftHalfMirrored(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();

        // The left half is width / 2 columns wide, and integer division rounds down, so a
        // 101-pixel-wide image gives a 50-pixel half.
        Bitmap half = Bitmap.createBitmap(image, 0, 0, width / 2, height, null, false);

        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);

        Bitmap reflectionImage = Bitmap.createBitmap(half, 0, 0, width / 2, height, matrix, false);
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(half, 0, 0, null);
        // The mirrored half is drawn after the original half, starting 4 px before its right edge,
        // so it covers that half's last 4 columns. With width 100 the original half spans 0 to 49
        // and the copy 46 to 95.
        canvas.drawBitmap(reflectionImage, half.getWidth() - 4, 0, null);
        Paint defaultPaint = new Paint();
        defaultPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() - 4, defaultPaint);

        if (reflectionImage != null && reflectionImage.isRecycled()) {
            reflectionImage.recycle();
        }
        if (half != null && half.isRecycled()) {
            half.recycle();
        }

        if (image != null && image.isRecycled()) {
            image.recycle();
        }
        return bitmapWithReflection;
    }

    public static Bitmap getRightHalfMirrored(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();

        // The right half starts at column width / 2 and is width / 2 wide, e.g. columns 50 to 99
        // for width 100.
        Bitmap half = Bitmap.createBitmap(image, width / 2, 0, width / 2, height, null, false);

        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);

        Bitmap reflectionImage = Bitmap.createBitmap(half, 0, 0, width / 2, height, matrix, false);
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithReflection);
        // Here the original half goes on the right at half width - 4, and the mirrored copy is
        // drawn over it at x = 0, hiding its first 4 columns. For width 100 the copy spans 0 to 49
        // and the half 46 to 95.
        canvas.drawBitmap(half, half.getWidth() - 4, 0, null);
        canvas.drawBitmap(reflectionImage, 0, 0, null);
        Paint defaultPaint = new Paint();
        defaultPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() - 4, defaultPaint);

        if (reflectionImage != null && reflectionImage.isRecycled()) {
            reflectionImage.recycle();
        }
        if (half != null && half.isRecycled()) {
            half.recycle();
        }

        if (image != null && image.isRecycled()) {
            image.recycle();
        }
        return bitmapWithReflection;
    }
}
