package com.km.photo.mixer.freecollage.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;

/**
 * A caption on the free collage, drawn once into a bitmap in the font at filePath (a font file,
 * or a font in the assets; the default font when neither loads), at size pixels in color. It
 * stays where it is until setMovable(true) and setEditable(true) let gestures move, scale and
 * turn it. hex is the same colour written as #AARRGGBB; the int is what is drawn.
 */
public class FreeCollageText extends CollageItem {

    private final String filePath;
    private final String caption;
    private final float textSize;
    private final int color;

    public FreeCollageText(String filePath, String caption, int size, int color, String hex,
                           Resources res, Context context) {
        super(null);
        this.filePath = filePath;
        this.caption = caption;
        this.textSize = size;
        this.color = color;
        this.movable = false;
        this.editable = false;
        this.bitmap = renderText(context);
    }

    private Bitmap renderText(Context context) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(textSize);
        p.setColor(color);
        p.setTypeface(loadTypeface(context));
        String text = caption == null ? "" : caption;
        Paint.FontMetrics fm = p.getFontMetrics();
        int w = Math.max(1, (int) Math.ceil(p.measureText(text)));
        int h = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawText(text, 0, -fm.ascent, p);
        return b;
    }

    private Typeface loadTypeface(Context context) {
        if (filePath == null) {
            return Typeface.DEFAULT;
        }
        try {
            if (new File(filePath).isFile()) {
                return Typeface.createFromFile(filePath);
            }
            return Typeface.createFromAsset(context.getAssets(), filePath);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public String getCaption() {
        return caption;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getColor() {
        return color;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
