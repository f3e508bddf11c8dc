package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlalin.brainskillgames.Fragments.Level_18.Level_18Description;
import com.torlalin.brainskillgames.Fragments.Level_18.Level_18Failed;
import com.torlalin.brainskillgames.Fragments.Level_18.Level_18Passed;
import com.torlalin.brainskillgames.Fragments.Level_18.Level_18Round1;

import org.junit.Test;

public class Level_18Test extends LevelTest {

    /** Waits (real time, bounded) until the round's timer has started counting. */
    private void waitForTimer() throws Exception {
        long end = System.currentTimeMillis() + 5_000;
        while (shown().getClass().getField("progressState").getInt(shown()) == 0) {
            assertTrue("the round's timer did not start", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Taps the bulbs in turn, each id a bulb as the player sees it (lit or not). */
    private void tap(int... bulbs) {
        for (int bulb : bulbs) {
            click(bulb);
        }
    }

    @Test
    public void lightingAllBulbsInBothRoundsWinsFiveStars() throws Exception {
        start(Level_18.class, 80, 10);
        assertEquals("Level 18", text(R.id.tvLevelTwoID));
        click(R.id.rlFragLevelTwoDescriptionMainLayout);

        waitForTimer();
        tap(R.id.bulb_off1, R.id.bulb_off2, R.id.bulb_off3, R.id.bulb_off4, R.id.bulb_off9);
        // The won round's timer stops, so it cannot end round 2's.
        Thread timer = Level_18Round1.mThread;
        timer.join(2_000);
        assertFalse("round 1's timer still runs", timer.isAlive());
        assertTrue(shown() instanceof Level_18Description);
        assertEquals("Round 2 of 2", text(R.id.tvLevelTwoRoundCount));
        click(R.id.rlFragLevelTwoDescriptionMainLayout);

        waitForTimer();
        tap(R.id.bulb_off2, R.id.bulb_off3, R.id.bulb_on5, R.id.bulb_off1, R.id.bulb_off11, R.id.bulb_off4);
        assertTrue(shown() instanceof Level_18Passed);
        // Two fast rounds score 25 each: 50 / 5 = 10, five stars and five brains.
        assertEquals(5, sp.readInt("level18Stars"));
        assertEquals(85, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        // 85 stars unlock level 19 (menu position 18).
        click(R.id.btnNextLevel);
        assertEquals(Level_19.class, nextStarted());
    }

    @Test
    public void timeRunningOutFailsRoundOneAndPassingItCostsNinetyBrains() throws Exception {
        start(Level_18.class, 80, 100);
        click(R.id.rlFragLevelTwoDescriptionMainLayout);

        // No bulb tapped: the round's timer runs the bar full (at least 12 s).
        Thread timer = Level_18Round1.mThread;
        timer.join(60_000);
        assertFalse("the round's time did not run out", timer.isAlive());
        // The cross drops, "tap to continue" rolls in and out, then the cover takes taps.
        idleFor(5_000);
        click(R.id.rlTimeOutScreenL3);
        assertTrue(shown() instanceof Level_18Failed);
        assertEquals("Round 1 of 2", text(R.id.tvRoundCount));
        assertEquals("You didn't Light Up all Bulbs in time", text(R.id.tvFail));

        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlPassRound);
        assertEquals(10, sp.readInt("totalNoOfBrains"));
        assertTrue(shown() instanceof Level_18Description);
        assertEquals("Round 2 of 2", text(R.id.tvLevelTwoRoundCount));
    }
}
