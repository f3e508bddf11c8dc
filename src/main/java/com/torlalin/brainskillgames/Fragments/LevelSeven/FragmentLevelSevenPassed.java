/*
 * Shows the result screen after the last round of level seven. It turns the saved total level
 * score into a star and brain count, updates the stored totals, reveals the earned stars one by
 * one, and offers replay, next level, share and return-to-menu actions. onViewCreated wires the
 * buttons and calls initViews, which reads preferences, binds the views, runs setBundle to score
 * the result and build the star-reveal thread, may start loading an interstitial ad, and only then
 * starts that thread. The AppSP instance holds every persistent count, and the running flag lets a
 * tap on the main layout stop the reveal loop.
 */
package com.torlalin.brainskillgames.Fragments.LevelSeven;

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
import com.torlalin.brainskillgames.LevelMemorizeTheColorOrder;
import com.torlalin.brainskillgames.LevelTapNumberByTwos;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Levels;
import com.torlalin.brainskillgames.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FragmentLevelSevenPassed extends Fragment implements View.OnClickListener {

    /**
     * scores is the saved total divided by five; stars and brains are set from it in setBundle and
     * stay 0 when scores falls outside 1 to 15.
     */
    int scores = 0, stars = 0, brains = 0;

    // Declare Views
    private TextView tvLevelNumber, tvCongrats, tvBrains, tvPromptMsg, tvRoundCount, tvTapToContinue;
    private RelativeLayout rlMainLayout, btnNextLevel, btnReplayRound;
    private Button btnShareLevel;
    /**
     * Holds the five star slots ivStart1 to ivStart5; five is also the most stars setBundle can
     * award, so the reveal loop's index stays in range.
     */
    private ImageView imageViews[];
    AppSP sp;


    /**
     * Null until the load callback delivers an ad, and set back to null when loading fails;
     * showInterstitial checks it before showing.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Created in setBundle and started at the end of initViews, so setBundle must run first or
     * start() would be called on a null field.
     */
    Thread imageLoadingThread;
    /**
     * Cleared when the main layout is tapped; the reveal loop checks it after each pause.
     */
    boolean running = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in fragView so the share action can later find and hide the action buttons.
        fragView = inflater.inflate(R.layout.level15_tapanswer_passed, container, false);
        return fragView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnReplayRound = (RelativeLayout)view.findViewById(R.id.btnReplayRound);
        btnReplayRound.setOnClickListener(this);

        btnShareLevel = (Button) view.findViewById(R.id.btnShareLevel);
        btnShareLevel.setOnClickListener(this);

        btnNextLevel = (RelativeLayout) view.findViewById(R.id.btnNextLevel);
        btnNextLevel.setOnClickListener(this);

        initViews(view);
    }


    /**
     * Prompt for a five star result; beFaster is shown for one to four stars.
     */
    String goodEyes = "You have good eyes";
    String beFaster = "Be faster for more stars";

    // Make InitViews Method To Initialize All Views
    public void initViews(View view) {

        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // Integer division, e.g. a saved total of 42 gives 8.
        scores = sp.readInt("totalLevelScore")/5;
        Debug.testingLog("final: " +scores);
        initTextViews(view);
        initImageViews(view);
        setBundle();

        // Ads are loaded only when the noAds flag is false, which is also the default when it was
        // never saved.
        if (sp.readBool("noAds",false) == false) {
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        }
        else {
            Debug.testingLog("Ads are closed");
        }
        imageLoadingThread.start();
 }

    // Initialize TextViews
    public void initTextViews(View view) {
        rlMainLayout = (RelativeLayout)view. findViewById(R.id.rlMainLayout);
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

    // Initializing ImageViews
    private String imageViewPrefix = "ivStart";

    public void initImageViews(View view) {
        // Resource ids are looked up by name, so the layout must define ivStart1 through ivStart5;
        // a name that is not found yields id 0.
        imageViews = new ImageView[5];
        for (int i = 0; i < imageViews.length; i++) {
            String s = imageViewPrefix + (i + 1);
            int id = getResources().getIdentifier(s, "id", getLifecycleActivity().getPackageName());
            imageViews[i] = (ImageView) view.findViewById(id);
        }
    }

    // Make Method To Set Bundles
    public void setBundle() {

        Bundle bundle = new Bundle();
        System.out.println("bundle is not null");
        // The level, title and round texts are fixed, as this screen only follows the third round
        // of level seven.
        tvLevelNumber.setText("Level 7");
        tvCongrats.setText("Congrats!");
        tvRoundCount.setText("Round 3 of 3");


        // Worked example: scores 8 falls in 7 to 9, giving 3 stars, 3 brains and the be-faster
        // prompt. A score of 0 or above 15 matches no branch, leaving both counts at 0 and the
        // prompt text as laid out.
        if ((scores > 0) && (scores <= 3)) {
            stars = 1;
            brains = 1;
            tvPromptMsg.setText(beFaster);
        } else if ((scores > 3) && (scores <= 6)) {
            stars = 2;
            brains = 2;
            tvPromptMsg.setText(beFaster);
        } else if ((scores > 6) && (scores <= 9)) {
            stars = 3;
            brains = 3;
            tvPromptMsg.setText(beFaster);
        } else if ((scores > 9) && (scores <= 12)) {
            stars = 4;
            brains = 4;
            tvPromptMsg.setText(beFaster);
        } else if ((scores > 12) && (scores <= 15)) {
            stars = 5;
            brains = 5;
            tvPromptMsg.setText(goodEyes);
        }
        tvBrains.setText(""+brains);
        // Only a result better than the saved best for this level counts, and only the difference
        // goes into the overall total; e.g. a best of 2 and a new result of 4 adds 2 to
        // totalNoOfStars and stores 4.
        if ((stars > sp.readInt("levelSevenStars")) && (sp.readInt("levelSevenStars")<5)) {
            sp.savePreferences("totalNoOfStars", sp.readInt("totalNoOfStars") + stars - sp.readInt("levelSevenStars"));
            sp.savePreferences("levelSevenStars", stars);
        }
        // Brains are added on every pass, including replays, unlike stars.
        sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") + brains);

        // Reveals the earned stars one after another
        imageLoadingThread = new Thread(()->{
            // Each pass posts one star with a 1000 ms delay and then sleeps 500 ms, so star k
            // (counting from 0) shows about 1000 + 500k ms after the thread starts.
            for (int i = 0; i < stars; i++) {
                // Ends the loop once the fragment has no activity, since the UI calls below need
                // it.
                if (getLifecycleActivity() == null) return;
                int finalI = i;
                getLifecycleActivity().runOnUiThread(() -> {
                    // The Handler is created on the UI thread inside runOnUiThread, so the delayed
                    // change runs on the main looper.
                    new Handler().postDelayed(() -> {
                        imageViews[finalI].setBackgroundResource(R.drawable.ic_star_red);
                    }, 1000);

                });

                if (i >= stars) {
                    if (getLifecycleActivity() == null) return;
                    getLifecycleActivity().runOnUiThread(() -> {
                    });
                }
                try {
                    Thread.sleep(500);
                    // Stars already posted still appear once their delay passes; only the ones
                    // after the tap are skipped.
                    if (!running) break;
                } catch (Exception e) {
                }
            }
        });
    }


    private View fragView = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlMainLayout:
                // Stops the star reveal before leaving the screen.
                running = false;
                if (sp.readBool("noAds",false) == false) {
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                }
                else {
                    Debug.testingLog("Ads are closed");
                }
                Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(intent);
                getLifecycleActivity().finish();
                // Zero for both animations makes the switch to the menu immediate.
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;

            case R.id.btnReplayRound:
                // Replay starts level seven's game activity again and finishes this one.
                Intent memoryIntent = new Intent(getLifecycleActivity().getApplicationContext(), LevelMemorizeTheColorOrder.class);
                getLifecycleActivity().startActivity(memoryIntent);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;

            case R.id.btnShareLevel:
                // Hide the action buttons while taking the screenshot
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE);
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                // Captures the whole fragment view while the action buttons are hidden.
                Bitmap bitmap = getScreenshot(getView());
                // The same file in the external storage root is overwritten on every share. If
                // writing fails, the buttons come back and nothing is sent.
                File imagePath = new File(Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(imagePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    // The bitmap is released once written, since only the file is used from here
                    // on.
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

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                // The receiving app is pointed at the written file by its path.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
                shareIntent.setType("image/jpeg");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share"));
                // The buttons are shown again once the chooser has been launched.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                break;

            case R.id.btnNextLevel:
                ArrayList<Levels> dataList = new ArrayList<Levels>();
                Data data = new Data();
                dataList = data.getData(getContext());
                // Index 7 is the eighth entry of the level list, taken as the level after this
                // one.
                Levels nextLevel = dataList.get(7);
                if (nextLevel.isUnlocked() == false) {
                    // 30 is the star total that the lock message counts against.
                    showLockDialog(30);
                } else {
                    if (nextLevel.isUnlocked() == true) {
                        Intent nextIntent = new Intent(getLifecycleActivity().getApplicationContext(), LevelTapNumberByTwos.class);
                        getLifecycleActivity().startActivity(nextIntent);
                        getLifecycleActivity().finish();
                        getLifecycleActivity().overridePendingTransition(0, 0);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * The parameter shadows the stars field and is the required total; e.g. with 30 required and
     * 24 stars saved, the message asks for 6 more.
     */
    public void showLockDialog(int stars) {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        // The transparent window background leaves only the lock_dialog layout's own drawing
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Setting dialogview
        dialog.setContentView(R.layout.lock_dialog);
        // Touches outside do not close the dialog; the OK button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        // Declare views
        TextView tvLevelLocked = (TextView) dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), tvLevelLocked, "quantify.ttf");
        TextView tvLockMsg = (TextView) dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), tvLockMsg, "quantify.ttf");
        Button okButton = (Button) dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), okButton, "quantify.ttf");
        tvLockMsg.setText("You need " + (stars - sp.readInt("totalNoOfStars")) + " more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars");
        // Set Click Listener on Ok Button
        okButton.setOnClickListener(v -> {
            // Close Dialog box
            dialog.dismiss();
        });
        dialog.show();

    }

    /**
     * Loading runs asynchronously; the result arrives in the callback and is kept in
     * mInterstitialAd for showInterstitial.
     */
    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows nothing when no ad has loaded yet, for example when the screen is tapped before
     * loading finishes.
     */
    public void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    private Bitmap getScreenshot(View view) {
        view.setDrawingCacheEnabled(true);
        // Copies the cache into a new bitmap before the cache is turned off, as turning it off may
        // free the cached image.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }
}
