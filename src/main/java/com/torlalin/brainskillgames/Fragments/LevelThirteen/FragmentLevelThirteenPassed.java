/*
 * Shows the result screen after level 13's third round. It turns the stored total score into 1 to
 * 5 stars and brains, updates the saved star and brain totals, and reveals the star images one by
 * one on a background thread. initViews fixes the order: views are bound, setBundle computes the
 * result and builds imageLoadingThread, an interstitial may be preloaded, and only then is the
 * thread started. Tapping the main layout shows the interstitial if loaded, then opens
 * MenuActivity. The other buttons share a screenshot, try the next level, or replay this level.
 */
package com.torlalin.brainskillgames.Fragments.LevelThirteen;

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
import com.torlalin.brainskillgames.LevelReachTheTarget;
import com.torlalin.brainskillgames.LevelTapRightColorButton;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Levels;
import com.torlalin.brainskillgames.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FragmentLevelThirteenPassed extends Fragment implements View.OnClickListener {

    /**
     * Five star slots, looked up by the ids ivStart1 to ivStart5.
     */
    private ImageView[] imageViews;
    private Button btnShareLevel;
    private RelativeLayout rlMainLayout, btnReplayRound, btnNextLevel;
    private TextView tvLevelNumber, tvCongrats, tvBrains, tvPromptMsg, tvRoundCount, tvTapToContinue;
    int scores = 0, stars = 0, brains = 0;
    /**
     * Cleared by a main-layout tap; the star thread checks it after each sleep and stops.
     */
    boolean running = true;
    Thread imageLoadingThread;
    /**
     * Null until the asynchronous load succeeds, and set back to null if loading fails.
     */
    InterstitialAd mInterstitialAd;
    String goodEyes = "You have good eyes";
    String beFaster = "Be faster for more stars";
    private String imageViewPrefix = "ivStart";
    private View fragView = null;
    AppSP sp;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in fragView so onClick can later find llActionButtons inside it.
        fragView = inflater.inflate(R.layout.level15_tapanswer_passed, container, false);
        return fragView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnReplayRound = view.findViewById(R.id.btnReplayRound);
        btnReplayRound.setOnClickListener(this);

        btnShareLevel = view.findViewById(R.id.btnShareLevel);
        btnShareLevel.setOnClickListener(this);

        btnNextLevel = view.findViewById(R.id.btnNextLevel);
        btnNextLevel.setOnClickListener(this);

        initViews(view);
    }

    public void initViews(View view) {
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // Integer division; for example, a stored 37 gives 7, which falls in the 2-star... rather
        // the 3-star bracket (above 6, up to 9).
        scores = sp.readInt("totalLevelScore") / 5;
        Debug.testingLog("final: " +scores);

        initTextViews(view);
        initImageViews(view);
        setBundle();

        // The interstitial is preloaded here, so it may be ready by the time the player taps the
        // main layout; noAds defaults to false.
        if(!sp.readBool("noAds",false)){
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        }
        else Debug.testingLog("Ads are closed");

        // Must come after setBundle, which creates the thread; starting earlier would find the
        // field null.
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
        for (int i = 0; i < imageViews.length; i++) {
            // Builds the names "ivStart1" to "ivStart5" and resolves them to view ids in the app's
            // own package.
            int id = getResources().getIdentifier(imageViewPrefix + (i + 1), "id", getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(id);
        }
    }

    public void setBundle() {

        Bundle bundle = new Bundle();

        if (bundle != null) {
            System.out.println("bundle is not null");
            tvLevelNumber.setText("Level 13");
            tvRoundCount.setText("Round 3 of 3");
            tvCongrats.setText("Congrats!");

            // Brackets of three: 1-3 gives 1 star, 4-6 gives 2, up to 13-15 giving 5. Only the top
            // bracket shows goodEyes. A value of 0 or above 15 matches no bracket, so stars and
            // brains stay 0 and the prompt text is left unchanged.
            if (scores > 0 && scores <= 3) {
                stars = 1;
                brains = 1;
                tvPromptMsg.setText(beFaster);
            }

            else if (scores > 3 && scores <= 6) {
                stars = 2;
                brains = 2;
                tvPromptMsg.setText(beFaster);
            }

            else if (scores > 6 && scores <= 9) {
                stars = 3;
                brains = 3;
                tvPromptMsg.setText(beFaster);
            }

            else if (scores > 9 && scores <= 12) {
                stars = 4;
                brains = 4;
                tvPromptMsg.setText(beFaster);
            }

            else if (scores > 12 && scores <= 15) {
                stars = 5;
                brains = 5;
                tvPromptMsg.setText(goodEyes);
            }

            // Brains always equal stars here, because every bracket sets both to the same value.
            tvBrains.setText(""+brains);

            // temp is the best star count saved for this level. Only a better result adds the
            // difference to totalNoOfStars. Example: saved best 2 and now 4 adds 2 to the total
            // and saves 4 as the new best. A saved 5 is never changed.
            int temp = sp.readInt("levelThirteenStars");
            if (stars > sp.readInt("levelThirteenStars") && temp < 5) {
                sp.savePreferences("totalNoOfStars", sp.readInt("totalNoOfStars") + (stars - temp));
                sp.savePreferences("levelThirteenStars", stars);
            }

            // Brains are added on every visit to this screen, unlike stars, which count only
            // improvements.
            sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") + brains);

            // Reveals the earned stars one by one
            imageLoadingThread = new Thread(() -> {
                // Each earned star posts a 1000 ms delayed background change to the UI thread,
                // then the loop sleeps 500 ms. Star i therefore appears about 1000 + 500·i ms
                // after start; three stars show at about 1.0 s, 1.5 s and 2.0 s.
                for (int i = 0; i < stars; i++) {
                    // Ends the thread once the fragment has lost its activity, since there is no
                    // UI thread left to post to.
                    if (getLifecycleActivity() == null) { return; }
                    final int a = i;
                    getLifecycleActivity().runOnUiThread(() -> new Handler()
                            .postDelayed(() -> imageViews[a]
                                    .setBackgroundResource(R.drawable.ic_star_red), 1000));

                    if (i >= stars) {
                        if (getLifecycleActivity() == null) { return; }
                        getLifecycleActivity().runOnUiThread(() -> {
                        });
                    }
                    try {
                        Thread.sleep(500);
                        // A cleared flag stops further posts, but changes already posted still run
                        // when their delay ends.
                        if (!running) {
                            return;
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rlMainLayout:
                running = false;
                // showInterstitial displays the ad only if it has finished loading. MenuActivity
                // is started right after, either way.
                if(!sp.readBool("noAds",false)){
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                }
                else Debug.testingLog("Ads are closed");


                Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(intent);
                // Finishing the hosting activity closes this result screen;
                // overridePendingTransition(0, 0) switches off the transition animation.
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;

            case R.id.btnShareLevel:
                // The action buttons are hidden so they don't appear in the screenshot. Every path
                // below makes them visible again.
                View llActionButton = fragView.findViewById(R.id.llActionButtons);
                llActionButton.setVisibility(View.INVISIBLE);

                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Bitmap bitmap = getScreenshot(getView());
                // Fixed file name, so each share overwrites the previous screenshot.
                String file_path = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";
                FileOutputStream fileOutputStream;
                try {
                    fileOutputStream = new FileOutputStream(new File(file_path));
                    // Writes at JPEG quality 100, then flushes and closes the stream before the
                    // file is handed to another app.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    bitmap.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    llActionButton.setVisibility(View.VISIBLE);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    llActionButton.setVisibility(View.VISIBLE);
                    break;
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                Uri uri = Uri.parse("file://" + file_path);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/jpeg");

                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // startActivity returns once the chooser is launched, so the buttons reappear
                // right away.
                startActivity(Intent.createChooser(share, "Share"));

                llActionButton = fragView.findViewById(R.id.llActionButtons);
                llActionButton.setVisibility(View.VISIBLE);
                break;

            case R.id.btnNextLevel:
                ArrayList<Levels> levelsArrayList = new ArrayList<>();
                levelsArrayList = new Data().getData(getContext());

                // The isUnlocked flag of the entry at index 13 decides between the lock dialog and
                // starting LevelReachTheTarget.
                Levels level = levelsArrayList.get(13);
                if (!level.isUnlocked()) {
                    // The dialog text shows 60 minus the saved totalNoOfStars; for example, 48
                    // saved stars gives "You need 12 more Stars".
                    showLockDialog(60);
                }

                else if (level.isUnlocked()){
                    Intent i = new Intent(getLifecycleActivity().getApplicationContext(), LevelReachTheTarget.class);
                    getLifecycleActivity().startActivity(i);
                    getLifecycleActivity().finish();
                    getLifecycleActivity().overridePendingTransition(0, 0);
                }
                break;

            case R.id.btnReplayRound:
                // Replay restarts LevelTapRightColorButton and finishes the current activity, so
                // the level begins again.
                Intent intent1 = new Intent(getLifecycleActivity().getApplicationContext(), LevelTapRightColorButton.class);
                getLifecycleActivity().startActivity(intent1);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
          break;
        }
    }

    /**
     * Shows a full-screen Holo dialog on a transparent window background. It stays open on outside
     * touches and closes only through the OK button.
     */
    public void showLockDialog(int requiredStars) {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lock_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView levelLocked = (TextView) dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), levelLocked, "quantify.ttf");

        TextView tvLockMsg = (TextView) dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), tvLockMsg, "quantify.ttf");

        Button btnLockOK = (Button) dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), btnLockOK, "quantify.ttf");

        // The count is not clamped, so a total above requiredStars prints a negative number.
        tvLockMsg.setText("You need " + (requiredStars - sp.readInt("totalNoOfStars")) + " more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars");

        btnLockOK.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * The load is asynchronous; the callback fills or clears mInterstitialAd, which
     * showInterstitial checks later.
     */
    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback() {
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
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    /**
     * Enables the view's drawing cache only long enough to build a Bitmap from it, then switches
     * the cache off again.
     */
    private Bitmap getScreenshot(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }
}
