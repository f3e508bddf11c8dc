/*
 * Shows the result screen after the fifth round of level six, turns the stored score into stars
 * and brains, and saves them. initViews reads totalLevelScore from AppSP, binds the views and
 * calls setBundle. setBundle picks 1 to 5 stars, updates the stored star and brain totals and
 * builds the star-animation thread, which initViews then starts. The thread is created inside
 * setBundle, so start() must follow it. Taps go through onClick: next level (or a lock dialog),
 * replay, share a screenshot, or a tap on the main layout that may show an interstitial and
 * returns to the menu.
 */
package com.torlalin.brainskillgames.Fragments.LevelSix;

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
import com.torlalin.brainskillgames.LevelMemorizeTheColorOrder;
import com.torlalin.brainskillgames.LevelTapDifferentColor;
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

public class FragmentLevelSixPassed extends Fragment implements View.OnClickListener{

    private RelativeLayout rlMainLayout, btnReplayRound, btnNextLevel;
    private TextView tvLevelNumber, tvCongrats, tvBrains, tvPromptMsg, tvRoundCount, tvTapToContinue;
    private Button btnShareLevel;
    /**
     * Holds the five star images in order; index i is star i + 1.
     */
    private ImageView[] imageViews;
    Thread imageLoadingThread;

    /**
     * scores is the per-round average; stars and brains always receive the same value, from 0 to
     * 5.
     */
    int scores = 0, stars = 0, brains = 0;
    /**
     * Cleared by a tap on the main layout so the star thread stops after its current sleep.
     */
    boolean running = true;
    AppSP sp;
    String goodEyes = "You have good eyes";
    String beFaster = "Be faster for more stars";
    private String imageViewPrefix = "ivStart";
    /**
     * Kept so the share handler can hide and restore R.id.llActionButtons around the screenshot.
     */
    private View fragView = null;

    InterstitialAd mInterstitialAd;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.level15_tapanswer_passed, container, false);
        return fragView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnReplayRound =  view.findViewById(R.id.btnReplayRound);
        btnReplayRound.setOnClickListener(this);
        btnShareLevel =  view.findViewById(R.id.btnShareLevel);
        btnShareLevel.setOnClickListener(this);
        btnNextLevel =  view.findViewById(R.id.btnNextLevel);
        btnNextLevel.setOnClickListener(this);
        initViews(view);


    }



    public void initViews(View view){
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // Integer division by the five rounds gives the average. For example, 60 gives 12 and 34
        // gives 6.
        scores = sp.readInt("totalLevelScore") / 5;
        Debug.testingLog("final: "+scores);
        initTextViews(view);
        initImageViews(view);
        setBundle();

        // The interstitial is loaded only when the noAds flag is false, so showInterstitial later
        // has nothing to show if ads are off.
        if (!sp.readBool("noAds",false)){
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        }else {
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

    public void initImageViews(View view){
        imageViews = new ImageView[5];
        for (int i = 0; i < imageViews.length; i++) {
            // Resolves the ids by name, ivStart1 to ivStart5, from the prefix and the index.
            int imageViewID = getResources().getIdentifier(imageViewPrefix + (i + 1), "id", getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(imageViewID);
        }
    }

    public void setBundle() {
        Bundle mBundle = new Bundle();
            System.out.println("bundle is not null");
            tvLevelNumber.setText("Level 6");
            tvCongrats.setText("Congrats!");
            tvRoundCount.setText("Round 5 of 5");


        // Example: scores 12 falls in the 10 to 15 band, giving 3 stars, 3 brains and the "Be
        // faster" prompt. Only 21 to 25 gives 5 stars and "You have good eyes". A score of 0 or
        // above 25 matches no band, so stars and brains stay 0 and the prompt keeps its layout
        // text.
        if (scores > 0 && scores <= 6){
            stars = 1;
            brains =1;
            tvPromptMsg.setText(beFaster);
        }
        else if (scores > 6 && scores <= 10){
            stars = 2;
            brains = 2;
            tvPromptMsg.setText(beFaster);
        }
        else if (scores > 10 && scores <= 15){
            stars = 3;
            brains = 3;
            tvPromptMsg.setText(beFaster);
        }
        else if (scores > 15 && scores <= 20){
            stars = 4;
            brains = 4;
            tvPromptMsg.setText(beFaster);
        }
        else if (scores > 20  && scores <= 25 ){
            stars = 5;
            brains = 5;
            tvPromptMsg.setText(goodEyes);
        }

        tvBrains.setText(""+brains);
        // The stored best is replaced only when the new count is higher and the best is below 5.
        // The gain over the old best is then added to totalNoOfStars.
        if (stars > sp.readInt("levelSixStars") && sp.readInt("levelSixStars") < 5){
            // Example: a stored best of 2 and a new count of 4 add 2 to totalNoOfStars and save 4
            // as the new best.
            sp.savePreferences("totalNoOfStars", sp.readInt("totalNoOfStars") + stars - sp.readInt("levelSixStars"));
            sp.savePreferences("levelSixStars", stars);
        }

        // Brains are added every time this screen is shown, even when the count is lower than on
        // earlier plays.
        sp.savePreferences("totalNoOfBrains",sp.readInt("totalNoOfBrains")+brains);
        // Each star is set 1000 ms after it is posted, and posts are spaced about 500 ms apart.
        // With 3 stars, the posts go out at about 0, 500 and 1000 ms, and the stars appear at
        // about 1000, 1500 and 2000 ms. The loop ends early if the fragment loses its activity or
        // running is cleared.
        imageLoadingThread = new Thread(() ->{
            for (int i = 0; i < stars; i++) {
                if (getLifecycleActivity()==null)
                    return;
                final int fi = i;

                getLifecycleActivity().runOnUiThread(() -> {
                    // The Handler is created inside the UI-thread runnable, so it binds to the
                    // main looper and the delayed view change runs on the UI thread.
                    new Handler().postDelayed(()->{
                        imageViews[fi].setBackgroundResource(R.drawable.ic_star_red);
                    },1000);

                });

                if (i >= stars) {
                    if (getLifecycleActivity()==null)
                        return;
                    getLifecycleActivity().runOnUiThread(() -> {
                    });
                }
                // An interrupt or any other exception is swallowed, and the loop simply goes on to
                // the next star.
                try {
                    Thread.sleep(500);
                    if (!running)
                        return;
                } catch (Exception e) { }
            }
        });


    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnNextLevel:
                List<Levels> levelList = new ArrayList<Levels>();
                levelList = new Data().getData(getContext());
                // Index 6 is the seventh entry of the list returned by Data.getData, which this
                // code treats as the level after this one.
                Levels level = levelList.get(6);

                // The code opens the next level when isUnlocked() returns true and shows the lock
                // dialog when it returns false.
                if (!level.isUnlocked()) {
                    // 25 is passed only for the message text: the dialog shows 25 minus the
                    // current totalNoOfStars.
                    showLockDialog(25);
                }else if (level.isUnlocked()){
                    Intent intent = new Intent(getLifecycleActivity().getApplicationContext(),LevelMemorizeTheColorOrder.class);
                    getLifecycleActivity().startActivity(intent);
                    getLifecycleActivity().finish();
                    getLifecycleActivity().overridePendingTransition(0,0);
                }
                break;

            case R.id.btnReplayRound:
            // Restarts level six by launching LevelTapDifferentColor and finishing the current
            // activity. overridePendingTransition(0, 0) turns off the switch animation.
            Intent intent1 = new Intent(getLifecycleActivity().getApplicationContext(), LevelTapDifferentColor.class);
            getLifecycleActivity().startActivity(intent1);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);
            break;


            case R.id.btnShareLevel:
                // The action buttons are hidden so they do not appear in the screenshot. They are
                // shown again on success and on both failure paths.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE);
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Bitmap bitmap = getScreenshot(getView());
                // Each share writes to the same screenshot.jpg in the external storage root,
                // replacing the previous file.
                String path = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";
                OutputStream fout = null;
                File imageFile = new File(path);
                try {
                    fout = new FileOutputStream(imageFile);
                    // Writes at JPEG quality 100. The bitmap is recycled once written, because
                    // only the file is used after this.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                    fout.close();
                    bitmap.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                }

                Intent intentShare = new Intent();
                intentShare.setAction(Intent.ACTION_SEND);
                intentShare.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                Uri uri = Uri.parse("file://" + path);
                intentShare.putExtra(Intent.EXTRA_STREAM, uri);
                intentShare.setType("image/jpeg");
                intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intentShare, "Share"));
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                break;

            case R.id.rlMainLayout:
                // Stops the star thread before leaving the screen.
                running = false;

                if (!sp.readBool("noAds",false)){
                    // Shows an ad only if InterstitialAd() finished loading before this tap;
                    // otherwise the code goes straight to the menu.
                    showInterstitial();

                    Debug.testingLog("Ads are Showing");
                }else {
                    Debug.testingLog("Ads are closed");
                }

                Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(intent);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;

        }
    }

    public void showLockDialog(int value){
        // The dialog uses a full-screen Holo theme with a transparent window background, so only
        // the lock_dialog layout is visible.
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lock_dialog);
        // An outside touch does not close the dialog; only the OK button dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvHeading = dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(),tvHeading,"quantify.ttf");

        TextView tvMessage = dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(),tvMessage,"quantify.ttf");

        Button btnOk = dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(),btnOk,"quantify.ttf");
        // Example: with 18 stored stars and value 25, the message reads "You need 7 more Stars".
        tvMessage.setText("You need " + (value-sp.readInt("totalNoOfStars")) +" more Stars to unlock next level." + " To earn more Stars you need to replay the levels for which you earned less than 5 Stars");


        btnOk.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }


    /**
     * Loads an ad asynchronously and stores it in mInterstitialAd on success. A failed load sets
     * the field to null, which showInterstitial treats as nothing to show.
     */
    public void InterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getLifecycleActivity(),getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback() {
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
        }else {
            System.out.println("interstitial, not showing");
        }

    }

    /**
     * createBitmap copies the drawing cache, so the returned bitmap stays valid after the cache is
     * disabled on the next line.
     */
    private Bitmap getScreenshot(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }
}
