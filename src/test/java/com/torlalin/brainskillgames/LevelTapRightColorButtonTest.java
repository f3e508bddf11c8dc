package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ProgressBar;

import com.torlalin.brainskillgames.Fragments.LevelThirteen.FragmentLevelThirteenDescription;
import com.torlalin.brainskillgames.Fragments.LevelThirteen.FragmentLevelThirteenFailed;
import com.torlalin.brainskillgames.Fragments.LevelThirteen.FragmentLevelThirteenPassed;
import com.torlalin.brainskillgames.Model.Data;

import org.junit.Test;

/** Level 13 (menu position 12, 55 stars): tap, or don't tap, the button the statement names. */
public class LevelTapRightColorButtonTest extends LevelTest {

    private static final String[] COLUMNS = {"rlOne", "rlTwo", "rlThree"};

    private int id(String name) {
        return level.getResources().getIdentifier(name, "id", level.getPackageName());
    }

    /**
     * The button a player taps on a round's page (1..6), read as a player reads it: the statement
     * names a colour, the buttons show theirs. right picks an answer that passes, else one that
     * fails.
     */
    private int button(int page, boolean right) {
        String statement = text(id("tvStatement" + page));
        boolean dont = statement.startsWith("Don't");
        String colour = statement.replaceAll(".* the (\\w+) button", "$1").toLowerCase();
        int named = level.getResources().getIdentifier("button_" + colour, "drawable", level.getPackageName());
        for (String column : COLUMNS) {
            int button = id(column + page);
            boolean isNamed = shadowOf(level.findViewById(button).getBackground()).getCreatedFromResId() == named;
            if ((isNamed != dont) == right) {
                return button;
            }
        }
        throw new AssertionError("no button for: " + statement);
    }

    /** Opens the round from its card and waits for its timer to start, so the finish time scores. */
    private void openRound() throws InterruptedException {
        click(R.id.rlFragLevelTwoDescriptionMainLayout);
        ProgressBar timer = level.findViewById(R.id.progressbar);
        for (int i = 0; i < 400 && timer.getProgress() == 0; i++) {
            Thread.sleep(5);
            idle();
        }
        if (timer.getProgress() == 0) {
            fail("the round's timer did not start");
        }
    }

    private void winRound() throws InterruptedException {
        openRound();
        for (int page = 1; page <= 6; page++) {
            click(button(page, true));
        }
    }

    /** A wrong tap, its cross animation, then the tap on the cover that opens the failed screen. */
    private void failRound() throws InterruptedException {
        openRound();
        click(button(1, false));
        idleFor(3000);
        click(R.id.rlTimeOutScreen);
        assertTrue(shown() instanceof FragmentLevelThirteenFailed);
        assertEquals("You tapped the wrong button", text(R.id.tvFail));
    }

    @Test
    public void rightButtonsInAllRoundsPassTheLevelAndSaveItsStars() throws Exception {
        start(LevelTapRightColorButton.class, 55, 10);
        assertEquals("Level 13", text(R.id.tvLevelTwoID));
        winRound();
        assertEquals("Congrats!", text(R.id.tvLevelTwoID));
        assertEquals("Round 2 of 3", text(R.id.tvLevelTwoRoundCount));
        winRound();
        assertEquals("Round 3 of 3", text(R.id.tvLevelTwoRoundCount));
        winRound();

        assertTrue(shown() instanceof FragmentLevelThirteenPassed);
        assertEquals(75, sp.readInt("totalLevelScore"));
        assertEquals(5, new Data().getData(level).get(12).getNumberOfStars());
        assertEquals(60, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        // 60 stars open menu position 13.
        click(R.id.btnNextLevel);
        assertEquals(LevelReachTheTarget.class, nextStarted());
    }

    @Test
    public void roundTwoFailedAndPassedFor90BrainsLeadsToRoundThree() throws Exception {
        start(LevelTapRightColorButton.class, 55, 100);
        winRound();
        failRound();
        assertEquals("Round 2 of 3", text(R.id.tvRoundCount));

        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlPassRound);
        assertEquals(10, sp.readInt("totalNoOfBrains"));
        assertTrue(shown() instanceof FragmentLevelThirteenDescription);
        assertEquals("Round 3 of 3", text(R.id.tvLevelTwoRoundCount));

        failRound();
        assertEquals("Round 3 of 3", text(R.id.tvRoundCount));
    }
}
