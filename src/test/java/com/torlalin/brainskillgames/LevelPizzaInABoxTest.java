/*
 * Robolectric tests that drive the pizza-in-a-box level. Each test builds the activity, opens a
 * round from its description card, finds the one box whose pizza is visible, idles the main looper
 * until the shuffle is over, then taps a box. Afterwards it checks the fragment in the
 * placeholder, that fragment's arguments and the stored AppSP totals. The tests share the
 * activity, pizzaBox and sp fields, so every helper needs activity set first by startLevel or
 * playRoundOneUntilBoxesStop.
 */
package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torlalin.brainskillgames.Fragments.LevelTwelve.FragmentLevelTwelveDescription;
import com.torlalin.brainskillgames.Fragments.LevelTwelve.FragmentLevelTwelveFailed;
import com.torlalin.brainskillgames.Fragments.LevelTwelve.FragmentLevelTwelvePassed;
import com.torlalin.brainskillgames.Helper.AppSP;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LevelPizzaInABoxTest extends AppTest {

    /**
     * BOXES and PIZZAS are index-aligned: pizza i sits in box i, so one pizzaBox index picks from
     * both arrays.
     */
    private static final int[] BOXES = {R.id.rlLevelTwelveBox1, R.id.rlLevelTwelveBox2, R.id.rlLevelTwelveBox3};
    private static final int[] PIZZAS = {R.id.ivLevelTwelvePizza1, R.id.ivLevelTwelvePizza2, R.id.ivLevelTwelvePizza3};

    private LevelPizzaInABox activity;
    /**
     * -1 means no pizza has been seen yet; the scans overwrite it with the index of a visible
     * pizza.
     */
    private int pizzaBox = -1;
    /**
     * Only startLevel sets this, so the first two tests read AppSP.getInstance directly instead.
     */
    private AppSP sp;

    /**
     * Opens round one from the description card, notes the box shown with the pizza and lets the
     * shuffle finish; boxes take taps only after that.
     */
    private void playRoundOneUntilBoxesStop() {
        activity = Robolectric.buildActivity(LevelPizzaInABox.class).setup().get();
        activity.findViewById(R.id.rlFragLevelTwoDescriptionMainLayout).performClick();
        // A zero-length idle runs only the tasks already due, so the card tap's transaction and
        // the pizza reveal happen before the scan without moving the clock.
        idleFor(Duration.ZERO);
        for (int i = 0; i < 3; i++) {
            // If several pizzas were visible the last one would win; the assert below only
            // requires that at least one was.
            if (activity.findViewById(PIZZAS[i]).getVisibility() == View.VISIBLE) {
                pizzaBox = i;
            }
        }
        assertTrue("pizza shown in one box", pizzaBox >= 0);
        // While the pizza shows, the box has no click listener, so a tap at this point would do
        // nothing.
        assertFalse(activity.findViewById(BOXES[pizzaBox]).hasOnClickListeners());

        // Five seconds of looper time covers round one's reveal and swaps, after which the pizza
        // is hidden and boxes take taps.
        idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, activity.findViewById(PIZZAS[pizzaBox]).getVisibility());
        assertTrue(activity.findViewById(BOXES[pizzaBox]).hasOnClickListeners());
    }

    private void idleFor(Duration duration) {
        // The main looper is paused under Robolectric, so advancing its clock runs the posted
        // tasks and animation frames that fall due in that span.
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
        // One won round adds 25 to totalLevelScore; five rounds give the 125 checked later.
        assertEquals(25, AppSP.getInstance(activity).readInt("totalLevelScore"));
    }

    @Test
    public void aWrongBoxShowsTheFailedScreen() {
        playRoundOneUntilBoxesStop();
        // Adding one modulo 3 always picks another box, for example 2 becomes 0.
        activity.findViewById(BOXES[(pizzaBox + 1) % 3]).performClick();
        // Six seconds let the wrong-box animations finish before the cover accepts the tap.
        idleFor(Duration.ofSeconds(6));
        activity.findViewById(R.id.rlTimeOutScreen).performClick();
        idleFor(Duration.ofSeconds(1));

        Fragment shown = shownFragment();
        assertTrue(shown instanceof FragmentLevelTwelveFailed);
        assertEquals(1, shown.getArguments().getInt("levelRound"));
        assertEquals(1, shown.getArguments().getInt("roundFailReason"));
    }

    /** Starts the level as the menu does, with these stored totals. */
    private void startLevel(int stars, int brains) {
        // The totals are saved before the activity is built so that it reads them when it is
        // created.
        sp = AppSP.getInstance(RuntimeEnvironment.getApplication());
        sp.savePreferences("totalNoOfStars", stars);
        sp.savePreferences("totalNoOfBrains", brains);
        activity = Robolectric.buildActivity(LevelPizzaInABox.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idleFor(Duration.ZERO);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the round from its card, notes the box shown with the pizza and lets the shuffle end. */
    private void openRoundAndFollowThePizza() {
        click(R.id.rlFragLevelTwoDescriptionMainLayout);
        // Reset each round so a box left over from the previous round cannot satisfy the assert.
        pizzaBox = -1;
        for (int i = 0; i < 3; i++) {
            if (activity.findViewById(PIZZAS[i]).getVisibility() == View.VISIBLE) {
                pizzaBox = i;
            }
        }
        assertTrue("pizza shown in one box", pizzaBox >= 0);
        // 1.5 s with the pizza shown, then up to 10 swaps; round 3's 7 of 500 ms take longest.
        idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void fiveRoundsWonGiveFiveStarsAndOpenLevelThirteen() throws Exception {
        startLevel(50, 10);
        for (int round = 1; round <= 5; round++) {
            assertEquals("Round " + round + " of 5", text(R.id.tvLevelTwoRoundCount));
            openRoundAndFollowThePizza();
            click(BOXES[pizzaBox]);
            // One second lets the next round's description card replace the finished round before
            // the loop reads its round text.
            idleFor(Duration.ofSeconds(1));
        }

        assertTrue(shownFragment() instanceof FragmentLevelTwelvePassed);
        assertEquals(125, sp.readInt("totalLevelScore"));
        assertEquals(5, sp.readInt("levelTwelveStars"));
        // 50 seeded stars plus the 5 earned make 55; brains likewise go from 10 to 15.
        assertEquals(55, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        // 55 stars is level 13's threshold (menu position 12).
        click(R.id.btnNextLevel);
        assertEquals(LevelTapRightColorButton.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeRunningOutInRoundOneSaysTimeIsUpAndPassingTheLevelCosts250Brains() throws Exception {
        startLevel(50, 300);
        openRoundAndFollowThePizza();

        // Round one's clock runs out in real time (15 s on the timer).
        View cover = activity.findViewById(R.id.rlTimeOutScreen);
        // At most 1200 steps of 50 ms, about 60 s. The sleep lets the real-time timer run, and the
        // zero idle delivers its posted updates.
        for (int i = 0; i < 1200 && cover.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idleFor(Duration.ZERO);
        }
        assertEquals("the round's time did not run out", View.VISIBLE, cover.getVisibility());
        // The cross drops, "Oops" stands up, and a second later the cover takes the tap.
        idleFor(Duration.ofSeconds(4));
        click(R.id.rlTimeOutScreen);

        assertTrue(shownFragment() instanceof FragmentLevelTwelveFailed);
        assertEquals("Round 1 of 5", text(R.id.tvRoundCount));
        assertEquals("Time is up!", text(R.id.tvFail));

        // Save me, pass the level: 250 brains, then the passed screen at full score.
        click(R.id.btnSaveMe);
        // The save-me dialog is not part of the activity's views, so it is reached through the
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlPassLevel).performClick();
        idleFor(Duration.ZERO);
        assertTrue(shownFragment() instanceof FragmentLevelTwelvePassed);
        assertEquals(5, sp.readInt("levelTwelveStars"));
        assertEquals(55, sp.readInt("totalNoOfStars"));
        // 300 brains minus 250 to pass the level, plus 5 for the full score, leaves 55.
        assertEquals(300 - 250 + 5, sp.readInt("totalNoOfBrains"));
    }
}
