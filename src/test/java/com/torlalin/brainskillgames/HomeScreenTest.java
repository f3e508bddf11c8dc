/*
 * Checks the home and About screens under Robolectric: each test builds a fresh activity, clicks
 * views by id, then reads what the click left behind, whether that is the next intent queued on
 * the activity's shadow, the latest dialog, or a value stored through AppSP. Work posted to the
 * main looper runs only when idle() drains it, so idle() follows setup and any click whose effect
 * is posted.
 */
package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.torlalin.brainskillgames.Helper.AppSP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's own jobs (H1, H3 to H5); Play and the way to About are in HomeNavigationTest. */
public class HomeScreenTest extends AppTest {

    /**
     * Runs HomeActivity through its whole setup lifecycle, then drains the main looper so work
     * posted during start-up has run before a test reads views.
     */
    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeTextsUseTheQuantifyFont() {
        HomeActivity home = home();
        Typeface quantify = Typeface.createFromAsset(home.getAssets(), "fonts/quantify.ttf");
        for (int id : new int[] {R.id.tvSinglePlayer, R.id.tvMainScreenAbout, R.id.tvMainScreenSettings}) {
            assertEquals(quantify, ((TextView) home.findViewById(id)).getTypeface());
        }
    }

    @Test
    public void aboutOpensEachPageAndBackReturnsHome() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(about);
        // ids and pages are parallel arrays: clicking ids[i] must start a VIEW intent whose data
        // is pages[i].
        int[] ids = {R.id.rateApp, R.id.facebook, R.id.twitter, R.id.littleTreeHouse, R.id.suaveSolutions};
        String[] pages = {"https://play.google.com/store/apps/details?id=com.torlalin.brainskillgames",
                about.getString(R.string.facebook_page), about.getString(R.string.twitter_page),
                about.getString(R.string.little_tree_house_page), about.getString(R.string.suave_solutions_page)};
        for (int i = 0; i < ids.length; i++) {
            about.findViewById(ids[i]).performClick();
            // getNextStartedActivity takes the intent off the shadow's queue, so each pass reads
            // only the intent its own click started.
            Intent page = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(Uri.parse(pages[i]), page.getData());
        }

        about.findViewById(R.id.btnBackToMainScreen).performClick();
        // The five page intents were already taken in the loop, so the next one here is the one
        // the back button started.
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());

        // A second activity is built because the first is already finishing; the hardware back
        // key, sent as a down then an up event, must give the same result as the on-screen button.
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void watchingTheVideoAddsItsRewardToTheBrains() {
        // Seeds 20 brains before the activity exists, so the reward shows as 20 + 1 = 21.
        AppSP.getInstance(RuntimeEnvironment.getApplication()).savePreferences("totalNoOfBrains", 20);
        HomeActivity home = home();
        home.findViewById(R.id.llMainScreenShopping).performClick();
        Dialog earn = ShadowDialog.getLatestDialog();
        Button watch = earn.findViewById(R.id.btnDialogWatch);
        // Until queued main-thread work runs, the button still reads Loading...; only after idle()
        // does it read Watch.
        assertEquals("Loading...", watch.getText().toString());
        idle();
        assertEquals("Watch", watch.getText().toString());

        watch.performClick();
        assertEquals(21, AppSP.getInstance(home).readInt("totalNoOfBrains"));
        Dialog earned = ShadowDialog.getLatestDialog();
        // The reward opens a second dialog instead of reusing the first; each is then closed by
        // its own close button, newest first.
        assertNotSame(earn, earned);
        assertTrue(earned.isShowing());

        earned.findViewById(R.id.btnDialogClose).performClick();
        earn.findViewById(R.id.btnDialogClose).performClick();
        assertFalse(earned.isShowing());
        assertFalse(earn.isShowing());
    }

    @Test
    public void shareHandsASendIntentToAChooser() {
        HomeActivity home = home();
        home.findViewById(R.id.llMainScreenSettings).performClick();
        // The settings layout's click starts a chooser whose EXTRA_INTENT is the SEND intent
        // carrying the store link as text.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(home.getString(R.string.store_link), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
