/*
 * Drives level 19 through its screens and checks the stored results. waitForTimer polls the shown
 * fragment's public progressState field by reflection, word searches the current question page for
 * a button by its text, and answer reads the fragment's public answer field to tap a right or a
 * wrong word. answerRoundRight waits for the timer and then answers five questions. One test wins
 * all three rounds and checks stars, brains and the next level's start. The other taps a wrong
 * word and checks that 89 brains cannot pay for passing the round.
 */
package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.torlalin.brainskillgames.Fragments.Level_19.Level19_Description;
import com.torlalin.brainskillgames.Fragments.Level_19.Level19_Failed;
import com.torlalin.brainskillgames.Fragments.Level_19.Level19_Passed;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class Level_19Test extends LevelTest {

    /** Waits (real time, bounded) until the round's timer has started counting. */
    private void waitForTimer() throws Exception {
        // Polls every 5 ms and fails through the assertion once 5 s pass with progressState still
        // 0. The field is read by reflection because the shown fragment's class changes from round
        // to round.
        long end = System.currentTimeMillis() + 5_000;
        while (shown().getClass().getField("progressState").getInt(shown()) == 0) {
            assertTrue("the round's timer did not start", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** The answer button on the shown question's page whose word is (or is not) the round's answer. */
    private Button word(ViewGroup group, String answer, boolean right) {
        // Depth-first search through nested groups: it returns the first match in child order, or
        // null when no button in the tree fits.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Comparing the equality with right lets one test serve both cases: with right true it
            // takes the button whose text equals the answer, with right false the first button
            // whose text differs.
            if (child instanceof Button && ((Button) child).getText().toString().equals(answer) == right) {
                return (Button) child;
            } else if (child instanceof ViewGroup) {
                Button found = word((ViewGroup) child, answer, right);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the right (or a wrong) word of the question shown. */
    private void answer(boolean right) throws Exception {
        // The answer is read afresh for each question, so it follows the fragment as it moves to
        // the next one.
        String answer = (String) shown().getClass().getField("answer").get(shown());
        ViewFlipper questions = level.findViewById(R.id.statementViewFlipper);
        // Only the flipper's current page is searched, so a button with the same word on another
        // question's page is never tapped.
        Button button = word((ViewGroup) questions.getCurrentView(), answer, right);
        assertNotNull(button);
        button.performClick();
        idleFor(1_000);
    }

    private void answerRoundRight() throws Exception {
        waitForTimer();
        // Each round here has five questions, and each one needs the timer to have started first.
        for (int question = 0; question < 5; question++) {
            answer(true);
        }
    }

    @Test
    public void tappingTheRightWordsWinsFiveStars() throws Exception {
        start(Level_19.class, 85, 10);
        assertEquals("Level 19", text(R.id.tvLevelTwoID));
        click(R.id.rlFragLevelTwoDescriptionMainLayout);

        answerRoundRight();
        assertTrue(shown() instanceof Level19_Description);
        assertEquals("Round 2 of 3", text(R.id.tvLevelTwoRoundCount));
        click(R.id.rlFragLevelTwoDescriptionMainLayout);

        answerRoundRight();
        assertEquals("Round 3 of 3", text(R.id.tvLevelTwoRoundCount));
        click(R.id.rlFragLevelTwoDescriptionMainLayout);

        answerRoundRight();
        assertTrue(shown() instanceof Level19_Passed);
        // Three fast rounds score 25 each: 75 / 5 = 15, five stars and five brains.
        assertEquals(5, sp.readInt("level19Stars"));
        // 85 stars seeded plus the 5 won give 90.
        assertEquals(90, sp.readInt("totalNoOfStars"));
        // The 10 brains seeded plus the 5 won give 15.
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        // 90 stars unlock level 20 (menu position 19).
        click(R.id.btnNextLevel);
        assertEquals(Level_20.class, nextStarted());
    }

    @Test
    public void aWrongWordFailsRoundOneAndEightyNineBrainsCannotPassIt() throws Exception {
        // 89 brains is one short of the 90 that passing a round costs.
        start(Level_19.class, 85, 89);
        click(R.id.rlFragLevelTwoDescriptionMainLayout);
        waitForTimer();
        answer(false);

        // The cross stands up, then taps on the cover are let through 500 ms later.
        idleFor(3_000);
        click(R.id.rlTimeOutScreenL3);
        assertTrue(shown() instanceof Level19_Failed);
        assertEquals("Round 1 of 3", text(R.id.tvRoundCount));
        assertEquals("You gave the wrong answer", text(R.id.tvFail));

        // Passing a round costs 90, more than the 89 held: the not-enough-brains dialog.
        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlPassRound);
        // getLatestDialog returns the dialog shown most recently, which is the not-enough-brains
        // dialog and not the save-me dialog.
        Dialog noBrains = ShadowDialog.getLatestDialog();
        assertTrue(noBrains.isShowing());
        assertNotNull(noBrains.findViewById(R.id.tvNoBrainsPrompt));
        // The brains stay at 89 and the failed screen stays shown, so a short balance neither
        // charges anything nor moves to round 2.
        assertEquals(89, sp.readInt("totalNoOfBrains"));
        assertTrue(shown() instanceof Level19_Failed);
    }
}
