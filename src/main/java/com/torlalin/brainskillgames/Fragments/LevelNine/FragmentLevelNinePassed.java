/*
 * Shows the level result screen. It turns the stored total level score into a rating of 0 to 5
 * stars and brains, saves progress to preferences, animates the earned stars, and handles the
 * screen's buttons. onViewCreated wires the buttons. initViews then reads the score, looks up the
 * views, and runs setBundle to rate and save. It may start loading an interstitial ad, and it
 * starts the star thread that setBundle built. The running flag is shared between onClick and that
 * thread, so leaving through the main layout stops the animation. onClick opens the next level if
 * it is unlocked and otherwise shows a lock dialog. It can also replay the level, go back to the
 * menu after an optional interstitial, or share a screenshot.
 */
package com.torlalin.brainskillgames.Fragments.LevelNine;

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
import com.torlalin.brainskillgames.LevelChooseRightOrWrongStatement;
import com.torlalin.brainskillgames.LevelTapNumberByTwos;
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

public class FragmentLevelNinePassed extends Fragment implements View.OnClickListener
{
    private TextView tvLevelNumber, tvCongrats, tvBrains, tvPromptMsg, tvRoundCount, tvTapToContinue;
    /**
     * Set in initViews and read later by setBundle, onClick and showLockDialog, so initViews must
     * run before any of them.
     */
    AppSP sp;

    private RelativeLayout btnReplayRound, rlMainLayout,btnNextLevel;
    private Button btnShareLevel;
    private ImageView[] imageViews;
    /**
     * scores is the stored total divided by 5. stars and brains come from its brackets in
     * setBundle and stay 0 when no bracket matches.
     */
    int scores = 0;
    int stars = 0;
    int brains = 0;
    /**
     * The main layout tap clears this flag. The star thread checks it after each sleep and exits.
     */
    boolean running = true;
    String goodEyes = "You have good eyes";
    String beFaster = "Be faster for more stars";
    /**
     * Built in setBundle and started at the end of initViews.
     */
    Thread imageLoadingThread;
    private String imageViewPrefix = "ivStart";
    /**
     * Kept from onCreateView so the share handler can hide and restore llActionButtons.
     */
    private View fragView = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        fragView = inflater.inflate(R.layout.level15_tapanswer_passed, container, false);
        return fragView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        btnReplayRound = view.findViewById(R.id.btnReplayRound);
        btnReplayRound.setOnClickListener(this);

        btnShareLevel = view.findViewById(R.id.btnShareLevel);
        btnShareLevel.setOnClickListener(this);

        btnNextLevel = view.findViewById(R.id.btnNextLevel);
        btnNextLevel.setOnClickListener(this);

        initViews(view);
    }

    public void initViews(final View view)
    {
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        // Integer division: a stored total of 44 gives scores 8, which later means 4 stars.
        scores = sp.readInt("totalLevelScore") / 5;
        Debug.testingLog("final: " + scores);

        initTextViews(view);
        initImageViews(view);
        setBundle();

        // When the "noAds" flag is missing it reads as false, so the ad is loaded unless the flag
        // was saved as true.
        if (!sp.readBool("noAds", false))
        {
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        }
        else
        {
            Debug.testingLog("Ads are closed");
        }

        // This must come after setBundle, which is where the thread object is assigned.
        imageLoadingThread.start();
    }

    public void initTextViews(final View view)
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

    public void initImageViews(final View view)
    {
        imageViews = new ImageView[5];

        // Star views are looked up by name: ivStart1 .. ivStart5
        for (int i = 0; i < imageViews.length; i++)
        {
            int j = i + 1;
            String temp = this.imageViewPrefix + j;

            // The id is resolved by name at run time against this package, so the layout ids must
            // keep the ivStart1 to ivStart5 names.
            int imageViewIDs = getResources().getIdentifier(temp, "id", getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(imageViewIDs);
        }
    }

    public void setBundle()
    {
        Bundle lPassedBundle = new Bundle();

        if (lPassedBundle != null)
        {
            System.out.println("bundle is not null");

            tvLevelNumber.setText("Level 8");
            tvCongrats.setText("Congrats!");
            tvRoundCount.setText("Round 2 of 2");

            // Brackets of width 2: scores 1–2 give 1 star, 3–4 give 2, 5–6 give 3, 7–8 give 4 and
            // 9–10 give 5. Only 5 stars shows "good eyes". A score of 0 or below, or above 10,
            // sets nothing, so stars and brains stay 0 and the prompt keeps its layout text.
            if (scores > 0 && scores <= 2)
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
            else if (scores > 4 && scores <= 6)
            {
                stars = 3;
                brains = 3;
                tvPromptMsg.setText(beFaster);
            }
            else if (scores > 6 && scores <= 8)
            {
                stars = 4;
                brains = 4;
                tvPromptMsg.setText(beFaster);
            }
            else if (scores > 8 && scores <= 10)
            {
                stars = 5;
                brains = 5;
                tvPromptMsg.setText(goodEyes);
            }

            int currentStars = sp.readInt("levelEightStars");
            Debug.testingLog("currentStars: " + currentStars);

            Debug.testingLog("currentStars: " + sp.readInt("totalNoOfStars"));

            // The saved value changes only when it improves. The total grows by the difference.
            // Example: stored 2, now 4 → levelEightStars becomes 4 and totalNoOfStars grows by 2.
            if (stars > sp.readInt("levelEightStars") && currentStars < 5)
            {
                sp.savePreferences("levelEightStars", stars);
                sp.savePreferences("totalNoOfStars", sp.readInt("totalNoOfStars") + stars - currentStars);

                Debug.testingLog("if_currentStars: " + currentStars);

                Debug.testingLog("if_currentStars: " + sp.readInt("totalNoOfStars"));
            }
            else
            {
                Debug.testingLog("already have enough stars");

                Debug.testingLog("else_currentStars: " + currentStars);
                Debug.testingLog("else_currentStars: " + sp.readInt("totalNoOfStars"));
            }

            // Unlike stars, brains are added on every visit, so each replay raises totalNoOfBrains
            // again.
            sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") + brains);
            tvBrains.setText(brains + "");

            // Makes one pass per earned star, 500 ms apart. Each pass posts to the UI thread a
            // Handler task that paints that star red 1 s later. With 3 stars, the stars turn red
            // at about 1.0, 1.5 and 2.0 s after start.
            imageLoadingThread = new Thread(() ->
            {
                for (int i = 0; i < stars; i++)
                {

                    // A detached fragment has no activity, so the loop stops before it touches the
                    // UI.
                    if (getLifecycleActivity() == null)
                    {
                        return;
                    }

                    final int index = i;

                    getLifecycleActivity().runOnUiThread(() ->
                    {
                        new Handler().postDelayed(() ->
                        {
                            imageViews[index].setBackgroundResource(R.drawable.ic_star_red);
                        }, 1000);
                    });

                    if (i >= stars)
                    {
                        if (getLifecycleActivity() == null)
                        {
                            return;
                        }

                        getLifecycleActivity().runOnUiThread(() ->
                        {
                        });
                    }

                    try
                    {
                        Thread.sleep(500);

                        // Once running is false the loop ends, but a paint task that was already
                        // posted can still run.
                        if (!running)
                        {
                            return;
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        }
    }

    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            case R.id.btnNextLevel:
                List<Levels> levels = new ArrayList<>();
                // The level list comes from Data, and the entry at index 8 decides whether the
                // next level can be opened.
                levels = new Data().getData(getContext());
                Levels levels1 = levels.get(8);

                if (!levels1.isUnlocked())
                {
                    // 35 is passed to the dialog as the star total needed to unlock.
                    showLockDialog(35);
                    break;
                }
                else if (levels1.isUnlocked())
                {
                    Intent i = new Intent(getLifecycleActivity().getApplicationContext(), LevelChooseRightOrWrongStatement.class);
                    getLifecycleActivity().startActivity(i);
                    getLifecycleActivity().finish();
                    // The host activity is finished so this screen leaves the back stack. Passing
                    // zero to overridePendingTransition switches without animation.
                    getLifecycleActivity().overridePendingTransition(0, 0);
                }
                break;

            case R.id.btnReplayRound:

                Intent i = new Intent(getLifecycleActivity().getApplicationContext(), LevelTapNumberByTwos.class);
                getLifecycleActivity().startActivity(i);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
            case R.id.rlMainLayout:

                // Stops the star thread before leaving the screen.
                running = false;

                if (!sp.readBool("noAds", false))
                {
                    // An ad shows only if its load has already finished. The menu activity starts
                    // right after either way.
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                }
                else
                {
                    Debug.testingLog("Ads are closed");
                }

                Intent ii = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(ii);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);

                break;

            case R.id.btnShareLevel:

                // Hidden so the action buttons are left out of the screenshot. They are shown
                // again afterwards.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE);

                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // getView is the root returned by onCreateView, and it is captured while the
                // action buttons are invisible.
                Bitmap b = getScreenshot(getView());

                // The file name is fixed, so each share overwrites the previous screenshot.
                String path = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";
                OutputStream fout = null;
                File imageFile = new File(path);

                try
                {
                    fout = new FileOutputStream(imageFile);
                    // Written as JPEG at quality 100. The bitmap is recycled once it has been
                    // written.
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                    fout.close();
                    b.recycle();
                }
                catch (FileNotFoundException e)
                {
                    // If writing fails, the buttons are shown again and the share is dropped.
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                }

                // A send intent carries a caption and the file Uri of the saved image, and the
                // chooser lets the user pick where to send it.
                Intent iii = new Intent();
                iii.setAction(Intent.ACTION_SEND);
                iii.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                iii.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                iii.setType("image/jpeg");
                iii.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(iii, "Share"));

                // startActivity does not wait for the chooser, so the buttons come back right
                // away, after the screenshot was taken.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The stars parameter hides the field of the same name. The message shows the gap: with 35
     * needed and 28 held it says 7 more.
     */
    public void showLockDialog(int stars)
    {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        // The dialog gets a transparent background and no title. Touching outside does not close
        // it, so only the OK button dismisses it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lock_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView levelLocked = dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), levelLocked, "quantify.ttf");

        TextView lockmsg = dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), lockmsg, "quantify.ttf");

        Button btnLockOK = dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), btnLockOK, "quantify.ttf");

        lockmsg.setText("You need " + (stars - sp.readInt("totalNoOfStars")) + " more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars" );


        btnLockOK.setOnClickListener((view) ->
        {
            dialog.dismiss();
        });

        dialog.show();
    }



    //InterstitialAd
    InterstitialAd mInterstitialAd;

    /**
     * The load is asynchronous. A loaded ad is stored in mInterstitialAd and a failure resets it
     * to null, so showInterstitial only shows an ad that has loaded.
     */
    public void InterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest,
                new InterstitialAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                    {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                    {
                        mInterstitialAd = null;
                    }
                });
    }

    public void showInterstitial()
    {
        if (mInterstitialAd != null)
        {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        }
        else
        {
            System.out.println("interstitial, not showing");
        }
    }


    /**
     * The drawing cache is turned on just long enough to copy the view's current rendering into a
     * new Bitmap.
     */
    private Bitmap getScreenshot(View v)
    {
        View view = v;
        view.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return b;
    }
}
