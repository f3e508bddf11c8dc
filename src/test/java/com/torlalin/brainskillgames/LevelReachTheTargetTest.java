package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.torlalin.brainskillgames.Fragments.LevelFourteen.FragmentLevelFourteenFailed;
import com.torlalin.brainskillgames.Fragments.LevelFourteen.FragmentLevelFourteenPassed;
import com.torlalin.brainskillgames.Model.Data;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Level 14 (menu position 13, 60 stars): stop the falling ball on the score bands. The rounds
 * score the ball's screen y scaled by 3 / density against bands of _48sdp pixels, which is the
 * ball's pixel y on an xxhdpi screen: the README's 360 x 640 dp screen.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LevelReachTheTargetTest extends LevelTest {

    /**
     * The ball never stops moving; frames are drawn as the looper's clock reaches them instead of
     * each frame advancing the clock, so idling for a while ends.
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** Lets the given time pass frame by frame. */
    private void play(int millis) {
        for (int time = 0; time < millis; time += 10) {
            idleFor(10);
        }
    }

    /** A tap, then the frames that show its result. */
    private void tap(int id) {
        level.findViewById(id).performClick();
        play(100);
    }

    private int top(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Lets the ball fall until its top is well inside the given score band, as a player sees the
     * bands, and taps the screen; the band's label turns red.
     */
    private void stopBallOn(int band) {
        View ball = level.findViewById(R.id.ivBall);
        TextView label = level.findViewById(band);
        int margin = label.getHeight() / 4;
        for (int frame = 0; frame < 200; frame++) {
            idleFor(10);
            int y = top(ball);
            if (y > top(label) + margin && y < top(label) + label.getHeight() - margin) {
                tap(R.id.rlMain);
                assertEquals(Color.parseColor("#EC1E24"), label.getCurrentTextColor());
                // The ball goes back to the top a second later and falls again.
                play(1000);
                return;
            }
        }
        throw new AssertionError("the ball never reached the band");
    }

    @Test
    public void stoppingTheBallOnTenEachTimePassesTheLevelAndSavesItsStars() throws Exception {
        start(LevelReachTheTarget.class, 60, 10);
        assertEquals("Level 14", text(R.id.tvLevelTwoID));
        tap(R.id.rlFragLevelTwoDescriptionMainLayout);
        assertEquals("Target: 30", text(R.id.totalTarget));
        for (int tap = 0; tap < 3; tap++) {
            stopBallOn(R.id.tvScoreSix);
        }
        assertEquals("Congrats!", text(R.id.tvLevelTwoID));
        assertEquals("Round 2 of 2", text(R.id.tvLevelTwoRoundCount));

        tap(R.id.rlFragLevelTwoDescriptionMainLayout);
        assertEquals("Target: 40", text(R.id.totalTarget));
        for (int tap = 0; tap < 4; tap++) {
            stopBallOn(R.id.tvScoreSix);
        }

        assertTrue(shown() instanceof FragmentLevelFourteenPassed);
        assertEquals(50, sp.readInt("totalLevelScore"));
        assertEquals(5, new Data().getData(level).get(13).getNumberOfStars());
        assertEquals(65, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        // 65 stars open menu position 14.
        click(R.id.btnNextLevel);
        assertEquals(Level_15.class, nextStarted());
    }

    @Test
    public void fourLowStopsFailRoundOneAndPassingItNeeds90Brains() {
        start(LevelReachTheTarget.class, 60, 10);
        tap(R.id.rlFragLevelTwoDescriptionMainLayout);
        for (int tap = 0; tap < 4; tap++) {
            stopBallOn(R.id.tvScoreOne);
        }
        assertEquals("Score: 20", text(R.id.totalScore));
        // The cover's cross drops and its prompt fades in before it takes the tap.
        play(3000);
        tap(R.id.rlTimeOutScreen);

        assertTrue(shown() instanceof FragmentLevelFourteenFailed);
        assertEquals("Round 1 of 2", text(R.id.tvRoundCount));
        assertEquals("You made 20 points, but the goal was minimum 30 points", text(R.id.tvFail));

        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlPassRound);
        assertEquals(10, sp.readInt("totalNoOfBrains"));
        assertTrue(shown() instanceof FragmentLevelFourteenFailed);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tvNoBrainsPrompt) != null);
    }
}
