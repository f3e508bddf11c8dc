package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import com.torlalin.brainskillgames.Fragments.LevelEight.FragmentLevelEightFailed;
import com.torlalin.brainskillgames.Fragments.LevelEight.FragmentLevelEightPassed;


import org.junit.Test;

/** Level 5 (menu position 4): tap the smiley faces, then the sad ones, then the smiley ones. */
public class LevelTapFacesTest extends LevelTest {

    private int progress() {
        return ((ProgressBar) level.findViewById(R.id.progressbar)).getProgress();
    }

    private View face(int number) {
        return level.findViewById(level.getResources()
                .getIdentifier("rlFace" + number, "id", level.getPackageName()));
    }

    private boolean shows(View view, int drawable) {
        Drawable picture = level.getDrawable(drawable);
        return view.getBackground().getConstantState() == picture.getConstantState();
    }

    /** Taps the round's card, waits for its timer to run, and returns the first face showing picture. */
    private View playRoundFrom(String card, int picture) throws InterruptedException {
        assertEquals(card, text(R.id.tvLevelSixRoundCount));
        click(R.id.rlFragLevelSixDescriptionMainLayout);
        waitFor("the round's timer runs", 5_000, () -> progress() > 0);
        for (int i = 1; i <= 96; i++) {
            if (shows(face(i), picture)) {
                return face(i);
            }
        }
        throw new AssertionError("no face shows that picture");
    }

    /** Taps every face showing picture, as a player does to win the round. */
    private void tapAll(int picture) {
        for (int i = 1; i <= 96; i++) {
            if (shows(face(i), picture)) {
                face(i).performClick();
            }
        }
        idle();
    }

    @Test
    public void threeQuickRoundsGiveFiveStarsAndUnlockLevelSix() throws Exception {
        start(LevelTapFaces.class, 15, 10);
        assertEquals("Level 5", text(R.id.tvLevelSixID));

        playRoundFrom("Round 1 of 3", R.drawable.ic_smile);
        // The back key pauses the round's timer; resume lets it run on.
        level.onBackPressed();
        idle();
        int paused = progress();
        Thread.sleep(300);
        idle();
        assertEquals(paused, progress());
        clickInDialog(R.id.btnDialogExitResume);
        waitFor("the timer runs on after resume", 2_000, () -> progress() > paused);
        tapAll(R.drawable.ic_smile);

        assertEquals("Congrats!", text(R.id.tvLevelSixID));
        playRoundFrom("Round 2 of 3", R.drawable.ic_sad);
        tapAll(R.drawable.ic_sad);
        playRoundFrom("Round 3 of 3", R.drawable.ic_smile);
        tapAll(R.drawable.ic_smile);

        assertTrue(shown() instanceof FragmentLevelEightPassed);
        assertEquals("Round 3 of 3", text(R.id.tvRoundCount));
        assertEquals(5, sp.readInt("levelFiveStars"));
        assertEquals(20, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        // 20 stars unlock the next level, LevelTapDifferentColor.
        click(R.id.btnNextLevel);
        assertEquals(LevelTapDifferentColor.class, nextStarted());
    }

    @Test
    public void aSadFaceInRoundThreeFailsItAndPassingTheRoundCosts90Brains() throws Exception {
        start(LevelTapFaces.class, 15, 200);
        playRoundFrom("Round 1 of 3", R.drawable.ic_smile);
        tapAll(R.drawable.ic_smile);
        playRoundFrom("Round 2 of 3", R.drawable.ic_sad);
        tapAll(R.drawable.ic_sad);

        playRoundFrom("Round 3 of 3", R.drawable.ic_sad).performClick();
        // The cross and "oops" animations, then the cover takes the tap.
        idleFor(5_000);
        click(R.id.rlTimeOutScreen);

        assertTrue(shown() instanceof FragmentLevelEightFailed);
        assertEquals("Round 3 of 3", text(R.id.tvRoundCount));
        assertEquals("You didn't tap smiley face", text(R.id.tvFail));

        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlPassRound);
        // Passing the last round ends the level with the lowest score: one star, one brain.
        assertTrue(shown() instanceof FragmentLevelEightPassed);
        assertEquals(1, sp.readInt("levelFiveStars"));
        assertEquals(200 - 90 + 1, sp.readInt("totalNoOfBrains"));
    }
}
