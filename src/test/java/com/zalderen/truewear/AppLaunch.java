/*
 * Follows the app's launch chain screen by screen: the launcher intent starts the loop, each
 * screen is built and set up by Robolectric, given time to settle, drawn to a PNG and its visible
 * texts printed, and the next activity it started becomes the next intent. The walk stops after
 * five screens, when nothing was started, or at an intent that names no component.
 */
package com.zalderen.truewear;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does, under Robolectric as the host: SApplication first, then the manifest's
 * MAIN/LAUNCHER activity, following each screen it routes to without input. Saves a PNG of each screen to
 * target/screens and prints the texts on it. Run by the README's start command against the running stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLaunch {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device keeps its clock by the network, as phones do by default; the SDK checks this setting.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        System.out.println("application: " + app.getClass().getName());
        // Resolves the MAIN/LAUNCHER activity from the manifest; if there is none the intent is
        // null and the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        // The result of mkdirs is not checked, so an existing directory from an earlier run is
        // fine.
        dir.mkdirs();
        // The cap of five screens stops the walk if screens keep starting each other.
        for (int n = 1; intent != null && n <= 5; n++) {
            // An implicit intent, such as one for another app, has no class that Robolectric could
            // build.
            if (intent.getComponent() == null) {
                System.out.println("leaves the app: " + intent);
                break;
            }
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // One second of looper time before drawing lets the first replies reach the screen.
            settle(Duration.ofSeconds(1));
            View root = activity.getWindow().getDecorView();
            // The size comes from the qualifier: 360x640 dp at xhdpi (2 px per dp) gives a
            // 720x1280 bitmap; a zero-sized view would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The screen number leads the file name so the files sort in visit order, for example
            // 2-Name.png for the second screen.
            File png = new File(dir, n + "-" + screen.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + n + ": " + screen.getName() + " -> " + png);
            printTexts(root);
            settle(Duration.ofSeconds(4));
            // Consumes the first queued start; null when the screen started nothing, which ends
            // the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Lets the looper clock and the worker threads (network replies) run. */
    private static void settle(Duration clock) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            // Advances the looper clock by a tenth of the duration per step (400 ms steps for 4
            // seconds) while the real 100 ms sleeps let worker threads post their results, so each
            // call takes about one real second whatever the duration.
            shadowOf(Looper.getMainLooper()).idleFor(clock.dividedBy(10));
            Thread.sleep(100);
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and other TextView subclasses are printed too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
