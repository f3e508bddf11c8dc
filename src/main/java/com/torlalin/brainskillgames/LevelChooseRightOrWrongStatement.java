/*
 * Hosts the true-or-false statement level's fragments and handles leaving, pausing and restarting
 * it. onCreate resets Constants.fragCount, sets Constants.transition to 8 and saves that value as
 * "scrollLocation" in the AppSP store, shows the round-1 description fragment and starts loading
 * an interstitial. The static Global run state stops on pause, on destroy and while the back
 * dialog is open, and starts again on resume or Resume. onBackPressed reads fragCount to choose
 * between leaving for MenuActivity and pausing behind a dialog.
 */
package com.torlalin.brainskillgames;

import android.app.Dialog;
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
import com.torlalin.brainskillgames.Fragments.LevelThree.FragmentLevelThreeDescription;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Global;

public class LevelChooseRightOrWrongStatement extends BaseActivity {

    AppSP sp;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_choose_right_or_wrong_statement);
        Constants.fragCount = 0;
        Constants.transition = 8;
        sp = AppSP.getInstance(this);
        sp.savePreferences("scrollLocation", Constants.transition);
        startNewFragment();
        InterstitialAd();
    }

    /**
     * Replaces the contents of fragPlaceholder with a fresh FragmentLevelThreeDescription holding
     * round 1 and result "new". It also sets fragCount to 1, which makes back leave the level
     * rather than pause. The Restart button calls it too.
     */
    public void startNewFragment() {
        Constants.fragCount = 1;
        Bundle args = new Bundle();
        args.putInt("levelRound", 1);
        args.putString("levelResult", "new");
        FragmentLevelThreeDescription levelThreeDescription = new FragmentLevelThreeDescription();
        levelThreeDescription.setArguments(args);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fragPlaceholder, levelThreeDescription);
        transaction.commit();
    }


    /**
     * Opens a pause dialog whenever back is pressed while fragCount is not 1.
     */
    public void backPressedDialog() {
        Global.stopRunning();
        final Dialog dialog = new Dialog(LevelChooseRightOrWrongStatement.this, android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_back);
        dialog.setCanceledOnTouchOutside(false);
        // Cancel and outside touches are both off, so one of the three buttons must close the
        // dialog. Each either restarts the run state or ends it with Global.dead.
        dialog.setCancelable(false);
        TextView heading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        Button btnResume = (Button) dialog.findViewById(R.id.btnDialogExitResume);
        Button btnRestart = (Button) dialog.findViewById(R.id.btnDialogExitRestart);
        Button btnMainMenu = (Button) dialog.findViewById(R.id.btnDialogExitMainMenu);
        Global.changeButtonTextFont(this, btnResume, "quantify.ttf");
        Global.changeButtonTextFont(this, btnRestart, "quantify.ttf");
        Global.changeButtonTextFont(this, btnMainMenu, "quantify.ttf");
        Global.changeTextViewFont(this, heading, "quantify.ttf");
        Global.stopRunning();
        // Only Resume calls startRunning, balancing the stopRunning done when the dialog opened.
        btnResume.setOnClickListener(view -> {
            Global.startRunning();
            dialog.dismiss();
        });

        btnRestart.setOnClickListener(view -> {
            // Global.dead runs before the new description fragment is shown and fragCount is set
            // back to 1.
            Global.dead();
            startNewFragment();
            dialog.dismiss();
        });


        btnMainMenu.setOnClickListener(view -> {
            // Leaves for MenuActivity without showing an interstitial, then calls Global.dead and
            // closes the dialog.
            switchActivity(LevelChooseRightOrWrongStatement.this, MenuActivity.class);
            Global.dead();
            dialog.dismiss();
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Global.stopRunning();
        // Set after the superclass teardown and the stop, so the shared Global.destroy flag is
        // true once this screen is gone.
        Global.destroy = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the run state while the screen is hidden. onResume restarts it on return.
        Global.stopRunning();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.startRunning();
    }

    @Override
    public void onBackPressed() {
        // fragCount 1 is what startNewFragment leaves, and back then exits and shows the
        // interstitial if loaded. Any other value pauses behind the dialog.
        if (Constants.fragCount == 1) {
            switchActivity(this, MenuActivity.class);
            showInterstitial();
        } else {
            backPressedDialog();
        }
    }

    /**
     * Loads once per onCreate from R.string.interstitial_ads. The field is null until success and
     * is reset to null on failure.
     */
    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    /**
     * The null check means leaving works whether or not an ad has loaded. Only a console line
     * records which branch ran.
     */
    public void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

}
