package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.torlalin.brainskillgames.Fragments.Level_20.Level20_Failed;
import com.torlalin.brainskillgames.Fragments.Level_20.Level20_Passed;
import com.torlalin.brainskillgames.Fragments.Level_20.Level20_Round1;
import com.torlalin.brainskillgames.Fragments.Level_20.Level_20Description;

import org.junit.Test;

public class Level_20Test extends LevelTest {

    /**
     * Opens the round from its card, taps its picture the number of times the card asked for
     * (stored under targetKey) plus extra, and lets the round's timer run the bar full.
     */
    private void playRound(int picture, String targetKey, int extra) throws Exception {
        click(R.id.rlFragLevelTwoDescriptionMainLayout);
        Thread timer = (Thread) shown().getClass().getField("mThread").get(null);
        View view = level.findViewById(picture);
        for (int tap = 0; tap < sp.readInt(targetKey) + extra; tap++) {
            view.performClick();
        }
        timer.join(30_000);
        assertFalse("the round's time did not run out", timer.isAlive());
        idle();
    }

    @Test
    public void tappingEachPictureTheAskedNumberOfTimesWinsFiveStars() throws Exception {
        start(Level_20.class, 90, 10);
        assertEquals("Level 20", text(R.id.tvLevelTwoID));

        // Back in round 1, then restart from the pause dialog: the left round's timer ends.
        click(R.id.rlFragLevelTwoDescriptionMainLayout);
        Thread left = Level20_Round1.mThread;
        level.onBackPressed();
        clickInDialog(R.id.btnDialogExitRestart);
        left.join(2_000);
        assertFalse("the left round's timer still runs", left.isAlive());
        assertTrue(shown() instanceof Level_20Description);
        assertEquals("Round 1 of 4", text(R.id.tvLevelTwoRoundCount));

        playRound(R.id.img_apple, "randomValue", 0);
        assertEquals("Round 2 of 4", text(R.id.tvLevelTwoRoundCount));
        playRound(R.id.water_melon, "randomValue2", 0);
        assertEquals("Round 3 of 4", text(R.id.tvLevelTwoRoundCount));
        playRound(R.id.strawberry, "randomValue3", 0);
        assertEquals("Round 4 of 4", text(R.id.tvLevelTwoRoundCount));
        playRound(R.id.orange, "randomValue4", 0);

        assertTrue(shown() instanceof Level20_Passed);
        // Four rounds of 25: 100 / 5 = 20, five stars and five brains.
        assertEquals(5, sp.readInt("level20Stars"));
        assertEquals(95, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        click(R.id.btnReplayRound);
        assertEquals(Level_20.class, nextStarted());
    }

    @Test
    public void oneTapTooManyFailsRoundTwoAndPassingTheLevelCostsTwoHundredFifty() throws Exception {
        start(Level_20.class, 90, 300);
        playRound(R.id.img_apple, "randomValue", 0);
        playRound(R.id.water_melon, "randomValue2", 1);

        // The cross stands up, then taps on the cover are let through 500 ms later.
        idleFor(3_000);
        click(R.id.rlTimeOutScreenL3);
        assertTrue(shown() instanceof Level20_Failed);
        assertEquals("Round 2 of 4", text(R.id.tvRoundCount));

        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlPassLevel);
        assertTrue(shown() instanceof Level20_Passed);
        // Passing the level counts as the full score: 100 / 5 = 20, five stars and five brains.
        assertEquals(5, sp.readInt("level20Stars"));
        assertEquals(95, sp.readInt("totalNoOfStars"));
        assertEquals(300 - 250 + 5, sp.readInt("totalNoOfBrains"));
    }
}
