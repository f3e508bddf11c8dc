/*
 * Shows the result screen for a passed level 11: it turns the stored total score into stars and
 * brains, saves them to shared preferences, animates the earned stars, and handles replay, next
 * level, share and return to menu. onViewCreated wires the buttons and calls initViews. initViews
 * reads the score, fills the views, has setBundle build the star thread, preloads an interstitial
 * unless ads are off, and then starts the thread. Clearing running, which a tap on the main layout
 * does, or losing the activity stops the thread between stars.
 */
package com.torlalin.brainskillgames.Fragments.LevelEleven;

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

import com.torlalin.brainskillgames.Fragments.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.LevelMatchTheCards;
import com.torlalin.brainskillgames.LevelPizzaInABox;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Levels;
import com.torlalin.brainskillgames.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FragmentLevelElevenPassed extends Fragment implements View.OnClickListener {

    /**
     * scores is the stored total divided by 5; stars and brains are derived from it in setBundle
     * and stay 0 when it falls outside 1 to 10.
     */
    int scores = 0;
    int stars = 0;
    int brains = 0;
    /**
     * Read by the star thread after each pause; a tap on the main layout sets it false so the
     * thread stops before posting more stars.
     */
    boolean running = true;
    String goodEyes = "You have good eyes";
    String beFaster = "Be faster for more stars";
    AppSP sp;

    private TextView tvLevelNumber,
            tvRoundCount, tvCongrats, tvBrains, tvPromptMsg, tvTapToContinue;
    InterstitialAd mInterstitialAd;

    private RelativeLayout btnReplayRound, btnNextLevel, rlMainLayout;
    private Button btnShareLevel;
    private ImageView[] imageViews;
    /**
     * Star image views are found by id name, this prefix plus 1 to 5, so the layout must define
     * ivStart1 to ivStart5.
     */
    private String imageViewPrefix = "ivStart";
    private View fragView = null;

    /**
     * Created in setBundle and started at the end of initViews; starting it before setBundle runs
     * would throw, because the field is still null.
     */
    Thread imageLoadingThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.level15_tapanswer_passed, container, false);
        return fragView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnReplayRound = view.findViewById(R.id.btnReplayRound);
        btnReplayRound.setOnClickListener(this);

        btnShareLevel = view.findViewById(R.id.btnShareLevel);
        btnShareLevel.setOnClickListener(this);

        btnNextLevel = view.findViewById(R.id.btnNextLevel);
        btnNextLevel.setOnClickListener(this);
        initViews(view);
    }

    public void initViews(View view)
    {
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        int levelElevenValue = sp.readInt("totalLevelScore");
        // Integer division drops the remainder: a stored total of 37 gives 7, which setBundle maps
        // to 4 stars.
        scores = levelElevenValue / 5;
        Debug.testingLog("final: " + scores);

        initTextViews(view); //for Initializing Textviews
        initImageViews(view); //for Initializing Imageviews
        // setBundle must come after the text and image views are found, since it writes to them
        // and its thread indexes imageViews.
        setBundle(); //for setting the Values

        if (!sp.readBool("noAds", false)) {
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        } else
            Debug.testingLog("Ads are closed");

        // A Thread can be started only once, so this line depends on setBundle having just built a
        // new one for this view.
        imageLoadingThread.start();        //for loading images time to time at the start of fragment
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
            String idName = imageViewPrefix + (i + 1);
            // getIdentifier looks up ivStart1 to ivStart5 by name at run time, so these ids are
            // not checked at build time.
            int id = this.getResources().getIdentifier(idName, "id", getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(id);
        }
    }

    /**
     * Fills the fixed header texts, maps scores in pairs to 1 to 5 stars and the same number of
     * brains, saves progress, and builds the star animation thread.
     */
    public void setBundle() {
        Bundle bundle = new Bundle();
        System.out.println("bundle is not null");
        tvLevelNumber.setText("Level 11");
        tvCongrats.setText("Congrats!");
        tvRoundCount.setText("Round 2 of 2");

        // Each band covers two scores: 1-2 gives 1 star, 3-4 gives 2, and so on up to 9-10, which
        // gives 5 with the good-eyes message. A score of 0, a negative score or one above 10
        // matches no band.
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

        tvBrains.setText(brains + "");

        int levelElevenStars = sp.readInt("levelElevenStars");

        // Only an improvement is saved, and the total grows by the difference: with 2 stars stored
        // and 4 earned, totalNoOfStars rises by 2 and levelElevenStars becomes 4. A stored 5 is
        // never replaced.
        if (stars > sp.readInt("levelElevenStars") && levelElevenStars < 5) {
            sp.savePreferences("totalNoOfStars", sp.readInt("totalNoOfStars") + stars - levelElevenStars);
            sp.savePreferences("levelElevenStars", stars);
        }
        // Brains are added on every pass through here, whether or not the star record improved, so
        // each creation of this view adds them again.
        sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") + brains);
        // A final copy lets the thread's lambda read the star count. The thread posts one star per
        // loop, 500 ms apart, and each is drawn 1000 ms after its post, so 3 stars appear near
        // 1000, 1500 and 2000 ms. It returns early once the activity is gone or running is false.
        final int stars = FragmentLevelElevenPassed.this.stars;
        //for loading images time to time at the start of fragment
        imageLoadingThread = new Thread(() -> {
            for (int i = 0; i < stars; i++) {
                final int index = i;
                if (getLifecycleActivity() == null){
                    return;
                }
                getLifecycleActivity().runOnUiThread(() -> {
                    // The Handler is created on the UI thread inside runOnUiThread, so it binds to
                    // the main looper and the delayed image change runs there.
                    Handler handler = new Handler();
                    Runnable r = () -> imageViews[index].setBackgroundResource(R.drawable.ic_star_red);
                    handler.postDelayed(r, 1000);
                });
                if (i >= stars) {
                    if (getLifecycleActivity() == null) {
                        return;
                    }
                    getLifecycleActivity().runOnUiThread(() -> {
                    });
                }
                // An interrupted sleep is swallowed and the loop moves on to the next star.
                try {
                    Thread.sleep(500);
                    if (!running)
                        return;
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The replay, next level and menu actions start a new activity, finish the current one and
        // cancel its transition animation.
        switch (v.getId()) {
            case R.id.btnNextLevel:
                ArrayList<Levels> pauseData = new ArrayList<>();
                pauseData = (new Data().getData(getContext()));
                // The entry at index 11 of the level data decides whether the next level may open;
                // if it is locked, the dialog reports the shortfall against 50 stars.
                Levels levels = pauseData.get(11);
                if (!levels.isUnlocked()) {
                    showLockDialog(50);
                } else if (levels.isUnlocked()) {
                    Intent intent3 = new Intent(getLifecycleActivity().getApplicationContext(), LevelPizzaInABox.class);
                    getLifecycleActivity().startActivity(intent3);
                    getLifecycleActivity().finish();
                    getLifecycleActivity().overridePendingTransition(0, 0);
                }
                break;
            case R.id.btnReplayRound:
                Intent i = new Intent(getLifecycleActivity().getApplicationContext(), LevelMatchTheCards.class);
                getLifecycleActivity().startActivity(i);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;

            case R.id.btnShareLevel:
                // The action buttons are hidden before capture so they are left out of the image,
                // and shown again on every path below, including the two caught failures.
                final View linearLayout = fragView.findViewById(R.id.llActionButtons);
                linearLayout.setVisibility(View.INVISIBLE);
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                View view = getView();
                Bitmap bitmap = getScreenshot(view);
                // The screenshot is written as screenshot.jpg at the root of external storage at
                // full JPEG quality, overwriting any earlier file of that name.
                String fileName = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";
                try {
                    FileOutputStream output = new FileOutputStream(new File(fileName));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    output.flush();
                    output.close();
                    bitmap.recycle();
                } catch (FileNotFoundException e) {

                    e.printStackTrace();
                    linearLayout.setVisibility(View.VISIBLE);
                    return;
                } catch (IOException e) {

                    e.printStackTrace();
                    linearLayout.setVisibility(View.VISIBLE);
                    return;
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName));
                shareIntent.setType("image/jpeg");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share"));
                linearLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.rlMainLayout:
                // Stops the star thread before leaving, then shows the interstitial only if one
                // has finished loading; otherwise navigation goes ahead without an ad.
                running = false;
                if (!sp.readBool("noAds", false)) {
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                } else
                    Debug.testingLog("Ads are closed");
                Intent newIntent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(newIntent);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
        }
    }//end of onClick();


    /**
     * req is the star total needed. The message subtracts the saved totalNoOfStars, so with 50
     * required and 38 held it reads "You need 12 more Stars". Touching outside does not close the
     * dialog; the OK button dismisses it.
     */
    public void showLockDialog(int req) {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lock_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView tv = dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), tv, "quantify.ttf");
        TextView tvMsg = dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), tvMsg, "quantify.ttf");
        Button btnOk = dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), btnOk, "quantify.ttf");

        tvMsg.setText("You need " + (req - (sp.readInt("totalNoOfStars"))) + " more Stars to unlock next level." +
                " To earn more Stars you need to replay the levels for which you earned less than 5 Stars");

        btnOk.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Starts an asynchronous load: mInterstitialAd is set when the load succeeds and reset to null
     * on failure, so showInterstitial sees an ad only if loading finished first.
     */
    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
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
     * createBitmap copies the drawing cache, so the returned bitmap stays valid after the cache is
     * disabled and released on the next line.
     */
    private Bitmap getScreenshot(View view) {
        View screenView = view;
        screenView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
        screenView.setDrawingCacheEnabled(false);
        return bitmap;
    }


}
