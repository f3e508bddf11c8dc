package com.torlalin.brainskillgames;

import com.torlalin.brainskillgames.Helper.AppSP;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: AppSP keeps the first context's preferences for the whole process, so
 * each test forgets it and reads the preferences of its own fresh application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void forgetPreferencesOfEarlierTests() throws Exception {
        Field instance = AppSP.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
