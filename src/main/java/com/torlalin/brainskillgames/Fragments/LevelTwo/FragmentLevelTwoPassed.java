/*
 * Shows the results screen after the second round of level two. It turns a saved score into 0 to 5
 * stars and brains, updates the saved totals and animates the earned stars. initViews reads
 * totalLevelScore from AppSP and divides it by 5, then looks up the views. setBundle fills the
 * texts, updates preferences and builds imageLoadingThread, which initViews starts last. Unless
 * the noAds flag is set, an interstitial ad starts loading, and it is shown, if loaded by then,
 * when the player taps the main layout to return to the menu. The other buttons replay the level,
 * open the next level, or share a JPEG screenshot of the screen.
 */
package com.torlalin.brainskillgames.Fragments.LevelTwo;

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
import com.torlalin.brainskillgames.LevelGuessMeterValues;
import com.torlalin.brainskillgames.LevelTapNumbersByOrder;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FragmentLevelTwoPassed extends Fragment implements View.OnClickListener{
    private RelativeLayout btnNextLevel, btnReplayRound;
    private Button btnShareLevel;
    private TextView tvLevelNumber, tvCongrats, tvRoundCount, tvBrains,tvPromptMsg,tvTapToContinue;
    private RelativeLayout rlMainLayout;
    private ImageView[] imageViews;
    /**
     * Holds the saved level score divided by 5. setBundle maps it to the stars and brains below.
     */
    int scores = 0;
    int stars = 0;
    int brains = 0;
    AppSP sp;
    /**
     * Cleared by the main-layout tap. The star thread checks it after each sleep and stops once it
     * is false.
     */
    boolean running = true;
    String goodEyes = "You have good eyes";
    String beFaster = "Be faster for more stars";
    /**
     * Prefix of the star image view ids; initImageViews appends 1 to 5.
     */
    private String imageViewPrefix = "ivStart";
    Thread imageLoadingThread;

    InterstitialAd mInterstitialAd;

    /**
     * Kept so the share handler can reach the action buttons in the inflated layout.
     */
    private View fragView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.level15_tapanswer_passed, container,false);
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

        // initViews runs after the buttons are wired, and it also starts the star animation.
        initViews(view);
    }

    public void initViews(View view)
    {
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        scores = sp.readInt("totalLevelScore");
        // Integer division: for example, a saved 23 becomes 4, which setBundle turns into 2 stars.
        scores = scores / 5;
        Debug.testingLog("final: "+scores);

        initTextViews(view);
        initImageViews(view);
        setBundle();

        // The default of false means an ad is loaded unless noAds was saved as true.
        boolean areAdsShowing = sp.readBool("noAds", false);
        if(areAdsShowing == false)
        {
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        }
        else
        {
            Debug.testingLog("Ads are closed");
        }
        // Must come after setBundle, which is where the thread object is created.
        imageLoadingThread.start();
    }

    public void initTextViews(View view)
    {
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

    public void initImageViews(View view)
    {
        imageViews = new ImageView[5];
        for(int i = 0; i < imageViews.length; i++)
        {
            // Builds the names ivStart1 to ivStart5 and resolves them to view ids by name at run
            // time. Five views cover the maximum of 5 stars.
            String imageID = imageViewPrefix + (i + 1);
            int resID =this.getResources().getIdentifier(imageID, "id", getLifecycleActivity().getPackageName());
            imageViews[i] = (ImageView)view.findViewById(resID);
        }
    }

    public void setBundle()
    {
        Bundle bundle = new Bundle();
        if(bundle != null)
        {
            System.out.println("bundle is not null");
            // The header texts are fixed because this screen follows only the last round of level
            // two.
            tvLevelNumber.setText("Level 2");
            tvCongrats.setText("Congrats!");
            tvRoundCount.setText("Round 2 of 2");

            // Each band of two points adds one star and one brain: 1-2 gives 1, 3-4 gives 2, and
            // so on up to 9-10, which gives 5 with the good-eyes message. A score of 0 or above 10
            // matches no band, so stars and brains stay 0 and the prompt text is not set.
            if(scores > 0 && scores <= 2)
            {
                stars = 1;
                brains = 1;
                tvPromptMsg.setText(beFaster);
            }
            else if (scores > 2 && scores <= 4)
            {
                stars = 2;
                brains = 2;
                tvPromptMsg.setText(beFaster);
            }
            else if(scores > 4 && scores <= 6)
            {
                stars = 3;
                brains = 3;
                tvPromptMsg.setText(beFaster);
            }
            else if(scores > 6 && scores <= 8)
            {
                stars = 4;
                brains = 4;
                tvPromptMsg.setText(beFaster);
            }
            else if(scores > 8 && scores <= 10)
            {
                stars = 5;
                brains = 5;
                tvPromptMsg.setText(goodEyes);
            }

            tvBrains.setText("" + brains);

            // Totals change only when the new count beats the saved best. The total then grows by
            // the gain over the saved best, e.g. a best of 2 followed by 4 adds 2.
            int s = sp.readInt("levelTwoStars");
            if(stars > sp.readInt("levelTwoStars"))
            {
                if(s < 5)
                {
                    int totalNoOfStars = sp.readInt("totalNoOfStars");
                    sp.savePreferences("totalNoOfStars", (totalNoOfStars + stars - s));
                    sp.savePreferences("levelTwoStars", stars);
                }
            }

            // Brains are added to the running total on every visit, unlike stars, which count only
            // gains over the saved best.
            int totalNoOfBrains = sp.readInt("totalNoOfBrains");
            sp.savePreferences("totalNoOfBrains", (totalNoOfBrains + brains));

        }
        // Reveals one star per loop pass. Each pass posts to the UI thread a Handler that paints
        // the star after 1000 ms, then sleeps 500 ms, so 3 stars appear at about 1.0, 1.5 and 2.0
        // seconds. The loop ends early once the fragment has no activity or running is false.
        imageLoadingThread = new Thread(() -> {
            for(int i = 0; i < stars; i++)
            {
                int finalI = i;
                if(getLifecycleActivity() != null) {
                    getLifecycleActivity().runOnUiThread(() ->
                    {
                        // The Handler is created inside runOnUiThread, so it uses the main looper.
                        // finalI is copied because the lambda needs an effectively final index.
                        new Handler().postDelayed(() ->
                        imageViews[finalI].setBackgroundResource(R.drawable.ic_star_red),1000);
                    });
                }
                else
                {
                    return;
                }

                if (i >= stars)
                {
                    if(getLifecycleActivity() != null)
                    {
                        getLifecycleActivity().runOnUiThread(() ->
                        {

                        });
                    }
                    else
                    {
                        return;
                    }
                }
                try {
                    Thread.sleep(500);
                    if (running == false)
                        return;
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReplayRound: {
                // Replay and next both start a new activity and finish the current one.
                // overridePendingTransition(0, 0) suppresses the switch animation.
                Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), LevelTapNumbersByOrder.class);
                getLifecycleActivity().startActivity(intent);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
            }
            case R.id.btnShareLevel: {

                // Hides the action buttons so they are left out of the screenshot. Each path below
                // makes them visible again.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE);
                StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
                StrictMode.setVmPolicy(vmPolicy);

                Bitmap bitmap = getScreenshot(getView());
                // A fixed file name at the root of external storage, so each share overwrites the
                // previous image.
                String path = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";

                OutputStream out = null;
                try {
                    out = new FileOutputStream(new File(path));
                    // Written as JPEG at quality 100. The bitmap is recycled only after it has
                    // been written.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    bitmap.recycle();
                }
                catch (FileNotFoundException e)
                {
                    // On a write failure the buttons come back and the share is skipped.
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                } catch (IOException e)
                {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                }

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                // The receiving app reads the image from the file path just written.
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                share.setType("image/jpeg");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share"));
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                break;
            }
            case R.id.btnNextLevel: {

                Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), LevelGuessMeterValues.class);
                getLifecycleActivity().startActivity(intent);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);

                break;
            }

            case R.id.rlMainLayout :
            {
                // Stops the star thread at its next check before leaving the screen.
                running = false;
                boolean areAdsShowing = sp.readBool("noAds", false);
                if(areAdsShowing == false)
                {
                    // The ad is shown only if it finished loading after initViews started it;
                    // otherwise the menu opens without it.
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                }
                else
                {
                    Debug.testingLog("Ads are closed");
                }

                Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(intent);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0,0);
            }

        }
    }

    public void showLockDialog(int requiredBrains)
    {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lock_dialog);
        // Touches outside the dialog do not close it; only the OK button dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        TextView title = dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), title,"quantify.ttf");
        TextView msg = dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), msg, "quantify.ttf");
        Button dialogButton = dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), dialogButton,"quantify.ttf");

        // Subtracts the saved star total from the parameter: for example, 20 required with 14
        // saved asks for 6 more.
        int neededStars = requiredBrains - sp.readInt("totalNoOfStars");
        msg.setText("You need " + neededStars + " more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars");
        dialogButton.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous. The callback stores the ad or clears it, and showInterstitial
        // uses whatever is stored when it is called.
        InterstitialAd.load(getLifecycleActivity(),getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd)
            {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                // Handle the error
                mInterstitialAd = null;
            }
        });
    }

    // shows the interstitial if one has loaded
    public void showInterstitial()
    {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    private Bitmap getScreenshot(View v) {
        v.setDrawingCacheEnabled(true);
        // Copies the drawing cache, because that cache is released when caching is turned off on
        // the next line.
        Bitmap bmp1 = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return bmp1;
    }
}
