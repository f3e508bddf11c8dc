/*
 * Plays level 3 by reading the meter's true value from one progress bar and typing a guess on the
 * keypad. On easy, a guess 10 off still wins all three rounds. On medium, a guess 7 off fails
 * round 1, and buying the level pass then costs brains. The timer bar must have moved before a
 * guess is typed, since a win at 0 scores nothing.
 */
package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.torlalin.brainskillgames.Fragments.LevelFour.FragmentLevelFourFailed;
import com.torlalin.brainskillgames.Fragments.LevelFour.FragmentLevelFourPassed;

import org.junit.Test;

public class LevelGuessMeterValuesTest extends LevelTest {

    /** The keypad: digit d is on KEYS[d] (0 on btn11). */
    private static final int[] KEYS = {R.id.btn11, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    /** Taps the card, waits until the round's timer has started (a win at 0 scores nothing). */
    private int openRoundAndReadMeter() throws InterruptedException {
        click(R.id.rlFragLevelTwoDescriptionMainLayout);
        ProgressBar timer = level.findViewById(R.id.progressbartimer);
        for (int i = 0; i < 1000 && timer.getProgress() == 0; i++) {
            Thread.sleep(1);
            idle();
        }
        assertTrue("the round's timer runs", timer.getProgress() > 0);
        // The meter bar's progress is the value the round asks for; it is read only once the timer
        // bar has moved.
        return ((ProgressBar) level.findViewById(R.id.progressbar)).getProgress();
    }

    private void answer(int guess) {
        for (char digit : String.valueOf(guess).toCharArray()) {
            // digit - '0' turns a character into its key index, so 47 taps btn4 then btn7 before
            // btn12 submits; the guess must not be negative, because '-' would give an index
            // outside KEYS.
            click(KEYS[digit - '0']);
        }
        click(R.id.btn12);
    }

    @Test
    public void threeEasyGuessesEarnFiveStarsAndUnlockLevelFour() throws Exception {
        start(LevelGuessMeterValues.class, 5, 0);
        clickInDialog(R.id.rlEasy);
        assertEquals("Level 3", text(R.id.tvLevelTwoID));
        for (int round = 1; round <= 3; round++) {
            assertEquals("Round " + round + " of 3", text(R.id.tvLevelTwoRoundCount));
            int meter = openRoundAndReadMeter();
            assertEquals("Round " + round + " of 3", text(R.id.tvRoundPrompt));
            // Off by 10: still right on easy.
            answer(meter >= 10 ? meter - 10 : meter + 10);
        }

        assertTrue(shown() instanceof FragmentLevelFourPassed);
        assertEquals(75, sp.readInt("totalLevelScore"));
        assertEquals(5, sp.readInt("levelThreeStars"));
        assertEquals(10, sp.readInt("totalNoOfStars"));
        assertEquals(5, sp.readInt("totalNoOfBrains"));
        // 10 stars unlock the next position's level.
        click(R.id.btnNextLevel);
        assertEquals(LevelHowManyTimesPictureAppears.class, nextStarted());
    }

    @Test
    public void aMediumGuessOffBySevenFailsAndPassLevelCosts250() throws Exception {
        start(LevelGuessMeterValues.class, 0, 300);
        clickInDialog(R.id.rlMedium);
        int meter = openRoundAndReadMeter();
        // Moves 7 away without going below 0: a meter of 3 gives 10, and a meter of 40 gives 33.
        int guess = meter >= 7 ? meter - 7 : meter + 7;
        answer(guess);
        // The cross drops, "Oops" stands up, and a second later the tap prompt shows.
        idleFor(5000);
        click(R.id.rlTimeOutScreen);

        assertTrue(shown() instanceof FragmentLevelFourFailed);
        assertEquals("Round 1 of 3", text(R.id.tvRoundCount));
        assertEquals("You wrote " + guess + "% but the correct answer was " + meter + "%", text(R.id.tvFail));
        assertEquals("The difference cannot be bigger than 6%", text(R.id.tvYouCanDoIt));

        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlPassLevel);
        assertTrue(shown() instanceof FragmentLevelFourPassed);
        assertEquals(5, sp.readInt("levelThreeStars"));
        // The 300 brains lose 250 for the pass and gain the 5 the pass awards, leaving 55.
        assertEquals(300 - 250 + 5, sp.readInt("totalNoOfBrains"));
    }
}
