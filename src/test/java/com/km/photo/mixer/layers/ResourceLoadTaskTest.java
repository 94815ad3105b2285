/*
 * Runs ResourceLoadTask on a frame pack JSON in the external cache directory and checks the
 * layouts it adds to the static CollageStorage.layouts, plus the LoadResult given to its listener.
 * load blocks on the task's get and then idles the main looper so the listener call arrives. Each
 * test resets CollageStorage.layouts first because that list is shared static state.
 */
package com.km.photo.mixer.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;

import com.km.photo.mixer.freecollage.bean.CollageStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ResourceLoadTaskTest {

    private LoadResult load(Activity activity) throws Exception {
        AtomicReference<LoadResult> delivered = new AtomicReference<>();
        ResourceLoadTask task = new ResourceLoadTask(activity, delivered::set);
        // get() blocks until the background work ends. The idle that follows runs what the task
        // posted to the main thread, including the listener call read next.
        task.execute(ResourceLoadTask.INPUT_PATH).get();
        shadowOf(Looper.getMainLooper()).idle();
        return delivered.get();
    }

    @Test
    public void loadsTheFramePackLayouts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The pack lives at INPUT_PATH under the external cache directory, so the missing parent
        // folders are created first.
        File json = new File(activity.getExternalCacheDir(), ResourceLoadTask.INPUT_PATH);
        json.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(json)) {
            w.write("{\"frames\":[{\"frame_id\":\"f1\",\"base_width\":\"400\",\"base_height\":\"600\","
                    + "\"block1\":{\"cx\":\"100\",\"cy\":\"80\",\"r\":\"30\",\"rx\":\"10\"}}]}");
        }
        CollageStorage.layouts = new ArrayList<>();

        LoadResult result = load(activity);

        assertNotNull(result);
        assertEquals(1, result.layoutCount);
        assertEquals("f1", CollageStorage.layouts.get(0).getName());
        // The expected cell is the centre (100, 80) widened by r + rx = 30 + 10 = 40 on each side,
        // which gives left 60, top 40, right 140 and bottom 120.
        assertEquals(new Rect(60, 40, 140, 120), CollageStorage.layouts.get(0).getCellRects().get(0));
    }

    @Test
    public void withoutAPackTheLayoutsStayAndTheListenerIsStillCalled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // No pack file is written, yet the listener must still receive a result reporting zero
        // layouts.
        CollageStorage.layouts = new ArrayList<>();

        LoadResult result = load(activity);

        assertNotNull(result);
        assertEquals(0, result.layoutCount);
    }
}
