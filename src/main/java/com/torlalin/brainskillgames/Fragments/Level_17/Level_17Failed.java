/*
 * Shows the failure screen for a three-round level and offers ways to go on. The round number,
 * result and failure reason come from the fragment arguments and fill the labels. A "save me" menu
 * spends a brain balance stored in AppSP under "totalNoOfBrains": 2 brains replay the round, 90
 * skip to the next round and 250 jump to the passed screen. Each choice replaces the fragment in
 * R.id.fragPlaceholder, and a short balance opens a not-enough-brains dialog instead. Rewarded ads
 * load when the view is created unless "noAds" is set, and the loaded ad is kept in mRewardedAd,
 * which the load callbacks and the show paths share.
 */
package com.torlalin.brainskillgames.Fragments.Level_17;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Level_17;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.R;

/**
 * The fields round, result and reason are filled once by setBundle. The save-me handlers read them
 * later to choose which round to replay or skip, so the handlers depend on setBundle having run
 * from initViews.
 */
public class Level_17Failed extends Fragment {

    private TextView tvBrainsLeft, tvOopsTryAgain, tvFail, tvFailReason, tvRoundCount, tvYouCanDoIt;
    private Button  btnRetry, btnSaveMe, btnHome;
    private RelativeLayout rlMainLayout;
    /**
     * The round labels assume exactly three rounds. setBundle picks resultTimeOutPrompt for reason
     * code 0 and resultPromptWrongNumber for reason code 1.
     */
    String youOwnPrefix = "You own: ", tvRoundPrefixOne = "Round 1 of 3", tvRoundPrefixTwo = "Round 2 of 3",
            tvRoundPrefixThree = "Round 3 of 3", timeOut = "Time is up!",resultPromptWrongNumber = "You swiped the color into wrong direction",
            resultTimeOutPrompt = "You didn't swipe all Colors in time";
    /**
     * The value -1 stays when there are no arguments. Then no setBundle branch matches, so the
     * layout's own texts remain, and the retry and pass-round handlers only dismiss the menu.
     */
    int round = -1, reason = -1;
    /**
     * setBundle compares with "fail".equals(result), so a null from getString does not throw.
     */
    String result = "";
    /**
     * Set only by the InterstitialAd() load callback and read by showInterstitial. Null means
     * nothing loaded or the load failed.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Either load callback sets this field, and null means no ad is ready. The watch button clears
     * it before showing the ad.
     */
    RewardedAd mRewardedAd;
    BillingProcessor bp;
    /**
     * Every purchase click in shoppingDialog checks this flag, and it starts false.
     */
    private boolean readyToPurchase = false;
    /**
     * Assigned in onViewCreated before initViews, because initViews and setBundle read the balance
     * through it.
     */
    AppSP sp;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager attaches the returned view.
        View layout = inflater.inflate(R.layout.level_17_failed, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before initViews, because the view setup reads the brain balance from sp.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        initViews(view);
        // "noAds" defaults to false, so ads load unless true was saved. loadRewardedVideoAd only
        // calls loadVideoAds, so this sends two rewarded-ad requests. Whichever callback arrives
        // last decides mRewardedAd.
        if (!sp.readBool("noAds", false)){
            loadVideoAds();
            loadRewardedVideoAd();
            Debug.testingLog("Ads are Showing");
        } else {
            Debug.testingLog("Ads are closed");
        }
    }

    /**
     * Finds the views, applies the font and wires the three buttons. setBundle is called last
     * because it writes to views that must already be found.
     */
    public void initViews(View view) {

        rlMainLayout = (RelativeLayout) view.findViewById(R.id.rlMainLayout);
        tvBrainsLeft = (TextView) view.findViewById(R.id.tvBrainsLeft);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsLeft, "quantify.ttf");
        tvOopsTryAgain = (TextView) view.findViewById(R.id.tvOopsTryAgain);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvOopsTryAgain, "quantify.ttf");
        tvFail = (TextView) view.findViewById(R.id.tvFail);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFail, "quantify.ttf");
        tvFailReason = (TextView) view.findViewById(R.id.tvFailReason);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFailReason, "quantify.ttf");
        tvRoundCount = (TextView) view.findViewById(R.id.tvRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundCount, "quantify.ttf");
        tvYouCanDoIt = (TextView) view.findViewById(R.id.tvYouCanDoIt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvYouCanDoIt, "quantify.ttf");

        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        btnSaveMe = (Button) view.findViewById(R.id.btnSaveMe);
        btnHome = (Button) view.findViewById(R.id.btnHome);


        tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));

        // Home starts MenuActivity and finishes the current activity, so the level is not kept
        // underneath. The overridePendingTransition(0, 0) call after finish suppresses the switch
        // animation.
        btnHome.setOnClickListener(v -> {
            Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
            getLifecycleActivity().startActivity(intent);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);
        });

        // This retry restarts the Level_17 activity for free. The paid per-round retry is in the
        // save-me menu.
        btnRetry.setOnClickListener(v -> {
            Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), Level_17.class);
            getLifecycleActivity().startActivity(intent);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);
        });

        // The save-me menu checks the costs and takes the brains itself.
        btnSaveMe.setOnClickListener(v -> {
            saveMeDialog();
        });


        setBundle();
    }


    /**
     * Reads "levelRound", "levelResult" and "roundFailReason". Bundle.getInt returns 0 for a
     * missing key, so a bundle without "roundFailReason" is treated as reason 0, the time-out
     * text.
     */
    public void setBundle() {
        Bundle b = getArguments();
        if (b != null) {
            round = b.getInt("levelRound");
            result = b.getString("levelResult");
            reason = b.getInt("roundFailReason");
            System.out.println("Bundle is not null");
        } else {
            System.out.println("Bundle is null");
        }

        // Six branches cover rounds 1 to 3 with reason 0 or 1, and only when result is "fail".
        // Each one hides tvFailReason, puts the prompt in tvFail and shows "Round n of 3". For
        // example, round 2 with reason 1 shows the wrong-direction prompt and "Round 2 of 3". Any
        // other mix, such as result "win" or round 4, leaves the layout's texts in place.
        if (round == 1 && "fail".equals(result) && reason == 0) {

            // Refreshes the balance label with the same text initViews already set.
            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixOne);

        } else if (round == 2 && "fail".equals(result) && reason == 0) {

            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixTwo);

        } else if (round == 1 && "fail".equals(result) && reason == 1) {

            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixOne);

        } else if (round == 2 && "fail".equals(result) && reason == 1) {

            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixTwo);

        } else if (round == 3 && "fail".equals(result) && reason == 1) {

            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixThree);

        } else if (round == 3 && "fail".equals(result) && reason == 0) {

            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixThree);

        }
    }


    /**
     * Builds the save-me menu. Each paid option checks the balance first. On success it commits a
     * fragment replacement and then subtracts the cost in the same click. On a short balance it
     * swaps this menu for the not-enough-brains dialog.
     */
    public void saveMeDialog() {

        // Uses a full-screen Holo theme with a transparent window background, so only the layout
        // content is drawn, and no title is requested.
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_me_dialog);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        // Starts another rewarded-ad load, so an ad may be ready if the user goes on to the buy
        // option.
        loadVideoAds();

        TextView tvBrainsCount = dialog.findViewById(R.id.tvBrainsCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsCount, "quantify.ttf");

        // Shows the balance when the menu opens. The label is not refreshed while the menu stays
        // open.
        tvBrainsCount.setText("Total: " + sp.readInt("totalNoOfBrains"));

        TextView tvRetryRoundsPrompt = dialog.findViewById(R.id.tvRetryRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRetryRoundsPrompt, "quantify.ttf");

        TextView tvPassRoundsPrompt = dialog.findViewById(R.id.tvPassRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassRoundsPrompt, "quantify.ttf");

        TextView tvPassLevelPrompt = dialog.findViewById(R.id.tvPassLevelPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassLevelPrompt, "quantify.ttf");

        RelativeLayout rlRetryRound = dialog.findViewById(R.id.rlRetryRound);
        RelativeLayout rlPassRound = dialog.findViewById(R.id.rlPassRound);
        RelativeLayout rlPassLevel = dialog.findViewById(R.id.rlPassLevel);
        RelativeLayout rlBuyBrains = dialog.findViewById(R.id.rlBuyBrains);

        // Retry replays the current round through Level_17Description for 2 brains, passing the
        // same round number. Round 1 sends result "new", while rounds 2 and 3 send "win".
        rlRetryRound.setOnClickListener(v -> {

            if (round == 1) {
                // A balance of exactly 2 can retry and leaves 0.
                if (sp.readInt("totalNoOfBrains") >= 2) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 1);
                    bundle.putString("levelResult", "new");

                    Level_17Description level_17Description = new Level_17Description();
                    level_17Description.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, level_17Description);
                    transaction.commit();

                    // Reads the balance again and subtracts 2, so a balance of 5 becomes 3.
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    // On a short balance the menu closes before the not-enough-brains dialog
                    // opens.
                    dialog.dismiss();
                    showNoBrainsDialog();
                }

            } else if (round == 2) {
                if (sp.readInt("totalNoOfBrains") >= 2) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");

                    Level_17Description level_17Description = new Level_17Description();
                    level_17Description.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, level_17Description);
                    transaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            } else if (round == 3) {
                if (sp.readInt("totalNoOfBrains") >= 2) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 3);
                    bundle.putString("levelResult", "win");

                    Level_17Description level_17Description = new Level_17Description();
                    level_17Description.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, level_17Description);
                    transaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            // This dismiss runs on every path, so the menu also closes after a successful retry.
            dialog.dismiss();
        });

        // Pass round costs 90 brains and saves "totalLevelScore" as 5. Round 1 goes to the
        // description with levelRound 2, and round 2 goes to it with levelRound 3. Round 3 goes to
        // Level_17Passed with levelRound 2. For example, 100 brains in round 1 leave 10 and open
        // round 2.
        rlPassRound.setOnClickListener(v -> {

            if (round == 1) {

                if (sp.readInt("totalNoOfBrains") >= 90) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");
                    // The score is overwritten with 5, not added to, and this happens before the
                    // screen swap.
                    sp.savePreferences("totalLevelScore", 5);

                    Level_17Description level_17Description = new Level_17Description();
                    level_17Description.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, level_17Description);
                    transaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            } else if (round == 2) {

                if (sp.readInt("totalNoOfBrains") >= 90) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 3);
                    bundle.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);

                    Level_17Description level_17Description = new Level_17Description();
                    level_17Description.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, level_17Description);
                    transaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            } else if (round == 3) {

                // The last round has no next round, so this branch opens the passed screen instead
                // of the description.
                if (sp.readInt("totalNoOfBrains") >= 90){
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);

                    Level_17Passed level_17Passed = new Level_17Passed();
                    level_17Passed.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, level_17Passed);
                    transaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();

                }
            }
            dialog.dismiss();
        });

        // Pass Level ignores the current round and always goes to the passed screen. It charges
        // 250 brains, so the balance must be at least 250, and it sets totalLevelScore to 75.
        rlPassLevel.setOnClickListener(v -> {
            // A balance of 249 opens the not-enough-brains dialog. A balance of 300 passes the
            // level and leaves 50.
            if (sp.readInt("totalNoOfBrains") >= 250) {

                Bundle bundle = new Bundle();
                bundle.putInt("levelRound", 2);
                bundle.putString("levelResult", "win");
                sp.savePreferences("totalLevelScore", 75);

                Level_17Passed level_17Passed= new Level_17Passed();
                level_17Passed.setArguments(bundle);

                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragPlaceholder, level_17Passed);
                transaction.commit();

                sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 250);
            } else {
                dialog.dismiss();
                showNoBrainsDialog();
            }


            dialog.dismiss();
        });

        // The buy option closes the menu and opens the rewarded-ad dialog, where watching a video
        // adds brains.
        rlBuyBrains.setOnClickListener(v -> {
            dialog.dismiss();
            showEarnBrainDialog();
        });

        dialog.show();
    }

    /**
     * Sends an asynchronous rewarded-ad request for the ad unit in R.string.reward_ads. The
     * callback stores the ad in mRewardedAd, or null on failure, so the show paths then fall back
     * to requesting another load.
     */
    public void loadVideoAds() {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                    }
                });
    }

    /**
     * Starts a shared load through loadRewardedVideoAd, then sends its own request whose callbacks
     * also update this dialog's views. The watch button stays unclickable until one of those
     * callbacks runs.
     */
    public void showEarnBrainDialog() {
        loadRewardedVideoAd();
        Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earn_brain_ad_dialog);

        TextView tvDialogBackHeading = dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = dialog.findViewById(R.id.tvEarnBrainsPrompt);

        Button btnDialogWatch = dialog.findViewById(R.id.btnDialogWatch);
        Button btnDialogClose = dialog.findViewById(R.id.btnDialogClose);
        ProgressBar videoLoadingProgressBar = dialog.findViewById(R.id.videoLoadingProgressBar);

        // The spinner and prompt are each set twice. The final state is loading: spinner visible,
        // button labelled "Loading..." and prompt "Video is loading, please wait."
        videoLoadingProgressBar.setVisibility(View.GONE);
        tvEarnBrainsPrompt.setText("Watch video to earn brains");
        btnDialogWatch.setText("Loading...");
        btnDialogWatch.setClickable(false);
        videoLoadingProgressBar.setVisibility(View.VISIBLE);
        tvEarnBrainsPrompt.setText("Video is loading, please wait.");

        Global.changeTextViewFont(getLifecycleActivity(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity(), tvEarnBrainsPrompt, "quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogWatch, "quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogClose, "quantify.ttf");

        // Close only dismisses the dialog and leaves any loaded ad in mRewardedAd.
        btnDialogClose.setOnClickListener(v -> dialog.dismiss());

        AdRequest adRequest = new AdRequest.Builder().build();

        // The callbacks capture this dialog's views. On failure the button becomes clickable while
        // still labelled "Loading...", so a tap reaches the else branch below and requests another
        // load.
        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mRewardedAd = null;
                        btnDialogWatch.setClickable(true);
                        videoLoadingProgressBar.setVisibility(View.GONE);
                        tvEarnBrainsPrompt.setText("Reward video not available");
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        videoLoadingProgressBar.setVisibility(View.GONE);
                        tvEarnBrainsPrompt.setText("Reward video loaded");
                        btnDialogWatch.setClickable(true);
                        btnDialogWatch.setText("Watch");
                    }
                });

        // Copies the ad and clears the field before showing, so a second tap cannot show the same
        // instance again. The reward adds rewardItem.getAmount() to the balance: 4 brains plus an
        // amount of 10 saves 14. It then shows the earned dialog and starts a new load.
        btnDialogWatch.setOnClickListener(v -> {
            if (mRewardedAd != null) {
                RewardedAd shownAd = mRewardedAd;
                mRewardedAd = null;
                shownAd.show(getLifecycleActivity(), rewardItem -> {
                    Log.i("testing", "onRewarded");
                    int rewardAmount = rewardItem.getAmount();
                    Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());

                    int totalPoints = sp.readInt("totalNoOfBrains") + rewardAmount;
                    sp.savePreferences("totalNoOfBrains", totalPoints);
                    showEarnedDialog();
                    loadRewardedVideoAd();

                });
            } else {
                // With no ad ready this only requests another load. That load updates mRewardedAd
                // but not this dialog's label or spinner.
                loadRewardedVideoAd();
            }
        });

        // Setting a click listener makes a view clickable in Android, so this line restores the
        // unclickable loading state. Without it, the button would accept taps before any ad
        // arrived.
        btnDialogWatch.setClickable(false);
        dialog.show();
    }

    /**
     * Gives the same reward flow as the watch button, but shows mRewardedAd without clearing the
     * field first. A NullPointerException raised inside is caught and printed.
     */
    public void showRewardedVideo() {
        try {

            if (mRewardedAd != null) {
                mRewardedAd.show(getLifecycleActivity(), rewardItem -> {
                    Log.i("testing", "onRewarded");
                    int rewardAmount = rewardItem.getAmount();
                    Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());

                    int totalPoints = sp.readInt("totalNoOfBrains") + rewardAmount;
                    sp.savePreferences("totalNoOfBrains", totalPoints);
                    showEarnedDialog();
                    loadRewardedVideoAd();

                });
            } else {
                loadRewardedVideoAd();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms a reward with a fixed layout. The amount earned is not shown here.
     */
    public void showEarnedDialog() {
        Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earned_brain_dialog);

        Button btnDialogClose = dialog.findViewById(R.id.btnDialogClose);
        TextView tvDialogBackHeading = dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = dialog.findViewById(R.id.tvEarnBrainsPrompt);

        Global.changeTextViewFont(getContext(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getContext(), tvEarnBrainsPrompt, "quantify.ttf");
        Global.changeButtonTextFont(getContext(), btnDialogClose, "quantify.ttf");

        btnDialogClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * A second name for loadVideoAds, used by the reward paths to queue the next ad.
     */
    private void loadRewardedVideoAd() {
        loadVideoAds();
    }

    /**
     * Loads an interstitial for the ad unit in R.string.interstitial_ads. showInterstitial shows
     * it only if this load succeeded, and otherwise it just prints a message.
     */
    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback() {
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

    /**
     * Shows the interstitial when one is loaded and prints a line saying whether it was shown.
     */
    public void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    /**
     * Six item rows each start a purchase through bp with a product id, but only while
     * readyToPurchase is true. The dialog closes after every tap, whether or not a purchase
     * starts.
     */
    public void shoppingDialog() {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.shopping);

        if (!readyToPurchase) {
            Debug.testingLog("Billing not initialized");
            dialog.dismiss();
        }

        RelativeLayout rlItemOne = dialog.findViewById(R.id.rlItemOne);
        RelativeLayout rlItemTwo = dialog.findViewById(R.id.rlItemTwo);
        RelativeLayout rlItemThree = dialog.findViewById(R.id.rlItemThree);
        RelativeLayout rlItemFour = dialog.findViewById(R.id.rlItemFour);
        RelativeLayout rlItemFive = dialog.findViewById(R.id.rlItemFive);
        RelativeLayout rlItemSix = dialog.findViewById(R.id.rlItemSix);

        rlItemOne.setOnClickListener(v -> {
            if (readyToPurchase) {
                // The activity and the product-id string are passed to the billing library's
                // purchase call.
                bp.purchase(getLifecycleActivity(), "buy_10_brains");
                dialog.dismiss();
                Debug.testingLog("Item One Purchasing PASSED");
            } else {
                Debug.testingLog("Item One Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemTwo.setOnClickListener(v -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_50_brains");
                dialog.dismiss();
                Debug.testingLog("Item Two Purchasing PASSED");
            } else {
                Debug.testingLog("Item Two Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemThree.setOnClickListener(v -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_100_brains");
                dialog.dismiss();
                Debug.testingLog("Item Three Purchasing PASSED");
            } else {
                Debug.testingLog("Item Three Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemFour.setOnClickListener(v -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_500_brains");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            } else {
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemFive.setOnClickListener(v -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_1000_brains");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            } else {
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemSix.setOnClickListener(v -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "remove_ads");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            } else {
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Shown when a save-me option costs more than the balance. It has only a close button, and
     * touches outside the dialog do not close it.
     */
    public void showNoBrainsDialog() {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bot_enough_brians);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvDialogBackHeading = dialog.findViewById(R.id.tvDialogBackHeading);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvDialogBackHeading, "quantify.ttf");
        TextView tvNoBrainsPrompt = dialog.findViewById(R.id.tvNoBrainsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvNoBrainsPrompt, "quantify.ttf");
        Button btnDialogClose = dialog.findViewById(R.id.btnDialogClose);
        Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnDialogClose, "quantify.ttf");

        btnDialogClose.setOnClickListener(v -> dialog.dismiss());


        dialog.show();
    }
}
