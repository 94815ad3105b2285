/*
 * Checks which public folder SaveImageTask.getSaveDirectory picks, and checks that the
 * FileProvider maps a picture saved there to a content Uri that leads back to the same file. The
 * first test adds DCIM sub-folders with set file counts one step at a time and checks the choice
 * after each step. The second points the emulated external storage at the parent of DCIM so the
 * provider's path mapping can be checked.
 */
package com.km.photo.mixer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Before Android Q the picture is written to this folder and shared through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class SaveDirectoryTest {

    /**
     * Creates parent/name holding exactly `files` empty files named 0.jpg up to files-1.jpg, so
     * each folder's count is known; a count of zero gives an empty folder.
     */
    private static File folder(File parent, String name, int files) throws Exception {
        File dir = new File(parent, name);
        dir.mkdirs();
        for (int i = 0; i < files; i++) {
            new FileOutputStream(new File(dir, i + ".jpg")).close();
        }
        return dir;
    }

    @Test
    public void theCameraFolderElseTheFullestDcimFolderElsePictures() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // DCIM has no sub-folders yet, so nothing can be chosen from it and Pictures is expected.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                SaveImageTask.getSaveDirectory());

        folder(dcim, ".thumbnails", 9);
        folder(dcim, "Facebook", 9);
        folder(dcim, "Screenshots", 1);
        // Trips, with 3 files, must win although .thumbnails and the other 9-file folder hold
        // more, so those two names are required to be passed over.
        File fullest = folder(dcim, "Trips", 3);
        assertEquals(fullest, SaveImageTask.getSaveDirectory());

        // An empty Camera folder beats every fuller one, so Camera is checked before any counting.
        File camera = folder(dcim, "Camera", 0);
        assertEquals(camera, SaveImageTask.getSaveDirectory());
    }

    @Test
    public void theFileProviderServesASavedPicture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // On a device the public folders lie in the external storage; the test host is told so.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        File saved = new File(folder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera", 0),
                "Photo Mixer1.jpg");
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", saved);
        assertEquals("com.km.photo.mixer.FileProvider", uri.getAuthority());
        // indexOf('/', 1) finds the slash after the first path segment, so "/x/DCIM/Camera/Photo
        // Mixer1.jpg" leaves "DCIM/Camera/Photo Mixer1.jpg" to resolve against external storage;
        // canonical files are compared so links in the temp paths cannot break the match.
        assertEquals(saved.getCanonicalFile(), new File(Environment.getExternalStorageDirectory().getCanonicalFile(),
                uri.getPath().substring(uri.getPath().indexOf('/', 1) + 1)));
    }
}
