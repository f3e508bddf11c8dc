/*
 * Plays the level where 24 numbered tiles are tapped in order: 1 up to 24 in round one, 24 down to
 * 1 in round two. Tiles are found by the number they show, not by position. The tests cover a fast
 * win with a pause through the back key, and a wrong first tap followed by a retry that costs two
 * brains.
 */
package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlalin.brainskillgames.Fragments.LevelTwo.FragmentLevelTwoDiscription;
import com.torlalin.brainskillgames.Fragments.LevelTwo.FragmentLevelTwoFailed;
import com.torlalin.brainskillgames.Fragments.LevelTwo.FragmentLevelTwoPassed;
import com.torlalin.brainskillgames.Helper.Global;

import org.junit.Test;

public class LevelTapNumbersByOrderTest extends LevelTest {

    /** Taps the card, waits until the round's timer has started (a win at 0 scores nothing). */
    private void openRound() throws InterruptedException {
        click(R.id.rlFragLevelTwoDescriptionMainLayout);
        ProgressBar timer = level.findViewById(R.id.progressbar);
        // Polls for at most about 1000 sleeps of 1 ms with a looper run after each; the assertion
        // below fails if the bar never moved.
        for (int i = 0; i < 1000 && timer.getProgress() == 0; i++) {
            Thread.sleep(1);
            idle();
        }
        assertTrue("the round's timer runs", timer.getProgress() > 0);
    }

    /** Taps the tile of this round ("One" or "Two") that shows the number. */
    private void tapTile(String round, int number) {
        for (int i = 1; i <= 24; i++) {
            TextView tile = level.findViewById(id("tvLevelTwoRound" + round + i));
            // The text is compared with the number's decimal form, so "12" matches only 12, and
            // the first tile showing it is clicked.
            if (tile.getText().toString().equals(String.valueOf(number))) {
                click(id("rlLevelTwoRound" + round + i));
                return;
            }
        }
        throw new AssertionError("no tile shows " + number);
    }

    private int id(String name) {
        return level.getResources().getIdentifier(name, "id", level.getPackageName());
    }

    private void pressBack() {
        // Both the down and up events are sent, as a real back press produces.
        level.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        level.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void bothOrdersTappedFastEarnFiveStarsAfterAPause() throws Exception {
        start(LevelTapNumbersByOrder.class, 4, 7);
        assertEquals("Level 2", text(R.id.tvLevelTwoID));
        assertEquals("Round 1 of 2", text(R.id.tvLevelTwoRoundCount));
        openRound();
        for (int n = 1; n <= 12; n++) {
            tapTile("One", n);
        }
        // The back key pauses the round; resume lets it go on.
        pressBack();
        // Global.isRunning is the flag LevelTest's setProgress also clears to hold the timer; back
        // clears it and Resume sets it again.
        assertFalse(Global.isRunning());
        clickInDialog(R.id.btnDialogExitResume);
        assertTrue(Global.isRunning());
        for (int n = 13; n <= 24; n++) {
            tapTile("One", n);
        }

        assertTrue(shown() instanceof FragmentLevelTwoDiscription);
        assertEquals("Congrats!", text(R.id.tvLevelTwoID));
        assertEquals("Round 2 of 2", text(R.id.tvLevelTwoRoundCount));
        openRound();
        for (int n = 24; n >= 1; n--) {
            tapTile("Two", n);
        }

        assertTrue(shown() instanceof FragmentLevelTwoPassed);
        // With 4 stored stars, earning 5 gives 9; 7 brains plus 5 earned give 12.
        assertEquals(50, sp.readInt("totalLevelScore"));
        assertEquals(5, sp.readInt("levelTwoStars"));
        assertEquals(9, sp.readInt("totalNoOfStars"));
        assertEquals(12, sp.readInt("totalNoOfBrains"));
    }

    @Test
    public void aWrongTileFailsRoundOneAndRetryingItCostsTwoBrains() throws Exception {
        start(LevelTapNumbersByOrder.class, 0, 10);
        openRound();
        // Round one starts at 1, so 2 as the first tap is out of order.
        tapTile("One", 2);
        // Red and green for 2 s, then the cross drops and "Oops" stands up.
        idleFor(5000);
        click(R.id.rlTimeOutScreen);

        assertTrue(shown() instanceof FragmentLevelTwoFailed);
        assertEquals("Round 1 of 2", text(R.id.tvRoundCount));
        assertEquals("You tapped the wrong number", text(R.id.tvFail));

        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlRetryRound);
        // The retry takes 2 of the 10 brains and returns to round one's card.
        assertEquals(8, sp.readInt("totalNoOfBrains"));
        assertTrue(shown() instanceof FragmentLevelTwoDiscription);
        assertEquals("Round 1 of 2", text(R.id.tvLevelTwoRoundCount));
    }
}
