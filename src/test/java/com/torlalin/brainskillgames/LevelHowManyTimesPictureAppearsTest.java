package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import com.torlalin.brainskillgames.Fragments.LevelFive.FragmentLevelFiveDescription;
import com.torlalin.brainskillgames.Fragments.LevelFive.FragmentLevelFiveFailed;
import com.torlalin.brainskillgames.Fragments.LevelFive.FragmentLevelFivePassed;
import com.torlalin.brainskillgames.Fragments.LevelFive.FragmentLevelFiveRoundOne;
import com.torlalin.brainskillgames.Fragments.LevelFive.FragmentLevelFiveRoundTwo;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

@Config(shadows = LevelHowManyTimesPictureAppearsTest.RealViewAnimator.class)
public class LevelHowManyTimesPictureAppearsTest extends LevelTest {

    /**
     * Robolectric's own ViewAnimator shadow swaps children without playing their in-animation, and
     * the level moves on from the pictures only when that animation ends; this empty shadow lets
     * the real ViewFlipper code run.
     */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    /** The keypad: digit d is on KEYS[d] (0 on btn11). */
    private static final int[] KEYS = {R.id.btn11, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    /**
     * Taps the card, lets the ten pictures slide by (one a second), and waits until the answer
     * screen's timer has started (a win at 0 scores nothing). Returns the count the round asks for.
     */
    private int openRoundAndWatchPictures(int timerId) throws InterruptedException {
        // Robolectric adds the window without marking the app visible, and a ViewFlipper flips
        // only in a visible window.
        level.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        click(R.id.rlFragLevelFiveDescriptionMainLayout);
        idleFor(12_000);
        ProgressBar timer = level.findViewById(timerId);
        for (int i = 0; i < 1000 && timer.getProgress() == 0; i++) {
            Thread.sleep(1);
            idle();
        }
        assertTrue("the round's timer runs", timer.getProgress() > 0);
        return shown().getArguments().getInt("selectedImageCount");
    }

    private void answer(int count) {
        for (char digit : String.valueOf(count).toCharArray()) {
            click(KEYS[digit - '0']);
        }
        click(R.id.btn12);
    }

    @Test
    public void twoRightCountsEarnFiveStarsAndUnlockLevelFive() throws Exception {
        start(LevelHowManyTimesPictureAppears.class, 10, 1);
        assertEquals("Level 4", text(R.id.tvLevelFiveID));
        assertEquals("Round 1 of 2", text(R.id.tvLevelFiveRoundCount));
        int count = openRoundAndWatchPictures(R.id.progressbar_p);
        assertTrue(shown() instanceof FragmentLevelFiveRoundOne);
        answer(count);

        assertTrue(shown() instanceof FragmentLevelFiveDescription);
        assertEquals("Congrats!", text(R.id.tvLevelFiveID));
        assertEquals("Round 2 of 2", text(R.id.tvLevelFiveRoundCount));
        count = openRoundAndWatchPictures(R.id.progressbar);
        assertTrue(shown() instanceof FragmentLevelFiveRoundTwo);
        // The back key pauses the round's timer until resume.
        level.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        level.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        ProgressBar timer = level.findViewById(R.id.progressbar);
        Thread.sleep(20);
        idle();
        int paused = timer.getProgress();
        Thread.sleep(100);
        idle();
        assertEquals(paused, timer.getProgress());
        clickInDialog(R.id.btnDialogExitResume);
        answer(count);

        assertTrue(shown() instanceof FragmentLevelFivePassed);
        assertEquals("Level 4", text(R.id.tvLevelNumber));
        assertEquals(50, sp.readInt("totalLevelScore"));
        assertEquals(5, sp.readInt("levelFourStars"));
        assertEquals(15, sp.readInt("totalNoOfStars"));
        assertEquals(6, sp.readInt("totalNoOfBrains"));
        // 15 stars unlock the next position's level.
        click(R.id.btnNextLevel);
        assertEquals(LevelTapFaces.class, nextStarted());
    }

    @Test
    public void aWrongCountFailsRoundOneAndPassRoundIsRefusedWithFiftyBrains() throws Exception {
        start(LevelHowManyTimesPictureAppears.class, 10, 50);
        int count = openRoundAndWatchPictures(R.id.progressbar_p);
        answer(count + 1);
        // The cross drops, "Oops" stands up, and a second later the tap prompt shows.
        idleFor(5000);
        click(R.id.rlTimeOutScreen);

        assertTrue(shown() instanceof FragmentLevelFiveFailed);
        assertEquals("Round 1 of 2", text(R.id.tvRoundCount));
        assertEquals("You entered wrong answer", text(R.id.tvFail));

        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlPassRound);
        assertEquals(50, sp.readInt("totalNoOfBrains"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvNoBrainsPrompt));
        assertTrue(shown() instanceof FragmentLevelFiveFailed);
    }
}
