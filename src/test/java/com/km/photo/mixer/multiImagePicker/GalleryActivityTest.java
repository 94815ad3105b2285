/*
 * Drives GalleryActivity under Robolectric against FakeMediaStore, which holds four PNG photos of
 * one album, starting it the two ways other screens do. A single pick must finish the activity at
 * once with the photo's path and media-store URI, and back must finish it with RESULT_CANCELED and
 * no result intent. A multi pick with a done button and a limit of ten must refuse to go on with
 * fewer than three photos, then start FilmStripActivity with their file URIs in tap order.
 */
package com.km.photo.mixer.multiImagePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import com.km.photo.mixer.R;
import com.km.photo.mixer.filmstrips.FilmStripActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Photo i gets media-store id i+1; since DATE_TAKEN is now minus id, it also sits at grid
     * position i when the grid is newest first.
     */
    private final List<File> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // FakeMediaStore keeps its rows in static lists, so install must run before each test;
        // otherwise ids would keep counting from earlier tests and the id-1 URI checked below
        // would not match.
        FakeMediaStore.install();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        for (int i = 0; i < 4; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // A red channel of 0, 60, 120 and 180 gives each photo different pixels.
            bitmap.eraseColor(Color.rgb(60 * i, 100, 200));
            photos.add(FakeMediaStore.addPhoto(dir, "photo" + i + ".png", bitmap, "Camera"));
        }
    }

    /** The intent StartScreen.onPhotoMirrors sends. */
    private static Intent singlePickIntent() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        i.putExtra(GalleryConstants.EXTRA_TITLE, "Choose An Image");
        i.putExtra(GalleryConstants.EXTRA_SHOW_STICKERS, false);
        i.putExtra(GalleryConstants.EXTRA_SHOW_CAMERA, false);
        i.putExtra(GalleryConstants.EXTRA_SHOW_ADS, false);
        return i;
    }

    /** The intent StartScreen.onFilmStrip sends (with plain startActivity). */
    private static Intent filmStripIntent() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        i.putExtra(GalleryConstants.EXTRA_TITLE, "Select photos");
        i.putExtra(GalleryConstants.EXTRA_DONE_ICON, R.drawable.selector_done_btn_large);
        i.putExtra(GalleryConstants.EXTRA_SHOW_DONE_BUTTON, true);
        i.putExtra(GalleryConstants.EXTRA_MAX_COUNT, 10);
        i.putExtra(GalleryConstants.EXTRA_SHOW_ADS, false);
        return i;
    }

    /**
     * performItemClick calls the grid's item listener without a child view; idling the main looper
     * then runs whatever the click posted, such as the finish.
     */
    private static void tap(GalleryActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridGallery);
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void singlePickAnswersWithPathAndMediaStoreUri() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, singlePickIntent()).setup().get();
        GridView grid = activity.findViewById(R.id.gridGallery);
        assertEquals(4, grid.getAdapter().getCount());

        // Newest first: the first photo added is the newest.
        tap(activity, 0);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(photos.get(0).getAbsolutePath(), result.getStringExtra("path"));
        // Photo 0 was added first, so its row id is 1 and its URI ends in "1".
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), result.getData());
    }

    @Test
    public void backWithoutPickAnswersNothing() {
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, singlePickIntent()).setup();
        GalleryActivity activity = controller.get();

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A cancel leaves no result intent at all, not an empty one.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void filmStripPickOpensTheFilmStripWithTheUrisOfThePhotos() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, filmStripIntent()).setup().get();

        tap(activity, 0);
        // Next with two photos asks for a third.
        activity.findViewById(R.id.imageDone1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With positions 0, 2 and 3 chosen the count reaches three, which done now accepts.
        tap(activity, 2);
        tap(activity, 3);
        activity.findViewById(R.id.imageDone1).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FilmStripActivity.class.getName(), next.getComponent().getClassName());
        ClipData clip = next.getClipData();
        assertEquals(3, clip.getItemCount());
        // The film strip gets file URIs built from the paths, not the media-store URIs a single
        // pick returns, and in the order the photos were tapped.
        assertEquals(Uri.fromFile(photos.get(0)), clip.getItemAt(0).getUri());
        assertEquals(Uri.fromFile(photos.get(2)), clip.getItemAt(1).getUri());
        assertEquals(Uri.fromFile(photos.get(3)), clip.getItemAt(2).getUri());
    }
}
