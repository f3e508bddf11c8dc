/*
 * Shows the Level 19 result screen after the third round: it turns the saved level score into one
 * to five stars and brains, updates the star and brain totals in preferences and fills in the star
 * icons one by one. onViewCreated wires the buttons. initViews then reads preferences and finds
 * the views, runs setBundle (which scores and builds the star thread), loads an interstitial
 * unless ads are off, and starts that thread. onClick dispatches by view id: replay restarts
 * Level_19, share saves and sends a screenshot, next opens Level_20 or a lock dialog, and a tap on
 * the background shows the interstitial and returns to the menu.
 */
package com.torlalin.brainskillgames.Fragments.Level_19;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.torlalin.brainskillgames.Level_19;
import com.torlalin.brainskillgames.Level_20;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Levels;
import com.torlalin.brainskillgames.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Level19_Passed extends Fragment implements View.OnClickListener {

    private RelativeLayout btnReplayRound, btnNextLevel, rlMainLayout;
    private Button btnShareLevel;
    private TextView tvLevelNumber, tvCongrats, tvBrains, tvPromptMsg, tvRoundCount,tvTapToContinue;

    /**
     * Built in setBundle and started at the end of initViews, so setBundle must run first.
     */
    Thread imageLoadingThread;
    /**
     * Stays null until the load callback stores an ad and is reset to null when loading fails;
     * showInterstitial checks it before showing.
     */
    InterstitialAd mInterstitialAd;

    /**
     * The saved totalLevelScore divided by 5 with integer division, e.g. 37 / 5 = 7.
     */
    int scores = 0;
    private ImageView[] imageViews;

    /**
     * Both take the same value from the score bands in setBundle and stay 0 when no band matches.
     */
    int stars = 0, brains = 0;

    /**
     * Cleared when the background is tapped; the star thread checks it after each pause and stops.
     */
    boolean running = true;

    AppSP sp;
    String goodEyes = "You have good eyes", beFaster = "Be faster for more stars";

    /**
     * Combined with 1 to 5 to look up the star views ivStart1 to ivStart5 by name.
     */
    private String imageViewPrefix = "ivStart"; //Used For Dynamic Image View

    private View fragView = null; //View object for current fragment, used when sharing the screenshot


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept so the share handler can find and hide the button row.
        fragView =inflater.inflate(R.layout.level15_tapanswer_passed, container, false);
        return fragView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every clickable view uses this fragment as its listener; onClick tells them apart by id.
        btnReplayRound = view.findViewById(R.id.btnReplayRound);
        btnReplayRound.setOnClickListener(this);

        btnShareLevel = view.findViewById(R.id.btnShareLevel);
        btnShareLevel.setOnClickListener(this);

        btnNextLevel = view.findViewById(R.id.btnNextLevel);
        btnNextLevel.setOnClickListener(this);


        //Initializing ADS

        initViews(view);

    }

    public void initViews(View view){
        // sp must be set before setBundle, which reads and writes the star and brain keys through
        // it.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        scores =  sp.readInt("totalLevelScore")/5;
        Debug.testingLog("final: "+scores);
        initTextViews(view);
        initImageViews(view);
        setBundle();

        // Defaults to false, so the interstitial is loaded unless noAds has been saved as true.
        boolean noAds = sp.readBool("noAds",false);

        if(!noAds) {
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        } else {
            Debug.testingLog("Ads are closed");
        }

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
        // One slot per possible star, matching the maximum of five stars in setBundle.
        imageViews = new ImageView[5];

        for (int i = 0; i < imageViews.length; i++) {
            String imageViewName = imageViewPrefix + (i + 1); //Created image view name dynamically
            // getIdentifier turns a name such as ivStart3 into the view id, which is then looked
            // up in the inflated layout.
            int resID = getResources().getIdentifier(imageViewName, "id", getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(resID);
        }
    }


    public void setBundle() {
        new Bundle();

        int score = scores;

        System.out.println("bundle is not null");
        tvLevelNumber.setText("Level 19");
        tvCongrats.setText("Congrats!");
        tvRoundCount.setText("Round 3 of 3");

        // Score bands map to stars and brains: 1–3 gives 1, 4–6 gives 2, 7–9 gives 3, 10–12 gives
        // 4 and 13–15 gives 5, the last with the goodEyes prompt. For example, 7 gives 3 stars and
        // beFaster. A score of 0 or below, or above 15, matches no band, so stars and brains stay
        // 0 and the prompt keeps its layout text.
        if (score > 0 && score <= 3) {
            stars = 1;
            brains = 1;
            tvPromptMsg.setText(beFaster);

        } else if (score > 3 && score <= 6) {
            stars = 2;
            brains = 2;
            tvPromptMsg.setText(beFaster);

        } else if (score > 6 && score <= 9) {
            stars = 3;
            brains = 3;
            tvPromptMsg.setText(beFaster);

        } else if (score > 9 && score <= 12) {
            stars = 4;
            brains = 4;
            tvPromptMsg.setText(beFaster);

        } else if (score > 12 && score <= 15) {
            stars = 5;
            brains = 5;
            tvPromptMsg.setText(goodEyes);
        }

        // Saving the stars to shared preferences and adding the total number of stars

        if(stars > sp.readInt("level19Stars") && sp.readInt("level19Stars") < 5) {
            //saving the current stars to application preference
            sp.savePreferences("totalNoOfStars", sp.readInt("totalNoOfStars") + stars - sp.readInt("level19Stars"));
            // The star total grows only by the improvement over the stored best: a stored 2 and a
            // new 4 add 2 to totalNoOfStars and store 4, while an equal or lower result changes
            // neither key.
            sp.savePreferences("level19Stars", stars);
            tvBrains.setText(""+brains);
        }

        //saving the current brain to application preference
        sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") + brains);
        // Unlike the star total, totalNoOfBrains grows by the full brains count on every visit, so
        // replaying twice with 3 brains adds 6.
        tvBrains.setText(""+brains);

        // The loop runs once per star on a background thread. It posts each star to the UI thread
        // with a 1000 ms delay and sleeps 500 ms between stars, so 3 stars turn red about 1.0, 1.5
        // and 2.0 s after the thread starts.
        imageLoadingThread = new Thread(() -> {
            for (int i = 0; i < stars; i++) {

                // The activity may be gone once the player leaves the screen, so the loop stops
                // instead of posting to it.
                if(getLifecycleActivity() == null) {
                    break;
                }

                // A copy of i is needed because the lambda can only capture an effectively final
                // local.
                int finalI = i;
                // The Handler is created inside the UI-thread runnable, so it posts to the main
                // looper and the delayed view update runs on the UI thread.
                getLifecycleActivity().runOnUiThread(() -> new Handler().postDelayed(() -> imageViews[finalI].setBackgroundResource(R.drawable.ic_star_red),1000));

                if(i >= stars) {
                    if(getLifecycleActivity() == null) {
                        break;
                    }

                    getLifecycleActivity().runOnUiThread(() -> {});
                }

                // An interrupt during the pause is caught and ignored, so only running or a
                // missing activity ends the loop early.
                try {
                    Thread.sleep(500);

                    if (!running) {
                        break;
                    }
                }catch (Exception e) {}
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btnReplayRound:
                // Replay starts a fresh Level_19 activity and finishes this one;
                // overridePendingTransition(0, 0) turns off the switch animation.
                intent = new Intent(getLifecycleActivity().getApplicationContext(), Level_19.class);
                getLifecycleActivity().startActivity(intent);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0,0);
                break;
            case R.id.btnShareLevel:
                    // Hide the action buttons so they are not captured in the screenshot.
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE); //This is LinearLayout containing all btns
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    // The view is captured while the button row is INVISIBLE, so the image shows
                    // the result without the buttons.
                    Bitmap bitmap = getScreenshot(getView());
                    // A fixed file name in external storage, so each share overwrites the previous
                    // screenshot.
                    String mPath = Environment.getExternalStorageDirectory().toString() + "/" + "screenshot.jpg";
                    try {
                        // If the write fails, the buttons are shown again and break skips the
                        // share intent.
                        FileOutputStream fileOutputStream = new FileOutputStream(new File(mPath));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        bitmap.recycle();
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                        fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                        break;
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                        break;
                    }
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_SEND);
                    intent2.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                    intent2.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("file://" + mPath));
                    intent2.setType("image/jpeg"); // for example, "image/png" for png file
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The chooser lets the user pick the receiving app; the text and the JPEG
                    // stream go with it.
                    startActivity(Intent.createChooser(intent2, "Share"));
                // startActivity returns at once, so the buttons reappear right after the chooser
                // opens; the saved image already lacks them.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE); //This is LinearLayout containing all btns
                    break;
            case R.id.btnNextLevel:
                ArrayList<Levels> levels = new ArrayList<>();
                Data data = new Data();
                levels = data.getData(getContext());
                // The entry at index 19 decides the outcome. When isUnlocked() is false the lock
                // dialog is shown; when it is true, Level_20 is started.
                Levels per = (Levels) levels.get(19);
                // 90 is passed as the stars needed; the dialog shows 90 minus the saved
                // totalNoOfStars, e.g. 72 stars gives "18 more".
                if (!per.isUnlocked())
                    showLockDialog(90);
                else {
                    if (per.isUnlocked()) {
                        intent = new Intent(getLifecycleActivity().getApplicationContext(), Level_20.class);
                        getLifecycleActivity().startActivity(intent);
                        getLifecycleActivity().finish();
                        getLifecycleActivity().overridePendingTransition(0, 0);
                    }
                }
                break;
            case R.id.rlMainLayout:

                // Stops the star animation thread before the screen is left.
                running = false;

                boolean noAds = sp.readBool("noAds", false);

                if (!noAds) {
                    // Shows the ad only if it has finished loading; the menu activity is started
                    // right after either way.
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                } else {
                    Debug.testingLog("Ads are closed");
                }

                intent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(intent);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Builds a full-screen dialog with a transparent background and no title; touches outside do
     * not close it, only the OK button does.
     */
    public void showLockDialog(int num) {
        //Locking logic
        Dialog lockDialog = new Dialog(getContext(),android.R.style.Theme_Holo_Light_NoActionBar);
        lockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lockDialog.setContentView(R.layout.lock_dialog);
        lockDialog.setCanceledOnTouchOutside(false);

        TextView header = (TextView) lockDialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), header, "quantify.ttf");
        TextView lockMsg =  (TextView) lockDialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), lockMsg, "quantify.ttf");
        Button btn = (Button) lockDialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), btn, "quantify.ttf");

        lockMsg.setText("You need "+(num- sp.readInt("totalNoOfStars"))+" more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars");

        btn.setOnClickListener(v -> {
            lockDialog.dismiss();
        });

        lockDialog.show();
    }

    /**
     * Requests an interstitial for the ad unit in R.string.interstitial_ads; the callback stores
     * the ad for showInterstitial or clears it on failure.
     */
    public void InterstitialAd() {

        AdRequest interestialAdRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), interestialAdRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                    }
                });
    }

    public void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    /**
     * Turns on the view's drawing cache just long enough to build a bitmap from it, then turns it
     * off again.
     */
    private Bitmap getScreenshot(View v) { //Used for screengrabbing at current point of time
        View v1 = v;
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);
        return bitmap;
    }
}
