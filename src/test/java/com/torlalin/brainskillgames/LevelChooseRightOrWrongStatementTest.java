/*
 * Plays level 9 through its three rounds by reading each page's statement, finding the matching
 * row in that round's question list, and tapping that page's True or False button. View ids carry
 * the page number, so they are resolved by name at run time. The first test checks the pass screen
 * and the stars, score and brains saved. The second answers page 1 wrongly, reaches the failed
 * screen through the time-out cover, and checks that one brain cannot pay for a retry.
 */
package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.torlalin.brainskillgames.Fragments.LevelThree.FragmentLevelThreeFailed;
import com.torlalin.brainskillgames.Fragments.LevelThree.FragmentLevelThreePassed;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Questions;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Level 9 (menu position 8): is the statement about the shape true? */
public class LevelChooseRightOrWrongStatementTest extends LevelTest {

    private final Data data = new Data();

    private int id(String name) {
        // Resolves ids such as btnStatementTrue3 that differ only in the page number;
        // getIdentifier gives 0 for a name it does not know.
        return level.getResources().getIdentifier(name, "id", level.getPackageName());
    }

    private void openRound() {
        click(R.id.rlFragLevelThreeDescriptionMainLayout);
    }

    /** The statement on page {@code page} of the round, looked up in the round's rows. */
    private Questions statementOn(int page, List<Questions> rows) {
        String shown = text(id("tvStatement" + page));
        for (Questions row : rows) {
            // Matches the shown text exactly against each row and returns the first hit; text with
            // no row fails the test.
            if (row.getShapeQuestion().equals(shown)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + shown);
    }

    /** Waits (bounded) until the round's bar has moved, so the win is scored from a running clock. */
    private void waitForTheClock() throws InterruptedException {
        ProgressBar bar = level.findViewById(R.id.progressbar);
        // At most 200 polls of 5 ms, about a second of wall time, draining the looper each time so
        // the timer's posted updates reach the bar.
        for (int i = 0; i < 200 && bar.getProgress() == 0; i++) {
            Thread.sleep(5);
            idle();
        }
        assertTrue("the round's clock did not start", bar.getProgress() > 0);
    }

    /** Answers every statement of the round on screen right. */
    private void answerRound(List<Questions> rows, int pages) throws InterruptedException {
        for (int page = 1; page <= pages; page++) {
            // Only the last page waits, because its click ends the round and the win is scored
            // then.
            if (page == pages) {
                waitForTheClock();
            }
            click(id((statementOn(page, rows).isTrue() ? "btnStatementTrue" : "btnStatementFalse") + page));
        }
    }

    @Test
    public void threeRoundsAnsweredRightGiveFiveStarsAndOpenLevelTen() throws Exception {
        // The asserts below expect these 35 stars and 10 brains to grow by 5 each, to 40 and 15.
        start(LevelChooseRightOrWrongStatement.class, 35, 10);
        assertEquals("Round 1 of 3", text(R.id.tvLevelThreeRoundCount));

        openRound();
        // Round one has 6 pages; rounds two and three have 7 each.
        answerRound(data.getQuestionsLevelThreeRoundOne(RuntimeEnvironment.getApplication()), 6);
        assertEquals("Round 2 of 3", text(R.id.tvLevelThreeRoundCount));
        openRound();
        answerRound(data.getQuestionsLevelThreeRoundTwo(RuntimeEnvironment.getApplication()), 7);
        assertEquals("Round 3 of 3", text(R.id.tvLevelThreeRoundCount));
        openRound();
        answerRound(data.getQuestionsLevelThreeRoundThree(RuntimeEnvironment.getApplication()), 7);

        assertTrue(shown() instanceof FragmentLevelThreePassed);
        assertEquals(75, sp.readInt("totalLevelScore"));
        assertEquals(5, sp.readInt("levelNineStars"));
        assertEquals(40, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        // 40 stars is level 10's threshold (menu position 9).
        click(R.id.btnNextLevel);
        assertEquals(LevelTapCorrectColorButton.class, nextStarted());
    }

    @Test
    public void aWrongAnswerFailsRoundOneAndOneBrainCannotBuyARetry() throws Exception {
        start(LevelChooseRightOrWrongStatement.class, 35, 1);
        openRound();
        Questions first = statementOn(1, data.getQuestionsLevelThreeRoundOne(RuntimeEnvironment.getApplication()));
        // Taps the opposite of the row's truth value, so the round fails on its first page.
        click(id((first.isTrue() ? "btnStatementFalse" : "btnStatementTrue") + 1));

        // The cross stands up, then the cover takes the tap 500 ms later.
        idleFor(2000);
        click(R.id.rlTimeOutScreenL3);
        assertTrue(shown() instanceof FragmentLevelThreeFailed);
        assertEquals("Round 1 of 3", text(R.id.tvRoundCount));
        assertEquals("You gave the wrong answer", text(R.id.tvFail));

        // Retrying the round costs 2 brains; with 1 the not-enough-brains dialog opens instead.
        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlRetryRound);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvNoBrainsPrompt));
        // The refused retry leaves the single brain and the failed screen as they were.
        assertEquals(1, sp.readInt("totalNoOfBrains"));
        assertTrue(shown() instanceof FragmentLevelThreeFailed);
    }
}
