/*
 * Runs one level screen. onCreate zeroes the shared Constants.fragCount, saves 12 as
 * Constants.transition and under "scrollLocation", installs a FragmentLevelThirteenDescription for
 * round 1, and requests one interstitial. onBackPressed treats fragCount 1, set by startFragment,
 * as leave to MenuActivity with the ad if it is ready; any other value opens a pause dialog. The
 * static Global running state is stopped by onPause, onDestroy and the dialog, and started by
 * onResume and the Resume button.
 */
package com.torlalin.brainskillgames;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torlalin.brainskillgames.Fragments.LevelThirteen.FragmentLevelThirteenDescription;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Global;

public class LevelTapRightColorButton extends BaseActivity {
    /**
     * Holds the interstitial once onAdLoaded runs; null before that and after a failed load.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Preference store from AppSP.getInstance, used only to save the scroll location.
     */
    AppSP sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_tap_right_color_button);
        // Shared static counter, reset here and set to 1 by startFragment before any back press.
        Constants.fragCount=0;
        // This level's number, 12, written next to "scrollLocation"; each level screen writes its
        // own number there.
        Constants.transition=12;
        sp = AppSP.getInstance(this);
        sp.savePreferences("scrollLocation",Constants.transition);
        // The level appears first; the ad request that follows runs in the background.
        startFragment();
        InterstitialAd();
    }

    /**
     * Used both at creation and by Restart: fragCount becomes 1 and a new description fragment
     * replaces the current one.
     */
    public void startFragment(){
        Constants.fragCount = 1;

        Bundle bundle = new Bundle();
        // Fixed arguments: round 1 and result "new" on every call.
        bundle.putInt("levelRound", 1);
        bundle.putString("levelResult", "new");


        FragmentLevelThirteenDescription fragmentLevelThirteenDescription = new FragmentLevelThirteenDescription();
        fragmentLevelThirteenDescription.setArguments(bundle);


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelThirteenDescription);
        // Queued, not immediate, and it throws IllegalStateException once the activity state is
        // saved.
        fragmentTransaction.commit();
    }


    @Override
    public void onBackPressed() {

        // Example: right after onCreate, fragCount is 1, so back goes to the menu; any other value
        // opens the dialog instead.
        if (Constants.fragCount==1 )

        {
            switchActivity(this, MenuActivity.class);
            // Without a loaded ad this only prints "interstitial, not showing".
            showInterstitial();
        }
        else {

            backPressedDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Global.stopRunning();
        // The static flag is raised after the running state stops and is not reset in this class.
        Global.destroy = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped whenever the activity leaves the foreground.
        Global.stopRunning();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs after onCreate, so the running state starts when the level first shows.
        Global.startRunning();
    }

    /**
     * Stops the level and shows a dialog that back and outside touches cannot close, so the player
     * has to pick Resume, Restart or Main menu.
     */
    public void backPressedDialog(){
        Global.stopRunning();
        final Dialog dialog_back= new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar);
        dialog_back.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setContentView; a feature requested after content is added throws.
        dialog_back.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_back.setContentView(R.layout.dialog_back);
        dialog_back.setCanceledOnTouchOutside(false);
        dialog_back.setCancelable(false);

        TextView dialog_heading = (TextView) dialog_back.findViewById(R.id.tvDialogBackHeading);

        Button btnResume = (Button) dialog_back.findViewById(R.id.btnDialogExitResume);
        Button btnRestart = (Button) dialog_back.findViewById(R.id.btnDialogExitRestart);
        Button btnMainMenu = (Button) dialog_back.findViewById(R.id.btnDialogExitMainMenu);

        // The three buttons and the heading all get the same font file.
        Global.changeButtonTextFont(LevelTapRightColorButton.this,btnResume,"quantify.ttf");
        Global.changeButtonTextFont(LevelTapRightColorButton.this,btnRestart,"quantify.ttf");
        Global.changeButtonTextFont(LevelTapRightColorButton.this,btnMainMenu,"quantify.ttf");
        Global.changeTextViewFont(LevelTapRightColorButton.this,dialog_heading,"quantify.ttf");
        Global.stopRunning();

        btnResume.setOnClickListener(v -> {
            // Starts the running state again to undo the stop done on opening.
            Global.startRunning();
            dialog_back.dismiss();
        });
        btnRestart.setOnClickListener(v -> {
            // Global.dead comes before startFragment here, and Restart does not call startRunning.
            Global.dead();
            startFragment();
            dialog_back.dismiss();
        });
        btnMainMenu.setOnClickListener(v -> {
            // Goes to the menu without the interstitial that a back press from the description
            // shows.
            switchActivity(this,MenuActivity.class);
            Global.dead();
            dialog_back.dismiss();
        });
        dialog_back.show();

    }


    /**
     * Starts one asynchronous interstitial load for the unit id in R.string.interstitial_ads; the
     * callbacks only set mInterstitialAd.
     */
    public void InterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,getString(R.string.interstitial_ads), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded( InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves the field null, so showInterstitial just logs.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * The null check covers both a pending load and a failed one.
     */
    public void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            System.out.println("interstitial, showing");
        } else {

            System.out.println("interstitial, not showing");
        }
    }


}
