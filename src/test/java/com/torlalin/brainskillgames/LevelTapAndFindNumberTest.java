package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ProgressBar;

import com.torlalin.brainskillgames.Fragments.LevelOne.FragmentLevelOneDescription;
import com.torlalin.brainskillgames.Fragments.LevelOne.FragmentLevelOneRoundTwoFailed;
import com.torlalin.brainskillgames.Fragments.LevelOne.FragmentLevelOneRoundTwoPassed;

import org.junit.Test;

public class LevelTapAndFindNumberTest extends LevelTest {

    /** The number to find in rounds 1 to 4, as the description cards name it. */
    private static final String[] TARGETS = {"1", "3", "5", "0"};

    /** Taps the card, waits until the round's timer has started (a tap at 0 scores nothing). */
    private void openRound(int round) throws InterruptedException {
        assertEquals("Round " + round + " of 4", text(R.id.tvLevelOneRoundCount));
        click(R.id.rlFragLevelOneDescriptionMainLayout);
        ProgressBar timer = level.findViewById(R.id.progressBarLevelOneRoundOne);
        for (int i = 0; i < 1000 && timer.getProgress() == 0; i++) {
            Thread.sleep(1);
            idle();
        }
        assertTrue("the round's timer runs", timer.getProgress() > 0);
    }

    /** The grid button of this round that shows the given text (or, with mine false, does not). */
    private Button gridButton(int round, String target, boolean mine) {
        String prefix = round == 2 ? "btnLevelOneRoundTwo" : "btnLevelOneRoundOne";
        for (int i = 1; i <= 84; i++) {
            Button button = level.findViewById(level.getResources().getIdentifier(prefix + i, "id", level.getPackageName()));
            if (button.getText().toString().equals(target) == mine) {
                return button;
            }
        }
        throw new AssertionError("no button for " + target);
    }

    private void winRound(int round) throws InterruptedException {
        openRound(round);
        gridButton(round, TARGETS[round - 1], true).performClick();
        idle();
    }

    @Test
    public void fourNumbersFoundFastEarnFiveStars() throws Exception {
        start(LevelTapAndFindNumber.class, 3, 10);
        // A replay that beats 2 stored stars adds only the gain to the total.
        sp.savePreferences("levelOneStars", 2);
        assertEquals("Level 1", text(R.id.tvLevelOneID));
        for (int round = 1; round <= 4; round++) {
            winRound(round);
            if (round < 4) {
                assertEquals("Congrats!", text(R.id.tvLevelOneID));
            }
        }

        assertTrue(shown() instanceof FragmentLevelOneRoundTwoPassed);
        assertEquals("Round 4 of 4", text(R.id.tvRoundCount));
        assertEquals(100, sp.readInt("totalLevelScore"));
        assertEquals(5, sp.readInt("levelOneStars"));
        assertEquals(6, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));
    }

    @Test
    public void aWrongNumberInRoundThreeThenPassRoundLeadsToRoundFour() throws Exception {
        // Exactly the 90 brains that passing a round costs.
        start(LevelTapAndFindNumber.class, 0, 90);
        winRound(1);
        winRound(2);
        openRound(3);
        gridButton(3, TARGETS[2], false).performClick();
        // Red and green for 1.5 s, then the cross, "Oops" and the tap prompt roll in.
        idleFor(6000);
        click(R.id.rlResultLevelOneRoundOne);
        idleFor(2000);

        assertTrue(shown() instanceof FragmentLevelOneRoundTwoFailed);
        assertEquals("Round 3 of 4", text(R.id.tvRoundCount));
        assertEquals("You tapped the wrong number", text(R.id.tvFail));

        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlPassRound);
        assertEquals(0, sp.readInt("totalNoOfBrains"));
        assertTrue(shown() instanceof FragmentLevelOneDescription);
        assertEquals("Round 4 of 4", text(R.id.tvLevelOneRoundCount));
    }
}
