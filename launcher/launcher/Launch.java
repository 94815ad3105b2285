package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The host's part of starting the app, as a phone does it: the launcher intent starts the
 * manifest's launcher activity; the app runs on; each activity it starts is started in turn;
 * each screen is written to target/screen-N-NAME.png as it comes up, and the screen it comes to
 * rest on to target/screen.png, with its buttons' labels printed.
 * The stand-in server runs beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // The stand-in for the app's servers runs beside it, serving target/standin.
        File root = new File("target/standin");
        root.mkdirs();
        StandInServer server = new StandInServer(root);
        server.start();
        // The proxy is set before any activity is built, so the first activity's setup already
        // runs with it in place.
        server.useAsProxy();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        // This throws IndexOutOfBoundsException when the package has no launcher activity, and it
        // takes the first match when there are several. The explicit component is needed because
        // the loop reads getComponent().
        intent.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        Activity activity = null;
        int screens = 0;
        while (intent != null) {
            System.out.println("Starting " + intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume to visible, so its views
            // exist before writeScreen draws them.
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // The counter is pre-incremented, so the first file is screen-1-Name.png and a second
            // activity MainActivity gives screen-2-MainActivity.png.
            writeScreen(activity, new File("target/screen-" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png"));
            Intent next = null;
            // Each idleFor advances the paused looper's clock by one second and runs what falls
            // due. A splash that starts its successor after 3 seconds is caught on the third pass,
            // and after 60 passes with nothing started the loop ends.
            for (int second = 0; second < 60 && next == null; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // This consumes the recorded intent, so only the first activity started in a given
                // second is followed.
                next = shadowOf(activity).getNextStartedActivity();
            }
            intent = next;
        }
        // activity still holds the last one started. It has since been idled, so this screenshot
        // can differ from its numbered one.
        File png = new File("target/screen.png");
        writeScreen(activity, png);
        System.out.println("Screen: " + activity.getClass().getName() + ", written to " + png.getAbsolutePath());
        printButtons(activity.getWindow().getDecorView());
        server.stop();
    }

    /**
     * The decor view is measured at exactly 720 by 1280 and laid out at the origin, so it has that
     * size however the test display is set up. An existing PNG file is overwritten.
     */
    private static void writeScreen(Activity activity, File png) throws Exception {
        View screenRoot = activity.getWindow().getDecorView();
        screenRoot.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screenRoot.layout(0, 0, 720, 1280);
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screenRoot.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Visits views depth first in child order and prints each visible Button, including subclasses
     * such as CheckBox. Only the button's own visibility is checked, not that of its parents.
     */
    private static void printButtons(View view) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            System.out.println("Button: " + ((Button) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
