/*
 * Builds alpha masks and masked images from circle descriptions and drawable shapes, and stores
 * the results as PNG files on external storage. Each of the three builder methods first rescales
 * the RRX entries in place from the caller's layout size to bitmap pixels. It then paints, for
 * each entry, rings one pixel apart whose alpha changes between the outer and inner radius, and
 * composites so only masked pixels remain. getFile and saveTransparentBitmap share one naming
 * scheme under getFolder, so a saved mask can be found again by its drawable id.
 */
package com.km.photo.mixer.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.km.photo.mixer.R;
import com.km.photo.mixer.freecollage.bean.RRX;
import com.km.photo.mixer.listener.ImageSaveListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class TransparentCreatorUtil {
	
	private static final String FOLDER = "frames";
	/**
	 * Holds the scale factor from the most recent call of getPngWithTransParentShape or
	 * getPngShape; getPngWithTransParentd leaves it unchanged.
	 */
	public static float ratio;

	/**
	 * Returns the resource image with feathered transparent holes: opaque outside every circle,
	 * fully transparent inside radius r, and fading across the band from r to r plus rX. The
	 * decoded resource bitmap is recycled before returning.
	 */
	public static Bitmap getPngWithTransParentd(Context context,List<RRX> listRRX , int drawableId,float width, float height){
		Bitmap bmp = getBitmapFromResourceId(context, drawableId);
		// Scale factor from layout units to bitmap pixels, e.g. a 1080 px bitmap laid out 540 wide
		// gives 2, so cX 100 becomes 200. The entries are changed in place, so passing the same
		// list twice scales it twice.
		float dif = bmp.getWidth()/width;
		for (int i = 0; i < listRRX.size(); i++) {
			listRRX.get(i).setcX(listRRX.get(i).getcX()*dif);
			listRRX.get(i).setcY(listRRX.get(i).getcY()*dif);
			listRRX.get(i).setR(listRRX.get(i).getR()*dif);
			listRRX.get(i).setrX(listRRX.get(i).getrX()*dif);
		}
		Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(),bmp.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The opaque black base means every pixel outside the circles keeps the image after the
		// SRC_IN step.
		canvas.drawColor(Color.BLACK);
		Paint paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setColor(Color.BLACK);

		Paint clearPaint = new Paint();
		clearPaint.setStyle(Style.FILL);
		clearPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
		for (int j = 0; j < listRRX.size(); j++) {
			RRX rrx = listRRX.get(j);
			float rx = rrx.getrX();
			float r = rrx.getR();
			float ff = 256f / rx;
			float counter = 0;
			// Walks the band one pixel at a time from the outer radius inward, clearing each ring
			// first so its alpha replaces the larger ring drawn before. With rX 4 and r 10, ff is
			// 64 and rings 14, 13, 12, 11 get alpha 255, 191, 127, 63.
			for(int i = (int) (rx+r); i>r; i--){
				paint.setAlpha((int) (255 - counter * ff));
				canvas.drawCircle(rrx.getcX(), rrx.getcY(),i,clearPaint);
				canvas.drawCircle(rrx.getcX(), rrx.getcY(),i,paint);
				counter++;
			}
			// Alpha 0 leaves the inner disc fully transparent.
			paint.setAlpha(0);
			canvas.drawCircle(rrx.getcX(), rrx.getcY(),r,clearPaint);
			canvas.drawCircle(rrx.getcX(), rrx.getcY(),r,paint);
		}

		// SRC_IN keeps the image's pixels weighted by the mask's alpha, so cleared areas stay
		// transparent.
		Paint srcInPaint = new Paint();
		srcInPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bmp, 0, 0, srcInPaint);

		bmp.recycle();
		System.gc();
		return bitmap;
	}

	/**
	 * Works like getPngWithTransParentd, but the hole takes the drawable's outline instead of a
	 * circle, the image comes from the caller and ratio is updated. The passed bitmap is recycled
	 * at the end, so the caller must not use it afterwards.
	 */
	public static Bitmap getPngWithTransParentShape(Context context,List<RRX> listRRX ,Bitmap bitmap, int drawableId,float width, float height){
		float dif = bitmap.getWidth()/width;
		ratio = dif;
		for (int i = 0; i < listRRX.size(); i++) {
			listRRX.get(i).setcX(listRRX.get(i).getcX()*dif);
			listRRX.get(i).setcY(listRRX.get(i).getcY()*dif);
			listRRX.get(i).setR(listRRX.get(i).getR()*dif);
			listRRX.get(i).setrX(listRRX.get(i).getrX()*dif);
		}		
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawableId);
		Rect src = new Rect(0, 0,  bmp.getWidth(),  bmp.getHeight());

		Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawColor(Color.BLACK);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFlags(Paint.DITHER_FLAG);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		Paint clearPaint = new Paint();
		clearPaint.setStyle(Style.FILL);
		clearPaint.setAntiAlias(true);
		clearPaint.setFlags(Paint.DITHER_FLAG);
		clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// DST_OUT erases the base wherever the shape drawable has alpha, so each step cuts the
		// shape before the faded copy is painted over it.
		clearPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
		for (int j = 0; j < listRRX.size(); j++) {
			RRX rrx = listRRX.get(j);
			float rx = rrx.getrX();
			float r = rrx.getR();
			float ff = 256f / rx;
			
			Rect dstRect;
			
			// Square around the outer radius; shrinking it by one pixel per side on each step
			// mirrors the radius stepping down by one.
			dstRect = new Rect((int)(rrx.getcX()-(rx + r)),(int)(rrx.getcY()-(rx + r)),(int)(rrx.getcX()+(rx + r)),(int)(rrx.getcY()+(rx + r)));
			
			float counter = 0;
			for(int i = (int) (rx+r); i>r; i--){
				paint.setAlpha((int) (255 - counter * ff));
				canvas.drawBitmap(bmp, src, dstRect , clearPaint);
				canvas.drawBitmap(bmp, src, dstRect , paint);

				dstRect.left++;
				dstRect.right--;
				dstRect.top++;
				dstRect.bottom--;

				counter = counter + 1f;
			}
			
			// Inner square of side 2r; with alpha 0 the second draw adds nothing, so the shape cut
			// stays fully transparent.
			dstRect = new Rect((int)(rrx.getcX()-r),(int)(rrx.getcY()-r),(int)(rrx.getcX()+r),(int)(rrx.getcY()+r));
			paint.setAlpha(0);
			canvas.drawBitmap(bmp, src, dstRect , clearPaint);
			canvas.drawBitmap(bmp, src, dstRect , paint);
		}

		Paint srcInPaint = new Paint();
		srcInPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, srcInPaint);

		bitmap.recycle();
		System.gc();
		return resultBitmap;
	}	

	/**
	 * Get shape png and crop it to boundaries 
	 * @param context
	 * @param listRRX
	 * @param mainBitmapWidth - width of the bitmap to draw on
	 * @param mainBitmapHeight - height of the bitmap to draw on
	 * @param drawableId
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap getPngShape(Context context,List<RRX> listRRX ,float mainBitmapWidth,float mainBitmapHeight, int drawableId,float width, float height){
		// Unlike the other two builders, the base starts transparent and alpha rises inward, from
		// 0 at the outer edge to 255 in the inner square, so the result is the shape itself rather
		// than a hole.
		float dif = mainBitmapWidth/width;
		ratio = dif;
		Log.e("ratio", dif + "");
		for (int i = 0; i < listRRX.size(); i++) {
			listRRX.get(i).setcX(listRRX.get(i).getcX()*dif);//Changing proportional coordinates to real coordinates
			listRRX.get(i).setcY(listRRX.get(i).getcY()*dif);//Changing proportional coordinates to real coordinates
			listRRX.get(i).setR(listRRX.get(i).getR()*dif);//Changing proportional coordinates to real coordinates
			listRRX.get(i).setrX(listRRX.get(i).getrX()*dif);//Changing proportional coordinates to real coordinates

		}		
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawableId);//decoding maskBitmap
		Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

		Bitmap resultBitmap = Bitmap.createBitmap((int)mainBitmapWidth,(int)mainBitmapHeight, Config.ARGB_8888);//creating empty bitmap as base for our work
		Canvas canvas = new Canvas(resultBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFlags(Paint.DITHER_FLAG);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		Paint clearPaint = new Paint();
		clearPaint.setStyle(Style.FILL);
		clearPaint.setAntiAlias(true);
		clearPaint.setFlags(Paint.DITHER_FLAG);
		clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		clearPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
		
		Rect dstRect = null;
		for (int j = 0; j < listRRX.size(); j++) {
			RRX rrx = listRRX.get(j);//rrx contains coordinates of center of the circle and its radii
			float rx = rrx.getrX();//outer radius
			float r = rrx.getR();//inner radius
			float ff = 256f / rx;	
			/*
			 * ff is the alpha step per ring, so that the alpha grows
			 * by ff with each ring drawn towards the center
			 */		
						
			dstRect = new Rect((int)(rrx.getcX()-(rx + r)),(int)(rrx.getcY()-(rx + r)),(int)(rrx.getcX()+(rx + r)),(int)(rrx.getcY()+(rx + r)));//creating tinted piece of bitmap
		
			
			// With rX 4 and r 10 the rings get alpha 0, 64, 128, 192 and the inner square 255.
			int counter = 0;
			for(int i = (int) (rx+r); i>r; i--){

				paint.setAlpha((int) (counter * ff));				
				canvas.drawBitmap(bmp, src, dstRect , clearPaint);
				canvas.drawBitmap(bmp, src, dstRect , paint);

				dstRect.left++;
				dstRect.right--;
				dstRect.top++;
				dstRect.bottom--;

				counter++;
			}
			
			dstRect = new Rect((int)(rrx.getcX()-r),(int)(rrx.getcY()-r),(int)(rrx.getcX()+r),(int)(rrx.getcY()+r));
			paint.setAlpha(255);
			canvas.drawBitmap(bmp, src, dstRect , clearPaint);
			canvas.drawBitmap(bmp, src, dstRect , paint);
			
			// Only the last entry's outer square survives the loop, so the final crop covers that
			// entry alone. The list must be non-empty, since the crop reads dstRect, and the
			// square must lie inside resultBitmap or Bitmap.createBitmap throws
			// IllegalArgumentException.
			dstRect = new Rect((int)(rrx.getcX()-(rx + r)),(int)(rrx.getcY()-(rx + r)),(int)(rrx.getcX()+(rx + r)),(int)(rrx.getcY()+(rx + r)));//bounds used for the final crop
		}
	
		// SRC_IN with a solid color recolors every drawn pixel red while keeping its alpha, so the
		// gradient survives.
		canvas.drawColor(Color.RED, Mode.SRC_IN);//making final bitmap colorful
		
		System.gc();
		return Bitmap.createBitmap(resultBitmap, dstRect.left, dstRect.top, dstRect.width(), dstRect.height() );
	}	

	/**
	 * Two-pass decode: the first pass reads only the size, and an image taller or wider than the
	 * screen is decoded at half size in each dimension. For example, 2000 by 1500 on a 1080-wide
	 * screen becomes 1000 by 750.
	 */
	public static Bitmap getBitmapFromResourceId(Context context,int drawableId) {
		DisplayMetrics metrics = new DisplayMetrics();
		//get size of screen
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), drawableId, options);

		// Calculate inSampleSize
		if (options.outHeight > metrics.heightPixels || options.outWidth > metrics.widthPixels) {
			options.inSampleSize = 2;
		}
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), drawableId, options);
	}

	public static String getFolder(Context context) {
		// The app name string is part of the path, so it decides the folder used by both getFile
		// and saveTransparentBitmap.
		return Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/" + FOLDER;
	}
	

	/**
	 * Finds a mask saved by saveTransparentBitmap for this drawable id under the same name, frames
	 * plus id plus .png, and returns null when no such file exists.
	 */
	public static String getFile(Context context,int drawableId) {
		File dir = new File(getFolder(context));
		String title = FOLDER + drawableId+".png";

		File file = new File(dir, title);

		if (file != null && file.exists()) {
			return file.getPath();
		}

		return null;
	}

	/**
	 *
	 * @param bitmap - bitmap which saving on external storage
	 * @return if file exist full path to file else - null
	 */

	public static String saveTransparentBitmap(Context mContext,Bitmap bitmap, int drawableId) {
		File mFile = null;
		boolean isSaved = false;
		File dir = new File(getFolder(mContext));
		// Must match the name built in getFile, or saved masks will not be found again.
		String title = FOLDER + drawableId;
		if (!dir.exists()) {
			dir.mkdirs();
		}

		mFile = new File(dir, title + ".png");

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(mFile);//init FileOutputstream parameter for save into file
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);//Compress parameter for jpeg no compression for png
			out.flush();
			out.close();
			isSaved = true;
			// The listener is reached only when the context itself implements ImageSaveListener;
			// otherwise the return value is the only report.
			if (mContext instanceof ImageSaveListener) {
				ImageSaveListener listener = (ImageSaveListener) mContext;//we create imagesavelistener object
				// in our activity for getting event that image saved completely
				listener.onImageSaved(mFile.getAbsolutePath());//method from ImageSaveLisntener
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSaved = false;
			if (mContext instanceof ImageSaveListener) {
				ImageSaveListener listener = (ImageSaveListener) mContext;
				listener.onImageSaveFailed(e);
			}
		} finally {
			// Closes the stream when an exception skipped the close above.
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}

		// The bitmap is recycled whether or not saving succeeded, so callers must not reuse it.
		if (bitmap != null) {
			bitmap.recycle();
		}

		return isSaved ? mFile.getPath() : null;
	}
}
