/*
 * Plays the level of tapping numbered tiles in ascending order through Robolectric, using
 * LevelTest to start the activity and tap its screens. openRound opens a round from its card and
 * waits for the round's progress bar to move. It then maps each tile's shown number to its view in
 * a TreeMap, so tapAscending can tap smallest first just by walking the map. The tests cover a
 * full win with share, a wrong tap with a paid retry, a time-out, and a pause and resume after a
 * won round.
 */
package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torlalin.brainskillgames.Fragments.LevelNine.FragmentLevelNineFailed;
import com.torlalin.brainskillgames.Fragments.LevelNine.FragmentLevelNinePassed;
import com.torlalin.brainskillgames.Fragments.LevelNine.FragmentLevelNineRoundOne;
import com.torlalin.brainskillgames.Fragments.LevelNine.FragmentLevelNineRoundTwo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

/** Level 8 (menu position 7): tap 24 numbers in ascending order, by twos then by threes. */
public class LevelTapNumberByTwosTest extends LevelTest {

    /**
     * Looks a view up by its resource name, so the numbered tile ids can be built in a loop.
     */
    private View view(String name) {
        return level.findViewById(level.getResources().getIdentifier(name, "id", level.getPackageName()));
    }

    /**
     * Opens the round from its card, waits for its timer and returns its tiles by the number they
     * show, smallest first.
     */
    private TreeMap<Integer, View> openRound(String card) throws InterruptedException {
        assertEquals(card, text(R.id.tvLevelTwoRoundCount));
        click(R.id.rlFragLevelTwoDescriptionMainLayout);
        // waitFor fails the test with this message if the bar is still at 0 after 5 s of real
        // time.
        waitFor("the round's timer runs", 5_000,
                () -> ((ProgressBar) level.findViewById(R.id.progressbar)).getProgress() > 0);
        TreeMap<Integer, View> tiles = new TreeMap<>();
        // Both rounds are read through the RoundOne ids, so round two's screen uses the same
        // names. Integer.valueOf throws on non-numeric text, and two tiles showing one number
        // would keep only the later view.
        for (int i = 1; i <= 24; i++) {
            String number = ((TextView) view("tvLevelTwoRoundOne" + i)).getText().toString();
            tiles.put(Integer.valueOf(number), view("rlLevelTwoRoundOne" + i));
        }
        return tiles;
    }

    /**
     * TreeMap.values() iterates in ascending key order, so the taps follow the numbers from
     * smallest to largest, and the looper runs once after all of them.
     */
    private void tapAscending(TreeMap<Integer, View> tiles) {
        for (View tile : tiles.values()) {
            tile.performClick();
        }
        idle();
    }

    @Test
    public void twoQuickRoundsGiveFiveStarsAndUnlockLevelNine() throws Exception {
        start(LevelTapNumberByTwos.class, 32, 10);
        // A replay that beats 2 stored stars adds only the gain to the total.
        sp.savePreferences("levelEightStars", 2);
        assertEquals("Level 8", text(R.id.tvLevelTwoID));

        TreeMap<Integer, View> byTwos = openRound("Round 1 of 2");
        // This is the largest of the 24 numbers, as 24 numbers stepping by two from 1 would give:
        // 1 + 2 × 23 = 47, and by threes 1 + 3 × 23 = 70.
        assertEquals(47, (int) byTwos.lastKey());
        tapAscending(byTwos);
        assertEquals("Congrats!", text(R.id.tvLevelTwoID));
        TreeMap<Integer, View> byThrees = openRound("Round 2 of 2");
        assertEquals(70, (int) byThrees.lastKey());
        tapAscending(byThrees);

        assertTrue(shown() instanceof FragmentLevelNinePassed);
        assertEquals(5, sp.readInt("levelEightStars"));
        // 32 stored + a gain of 5 − 2 = 35; brains go from 10 to 10 + 5 = 15.
        assertEquals(35, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        // Share hands a screenshot of the score to Android's chooser.
        click(R.id.btnShareLevel);
        // The chooser intent wraps the real share intent in EXTRA_INTENT.
        Intent chooser = shadowOf(level).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // A non-zero file length shows the screenshot was actually written before sharing.
        assertTrue(new File(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()).length() > 0);

        // 35 stars unlock the next level, LevelChooseRightOrWrongStatement.
        click(R.id.btnNextLevel);
        assertEquals(LevelChooseRightOrWrongStatement.class, nextStarted());
    }

    @Test
    public void aWrongNumberFailsRoundTwoAndRetryingItCostsTwoBrains() throws Exception {
        start(LevelTapNumberByTwos.class, 30, 10);
        tapAscending(openRound("Round 1 of 2"));
        TreeMap<Integer, View> tiles = openRound("Round 2 of 2");
        Fragment round = shown();
        assertTrue(round instanceof FragmentLevelNineRoundTwo);

        // The last entry holds the largest number, so this first tap breaks the ascending order.
        tiles.lastEntry().getValue().performClick();
        // The right tile flashes for 2 s, then the cross and "oops" animations; then the cover
        // takes the tap.
        idleFor(7_000);
        click(R.id.rlTimeOutScreen);

        assertTrue(shown() instanceof FragmentLevelNineFailed);
        assertEquals("Round 2 of 2", text(R.id.tvRoundCount));
        assertEquals("You tapped the wrong number", text(R.id.tvFail));
        // The failed round's timer has ended, so it cannot run on into the retried round.
        Thread timer = timerOf(round);
        timer.join(2_000);
        assertFalse("the failed round's timer still runs", timer.isAlive());

        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlRetryRound);
        assertEquals(8, sp.readInt("totalNoOfBrains"));
        assertEquals("Congrats!", text(R.id.tvLevelTwoID));
        assertEquals("Round 2 of 2", text(R.id.tvLevelTwoRoundCount));
    }

    @Test
    public void roundOneTimesOutToATouchableCoverAndTheTimeOutText() throws Exception {
        start(LevelTapNumberByTwos.class, 30, 10);
        openRound("Round 1 of 2");
        assertTrue(shown() instanceof FragmentLevelNineRoundOne);
        // Moving progress close to the time-out lets the round end within the 5 s wait below.
        setProgress(shown(), 59_900);

        View cover = level.findViewById(R.id.rlTimeOutScreen);
        waitFor("time runs out", 5_000, () -> cover.getVisibility() == View.VISIBLE);
        // The cross and "oops" animations, then the cover takes the tap.
        idleFor(5_000);
        assertTrue(cover.hasOnClickListeners());
        // FLAG_NOT_TOUCHABLE must be clear on the window, or the cover's tap could not reach it.
        assertTrue("the window still blocks touches", touchable());
        click(R.id.rlTimeOutScreen);

        assertTrue(shown() instanceof FragmentLevelNineFailed);
        assertEquals("Round 1 of 2", text(R.id.tvRoundCount));
        assertEquals("You didn't tap any number in time", text(R.id.tvFail));
    }

    @Test
    public void aWonRoundsTimerDoesNotRunOnAfterAPauseAndResume() throws Exception {
        start(LevelTapNumberByTwos.class, 30, 10);
        tapAscending(openRound("Round 1 of 2"));
        TreeMap<Integer, View> tiles = openRound("Round 2 of 2");
        Fragment round = shown();
        Thread timer = timerOf(round);
        List<Throwable> uncaught = new ArrayList<>();
        // An exception on the timer thread would not fail the JUnit test by itself, so the handler
        // collects it for the check after the join.
        timer.setUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        tapAscending(tiles);
        assertTrue(shown() instanceof FragmentLevelNinePassed);

        // Leaving for the Share chooser and coming back, with the old round near its time-out.
        setProgress(round, 59_990);
        // The controller runs the pause and resume callbacks a trip to the chooser would; the old
        // timer, set near its end, must not then time out into the Passed screen.
        controller.pause();
        controller.resume();
        timer.join(2_000);
        idle();
        assertFalse("the won round's timer still runs", timer.isAlive());
        assertTrue("the won round's timer failed: " + uncaught, uncaught.isEmpty());
        assertTrue(shown() instanceof FragmentLevelNinePassed);
    }
}
