package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torlalin.brainskillgames.Fragments.LevelTwelve.FragmentLevelTwelveDescription;
import com.torlalin.brainskillgames.Fragments.LevelTwelve.FragmentLevelTwelveFailed;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Global;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LevelPizzaInABoxTest extends AppTest {

    private static final int[] BOXES = {R.id.rlLevelTwelveBox1, R.id.rlLevelTwelveBox2, R.id.rlLevelTwelveBox3};
    private static final int[] PIZZAS = {R.id.ivLevelTwelvePizza1, R.id.ivLevelTwelvePizza2, R.id.ivLevelTwelvePizza3};

    private LevelPizzaInABox activity;
    private int pizzaBox = -1;

    @After
    public void stopRoundTimer() {
        Global.dead();
    }

    /**
     * Opens round one from the description card, notes the box shown with the pizza and lets the
     * shuffle finish; boxes take taps only after that.
     */
    private void playRoundOneUntilBoxesStop() {
        activity = Robolectric.buildActivity(LevelPizzaInABox.class).setup().get();
        activity.findViewById(R.id.rlFragLevelTwoDescriptionMainLayout).performClick();
        idleFor(Duration.ZERO);
        for (int i = 0; i < 3; i++) {
            if (activity.findViewById(PIZZAS[i]).getVisibility() == View.VISIBLE) {
                pizzaBox = i;
            }
        }
        assertTrue("pizza shown in one box", pizzaBox >= 0);
        assertFalse(activity.findViewById(BOXES[pizzaBox]).hasOnClickListeners());

        idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, activity.findViewById(PIZZAS[pizzaBox]).getVisibility());
        assertTrue(activity.findViewById(BOXES[pizzaBox]).hasOnClickListeners());
    }

    private void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private Fragment shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragPlaceholder);
    }

    @Test
    public void theBoxWithThePizzaOpensRoundTwo() {
        playRoundOneUntilBoxesStop();
        activity.findViewById(BOXES[pizzaBox]).performClick();
        idleFor(Duration.ofSeconds(1));

        Fragment shown = shownFragment();
        assertTrue(shown instanceof FragmentLevelTwelveDescription);
        assertEquals(2, shown.getArguments().getInt("levelRound"));
        assertEquals("win", shown.getArguments().getString("levelResult"));
        assertEquals(25, AppSP.getInstance(activity).readInt("totalLevelScore"));
    }

    @Test
    public void aWrongBoxShowsTheFailedScreen() {
        playRoundOneUntilBoxesStop();
        activity.findViewById(BOXES[(pizzaBox + 1) % 3]).performClick();
        idleFor(Duration.ofSeconds(6));
        activity.findViewById(R.id.rlTimeOutScreen).performClick();
        idleFor(Duration.ofSeconds(1));

        Fragment shown = shownFragment();
        assertTrue(shown instanceof FragmentLevelTwelveFailed);
        assertEquals(1, shown.getArguments().getInt("levelRound"));
        assertEquals(1, shown.getArguments().getInt("roundFailReason"));
    }
}
