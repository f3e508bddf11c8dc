/*
 * Shows the result screen after the level's last round. It turns the stored total level score into
 * a star and brain rating from 0 to 5, saves the best star count and running totals to
 * preferences, and reveals the earned stars one by one on a background thread. initViews computes
 * the rating and builds that thread (in setBundle), may start loading an interstitial, then starts
 * the thread. Taps replay the level, open the next level or a lock dialog, share a screenshot, or
 * return to the menu.
 */
package com.torlalin.brainskillgames.Fragments.LevelThree;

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
import com.torlalin.brainskillgames.Fragments.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.LevelChooseRightOrWrongStatement;
import com.torlalin.brainskillgames.LevelTapCorrectColorButton;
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

public class FragmentLevelThreePassed extends Fragment implements View.OnClickListener {

    private RelativeLayout btnNextLevel,btnReplayRound;
    private ImageView[] imageViews;
    private Button btnShareLevel;
    private TextView tvLevelNumber,tvBrains,tvCongrats,tvPromptMsg,tvTapToContinue,tvRoundCount;
    private RelativeLayout rlMainLayout;
    /**
     * scores is the stored total divided by five; stars and brains are derived from it in
     * setBundle and stay 0 when scores falls outside 1–15.
     */
    int scores = 0,stars = 0,brains = 0;
    AppSP sp;
    /**
     * Cleared when the player leaves through the main layout; the star thread checks it after each
     * sleep and stops.
     */
    boolean running = true;
    String goodEyes = "You have good eyes", beFaster = "Be faster for more stars";
    /**
     * The star image views are found by name: this prefix plus 1 to 5.
     */
    private  String imageViewPrefix = "ivStart";
    /**
     * Created in setBundle and started at the end of initViews, so it must exist before start is
     * called.
     */
    Thread imageLoadingThread;
    /**
     * Set asynchronously by the load callback; it is null until an ad arrives or after a failure,
     * and then nothing is shown.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Kept so the share handler can hide and restore the action buttons.
     */
    private View fragView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.level15_tapanswer_passed, container, false);
        fragView = rootView;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnReplayRound = (RelativeLayout) (view.findViewById(R.id.btnReplayRound));
        btnReplayRound.setOnClickListener(this);
        btnShareLevel = (Button) (view.findViewById(R.id.btnShareLevel));
        btnShareLevel.setOnClickListener(this);
        btnNextLevel = (RelativeLayout) (view.findViewById(R.id.btnNextLevel));
        btnNextLevel.setOnClickListener(this);
        initViews(view);
    }

    public void initViews(View view){
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        int totalLevelScore = sp.readInt("totalLevelScore");
        // Integer division: a stored total of 37 gives 7, which setBundle maps to 3 stars.
        scores = totalLevelScore / 5;
        Debug.testingLog("final: "+scores);
        initTextViews(view);
        initImageViews(view);
        setBundle();
        if(!sp.readBool("noAds",false)){
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        }else{
            Debug.testingLog("Ads are closed");
        }
        // Started last because setBundle, called above, is what creates the thread.
        imageLoadingThread.start();
    }

    public void initTextViews(View view){
        rlMainLayout = (RelativeLayout)(view.findViewById(R.id.rlMainLayout));
        rlMainLayout.setOnClickListener(this);
        tvLevelNumber = (TextView)(view.findViewById(R.id.tvLevelNumber));

        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),
                tvLevelNumber, "quantify.ttf");
        tvCongrats = (TextView)(view.findViewById(R.id.tvCongrats));

        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),
                tvCongrats, "quantify.ttf");
        tvBrains = (TextView)(view.findViewById(R.id.tvBrains));

        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),
                tvBrains, "quantify.ttf");
        tvPromptMsg = (TextView)(view.findViewById(R.id.tvPromptMsg));

        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),
                tvPromptMsg, "quantify.ttf");
        tvRoundCount = (TextView)(view.findViewById(R.id.tvRoundCount));

        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),
                tvRoundCount, "quantify.ttf");
        tvTapToContinue = (TextView)(view.findViewById(R.id.tvTapToContinue));

        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),
                tvTapToContinue, "quantify.ttf");
    }

    public void initImageViews(View view){
        imageViews = new ImageView[5];

        for(int i=0;i<imageViews.length;i++){
            // Resolves ivStart1 through ivStart5 by resource name, so imageViews[0] is the first
            // star.
            int id = getResources().getIdentifier(imageViewPrefix+(i+1),"id",getLifecycleActivity().getPackageName());
            imageViews[i] = (ImageView)view.findViewById(id);
        }

    }

    public void setBundle(){

        Bundle bundle = new Bundle();

        if (bundle != null) {
            System.out.println("bundle is not null");
            // The title texts are fixed for this level; the rating below depends only on scores.
            tvLevelNumber.setText("Level 9");
            tvCongrats.setText("Congrats!");
            tvRoundCount.setText("Round 3 of 3");
            // Bands of three: 1–3 gives one star, 4–6 two, 7–9 three, 10–12 four, and 13–15 five
            // with the goodEyes message. A score of 0 or above 15 matches no band, which leaves
            // stars and brains at 0 and the prompt text unchanged.
            if(scores > 0 && scores <= 3){
                stars = 1;
                brains = 1;
                tvPromptMsg.setText(beFaster);
            }else if(scores > 3 && scores <= 6){
                stars = 2;
                brains = 2;
                tvPromptMsg.setText(beFaster);
            }else if(scores > 6 && scores <= 9){
                stars = 3;
                brains = 3;
                tvPromptMsg.setText(beFaster);
            }else if(scores > 9 && scores <= 12){
                stars = 4;
                brains = 4;
                tvPromptMsg.setText(beFaster);
            }else if(scores > 12 && scores <= 15){
                stars = 5;
                brains = 5;
                tvPromptMsg.setText(goodEyes);
            }

            tvBrains.setText(""+brains);

            // Only an improvement on the saved best for this level counts, and only while that
            // best is under 5. With a saved 2 and a new 4, the global star total rises by 2 and
            // the best becomes 4; a lower result changes nothing.
            if(stars > sp.readInt("levelNineStars") && sp.readInt("levelNineStars") < 5){
                sp.savePreferences("totalNoOfStars",sp.readInt("totalNoOfStars")+ stars - sp.readInt("levelNineStars"));
                sp.savePreferences("levelNineStars",stars);
            }
            // Brains, by contrast, are added to the running total every time this rating is
            // computed.
            sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") + brains);

                // Reveals the stars in turn. Each pass posts a UI task that paints star p red one
                // second later, then sleeps 500 ms, so three stars appear at about 1.0, 1.5 and
                // 2.0 seconds. The loop stops early when the fragment has lost its activity or
                // running is cleared.
                imageLoadingThread = new Thread(() -> {

                    for (int p = 0; p < stars; p++) {
                        if (getLifecycleActivity() == null)
                            break;
                        final int finalP = p;
                        getLifecycleActivity().runOnUiThread(() -> {
                            new Handler().postDelayed(() -> {
                                imageViews[finalP].setBackgroundResource(R.drawable.ic_star_red);
                            }, 1000);
                        });
                        if (finalP >= stars) {
                            if (getLifecycleActivity() == null) {
                                break;
                            }
                            getLifecycleActivity().runOnUiThread(() -> {
                            });
                        }
                        try {
                            Thread.sleep(500);
                            if (!running)
                                break;
                        } catch (Exception ex) {

                        }
                    }

                });


        }
    }

    @Override
    public void onClick(View view) {

        Intent intent;
        ArrayList<Levels> levelsArrayList = new ArrayList<>();
        Levels levels;

        switch(view.getId()){

            // Replay restarts the level activity and finishes this one; the zero arguments to
            // overridePendingTransition turn off the transition animation.
            case R.id.btnReplayRound:
                intent = new Intent(getLifecycleActivity().getApplicationContext(),LevelChooseRightOrWrongStatement.class);
                getLifecycleActivity().startActivity(intent);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0,0);
                break;

            case R.id.btnNextLevel:
                Data data = new Data();
                levelsArrayList = data.getData(getContext());
                // Entry 9 of the level list is the next level; when it is locked, the dialog is
                // told that 40 stars are required.
                levels = levelsArrayList.get(9);
                if(!levels.isUnlocked()){
                    showLockDialog(40);
                }else if(levels.isUnlocked()){
                    intent = new Intent(getLifecycleActivity().getApplicationContext(),LevelTapCorrectColorButton.class);
                    getLifecycleActivity().startActivity(intent);
                    getLifecycleActivity().finish();
                    getLifecycleActivity().overridePendingTransition(0,0);
                }
                break;

            case R.id.btnShareLevel:
                // The action buttons are hidden so the screenshot excludes them; both caught
                // failures and the normal path make them visible again.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE);
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Bitmap b = getScreenshot(getView());

                OutputStream fout = null;
                // The image is written to a fixed name at the external storage root, so each share
                // overwrites the previous file.
                String filePath = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";

                try {
                    fout = new FileOutputStream(new File(filePath));
                    // Written as JPEG at quality 100; the bitmap is recycled afterwards because
                    // only the file is shared.
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                    fout.close();
                    b.recycle();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    // When writing fails, the buttons are restored and break abandons the share.
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                }

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+filePath));

                share.setType("image/jpeg");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share"));
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);

                break;

            case R.id.rlMainLayout:
                // Stops the star thread after its current sleep, before leaving the screen.
                running = false;
                if(!sp.readBool("noAds",false)){
                    // The interstitial is shown only if its load has finished; the menu activity
                    // starts right after either way.
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                }else{
                    Debug.testingLog("Ads are closed");
                }
                intent = new Intent(getLifecycleActivity().getApplicationContext(),MenuActivity.class);
                getLifecycleActivity().startActivity(intent);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0,0);
                break;
        }

    }

    public void showLockDialog(int number){
        Dialog dialog = new Dialog(getContext(),android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lock_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView levelLocked = (TextView)dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), levelLocked, "quantify.ttf");

        TextView lockmsg = (TextView)dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), lockmsg, "quantify.ttf");

        Button btn = (Button)dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext() ,btn, "quantify.ttf");
        // The count needed is the required number minus the stored total; with 40 required and 33
        // earned, the message asks for 7 more Stars.
        lockmsg.setText("You need " + (number-sp.readInt("totalNoOfStars"))+" more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars");
        btn.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    public void InterstitialAd(){

        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous: the callback stores the ad for showInterstitial, or clears the
        // field on failure.
        InterstitialAd.load(getLifecycleActivity(),
                getString(R.string.interstitial_ads),
                adRequest,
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

        // Show the ad if it's ready.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        }else {
            System.out.println("interstitial, not showing");
        }

    }

    private Bitmap getScreenshot(View v) {
        // The drawing cache is switched on only while a bitmap is created from it, then switched
        // off again.
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }
}
