/*
 * Tests the level menu with Robolectric. open writes the star, brain and scroll totals through
 * AppSP before MenuActivity is built, so setup reads them, and then clears the activity that setup
 * started. Each click or long press then idles the main looper for 2 s, so smooth scrolls, posted
 * work and dialogs finish before anything is checked. The first test checks the totals, the
 * centred card's images and the Prev and Next buttons, including long presses to both ends. The
 * second checks the locked-level dialog and that Play on an unlocked level starts its activity.
 */
package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torlalin.brainskillgames.Helper.AppSP;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The level menu (M1, M2), opened as the home screen's Play opens it, with stored totals. */
public class MenuTest extends AppTest {

    private MenuActivity menu;
    private DiscreteScrollView carousel;

    /**
     * scrollLocation is the position the carousel opens centred on: open(120, 7, 5) leads to
     * assertCentred(5).
     */
    private void open(int stars, int brains, int scrollLocation) {
        AppSP sp = AppSP.getInstance(RuntimeEnvironment.getApplication());
        sp.savePreferences("totalNoOfStars", stars);
        sp.savePreferences("totalNoOfBrains", brains);
        sp.savePreferences("scrollLocation", scrollLocation);
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        carousel = menu.findViewById(R.id.discreteScrollView);
        // The start that setup made is cleared, so a later getNextStartedActivity sees only what
        // Play starts.
        shadowOf(menu).clearNextStartedActivities(); // the storage permission request
        settle();
    }

    private void settle() {
        // Advances the main looper's clock by 2 s and runs every task posted or delayed within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void click(int id) {
        menu.findViewById(id).performClick();
        settle();
    }

    /** A long press: the long click, then the click its release delivers (the listener leaves it unconsumed). */
    private void longPress(int id) {
        menu.findViewById(id).performLongClick();
        menu.findViewById(id).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    private int resourceOf(View centred, int id) {
        // The shadow reports the resource id a background drawable was loaded from, so drawables
        // are compared by id.
        return shadowOf(centred.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Checks the centred level and its label, and that Prev and Next show only with a level their way. */
    private void assertCentred(int position) {
        assertEquals(position, carousel.getCurrentItem());
        assertEquals("Level: " + (position + 1), text(R.id.tvLevel));
        assertEquals(position > 0, menu.findViewById(R.id.btnPrev).getVisibility() == View.VISIBLE);
        // 19 is the last position, so there are 20 levels; the label is one-based, for example
        // position 5 shows "Level: 6".
        assertEquals(position < 19, menu.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE);
    }

    @Test
    public void carouselShowsTotalsLevelsAndFollowsTheButtons() {
        // Saved before open, so the card at position 5 (level 6) shows a red third star and a gray
        // fourth.
        AppSP.getInstance(RuntimeEnvironment.getApplication()).savePreferences("levelSixStars", 3);
        open(120, 7, 5);
        // 120 stored stars show as 100/100, and the stored total is rewritten to 100.
        assertEquals("100/100", text(R.id.tvTotalStars));
        assertEquals(100, AppSP.getInstance(menu).readInt("totalNoOfStars"));
        assertEquals("7", text(R.id.tvTotalBrains));

        assertCentred(5);
        View centred = carousel.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(R.drawable.level_6, resourceOf(centred, R.id.levelImage));
        assertEquals(R.drawable.ic_star_red, resourceOf(centred, R.id.ivStarThree));
        assertEquals(R.drawable.ic_star_gray, resourceOf(centred, R.id.ivStarFour));

        click(R.id.btnNext);
        assertCentred(6);
        click(R.id.btnPrev);
        assertCentred(5);
        // A long press on Next jumps to the last position, 19, and one on Prev jumps back to 0.
        longPress(R.id.btnNext);
        assertCentred(19);
        longPress(R.id.btnPrev);
        assertCentred(0);
    }

    @Test
    public void playStartsAnUnlockedLevelAndExplainsALockedOne() {
        // With 18 stars and position 6 requiring 25, the lock message asks for 25 - 18 = 7 more.
        open(18, 0, 6);
        View centred = carousel.findViewHolderForAdapterPosition(6).itemView;
        assertEquals("25", ((TextView) centred.findViewById(R.id.tvCategoryStarsRequired)).getText().toString());
        click(R.id.rlButtonPlay);
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) lock.findViewById(R.id.lockmsg)).getText().toString().startsWith("You need 7 more Stars"));
        // A null next activity shows that the locked Play started nothing.
        assertNull(shadowOf(menu).getNextStartedActivity());
        lock.findViewById(R.id.btnLockOK).performClick();
        assertFalse(lock.isShowing());

        // Three Prev presses move from position 6 to 3, a level that 18 stars open.
        click(R.id.btnPrev);
        click(R.id.btnPrev);
        click(R.id.btnPrev);
        click(R.id.rlButtonPlay);
        assertEquals(LevelHowManyTimesPictureAppears.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
