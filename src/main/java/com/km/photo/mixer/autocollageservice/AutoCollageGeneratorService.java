/*
 * Builds collages from the device's own photos inside a started service, then stops. onCreate
 * picks one of two AsyncTasks by platform level and storage permission; each task clears its
 * output folder, reads camera-bucket photos from MediaStore, orders them with FaceSorter, trims
 * them with limitSelection and makes three collages from one chunk of up to five paths. Each
 * collage runs createBoard, layoutPictures, renderAndSave and releaseBoard in that order, all
 * working through the shared board, selectedPaths, positions, layoutId and backgroundId fields.
 * Saved PNG paths collect in generatedPaths, and onPostExecute notifies with the first one,
 * records the time and stops the service.
 */
package com.km.photo.mixer.autocollageservice;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.km.photo.mixer.R;
import com.km.photo.mixer.CollageFrames;
import com.km.photo.mixer.layers.PickedFiles;
import com.km.photo.mixer.layers.NotificationChannels;
import com.km.photo.mixer.layers.FileArrays;
import com.km.photo.mixer.layers.BitmapProcessor;
import com.km.photo.mixer.filmstrips.BitmapLoader;
import com.km.photo.mixer.freecollage.model.CollageImage;
import com.km.photo.mixer.freecollage.model.FreeCollageSticker;
import com.km.photo.mixer.photocollagebuilder.model.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class AutoCollageGeneratorService extends Service {
	/**
	 * Texture resource id chosen by createBoard for the current collage; saveCollage stores it
	 * against the output path.
	 */
	private int backgroundId;
	/**
	 * Board for the collage being built; createBoard replaces it and releaseBoard releases it, so
	 * it is usable only between those two calls.
	 */
	private CollageDrawingBoard board;
    /**
     * Gallery buckets, one per distinct display name, rebuilt by loadGalleryPhotos and
     * loadRecentPhotos and then read by the collect methods.
     */
    private ArrayList<ImageBucket> buckets;
	/**
	 * Centre points from CollageLayouts for the current layout; when no layout is found it keeps
	 * the value from the previous collage.
	 */
	private List<Point> positions;
    /**
     * Size of selectedPaths, set just before layoutPictures so the layout is chosen for that many
     * pictures.
     */
    private int pictureCount;
    private Bitmap lastBitmap;
    /**
     * Layout index from CollageLayouts, where -1 means none was found for the picture count;
     * stored with each saved collage.
     */
    private int layoutId = -1;
    /**
     * Static defaults used until readScreenSize overwrites them in onPreExecute; board, background
     * bitmap, layout points and sticker scale are all sized from these.
     */
    private static int screenWidth = 960, screenHeight = 1600;
    /**
     * Current chunk of at most five paths, a subList view of the ranked list, so shuffling it
     * reorders those entries in the backing list too; saveCollage stores it with each output.
     */
    private List<String> selectedPaths;
    private FaceSorter selector;
    /**
     * Absolute paths of PNGs written in this run, in order; reset at the start of each task and
     * appended only after a successful write.
     */
    private List<String> generatedPaths;
    @Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("KM", "AutoCollageGeneratorService Started.");
		// On Android 10 and later the scoped-storage task runs with no permission check; earlier
		// versions need write access to external storage, and without it the service stops at once
		// with nothing generated.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			new ScopedCollageTask().execute();
			return;
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			new LegacyCollageTask().execute();
		} else { stopSelf(); }
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// On Android 8 and later the service promotes itself to the foreground with notification
		// id 1 before returning the default start mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			startForeground(1, NotificationChannels.buildForegroundNotification(getBaseContext()));
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Fills a screen-sized ARGB_8888 bitmap with the texture tiled in both directions and returns
	 * it; if that allocation runs out of memory a toast is shown and null is returned, and
	 * createBoard then leaves the board without a background.
	 */
	protected Bitmap loadBackgroundBitmap(int textureId) {
		System.gc();
		Rect bounds = new Rect(0, 0, screenWidth, screenHeight);
		BitmapDrawable backgroundBitmap = (BitmapDrawable) getResources().getDrawable(textureId);
		backgroundBitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// The collage tasks call this off the main thread, so the toast goes to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AutoCollageGeneratorService.this, getString(R.string.msg_while_texture_change), Toast.LENGTH_SHORT).show();
				}
			});
			return null;
		}
		Canvas canvas = new Canvas(result);
		// Bounds cover the whole bitmap so the repeat tile mode fills it edge to edge.
		backgroundBitmap.setBounds(bounds);
		backgroundBitmap.draw(canvas);
		return result;
	}
    /**
     * Returns up to six non-empty image paths from one MediaStore bucket, newest first by
     * DATE_TAKEN. Any exception, including a row whose DATE_TAKEN cannot be parsed as a long, ends
     * the scan and the paths gathered so far are returned; a failed query gives an empty list.
     */
    private Collection<? extends String> loadBucketPhotos(String id) {
        List<String> list = new ArrayList<>();
        try {
            String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN};
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long startTime = calendar.getTimeInMillis();
            String selection = MediaStore.Images.Media.BUCKET_ID + "=?";
            String[] selectionArgs = {id};
            // Sorting newest first means the six-photo cap keeps the most recent shots.
            Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            try {
                if (cur != null) {
                    if (cur.getCount() > 0) {
                        for (int i = 0; i < cur.getCount(); i++) {
                            cur.moveToPosition(i);
                            final int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                            final int dataAdded = cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                            long time = Long.parseLong(cur.getString(dataAdded));
                            // A missing file also counts as empty, so MediaStore rows whose file
                            // is gone are skipped.
                            if(!isEmptyFile(cur, dataColumn))
                            {
                                Log.e("date", cur.getString(dataAdded));
                                // at most 6 photos per bucket
                                if(list.size() >= 6)break;
                                list.add(cur.getString(dataColumn));
                            }
                        }
                    }

                    // close cur.
                    cur.close();
                }
            } catch (Exception ee) {
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Caps the ranked list at its first ten entries and rejects short lists: 12 paths give the
     * first 10, 5 give all 5, while 3 or fewer, or null, give null. A non-null result therefore
     * has 4 to 10 entries.
     */
    private List<String> limitSelection(List<String> paths2) {
        if(paths2 != null && paths2.size() > 10)
        {
            return  paths2.subList(0,10);
        }
        if(paths2 != null && paths2.size() < 3) return  null;
        if(paths2 != null && paths2.size() > 3) return  paths2;
        return  null;
    }

    /**
     * Rebuilds buckets from every external image, keeping the first row seen per display name;
     * since rows come newest first, that row's file becomes the bucket's thumbnail. After sorting
     * by name ignoring case, it returns only photos taken since local midnight in the camera
     * buckets, via collectRecentCameraPhotos.
     */
    private List<String> loadGalleryPhotos() {
        buckets = new ArrayList<ImageBucket>();
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_TAKEN};
        Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC ");
        HashSet<String> exists = new HashSet<String>();
        if (cur != null) {
            if (cur.getCount() > 0) {
                for (int i = 0; i < cur.getCount(); i++) {
                    ImageBucket m = new ImageBucket();
                    cur.moveToPosition(i);
                    final int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                    final int bucketColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    final int bucketId = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    final int dataId = cur.getColumnIndex(MediaStore.Images.Media._ID);
                    final int dataAdded = cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                    String bName = cur.getString(bucketColumn);
                    m.setName(bName);
                    m.setSelected(false);
                    m.setThumbnailPath(cur.getString(dataColumn));
                    m.bucketId = cur.getString(bucketId);
                    // one entry per bucket name
                    if (exists.add(bName)) buckets.add(m);
                }
            }
            // close cur.
            cur.close();
        }
        // A bucket with a null name compares equal to every other bucket.
        if (buckets.size() > 0)
            Collections.sort(buckets, new Comparator<ImageBucket>() {
                @Override
                public int compare(ImageBucket o1, ImageBucket o2) {
                    if (o1.getName() != null && o2.getName() != null) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                    return 0;
                }
            });

        // The result comes only from camera buckets; the sort above only sets the order in which
        // those buckets are read.
        return collectRecentCameraPhotos();
    }


    /**
     * Formats local time as yyyyMMddHHmmss followed directly by the epoch milliseconds and .png,
     * so two calls in the same second still get different names unless they fall in the same
     * millisecond.
     */
    public static String createOutputFileName() {
        SimpleDateFormat dt = new SimpleDateFormat("yyyyMMddHHmmss");
        String filename = dt.format(new Date()) + System.currentTimeMillis() + ".png";
        return filename;
    }

    /**
     * Redraws first so the returned bitmap includes every layer added by layoutPictures;
     * saveCollage receives this bitmap.
     */
    private Bitmap renderBoard()
    {
        board.redraw();
        return board.getBitmap();
    }


    /**
     * Returns a uniformly random element; an empty array makes Random.nextInt throw
     * IllegalArgumentException.
     */
    public static int pickRandom(int[] ITEMS)
    {
        return ITEMS[new Random().nextInt(ITEMS.length)];
    }

    /**
     * Builds buckets exactly as loadGalleryPhotos does, but returns up to six of the newest
     * non-empty photos from each camera bucket with no date limit, via collectCameraPhotos. The
     * tasks call it when the last notification time counts as expired, and loadAllPhotos
     * otherwise.
     */
    private List<String> loadRecentPhotos() {
        buckets = new ArrayList<ImageBucket>();
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_TAKEN};
        Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC ");
        HashSet<String> exists = new HashSet<String>();
        if (cur != null) {
            if (cur.getCount() > 0) {
                for (int i = 0; i < cur.getCount(); i++) {
                    ImageBucket m = new ImageBucket();
                    cur.moveToPosition(i);
                    final int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                    final int bucketColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    final int bucketId = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    final int dataId = cur.getColumnIndex(MediaStore.Images.Media._ID);
                    final int dataAdded = cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                    String bName = cur.getString(bucketColumn);
                    m.setName(bName);
                    m.setSelected(false);
                    m.setThumbnailPath(cur.getString(dataColumn));
                    m.bucketId = cur.getString(bucketId);
                    // one entry per bucket name
                    if (exists.add(bName)) buckets.add(m);
                }
            }
            // close cur.
            cur.close();
        }
        if (buckets != null && buckets.size() > 0)
            Collections.sort(buckets, new Comparator<ImageBucket>() {
                @Override
                public int compare(ImageBucket o1, ImageBucket o2) {
                    if (o1.getName() != null && o2.getName() != null) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                    return 0;
                }
            });

        return collectCameraPhotos();
    }

    /**
     * Delegates to loadGalleryPhotos, so its result holds only today's camera photos, not the
     * whole gallery.
     */
    private List<String> loadAllPhotos() {
        return loadGalleryPhotos();
    }


    /**
     * Starts a fresh screen-sized board with a random texture; backgroundId is set before loading,
     * so it is recorded for the collage whether or not the background bitmap was created.
     */
    private void createBoard()
	{
		board = new CollageDrawingBoard(this, screenWidth, screenHeight);
		backgroundId = pickRandom(CollageFrames.textures);
		Bitmap bitmapData = loadBackgroundBitmap(backgroundId);
		if (bitmapData != null) {
			board.setBackground(bitmapData);
			board.redraw();
		}
	}

    /**
     * Collage run for Android 10 and later, writing into StoragePaths.thumbnailDir. Unlike
     * LegacyCollageTask it appends .jpg files from PickedFiles.directoryPath when MediaStore
     * yields three or fewer photos, and it goes on to ranking with three or more paths.
     */
    private class ScopedCollageTask extends AsyncTask<String,Integer,String>
    {
		@Override
		protected String doInBackground(String... params) {
			List<String> paths = null;
			// Deleting earlier output first means the folder holds no collages from previous runs
			// when saving starts.
			clearOutputFolder();
			generatedPaths = new ArrayList<>();
			// The last notification time and the value 2 decide the source: expired picks
			// loadRecentPhotos (newest camera photos of any date), otherwise loadAllPhotos
			// (today's camera photos only).
			if(CollagePrefs.isExpired(CollagePrefs.getLastNotification(getApplicationContext()),2))
			{
				paths = loadRecentPhotos();
			}
			else
			{
				paths = loadAllPhotos();
			}
			// With three or fewer photos, picked .jpg files are appended after any MediaStore
			// paths; a null list is created first so they have somewhere to go.
			if(paths == null || paths.size() <= 3)
			{
				File[] pickedFiles = new File(PickedFiles.directoryPath).listFiles(
						new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								if(filename.endsWith(".jpg")) return true;
								return false;
							}
						}
				);
				if(pickedFiles != null && pickedFiles.length > 0) {
					pickedFiles = FileArrays.arrange(pickedFiles);
                    Log.e("KM","found picked files :"+pickedFiles.toString());
					if(paths == null) paths = new ArrayList<String>();
					for (File file : pickedFiles) {
						paths.add(file.getAbsolutePath());
					}
				}
			}
			if (paths != null && paths.size() >= 3) {
				Log.e("KM","AutoCollageGeneratorService picked files :"+paths.toString());
				selector = new FaceSorter(getApplicationContext());
				if(selector != null) {
					// rankByFaces orders the paths and limitSelection then yields 4 to 10 of them
					// or null, so the size check below always passes when reached.
					List<String> trimmed_paths = selector.rankByFaces(paths);
                    trimmed_paths = limitSelection(trimmed_paths);
					if(trimmed_paths != null) {

                        if(trimmed_paths.size() >= 3)
                        {
                            // Chunk trace with n ranked paths: the first pass takes paths 0 to
                            // min(n,5) and sets subStart to that size; the next check needs n ≥ 3
                            // + 2·min(n,5), e.g. 10 ≥ 13 for n = 10 or 4 ≥ 11 for n = 4, and since
                            // n is at most 10 it never holds, so only the first chunk is made into
                            // collages.
                            int subSize = 0;
                            int subStart = 0;
                            int subEnd;
                            // each chunk holds at most 5 paths and is made into 3 collages
                            while(trimmed_paths.size() >= (3+subStart+subSize))
                            {
                                subSize = trimmed_paths.size() - subStart;
                                if(subSize > 5) subSize = 5;
                                subEnd = subStart + subSize;
                                selectedPaths = trimmed_paths.subList(subStart,subEnd);
                                if (selectedPaths != null)
                                {
                                    // Each of the three collages builds, lays out, saves and
                                    // releases its own board in that order. The shuffle comes
                                    // after renderAndSave, so the list stored with each output
                                    // matches the order its layout used, and the next collage gets
                                    // a new order.
                                    for (int i=0;i<3;i++) {
                                        createBoard();
                                        if (selectedPaths != null) {
                                            pictureCount = selectedPaths.size();
                                            layoutPictures();
                                            renderAndSave();
                                            releaseBoard();
                                            Collections.shuffle(selectedPaths);
                                        }
                                    }
                                }
                                subStart = subEnd;
                            }
                        }

					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the first saved collage is shown in the notification, and the notification time
			// is stored only here, so a run that saves nothing leaves the expiry check unchanged
			// for the next start.
			if(generatedPaths!= null && generatedPaths.size() > 0) {
				CollageNotificationTask task = new CollageNotificationTask(getApplicationContext(),
						getApplicationContext().getString(R.string.app_name),
						getString(R.string.msg_notif),
						null);
				task.execute(generatedPaths.get(0));
				CollagePrefs.setLastNotification(getApplicationContext(),System.currentTimeMillis());
			}
			// The service stops after every run, whether or not anything was saved.
			stopSelf();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the board, texture and layout use
			// the real display size instead of the 960 by 1600 defaults.
			readScreenSize();
			super.onPreExecute();
		}
    	
    }
    /**
     * Collage run for versions before Android 10, started only when write permission is held; it
     * empties and writes the thumbnail folder under external storage. It has no picked-files
     * fallback and needs more than three photos before ranking; otherwise it matches
     * ScopedCollageTask.
     */
    private class LegacyCollageTask extends AsyncTask<String,Integer,String>
    {
    	
		@Override
		protected String doInBackground(String... params) {
			List<String> paths = null;
			clearThumbnails();
			generatedPaths = new ArrayList<>();
			if(CollagePrefs.isExpired(CollagePrefs.getLastNotification(getApplicationContext()),2))
			{
				paths = loadRecentPhotos();
			}
			else
			{
				paths = loadAllPhotos();
			}
			if (paths != null && paths.size() > 3) {
                selector = new FaceSorter(getApplicationContext());
				if(selector != null) {
					List<String> trimmed_paths = selector.rankByFaces(paths);
                    trimmed_paths = limitSelection(trimmed_paths);
					if(trimmed_paths != null) {

                        if(trimmed_paths.size() >= 3)
                        {
                            // Same chunking as the scoped task: with at most ten ranked paths,
                            // only the first chunk of up to five is used.
                            int subSize = 0;
                            int subStart = 0;
                            int subEnd;
                            // each chunk holds at most 5 paths and is made into 3 collages
                            while(trimmed_paths.size() >= (3+subStart+subSize))
                            {
                                subSize = trimmed_paths.size() - subStart;
                                if(subSize > 5) subSize = 5;
                                subEnd = subStart + subSize;
                                selectedPaths = trimmed_paths.subList(subStart,subEnd);
                                if (selectedPaths != null)
                                {
                                    for (int i=0;i<3;i++) {
                                        createBoard();
                                        if (selectedPaths != null) {
                                            pictureCount = selectedPaths.size();
                                            layoutPictures();
                                            renderAndSave();
                                            releaseBoard();
                                            Collections.shuffle(selectedPaths);
                                        }
                                    }
                                }
                                subStart = subEnd;
                            }
                        }

					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if(generatedPaths!= null && generatedPaths.size() > 0) {
				CollageNotificationTask task = new CollageNotificationTask(getApplicationContext(),
						getApplicationContext().getString(R.string.app_name),
						getString(R.string.msg_notif),
						null);
				task.execute(generatedPaths.get(0));
				CollagePrefs.setLastNotification(getApplicationContext(),System.currentTimeMillis());
			}
			stopSelf();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			readScreenSize();
			super.onPreExecute();
		}
    	
    }
    
    /**
     * Writes the bitmap, after BitmapProcessor.process, as a PNG named by createOutputFileName
     * into the folder for the platform level. Only when the write succeeds is the path added to
     * generatedPaths and the chunk, layout index and texture id stored in CollagePrefs keyed by
     * that path; any exception is printed and the collage is dropped. A recycled bitmap produces
     * no file.
     */
    private void saveCollage(Bitmap bitmap)
    {
        String outputPath = null;
        // These are the same folders that clearOutputFolder and clearThumbnails empty at the start
        // of each run.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            outputPath = new File(StoragePaths.thumbnailDir, createOutputFileName()).getAbsolutePath();
        else
            outputPath = Environment.getExternalStorageDirectory().toString()+getString(R.string.image_path_thumbnail)
                    + createOutputFileName();
        File outPath = new File(outputPath);
        if(!bitmap.isRecycled())
        {
            bitmap = BitmapProcessor.process(bitmap);
            File parent = outPath.getParentFile();
            // Creates the folder when the clear step found none.
            parent.mkdirs();
            try {
                FileOutputStream fos = new FileOutputStream(outPath);
                try {
                    // PNG is lossless, so the quality value 90 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                } finally {
                    // Closing in finally releases the stream even when compress or flush throws;
                    // that exception then reaches the catch below and skips the bookkeeping.
                    fos.close();
                }
                generatedPaths.add(outputPath);
                CollagePrefs.saveStoredList(this, outputPath, selectedPaths);
                CollagePrefs.saveIndex(this, outputPath, layoutId);
                CollagePrefs.saveTexture(this, outputPath, backgroundId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Keeps the rendered bitmap in lastBitmap and saves it; save errors are printed instead of
     * ending the collage loop.
     */
    private void renderAndSave()
    {
        lastBitmap = renderBoard();
        try {
            saveCollage(lastBitmap);
        } catch (Exception e) { e.printStackTrace();  }
    }
	
	/**
	 * Writes the static size fields, so every later board in this process uses the last display
	 * size read.
	 */
	private void readScreenSize()
	{
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
	}

    /**
     * Reports true for a zero-length file and also for a missing one, because File.length()
     * returns 0 when the file does not exist.
     */
    private boolean isEmptyFile(Cursor cur, int dataColumn) {
        File f = new File(cur.getString(dataColumn));
        if(f.length() == 0) return  true;
        return  false;
    }

    /**
     * Picks a layout for pictureCount, then loads each chunk path in order, adds it to the board
     * as a sticker at its layout centre, scales it and tilts it at random. It stops at the first
     * path that fails to load, keeping the stickers already placed; an exception returns early
     * without the final redraw.
     */
    private void layoutPictures()
    {
        layoutId = CollageLayouts.randomLayoutIndex(pictureCount);
        // When randomLayoutIndex returns -1, positions keeps the previous collage's points, or
        // stays null on the first collage, in which case no picture is placed.
        if(layoutId != -1) positions = CollageLayouts.getLayoutPoints(screenWidth, screenHeight, pictureCount, layoutId);
        if(selectedPaths != null && positions != null && positions.size() > 0)
        {
            try{
                Bitmap bitmap;
                Resources resources = getResources();

                int count = 0;
                int available = 0;
                int removal_index = 0;

                // Only as many pictures as the layout has points are placed; extra paths are left
                // out.
                for(int i = 0; i < selectedPaths.size() && i < positions.size(); i++) {
                    bitmap = null;
                    if (i < selectedPaths.size()) {
                        bitmap = BitmapLoader.loadScaledBitmap(this, screenWidth, screenHeight, true, null, selectedPaths.get(i));
                    }

                    if (bitmap != null) {
                        FreeCollageSticker sticker = new FreeCollageSticker(bitmap, resources);
                        sticker.setFirstLoad(true);
                        float scale = 1.0f;
                        // Targets are half the screen width and a third of its height, using
                        // integer division. On a 960 by 1600 screen a 960 by 640 bitmap gives
                        // widthRatio 480/960 = 0.5 and heightRatio 533/640 ≈ 0.83; the smaller,
                        // 0.5, is taken, and since 640 × 0.5 = 320 ≤ 533 the check below keeps
                        // 0.5.
                        float widthRatio = (float) (screenWidth / 2) / ((float) bitmap.getWidth());
                        float heightRatio = (float) (screenHeight / 3) / ((float) bitmap.getHeight());
                        if (widthRatio < heightRatio) scale = widthRatio;
                        else scale = heightRatio;

                        // Width-fit wins whenever the scaled height fits in a third of the screen;
                        // otherwise height-fit is used if the scaled width fits in a third of the
                        // screen width, else the smaller ratio stays. A 480 by 1600 bitmap gives
                        // 1600 × 1.0 > 533, then 480 × 0.333 = 160 ≤ 320, so 0.333.
                        if ((bitmap.getHeight() * widthRatio) <= screenHeight / 3) {
                            scale = widthRatio;
                        } else if ((bitmap.getWidth() * heightRatio) <= screenWidth / 3) {
                            scale = heightRatio;
                        }

                        board.addLayer(sticker);

                        // Offsets the layout centre by half the unscaled bitmap size to get the
                        // corner passed to applyStyleToSelected.
                        int[] position = {positions.get(i).x - bitmap.getWidth() / 2, positions.get(i).y - bitmap.getHeight() / 2};
                        board.applyStyleToSelected(getBaseContext(), true, position);
                        // random tilt of up to 80 degrees either way
                        float angle = new Random().nextInt(80);
                        if (!new Random().nextBoolean()) {
                            angle = -angle;
                        }
                        // nextInt(80) gives 0 to 79, so with the random sign the value runs from
                        // -79/360 to 79/360; 45 becomes 0.125.
                        angle = angle * 1.0f / 360.0f;
                        // The sticker keeps its own centre, so only scale and angle change here.
                        sticker.setPos(sticker.getCenterX(), sticker.getCenterY(), scale, scale, angle);
                        board.redraw();
                    } else {
                        count = 0; available = 0; removal_index = 0;
                        for (int j = 0; j < board.getLayers().size(); j++) {
                            if (board.getLayers().get(j) instanceof CollageImage) {
                                count++;
                            }
                        }
                        // count times 0 is always 0, so the loop below removes no layers; the
                        // effect of this branch is the break that stops placing further pictures.
                        available = (int) (count * 0.0f);
                        removal_index = 0;
                        for (int j = 0; j < board.getLayers().size(); j++) {
                            if (board.getLayers().get(j) instanceof CollageImage) {
                                if (removal_index < available) {
                                    board.finishShape((CollageImage) board.getLayers().get(j));
                                    board.removeLayer(board.getLayers().get(j));
                                    removal_index++;
                                }
                            }
                        }
                        System.gc();
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                e.toString();
                return;
            }

        }
        System.gc();
        // Redraws once more so the board holds every placed sticker before renderBoard reads it.
        board.redraw();
    }

    /**
     * Frees the board after its collage is saved; the next createBoard makes a new one.
     */
    private void releaseBoard()
    {
        board.release();
    }
    
    /**
     * Deletes every file in the thumbnail folder under external storage, the folder saveCollage
     * writes to before Android 10.
     */
    private void clearThumbnails()
    {
        String outputPath = Environment.getExternalStorageDirectory().toString()+getString(R.string.image_path_thumbnail);
        File outputFolder = new File(outputPath);
            if(outputFolder.exists())
            {
                File[] files = outputFolder.listFiles();
                for(File file : files)
                {
                    if(file != null && file.exists())
                    {
                        file.delete();
                    }

                }
            }

    }

    /**
     * Deletes every file in StoragePaths.thumbnailDir, the output folder for Android 10 and later,
     * logging each path.
     */
    private void clearOutputFolder() {
        String prefFolder = new File(StoragePaths.thumbnailDir).getAbsolutePath();

        File outputFolder = new File(prefFolder);
        if(outputFolder.exists())
        {
            File[] files = outputFolder.listFiles();
            for(File file : files)
            {
                if(file != null && file.exists())
                {
                    Log.e("KM","deleting thumb :"+file.getAbsolutePath());
                    file.delete();
                }
            }
        }
    }

    /**
     * Collects photos taken since local midnight from each bucket named camera, 100andro or
     * 100media in any letter case, in the bucket sort order.
     */
    private List<String> collectRecentCameraPhotos() {
        List<String> paths = new ArrayList<>();
        if(buckets != null)
        {
            for (int i=0;i<buckets.size();i++)
            {
                if(buckets.get(i) != null && buckets.get(i).getName() != null &&
                        (buckets.get(i).getName().equalsIgnoreCase("camera") ||
                                buckets.get(i).getName().equalsIgnoreCase("100andro") || buckets.get(i).getName().equalsIgnoreCase("100media")))

                    paths.addAll(collectTodayPhotos(buckets.get(i).bucketId));
            }
        }
        return paths;
    }

    /**
     * Returns every non-empty photo in the bucket whose DATE_TAKEN is at or after today's local
     * midnight, newest first with no count limit. Hours, minutes and seconds are reset but
     * milliseconds are not, so the cutoff can sit up to 999 ms after midnight. As in
     * loadBucketPhotos, an exception ends the scan with what was gathered.
     */
    private List<String> collectTodayPhotos(String id)
    {
        List<String> list = new ArrayList<>();
        try {
            String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN};
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long startTime = calendar.getTimeInMillis();
            String selection = MediaStore.Images.Media.BUCKET_ID + "=?";
            String[] selectionArgs = {id};
            Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            try {
                if (cur != null) {
                    if (cur.getCount() > 0) {
                        for (int i = 0; i < cur.getCount(); i++) {
                            cur.moveToPosition(i);
                            final int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                            final int dataAdded = cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                            long time = Long.parseLong(cur.getString(dataAdded));
                            // DATE_TAKEN is in epoch milliseconds, the same unit as startTime.
                            if (startTime <= time) {
                            if(!isEmptyFile(cur, dataColumn)) {
                                Log.e("date", cur.getString(dataAdded));
                                    list.add(cur.getString(dataColumn));
                                }
                            }
                        }
                    }

                    // close cur.
                    cur.close();
                }
            } catch (Exception ee) {
            }
        } catch (Exception e) {

        }
        return list;
    }
    /**
     * Like collectRecentCameraPhotos but with no date filter, taking up to six of the newest
     * non-empty photos per camera bucket through loadBucketPhotos.
     */
    private List<String> collectCameraPhotos() {
        List<String> paths = new ArrayList<>();
        if(buckets != null)
        {
            for (int i=0;i<buckets.size();i++)
            {
                if(buckets.get(i) != null && buckets.get(i).getName() != null &&
                        (buckets.get(i).getName().equalsIgnoreCase("camera") ||
                                buckets.get(i).getName().equalsIgnoreCase("100andro") || buckets.get(i).getName().equalsIgnoreCase("100media")))
                paths.addAll(loadBucketPhotos(buckets.get(i).bucketId));
            }
        }
        return paths;
    }
	/**
	 * One MediaStore bucket: its id for later per-bucket queries, its display name for matching
	 * and sorting, and the path of its newest image.
	 */
	public class ImageBucket {

		public String bucketId;
		private String name;
		private boolean selected;
    	private String thumbnailPath;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

    	public void setThumbnailPath(String path) {
    		thumbnailPath = path;
    	}

		public void setSelected(boolean b) {
			selected = b;
    	}
    }
}
