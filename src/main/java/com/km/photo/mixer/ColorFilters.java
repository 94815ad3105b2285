package com.km.photo.mixer;

import android.graphics.Bitmap;

/**
 * The colour effects of EffectsActivity and the mirror screens. Each filter reads the pixels of
 * the given bitmap and returns a new ARGB_8888 bitmap of the same size; the source is left as it
 * is, so every effect can start again from the original. Alpha is kept.
 */
public class ColorFilters {

    public static Bitmap applySepia(Bitmap source) {
        int[] pixels = readPixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int sr = (int) (0.393f * r + 0.769f * g + 0.189f * b);
            int sg = (int) (0.349f * r + 0.686f * g + 0.168f * b);
            int sb = (int) (0.272f * r + 0.534f * g + 0.131f * b);
            pixels[i] = pack(c >>> 24, sr, sg, sb);
        }
        return writePixels(source, pixels);
    }

    public static Bitmap applyBlackWhite(Bitmap source) {
        return tint(source, 1f, 1f, 1f);
    }

    public static Bitmap applyBlue(Bitmap source) {
        return tint(source, 0.45f, 0.7f, 1.25f);
    }

    public static Bitmap applyGreen(Bitmap source) {
        return tint(source, 0.5f, 1.2f, 0.5f);
    }

    public static Bitmap applyRed(Bitmap source) {
        return tint(source, 1.3f, 0.5f, 0.45f);
    }

    /**
     * Replaces each pixel by its brightness (0.299 R + 0.587 G + 0.114 B) weighted per channel,
     * so the picture becomes one hue; weights of 1 give black and white.
     */
    private static Bitmap tint(Bitmap source, float rWeight, float gWeight, float bWeight) {
        int[] pixels = readPixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float lum = 0.299f * ((c >> 16) & 0xff) + 0.587f * ((c >> 8) & 0xff) + 0.114f * (c & 0xff);
            pixels[i] = pack(c >>> 24, (int) (lum * rWeight), (int) (lum * gWeight), (int) (lum * bWeight));
        }
        return writePixels(source, pixels);
    }

    private static int[] readPixels(Bitmap source) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return pixels;
    }

    private static Bitmap writePixels(Bitmap source, int[] pixels) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return result;
    }

    private static int pack(int a, int r, int g, int b) {
        return (a << 24) | (Math.min(r, 255) << 16) | (Math.min(g, 255) << 8) | Math.min(b, 255);
    }
}
