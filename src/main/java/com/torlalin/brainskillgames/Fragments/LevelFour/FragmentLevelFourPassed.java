/*
 * Shows the result screen after the last round of this level. It turns the stored total score into
 * a one-to-five star rating, updates the saved star and brain totals, and lights the earned stars
 * one at a time. Setup order matters: initViews reads the score, optionally preloads an
 * interstitial ad, binds the views, and calls setBundle, which both computes the rating and builds
 * imageLoadingThread before the thread is started. Taps then lead to the menu, a replay, a shared
 * screenshot, or the next level if that level is unlocked.
 */
package com.torlalin.brainskillgames.Fragments.LevelFour;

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
import com.torlalin.brainskillgames.LevelGuessMeterValues;
import com.torlalin.brainskillgames.LevelHowManyTimesPictureAppears;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Levels;
import com.torlalin.brainskillgames.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FragmentLevelFourPassed extends Fragment implements View.OnClickListener {

    /**
     * Holds five star slots, looked up at runtime by the ids ivStart1 to ivStart5.
     */
    private ImageView[] imageViews;
    private RelativeLayout rlMainLayout;
    private TextView tvPromptMsg, tvCongrats, tvRoundCount, tvLevelNumber, tvTapToContinue, tvBrains;
    /**
     * The score bands in setBundle always give stars and brains the same value.
     */
    int scores = 0, stars = 0, brains = 0;
    AppSP sp;
    String goodEyes = "You have good eyes";
    String beFaster = "Be faster for more stars";
    /**
     * The background tap clears this flag, and the star thread checks it after each sleep and
     * stops.
     */
    boolean running = true;
    Thread imageLoadingThread;
    private RelativeLayout btnNextLevel;
    private RelativeLayout btnReplayRound;
    private Button btnShareLevel;
    /**
     * Stays null until a load succeeds, and is reset to null when a load fails, so
     * showInterstitial can test it directly.
     */
    InterstitialAd mInterstitialAd;
    private String imageViewPrefix = "ivStart";
    /**
     * Kept so the share handler can reach llActionButtons without looking up the view again.
     */
    private View fragView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        int totalscore = sp.readInt("totalLevelScore");
        // Integer division, so a stored total of 47 gives 9, which falls in the 7-to-9 band and
        // earns 3 stars.
        scores = totalscore / 5;
        Debug.testingLog("final: " + scores);
        // A missing noAds flag reads as false, so the ad is preloaded unless the flag was saved as
        // true.
        if (!sp.readBool("noAds", false)) {
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        } else {
            Debug.testingLog("Ads are closed");
        }
        initTextViews(view);
        initImageViews(view);
        setBundle();
        // Starting the thread must come after setBundle, because setBundle is where the thread is
        // created.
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
            String name = imageViewPrefix + (i + 1);
            // Builds the names ivStart1 to ivStart5 and resolves each one to a view id through the
            // resources.
            int id = getResources().getIdentifier(name, "id", getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(id);
        }
    }

    public void setBundle() {
        final Bundle extras = new Bundle();
        if (extras != null) {
            System.out.println("bundle is not null");
            tvLevelNumber.setText("Level 3");
            tvCongrats.setText("Congrats!");
            tvRoundCount.setText("Round 3 of 3");
            // Bands: 1–3 gives 1, 4–6 gives 2, 7–9 gives 3, 10–12 gives 4 and 13–15 gives 5. A
            // score of 0 or above 15 matches no band, so stars and brains stay 0, the prompt keeps
            // its inflated text and no star is lit.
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
            tvBrains.setText("" + brains);
            int stars_saved = sp.readInt("levelThreeStars");
            // Only an improvement counts toward the total. If 2 stars were saved and the player
            // now earns 4, totalNoOfStars grows by 2 and levelThreeStars becomes 4. A saved value
            // of 5 blocks any update.
            if ((stars > sp.readInt("levelThreeStars")) && (stars_saved < 5)) {
                sp.savePreferences("totalNoOfStars", sp.readInt("totalNoOfStars") + (stars - stars_saved));
                sp.savePreferences("levelThreeStars", brains);
            }
            // Unlike stars, brains are added to the running total every time this screen is built,
            // with no best-result check.
            sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") + brains);
            // Lights up the earned stars one after another
            imageLoadingThread = new Thread(() -> {
                // Each pass asks the UI thread to light star i after a 1000 ms delay, then sleeps
                // 500 ms. With 3 stars they light at about 1.0 s, 1.5 s and 2.0 s.
                for (int i1 = 0; i1 < stars; i1++) {
                    final int finalI = i1;
                    // getLifecycleActivity returns null once the fragment is detached, and the
                    // thread then quits instead of posting to a missing activity.
                    if (getLifecycleActivity() == null)
                        return;
                    // The Handler is created inside runOnUiThread, so it binds to the main looper
                    // and can touch the image views.
                    getLifecycleActivity().runOnUiThread(() ->
                            new Handler().postDelayed(() -> imageViews[finalI].setBackgroundResource(R.drawable.ic_star_red), 1000));
                    if (i1 >= stars) {
                        if (getLifecycleActivity() == null)
                            return;
                        getLifecycleActivity().runOnUiThread(() -> {
                        });
                    }
                    try {
                        // An interrupt or any other exception during the sleep is swallowed, and
                        // the loop continues.
                        Thread.sleep(500);
                        if (!running) {
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the background layout and all three buttons, so the branch is chosen
        // by view id.
        switch (v.getId()) {
            case R.id.rlMainLayout:
                // Stops the star animation before the screen is left.
                running = false;
                if (!sp.readBool("noAds", false)) {
                    // Shows the preloaded ad only if it has loaded. The menu opens and this
                    // activity finishes either way, and overridePendingTransition(0, 0) turns off
                    // the transition animation.
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                } else {
                    Debug.testingLog("Ads are closed");
                }
                Intent menuActivity = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(menuActivity);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
            case R.id.btnReplayRound:
                Intent replayLevel = new Intent(getLifecycleActivity().getApplicationContext(), LevelGuessMeterValues.class);
                getLifecycleActivity().startActivity(replayLevel);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
            case R.id.btnShareLevel:
                // The action buttons are hidden so they do not appear in the screenshot. They are
                // shown again after sharing, or when writing the file fails.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE);
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                Bitmap screen = getScreenshot(getView());

                // The file always has the same name at the root of external storage, so each share
                // overwrites the previous image.
                String filepath = Environment.getExternalStorageDirectory() + "/screenshot.jpg";
                File imagePath = new File(filepath);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(imagePath);
                    // Compresses to JPEG at maximum quality. The bitmap is recycled only after the
                    // file has been written and closed.
                    screen.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    screen.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    // break leaves the whole switch, so a failed write skips the share intent.
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                }

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                // Shares the written file by its path, alongside a short text message.
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filepath));
                share.setType("image/jpeg");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share"));

                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);

                break;
            case R.id.btnNextLevel:
                List<Levels> levels = new ArrayList<>();
                levels = new Data().getData(getContext());
                // Index 3 is the fourth entry of the level list, which is the level the unlocked
                // branch launches.
                Levels level = levels.get(3);
                boolean unlocked = level.isUnlocked();
                if (!unlocked) {
                    // 10 is the star count passed to the dialog, which shows how many stars are
                    // still needed.
                    showLockDialog(10);
                } else if (unlocked) {
                    Intent startActivity = new Intent(getLifecycleActivity().getApplicationContext(), LevelHowManyTimesPictureAppears.class);
                    getLifecycleActivity().startActivity(startActivity);
                    getLifecycleActivity().finish();
                    getLifecycleActivity().overridePendingTransition(0, 0);
                }
                break;
        }
    }

    public void showLockDialog(int starsRequired) {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        // Color 0 is fully transparent, so only the lock_dialog layout is visible and the window
        // background is not.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lock_dialog);
        // A touch outside the dialog does not dismiss it, and the OK button closes it.
        dialog.setCanceledOnTouchOutside(false);
        TextView locklevel = dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), locklevel, "quantify.ttf");
        TextView locktext = dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), locktext, "quantify.ttf");
        Button button = dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), button, "quantify.ttf");
        // With 7 stars saved in totalNoOfStars and 10 required, the message reads "You need 3 more
        // Stars".
        locktext.setText("You need " + (starsRequired - sp.readInt("totalNoOfStars")) + " more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars");
        button.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load runs asynchronously with the ad unit id from string resources. Only the
        // callback fills mInterstitialAd.
        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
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

    private Bitmap getScreenshot(View view) {
        // The drawing cache exists only while caching is enabled, so the bitmap is built from it
        // before caching is turned off again.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }


}
