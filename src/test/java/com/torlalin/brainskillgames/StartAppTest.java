/*
 * Resolves the app's launch intent from the package manager, then builds and sets up the activity
 * it names and checks that it is HomeActivity. It then draws the window's decor view into an ARGB
 * bitmap and writes that as a PNG. Native graphics mode makes the drawing produce real pixels, and
 * the qualifiers fix a 360x640 dp xxhdpi screen.
 */
package com.torlalin.brainskillgames;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, from the manifest's launcher intent, and writes a screenshot of
 * the first screen to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartAppTest extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherIntentStartsHomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class comes from the intent's component, so the test follows the manifest
        // rather than naming HomeActivity. This unchecked cast is why the warning is suppressed.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(activity instanceof HomeActivity);

        View decor = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view as setup laid it out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        try (OutputStream stream = new FileOutputStream(out)) {
            // compress returns false when it fails. PNG is lossless, so the quality argument has
            // no effect. The target directory must already exist, or FileOutputStream throws.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
    }
}
