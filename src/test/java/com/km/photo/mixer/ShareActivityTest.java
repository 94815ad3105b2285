package com.km.photo.mixer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void onlyInstalledAppsGetARowAndTheirRowSharesToThatApp() throws Exception {
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        // The component exists only in the Robolectric package manager; the other two rows are
        // expected to be GONE because nothing is registered for them.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        // The Uri is only carried through: the test compares it with EXTRA_STREAM and never opens
        // it.
        Uri picture = Uri.parse("content://media/external_primary/images/media/7");

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).setData(picture)).setup().get();

        assertEquals(View.VISIBLE, share.findViewById(R.id.lyt_whatsapp).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.lyt_fb).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.lyt_insta).getVisibility());

        share.findViewById(R.id.lyt_whatsapp).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send names the package directly, so it goes to that app without a chooser.
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(picture, sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }
}
