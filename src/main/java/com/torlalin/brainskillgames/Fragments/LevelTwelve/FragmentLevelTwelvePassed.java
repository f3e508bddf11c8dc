/*
 * Shows the result screen after the last round of level 12 and records the outcome in shared
 * preferences. initViews reads the stored total level score, binds the views and runs setBundle.
 * setBundle turns the score into a star count, saves stars and brains, and builds the thread that
 * reveals the star images. initViews then starts that thread, so setBundle must run first. It also
 * loads an interstitial ad unless "noAds" is set. Taps lead back to the menu, on to the next level
 * when it is unlocked, to a replay of this level, or to sharing a JPEG screenshot of the screen.
 */
package com.torlalin.brainskillgames.Fragments.LevelTwelve;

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

import androidx.annotation.Nullable;
import com.torlalin.brainskillgames.Fragments.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.LevelPizzaInABox;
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
import java.util.List;

public class FragmentLevelTwelvePassed extends Fragment implements View.OnClickListener {

    /**
     * Replay and next-level are layouts used as buttons; all action buttons report to this
     * fragment's onClick.
     */
    private RelativeLayout btnReplayRound, btnNextLevel;
    private Button btnShareLevel;
    private RelativeLayout rlMainLayout;
    private TextView tvLevelNumber, tvCongrats, tvRoundCount, tvPromptMsg, tvBrains, tvTapToContinue;
    /**
     * Five star slots found by resource name, from ivStart1 to ivStart5; the star thread fills the
     * first `stars` of them.
     */
    private ImageView[] imageViews;
    /**
     * Null until the asynchronous load succeeds, and set back to null on failure; showInterstitial
     * only shows it when it is non-null.
     */
    InterstitialAd mInterstitialAd;

    /**
     * A fifth of the stored total level score; it selects the star band in setBundle.
     */
    int scores = 0;
    /**
     * Stars and brains always get the same value, from 1 to 5, or stay 0 when the score is outside
     * 1 to 25.
     */
    int stars = 0;
    int brains = 0;
    /**
     * Cleared when the main layout is tapped; the star thread checks it after each half-second
     * sleep and stops.
     */
    boolean running = true;
    String goodEyes = "You have good eyes";
    String beFaster = "Be faster for more stars";
    private String imageViewPrefix = "ivStart";
    AppSP sp;
    private View fragView = null;
    /**
     * Created in setBundle and started at the end of initViews; starting it before setBundle would
     * use a null reference.
     */
    Thread imageLoadingThread;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so the share action can find and hide the llActionButtons row.
        fragView = inflater.inflate(R.layout.level15_tapanswer_passed, container, false);
        return fragView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The three action buttons share one listener; onClick tells them apart by view id.
        btnReplayRound = (RelativeLayout) view.findViewById(R.id.btnReplayRound);
        btnReplayRound.setOnClickListener(this);
        btnShareLevel = (Button) view.findViewById(R.id.btnShareLevel);
        btnShareLevel.setOnClickListener(this);
        btnNextLevel = (RelativeLayout) view.findViewById(R.id.btnNextLevel);
        btnNextLevel.setOnClickListener(this);
        initViews(view);
    }

    public void initViews(View v){
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // Integer division: for example, a stored total of 63 gives 12, which falls in the 3-star
        // band.
        scores = sp.readInt("totalLevelScore") / 5;
        Debug.testingLog("final: " + scores);
        initTextViews(v);
        initImageViews(v);

        // Must run after both init methods, because it writes to the text views and builds the
        // thread that uses imageViews.
        setBundle();

        // The interstitial is loaded only when "noAds" is false, so the later show call has no ad
        // to display when ads are off.
        if (!sp.readBool("noAds", false)) {
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        } else {
            Debug.testingLog("Ads are closed");
        }
        // Starts revealing stars in the background; the delayed UI updates let the screen appear
        // before the stars do.
        imageLoadingThread.start();
    }

    public void initTextViews(View v){
        rlMainLayout = (RelativeLayout) v.findViewById(R.id.rlMainLayout);
        rlMainLayout.setOnClickListener(this);

        tvLevelNumber = (TextView) v.findViewById(R.id.tvLevelNumber);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelNumber, "quantify.ttf");

        tvCongrats = (TextView) v.findViewById(R.id.tvCongrats);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvCongrats, "quantify.ttf");

        tvBrains = (TextView) v.findViewById(R.id.tvBrains);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrains, "quantify.ttf");

        tvPromptMsg = (TextView) v.findViewById(R.id.tvPromptMsg);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPromptMsg, "quantify.ttf");

        tvRoundCount = (TextView) v.findViewById(R.id.tvRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundCount, "quantify.ttf");

        tvTapToContinue = (TextView) v.findViewById(R.id.tvTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvTapToContinue, "quantify.ttf");
    }

    public void initImageViews(View v){
        // Ids are looked up by name at runtime, so the layout must contain ivStart1 to ivStart5,
        // or findViewById returns null for a missing one.
        imageViews = new ImageView[5];
        for (int i = 0; i < imageViews.length; i++) {
            String indexString = imageViewPrefix + (i + 1);
            int resID = getResources().getIdentifier(indexString, "id", getLifecycleActivity().getPackageName());
            imageViews[i] = (ImageView) v.findViewById(resID);
        }
    }

    public void setBundle() {
        Bundle bundle = new Bundle();
        System.out.println("bundle is not null");
        tvLevelNumber.setText("Level 12");
        tvCongrats.setText("Congrats!");
        tvRoundCount.setText("Round 5 of 5");
        System.out.println("SCORE: " + scores);

        // Bands of five points: 1 to 5 gives 1 star, 6 to 10 gives 2, up to 21 to 25 giving 5 and
        // the "good eyes" message. A score of 0 or over 25 keeps stars and brains at 0 and leaves
        // the prompt text unchanged.
        if (scores > 0 && scores <= 5) {
            stars = 1;
            brains = 1;
            tvPromptMsg.setText(beFaster);
        } else if (scores > 5 && scores <= 10) {
            stars = 2;
            brains = 2;
            tvPromptMsg.setText(beFaster);
        } else if (scores > 10 && scores <= 15) {
            stars = 3;
            brains = 3;
            tvPromptMsg.setText(beFaster);
        } else if (scores > 15 && scores <= 20) {
            stars = 4;
            brains = 4;
            tvPromptMsg.setText(beFaster);
        } else if (scores > 20 && scores <= 25) {
            stars = 5;
            brains = 5;
            tvPromptMsg.setText(goodEyes);
        }
        // Shows the brain count earned on this pass, not the saved total.
        tvBrains.setText(brains+"");

        // Only a better result is credited, and only the gain: with 2 saved stars and 4 earned
        // now, totalNoOfStars rises by 2 and levelTwelveStars becomes 4. Once the saved value
        // reaches 5, no further update is made.
        final int levelTwelveStars = sp.readInt("levelTwelveStars");
        if (stars > sp.readInt("levelTwelveStars") && levelTwelveStars < 5) {
            sp.savePreferences("totalNoOfStars", sp.readInt("totalNoOfStars") + stars - levelTwelveStars);
            sp.savePreferences("levelTwelveStars", stars);
        }
        // Brains are added on every pass, even when the star count does not improve, so replaying
        // keeps raising the total.
        sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") + brains);

        // One step per earned star: the thread posts the star image with a 1000 ms delay, then
        // sleeps 500 ms. Star i therefore appears about i×500+1000 ms after start; for example,
        // the third star appears near 2000 ms.
        imageLoadingThread = new Thread(() -> {
            for (int i = 0; i < stars; i++) {
                // Ends the loop when the fragment has lost its activity, so it does not post to a
                // UI thread that is gone.
                if(getLifecycleActivity() == null)
                    return;
                final int myIndex = i;
                // The Handler is created on the UI thread, so the delayed background change runs
                // there as well.
                getLifecycleActivity().runOnUiThread(() -> new Handler().postDelayed(() ->
                        imageViews[myIndex].setBackgroundResource(R.drawable.ic_star_red), 1000));
                if (i >= stars) {
                    if(getLifecycleActivity() == null)
                        return;
                    getLifecycleActivity().runOnUiThread(() -> {
                    });
                }
                try {
                    // The running flag is checked only after the sleep, so a tap on the main
                    // layout still lets the current step finish.
                    Thread.sleep(500);
                    if (!running) {
                        return;
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only the four ids set up in onViewCreated and initTextViews reach this switch; other
        // views are ignored.
        switch (v.getId()) {
            case R.id.rlMainLayout:
                // Stops the star thread before leaving the screen.
                running = false;
                // The ad is shown only if it has finished loading by the time of this tap; either
                // way the menu is opened right after.
                if (!sp.readBool("noAds", false)) {
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                } else {
                    Debug.testingLog("Ads are closed");
                }
                // No-animation switch to the menu; this activity is finished so Back does not
                // return to it.
                Intent intentMain = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(intentMain);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
            case R.id.btnNextLevel:
                // The level list is rebuilt from Data, and index 12 is treated as the next level's
                // entry.
                List<Levels> items = new ArrayList();
                items = new Data().getData(getContext());
                Levels single_row = items.get(12);

                if (!single_row.isUnlocked()) {
                    // The dialog's message shows 55 minus the saved star total: with 40 stars
                    // saved, it asks for 15 more.
                    showLockDialog(55);
                } else if (single_row.isUnlocked()) {
                    // An unlocked next level opens LevelTapRightColorButton and closes the current
                    // activity.
                    Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), LevelTapRightColorButton.class);
                    getLifecycleActivity().startActivity(intent);
                    getLifecycleActivity().finish();
                    getLifecycleActivity().overridePendingTransition(0, 0);
                }
                break;
            case R.id.btnReplayRound:
                // A replay restarts the whole LevelPizzaInABox activity, not a single round.
                Intent replay = new Intent(getLifecycleActivity().getApplicationContext(), LevelPizzaInABox.class);
                getLifecycleActivity().startActivity(replay);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
            case R.id.btnShareLevel:
                // The buttons are hidden before the capture so the shared image shows only the
                // result; every path out of this case shows them again.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE);
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // The capture is taken from the fragment's root view after the buttons are hidden.
                Bitmap _bitmap = getScreenshot(getView());
                // The screenshot is written to a fixed name in external storage, so each share
                // overwrites the previous file.
                String mPath = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";
                // If writing fails, the buttons are shown again, nothing is shared, and the
                // bitmap is not recycled.
                try {
                    // Full-quality JPEG; the bitmap is recycled only after it has been written and
                    // the stream closed.
                    FileOutputStream fos = new FileOutputStream(new File(mPath));
                    _bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    _bitmap.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                }
                // The chooser receives the caption text and the file URI, with read permission
                // granted on the URI.
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                Uri screenshotUri = Uri.parse("file://" + mPath);
                share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                share.setType("image/jpeg");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share"));
                // The buttons are restored right after the chooser is launched, not when sharing
                // finishes.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * totalBrains is the figure that the saved star total is subtracted from to get the number of
     * stars still needed.
     */
    public void showLockDialog(int totalBrains) {

        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lock_dialog);
        // Touches outside the dialog do not close it; only the OK button dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        TextView levelTv = (TextView) dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), levelTv, "quantify.ttf");
        TextView popUpMsgTv = (TextView) dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), popUpMsgTv, "quantify.ttf");
        Button btnOk = (Button) dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), btnOk, "quantify.ttf");

        // This can be zero or negative if the saved stars already reach the given total; the text
        // shows the raw difference.
        int unlockStars = (totalBrains - (sp.readInt("totalNoOfStars")));
        popUpMsgTv.setText("You need " + unlockStars + " more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars");

        btnOk.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads asynchronously with the ad unit id from string resources; the callback below sets
        // or clears mInterstitialAd.
        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    public void showInterstitial() {
        // When the load has not finished or has failed, nothing is shown and only a log line is
        // printed.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    private Bitmap getScreenshot(View v) {
        // The drawing cache is copied into a new bitmap before the cache is disabled, which can
        // release the cached bitmap; the returned copy belongs to the caller.
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }

}
