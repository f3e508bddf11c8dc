package com.torlalin.brainskillgames;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Global;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the level tests: starts a level's activity as the menu does and taps through its screens.
 */
public abstract class LevelTest extends AppTest {

    protected FragmentActivity level;
    protected ActivityController<? extends FragmentActivity> controller;
    protected AppSP sp;

    /** Starts the level as the menu does, with the given stored totals. */
    protected <T extends FragmentActivity> T start(Class<T> activity, int stars, int brains) {
        sp = AppSP.getInstance(RuntimeEnvironment.getApplication());
        sp.savePreferences("totalNoOfStars", stars);
        sp.savePreferences("totalNoOfBrains", brains);
        ActivityController<T> built = Robolectric.buildActivity(activity).setup();
        controller = built;
        T started = built.get();
        level = started;
        idle();
        return started;
    }

    /** Idles the main looper until done holds, for at most the given real time. */
    protected void waitFor(String what, long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            idleFor(100);
        }
    }

    /**
     * Moves the round's timer to the given progress, holding it while the value is set so that its
     * thread neither loses nor misses the write.
     */
    protected void setProgress(Fragment round, int progress) throws Exception {
        Global.stopRunning();
        Thread.sleep(20);
        Field progressState = round.getClass().getDeclaredField("progressState");
        progressState.setAccessible(true);
        progressState.setInt(round, progress);
        Global.startRunning();
    }

    /** The round's own timer thread. */
    protected static Thread timerOf(Fragment round) throws Exception {
        Field thread = round.getClass().getDeclaredField("mThread");
        thread.setAccessible(true);
        return (Thread) thread.get(round);
    }

    protected boolean touchable() {
        return (level.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected Fragment shown() {
        return level.getSupportFragmentManager().findFragmentById(R.id.fragPlaceholder);
    }

    protected void click(int id) {
        level.findViewById(id).performClick();
        idle();
    }

    protected void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) level.findViewById(id)).getText().toString();
    }

    protected Class<? extends Activity> nextStarted() throws ClassNotFoundException {
        return Class.forName(shadowOf(level).getNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class);
    }
}
