/*
 * Hosts one level that starts straight away by placing the level's description fragment for round
 * 1 into fragPlaceholder. The static Constants.fragCount, set to 1 by startNewFragment, decides
 * what Back does: at 1 it leaves for MenuActivity and tries an interstitial ad, otherwise it opens
 * a pause dialog. The pause dialog and the pause, resume and destroy callbacks drive Global's
 * running state. The ad is requested once in onCreate.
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
import com.torlalin.brainskillgames.Fragments.LevelFive.FragmentLevelFiveDescription;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Global;

public class LevelHowManyTimesPictureAppears extends BaseActivity {

    AppSP sp;
    /**
     * Null until the load from onCreate succeeds, and set back to null on failure.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_how_many_times_picture_appears);

        // Reset to 0, then set to 1 by startNewFragment just below, so Back starts out on the
        // leave-to-menu branch.
        Constants.fragCount = 0;
        Constants.transition = 3;
        sp = AppSP.getInstance(this);
        // Stores this level's transition value 3 under the scrollLocation key.
        sp.savePreferences("scrollLocation", Constants.transition);

        startNewFragment();

        InterstitialAd();
    }

    /**
     * Used both on open and by Restart; replace() drops whatever fragment holds fragPlaceholder,
     * and the transaction is not added to the back stack.
     */
    public void startNewFragment()
    {
        Constants.fragCount = 1;

        Bundle b = new Bundle();
        b.putInt("levelRound", 1);
        b.putString("levelResult", "new");

        FragmentLevelFiveDescription frag = new FragmentLevelFiveDescription();
        frag.setArguments(b);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragPlaceholder, frag);

        // commit() schedules the swap on the main thread rather than running it at once.
        ft.commit();
    }

    /**
     * Opened by Back whenever fragCount is not 1; the running state is stopped before the dialog
     * is built, and only Resume starts it again.
     */
    public void backPressedDialog()
    {
        Global.stopRunning();

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_back);
        dialog.setCanceledOnTouchOutside(false);
        // Back and outside touches cannot close it, so one of the three buttons must be used.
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
            // Ends the left round's timer thread; the next round sets alive() again.
            Global.dead();
            startNewFragment();
            dialog.dismiss();
        });

        // Main menu leaves without showing the ad.
        btnDialogExitMainMenu.setOnClickListener(v -> {
            switchActivity(LevelHowManyTimesPictureAppears.this, MenuActivity.class);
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

        // Also runs right after onCreate, so the running state is started when the level first
        // opens.
        Global.startRunning();
    }

    @Override
    public void onBackPressed() {
        // fragCount 1 means the first screen after startNewFragment; any other value, including
        // the 0 set in onCreate, opens the pause dialog.
        if(Constants.fragCount == 1)
        {
            switchActivity(LevelHowManyTimesPictureAppears.this, MenuActivity.class);
            showInterstitial();
        }else
        {
            backPressedDialog();
        }
    }

    public void InterstitialAd()
    {
        // Asynchronous load; the outcome arrives in one of the two callbacks.
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(LevelHowManyTimesPictureAppears.this, getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback()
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
     * Called right after switchActivity; with no loaded ad it only prints to standard output.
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
