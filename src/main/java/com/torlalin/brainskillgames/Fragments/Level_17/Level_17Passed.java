/*
 * Shows the result screen after the last round of level 17. It turns the stored level score into a
 * one-to-five star rating, saves stars and brains to preferences, animates the earned stars, and
 * offers menu, replay, share and next-level actions. onViewCreated wires the buttons, then
 * initViews reads the score, binds the views and computes the rating in setBundle. initViews also
 * starts loading an interstitial unless "noAds" is set, then starts the star thread that setBundle
 * built. A background tap goes to the menu, replay restarts Level_17, share writes a JPEG
 * screenshot and opens a chooser, and next level opens Level_18 only when the level data marks it
 * unlocked.
 */
package com.torlalin.brainskillgames.Fragments.Level_17;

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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Level_17;
import com.torlalin.brainskillgames.Level_18;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Levels;
import com.torlalin.brainskillgames.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Level_17Passed extends Fragment implements View.OnClickListener {

    /**
     * scores is the stored level total divided by 5; setBundle derives stars and brains from it
     * together, and both stay 0 when scores falls outside 1..15.
     */
    int scores = 0, stars = 0, brains=0;
    /**
     * Cleared when the player taps the background, so the star thread stops after its current
     * sleep.
     */
    boolean running = true;
    private RelativeLayout btnNextLevel, btnReplayRound;
    AppSP sp;
    private RelativeLayout rlMainLayout;
    private TextView tvLevelNumber, tvCongrats, tvBrains, tvRoundCount, tvTapToContinue, tvPromptMsg;

    /**
     * Created in setBundle and started at the end of initViews; starting it before setBundle runs
     * would find it null.
     */
    Thread imageLoadingThread;

    String goodEyes = "You have good eyes";
    String beFaster = "Be faster for more stars";
    InterstitialAd mInterstitialAd;

    /**
     * Holds the five star slots ivStart1..ivStart5, looked up by name in initImageViews.
     */
    private ImageView[] imageViews;
    private String imageViewPrefix = "ivStart";
    private Button btnShareLevel;
    /**
     * Kept from onCreateView so the share handler can hide and restore the action buttons.
     */
    private View fragView = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return fragView = inflater.inflate(R.layout.level15_tapanswer_passed, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnReplayRound = view.findViewById(R.id.btnReplayRound);
        btnReplayRound.setOnClickListener(this);

        btnShareLevel = view.findViewById(R.id.btnShareLevel);
        btnShareLevel.setOnClickListener(this);

        btnNextLevel = view.findViewById(R.id.btnNextLevel);
        btnNextLevel.setOnClickListener(this);
        initViews(view);
    }

    public void initViews(final View view) {
        sp = AppSP.getInstance(getActivity().getApplicationContext());
        // Integer division: a stored total of 37 gives scores 7, which maps to 3 stars.
        scores =  sp.readInt("totalLevelScore") / 5;
        Debug.testingLog("final: " + scores);
        initTextViews(view);
        initImageViews(view);
        setBundle();

        // The ad is only loaded here; it is shown later, if ready, when the background is tapped.
        if (!sp.readBool("noAds", false)) {
            InterstitialAd();
            Debug.testingLog("Ads are Showing");

        } else {
            Debug.testingLog("Ads are closed");
        }
        imageLoadingThread.start();
    }

    public void initTextViews(final View view) {
        rlMainLayout = (RelativeLayout) view.findViewById(R.id.rlMainLayout);
        rlMainLayout.setOnClickListener(this);

        tvLevelNumber = (TextView) view.findViewById(R.id.tvLevelNumber);
        Global.changeTextViewFont(getActivity().getApplicationContext(), tvLevelNumber, "quantify.ttf");

        tvCongrats = (TextView) view.findViewById(R.id.tvCongrats);
        Global.changeTextViewFont(getActivity().getApplicationContext(), tvCongrats, "quantify.ttf");

        tvBrains = (TextView) view.findViewById(R.id.tvBrains);
        Global.changeTextViewFont(getActivity().getApplicationContext(), tvBrains, "quantify.ttf");

        tvPromptMsg = (TextView) view.findViewById(R.id.tvPromptMsg);
        Global.changeTextViewFont(getActivity().getApplicationContext(), tvPromptMsg, "quantify.ttf");

        tvRoundCount = (TextView) view.findViewById(R.id.tvRoundCount);
        Global.changeTextViewFont(getActivity().getApplicationContext(), tvRoundCount, "quantify.ttf");

        tvTapToContinue = (TextView) view.findViewById(R.id.tvTapToContinue);
        Global.changeTextViewFont(getActivity().getApplicationContext(), tvTapToContinue, "quantify.ttf");

    }

    public void initImageViews(final View view) {
        imageViews = new ImageView[5];
        for (int i = 0; i < imageViews.length; i++) {
            // Builds each id from the prefix and a one-based number, e.g. i = 0 looks up
            // "ivStart1".
            int resID = getResources().getIdentifier(this.imageViewPrefix + (i + 1), "id", getActivity().getPackageName());
            imageViews[i] = (ImageView) view.findViewById(resID);
        }
    }

    public void setBundle() {
        Bundle bundle = new Bundle();
        if (bundle != null) {
            System.out.println("bundle is not null");
            tvLevelNumber.setText("Level 17");
            tvCongrats.setText("Congrats!");
            tvRoundCount.setText("Round 3 of 3");
            // Bands of three: 1–3 gives 1 star, 4–6 gives 2, 7–9 gives 3, 10–12 gives 4 and 13–15
            // gives 5. Only the top band switches the message to the praise text; 0 or anything
            // above 15 leaves 0 stars and the message unchanged.
            if (scores > 0 && scores <=3)
            {stars = 1;brains = 1;tvPromptMsg.setText(beFaster);}else if (scores > 3 &&scores <=6)
            {stars = 2;brains = 2;tvPromptMsg.setText(beFaster);}else if (scores > 6 &&scores <=9)
            {stars = 3;brains = 3;tvPromptMsg.setText(beFaster);}else if (scores > 9 &&scores <=12)
            {stars = 4;brains = 4;tvPromptMsg.setText(beFaster);}else if (scores > 12 &&scores <=15)
            {stars = 5;brains = 5;tvPromptMsg.setText(goodEyes);}


            // Stars are saved only when they beat the best stored for this level, and the star
            // total rises by the difference. For example, a stored best of 2 and a new rating of 4
            // add 2 to "totalNoOfStars" and store 4.
            if (stars > sp.readInt("level17Stars") && sp.readInt("level17Stars") < 5) {
                sp.savePreferences("totalNoOfStars", sp.readInt("totalNoOfStars") + stars - sp.readInt("level17Stars"));
                sp.savePreferences("level17Stars", stars);

                tvBrains.setText("" + brains);

            }
            // Brains, unlike stars, are added to the total on every visit to this screen, even for
            // a replayed level.
            sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") + (brains));
            tvBrains.setText("" + brains);

        }
        // For each earned star the thread posts a task to the UI thread; that task creates a
        // Handler there which colours star i after 1000 ms. The thread then sleeps 500 ms, so with
        // 3 stars they turn red at about 1.0, 1.5 and 2.0 s. It exits if the fragment has no
        // activity, or after a sleep when running is false. stars never exceeds 5, so the index
        // stays inside the five image views.
        imageLoadingThread = new Thread(() ->
        {
            int i = 0;
            while (i < stars) {
                final FragmentActivity activity = getActivity();
                if(activity==null)
                    return;
                final int starIndex = i;
                activity.runOnUiThread(() -> new Handler()
                        .postDelayed(() -> {
                            imageViews[starIndex].setBackgroundResource(R.drawable.ic_star_red);
                        }, 1000));

                if (i >= stars) {
                if(getActivity()==null)
                    return;
                    getActivity().runOnUiThread(() -> {

                    });
                }
            i++;

                try {
                    Thread.sleep(500);
                    if(!running)
                        return;
                } catch (Exception ex) {
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlMainLayout:
                // Stops the star thread before leaving the screen.
                running = false;
                // The interstitial is shown only if one finished loading. The menu is started
                // straight after, this activity finished, and the transition animation suppressed.
                if (!sp.readBool("noAds", false)) {
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");

                } else {
                    Debug.testingLog("Ads are closed");
                }
                Intent intent = new Intent(getActivity().getApplicationContext(), MenuActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                break;
            case R.id.btnReplayRound:
                Intent intent1 = new Intent(getActivity().getApplicationContext(), Level_17.class);
                getActivity().startActivity(intent1);
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                break;
            case R.id.btnShareLevel:
                // Hidden so the action buttons are left out of the screenshot; each path below
                // makes them visible again.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE);

                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                Bitmap image = getScreenshot(getView());

                // Always the same file in the external storage root, so each share overwrites the
                // previous screenshot.
                String path = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";

                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(new File(path));
                    // 100 is the highest JPEG quality. The bitmap is recycled once written and
                    // must not be used after that.
                    image.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    fos.flush();
                    fos.close();
                    image.recycle();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                }
                Intent shareIntent1 = new Intent();
                shareIntent1.setAction(Intent.ACTION_SEND);
                shareIntent1.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                shareIntent1.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                shareIntent1.setType("image/jpeg");
                shareIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent1, "Share"));

                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);

                break;

            case R.id.btnNextLevel:
                ArrayList<Levels> mLevelData = new ArrayList<>();
                mLevelData = new Data().getData(getContext());
                // Zero-based index 17 is the eighteenth entry, whose unlock flag decides whether
                // Level_18 opens.
                Levels mLevelRespectToPosition = mLevelData.get(17);
                if (!mLevelRespectToPosition.isUnlocked()) {
                    // 80 is the star threshold handed to the dialog to work out how many stars are
                    // still missing.
                    showLockDialog(80);
                }
                else if(mLevelRespectToPosition.isUnlocked()) {
                    Intent intent3 = new Intent(getActivity().getApplicationContext(), Level_18.class);
                    getActivity().startActivity(intent3);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }
                break;
        }
    }

    public void showLockDialog(int unlockStars) {

        final Dialog dialog_level_locked = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog_level_locked.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog_level_locked.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_level_locked.setContentView(R.layout.lock_dialog);
        dialog_level_locked.setCanceledOnTouchOutside(false);

        TextView tvLevelLocked = (TextView) dialog_level_locked.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), tvLevelLocked, "quantify.ttf");

        TextView tvLockMsg = (TextView) dialog_level_locked.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), tvLockMsg, "quantify.ttf");

        Button btnLockOK = (Button) dialog_level_locked.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), btnLockOK, "quantify.ttf");

        int currentScore = sp.readInt("totalNoOfStars");
        // Example: with 62 stars saved, 80 − 62 = 18 more stars are reported.
        int finalScore = unlockStars - currentScore;

        tvLockMsg.setText("You need " + finalScore + " more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars");
        btnLockOK.setOnClickListener(v -> dialog_level_locked.dismiss());
        dialog_level_locked.show();
    }

    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous: mInterstitialAd stays null until onAdLoaded runs and is reset
        // to null on failure, which showInterstitial checks.
        InterstitialAd.load(getActivity(), getString(R.string.interstitial_ads), adRequest,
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
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    private Bitmap getScreenshot(View v) {
        v.setDrawingCacheEnabled(true);
        // Copies the cached drawing, so the returned bitmap stays usable after the cache is
        // disabled on the next line.
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }

}
