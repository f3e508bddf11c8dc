/*
 * Shows the result screen after the second round of the picture-counting level. It turns the saved
 * score into a star and brain rating, stores that rating, and offers ways to leave the screen. On
 * view creation the buttons and labels are wired and the score is read and divided by 5. setBundle
 * then picks stars and brains, saves them to preferences and builds a thread that lights one star
 * image at a time, and that thread is started last. An interstitial ad loads in the background
 * unless ads are turned off and is shown, if ready, when the player taps through to the menu. The
 * buttons replay the level, share a screenshot, or open the next level when it is unlocked.
 */
package com.torlalin.brainskillgames.Fragments.LevelFive;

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
import com.torlalin.brainskillgames.LevelHowManyTimesPictureAppears;
import com.torlalin.brainskillgames.LevelTapFaces;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Levels;
import com.torlalin.brainskillgames.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FragmentLevelFivePassed extends Fragment implements View.OnClickListener {

    private RelativeLayout rlMainLayout;

    private TextView tvLevelNumber;
    private TextView tvCongrats;
    private TextView tvRoundCount;
    private TextView tvBrains;
    private TextView tvPromptMsg;
    private TextView tvTapToContinue;
    private RelativeLayout btnReplayRound;
    private Button btnShareLevel;
    private RelativeLayout btnNextLevel;
    private ImageView[] imageViews;
    /**
     * Preference store holding the score, the star and brain totals, and the no-ads flag.
     */
    AppSP sp;
    InterstitialAd mInterstitialAd;
    int scores = 0;
    int stars = 0;
    int brains = 0;
    /**
     * Cleared when the player taps through to the menu; the star thread checks it after each pause
     * and stops.
     */
    boolean running = true;

    String goodEyes = "You have good eyes";
    String beFaster = "Be faster for more stars";

    private String imageViewPrefix = "ivStart";
    /**
     * Built in setBundle and started at the end of initViews, so setBundle must run before the
     * start call.
     */
    Thread imageLoadingThread;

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

        // The saved total score divided by 5 gives the rating score; a total of 37 becomes 7 by
        // integer division.
        scores = sp.readInt("totalLevelScore");
        scores = scores / 5;

        Debug.testingLog("final: " + scores);

        initTextViews(view);

        initImageViews(view);

        setBundle();

        // The interstitial is loaded only when the no-ads flag is false, which is also the result
        // when the flag was never saved.
        if (!sp.readBool("noAds", false)) {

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


    /**
     * Finds the five star image views by building the ids ivStart1 to ivStart5 and looking each
     * one up by name in the app package.
     */
    public void initImageViews(View view) {

        imageViews = new ImageView[5];
        String imageId;
        int imageResourceId;
        int i = 0;

        for (; i < imageViews.length; i++) {

            imageId = imageViewPrefix + (i + 1);
            imageResourceId = getResources().getIdentifier(imageId, "id", getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(imageResourceId);

        }

    }

    public void setBundle() {

        Bundle bundle = new Bundle();

        if (bundle != null) {

            System.out.println("bundle is not null");

            tvLevelNumber.setText("Level 4");
            tvCongrats.setText("Congrats!");
            tvRoundCount.setText("Round 2 of 2");

            // Each band of two points earns one star and one brain: 1–2 gives 1, 3–4 gives 2, and
            // so on up to 9–10, which gives 5. Only 5 stars shows the good-eyes message. A score
            // of 0 or above 10 matches no band and keeps 0 stars and 0 brains.
            if (scores > 0 && scores <= 2) {

                stars = 1;
                brains = 1;

                tvPromptMsg.setText(beFaster);


            } else if (scores > 2 && scores <= 4) {

                stars = 2;
                brains = 2;
                tvPromptMsg.setText(beFaster);

            } else if (scores > 4 && scores <= 6) {

                stars = 3;
                brains = 3;
                tvPromptMsg.setText(beFaster);


            } else if (scores > 6 && scores <= 8) {

                stars = 4;
                brains = 4;
                tvPromptMsg.setText(beFaster);
                
            } else if (scores > 8 && scores <= 10) {

                stars = 5;
                brains = 5;
                tvPromptMsg.setText(goodEyes);

            }

            tvBrains.setText("" + brains);

            // Only a result better than the stored best for this level counts. The star total
            // grows by the difference: a best of 2 and a new 4 adds 2 to totalNoOfStars and stores
            // 4 as the new best. Once the best is 5, nothing more is added.
            int levelFiveStars = sp.readInt("levelFourStars");

            if (stars > sp.readInt("levelFourStars") && levelFiveStars < 5) {

                sp.savePreferences("totalNoOfStars", sp.readInt("totalNoOfStars") + stars - levelFiveStars);
                sp.savePreferences("levelFourStars", stars);

                System.out.println(" not exceded");

            } else {

                System.out.println("exceded");

            }

            // Brains are added on every visit to this screen, not just on a new best.
            sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") + brains);


            // Background thread that reveals the earned stars. Each step posts to the UI thread a
            // task that turns one star red after 1 second, then sleeps 0.5 seconds, so star i
            // appears about 1 + 0.5 × i seconds after the start. It stops early if the activity is
            // gone or running is cleared.
            imageLoadingThread = new Thread(() -> {

                for (int i = 0; i < stars; i++) {

                    if (getLifecycleActivity() != null) {

                        // Copied into an effectively final local so the posted lambda sees this
                        // iteration's index.
                        int innerCount = i;

                        //ImageViews

                        getLifecycleActivity().runOnUiThread(() -> new Handler().postDelayed(() -> imageViews[innerCount].setBackgroundResource(R.drawable.ic_star_red), 1000));

                    } else {

                        break;
                    }

                    if (i >= stars) {

                        if (getLifecycleActivity() == null) {

                            break;
                        }

                        getLifecycleActivity().runOnUiThread(() -> {


                        });

                    }

                    try {

                        //Making Thread sleep for 0.5 secs
                        Thread.sleep(500);

                        if (!running) {

                            break;

                        }

                    } catch (Exception e) {

                    }

                }

            });

        }

    }

    /**
     * Handles taps by view id: the background opens the menu, and the three buttons replay the
     * level, share a screenshot or go to the next level.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.rlMainLayout:

                // Stops the star thread before leaving the screen.
                running = false;

                if (!sp.readBool("noAds", false)) {

                    // Shows the interstitial only if one has finished loading; the menu is started
                    // right after either way.
                    showInterstitial();

                } else {

                    Debug.testingLog("Ads are closed");

                }


                Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(intent);
                getLifecycleActivity().finish();

                // Passing 0 for both animations switches activities with no transition.
                getLifecycleActivity().overridePendingTransition(0, 0);

                break;

            case R.id.btnReplayRound: {

                // Replay restarts the whole level activity rather than a single round.
                Intent replayIntent = new Intent(getLifecycleActivity().getApplicationContext(), LevelHowManyTimesPictureAppears.class);
                getLifecycleActivity().startActivity(replayIntent);
                getLifecycleActivity().finish();

                getLifecycleActivity().overridePendingTransition(0, 0);


            }
            break;


            case R.id.btnShareLevel:

                //Layouts
                View llActionButtons = fragView.findViewById(R.id.llActionButtons);
                // The action buttons are hidden so they are left out of the screenshot. They are
                // made visible again after sharing or after a write error.
                llActionButtons.setVisibility(View.INVISIBLE);
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                Bitmap bitmap = getScreenshot(getView());
                File imagePath;
                // The screenshot is always written to the same file at the root of external
                // storage, replacing any earlier one.
                String filePath = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";
                FileOutputStream fos;
                try {

                    imagePath = new File(filePath);
                    fos = new FileOutputStream(imagePath);
                    // Quality 100 is the highest JPEG setting; the bitmap is recycled once written
                    // because nothing uses it afterwards.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    bitmap.recycle();

                } catch (FileNotFoundException e) {

                    e.printStackTrace();
                    llActionButtons.setVisibility(View.VISIBLE);
                    break;

                } catch (IOException e) {

                    e.printStackTrace();
                    llActionButtons.setVisibility(View.VISIBLE);
                    break;

                }

                Intent intentShare = new Intent();
                intentShare.setAction(Intent.ACTION_SEND);
                intentShare.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                intentShare.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
                intentShare.setType("image/jpeg");
                intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intentShare, "Share"));
                llActionButtons.setVisibility(View.VISIBLE);

                break;

            case R.id.btnNextLevel:

                //Show the lock dialog or go to the next level, depending on the level's lock state
                ArrayList<Levels> levels = new ArrayList<>();
                // Index 4 of the level list is checked. If that level is locked, a dialog states
                // how many stars are missing; otherwise the tap-faces level opens.
                levels = new Data().getData(getContext());

                Levels levels_object = levels.get(4);
                if (!levels_object.isUnlocked()) {

                    // 15 is the star total the dialog's shortfall is measured against.
                    showLockDialog(15);

                } else if (levels_object.isUnlocked()) {

                    Intent intentTapFaces = new Intent(getLifecycleActivity().getApplicationContext(), LevelTapFaces.class);
                    getLifecycleActivity().startActivity(intentTapFaces);
                    getLifecycleActivity().finish();

                    getLifecycleActivity().overridePendingTransition(0, 0);

                }

                break;

        }

    }

    /**
     * Shows a full-screen dialog with a transparent background that a touch outside does not
     * close; the OK button dismisses it.
     */
    public void showLockDialog(final int starsReq) {

        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.lock_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView levelLockedView = dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), levelLockedView, "quantify.ttf");


        TextView lockMsgView = dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), lockMsgView, "quantify.ttf");

        Button Okbutton = dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), Okbutton, "quantify.ttf");

        // The shortfall is the required count minus the current total: 15 required with 11 owned
        // reads "You need 4 more Stars".
        String lockMsg = "You need " + (starsReq - sp.readInt("totalNoOfStars")) + " more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars";
        lockMsgView.setText(lockMsg);

        Okbutton.setOnClickListener(view -> dialog.dismiss());

        dialog.show();

    }

    /**
     * Starts an asynchronous interstitial load. mInterstitialAd holds the ad once it loads and is
     * reset to null on failure, and showInterstitial checks that field.
     */
    public void InterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest,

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

    public void showInterstitial() {

        // Show the ad if it's ready.

        if (mInterstitialAd != null) {

            mInterstitialAd.show(getLifecycleActivity());

            System.out.println("interstitial, showing");

        } else {

            System.out.println("interstitial, not showing");

        }

    }

    /**
     * Copies the view's drawing cache into a new bitmap so the image stays valid after the cache
     * is turned off again.
     */
    private Bitmap getScreenshot(View v) {
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }

}
