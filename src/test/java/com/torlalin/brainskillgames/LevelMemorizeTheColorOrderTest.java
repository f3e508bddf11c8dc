package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import com.torlalin.brainskillgames.Fragments.LevelSeven.FragmentLevelSevenDescription;
import com.torlalin.brainskillgames.Fragments.LevelSeven.FragmentLevelSevenFailed;
import com.torlalin.brainskillgames.Fragments.LevelSeven.FragmentLevelSevenPassed;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Level 7 (menu position 6): watch the red cards light up, then tap them in that order. */
public class LevelMemorizeTheColorOrderTest extends LevelTest {

    private View card(int index) {
        return level.findViewById(level.getResources()
                .getIdentifier("rlLevelSevenRoundOne" + (index + 1), "id", level.getPackageName()));
    }

    private boolean red(View card) {
        return card.getBackground() != null && card.getBackground().getConstantState()
                == level.getDrawable(R.drawable.card_red).getConstantState();
    }

    /**
     * Taps the card that shows the round, notes the order in which the cards turn red (one a
     * second, in real time), waits for the card that opens the recall, taps it and waits for the
     * recall's timer. Returns the cards in the order shown.
     */
    private List<Integer> watchCardsThenRecall(String round) throws InterruptedException {
        assertEquals(round, text(R.id.tvLevelSevenRoundCount));
        click(R.id.rlFragLevelSevenDescriptionMainLayout);
        List<Integer> order = new ArrayList<>();
        waitFor("the shown cards hand over to the recall card", 20_000, () -> {
            if (shown() instanceof FragmentLevelSevenDescription) {
                return true;
            }
            for (int i = 0; i < 30; i++) {
                if (!order.contains(i) && red(card(i))) {
                    order.add(i);
                }
            }
            return false;
        });
        assertEquals(round, text(R.id.tvLevelSevenRoundCount));
        click(R.id.rlFragLevelSevenDescriptionMainLayout);
        waitFor("the recall's timer runs", 5_000,
                () -> ((ProgressBar) level.findViewById(R.id.progressbar)).getProgress() > 0);
        return order;
    }

    private void tapInOrder(List<Integer> order) {
        for (int i : order) {
            card(i).performClick();
        }
        idle();
    }

    @Test
    public void threeRecalledRoundsGiveFiveStarsAndUnlockLevelEight() throws Exception {
        start(LevelMemorizeTheColorOrder.class, 25, 10);
        assertEquals("Level 7", text(R.id.tvLevelSevenID));

        List<Integer> five = watchCardsThenRecall("Round 1 of 3");
        assertEquals(5, five.size());
        tapInOrder(five);
        assertEquals("Congrats!", text(R.id.tvLevelSevenID));
        List<Integer> six = watchCardsThenRecall("Round 2 of 3");
        assertEquals(6, six.size());
        tapInOrder(six);
        List<Integer> seven = watchCardsThenRecall("Round 3 of 3");
        assertEquals(7, seven.size());
        tapInOrder(seven);

        assertTrue(shown() instanceof FragmentLevelSevenPassed);
        assertEquals(5, sp.readInt("levelSevenStars"));
        assertEquals(30, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        // 30 stars unlock the next level, LevelTapNumberByTwos.
        click(R.id.btnNextLevel);
        assertEquals(LevelTapNumberByTwos.class, nextStarted());
    }

    @Test
    public void aCardOutOfOrderFailsRoundOneAndPassingTheLevelCosts250Brains() throws Exception {
        start(LevelMemorizeTheColorOrder.class, 25, 300);
        List<Integer> order = watchCardsThenRecall("Round 1 of 3");
        card(order.get(1)).performClick();
        // The right order shows for 2 s, then the cross and "oops" animations; then the cover
        // takes the tap.
        idleFor(7_000);
        click(R.id.rlTimeOutScreen);

        assertTrue(shown() instanceof FragmentLevelSevenFailed);
        assertEquals("Round 1 of 3", text(R.id.tvRoundCount));
        assertEquals("You tapped wrong tile", text(R.id.tvFail));

        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlPassLevel);
        // Passing the level scores it in full: five stars and five brains.
        assertTrue(shown() instanceof FragmentLevelSevenPassed);
        assertEquals(5, sp.readInt("levelSevenStars"));
        assertEquals(30, sp.readInt("totalNoOfStars"));
        assertEquals(300 - 250 + 5, sp.readInt("totalNoOfBrains"));
    }
}
