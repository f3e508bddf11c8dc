package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import com.torlalin.brainskillgames.Fragments.LevelTen.FragmentLevelTenFailed;
import com.torlalin.brainskillgames.Fragments.LevelTen.FragmentLevelTenPassed;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.MathsQuestions;

import java.util.List;

import org.junit.Test;

/** Level 10 (menu position 9): choose the correct answer of a sum, 3 rounds of 6. */
public class LevelTapCorrectColorButtonTest extends LevelTest {

    private static final String[] BUTTONS = {"btnAnswerOneLTen", "btnAnswerTwoLTen", "btnAnswerThreeLTen", "btnAnswerFourLTen"};

    private final Data data = new Data();

    private int id(String name) {
        return level.getResources().getIdentifier(name, "id", level.getPackageName());
    }

    private void openRound() {
        click(R.id.rlFragLevelTwoDescriptionMainLayout);
    }

    /** Waits (bounded) until the round's bar has moved, so the win is scored from a running clock. */
    private void waitForTheClock() throws InterruptedException {
        ProgressBar bar = level.findViewById(R.id.progressbar);
        for (int i = 0; i < 200 && bar.getProgress() == 0; i++) {
            Thread.sleep(5);
            idle();
        }
        assertTrue("the round's clock did not start", bar.getProgress() > 0);
    }

    /** Taps, on each of the round's 6 pages, the button showing the sum's answer. */
    private void answerRound(List<MathsQuestions> sums) throws InterruptedException {
        for (int page = 1; page <= 6; page++) {
            String sum = text(id("tvStatementLTen" + page));
            String answer = null;
            for (MathsQuestions row : sums) {
                if (row.getQuestion().equals(sum)) {
                    answer = row.getCorrectAnswer();
                }
            }
            if (page == 6) {
                waitForTheClock();
            }
            for (String button : BUTTONS) {
                if (text(id(button + page)).equals(answer)) {
                    click(id(button + page));
                    break;
                }
            }
        }
    }

    @Test
    public void threeRoundsAnsweredRightGiveFiveStarsAndOpenLevelEleven() throws Exception {
        start(LevelTapCorrectColorButton.class, 40, 10);
        assertEquals("Round 1 of 3", text(R.id.tvLevelTwoRoundCount));

        openRound();
        answerRound(data.getMathQuestionSetZero());
        assertEquals("Round 2 of 3", text(R.id.tvLevelTwoRoundCount));
        openRound();
        answerRound(data.getMathQuestionSetOne());
        assertEquals("Round 3 of 3", text(R.id.tvLevelTwoRoundCount));
        openRound();
        answerRound(data.getMathQuestionSetTwo());

        assertTrue(shown() instanceof FragmentLevelTenPassed);
        assertEquals(75, sp.readInt("totalLevelScore"));
        assertEquals(5, sp.readInt("levelTenStars"));
        assertEquals(45, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        // 45 stars is level 11's threshold (menu position 10).
        click(R.id.btnNextLevel);
        assertEquals(LevelMatchTheCards.class, nextStarted());
    }

    @Test
    public void timeRunningOutInRoundThreeFailsRoundThreeAndPassingItCosts90Brains() throws Exception {
        start(LevelTapCorrectColorButton.class, 40, 100);
        openRound();
        answerRound(data.getMathQuestionSetZero());
        openRound();
        answerRound(data.getMathQuestionSetOne());
        openRound();

        // Round 3's clock runs out in real time (60000 ticks of about 1 ms).
        View cover = level.findViewById(R.id.rlTimeOutScreenL3);
        for (int i = 0; i < 1800 && cover.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("the round's time did not run out", View.VISIBLE, cover.getVisibility());
        // The cross drops, the prompt rolls in and out, then the cover takes the tap.
        idleFor(5000);
        click(R.id.rlTimeOutScreenL3);

        assertTrue(shown() instanceof FragmentLevelTenFailed);
        assertEquals("Round 3 of 3", text(R.id.tvRoundCount));
        assertEquals("You didn't answer in time", text(R.id.tvFail));

        click(R.id.btnRetry);
        assertEquals(LevelTapCorrectColorButton.class, nextStarted());

        // Save me, pass the round: 90 brains, and round 3 passed opens the passed screen (1 star).
        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlPassRound);
        assertTrue(shown() instanceof FragmentLevelTenPassed);
        assertEquals(1, sp.readInt("levelTenStars"));
        assertEquals(100 - 90 + 1, sp.readInt("totalNoOfBrains"));
    }
}
