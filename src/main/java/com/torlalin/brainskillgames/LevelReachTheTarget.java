/*
 * Runs one game level and shows an interstitial ad when the player leaves it. onCreate resets the
 * shared statics Constants.fragCount and Constants.transition, saves transition in preferences,
 * puts a FragmentLevelFourteenDescription into fragPlaceholder, and starts an asynchronous ad
 * load. A back press while fragCount is 1 switches to MenuActivity and then shows the ad if it has
 * loaded. Any other value opens a modal dialog whose buttons resume, restart or leave. Pause,
 * resume, destroy and the dialog buttons drive the level through Global's static stopRunning,
 * startRunning and dead.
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
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torlalin.brainskillgames.Fragments.LevelFourteen.FragmentLevelFourteenDescription;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Global;

public class LevelReachTheTarget extends BaseActivity {

    AppSP sp;
    /**
     * This stays null until the load callback delivers an ad, and goes back to null if the load
     * fails. showInterstitial checks for null before use.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_reach_the_target);
        Constants.fragCount = 0;
        Constants.transition = 13;
        sp = AppSP.getInstance(this);
        // The value stored under "scrollLocation" is the 13 just set in Constants.transition.
        sp.savePreferences("scrollLocation", Constants.transition);
        startFragment();
        // The ad load starts after the fragment commit. The result arrives later through the
        // callback, so a quick back press can find no ad yet.
        InterstitialAd();
    }

    public void startFragment() {
        // Resetting fragCount to 1 here is what makes a back press after a restart return to the
        // menu without the dialog.
        Constants.fragCount = 1;

        //Call the fragment and pass bundle values to it
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 1);
        bundle.putString("levelResult", "new");

        FragmentLevelFourteenDescription f = new FragmentLevelFourteenDescription();
        f.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragPlaceholder, f);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        if (Constants.fragCount == 1) {
            switchActivity(LevelReachTheTarget.this, MenuActivity.class);
            // switchActivity is called first, then showInterstitial. The ad appears only if its
            // load has finished by this moment.
            showInterstitial();
        } else {
            backPressedDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Global.stopRunning();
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
        Global.startRunning();
    }

    public void backPressedDialog() {
        Global.stopRunning();
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_back);
        dialog.setCanceledOnTouchOutside(false);
        // Cancelling is off, so only the three buttons can dismiss the dialog.
        dialog.setCancelable(false);

        TextView heading = dialog.findViewById(R.id.tvDialogBackHeading);
        Button btnResume = dialog.findViewById(R.id.btnDialogExitResume);
        Button btnRestart = dialog.findViewById(R.id.btnDialogExitRestart);
        Button btnMainMenu = dialog.findViewById(R.id.btnDialogExitMainMenu);
        Global.changeButtonTextFont(this, btnResume, "quantify.ttf");
        Global.changeButtonTextFont(this, btnRestart, "quantify.ttf");
        Global.changeButtonTextFont(this, btnMainMenu, "quantify.ttf");
        Global.changeTextViewFont(this, heading, "quantify.ttf");

        Global.stopRunning();

        btnResume.setOnClickListener(v -> {
            // Resume only restarts the running state. fragCount and the current fragment stay as
            // they were.
            Global.startRunning();
            dialog.dismiss();
        });
        btnRestart.setOnClickListener(v -> {
            // Here Global.dead runs before startFragment replaces the fragment. fragCount returns
            // to 1 inside startFragment.
            Global.dead();
            startFragment();
            dialog.dismiss();
        });
        btnMainMenu.setOnClickListener(v -> {
            // Leaving through the dialog shows no interstitial. Only the direct back press calls
            // showInterstitial.
            switchActivity(LevelReachTheTarget.this, MenuActivity.class);
            Global.dead();
            dialog.dismiss();
        });

        dialog.show();
    }

    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // InterstitialAd.load returns at once, and the ad unit id comes from the string resource
        // interstitial_ads.
        InterstitialAd.load(this, getString(R.string.interstitial_ads), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // After a failed load the field is null, so showInterstitial takes its
                        // else branch. No reload is attempted here.
                        mInterstitialAd = null;
                    }
                });
    }

    public void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            // Printed to standard output only. The ad object is kept in the field after being
            // shown.
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }
}
