/*
 * Drives Level_20 into its failed screen and checks that retrying a round spends brains and
 * returns to that round's description card. The first test plays round 1 for real, tapping one
 * short of the stored target and waiting for the round's own timer thread to end. The second
 * builds the failed fragment directly from the arguments a round passes and swaps it into the
 * placeholder. Both finish through retryRound, which expects the 10 brains set at start to drop to
 * 8.
 */
package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torlalin.brainskillgames.Fragments.Level_20.Level20_Failed;
import com.torlalin.brainskillgames.Fragments.Level_20.Level20_Round1;
import com.torlalin.brainskillgames.Fragments.Level_20.Level_20Description;
import com.torlalin.brainskillgames.Helper.AppSP;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class Level20FailedTest extends AppTest {

    private Level_20 level;
    private AppSP sp;

    /** Starts Level_20 as the menu does, holding 10 brains. */
    private void startLevel() {
        level = Robolectric.buildActivity(Level_20.class).setup().get();
        sp = AppSP.getInstance(level);
        // The count is written after setup, and retryRound's check of 10 - 2 = 8 starts from this
        // value.
        sp.savePreferences("totalNoOfBrains", 10);
    }

    private Fragment shown() {
        return level.getSupportFragmentManager().findFragmentById(R.id.fragPlaceholder);
    }

    private String text(int id) {
        return ((TextView) level.findViewById(id)).getText().toString();
    }

    /** Save me, then retry the round: 2 brains, back to that round's description card. */
    private void retryRound(String card) {
        level.findViewById(R.id.btnSaveMe).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlRetryRound).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, sp.readInt("totalNoOfBrains"));
        assertTrue(shown() instanceof Level_20Description);
        assertEquals(card, text(R.id.tvLevelTwoRoundCount));
    }

    @Test
    public void wrongTapCountFailsRoundOneAndRetryGoesBackToItsCard() throws Exception {
        startLevel();
        level.findViewById(R.id.rlFragLevelTwoDescriptionMainLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof Level20_Round1);

        // One tap short of the target (10 to 14), then the round's timer thread runs the bar full.
        View picture = level.findViewById(R.id.img_apple);
        // Starting at 1 gives randomValue - 1 taps: a stored target of 12 gets 11 taps.
        for (int i = 1; i < sp.readInt("randomValue"); i++) {
            picture.performClick();
        }
        Thread timer = Level20_Round1.mThread;
        // The thread is a static field of the round class and ends on its own; the bounded join
        // lets a stuck timer fail the assertion below instead of hanging the test.
        timer.join(60_000);
        assertFalse("the round's time did not run out", timer.isAlive());

        // The time-out cover: its cross animation, then taps are let through 500 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        level.findViewById(R.id.rlTimeOutScreenL3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown() instanceof Level20_Failed);
        assertEquals("Round 1 of 4", text(R.id.tvRoundCount));

        retryRound("Round 1 of 4");
    }

    @Test
    public void retryingRoundFourGoesBackToRoundFoursCard() {
        startLevel();
        // What Level20_Round4 sends when its time runs out with a wrong tap count.
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 4);
        bundle.putInt("roundFailReason", 0);
        bundle.putString("levelResult", "fail");
        Level20_Failed failed = new Level20_Failed();
        failed.setArguments(bundle);
        // Replacing the placeholder's fragment puts the failed screen where shown() looks; the
        // commit takes effect once the looper is drained.
        level.getSupportFragmentManager().beginTransaction().replace(R.id.fragPlaceholder, failed).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Round 4 of 4", text(R.id.tvRoundCount));

        retryRound("Round 4 of 4");
    }
}
