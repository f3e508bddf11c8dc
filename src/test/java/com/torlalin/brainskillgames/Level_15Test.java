package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlalin.brainskillgames.Fragments.Level_15.FragmentLevel15Failed;
import com.torlalin.brainskillgames.Fragments.Level_15.FragmentLevel15Passed;
import com.torlalin.brainskillgames.Model.Data;

import org.junit.Test;

/**
 * Level 15 (menu position 14, 65 stars): stop a timer at the time the round's card gives. The
 * rounds' timers tick in real time, a millisecond a tick.
 */
public class Level_15Test extends LevelTest {

    /** The timer's second field ("04:45" shows tick 4500 as 45), in ticks. */
    private int ticks(String shown) {
        return Integer.parseInt(shown.substring(shown.indexOf(':') + 1)) * 100;
    }

    /** Reads the target from the round's card, opens the round and stops the timer on it. */
    private void winRound() throws InterruptedException {
        String card = text(R.id.tvLevelTwoDiscription);
        int target = ticks(card.substring(card.indexOf("at ") + 3, card.indexOf('\n')));
        click(R.id.rlFragLevelTwoDescriptionMainLayout);
        for (int i = 0; i < 1000 && ticks(text(R.id.tvTimer)) < target; i++) {
            Thread.sleep(10);
            idle();
        }
        click(R.id.buttonStopTimer);
    }

    @Test
    public void stoppingEachTimerOnTimePassesTheLevelAndSavesItsStars() throws Exception {
        start(Level_15.class, 65, 10);
        assertEquals("Level 15", text(R.id.tvLevelTwoID));
        for (int round = 1; round <= 4; round++) {
            winRound();
            assertEquals("Congrats!", text(R.id.tvLevelTwoID));
            assertEquals("Round " + (round + 1) + " of 5", text(R.id.tvLevelTwoRoundCount));
        }
        winRound();

        assertTrue(shown() instanceof FragmentLevel15Passed);
        assertEquals(125, sp.readInt("totalLevelScore"));
        assertEquals(5, new Data().getData(level).get(14).getNumberOfStars());
        assertEquals(70, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        // 70 stars open menu position 15.
        click(R.id.btnNextLevel);
        assertEquals(Level15TapAnswer.class, nextStarted());
    }

    @Test
    public void stoppingTooEarlyFailsRoundOneAndPassingTheLevelCosts250Brains() {
        start(Level_15.class, 65, 300);
        click(R.id.rlFragLevelTwoDescriptionMainLayout);
        click(R.id.buttonStopTimer);
        // The cover's cross drops and its prompt fades in before it takes the tap.
        idleFor(3000);
        click(R.id.rlTimeOutScreen);

        assertTrue(shown() instanceof FragmentLevel15Failed);
        assertEquals("Round 1 of 5", text(R.id.tvRoundCount));
        assertEquals("Time is up!\nTry again carefully!", text(R.id.tvFail));

        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlPassLevel);
        assertTrue(shown() instanceof FragmentLevel15Passed);
        // 250 paid, 5 brains earned with the level's full score.
        assertEquals(55, sp.readInt("totalNoOfBrains"));
        assertEquals(5, sp.readInt("level15Stars"));
    }
}
