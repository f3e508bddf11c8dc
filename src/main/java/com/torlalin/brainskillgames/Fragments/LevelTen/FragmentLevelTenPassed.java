/*
 * Shows the result screen after the last round of level 10. It turns the saved total score into a
 * star and brain count, stores the best star count and the running totals, and reveals the earned
 * stars one after another. onViewCreated wires the buttons. initViews then reads the score, finds
 * the views, runs setBundle to fill the texts and build the star thread, starts an interstitial
 * load unless "noAds" is set, and starts the thread. A tap opens the menu, restarts
 * LevelTapCorrectColorButton, shares a screenshot, or opens the next level if it is unlocked.
 */
package com.torlalin.brainskillgames.Fragments.LevelTen;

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
import com.torlalin.brainskillgames.LevelMatchTheCards;
import com.torlalin.brainskillgames.LevelTapCorrectColorButton;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Levels;
import com.torlalin.brainskillgames.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FragmentLevelTenPassed extends Fragment implements View.OnClickListener
 {

    /**
     * scores holds the total level score divided by 5. stars and brains are derived from it in
     * setBundle and stay 0 when no range matches.
     */
    int scores = 0;
    int stars = 0;
    int brains = 0;

    private RelativeLayout btnNextLevel, btnReplayRound;
    private Button btnShareLevel;
     /**
      * Cleared when the main layout is tapped; the star thread reads it after each pause and stops
      * early.
      */
     boolean running = true;

     private TextView tvLevelNumber;
     private TextView tvCongrats;
     private TextView tvBrains;
     private TextView tvPromptMsg;

    /**
     * Built in setBundle and started at the end of initViews, so setBundle has to run first.
     */
    Thread imageLoadingThread;
    String goodEyes = "You have good eyes";
    String beFaster = "Be faster for more stars";
     AppSP sp;


     /**
      * Five star slots found through the ids ivStart1 to ivStart5. The star thread fills them from
      * index 0 upward.
      */
     private ImageView[] imageViews;
    private String imageViewPrefix = "ivStart";


     private RelativeLayout rlMainLayout;

    private TextView tvRoundCount;
    private TextView tvTapToContinue;
     InterstitialAd mInterstitialAd;


    public FragmentLevelTenPassed() {
        // Required empty public constructor
    }


    private View fragView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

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
    public void initViews(View view) {
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // Integer division drops the remainder. For example, a saved total of 37 gives 7, which
        // falls in the 7 to 9 band and earns 3 stars.
        scores = sp.readInt("totalLevelScore") / 5;
         Debug.testingLog("final: "+scores);
        // Text views are set up before setBundle writes to them, and image views before the star
        // thread that uses them is started.
        initTextViews(view);
        initImageViews(view);


        setBundle();
        if (!sp.readBool("noAds", false)) {
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        } else {
            Debug.testingLog("Ads are closed");
        }
        imageLoadingThread.start();
    }



     public void initTextViews(View view){

        rlMainLayout=(RelativeLayout)view.findViewById(R.id.rlMainLayout);
        rlMainLayout.setOnClickListener(this);


         tvLevelNumber = (TextView) view.findViewById(R.id.tvLevelNumber);
         Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvLevelNumber,"quantify.ttf");

         tvCongrats = (TextView) view.findViewById(R.id.tvCongrats);
         Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvCongrats,"quantify.ttf");

         tvBrains = (TextView) view.findViewById(R.id.tvBrains);
         Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvBrains,"quantify.ttf");

         tvPromptMsg = (TextView) view.findViewById(R.id.tvPromptMsg);
         Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvPromptMsg,"quantify.ttf");

         tvRoundCount = (TextView) view.findViewById(R.id.tvRoundCount);
         Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvRoundCount,"quantify.ttf");

         tvTapToContinue = (TextView) view.findViewById(R.id.tvTapToContinue);
         Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvTapToContinue,"quantify.ttf");

    }

    public void initImageViews(View view){

        imageViews = new ImageView[5];
        for (int i = 0; i < imageViews.length; i++) {
            // Each id is resolved by name at run time: i = 0 builds "ivStart1" and i = 4 builds
            // "ivStart5".
            String srno = String.valueOf(i + 1);
            String viewID = imageViewPrefix + srno;
            int ResID = getResources()
                    .getIdentifier(viewID, "id", this.getLifecycleActivity().getPackageName());
            imageViews[i] = (ImageView) view.findViewById(ResID);

        }

    }

    public void setBundle() {


        new Bundle();
        System.out.println("bundle is not null");

        tvLevelNumber.setText("Level 10");
        tvCongrats.setText("Congrats!");
        tvRoundCount.setText("Round 3 of 3");

        // Each band of three score points gives one star and one brain: 1–3 gives 1, 4–6 gives 2,
        // and so on up to 13–15, which gives 5 and the goodEyes message. A score of 0 or above 15
        // matches no band, so stars and brains stay 0 and the prompt keeps its layout text.
        if (scores > 0 && scores <= 3) {
            stars = 1;
            brains = 1;
            tvPromptMsg.setText(beFaster);
        } else if (scores > 3 && scores <= 6) {
            stars = 2;
            brains = 2;
            tvPromptMsg.setText(beFaster);
        } else if (scores > 6 && scores <= 9) {
            stars = 3;
            brains = 3;
            tvPromptMsg.setText(beFaster);
        } else if (scores > 9 && scores <= 12) {
            stars = 4;
            brains = 4;
            tvPromptMsg.setText(beFaster);
        } else if (scores > 12 && scores <= 15) {
            stars = 5;
            brains = 5;
            tvPromptMsg.setText(goodEyes);
        }

        // The saved best is only replaced when the new count beats it. The gain over the old best is
        // then added to the star total. For example, a best of 2 followed by a 4 raises the total by 2.
        if (stars > sp.readInt("levelTenStars")) {

            if (sp.readInt("levelTenStars") < 5) {
                sp.savePreferences("totalNoOfStars",
                        sp.readInt("totalNoOfStars") + stars - sp.readInt("levelTenStars"));
                sp.savePreferences("levelTenStars", stars);
                tvBrains.setText(""+brains);

            }

        }

        // Brains are added to the running total every time this screen is shown, whether or not
        // the star best improved. Two wins worth 3 brains each add 6.
        sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") + brains);
        tvBrains.setText(""+brains);



        // The thread only schedules work on the UI thread. It returns as soon as
        // getLifecycleActivity() is null, so nothing is posted once the activity is gone.
        imageLoadingThread = new Thread(() -> {

            for (int i = 0; i < stars; i++) {

                if (getLifecycleActivity() == null){
                    return;
                }
                int srno = i;

                // The Handler is created inside runOnUiThread, so it is bound to the main looper
                // and the drawable is set on the UI thread. With the 500 ms sleep below, star i
                // appears about 1000 + 500·i ms after the thread starts: at 1.0 s, 1.5 s and 2.0 s
                // for three stars.
                getLifecycleActivity().runOnUiThread(() -> new Handler().postDelayed(
                        () -> imageViews[srno].setBackgroundResource(R.drawable.ic_star_red), 1000));

                if (i >= stars) {
                    if (getLifecycleActivity() == null){
                        return;
                    }
                    getLifecycleActivity().runOnUiThread(() -> {});
                }

                // An interrupted sleep is swallowed and the loop goes on. Stars already posted
                // still appear after a tap, but no new ones are scheduled once a pause ends with
                // running false.
                try {
                    Thread.sleep(500);
                    if (running == false){
                        return;
                    }
                } catch (Exception e) {
                }

            }

        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rlMainLayout:

                // Stopping the star thread first keeps it from posting more work while the
                // activity is finishing.
                running = false;
                if (!sp.readBool("noAds", false)) {
                    // The interstitial is shown only if its load finished before this tap;
                    // otherwise the menu opens with no ad.
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                } else {
                    Debug.testingLog("Ads are closed");
                }


                Intent i = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(i);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;

            case R.id.btnReplayRound:
                i = new Intent(getLifecycleActivity().getApplicationContext(),
                        LevelTapCorrectColorButton.class);
                getLifecycleActivity().startActivity(i);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;


            // share button
            case R.id.btnShareLevel:

                // The action buttons are hidden so they do not appear in the screenshot, and they
                // are shown again on every exit path below.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE);

                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                Bitmap bitmap;

                bitmap = getScreenshot(getView());
                // The image is written at full JPEG quality under a fixed name in the external
                // storage root, so each share overwrites the previous file.
                String mPath = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";

                // If writing fails, the buttons are shown again and no share intent is sent.
                try {
                    FileOutputStream fo = new FileOutputStream(new File(mPath));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                    fo.flush();
                    fo.close();
                    bitmap.recycle();
                } catch (FileNotFoundException fileNotFound) {
                    fileNotFound.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                }

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                // The stream extra points at the file just written, and the chooser lets the user
                // pick the target app.
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mPath));
                share.setType("image/jpeg");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share"));

                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                break;


                // next level
            case R.id.btnNextLevel:

                ArrayList<Levels> mLevels= new ArrayList<>();
                Data data = new Data();
                mLevels = data.getData(getContext());
                // The entry at index 10 of the list from Data.getData decides whether the next
                // level can open.
                Levels lvl = mLevels.get(10);


                // When isUnlocked() is false, the dialog asking for 45 stars is shown. When it is
                // true, the next level starts.
                if (!lvl.isUnlocked()) {
                    showLockDialog(45);
                    break;
                }

                else if(lvl.isUnlocked()){


                Intent k = new Intent(getLifecycleActivity().getApplicationContext(), LevelMatchTheCards.class);
                getLifecycleActivity().startActivity(k);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
            }
            break;


        }
    }


    public void showLockDialog(int totalStarsRequired){

        // Builds a full-screen dialog with a transparent background from lock_dialog. A tap
        // outside does not close it; only the OK button dismisses it.
        final Dialog lockDialog = new Dialog(getContext(),android.R.style.Theme_Holo_Light_NoActionBar);
        lockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lockDialog.setContentView(R.layout.lock_dialog);
        lockDialog.setCanceledOnTouchOutside(false);

        TextView txtHead = (TextView) lockDialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), txtHead, "quantify.ttf");

        TextView tvLockMsg = (TextView) lockDialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), tvLockMsg, "quantify.ttf");

        Button btnOk = (Button) lockDialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), btnOk, "quantify.ttf");

        // The shortfall is the requirement minus the saved star total. Needing 45 with 30 saved
        // shows "You need 15 more Stars".
        int totalStars = totalStarsRequired-sp.readInt("totalNoOfStars");
        tvLockMsg.setText("You need " + totalStars + " more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars");

        btnOk.setOnClickListener(view -> lockDialog.dismiss());

        lockDialog.show();

    }

     public void InterstitialAd() {

         AdRequest adRequest = new AdRequest.Builder().build();

         // Loading is asynchronous: the callback fills mInterstitialAd on success and clears it on
         // failure, and showInterstitial uses whatever is there at tap time.
         InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest,
                 new InterstitialAdLoadCallback() {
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

    private Bitmap getScreenshot(View v) {
        v.setDrawingCacheEnabled(true);
        // The drawing cache is copied with createBitmap before it is turned off, so the returned
        // bitmap stays valid after the cache is released. The share handler recycles it once it
        // has been written.
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }



}
