/*
 * Owns the active MirrorController and swaps it between a two-mirror MirrorView2 and a
 * FourMirrorEditor. The constructor builds no controller, so rebuild, setFourMirrorType or
 * setMirrorPosition must run before the colour and blend getters and setters, which call the
 * controller directly. draw and onTouch skip when no controller exists. Each rebuild recycles the
 * old controller before replacing it.
 */
package com.km.photo.mixer.photomirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.Toast;

import com.km.photo.mixer.R;

public class MirrorManager
{
    private FourMirrorEditor.FourMirrorType fourMirrorType;
    private MirrorCount mirrorCount;
    private MirrorController controller;
    private MirrorView2.MirrorDirection mirrorPosition;
    private Context context;
    private int viewHeight;
    private int viewWidth;
    private Bitmap bitmap;

    public static enum MirrorCount {
        MIRROR_TYPE_TWO,
        MIRROR_TYPE_FOUR;

        private MirrorCount() {
        }
    }



    public MirrorManager(Context context, Bitmap bitmap, MirrorCount mirrorCount, int viewWidth, int viewHeight) {
        // This two-mirror count is replaced by the argument below, while the four-mirror type and
        // the BOTTOM_MIRROR position stay as defaults until changed.
        this.mirrorCount = MirrorCount.MIRROR_TYPE_TWO;
        this.fourMirrorType = FourMirrorEditor.FourMirrorType.FOUR_MIRROR_INVERTED;
        this.mirrorPosition = MirrorView2.MirrorDirection.BOTTOM_MIRROR;
        this.context = context;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.mirrorCount = mirrorCount;
        this.bitmap = bitmap;
    }

    public void draw(Canvas canvas)
    {
        if (this.controller != null) {
            this.controller.draw(canvas);
        }
    }

    public int getColor()
    {
        return this.controller.getColor();
    }

    public BlendMode getBlendMode()
    {
        return this.controller.getBlendMode();
    }

    public MirrorView2.MirrorDirection getMirrorPosition()
    {
        return this.mirrorPosition;
    }

    public void onTouch(MotionEvent event)
    {
        if (this.controller != null) {
            this.controller.handleTouch(event);
        }
    }

    public void setFourMirrorType(FourMirrorEditor.FourMirrorType type)
    {
        // Forces four-mirror mode, so calling this while two mirrors are shown switches the editor
        // type.
        this.mirrorCount = MirrorCount.MIRROR_TYPE_FOUR;
        this.fourMirrorType = type;
        rebuild(this.mirrorCount);
    }

    public void rebuild(MirrorCount type)
    {
        this.mirrorCount = type;
        int color;
        BlendMode blendMode;
        switch (this.mirrorCount)
        {
            case MIRROR_TYPE_TWO:
                // Defaults for a first build are -1, which as an ARGB int is opaque white, and no
                // blend mode. An existing controller's values replace them, so colour and blend
                // carry over when the position changes.
                color = -1;
                blendMode = null;
                if (this.controller != null)
                {
                    color = this.controller.getColor();
                    blendMode = this.controller.getBlendMode();
                    this.controller.recycle();
                }
                if (this.context == null)
                {
                    Toast.makeText(this.context, R.string.no_running_context, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Without a bitmap, a message is shown and no new controller is built.
                    if (this.bitmap != null)
                    {
                        this.controller = new MirrorView2(this.context, this.bitmap, this.viewWidth, this.viewHeight, this.mirrorPosition, color, blendMode);
                        return;
                    }
                    Toast.makeText(this.context, R.string.no_bitmap_found, Toast.LENGTH_SHORT).show();
                }
                break;
            case MIRROR_TYPE_FOUR:
                // The four-mirror editor does not take over the previous colour or blend mode.
                if (this.controller != null) {
                    this.controller.recycle();
                }
                this.controller = new FourMirrorEditor(this.context, this.bitmap, this.viewWidth, this.viewHeight, this.fourMirrorType);
                break;
        }
    }

    public void setColor(int color)
    {
        this.controller.setColor(color);
    }

    public void setBlendMode(BlendMode mode)
    {
        this.controller.setBlendMode(mode);
    }

    public void setMirrorPosition(MirrorView2.MirrorDirection position)
    {
        // Changing the side always returns to two-mirror mode and rebuilds.
        this.mirrorPosition = position;
        this.mirrorCount = MirrorCount.MIRROR_TYPE_TWO;
        rebuild(this.mirrorCount);
    }
}
