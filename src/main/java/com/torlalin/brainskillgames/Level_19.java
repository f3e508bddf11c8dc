/*
 * Runs one level screen: onCreate records the level's position, puts the level's description
 * fragment for round 1 into the placeholder and starts loading an interstitial ad in the
 * background. The static Constants.fragCount decides what Back does. At 1 it returns to the menu
 * and shows the ad if one has loaded. Otherwise it stops play and opens a dialog to resume,
 * restart or go to the menu. Lifecycle callbacks stop and start the shared Global running state in
 * step with the activity.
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
import com.torlalin.brainskillgames.Fragments.Level_19.Level19_Description;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Global;

public class Level_19 extends BaseActivity {

    //ADVERTISEMENT
    InterstitialAd mInterstitialAd;
    AppSP sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level15_tap_answer);

        // fragCount is zeroed here and then set to 1 inside startFragment, so right after onCreate
        // a Back press goes straight to the menu.
        Constants.fragCount = 0;
        // The value 18 is kept in a static field and is also saved under "scrollLocation" each
        // time this screen is created.
        Constants.transition = 18;
        sp = AppSP.getInstance(Level_19.this);
        sp.savePreferences("scrollLocation", Constants.transition);
        startFragment();
        // The ad load is asynchronous, so mInterstitialAd stays null until its callback runs.
        InterstitialAd();
    }

    /**
     * replace discards whatever round is in fragPlaceholder, and with no back-stack entry the old
     * fragment cannot be returned to.
     */
    public void startFragment() {
        Constants.fragCount = 1;
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 1);
        bundle.putString("levelResult", "new");

        Level19_Description master = new Level19_Description();
        master.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, master);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Any other fragCount, set by code outside this class, opens the pause dialog; super is
        // never called, so Back never closes the activity directly.
        if(Constants.fragCount == 1) {

            switchActivity(this, MenuActivity.class);
            // If Back comes before the ad has loaded, or after a failed load, no ad appears and a
            // log line is printed.
            showInterstitial();

        } else {
            backPressedDialog();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Global.stopRunning();
        // Global.destroy is static, so it stays true after this activity is gone until other code
        // resets it.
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

    public void InterstitialAd() {

        //INTERSTITIAL AD

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(Level_19.this, getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback() {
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

    public void showInterstitial(){

        if(this.mInterstitialAd != null)
        {
            mInterstitialAd.show(Level_19.this);
            System.out.println("interstitial, showing");

        } else {
            System.out.println("interstitial, not showing");
        }

    }

    public void backPressedDialog () {

        Global.stopRunning();

        final Dialog dialog = new Dialog(Level_19.this, android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to come before setContentView, and Android throws if it is
        // called after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_back);
        dialog.setCanceledOnTouchOutside(false);
        // Neither Back nor an outside touch closes the dialog, so play stays stopped until one of
        // the three buttons is pressed.
        dialog.setCancelable(false);

        final TextView heading = dialog.findViewById(R.id.tvDialogBackHeading);
        final Button resume = dialog.findViewById(R.id.btnDialogExitResume);
        final Button restart = dialog.findViewById(R.id.btnDialogExitRestart);
        final Button mainMenu = dialog.findViewById(R.id.btnDialogExitMainMenu);

        Global.changeButtonTextFont(Level_19.this, resume, "quantify.ttf");
        Global.changeButtonTextFont(Level_19.this, restart, "quantify.ttf");
        Global.changeButtonTextFont(Level_19.this, mainMenu, "quantify.ttf");
        Global.changeTextViewFont(Level_19.this, heading, "quantify.ttf");

        Global.stopRunning();

        resume.setOnClickListener(view -> {
            Global.startRunning();
            dialog.dismiss();
        });

        // startFragment sets fragCount back to 1 and replaces the fragment with round 1 and result
        // "new". Global.dead() first ends the left round's timer thread, as main menu does.
        restart.setOnClickListener(view -> {

            Global.dead();
            startFragment();
            dialog.dismiss();
        });

        // Unlike Back at fragCount 1, this route to the menu shows no interstitial.
        mainMenu.setOnClickListener(view -> {

            switchActivity(Level_19.this, MenuActivity.class);
            Global.dead();
            dialog.dismiss();

        });

        dialog.show();
    }
}
