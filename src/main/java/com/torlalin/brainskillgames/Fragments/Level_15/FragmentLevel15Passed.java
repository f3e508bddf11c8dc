/*
 * Shows the result screen after the fifth round of the timer level. It turns the stored total
 * score into a one-to-five rating, updates the stored star and brain totals, and animates the
 * earned stars. onViewCreated wires the buttons, then initViews reads the score from AppSP, binds
 * views, runs setBundle, may start loading an interstitial, and starts the star thread that
 * setBundle built. Taps replay the level, share a screenshot, open the next level if Data marks it
 * unlocked, or return to the menu. The running flag is shared between the click handler and the
 * star thread.
 */
package com.torlalin.brainskillgames.Fragments.Level_15;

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

import com.torlalin.brainskillgames.Fragments.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Level15TapAnswer;
import com.torlalin.brainskillgames.Level_15;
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

public class FragmentLevel15Passed extends Fragment implements View.OnClickListener {
    /**
     * Null until the load callback delivers an ad, and set back to null on failure;
     * showInterstitial checks it before showing.
     */
    InterstitialAd mInterstitialAd;
    private RelativeLayout btnNextLevel, btnReplayRound, rlMainLayout;
    private Button btnShareLevel;
    private TextView tvLevelNumber, tvCongrats, tvBrains, tvPromptMsg, tvRoundCount, tvTapToContinue;
    AppSP sp;
    /**
     * Star images ivStart1 to ivStart5 in order, found by name in initImageViews.
     */
    private ImageView[] imageViews;
    /**
     * scores is the stored total divided by 5. stars and brains stay 0 when scores falls outside 1
     * to 25.
     */
    int scores = 0, stars = 0, brains = 0;
    /**
     * Built in setBundle and started at the end of initViews, so setBundle must run before the
     * start call.
     */
    Thread imageLoadingThread;
    /**
     * Cleared by a tap on the main layout, so the star thread stops after its current sleep.
     */
    boolean running = true;
    String goodEyes = "You have good eyes", beFaster = "Be faster for more stars";
    private String imageViewPrefix = "ivStart";
    private View fragView = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so the share handler can reach llActionButtons.
        fragView = inflater.inflate(R.layout.frag_level_two_passed, container, false);
        return fragView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnReplayRound = (RelativeLayout) view.findViewById(R.id.btnReplayRound);
        btnReplayRound.setOnClickListener(this);
        btnShareLevel = (Button) view.findViewById(R.id.btnShareLevel);
        btnShareLevel.setOnClickListener(this);
        btnNextLevel = (RelativeLayout) view.findViewById(R.id.btnNextLevel);
        btnNextLevel.setOnClickListener(this);

        // The buttons are wired first; initViews then makes the main layout clickable as well.
        initViews(view);
    }

    public void initViews(View view) {
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        scores = sp.readInt("totalLevelScore");
        // Integer division: a stored total of 87 gives 17, which setBundle maps to 4 stars.
        scores = scores / 5;
        Debug.testingLog("final: "+scores);
        initTextViews(view);
        initImageViews(view);
        setBundle();

        // The interstitial starts loading here so it may be ready by the time the main layout is
        // tapped. With noAds set it is never loaded and mInterstitialAd stays null.
        if (sp.readBool("noAds",false) == false) {
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        } else {
            Debug.testingLog("Ads are closed");
        }
        // Started only after initImageViews has filled imageViews and setBundle has created the
        // thread, since the thread uses both.
        imageLoadingThread.start();
    }

    public void initTextViews(View view) {

        rlMainLayout = (RelativeLayout) view.findViewById(R.id.rlMainLayout);
        rlMainLayout.setOnClickListener(this);
        tvLevelNumber = (TextView) view.findViewById(R.id.tvLevelNumber);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelNumber, "quantify.ttf");
        tvCongrats = (TextView) view.findViewById(R.id.tvCongrats);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvCongrats, "quantify.ttf");
        tvBrains = (TextView) view.findViewById(R.id.tvBrains);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrains, "quantify.ttf");
        tvPromptMsg = (TextView) view.findViewById(R.id.tvPromptMsg);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPromptMsg, "quantify.ttf");
        tvRoundCount = (TextView) view.findViewById(R.id.tvRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundCount, "quantify.ttf");
        tvTapToContinue = (TextView) view.findViewById(R.id.tvTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvTapToContinue, "quantify.ttf");
    }

    public void initImageViews(View view) {
        int i;
        imageViews = new ImageView[5];
        for (i = 0; i < imageViews.length; i++) {
            // getIdentifier finds the id by its name, e.g. ivStart3 for i = 2. A name with no
            // matching id yields 0, which leaves a null entry.
            int tempID = getResources().getIdentifier(imageViewPrefix + (i + 1), "id", getLifecycleActivity().getPackageName());
            imageViews[i] = (ImageView) view.findViewById(tempID);
        }
    }


    /**
     * Takes all its input from scores, set in initViews, and reads no arguments.
     */
    public void setBundle() {
        new Bundle();
        System.out.println("bundle is not null");
        tvLevelNumber.setText("Level 15");
        tvCongrats.setText("Congrats!");
        tvRoundCount.setText("Round 5 of 5");

        // Bands of five: 1 to 5 gives 1, 6 to 10 gives 2, up to 21 to 25 for 5. stars and brains
        // always match, and only the top band gets the goodEyes message.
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

        tvBrains.setText(brains + "");

        int prevStars = sp.readInt("level15Stars");
        // The star total grows only when this run beats the stored rating for level 15. It then
        // adds the improvement over the stored rating and replaces the stored rating.
        if(stars > sp.readInt("level15Stars") && prevStars < 5) {
            // For example, with 2 stored and 4 earned now, the total rises by 2 and 4 is stored.
            sp.savePreferences("totalNoOfStars", sp.readInt("totalNoOfStars")+stars-prevStars);
            sp.savePreferences("level15Stars", stars);
        }
        // Brains are added on every pass, whether or not the rating improved, so each replay adds
        // to the total.
        sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")+brains);


        // Star i is posted about i × 500 ms into the loop and drawn 1000 ms after that, so with 3
        // stars they appear near 1.0, 1.5 and 2.0 seconds.
        imageLoadingThread = new Thread(() -> {
            for (int i = 0; i < stars; i++) {
                // The loop ends as soon as getLifecycleActivity returns null, before any further
                // post.
                if (getLifecycleActivity() == null) {
                    break;
                }
                final int pos = i;
                getLifecycleActivity().runOnUiThread(() -> {
                    // Created inside runOnUiThread, so the handler and its delayed redraw belong
                    // to the UI thread.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> imageViews[pos].setBackgroundResource(R.drawable.ic_star_red), 1000);
                });
                if (getLifecycleActivity() == null) {
                    break;
                }
                if (i >= stars) {
                    getLifecycleActivity().runOnUiThread(() -> {

                    });
                }
                try {
                    Thread.sleep(500);
                    // running is checked after each sleep. Clearing it stops further posts, but
                    // redraws already posted still run.
                    if (!running) {
                        break;

                    }
                } catch (Exception e) {

                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnReplayRound:
                // Restarts the level in a new activity and finishes this one, with no transition
                // animation.
                Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), Level_15.class);
                getLifecycleActivity().startActivity(intent);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
            case R.id.btnShareLevel:
                // Hides the action buttons so the screenshot leaves them out; every exit from this
                // case shows them again.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE);
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Bitmap b = getScreenshot(getView());
                // The file name is fixed, so each share overwrites the previous screenshot.
                String path = Environment.getExternalStorageDirectory().toString() + "/" + "screenshot" + ".jpg";
                OutputStream fout = null;
                File imageFile = new File(path);

                try {
                    fout = new FileOutputStream(imageFile);
                    // Quality 100 of 100. The bitmap is recycled only after a successful write.
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                    fout.close();

                    b.recycle();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    // When the write fails, nothing is shared.
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                }
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_SEND);
                intent2.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                intent2.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                intent2.setType("image/jpeg");
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The chooser starts in its own activity, so the buttons come back right after it
                // is launched.
                startActivity(Intent.createChooser(intent2, "Share"));
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                break;
            case R.id.btnNextLevel:
                List<Levels> list15;
                list15 = new ArrayList<>();
                Data d15 = new Data();
                list15 = d15.getData(getContext());

                // Index 15 of the list from Data decides whether the next level opens.
                Levels l15 = list15.get(15);
                if (l15.isUnlocked() != true) {
                    // 70 is the star count passed to the dialog, which shows how many stars
                    // remain: with 52 stored it reports 18.
                    showLockDialog(70);
                } else if (l15.isUnlocked() == true) {
                    Intent level15 = new Intent(getLifecycleActivity().getApplicationContext(), Level15TapAnswer.class);
                    getLifecycleActivity().startActivity(level15);
                    getLifecycleActivity().finish();
                    getLifecycleActivity().overridePendingTransition(0, 0);
                }
                break;
            case R.id.rlMainLayout:
                // Stops the star thread before leaving.
                running = false;
                if (sp.readBool("noAds",false) == false) {
                    // Shows the ad only if it has finished loading; the menu activity starts
                    // straight after either way.
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                } else {
                    Debug.testingLog("Ads are closed");
                }

                Intent intent3 = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(intent3);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
        }

    }

    /**
     * The count shown is number minus the stored star total. A total above number gives a negative
     * count.
     */
    public void showLockDialog(int number) {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to come before setContentView, which Android enforces.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lock_dialog);
        // Touches outside the dialog do not close it; the OK button dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        TextView levelLocked = (TextView) dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), levelLocked, "quantify.ttf");
        TextView lockMsg = (TextView) dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), lockMsg, "quantify.ttf");
        Button btnLockOk = (Button) dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), btnLockOk, "quantify.ttf");

        int total = number - sp.readInt("totalNoOfStars");

        lockMsg.setText("You need " + total + " more Stars to unlock next level. " +
                "To earn more Stars you need to replay the levels for which you earned less than 5 Stars");

        btnLockOk.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Loads asynchronously; the callback stores the result for showInterstitial.
     */
    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getLifecycleActivity(),getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback() {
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
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    /**
     * Copies the drawing cache into a new bitmap before the cache is turned off, since turning it
     * off drops the cached bitmap that getDrawingCache returned.
     */
    private Bitmap getScreenshot (View view){
        view.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bmp;
    }
}
