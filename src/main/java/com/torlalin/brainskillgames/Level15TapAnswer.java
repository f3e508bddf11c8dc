/*
 * Hosts one level's fragments and handles leaving, pausing and restarting it. onCreate resets
 * Constants.fragCount, sets Constants.transition to 15 and saves it as "scrollLocation", shows the
 * round-1 description fragment and starts loading an interstitial ad. The shared Global run state
 * is stopped on pause, on destroy and when the back dialog opens, and started again on resume or
 * when Resume is tapped. Back reads Constants.fragCount to choose between leaving for MenuActivity
 * and opening the pause dialog.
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
import com.torlalin.brainskillgames.Fragments.Level_16.Level15TapAnswerDescription;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Global;

public class Level15TapAnswer extends BaseActivity {

    AppSP sp;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level15_tap_answer);
        Constants.fragCount = 0;
        Constants.transition = 15;
        sp = AppSP.getInstance(this);
        sp.savePreferences("scrollLocation", Constants.transition);
        startFragment();
        InterstitialAd();
    }

    /**
     * Replaces the contents of fragPlaceholder with a new description fragment whose arguments are
     * round 1 and result "new". It also sets fragCount to 1, so back exits the level instead of
     * pausing. Both onCreate and the Restart button use it.
     */
    public void startFragment() {
        Constants.fragCount = 1;
        Bundle args = new Bundle();
        args.putInt("levelRound", 1);
        args.putString("levelResult", "new");
        Level15TapAnswerDescription level15TapAnswerDescription = new Level15TapAnswerDescription();
        level15TapAnswerDescription.setArguments(args);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fragPlaceholder, level15TapAnswerDescription);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // fragCount 1 is the value startFragment leaves. Any other value opens the pause dialog
        // instead of leaving.
        if (Constants.fragCount == 1) {
            switchActivity(this, MenuActivity.class);
            // MenuActivity is started first, and the interstitial follows only if one has loaded.
            showInterstitial();
        } else {
            backPressedDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Global.stopRunning();
        // Runs after the superclass teardown. It stops the run state as onPause does and then
        // raises the shared Global.destroy flag.
        Global.destroy = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, so the run state stops while the screen is hidden and restarts when
        // it returns.
        Global.stopRunning();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.startRunning();
    }

    /**
     * Loads once per onCreate. mInterstitialAd stays null until a load succeeds and returns to
     * null on failure, so showInterstitial's check lets back work with no ad.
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

    public void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    /**
     * Builds a new pause dialog each time back is pressed while fragCount is not 1.
     */
    public void backPressedDialog() {
        Global.stopRunning();
        final Dialog dialog = new Dialog(Level15TapAnswer.this, android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_back);
        dialog.setCanceledOnTouchOutside(false);
        // It cannot be cancelled, even by touching outside, so the user must pick Resume, Restart
        // or Main Menu. Each choice either restarts the run state or ends it with Global.dead.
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
        btnResume.setOnClickListener(view -> {
            // Resume is the only button that calls startRunning, undoing the stop done when the
            // dialog opened.
            Global.startRunning();
            dialog.dismiss();
        });

        btnRestart.setOnClickListener(view -> {
            // Restart shows a fresh round-1 description and sets fragCount back to 1. Global.dead
            // ends the paused round's timer.
            startFragment();
            Global.dead();
            dialog.dismiss();
        });


        btnMainMenu.setOnClickListener(view -> {
            // Main Menu starts MenuActivity and calls Global.dead before dismissing. No
            // interstitial is shown on this path.
            switchActivity(Level15TapAnswer.this, MenuActivity.class);
            Global.dead();
            dialog.dismiss();
        });

        dialog.show();
    }
}
