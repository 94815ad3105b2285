package com.km.photo.mixer.autocollageservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.FaceDetector;
import android.os.Debug;
import android.view.WindowManager;

import com.km.photo.mixer.filmstrips.BitmapLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Scores images by the confidence of one detected face and returns their paths in ascending
 * confidence order. Images without a face score 0 and come first.
 */
public class FaceSorter {
    /**
     * The detector is asked for at most one face per image.
     */
    private final int faceCount = 1;
    //store the scored images
    private ArrayList<ScoredImage> scoredImages;
    private Bitmap bitmap;
    private int bitmapWidth = 500, bitmapHeight = 500;
    private Context context;
    private int screenWidth;
    private int screenHeight;


    public FaceSorter(Context context) {
        this.context = context;
        scoredImages = new ArrayList<ScoredImage>();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        // The screen size is read once, at construction. It bounds the scaled decode when an image
        // is too large for memory.
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    // determine whether the image can be loaded at full size by
    // looking at the available memory and estimating the size of the image
    private boolean canLoadFullSize(String path) {
        // Free memory estimate: maximum Java heap minus the Java heap in use, minus the native
        // heap allocation.
        long free = Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) - (Debug.getNativeHeapAllocatedSize());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Compares the bytes of the ARGB_8888 decode plus its copy (4 bytes per pixel, two bitmaps)
        // with the free estimate. For example, a 4000 x 3000 image needs more than 96,000,000 free.
        return ((long) options.outHeight * options.outWidth * 4 * 2 < free);
    }

    private ArrayList<String> getSortedPaths() {
        // Ascending by confidence. Collections.sort is stable, so equal scores keep their input
        // order.
        Collections.sort(scoredImages, new Comparator<ScoredImage>() {
            public int compare(ScoredImage e1, ScoredImage e2) {
                return Float.compare(e1.getConfidence(), e2.getConfidence());
            }
        });

        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < scoredImages.size(); i++) {
            paths.add(scoredImages.get(i).getPath());
        }

        return paths;
    }

    /**
     * @param paths Paths of images for sorting by faces
     * @return List of paths in the sorted order
     */
    public ArrayList<String> rankByFaces(List<String> paths) {
        // scoredImages is never cleared, so repeated calls on one instance also return the paths
        // from earlier calls. A null list or null entries add nothing.
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                if (paths.get(i) != null) {
                    ScoredImage scoredImage = new ScoredImage();
                    if (canLoadFullSize(paths.get(i))) {
                        bitmap = BitmapFactory.decodeFile(paths.get(i));
                        if (bitmap == null) {
                            scoredImage.setPath(paths.get(i));
                            scoredImage.setConfidence(0);
                            scoredImages.add(scoredImage);
                            continue;
                        }
                        Bitmap b = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        bitmap.recycle();
                        bitmap = b;
                    } else {
                        // Otherwise decode through BitmapLoader with half the screen width and
                        // height.
                        bitmap = BitmapLoader.loadScaledBitmap(context, screenWidth / 2, screenHeight / 2, true, null, paths.get(i));
                    }
                    // FaceDetector reads only RGB_565 bitmaps of even width.
                    Bitmap detectable = Bitmap.createBitmap(bitmap.getWidth() & ~1, bitmap.getHeight(), Bitmap.Config.RGB_565);
                    new Canvas(detectable).drawBitmap(bitmap, 0, 0, null);
                    bitmap.recycle();
                    bitmap = detectable;
                    bitmapWidth = bitmap.getWidth();
                    bitmapHeight = bitmap.getHeight();

                    FaceDetector.Face[] faces = new FaceDetector.Face[faceCount];
                    // A new detector is built for each image because its width and height must
                    // match the bitmap passed to findFaces.
                    FaceDetector faceDetetor = new FaceDetector(bitmapWidth, bitmapHeight, faceCount);
                    float confidence = 0;
                    // findFaces returns the number of faces found. With none, confidence stays 0.
                    if (faceDetetor.findFaces(bitmap, faces) > 0) {
                        //save the confidence of the face detected
                        confidence = faces[0].confidence();
                        scoredImage.setPath(paths.get(i));
                    } else {
                        scoredImage.setPath(paths.get(i));
                    }
                    //add to the list instance
                    scoredImage.setConfidence(confidence);
                    scoredImages.add(scoredImage);
                }

            }
        }
        // sort and return the paths list
        return getSortedPaths();
    }
}
