package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.torlalin.brainskillgames.Fragments.Level_17.Level_17Description;
import com.torlalin.brainskillgames.Fragments.Level_17.Level_17Failed;
import com.torlalin.brainskillgames.Fragments.Level_17.Level_17Passed;
import com.torlalin.brainskillgames.Fragments.Level_17.Level_17Round1;
import com.torlalin.brainskillgames.Fragments.Level_17.Level_17Round2;
import com.torlalin.brainskillgames.Model.ColorBars;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

public class Level_17Test extends LevelTest {

    /** The bars of the shown round, top first, as the round's adapter shows them. */
    @SuppressWarnings("unchecked")
    private List<ColorBars> bars() throws Exception {
        return (List<ColorBars>) shown().getClass().getField("randomBars").get(shown());
    }

    /** Waits (real time, bounded) until the round's timer has started counting. */
    private void waitForTimer() throws Exception {
        long end = System.currentTimeMillis() + 5_000;
        while (shown().getClass().getField("progressState").getInt(shown()) == 0) {
            assertTrue("the round's timer did not start", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Swipes the top bar as Android does at the end of a swipe: the round's RecyclerItem gets onSwiped. */
    private void swipeTopBar(int direction) throws Exception {
        RecyclerView list = level.findViewById(R.id.recycler_level17);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), direction);
        idleFor(100);
    }

    /** Swipes every bar to its side, as the round's card says: yellow and green right, red and blue left. */
    private void swipeEveryBarToItsSide() throws Exception {
        waitForTimer();
        List<ColorBars> bars = bars();
        while (!bars.isEmpty()) {
            int color = bars.get(0).getDrawable();
            boolean right = color == R.drawable.bar_yellow || color == R.drawable.bar_green;
            swipeTopBar(right ? ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT);
        }
    }

    /** A won round stops its timer thread, so it cannot end the next round's timer. */
    private void assertTimerStops(Thread timer) throws InterruptedException {
        timer.join(2_000);
        assertFalse("the won round's timer still runs", timer.isAlive());
    }

    @Test
    public void swipingEveryBarToItsSideWinsFiveStars() throws Exception {
        start(Level_17.class, 75, 10);
        assertEquals("Level 17", text(R.id.tvLevelTwoID));
        click(R.id.rlFragLevelTwoDescriptionMainLayout);

        swipeEveryBarToItsSide();
        assertTimerStops(Level_17Round1.mThread);
        assertEquals("Round 2 of 3", text(R.id.tvLevelTwoRoundCount));
        click(R.id.rlFragLevelTwoDescriptionMainLayout);

        swipeEveryBarToItsSide();
        assertTimerStops(Level_17Round2.mThread);
        assertEquals("Round 3 of 3", text(R.id.tvLevelTwoRoundCount));
        assertTrue(text(R.id.tvLevelTwoDiscription).contains("GREEN"));
        click(R.id.rlFragLevelTwoDescriptionMainLayout);

        swipeEveryBarToItsSide();
        assertTrue(shown() instanceof Level_17Passed);
        // Three fast rounds score 25 each: 75 / 5 = 15, five stars and five brains.
        assertEquals(5, sp.readInt("level17Stars"));
        assertEquals(80, sp.readInt("totalNoOfStars"));
        assertEquals(15, sp.readInt("totalNoOfBrains"));

        // 80 stars unlock level 18 (menu position 17).
        click(R.id.btnNextLevel);
        assertEquals(Level_18.class, nextStarted());
    }

    @Test
    public void theLastBarSwipedTheWrongWayFailsTheRound() throws Exception {
        start(Level_17.class, 75, 10);
        click(R.id.rlFragLevelTwoDescriptionMainLayout);
        waitForTimer();
        List<ColorBars> bars = bars();
        while (bars.size() > 1) {
            swipeTopBar(bars.get(0).getDrawable() == R.drawable.bar_yellow ? ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT);
        }
        // Round 1 loses on a red bar swiped right or a yellow bar swiped left.
        swipeTopBar(bars.get(0).getDrawable() == R.drawable.bar_yellow ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT);

        idleFor(3_000);
        assertEquals(0, sp.readInt("level17Stars"));
        click(R.id.rlTimeOutScreenL3);
        assertTrue(shown() instanceof Level_17Failed);
        assertEquals("Round 1 of 3", text(R.id.tvRoundCount));
    }

    @Test
    public void aWrongSwipeInRoundTwoFailsItAndRetryingCostsTwoBrains() throws Exception {
        start(Level_17.class, 75, 10);
        click(R.id.rlFragLevelTwoDescriptionMainLayout);
        swipeEveryBarToItsSide();
        assertTimerStops(Level_17Round1.mThread);
        click(R.id.rlFragLevelTwoDescriptionMainLayout);

        // A yellow bar swiped left.
        waitForTimer();
        List<ColorBars> bars = bars();
        while (bars.get(0).getDrawable() != R.drawable.bar_yellow) {
            swipeTopBar(ItemTouchHelper.LEFT);
        }
        swipeTopBar(ItemTouchHelper.LEFT);

        // The cross, then taps on the cover are let through 500 ms after its animation.
        idleFor(3_000);
        click(R.id.rlTimeOutScreenL3);
        assertTrue(shown() instanceof Level_17Failed);
        assertEquals("Round 2 of 3", text(R.id.tvRoundCount));
        assertEquals("You swiped the color into wrong direction", text(R.id.tvFail));

        click(R.id.btnSaveMe);
        clickInDialog(R.id.rlRetryRound);
        assertEquals(8, sp.readInt("totalNoOfBrains"));
        assertTrue(shown() instanceof Level_17Description);
        assertEquals("Round 2 of 3", text(R.id.tvLevelTwoRoundCount));
    }
}
