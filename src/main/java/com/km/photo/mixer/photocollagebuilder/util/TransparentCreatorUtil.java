/*
 * Cuts soft-edged transparent holes into images and stores rendered frames as PNG files on
 * external storage. Both getPngWithTransParentShape overloads paint a resource shape as a nest of
 * shrinking squares onto an opaque black layer. They then draw the source through that layer with
 * SRC_IN, so the source keeps only the layer's alpha. getFile looks up a saved frame under
 * getFolder, and saveTransparentBitmap writes one under the same name and recycles the bitmap.
 */
package com.km.photo.mixer.photocollagebuilder.util;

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
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.km.photo.mixer.R;
import com.km.photo.mixer.photocollagebuilder.listener.ImageSaveListener;
import com.km.photo.mixer.GestureHandler;

import java.io.File;
import java.io.FileOutputStream;

public class TransparentCreatorUtil {
    private static final String FOLDER = "frames";
    /**
     * Overwritten by every call of either overload with src width divided by background_width,
     * e.g. 1080 / 540 = 2.0; neither overload reads it back.
     */
    public static float ratio;

    /**
     * center_x and center_y place the hole in src pixels; minimum is the half-size of the fully
     * clear core and maximum the width of the fading band around it.
     */
    public static Bitmap getPngWithTransParentShape(Context context,int center_x,int center_y,Bitmap src,int resourceId, float background_width, float background_height,float maximum,float minimum) {
        ratio = ((float) src.getWidth()/ (float) background_width);
        Bitmap bitmapShape = BitmapFactory.decodeResource(context.getResources(), resourceId);
        //create a bitmap with the size of the source image
        int outWidth = src.getWidth(), outHeight =src.getHeight();
        Rect rectShapeSource = new Rect(0, 0, bitmapShape.getWidth(), bitmapShape.getHeight());
        Bitmap bitmapRender = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapRender);
        //First fill the bitmap with black
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.DITHER_FLAG);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint paintTransparent = new Paint();
        paintTransparent.setStyle(Paint.Style.FILL);
        paintTransparent.setAntiAlias(true);
        paintTransparent.setFlags(Paint.DITHER_FLAG);
        paintTransparent.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintTransparent.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        float alphastep=(float) 256/(float) maximum;

        // draw the shape shrinking one pixel per step with rising transparency for a soft edge
        RectF Temp = new RectF((int) (center_x-(maximum+minimum)), (int)(center_y-(maximum+minimum)),(int) (center_x+(maximum+minimum)),(int)(center_y+(maximum+minimum)));
        int j=0;
        // With maximum 10 and minimum 20, alphastep is 25.6 and i runs 30 down to 21: ten rings of
        // half-size 30 to 21 with alpha 255, 229, 203 and on down to 24. Each ring first erases
        // the shape from the layer with DST_OUT and then repaints it at that ring's alpha, so
        // where the shape is opaque, inner rings replace the outer ones instead of stacking on
        // them.
        for(int i=(int)(maximum+minimum);i>minimum;i--) {
            paint.setAlpha((int) (255-(j*alphastep)));
            canvas.drawBitmap(bitmapShape, rectShapeSource, Temp, paintTransparent);
            canvas.drawBitmap(bitmapShape, rectShapeSource, Temp, paint);
            Temp.left = Temp.left + 1;
            Temp.right = Temp.right - 1;
            Temp.top = Temp.top + 1;
            Temp.bottom = Temp.bottom - 1;
            j++;
        }
        Temp = new RectF((int) (center_x-minimum), (int)(center_y-minimum),(int) (center_x+minimum),(int)(center_y+minimum));

        // The core of half-size minimum is cut out and repainted at alpha 0, so it ends fully
        // transparent in the layer.
        paint.setAlpha(0);

        canvas.drawBitmap(bitmapShape, rectShapeSource ,Temp, paintTransparent);
        canvas.drawBitmap(bitmapShape, rectShapeSource ,Temp, paint);
        Paint paintDef = new Paint();
        paintDef.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps src's color scaled by the layer's alpha: src shows fully over the black
        // area, partly through the rings, and not at all in the core. The shape's colors never
        // reach the result.
        canvas.drawBitmap(src, 0.0f, 0.0f, paintDef);
        return bitmapRender;
    }

    /**
     * Centers the hole on the touch point and derives both sizes from the smaller background side;
     * it draws with integer Rect bounds instead of RectF.
     */
    public static Bitmap getPngWithTransParentShape(Context context,GestureHandler.TouchState pointInfo, Bitmap src,int resourceId, float background_width, float background_height) {
        ratio = ((float) src.getWidth()/ (float) background_width);
        Bitmap bitmapShape = BitmapFactory.decodeResource(context.getResources(), resourceId);
        //create a bitmap with the size of the source image
        int outWidth = src.getWidth(), outHeight =src.getHeight();
        Rect rectShapeSource = new Rect(0, 0, bitmapShape.getWidth(), bitmapShape.getHeight());
        Bitmap bitmapRender = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapRender);
        //First fill the bitmap with black
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.DITHER_FLAG);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint paintTransparent = new Paint();
        paintTransparent.setStyle(Paint.Style.FILL);
        paintTransparent.setAntiAlias(true);
        paintTransparent.setFlags(Paint.DITHER_FLAG);
        paintTransparent.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintTransparent.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // base is a sixth of the smaller side, split into a 30% band and a 70% core, so the outer
        // ring's half-size is base. For a 600 by 900 background, base is 100, maximum 30 and
        // minimum 70, and the loop draws 30 rings of half-size 100 down to 71 with alpha 255 down
        // to 7.
        float base=Math.min(background_width,background_height)/6;
        float maximum = 0.3f*base;
        float minimum=0.7f*base;
        float alphastep=(float) 256/(float) maximum;

        // draw the shape shrinking one pixel per step with rising transparency for a soft edge
        Rect Temp1 = new Rect((int) (pointInfo.getX()-(maximum+minimum)), (int)(pointInfo.getY()-(maximum+minimum)),(int) (pointInfo.getX()+(maximum+minimum)),(int)(pointInfo.getY()+(maximum+minimum)));
        int j=0;
        for(int i=(int)(maximum+minimum);i>minimum;i--) {
            paint.setAlpha((int) (255-(j*alphastep)));
            canvas.drawBitmap(bitmapShape, rectShapeSource, Temp1, paintTransparent);
            canvas.drawBitmap(bitmapShape, rectShapeSource, Temp1, paint);
            Temp1.left = Temp1.left + 1;
            Temp1.right = Temp1.right - 1;
            Temp1.top = Temp1.top + 1;
            Temp1.bottom = Temp1.bottom - 1;
            j++;
        }
        Temp1 = new Rect((int) (pointInfo.getX()-minimum), (int)(pointInfo.getY()-minimum),(int) (pointInfo.getX()+minimum),(int)(pointInfo.getY()+minimum));

        paint.setAlpha(0);

        canvas.drawBitmap(bitmapShape, rectShapeSource ,Temp1, paintTransparent);
        canvas.drawBitmap(bitmapShape, rectShapeSource ,Temp1, paint);
        Paint paintDef = new Paint();
        paintDef.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0.0f, 0.0f, paintDef);
        return bitmapRender;
    }

    /**
     * Reads only the bounds first, then decodes at half size in each dimension when either side
     * exceeds the screen; a 2000 by 1500 image on a 1080 by 1920 screen decodes at 1000 by 750.
     */
    private static Bitmap getBitmapFromResourceId(Context context, int resourceId) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        if (options.outHeight > displayMetrics.heightPixels || options.outWidth > displayMetrics.widthPixels) {
            options.inSampleSize = 2;
        }

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
    }

    public static String getFolder(Context context) {
        // Builds the frames folder inside a folder named after the app's name string, under
        // external storage.
        return  Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/" + FOLDER;
    }

    public static String getFile(Context context, int resourceId) {
        File dir = new File(getFolder(context));
        // The name must match the one saveTransparentBitmap writes: resource id 42 gives
        // frames42.png. A null result means no saved frame exists yet.
        String mFileName = FOLDER + resourceId + ".png";
        File mFile = new File(dir, mFileName);
        return (mFile != null && mFile.exists()) ? mFile.getPath() : null;
    }

    public static String saveTransparentBitmap(Context mContext,Bitmap mBitmap, int resourceId) {
        File mFile = null;
        boolean isSaved = false;
        File dir = new File(getFolder(mContext));
        String mFileName = FOLDER + resourceId;

        // The mkdirs result is not checked; if the folder cannot be made, opening the stream
        // throws and the failure path runs.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        mFile = new File(dir, mFileName + ".png");

        try {
            FileOutputStream fOut = new FileOutputStream(mFile);
            // The inner finally closes the stream even when compress or flush throws, and the
            // outer catch still reports the failure.
            try {
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            isSaved = true;
            // The context itself is the listener when it implements ImageSaveListener. An
            // exception thrown from onImageSaved also lands in the catch below, so the listener
            // then gets onImageSaveFailed as well and null is returned.
            if (mContext instanceof ImageSaveListener) {
                ImageSaveListener mImageSaveListener = (ImageSaveListener) mContext;
                mImageSaveListener.onImageSaved(mFile.getAbsolutePath());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            isSaved = false;
            if (mContext instanceof ImageSaveListener) {
                ImageSaveListener mImageSaveListener = (ImageSaveListener) mContext;
                mImageSaveListener.onImageSaveFailed(e);
            }
        }

        // The bitmap is recycled whether or not saving worked, so the caller must not draw it
        // after this call. A null bitmap fails in compress, is reported as a failure and skips
        // this step.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        return isSaved ? mFile.getPath() : null;
    }
}
