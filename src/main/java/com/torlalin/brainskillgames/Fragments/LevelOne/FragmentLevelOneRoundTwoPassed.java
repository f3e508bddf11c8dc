/*
 * Shows the end screen for "Level 1", "Round 4 of 4": it turns the saved level score into one to
 * five stars and brains, saves them, and reveals the stars one at a time. onViewCreated wires the
 * buttons, then initViews reads the score, finds the views, rates the score in setBundle and
 * starts the star thread that setBundle built. A tap on the background goes to the menu, after an
 * interstitial if one has loaded. The other buttons replay the round, move to the next level, or
 * share a screenshot written to external storage.
 */
package com.torlalin.brainskillgames.Fragments.LevelOne;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.torlalin.brainskillgames.LevelTapAndFindNumber;
import com.torlalin.brainskillgames.LevelTapNumbersByOrder;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen logic runs on the UI thread, except the star reveal loop, which runs on its own thread
 * and hands each star back to the UI thread.
 */
public class FragmentLevelOneRoundTwoPassed extends Fragment implements View.OnClickListener{

    private TextView tvLevelNumber, tvCongrats, tvBrains , tvPromptMsg , tvRoundCount , tvTapToContinue;
    private RelativeLayout rlMainLayout , btnNextLevel , btnReplayRound;
    private ImageView[] imageViews;
    private Button btnShareLevel ;
    /**
     * Prefix for the star view ids; initImageViews appends 1 to 5 to it.
     */
    private String imageViewPrefix = "ivStart";
    private View fragView = null ;
    LinearLayout llActionButtons ;
    /**
     * scores holds the saved level total after dividing by 5; stars and brains are both set from
     * it in setBundle and stay 0 when no bracket matches.
     */
    int scores = 0 , stars = 0 , brains = 0;
    /**
     * Cleared by a tap on the background so the star thread stops after its current pause.
     */
    boolean running = true ;
    String goodEyes = "You have good eyes" , beFaster = "Be faster for more stars" ;
    AppSP sp ;
    Thread imageLoadingThread ;
    File imagePath;
    /**
     * Stays null until the load callback delivers an ad, and is set back to null when loading
     * fails.
     */
    InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.level15_tapanswer_passed, container, false);
            return view ;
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
        // Runs after the listeners are set; initViews uses the same root view to look up the rest
        // of the widgets.
        initViews(view);
    }

    public void initViews(View view)
    {
        llActionButtons = view.findViewById(R.id.llActionButtons);
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        scores = sp.readInt("totalLevelScore");

        // Integer division drops the remainder, e.g. a saved total of 47 gives 9, which setBundle
        // rates as 3 stars.
        scores = scores / 5 ;

        Debug.testingLog("final: "+scores);
        initTextViews(view);
        // The image views must be found before the star thread runs, since it indexes imageViews
        // by star.
        initImageViews(view);
        setBundle();
        // setBundle builds the thread, so it has to run before this start; starting earlier would
        // find the field null.
        imageLoadingThread.start();

        // The ad is only requested when noAds is false, so with ads off mInterstitialAd stays
        // null.
        if(!sp.readBool("noAds" , false))
        {
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        }
        else
            Debug.testingLog("Ads are closed");
    }

    public void initTextViews(View view)
    {
        rlMainLayout = view.findViewById(R.id.rlMainLayout) ;
        rlMainLayout.setOnClickListener(this);

        tvLevelNumber = view.findViewById(R.id.tvLevelNumber);
        // Each text view gets the same font asset through the shared Global helper.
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
        int drawableResourceId ;
        imageViews = new ImageView[5];
        for(int i=0; i<imageViews.length; i++)
        {
            // For i from 0 to 4 this yields ivStart1 to ivStart5; a name with no matching id
            // resolves to 0.
            String viewName = "" + imageViewPrefix + (i+1) ;
            drawableResourceId = this.getResources().getIdentifier(viewName, "id", getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(drawableResourceId);
        }
    }

    public void setBundle()
    {

        Bundle bundle = new Bundle();
        System.out.println("bundle is not null");

        tvLevelNumber.setText("Level 1");
        tvCongrats.setText("Congrats!");
        tvRoundCount.setText("Round 4 of 4");

        // The brackets split 1 to 20 into steps of four; 0, a negative score or one above 20
        // matches none and leaves stars and brains at 0. Only 17 to 20 earns the good eyes
        // message.
        if(scores > 0 && scores <= 4)
        {
            stars = 1;
            brains = 1;
            tvPromptMsg.setText(beFaster);
        }
        else if(scores > 4 && scores <= 8)
        {
            stars = 2;
            brains = 2;
            tvPromptMsg.setText(beFaster);
        }
        else if(scores > 8 && scores <= 12)
        {
            stars = 3 ;
            brains = 3 ;
            tvPromptMsg.setText(beFaster);
        }
        else if(scores > 12 && scores <= 16)
        {
            stars = 4 ;
            brains = 4 ;
            tvPromptMsg.setText(beFaster);
        }
        else if(scores > 16 && scores <= 20)
        {
            stars = 5 ;
            brains = 5 ;
            tvPromptMsg.setText(goodEyes);
        }

        // Read once so the total below grows only by the difference between new and saved stars,
        // e.g. saved 2 and new 4 adds 2.
        int starLevelOne = sp.readInt("levelOneStars");

        // Stars are stored only when they beat the saved count and that count is below 5. The
        // total then grows by the gain over the saved count.
        if(stars > (sp.readInt("levelOneStars")) && starLevelOne < 5)
        {
            sp.savePreferences("levelOneStars", stars);

            sp.savePreferences("totalNoOfStars", sp.readInt("totalNoOfStars") + (stars - starLevelOne));
        }
        else {
            Debug.testingLog("already have enough stars");
        }

        // Unlike stars, brains are added to the running total every time this screen is built, so
        // replaying the round adds them again.
        sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") + brains);
        tvBrains.setText(""+brains);
        // Reveals the earned stars one after another
        imageLoadingThread = new Thread(() -> {
            for(int i=0; i<stars; i++)
            {
                // Stops once the fragment has no activity, since runOnUiThread needs one.
                if (getLifecycleActivity() == null) return ;
                int finalI = i;
                getLifecycleActivity().runOnUiThread(() -> new Handler().postDelayed(() -> imageViews[finalI].setBackgroundResource(R.drawable.ic_star_red), 1000));
                if(i >= stars)
                {
                    if (getLifecycleActivity() == null) return ;
                    getLifecycleActivity().runOnUiThread(() -> {
                    });
                }

                try {
                    Thread.sleep(500);
                    // Checked after each pause so a tap that clears running ends the loop before
                    // the next star is posted.
                    if (!running) return ;
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.rlMainLayout:
                // Stops the star thread before leaving the screen.
                running = false ;
                if(!sp.readBool("noAds" , false) )
                {
                    // Shows the ad only if it has loaded by now; otherwise navigation goes ahead
                    // without it.
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                }
                else
                    Debug.testingLog("Ads are closed");
                Intent menuIntent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(menuIntent);
                // Finishing the host activity means Back does not return here, and the zero
                // transition removes the switch animation.
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0,0);
                break;
            case R.id.btnReplayRound:
                Intent j = new Intent(getLifecycleActivity().getApplicationContext(), LevelTapAndFindNumber.class);
                getLifecycleActivity().startActivity(j);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0,0);
                break;
            case R.id.btnShareLevel:
                // Hidden first so the screenshot taken next leaves out the action buttons.
                llActionButtons.setVisibility(View.INVISIBLE);
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Bitmap b = getScreenshot(this.getView());

                // A fixed file name, so each share overwrites the previous screenshot.
                String fileOnDevicePath = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";
                FileOutputStream fos = null;
                // On a write failure the error is printed, the buttons come back and no share intent is sent.
                try {
                    fos = new FileOutputStream(new File(fileOnDevicePath));
                    // Writing the bitmap to the output stream
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();

                    fos.close();
                    // The bitmap is recycled once written; it is not used again.
                    b.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    llActionButtons.setVisibility(View.VISIBLE);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    llActionButtons.setVisibility(View.VISIBLE);
                    break;
                }


                Intent intent = new Intent();

                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                // The receiving app reads the JPEG through this file URI.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileOnDevicePath));
                intent.setType("image/jpeg");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser is started from the fragment, then the buttons are shown again right
                // away.
                startActivity(Intent.createChooser(intent, "Share"));
                llActionButtons.setVisibility(View.VISIBLE);
                break;
            case R.id.btnNextLevel:
                Intent i = new Intent(getLifecycleActivity().getApplicationContext(), LevelTapNumbersByOrder.class);
                getLifecycleActivity().startActivity(i);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0,0);
                break;
        }
    }
    /**
     * Reads the view's drawing cache while it is enabled and builds a bitmap from it, then turns
     * the cache off again.
     */
    private Bitmap getScreenshot(View v) {
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }

    public void InterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous; the callback fills mInterstitialAd later, so a tap before it
        // finishes finds no ad.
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

    public void showInterstitial()
    {
        // Covers both a load still in progress and a failed load, since each leaves the field
        // null.
        if (mInterstitialAd != null){
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");

        }else{
            System.out.println("interstitial, not showing");
        }
    }
}
