package com.torlalin.brainskillgames;

import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Global;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: AppSP keeps the first context's preferences for the whole process, so
 * each test forgets it and reads the preferences of its own fresh application; and the rounds'
 * timer threads share Global's flags, so each test ends its own before the next one starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private Set<Thread> threadsBefore;

    @Before
    public void forgetPreferencesOfEarlierTests() throws Exception {
        threadsBefore = Thread.getAllStackTraces().keySet();
        Field instance = AppSP.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void endRoundTimers() throws InterruptedException {
        Global.dead();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!threadsBefore.contains(thread) && isTheApps(thread)) {
                thread.join(2000);
            }
        }
    }

    private static boolean isTheApps(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getClassName().startsWith("com.torlalin.brainskillgames.")) {
                return true;
            }
        }
        return false;
    }
}
