/*
 * Results screen for the last round of Level 16. It turns the saved total score into one to five
 * stars and brains, updates the saved star and brain totals, reveals the stars one at a time, and
 * routes taps to the menu, the next level, a replay or a screenshot share. onViewCreated binds the
 * buttons and calls initViews, which reads the score, binds views, lets setBundle compute rewards
 * and build the animation thread, optionally loads an interstitial ad, then starts that thread.
 * The running flag and mInterstitialAd are shared between that background work and the click
 * handler.
 */
package com.torlalin.brainskillgames.Fragments.Level_16;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torlalin.brainskillgames.Fragments.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Level15TapAnswer;
import com.torlalin.brainskillgames.Level_17;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Levels;
import com.torlalin.brainskillgames.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Level15TapAnswerPassed extends Fragment implements View.OnClickListener{
    private RelativeLayout btnReplayRound, btnNextLevel, rlMainLayout;
    private Button btnShareLevel;

    AppSP sp;
    /**
     * Holds totalLevelScore after integer division by 5, so it decides the star band in setBundle.
     */
    int scores = 0;
    /**
     * Always set together to the same value in setBundle; both stay 0 when scores falls outside 1
     * to 15.
     */
    int stars = 0, brains = 0;

    private TextView  tvPromptMsg, tvLevelNumber, tvCongrats, tvBrains, tvRoundCount, tvTapToContinue;
    String goodEyes = "You have good eyes";
    String beFaster = "Be faster for more stars";

    //Shows the earned stars one by one in background
    Thread imageLoadingThread;

    //Tells thread to stop
    boolean running = true;

    /**
     * Five star holders found by the ids "ivStart1" to "ivStart5"; index i is lit when i is below
     * stars.
     */
    private ImageView[] imageViews;
    private String imageViewPrefix = "ivStart";

    InterstitialAd mInterstitialAd;

    /**
     * Kept so the share case can hide and restore llActionButtons after the click.
     */
    private View fragView = null;

    public Level15TapAnswerPassed() {
        // Require empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.level15_tapanswer_passed, container, false);
        fragView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setting Items Click Listener
        btnReplayRound = view.findViewById(R.id.btnReplayRound);
        btnReplayRound.setOnClickListener(this);

        btnShareLevel = view.findViewById(R.id.btnShareLevel);
        btnShareLevel.setOnClickListener(this);

        btnNextLevel = view.findViewById(R.id.btnNextLevel);
        btnNextLevel.setOnClickListener(this);

        // Runs after the click listeners are set, so the buttons already respond before the score
        // is read.
        initViews(view);
        }

    public void initViews(View view) {

        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        scores = sp.readInt("totalLevelScore");
        // Integer division truncates, e.g. a stored 37 becomes 7, which setBundle maps to 3 stars.
        scores = scores / 5;
        Debug.testingLog("final: " + scores);

        // initializing all TextViews
        initTextViews(view);

        // initializing all ImageViews
        initImageViews(view);

        // Setting level texts, stars and brains
        setBundle();
        // The ad is only loaded when the noAds flag is false; onClick checks the same flag before
        // trying to show it.
        if (!sp.readBool("noAds", false)) {
            this.InterstitialAd();
            Debug.testingLog("Ads are Showing");
        }else {
            Debug.testingLog("Ads are closed");
        }
        // The thread is created inside setBundle, so this start must come after setBundle or it
        // would throw a NullPointerException.
        imageLoadingThread.start();
    }

    public void initTextViews(View view) {
        rlMainLayout = view.findViewById(R.id.rlMainLayout);
        rlMainLayout.setOnClickListener(this);

        tvLevelNumber = view.findViewById(R.id.tvLevelNumber);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelNumber, "quantify.ttf");

        tvCongrats = view.findViewById(R.id.tvCongrats);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvCongrats, "quantify.ttf");

        tvBrains = view.findViewById(R.id.tvBrains);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrains, "quantify.ttf");

        tvPromptMsg = view.findViewById(R.id.tvPromptMsg);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPromptMsg, "quantify.ttf");

        tvRoundCount = view.findViewById(R.id.tvRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundCount, "quantify.ttf");

        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvTapToContinue, "quantify.ttf");
    }

    public void initImageViews(View view) {
        imageViews = new ImageView[5];
        for (int i = 0; i < imageViews.length; i++) { //get the IDs and assign it to imageViews
            String ivID = imageViewPrefix + (i + 1); // "ivStart1" to "ivStart5"
            // Resolves the view id by name at runtime because the five ids follow a numbered
            // pattern.
            int resID = getResources().getIdentifier(ivID, "id", getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(resID);
        }
    }

    public void setBundle() {

        Bundle bundle = new Bundle();
        System.out.println("bundle is not null");
        // Level number and round text are fixed strings, not read from any argument.
        tvLevelNumber.setText("Level 16");
        tvCongrats.setText("Congrats!");
        tvRoundCount.setText("Round 3 of 3");

        // Bands of three: 1 to 3 gives 1 star, 4 to 6 gives 2, 7 to 9 gives 3, 10 to 12 gives 4
        // and 13 to 15 gives 5. For example 11 gives 4 stars and the "be faster" prompt, and only
        // the 5-star band shows "You have good eyes". A score of 0 or above 15 matches no branch
        // and leaves the prompt unset.
        if (scores > 0 && scores <= 3) {
            stars = 1;
            brains = 1;
            tvPromptMsg.setText(beFaster);
        } else if (scores > 3 && scores <= 6) {
            stars = 2;
            brains = 2;
            tvPromptMsg.setText(beFaster);
        } else if (scores > 6 && scores <= 9) {
            stars = 3;
            brains = 3;
            tvPromptMsg.setText(beFaster);
        } else if (scores > 9 && scores <= 12) {
            stars = 4;
            brains = 4;
            tvPromptMsg.setText(beFaster);
        } else if (scores > 12 && scores <= 15) {
            stars = 5;
            brains = 5;
            tvPromptMsg.setText(goodEyes);
        }

        // Only a new best counts: with 2 saved stars and 4 earned now, totalNoOfStars grows by 2
        // and level16Stars becomes 4. Once 5 are saved, replays no longer change the star totals.
        if (stars > sp.readInt("level16Stars") && sp.readInt("level16Stars") < 5) {
            sp.savePreferences("totalNoOfStars", sp.readInt("totalNoOfStars") + stars - sp.readInt("level16Stars"));
            sp.savePreferences("level16Stars", stars);
            tvBrains.setText("" + brains);
        }
        // Brains are added on every visit to this screen, whether or not the star record improved.
        sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") + brains);
        tvBrains.setText("" + brains);

        // Each loop pass posts a one-second delayed UI update that paints one star red, then
        // sleeps 500 ms. For 3 stars the holders turn red at roughly 1.0, 1.5 and 2.0 seconds. The
        // loop exits early when the activity is gone, or when running was cleared during a sleep.
        imageLoadingThread = new Thread(() -> {
            // Code to loop once per stars to modify holders
            for (int i = 0; i < stars; i++) {
                final int finalI = i;
                if (getLifecycleActivity() == null) return;
                getLifecycleActivity().runOnUiThread(() -> new Handler().postDelayed(() -> imageViews[finalI].setBackgroundResource(R.drawable.ic_star_red), 1000));
                if (i >= stars) {
                    if (getLifecycleActivity() == null) return;
                    getLifecycleActivity().runOnUiThread(() -> {
                    });
                }
                try {
                    Thread.sleep(500);
                    if (!running) return;
                } catch (Exception e) {
                }

            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rlMainLayout:
                // Stops the star animation before the screen is left.
                running =false;
                // The ad shows only if loading has already finished; otherwise mInterstitialAd is
                // still null and the menu opens without one.
                if (!sp.readBool("noAds", false)) {
                    this.showInterstitial();
                    Debug.testingLog("Ads are Showing");
                }else {
                    Debug.testingLog("Ads are closed");
                }
                Intent menuIntent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(menuIntent);
                // The activity is finished so the results screen is not left on the back stack,
                // and the zero transition removes the switch animation.
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;

            case R.id.btnNextLevel:
                List<Levels> levelsList = new ArrayList<>();
                levelsList = new Data().getData(getContext());
                // Index 16 in the zero-based list from Data.getData is the entry checked before
                // Level_17 is opened.
                Levels levels = levelsList.get(16);

                    if (!levels.isUnlocked() )
                    {
                        // 75 is the star threshold passed to the dialog to work out how many more
                        // stars are needed.
                        showLockDialog(75); // Show Lock Dialog
                    } else if (levels.isUnlocked() ){
                        Intent level17Intent = new Intent(getLifecycleActivity().getApplicationContext(), Level_17.class);
                        getLifecycleActivity().startActivity(level17Intent);
                        getLifecycleActivity().finish();
                        getLifecycleActivity().overridePendingTransition(0, 0);
                    }

                break;

            case R.id.btnReplayRound:
                // Replay restarts the Level15TapAnswer activity and finishes this one.
                Intent level15MinesIntent = new Intent(getLifecycleActivity().getApplicationContext(), Level15TapAnswer.class);
                getLifecycleActivity().startActivity(level15MinesIntent);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;

            case R.id.btnShareLevel:
                // hide action buttons.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE);
                //---------share image--------//

                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                // The screenshot is taken while the action buttons are hidden, so they do not
                // appear in the shared image.
                Bitmap image = getScreenshot(getView());

                // A fixed file name in external storage, so each share overwrites the previous
                // screenshot.
                String path = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";
                OutputStream fout = null;
                File imageFile = new File(path);

                try {
                    fout = new FileOutputStream(imageFile);
                    // If opening or writing the file fails, the error is printed and nothing is
                    // shared.
                    image.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                    fout.close();
                    // The bitmap is released once it has been written, since it is not used again.
                    image.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // The buttons are restored before break, so a failed write does not leave the
                    // screen without them.
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                // The stream points at the same path the JPEG was just written to.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                shareIntent.setType("image/jpeg");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // A chooser lets the user pick the receiving app. The buttons are shown again
                // right after it is launched.
                startActivity(Intent.createChooser(shareIntent, "Share"));

                // Show action buttons
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Builds a full-screen, transparent, untitled dialog that tells how many stars are still
     * missing.
     */
    public void showLockDialog(int requiredStars)
    {

        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lock_dialog);
        // Touching outside does not close the dialog; the OK button dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        TextView levelLocked = (TextView) dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), levelLocked, "quantify.ttf");

        TextView lockMsg = (TextView) dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), lockMsg, "quantify.ttf");

        Button OkBtn = (Button) dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), OkBtn, "quantify.ttf");

        // Missing stars are requiredStars minus totalNoOfStars, e.g. 75 with 60 saved gives "You
        // need 15 more Stars".
        lockMsg.setText("You need " + (requiredStars - sp.readInt("totalNoOfStars")) + " more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars");

        OkBtn.setOnClickListener(view -> {
            dialog.dismiss();

        });

        dialog.show();
    }

    /**
     * Loading is asynchronous. The callback stores the ad on success and null on failure, and
     * showInterstitial later reads that field.
     */
    public void InterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getLifecycleActivity(),getString(R.string.interstitial_ads), adRequest,
                new InterstitialAdLoadCallback() {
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

        // A null field means the ad failed to load or has not finished loading, so nothing is
        // shown.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    /**
     * The drawing cache is enabled only long enough to build a bitmap from it, and is disabled
     * again before returning.
     */
    private Bitmap getScreenshot(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

}
