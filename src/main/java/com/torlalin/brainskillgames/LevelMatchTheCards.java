/*
 * Hosts one level that starts at once by placing its description fragment for round 1 in
 * fragPlaceholder. The static Constants.fragCount decides what Back does: at 1 it leaves for
 * MenuActivity and tries an interstitial, and any other value opens a pause dialog. Alongside
 * Global's startRunning and stopRunning, each pause and resume point here also writes the static
 * Global.running2 flag. Each exit point also sets Global.destroy2, so the second pair of flags
 * follows the first through pause, resume, restart and destroy. The ad is requested once in
 * onCreate.
 */
package com.torlalin.brainskillgames;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torlalin.brainskillgames.Fragments.LevelEleven.FragmentLevelElevenDescription;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Global;

public class LevelMatchTheCards extends BaseActivity {

    AppSP sp;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_match_the_cards);

        Constants.fragCount = 0;
        // This level's transition value 10 is also stored under the scrollLocation key.
        Constants.transition = 10;
        sp = AppSP.getInstance(this);
        sp.savePreferences("scrollLocation", Constants.transition);

        startNewFragment();

        InterstitialAd();
    }

    /**
     * Sets fragCount to 1 before the transaction, so Back leaves for the menu from the first
     * screen; Restart reuses this method.
     */
    public void startNewFragment()
    {
        Constants.fragCount = 1;

        Bundle b = new Bundle();
        b.putInt("levelRound", 1);
        b.putString("levelResult", "new");

        FragmentLevelElevenDescription frag = new FragmentLevelElevenDescription();
        frag.setArguments(b);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragPlaceholder, frag);

        ft.commit();
    }

    /**
     * fragCount 1 means the first screen; any other value, including the 0 from onCreate, opens
     * the pause dialog.
     */
    @Override
    public void onBackPressed() {
        if(Constants.fragCount == 1)
        {
            switchActivity(LevelMatchTheCards.this, MenuActivity.class);
            showInterstitial();
        }else
        {
            backPressedDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Global.stopRunning();
        Global.destroy = true;

        // running2 and destroy2 are cleared and set alongside the first pair of flags.
        Global.running2 = false;
        Global.destroy2 = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        Global.stopRunning();

        Global.running2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate too, so both running flags are switched on when the level opens.
        Global.startRunning();

        Global.running2 = true;
    }

    public void backPressedDialog()
    {
        // Both running flags are turned off before the dialog is built; Resume and the dismiss
        // listener switch running2 back on.
        Global.stopRunning();

        Global.running2 = false;

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_back);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView tvDialogBackHeading = (TextView)dialog.findViewById(R.id.tvDialogBackHeading);

        Button btnDialogExitResume = (Button)dialog.findViewById(R.id.btnDialogExitResume);
        Button btnDialogExitRestart = (Button)dialog.findViewById(R.id.btnDialogExitRestart);
        Button btnDialogExitMainMenu = (Button)dialog.findViewById(R.id.btnDialogExitMainMenu);

        Global.changeButtonTextFont(this, btnDialogExitResume, "quantify.ttf");
        Global.changeButtonTextFont(this, btnDialogExitRestart, "quantify.ttf");
        Global.changeButtonTextFont(this, btnDialogExitMainMenu, "quantify.ttf");
        Global.changeTextViewFont(this, tvDialogBackHeading, "quantify.ttf");

        btnDialogExitResume.setOnClickListener(v -> {
            Global.startRunning();

            Global.running2 = true;

            dialog.dismiss();
        });

        // Restart queues the new round-1 fragment first, then calls Global.dead() and sets
        // destroy2; because commit() takes effect later, both run before the fragment swap
        // happens.
        btnDialogExitRestart.setOnClickListener(v -> {
            startNewFragment();

            Global.dead();
            Global.destroy2 = true;

            dialog.dismiss();
        });

        // Main menu leaves without an ad and sets destroy2 just as Restart does.
        btnDialogExitMainMenu.setOnClickListener(v -> {
            switchActivity(LevelMatchTheCards.this, MenuActivity.class);

            Global.dead();
            Global.destroy2 = true;

            dialog.dismiss();
        });

        // Runs on every dismissal, including Restart and Main menu, so running2 ends up true
        // whichever button was pressed; the first running state is restarted only by Resume.
        dialog.setOnDismissListener(dialog1 -> Global.running2 = true);

        dialog.show();
    }

    public void InterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Asynchronous load; the result reaches one of the two callbacks.
        InterstitialAd.load(LevelMatchTheCards.this, getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
            {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
            {
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Called right after switchActivity; it prints a line either way.
     */
    public void showInterstitial()
    {
        // Show the ad if it's ready.
        if (mInterstitialAd != null)
        {
            mInterstitialAd.show(this);

            System.out.println("interstitial, showing");
        }
        else {
            System.out.println("interstitial, not showing");
        }
    }
}
