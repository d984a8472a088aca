/*
 * Starts the app as a launcher would, inside Robolectric. It reads the manifest's launch intent
 * and builds that activity. It then polls for up to ten seconds until that activity starts another
 * one, and builds that one too. The last window is measured, laid out, drawn to a bitmap and
 * written as a PNG to the screenshot property's path, by default target/screenshot.png. Native
 * graphics mode makes drawing give real pixels, and 360x640 dp at xhdpi is 720x1280 px, the same
 * as the fallback size.
 */
package com.nd.birthday.reminder.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** "Start the app": launch the manifest's MAIN/LAUNCHER activity, follow it to the screen it opens
 *  and save a PNG of that window.  Run: mvn test -Dtest=AppLauncher [-Dscreenshot=/path/out.png] */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch == null) throw new AssertionError("no MAIN/LAUNCHER activity in manifest");
        Activity a = start(launch);
        // The welcome screen waits off the UI thread, then opens the next screen.
        Intent next = null;
        // This waits in real time because the welcome screen waits off the UI thread. Each pass
        // sleeps 100 ms, idles the main looper so posted work runs, then checks for a started
        // activity. If none starts within the ten seconds, the launch activity is captured
        // instead.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(a).getNextStartedActivity();
        }
        // The next activity is built fresh from the intent; the first activity is neither finished
        // nor destroyed here.
        if (next != null) a = start(next);
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        // A zero size means the decor view was never laid out, so the fallback of 720x1280 is
        // used.
        int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
        // EXACTLY specs force the tree to the chosen size. Measure and layout must run before
        // draw, or the views keep stale or zero bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // getAbsoluteFile makes getParentFile non-null even for a bare name such as out.png, and
        // mkdirs creates any missing folders.
        File out = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Launched " + a.getClass().getName() + " (" + w + "x" + h + "); screenshot: " + out);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, as the launch intent and the captured intent
        // do here; an implicit intent has a null component. setup drives the activity through
        // create to resume, and visible attaches its window so the decor view can draw.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }
}
