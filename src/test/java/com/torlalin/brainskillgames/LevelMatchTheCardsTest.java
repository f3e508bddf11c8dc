package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ProgressBar;

import com.torlalin.brainskillgames.Fragments.LevelEleven.FragmentLevelElevenDescription;
import com.torlalin.brainskillgames.Fragments.LevelEleven.FragmentLevelElevenFailed;
import com.torlalin.brainskillgames.Fragments.LevelEleven.FragmentLevelElevenPassed;
import com.torlalin.brainskillgames.Helper.Global;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Level 11 (menu position 10): find the 10 pairs among 20 cards, 2 rounds. */
public class LevelMatchTheCardsTest extends LevelTest {

    @After
    public void stopRoundTimers() {
        Global.dead();
        Global.destroy2 = true;
    }

    private int id(String name) {
        return level.getResources().getIdentifier(name, "id", level.getPackageName());
    }

    private void openRound() {
        click(R.id.rlFragLevelTwoDescriptionMainLayout);
    }

    /** Notes the faces shown during the round's 5 s preview, card numbers grouped by face. */
    private List<List<Integer>> pairsInThePreview() {
        Map<Integer, List<Integer>> byFace = new LinkedHashMap<>();
        for (int card = 1; card <= 20; card++) {
            int face = shadowOf(level.findViewById(id("card_f" + card)).getBackground()).getCreatedFromResId();
            byFace.computeIfAbsent(face, f -> new ArrayList<>()).add(card);
        }
        assertEquals(10, byFace.size());
        idleFor(5000);
        idleFor(1000);
        return new ArrayList<>(byFace.values());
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

    /** Turns over the two cards of every pair, one pair at a time. */
    private void matchAllPairs() throws InterruptedException {
        List<List<Integer>> pairs = pairsInThePreview();
        waitForTheClock();
        for (List<Integer> pair : pairs) {
            click(id("card_" + pair.get(0)));
            click(id("card_" + pair.get(1)));
            idleFor(1000);
        }
    }

    @Test
    public void bothRoundsMatchedFastGiveFiveStarsAndOpenLevelTwelve() throws Exception {
        start(LevelMatchTheCards.class, 45, 10);
        assertEquals("Round 1 of 2", text(R.id.tvLevelTwoRoundCount));

        openRound();
        matchAllPairs();
        assertEquals("Round 2 of 2", text(R.id.tvLevelTwoRoundCount));
        openRound();
        matchAllPairs();

        assertTrue(shown() instanceof FragmentLevelElevenPassed);
        // Each round adds up to 25; 50 is the top band (5 stars).
        assertEquals(50, sp.readInt("totalLevelScore"));
        assertEquals(5, sp.readInt("levelElevenStars"));
        assertEquals(50, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        // 50 stars is level 12's threshold (menu position 11).
        click(R.id.btnNextLevel);
        assertEquals(LevelPizzaInABox.class, nextStarted());
    }

    @Test
    public void timeRunningOutInRoundTwoFailsRoundTwoAndRetryingItCostsTwoBrains() throws Exception {
        start(LevelMatchTheCards.class, 45, 10);
        openRound();
        matchAllPairs();
        openRound();

        // Round 2's clock starts after the preview and runs out in real time (60000 ticks of
        // about 1 ms).
        idleFor(5000);
        View cover = level.findViewById(R.id.rlTimeOutScreen);
        for (int i = 0; i < 3600 && cover.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("the round's time did not run out", View.VISIBLE, cover.getVisibility());
        // The cross drops, the prompt fades in, then the cover takes the tap.
        idleFor(3000);
        click(R.id.rlTimeOutScreen);

        assertTrue(shown() instanceof FragmentLevelElevenFailed);
        assertEquals("Round 2 of 2", text(R.id.tvRoundCount));
        assertEquals("You didn't finished in time", text(R.id.tvFail));

        // Save me, retry the round: 2 brains, back to round 2's card.
        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlRetryRound);
        assertEquals(8, sp.readInt("totalNoOfBrains"));
        assertTrue(shown() instanceof FragmentLevelElevenDescription);
        assertEquals("Round 2 of 2", text(R.id.tvLevelTwoRoundCount));
    }
}
