/*
 * Keeps the source bitmap and view size, and owns one MirrorController at a time, either a
 * TwoMirrorHandler or a FourMirrorEditor built by setMirrorType. Touch events and drawing are
 * forwarded to that controller and are ignored while none exists. The constructor only stores its
 * arguments, so no controller exists until setMirrorType, setTwoMirrorType or setFourMirrorType
 * runs. A rebuild recycles the previous controller first when there is one.
 */
package com.km.photo.mixer.photomirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.Toast;

import com.km.photo.mixer.photomirror.FourMirrorEditor.FourMirrorType;
import com.km.photo.mixer.photomirror.MirrorView2.MirrorDirection;

public class MirrorHandler {
    private MirrorController mirror;
    private Context mContext;
    private MIRROR_TYPE mirrorType = MIRROR_TYPE.MIRROR_TYPE_TWO;
    private Bitmap bitmap;
    private int width, height;

    private FourMirrorType fourMirrorType = FourMirrorType.FOUR_MIRROR_INVERTED;
    private MirrorDirection twoMirrorType = MirrorDirection.BOTTOM_MIRROR;

    public MirrorDirection getTwoMirrorType() {
        return twoMirrorType;
    }

    /**
     * Stores the direction first, then rebuilds a two-panel controller through setMirrorType,
     * which reads twoMirrorType.
     */
    public void setTwoMirrorType(MirrorDirection twoMirrorType) {
        this.twoMirrorType = twoMirrorType;
        mirrorType = MIRROR_TYPE.MIRROR_TYPE_TWO;
        setMirrorType(mirrorType);
    }

    public FourMirrorType getFourMirrorType() {
        return fourMirrorType;
    }

    /**
     * The type field is set before setMirrorType, because the new FourMirrorEditor is built from
     * it.
     */
    public void setFourMirrorType(FourMirrorType fourMirrorType) {
        mirrorType = MIRROR_TYPE.MIRROR_TYPE_FOUR;
        this.fourMirrorType = fourMirrorType;
        setMirrorType(mirrorType);
    }

    public void onTouch(MotionEvent motionEvent) {
        if (mirror != null) {
            mirror.handleTouch(motionEvent);
        }
    }

    public void draw(Canvas canvas) {
        if (mirror != null) {
            mirror.draw(canvas);
        }
    }

    public MIRROR_TYPE getMirrorType() {
        return mirrorType;
    }

    public void setMirrorType(MIRROR_TYPE mirrorType) {
        this.mirrorType = mirrorType;

        switch (mirrorType) {
            case MIRROR_TYPE_TWO:
                // -1 and null are the defaults for a first build. When a controller already
                // exists, its color and blend mode are read before it is recycled, so the new
                // two-panel controller keeps them.
                int photoEffect = -1;
                BlendMode reflactionType = null;
                if (mirror != null) {
                    photoEffect = mirror.getColor();
                    reflactionType = mirror.getBlendMode();
                    mirror.recycle();
                }
                if (mContext == null) {
                    Toast.makeText(mContext, "No Running Context", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (bitmap == null) {
                    Toast.makeText(mContext, "No Bitmap found", Toast.LENGTH_SHORT).show();
                    break;
                }

                mirror = new TwoMirrorHandler(mContext, bitmap, width, height, twoMirrorType, photoEffect, reflactionType);
                break;
            case MIRROR_TYPE_FOUR:
                if (mirror != null) {
                    mirror.recycle();
                }
                // Unlike the two-panel branch, nothing is carried over from the old controller;
                // the editor is built from the fourMirrorType field.
                mirror = new FourMirrorEditor(mContext, bitmap, width, height, fourMirrorType);
                break;
        }
    }

    public MirrorHandler(Context context, Bitmap bmp, MIRROR_TYPE type, int viewWidht, int viewHeight) {
        this.mContext = context;
        this.width = viewWidht;
        this.height = viewHeight;
        this.mirrorType = type;
        this.bitmap = bmp;
    }

    public Bitmap getOriginalBitmap() {
        return bitmap;
    }

    /**
     * Hands bmp to the current controller only when its kind matches a non-null direction or
     * four-mirror type. The stored bitmap field is not replaced, so getOriginalBitmap keeps
     * returning the constructor's bitmap.
     */
    public void setMirrorBitmap(Bitmap bmp, MIRROR_TYPE mirrortype, MirrorDirection twomirrorType, FourMirrorType fourMirortype) {
        if (bmp != null) {
            if (twomirrorType != null && this.mirror instanceof TwoMirrorHandler) {
                ((TwoMirrorHandler) mirror).setMirrorBitmap(bmp, twomirrorType);
            } else if (fourMirortype != null && this.mirror instanceof FourMirrorEditor) {
                ((FourMirrorEditor) mirror).setMirrorBitmap(bmp, fourMirortype);
            }
        }
    }

    public static enum MIRROR_TYPE {
        MIRROR_TYPE_TWO, MIRROR_TYPE_FOUR
    }

    /**
     * These four accessors use mirror directly, so a controller must already exist.
     */
    public void setTwoMirrorBlendMode(BlendMode reflaction) {
        this.mirror.setBlendMode(reflaction);
    }

    public BlendMode getTwoMirrorBlendMode() {
        return this.mirror.getBlendMode();
    }

    public int getTwoMirrorEffect() {
        return this.mirror.getColor();
    }

    public void setTwoMirrorEffect(int effectType) {
        this.mirror.setColor(effectType);
    }
}
