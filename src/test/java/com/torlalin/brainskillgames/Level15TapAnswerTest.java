package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ProgressBar;

import com.torlalin.brainskillgames.Fragments.Level_16.Level15TapAnswerDescription;
import com.torlalin.brainskillgames.Fragments.Level_16.Level15TapAnswerFailed;
import com.torlalin.brainskillgames.Fragments.Level_16.Level15TapAnswerPassed;
import com.torlalin.brainskillgames.Fragments.Level_16.Level15TapAnswerRound2;
import com.torlalin.brainskillgames.Fragments.Level_16.Level16Question;
import com.torlalin.brainskillgames.Model.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Level 16 (menu position 15, 70 stars): day-of-week questions, five a round, three rounds. */
public class Level15TapAnswerTest extends LevelTest {

    private static final String[] BUTTONS = {"btnAnswerOneLTen", "btnAnswerTwoLTen", "btnAnswerThreeLTen", "btnAnswerFourLTen"};

    private int id(String name) {
        return level.getResources().getIdentifier(name, "id", level.getPackageName());
    }

    /** The level's answer to a question, as the game's question sets give it. */
    private String answerTo(String question) {
        Data data = new Data();
        List<Level16Question> all = new ArrayList<>(data.getLevel16QuestionsSet1());
        all.addAll(data.getLevel16QuestionsSet2());
        all.addAll(data.getLevel16QuestionsSet3());
        for (Level16Question q : all) {
            if (q.getQuestion().equals(question)) {
                return q.getCorrectAnswer();
            }
        }
        throw new AssertionError("unknown question: " + question);
    }

    /** Each day question's answer is the day its text asks for, and one of its four options. */
    @Test
    public void everyDayQuestionIsAnsweredWithTheDayItAsksFor() {
        List<String> days = Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday");
        Pattern asked = Pattern.compile("If (today is|yesterday was) (\\w+) what day will be after (\\d+) days", Pattern.CASE_INSENSITIVE);
        Data data = new Data();
        List<Level16Question> all = new ArrayList<>(data.getLevel16QuestionsSet1());
        all.addAll(data.getLevel16QuestionsSet2());
        all.addAll(data.getLevel16QuestionsSet3());
        for (Level16Question q : all) {
            Matcher m = asked.matcher(q.getQuestion());
            assertTrue(q.getQuestion(), m.matches());
            int today = days.indexOf(m.group(2)) + (m.group(1).equalsIgnoreCase("yesterday was") ? 1 : 0);
            String day = days.get((today + Integer.parseInt(m.group(3))) % 7);
            assertEquals(q.getQuestion(), day, q.getCorrectAnswer());
            assertTrue(q.getQuestion(), Arrays.asList(q.getAnswerOne(), q.getAnswerTwo(), q.getAnswerThree(), q.getAnswerFour()).contains(day));
        }
    }

    /** Opens the round from its card and waits for its timer to start, so the finish time scores. */
    private void openRound() throws InterruptedException {
        click(R.id.rlFragLevelTwoDescriptionMainLayout);
        ProgressBar timer = level.findViewById(R.id.progressbar);
        for (int i = 0; i < 400 && timer.getProgress() == 0; i++) {
            Thread.sleep(5);
            idle();
        }
        assertTrue("the round's timer started", timer.getProgress() > 0);
    }

    /** Answers the five questions, each on its own page, with the button showing the answer. */
    private void winRound() throws InterruptedException {
        openRound();
        for (int page = 1; page <= 5; page++) {
            String answer = answerTo(text(id("tvStatementLTen" + page)));
            for (String button : BUTTONS) {
                Button b = level.findViewById(id(button + page));
                if (b.getText().toString().equals(answer)) {
                    click(id(button + page));
                    break;
                }
            }
        }
    }

    @Test
    public void rightAnswersInAllRoundsPassTheLevelAndSaveItsStars() throws Exception {
        start(Level15TapAnswer.class, 70, 10);
        assertEquals("Level 16", text(R.id.tvLevelTwoID));
        winRound();
        assertEquals("Congrats!", text(R.id.tvLevelTwoID));
        assertEquals("Round 2 of 3", text(R.id.tvLevelTwoRoundCount));
        winRound();
        assertEquals("Round 3 of 3", text(R.id.tvLevelTwoRoundCount));
        winRound();

        assertTrue(shown() instanceof Level15TapAnswerPassed);
        assertEquals(75, sp.readInt("totalLevelScore"));
        assertEquals(5, new Data().getData(level).get(15).getNumberOfStars());
        assertEquals(75, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        // 75 stars open menu position 16.
        click(R.id.btnNextLevel);
        assertEquals(Level_17.class, nextStarted());
    }

    @Test
    public void timeRunningOutInRoundTwoFailsRoundTwoAndRetryingItCosts2Brains() throws Exception {
        start(Level15TapAnswer.class, 70, 10);
        winRound();
        openRound();
        // The round's minute all but gone (set again should the timer thread's own step overwrite
        // it); the thread runs out the rest.
        Level15TapAnswerRound2 round = (Level15TapAnswerRound2) shown();
        Thread timer = Level15TapAnswerRound2.mThread;
        for (int i = 0; i < 50 && timer.isAlive(); i++) {
            round.progressState = Math.max(round.progressState, 59_990);
            timer.join(100);
        }
        assertFalse("the round's time did not run out", timer.isAlive());
        // The cover's cross drops, its prompt rolls in and out, then it takes the tap.
        idleFor(5_000);
        click(R.id.rlTimeOutScreenL3);

        assertTrue(shown() instanceof Level15TapAnswerFailed);
        assertEquals("Round 2 of 3", text(R.id.tvRoundCount));

        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlRetryRound);
        assertEquals(8, sp.readInt("totalNoOfBrains"));
        assertTrue(shown() instanceof Level15TapAnswerDescription);
        assertEquals("Round 2 of 3", text(R.id.tvLevelTwoRoundCount));
    }
}
