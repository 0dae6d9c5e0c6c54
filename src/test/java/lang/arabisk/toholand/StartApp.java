/*
 * Drives the whole app under Robolectric from the command line and reports the screen it ends on.
 * open() builds each activity up to resumed and drains the main looper. The press loop follows any
 * activity that a click starts with an explicit component. Without -Dstart.press no views are
 * pressed, so a plain run captures the launcher screen.
 */
package lang.arabisk.toholand;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The start command (see README): starts the backend stand-in with its sample data, launches the
 * manifest's launcher activity through MyApplication, the real manifest and the linked
 * resources, presses the views named in
 * -Dstart.press (comma-separated ids, following each screen that a press opens), then writes
 * target/screen.png and prints the texts on the screen. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The backend serves the committed sample folder, and Host.emptyBackend is never called,
        // so the sample files stay in place.
        Backend.start(new File("stubs/backend/sample"));
        Application app = Host.start();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(launch);
        // An unset property splits into a single "", which the isEmpty check skips; "a,,b"
        // likewise skips the empty middle entry.
        for (String id : System.getProperty("start.press", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            // Ids are looked up by resource name at run time, so "nav_fav" resolves to the app's
            // R.id.nav_fav.
            activity.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName())).performClick();
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Implicit intents, such as a browser VIEW carrying only data, have no component and
            // are ignored, so the current screen stays.
            if (next != null && next.getComponent() != null) {
                activity = open(next);
            }
        }
        // The pause gives network answers from other threads time to arrive; -Dstart.wait sets it
        // in milliseconds, for example 3000.
        Thread.sleep(Long.getLong("start.wait", 1500));
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the configured 360 by 640
        // dp screen at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + ", written to target/screen.png");
        printTexts(root);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, even where
        // a child is marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views are visited depth-first in child order, and views with empty text print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
