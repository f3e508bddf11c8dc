/*
 * Hosts one level: on start it shows a full-screen difficulty chooser, stores the choice, then
 * places the level's description fragment for round 1 into fragPlaceholder. The static
 * Constants.fragCount holds the screen state: onCreate sets 0, the chooser sets 76 and
 * startFragment sets 1. onBackPressed branches on that value, either leaving for MenuActivity or
 * opening a pause dialog. The lifecycle callbacks and the pause dialog call Global.stopRunning and
 * Global.startRunning. An interstitial ad is requested once in onCreate and is shown, if loaded,
 * only when the player leaves for the menu from the chooser's Close tile or with Back at fragCount
 * 1.
 */
package com.torlalin.brainskillgames;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torlalin.brainskillgames.Fragments.LevelFour.FragmentLevelFourDescription;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Global;

public class LevelGuessMeterValues extends BaseActivity {

    AppSP sp;
    /**
     * Stays null until the load started in onCreate succeeds, and is set back to null if it fails;
     * showInterstitial checks it before showing.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_guess_meter_values);

        // fragCount is static, so it still holds whatever the last level left there; resetting it
        // here means onBackPressed never starts from that older value.
        Constants.fragCount = 0;
        // The per-level value 2 is kept in Constants.transition and also passed to savePreferences
        // under the key scrollLocation.
        Constants.transition = 2;
        sp = AppSP.getInstance(this);
        sp.savePreferences("scrollLocation", Constants.transition);

        // No game fragment appears until a difficulty is picked; the ad load below starts while
        // the chooser is already showing.
        showDifficultyLevelsDialog();

        InterstitialAd();
    }

    /**
     * Starts or restarts the level at round 1. fragCount becomes 1, so Back leaves for the menu,
     * and replace() discards whatever fragment fills fragPlaceholder, including a round left
     * through the pause dialog.
     */
    public void startFragment()
    {
        Constants.fragCount = 1;

        Bundle b = new Bundle();
        b.putInt("levelRound", 1);
        b.putString("levelResult", "new");

        FragmentLevelFourDescription frag = new FragmentLevelFourDescription();
        frag.setArguments(b);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragPlaceholder, frag);

        // commit() does not apply the swap at once; it runs later on the main thread, after the
        // calling click handler returns.
        ft.commit();
    }

    public void showDifficultyLevelsDialog()
    {
        // onBackPressed treats 76 as its own case, leaving for the menu without showing an ad.
        Constants.fragCount = 76;

        // A full-screen theme with no action bar; the transparent window background lets only the
        // layout's own drawing show.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The platform requires window features to be requested before setContentView adds
        // content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.e_m_h_modes);
        dialog.setCanceledOnTouchOutside(true);
        // With setCancelable(false) the Back key cannot close the dialog, so the player leaves it
        // only through one of the four tiles.
        dialog.setCancelable(false);

        TextView tvGameModesPrompt = (TextView)dialog.findViewById(R.id.tvGameModesPrompt);
        TextView tvEasy = (TextView)dialog.findViewById(R.id.tvEasy);
        TextView tvMedium = (TextView)dialog.findViewById(R.id.tvMedium);
        TextView tvHard = (TextView)dialog.findViewById(R.id.tvHard);

        RelativeLayout rlEasy = (RelativeLayout)dialog.findViewById(R.id.rlEasy);
        RelativeLayout rlMedium = (RelativeLayout)dialog.findViewById(R.id.rlMedium);
        RelativeLayout rlHard = (RelativeLayout)dialog.findViewById(R.id.rlHard);
        RelativeLayout rlClose = (RelativeLayout)dialog.findViewById(R.id.rlClose);

        Global.changeTextViewFont(this, tvGameModesPrompt, "quantify.ttf");
        Global.changeTextViewFont(this, tvEasy, "quantify.ttf");
        Global.changeTextViewFont(this, tvMedium, "quantify.ttf");
        Global.changeTextViewFont(this, tvHard, "quantify.ttf");

        Constants.fragCount = 76;

        // Each difficulty tile dismisses the dialog, stores its letter e, m or h under
        // gameDifficultyLevel, then starts round 1; the store call comes before startFragment,
        // ahead of the fragment's creation.
        rlEasy.setOnClickListener(v -> {
            dialog.dismiss();
            sp.savePreferences("gameDifficultyLevel", "e");
            startFragment();
        });

        rlMedium.setOnClickListener(v -> {
            dialog.dismiss();
            sp.savePreferences("gameDifficultyLevel", "m");
            startFragment();
        });

        rlHard.setOnClickListener(v -> {
            dialog.dismiss();
            sp.savePreferences("gameDifficultyLevel", "h");
            startFragment();
        });

        // Close leaves without a difficulty being chosen and shows the interstitial if one has
        // loaded.
        rlClose.setOnClickListener(v -> {
            dialog.dismiss();
            switchActivity(LevelGuessMeterValues.this, MenuActivity.class);
            showInterstitial();
        });

        dialog.show();
    }

    /**
     * Pause dialog opened by Back during play. It stops the running state first and offers resume,
     * restart from round 1, or exit to the menu.
     */
    public void backPressedDialog()
    {
        Global.stopRunning();

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_back);
        // Neither Back nor a touch outside closes this dialog, so one of the three buttons must be
        // used; Resume is the only one that calls startRunning again.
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

        Global.stopRunning();

        btnDialogExitResume.setOnClickListener(v -> {
            Global.startRunning();
            dialog.dismiss();
        });

        btnDialogExitRestart.setOnClickListener(v -> {
            // Restart goes through startFragment, which sets fragCount back to 1 and round 1. dead()
            // ends the left round's timer thread; the next round sets alive() again.
            Global.dead();
            startFragment();
            dialog.dismiss();
        });

        // Leaving through Main menu shows no ad, unlike leaving with Back at fragCount 1.
        btnDialogExitMainMenu.setOnClickListener(v -> {
            switchActivity(LevelGuessMeterValues.this, MenuActivity.class);
            Global.dead();
            dialog.dismiss();
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Global.stopRunning();
        // Global.destroy is set after stopping and is not reset anywhere in this class.
        Global.destroy = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        Global.stopRunning();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so startRunning is called when the level first
        // opens, while the chooser is still up.
        Global.startRunning();
    }

    @Override
    public void onBackPressed() {
        // At 1 (the first screen after startFragment) Back leaves and tries the ad; at 76 (set by
        // the chooser) it leaves without an ad; any other value, such as the 0 from onCreate,
        // opens the pause dialog.
        if(Constants.fragCount == 1)
        {
            switchActivity(LevelGuessMeterValues.this, MenuActivity.class);
            showInterstitial();
        }else if(Constants.fragCount == 76)
        {
            switchActivity(LevelGuessMeterValues.this, MenuActivity.class);
        }else
        {
            backPressedDialog();
        }
    }

    public void InterstitialAd()
    {
        // A single default request; the load is asynchronous and its result arrives in one of the
        // two callbacks below.
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(LevelGuessMeterValues.this, getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback()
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
     * Called right after switchActivity, with this activity as the host; when no ad has loaded it
     * only prints a line to standard output.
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
