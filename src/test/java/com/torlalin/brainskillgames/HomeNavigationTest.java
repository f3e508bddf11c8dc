/*
 * Robolectric tests that tap a home-screen button and check which activity it starts. Each test
 * then builds that activity from the captured intent and checks its content.
 */
package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeNavigationTest extends AppTest {

    private Intent clickOnHome(int id) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(id).performClick();
        // Robolectric records started activities instead of running them; this returns the next
        // recorded intent, or null if the click started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void playOpensTheMenuOfTwentyLevels() {
        Intent intent = clickOnHome(R.id.rlSinglePlayer);
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        // Idling the main looper runs posted work, so the adapter is filled before its items are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView levels = menu.findViewById(R.id.discreteScrollView);
        assertEquals(20, levels.getAdapter().getItemCount());
    }

    @Test
    public void aboutOpensTheAboutScreen() {
        Intent intent = clickOnHome(R.id.llMainScreenAbout);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // isShown is true only when the view and all its ancestors are visible and attached.
        assertEquals(true, about.findViewById(R.id.btnBackToMainScreen).isShown());
    }
}
