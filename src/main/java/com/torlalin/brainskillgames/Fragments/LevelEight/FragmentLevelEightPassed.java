/*
 * Shows the end-of-level result and handles the follow-up actions. initViews reads the stored
 * level score and divides it by 5. setBundle turns the result into 1 to 5 stars and brains and
 * saves them into the shared AppSP totals. It also builds a thread that lights the star images one
 * after another, and initViews starts that thread only after setBundle has created it. The click
 * handler checks the next level's lock, restarts the level, shares a screenshot, or goes back to
 * the menu. Before going to the menu it shows an interstitial, if one has loaded, and clears the
 * running flag that the star thread checks.
 */
package com.torlalin.brainskillgames.Fragments.LevelEight;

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
import com.torlalin.brainskillgames.LevelTapDifferentColor;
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
import java.util.List;

public class FragmentLevelEightPassed extends Fragment implements View.OnClickListener {
    /**
     * Holds the stored "totalLevelScore" after integer division by 5; setBundle maps this value to
     * stars and brains.
     */
    int scores=0;
    private RelativeLayout rlMainLayout,btnReplayRound,btnNextLevel;
    private Button btnShareLevel;
    private ImageView[] imageViews;
    private TextView tvLevelNumber,tvCongrats,tvBrains,tvPromptMsg,tvRoundCount,tvTapToContinue;
    /**
     * Both stay 0 when scores falls outside 1..15, so no star is lit and 0 brains are added.
     */
    int stars=0,brains=0;
    private  View fragView = null;
    Thread imageLoadingThread;
    /**
     * Shared with the star thread: the menu tap clears it, and the thread stops at its next check
     * after a sleep.
     */
    boolean running = true;
    AppSP sp;

    String goodEyes = "You have good eyes";
    String beFaster = "Be faster for more stars";

    /**
     * The five star images are found by name as ivStart1 through ivStart5.
     */
    private String imageViewPrefix = "ivStart";
    /**
     * Stays null until the load callback delivers an ad, and is reset to null when loading fails;
     * showInterstitial checks for null.
     */
    InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so the share handler can hide and restore R.id.llActionButtons around the
        // screenshot.
        fragView = inflater.inflate(R.layout.level15_tapanswer_passed, container, false);
        return fragView;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs before the buttons get their listeners; it also does all the score
        // saving, so that saving happens each time the view is created.
        initViews(view);

        /*---------------------All Buttons----------------------*/
        btnReplayRound = view.findViewById(R.id.btnReplayRound);
        btnReplayRound.setOnClickListener(this);
        btnShareLevel = view.findViewById(R.id.btnShareLevel);
        btnShareLevel.setOnClickListener(this);
        btnNextLevel = view.findViewById(R.id.btnNextLevel);
        btnNextLevel.setOnClickListener(this);
    }

    public void initViews(View view){
        /*-----------final score------------*/
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        scores = sp.readInt("totalLevelScore");
        // Integer division drops the remainder. Example: 37 stored gives 7, which falls in the
        // 7..9 band of setBundle, so 3 stars.
        scores = scores/5;
        Debug.testingLog("final: "+scores);

        /*----- Initializing all views-----*/
        initTextViews(view);
        // setBundle writes to the text views and the thread reads imageViews, so both lookups must
        // come first.
        initImageViews(view);
        setBundle();
         /*------------Show Ads-----------*/
        if (!sp.readBool("noAds",false)) {
            // Starts loading the interstitial now so that it has time to arrive before the tap
            // that leads to the menu.
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        }else  Debug.testingLog("Ads are closed");
        // setBundle has just built a new Thread object, so start is called on a thread that has
        // not run yet.
        imageLoadingThread.start();
    }

    public void initTextViews(View view){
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
        /*-----initializing image Views------*/
        imageViews=new ImageView[5];
        for(int index = 0; index < imageViews.length; index++) {
            String viewID = imageViewPrefix + (index + 1);
            // Resolves a name such as "ivStart3" to its view id at runtime, so the loop fills
            // slots 0..4 in order.
            int resID = getResources().getIdentifier(viewID, "id", getLifecycleActivity().getPackageName());
            imageViews[index] = view.findViewById(resID);
        }
    }

    public void setBundle(){
        Bundle bundle = new Bundle();
        System.out.println("bundle is not null");
        // These texts are fixed strings, not taken from any arguments.
        tvLevelNumber.setText("Level 5"); //Set according to the Level Number
        tvCongrats.setText("Congrats!");
        tvRoundCount.setText("Round 3 of 3");

        // The bands are 1–3 for one star, 4–6 for two, 7–9 for three, 10–12 for four and 13–15 for
        // five. Only the top band shows goodEyes. A score of 0 or less, or above 15, leaves
        // tvPromptMsg unchanged.
        if(scores > 0 && scores <=3){
            stars=1;
            brains=1;
            tvPromptMsg.setText(beFaster);
        }
        else if(scores > 3 && scores <=6){
            stars=2;
            brains=2;
            tvPromptMsg.setText(beFaster);
        }else if(scores > 6 && scores <=9){
            stars=3;
            brains=3;
            tvPromptMsg.setText(beFaster);
        }else if(scores > 9 && scores <=12){
            stars=4;
            brains=4;
            tvPromptMsg.setText(beFaster);
        }else if(scores > 12 && scores <=15) {
            stars = 5;
            brains = 5;
            tvPromptMsg.setText(goodEyes);
        }
        // Concatenating with "" turns the count into a String; setText(int) would read it as a
        // resource id.
        tvBrains.setText(""+brains);

        int levelStars = sp.readInt("levelFiveStars");   //Set According to the level; Read the previously saved level's star
        // On a better run, the overall total grows by the improvement over the stored stars. For
        // example, 2 stored and 4 earned adds 2.
        if(stars > sp.readInt("levelFiveStars") && levelStars < 5){  // Save only when this run beats the level's stored stars, which stay at most 5
            sp.savePreferences("totalNoOfStars", (sp.readInt("totalNoOfStars")+stars-levelStars)); //Total Overall Stars
            sp.savePreferences("levelFiveStars", stars); //Set According to the level; Save Current level no. of stars
        }
        // Brains are added on every showing, whatever the earlier best. Example: two showings with
        // 3 brains each add 6 in total.
        sp.savePreferences("totalNoOfBrains", (sp.readInt("totalNoOfBrains")+brains)); //Total Overall Brains

        /*----Image loading Thread---*/ // This thread is used to display the newly earned stars
        imageLoadingThread = new Thread(()-> { //Loop through total stars
            // Iteration i posts a UI change with a 1000 ms delay and then sleeps 500 ms, so star i
            // lights about 1000 + 500·i ms after the start. Example: the third star, i = 2, lights
            // at about 2000 ms.
            for(int i=0; i<stars; i++){
                // Stops if the fragment has lost its activity, since runOnUiThread would otherwise
                // be called on null.
                if(getLifecycleActivity()==null) return;
                int finalI = i;
                // The Handler is created inside runOnUiThread, so it binds to the main looper; the
                // delayed setBackgroundResource then runs on the UI thread.
                getLifecycleActivity().runOnUiThread(()->new Handler().postDelayed(() ->
                        imageViews[finalI].setBackgroundResource(R.drawable.ic_star_red),1000));

                if(i>=stars){
                    if(getLifecycleActivity()==null)return;
                    getLifecycleActivity().runOnUiThread(() ->{

                    });
                }
                try{
                    Thread.sleep(500);
                    // running is checked only after a sleep, so a star already posted can still
                    // light after the menu tap; any exception from sleep is swallowed and the loop
                    // goes on.
                    if(!running){
                        return;
                    }
                }catch (Exception ignored){}
            }
        });
        /*--------Thread End------*/
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            /** Next Level Button **/
            case R.id.btnNextLevel:
                List<Levels> mLevelList = new ArrayList<>();
                mLevelList = (new Data().getData(getContext()));
                // Index 5 of the Data list is taken as the next level; if it is locked, the dialog
                // is told that 20 stars are needed.
                Levels levelNextLockStatus = mLevelList.get(5); //change the index according to the next level
                if (!levelNextLockStatus.isUnlocked()) {
                    showLockDialog(20);//next level's star limit
                } else {
                    if (levelNextLockStatus.isUnlocked()) {
                        Intent n = new Intent(getLifecycleActivity().getApplicationContext(), LevelTapDifferentColor.class);//change the activity name to next level activity
                        // finish closes this activity after the next one starts, and
                        // overridePendingTransition(0, 0) turns off the switch animation.
                        getLifecycleActivity().startActivity(n);	getLifecycleActivity().finish();
                        getLifecycleActivity().overridePendingTransition(0, 0);
                    }
                }
                break;

            /* Replay Round ------------*/
            case R.id.btnReplayRound:
                // Replay starts LevelTapFaces again as a new activity and closes this one.
                Intent b = new Intent(getLifecycleActivity().getApplicationContext(), LevelTapFaces.class);
                getLifecycleActivity().startActivity(b);	getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;


            /* Instructions of Share the Level Button--*/
            case R.id.btnShareLevel:
                //Hide/show buttons while taking screenshot//
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE);
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder(); //an empty VM policy lets the file:// uri be shared
                StrictMode.setVmPolicy(builder.build());
                //take screenshot
                Bitmap bitmap = getScreenshot(getView());
                // The screenshot is always written to the same file in the external storage root,
                // so each share overwrites the last one.
                String path = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";
                FileOutputStream fout;
                //---------------------------------------------//

                try {
                    // If opening or writing the file fails, the buttons are shown again and break
                    // skips the sharing step.
                    fout = new FileOutputStream(new File(path));
                    // JPEG at quality 100. The bitmap is recycled once it is written, because only
                    // the file is shared.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100,fout);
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
                //share
                Intent share = new Intent();
                // A send intent that carries the text and the image file. The chooser lets the
                // user pick the target app, and the buttons come back straight after it starts.
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "Check out my score");   //Change Share message according to the game
                Uri uri = Uri.parse("file://"+path);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/jpeg");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share,"Share"));
                //show action buttons again
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                break;

            /* Go to Menu on Anywhere button tap --*/
            case R.id.rlMainLayout:

                // Stops the star thread before leaving for the menu.
                running = false;
                /*------------Show Ads-----------*/
                if (!sp.readBool("noAds",false)) {
                    // showInterstitial does nothing if no ad has loaded yet; the menu activity
                    // starts right after either way.
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                }else  Debug.testingLog("Ads are closed");
                /** Go back to the menu **/
                Intent a = new Intent(getLifecycleActivity().getApplicationContext(),MenuActivity.class);
                getLifecycleActivity().startActivity(a);	getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }


    /**
     * name is the star count needed to unlock; the message subtracts the saved total from it.
     */
    public void showLockDialog(int name){

        // A full-screen Holo dialog with a transparent window background; touches outside it do
        // not close it, so only the OK button does.
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));  //transparent window background
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lock_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView levelLock = dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), levelLock, "quantify.ttf");
        TextView ms2 = dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), ms2, "quantify.ttf");
        Button ok = dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), ok, "quantify.ttf");
        // Shows the limit minus the saved total stars. With a limit of 20 and 13 saved it reads 7.
        ms2.setText("You need " + (name - sp.readInt("totalNoOfStars")) + " more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars");

        ok.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    //code for ads
    public void InterstitialAd() {
        //interstitial Ads
        AdRequest interstitialAdRequest= new AdRequest.Builder().build();
        // The callback keeps the loaded ad in mInterstitialAd, or clears it on failure; nothing is
        // shown here.
        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), interstitialAdRequest, new InterstitialAdLoadCallback() {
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
            // Shows the ad over the current activity; the caller goes on to start the menu.
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    /*---------------------Screenshot method----------------------*/
    private Bitmap getScreenshot(View v ) {
        // Enabling the drawing cache gives a bitmap of the view. It is copied before the cache is
        // turned off, because turning it off releases the cached bitmap.
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }

}
