/*
 * Hosts one level that starts at once by putting its description fragment for round 1 into
 * fragPlaceholder, passing the result string sc where the other levels pass new. The static
 * Constants.fragCount, set to 1 by startNewFragment, drives Back. At 1 the activity leaves for
 * MenuActivity and tries an interstitial ad; otherwise a pause dialog with resume, restart and
 * exit appears. Lifecycle callbacks and the dialog call Global.stopRunning and
 * Global.startRunning, and the ad is requested once in onCreate.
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
import com.torlalin.brainskillgames.Fragments.LevelSeven.FragmentLevelSevenDescription;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Global;

public class LevelMemorizeTheColorOrder extends BaseActivity {

    AppSP sp;
    /**
     * Null until the load from onCreate succeeds, and null again after a failed load.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_memorize_the_color_order);

        Constants.fragCount = 0;
        // This level's transition value 6 is also passed on under the scrollLocation key.
        Constants.transition = 6;
        sp = AppSP.getInstance(this);
        sp.savePreferences("scrollLocation", Constants.transition);

        startNewFragment();

        InterstitialAd();
    }

    /**
     * Shared by onCreate and Restart; it resets fragCount to 1 and replaces any fragment in
     * fragPlaceholder without adding to the back stack.
     */
    public void startNewFragment()
    {
        Constants.fragCount = 1;

        Bundle b = new Bundle();
        b.putInt("levelRound", 1);
        // The description fragment receives these two arguments for round 1.
        b.putString("levelResult", "sc");

        FragmentLevelSevenDescription frag = new FragmentLevelSevenDescription();
        frag.setArguments(b);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragPlaceholder, frag);

        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // fragCount 1 means the first screen; any other value, including the 0 from onCreate,
        // opens the pause dialog.
        if(Constants.fragCount == 1)
        {
            switchActivity(LevelMemorizeTheColorOrder.this, MenuActivity.class);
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
        // Global.destroy is set after stopping and is not cleared anywhere in this class.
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

        // Also runs right after onCreate, so the running state starts as soon as the level opens.
        Global.startRunning();
    }

    /**
     * Opened by Back past the first screen; running is stopped before the dialog is built, and
     * only Resume starts it again.
     */
    public void backPressedDialog()
    {
        Global.stopRunning();

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_back);
        dialog.setCanceledOnTouchOutside(false);
        // Neither Back nor an outside touch closes it, so the player must pick a button.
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
            // The fragment is replaced before dead() is called, but commit() takes effect later,
            // so dead() still runs before the new fragment starts.
            startNewFragment();
            // Ends the paused round's timer.
            Global.dead();
            dialog.dismiss();
        });

        // Main menu leaves without an ad.
        btnDialogExitMainMenu.setOnClickListener(v -> {
            switchActivity(LevelMemorizeTheColorOrder.this, MenuActivity.class);
            Global.dead();
            dialog.dismiss();
        });

        dialog.show();
    }

    public void InterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Asynchronous load; the outcome arrives in one of the two callbacks.
        InterstitialAd.load(LevelMemorizeTheColorOrder.this, getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback()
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
     * Called right after switchActivity; with no ad loaded it only prints to standard output.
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
