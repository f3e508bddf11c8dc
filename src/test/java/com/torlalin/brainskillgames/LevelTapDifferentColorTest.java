package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.torlalin.brainskillgames.Fragments.LevelSix.FragmentLevelSixFailed;
import com.torlalin.brainskillgames.Fragments.LevelSix.FragmentLevelSixPassed;
import com.torlalin.brainskillgames.Fragments.LevelSix.FragmentLevelSixRoundOne;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Level 6 (menu position 5): find the tile of a different colour, five rounds. */
public class LevelTapDifferentColorTest extends LevelTest {

    private boolean timerRuns() {
        return ((ProgressBar) level.findViewById(R.id.progressbar)).getProgress() > 0;
    }

    /** Opens the round from its card and waits for its timer to run. */
    private void openRound(String card) throws InterruptedException {
        assertEquals(card, text(R.id.tvLevelSixRoundCount));
        click(R.id.rlFragLevelSixDescriptionMainLayout);
        waitFor("the round's timer runs", 5_000, this::timerRuns);
    }

    /** The one tile whose colour differs from all the others. */
    private View differentTile() {
        View[] tiles = new View[30];
        for (int i = 0; i < 30; i++) {
            tiles[i] = level.findViewById(level.getResources()
                    .getIdentifier("rlLevelSixRoundOne" + (i + 1), "id", level.getPackageName()));
        }
        for (View tile : tiles) {
            int same = 0;
            for (View other : tiles) {
                Drawable.ConstantState a = tile.getBackground().getConstantState();
                if (a == other.getBackground().getConstantState()) {
                    same++;
                }
            }
            if (same == 1) {
                return tile;
            }
        }
        throw new AssertionError("no tile of a different colour");
    }

    @Test
    public void fiveQuickRoundsGiveFiveStarsAndUnlockLevelSeven() throws Exception {
        start(LevelTapDifferentColor.class, 20, 10);
        assertEquals("Level 6", text(R.id.tvLevelSixID));

        // The back key pauses round one; restart goes back to its card and ends that round's timer.
        openRound("Round 1 of 5");
        Fragment paused = shown();
        assertTrue(paused instanceof FragmentLevelSixRoundOne);
        level.onBackPressed();
        idle();
        clickInDialog(R.id.btnDialogExitRestart);
        assertEquals("Level 6", text(R.id.tvLevelSixID));
        Thread pausedTimer = timerOf(paused);
        pausedTimer.join(2_000);
        assertFalse("the restarted round's timer still runs", pausedTimer.isAlive());

        for (int round = 1; round <= 5; round++) {
            openRound("Round " + round + " of 5");
            differentTile().performClick();
            // The tile's Tada animation plays for 500 ms before the next screen.
            idleFor(600);
            if (round < 5) {
                assertEquals("Congrats!", text(R.id.tvLevelSixID));
            }
        }

        assertTrue(shown() instanceof FragmentLevelSixPassed);
        assertEquals(5, sp.readInt("levelSixStars"));
        assertEquals(25, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        // 25 stars unlock the next level, LevelMemorizeTheColorOrder.
        click(R.id.btnNextLevel);
        assertEquals(LevelMemorizeTheColorOrder.class, nextStarted());
    }

    @Test
    public void roundOneTimesOutAndARewardedVideoEarnsOneBrain() throws Exception {
        start(LevelTapDifferentColor.class, 20, 10);
        openRound("Round 1 of 5");

        // No tap: the round's timer runs out in real time (15 s or more).
        View cover = level.findViewById(R.id.rlTimeOutScreen);
        waitFor("time runs out", 60_000, () -> cover.getVisibility() == View.VISIBLE);
        // The cross and "oops" animations, then the cover takes the tap.
        idleFor(5_000);
        click(R.id.rlTimeOutScreen);

        assertTrue(shown() instanceof FragmentLevelSixFailed);
        assertEquals("Round 1 of 5", text(R.id.tvRoundCount));
        assertEquals("You didn't tap any color in time", text(R.id.tvFail));

        // Save me, buy brains: the rewarded video adds one brain and the "earned" dialog opens.
        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlBuyBrains);
        clickInDialog(R.id.btnDialogWatch);
        assertEquals(11, sp.readInt("totalNoOfBrains"));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogWatch));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRightTileTappedAsTimeRunsOutStillAdvancesToATouchableScreen() throws Exception {
        start(LevelTapDifferentColor.class, 20, 10);
        for (int round = 1; round <= 5; round++) {
            openRound("Round " + round + " of 5");
            Fragment playing = shown();
            setProgress(playing, 59_000);
            differentTile().performClick();
            // Had the tap left the timer on, it would run out well before the Tada ends.
            timerOf(playing).join(2_000);
            idleFor(600);
            assertTrue(round < 5 ? "Congrats!".equals(text(R.id.tvLevelSixID)) : shown() instanceof FragmentLevelSixPassed);
            // Long enough for a time-out's animations and its clearing of the touch block.
            idleFor(5_000);
            assertTrue("round " + round + " left the window untouchable", touchable());
        }
    }
}
