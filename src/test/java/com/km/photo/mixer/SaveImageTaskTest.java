/*
 * Runs SaveImageTask end to end on a 200x100 bitmap filled with one shade of green. Each save
 * blocks on the task and then advances the main looper past the progress countdown. The test then
 * reads the started share intent, the latest toast, and the file behind the shared Uri through
 * FakeMediaStore.fileOf. One pixel probe in the bottom-right corner tells the watermark (strong
 * red and blue, little green) from the photo (mostly green). The purchase flag set through
 * BillingHelper decides whether the mark is drawn and whether a clean copy is kept; a purchase the
 * store refuses leaves that flag unset.
 */
package com.km.photo.mixer;

import com.km.photo.mixer.multiImagePicker.FakeMediaStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StoreAnswer;
import com.km.photo.mixer.iap.BillingHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveImageTaskTest {

    /**
     * Red and blue are 0 and green is 128, so isPhoto accepts this colour and isWatermark rejects
     * it in every clause.
     */
    private static final int PHOTO = Color.rgb(0, 128, 0);

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private LinearLayout progressLayout;

    @Before
    public void setUp() {
        // A bare Activity is enough as the task's host: it gives the context, shows the toast and
        // records the share screen it starts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        progressLayout = new LinearLayout(activity);
        activity.setContentView(progressLayout);
    }

    private void installGallery() {
        FakeMediaStore.install();
    }

    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        return bitmap;
    }

    private void save(Bitmap bitmap) throws Exception {
        // execute().get() waits for the background half to finish; the result handler is still
        // posted to the main looper.
        new SaveImageTask(activity, bitmap, progressLayout).execute().get();
        // After the first save, the result waits for the 5-second progress countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static boolean isWatermark(int pixel) {
        // Each clause has a wide margin, so JPEG colour drift cannot flip a probe between the two
        // classes.
        return Color.red(pixel) > 200 && Color.blue(pixel) > 200 && Color.green(pixel) < 80;
    }

    private static boolean isPhoto(int pixel) {
        return Color.red(pixel) < 60 && Color.blue(pixel) < 60 && Color.green(pixel) > 90;
    }

    // The watermark is a quarter of the width, bottom-right: on 200x100 it covers x 145-195, y 83-96.
    private static int watermarkCorner(Bitmap saved) {
        // (170, 90) is the middle of the box named above (x 145 to 195 gives 170, y 83 to 96 gives
        // 89.5), so small shifts of the mark still hit it.
        return saved.getPixel(170, 90);
    }

    @Test
    public void savingWritesAWatermarkedJpegToTheGalleryAndOpensTheShareScreenThatSharesIt() throws Exception {
        installGallery();

        save(photo());

        // The shadow queues started intents in order; getNextStartedActivity removes the oldest
        // one and returns null when none was started.
        Intent shareScreen = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the share screen opens", shareScreen);
        assertEquals(ShareActivity.class.getName(), shareScreen.getComponent().getClassName());
        assertEquals(activity.getString(R.string.saved_on_gallery), ShadowToast.getTextOfLatestToast());

        File galleryFile = FakeMediaStore.fileOf(shareScreen.getData());
        // An unpaid save lands in DCIM/<app name> under external storage, which is the folder the
        // share Uri must resolve to.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/" + activity.getString(R.string.app_name)),
                galleryFile.getParentFile());
        assertTrue(galleryFile.getName().endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(galleryFile)) {
            saved = BitmapFactory.decodeStream(in, null, options);
        }
        // outMimeType comes from the decoder reading the bytes, so this checks the real format and
        // not just the .jpg name.
        assertEquals("image/jpeg", options.outMimeType);
        assertTrue(isPhoto(saved.getPixel(20, 20)));
        assertTrue(isWatermark(watermarkCorner(saved)));

        // The clean copy, kept for a later purchase, has no watermark.
        String cleanCopy = shareScreen.getStringExtra("imagePath");
        // The clean copy keeps the gallery file's name inside CollageFrames' collageDir, so the
        // two files can be matched by name.
        assertEquals(new File(CollageFrames.create(activity).collageDir, galleryFile.getName()).getPath(), cleanCopy);
        assertTrue(isPhoto(watermarkCorner(decode(new File(cleanCopy)))));

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareScreen).setup().get();
        // Because nothing was bought, the share screen must still offer the upgrade.
        assertEquals(View.VISIBLE, share.findViewById(R.id.layout_upgrade).getVisibility());
        share.onShareClick(null);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        // The share sends the same gallery Uri the share screen was given, with no copy or new Uri
        // in between.
        assertEquals(shareScreen.getData(), sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndOpensNoShareScreen() throws Exception {
        installGallery();
        // With the flag set the write fails; the test then expects no started screen and the
        // saving_failed toast.
        FakeMediaStore.unavailable = true;

        save(photo());

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.saving_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnpaidPurchaseAttemptIsLoggedAsFailedEndsUnpaidAndTheWatermarkStays() throws Exception {
        installGallery();
        save(photo());
        Intent shareScreen = shadowOf(activity).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareScreen).setup().get();
        // Lets the share screen run its posted setup work before the upgrade row is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // The handler records each request body on the purchase log route and answers 200 with an
        // empty JSON object; useAsProxy makes the app's request reach it.
        StandInServer server = new StandInServer(tmp.getRoot());
        LinkedBlockingQueue<String> purchaseLog = new LinkedBlockingQueue<>();
        server.route("work.example/adserver/api/2/inapppurcase", request -> {
            purchaseLog.add(request.bodyText());
            return StandInServer.Reply.text(200, "application/json", "{}");
        });
        server.start();
        server.useAsProxy();
        try {
            share.findViewById(R.id.layout_free_trail).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The store does not take the purchase.
            share.onAcknowledgePurchaseResponse(StoreAnswer.of(BillingClient.BillingResponseCode.ITEM_NOT_OWNED));

            // poll waits up to 20 seconds and returns null if nothing was logged, and then the
            // JSON parse fails the test instead of hanging it.
            JSONObject logged = new JSONObject(purchaseLog.poll(20, TimeUnit.SECONDS));
            assertEquals("FAIL", logged.getString("RESULT"));
            assertEquals("photomixer.subscription.weekly01", logged.getString("productId"));
            assertEquals("ShareActivity", logged.getString("developerPayload"));
            assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, logged.getInt("billingResponseCode"));
        } finally {
            // Stopped in finally so the server is shut down even when an assertion above fails.
            server.stop();
        }
        shadowOf(Looper.getMainLooper()).idle();

        // After the refusal, the flag stays false, the upgrade stays on offer, and both the
        // picture already saved and a fresh save keep the watermark.
        assertFalse(BillingHelper.isInAppPurchased(share));
        assertEquals(View.VISIBLE, share.findViewById(R.id.layout_upgrade).getVisibility());
        assertTrue(isWatermark(watermarkCorner(decode(FakeMediaStore.fileOf(shareScreen.getData())))));

        save(photo());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(isWatermark(watermarkCorner(decode(FakeMediaStore.fileOf(next.getData())))));
    }

    @Test
    public void aPaidSaveHasNoWatermarkAndKeepsNoCleanCopy() throws Exception {
        installGallery();
        // With the flag set before saving, the task must skip the watermark and the clean copy.
        BillingHelper.setInAppPurchased(activity, true);

        save(photo());

        Intent shareScreen = shadowOf(activity).getNextStartedActivity();
        assertTrue(isPhoto(watermarkCorner(decode(FakeMediaStore.fileOf(shareScreen.getData())))));
        // A missing imagePath extra shows that no clean copy was handed to the share screen.
        assertNull(shareScreen.getStringExtra("imagePath"));
    }
}
