/*
 * Shows the final result screen of level 20. It reads the saved level score, turns it into 1 to 5
 * stars and the same number of brains, and keeps the best star count for the level. It also adds
 * to the running star and brain totals in AppSP, then a background thread reveals the earned stars
 * one at a time. Unless the "noAds" flag is set, an interstitial is loaded up front and shown when
 * the player taps the main layout to leave for the menu. Two buttons replay the level or share a
 * JPEG screenshot of the screen.
 */
package com.torlalin.brainskillgames.Fragments.Level_20;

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
import com.torlalin.brainskillgames.Level_20;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as the click listener for the replay button, the share button and the whole main layout,
 * and onClick tells them apart by view id.
 */
public class Level20_Passed extends Fragment implements View.OnClickListener {
    // creating instances of views
    private RelativeLayout rlMainLayout;
    private RelativeLayout btnReplayRound;
    private Button btnShareLevel;
    private TextView tvLevelNumber, tvCongrats, tvBrains, tvPromptMsg, tvRoundCount, tvTapToContinue;
    /**
     * Five star slots, looked up by the ids ivStart1 to ivStart5; the star thread indexes them
     * from 0 up to stars - 1, and stars never exceeds 5, so it stays inside the array.
     */
    private ImageView[] imageViews;
    /**
     * Created in setBundle and started at the end of initViews, so setBundle must run before the
     * start call.
     */
    Thread imageLoadingThread;
    /**
     * scores is the saved total divided by 5; stars and brains are both set from the same band in
     * setBundle and stay 0 when scores is 0.
     */
    int scores = 0, stars = 0, brains = 0;
    /**
     * Cleared when the player leaves through the main layout; the star thread checks it after each
     * half-second sleep and stops.
     */
    boolean running = true;

    // AdMob variables

    InterstitialAd mInterstitialAd;

    // Creating instance for SharedPrefs
    AppSP sp;

    // Initializing string variables
    String goodEyes = "You have good eyes", beFaster = "Be faster for more stars";



    // Creating variables for imageViews

    private String imageViewPrefix = "ivStart";   //imageView prefix

    // root view, used to hide the action buttons while taking the screenshot
    private View fragView = null;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.level15_tapanswer_passed, container, false);
        fragView = view;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnReplayRound = view.findViewById(R.id.btnReplayRound);
        btnReplayRound.setOnClickListener(this);
        btnShareLevel = view.findViewById(R.id.btnShareLevel);
        btnShareLevel.setOnClickListener(this);
        initViews(view);
    }


    /**
     * Order matters: text views and image views must exist before setBundle writes the texts and
     * builds the star thread, and the thread is started only after setBundle has created it.
     */
    public void initViews(View view) {
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // Scores come from the 0-100 total that the four rounds save, 25 for each win, cut down to
        // 0-20 by integer division. For example, four wins save 100, giving 100 / 5 = 20, which
        // falls in the 17-20 band below and earns 5 stars.
        scores = sp.readInt("totalLevelScore") / 5;
        Debug.testingLog("final: " + scores);
        initTextViews(view);
        initImageViews(view);
        setBundle();
        // The ad is requested here, well before the exit tap, so it has time to load; with noAds
        // set nothing is requested and mInterstitialAd stays null.
        if (sp.readBool("noAds", false) != true) {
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

        //Main TextView instances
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
        //imageViews for images
        imageViews = new ImageView[5];
        // Each slot id is found by name, for example i = 0 looks up "ivStart1", so the layout must
        // define ivStart1 through ivStart5.
        for(int i = 0; i<imageViews.length; i++) {
            String str = imageViewPrefix+(i+1);
            int resID = getResources().getIdentifier(str, "id",
                    getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(resID);
        }
    }

    // fills the result texts, rewards stars and brains and prepares the star animation
    public void setBundle() {
        final Bundle bundle = new Bundle();
        if (bundle != null) {
            final String[] levelRound = {""};
            System.out.println("bundle is not null");
            levelRound[0] = "20";
            tvLevelNumber.setText("Level " + levelRound[0]);
            tvCongrats.setText("Congrats!");
            tvRoundCount.setText("Round 4 of 4");
            // Bands of four: a saved total of 25 gives scores 5, which lands in 5-8 for 2 stars
            // and 2 brains. Only 17-20 gets the "good eyes" message, and a score of 0 sets no
            // stars, brains or prompt text.
            if (scores > 0 && scores <= 4) {
                stars = 1;
                brains = 1;
                tvPromptMsg.setText(beFaster);
            } else if (scores > 4 && scores <= 8) {
                stars = 2;
                brains = 2;
                tvPromptMsg.setText(beFaster);
            } else if (scores > 8 && scores <= 12) {
                stars = 3;
                brains = 3;
                tvPromptMsg.setText(beFaster);
            } else if (scores > 12 && scores <= 16) {
                stars = 4;
                brains = 4;
                tvPromptMsg.setText(beFaster);
            } else if (scores > 16 && scores <= 20) {
                stars = 5;
                brains = 5;
                tvPromptMsg.setText(goodEyes);
            }
            int level20Stars = sp.readInt("level20Stars");
            // The saved star count only rises when this run beats it. The total then grows by the
            // difference.
            if (stars > sp.readInt("level20Stars") && level20Stars < 5) {
                sp.savePreferences("level20Stars", stars);
                int number = sp.readInt("totalNoOfStars");
                sp.savePreferences("totalNoOfStars", number + stars - level20Stars);
            } else {
                Debug.testingLog("already have enough stars");
            }
            // Brains are added on every pass through this screen, unlike stars, so each replay
            // keeps raising the brain total.
            int number = sp.readInt("totalNoOfBrains");
            sp.savePreferences("totalNoOfBrains", number + brains);
            tvBrains.setText(brains + "");
        }


        // Each pass posts a star reveal delayed by 1000 ms and then sleeps 500 ms, so star i turns
        // red about 1000 + 500 * i ms after the thread starts; with stars 0 the loop never runs.
        imageLoadingThread = new Thread(() -> {
            for(int i = 0; i<stars; i++){
                // Stops once the fragment is detached, since runOnUiThread needs the activity.
                if(getLifecycleActivity() == null) {
                    return;
                }
                // Copies the loop index into an array so the delayed lambda reads this pass's
                // value.
                final int[] finalI = {i};
                getLifecycleActivity().runOnUiThread(() -> new Handler().postDelayed(() -> imageViews[finalI[0]].setBackgroundResource(R.drawable.ic_star_red),1000));
                if(i>=stars) {
                    if(getLifecycleActivity() == null) {
                        return;
                    }
                    getLifecycleActivity().runOnUiThread(() -> {

                    });
                }
                try{
                    Thread.sleep(500);
                    // Checked after the sleep, so a star already posted in this pass may still
                    // appear after the exit tap.
                    if(!running){
                        return;
                    }
                }
                catch (Exception e){
                }
            }
        });

    }

    //on button clicks
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnReplayRound:
                // Restarts level 20 by launching its activity and finishing this one with no
                // transition animation.
                Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), Level_20.class);
                getLifecycleActivity().startActivity(intent);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
            case R.id.btnShareLevel:
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE);
                // reset the VM policy so the file:// uri can be shared
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Bitmap bitmap = null;
                // The capture happens while the action buttons are invisible, so they are left out
                // of the image.
                bitmap = getScreenshot(getView());
                // Always the same file at the root of external storage, so each share overwrites
                // the previous image.
                String path = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";
                try {
                    // If writing fails, the stack trace is printed and no share intent is sent.
                    FileOutputStream fos = new FileOutputStream(new File(path));
                    // JPEG at quality 100; the bitmap is recycled after writing because only the
                    // file is shared.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    bitmap.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // The buttons are shown again before leaving the switch so the screen stays
                    // usable after a failed write.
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
                intentShare.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                intentShare.setType("image/jpeg");
                intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intentShare, "Share"));
                // Buttons are restored right after the chooser is started, not when sharing
                // finishes.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                break;
            case R.id.rlMainLayout:
                // Stops the star thread before the screen is left.
                running = false;
                if (sp.readBool("noAds", false) != true) {
                    // Shows the ad only if it finished loading; either way the menu is opened and
                    // this activity is finished right after.
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                } else {
                    Debug.testingLog("Ads are closed");

                }
                Intent intent1 = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(intent1);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Shows a full-screen dialog with a transparent background saying how many stars are still
     * needed; only its OK button dismisses it, not a touch outside.
     */
    public void showLockDialog(int totalLevelStars){
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);

        // no title should be visible
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set the custom dialog components - text, image and button
        dialog.setContentView(R.layout.lock_dialog); // custom layout is set to dialog

        dialog.setCanceledOnTouchOutside(false); //prevent dialog dismiss on any outside touch
        TextView levelLocked = dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(),levelLocked,"quantify.ttf");
        TextView lockmsg = dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(),lockmsg,"quantify.ttf");
        Button btnLockOk = dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(),btnLockOk,"quantify.ttf");
        //for changing the lock message
        int newNumber = totalLevelStars-sp.readInt("totalNoOfStars");
        lockmsg.setText("You need "+newNumber+" more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars");
        btnLockOk.setOnClickListener(view -> {
            dialog.dismiss();

        });
        dialog.show();
    }


    //Load Interstitial Ads
    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads asynchronously; the callbacks only set or clear mInterstitialAd and nothing is
        // shown here.
        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest,
                new InterstitialAdLoadCallback() {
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

    //show Interstitial Ads
    public void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }


    // for getting screenshot of the view
    private Bitmap getScreenshot(View v) {
        // Enables the drawing cache to read the rendered view, then copies it into a new bitmap so
        // the result stays valid after the cache is turned off again.
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }
}
