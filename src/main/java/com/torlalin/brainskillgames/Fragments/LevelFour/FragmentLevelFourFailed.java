/*
 * Shows the failure screen of a three-round percentage-guessing level, explaining from the
 * fragment arguments whether time ran out or the guess was wrong, and offers ways to continue.
 * onViewCreated opens the shared preference store, binds the views through initViews, which ends
 * by calling setBundle to fill in the round text, and then loads an interstitial ad unless the
 * stored noAds flag is set. The save-me dialog spends the stored brain count to retry a round,
 * skip a round or pass the whole level by swapping in another fragment, and falls back to a
 * not-enough-brains dialog when the count is too low. The brain count lives under one preference
 * key that the save-me options, the rewarded-video handler and the billing handler all read and
 * rewrite. Ad fields are filled asynchronously by load callbacks, so every show path checks for a
 * null ad first.
 */
package com.torlalin.brainskillgames.Fragments.LevelFour;

import android.app.Activity;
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
import android.widget.Toast;

import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.LevelGuessMeterValues;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.R;

public class FragmentLevelFourFailed extends Fragment {

    /**
     * Preference store shared by every method here; it is assigned in onViewCreated, so initViews,
     * setBundle and all dialogs depend on running after that assignment.
     */
    AppSP sp;
    private Button btnHome, btnRetry, btnSaveMe;
    private TextView tvFail, tvFailReason, tvRoundCount, tvOopsTryAgain, tvYouCanDoIt, tvBrainsLeft;
    private RelativeLayout rlMainLayout;
    /**
     * Both ad fields hold the latest ad delivered by a load callback, or null after a failed load
     * or after the rewarded ad has been taken for showing; they change asynchronously, independent
     * of the UI flow.
     */
    InterstitialAd mInterstitialAd;
    RewardedAd mRewardedAd;

    /**
     * Prepended to the stored brain count, so 12 brains reads "You own: 12".
     */
    String youOwnPrefix = "You own: ";

    /**
     * Round labels picked in setBundle by matching the round argument against 1, 2 and 3.
     */
    String roundOne = "Round 1 of 3";
    String roundTwo = "Round 2 of 3";
    String roundThree = "Round 3 of 3";
    String roundDesc = "Find and tap differnt color";
    String timeOut = "Time is up!";
    String resultPromptWrongNumber = "You guessed wrong";
    /**
     * Shown in tvFail when the failure reason argument is 0.
     */
    String resultTimeOutPrompt = "You didn't guess in time";

    /**
     * Filled from the "cans" and "uans" arguments and printed as percentages when the failure
     * reason is 1.
     */
    int computedAnswer = 0;
    int userAnwer = 0;

    /**
     * The -1 defaults match none of rounds 1 to 3 or reasons 0 and 1, so without arguments
     * setBundle leaves the failure text as laid out, and the retry-round and pass-round options
     * only dismiss the dialog.
     */
    int round = -1;
    int reason = -1;


    /**
     * Stays empty unless the stored difficulty is "e", "m" or "h", in which case tvYouCanDoIt
     * shows an empty line.
     */
    String approxDiff = "";

    /**
     * Passes false for attaching because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_level_two_failed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before initViews, which immediately reads the brain count from this store.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // Init Views
        initViews(view);

        // The noAds flag is written true by the "remove_ads" purchase in the billing handler,
        // which turns off the interstitial here on later visits.
        if (!sp.readBool("noAds", false)) {
            InterstitialAd();
            // Runs right after the load request, so it shows only an ad already held in the field;
            // a freshly loaded ad is shown from the load callback instead.
            showInterstitial();
            Debug.testingLog("Ads are Showing");
        } else {
            Debug.testingLog("Ads are closed");
        }

    }

    /**
     * Binds every view, applies the shared font, wires the three buttons and finishes by calling
     * setBundle, which writes into the views bound here.
     */
    public void initViews(View view) {

        rlMainLayout = (RelativeLayout) view.findViewById(R.id.rlMainLayout);

        // Applying custom font on TextView
        tvBrainsLeft = (TextView) view.findViewById(R.id.tvBrainsLeft);
        // Font is loaded through the application context so the helper does not hold the activity.
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsLeft, "quantify.ttf");

        // Setting text on text view
        tvBrainsLeft.setText(youOwnPrefix + String.valueOf(sp.readInt("totalNoOfBrains")));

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


        // Initializing
        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        btnSaveMe = (Button) view.findViewById(R.id.btnSaveMe);
        btnHome = (Button) view.findViewById(R.id.btnHome);


        tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));

        // Setting OnClick Listeners
        // When home is clicked
        btnHome.setOnClickListener(v -> {
            Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
            getLifecycleActivity().startActivity(intent);
            getLifecycleActivity().finish();
            // Zero animation resources turn off the transition; the call has to follow
            // startActivity and finish to apply to this switch.
            getLifecycleActivity().overridePendingTransition(0, 0);
        });
        // When retry is clicked
        btnRetry.setOnClickListener(v -> {
            Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), LevelGuessMeterValues.class);
            getLifecycleActivity().startActivity(intent);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);
        });

        // When saveme is clicked
        btnSaveMe.setOnClickListener(v -> {
            saveMeDialog();
        });

        // Called last because it sets text on tvFail, tvRoundCount and tvYouCanDoIt, which are
        // only bound above.
        setBundle();
    }


    /**
     * Reads the round, result, failure reason and both answers from the fragment arguments, writes
     * the matching failure message and round label, then shows the allowed error margin for the
     * stored difficulty.
     */
    public void setBundle() {
        String roundResult = "";
        Bundle bundle = this.getArguments();

        // Missing integer keys in a present bundle read as 0, so round 0 still matches no branch
        // below, while reason 0 would select the time-out text.
        if (bundle != null) {
            round = bundle.getInt("levelRound");
            roundResult = bundle.getString("levelResult");
            reason = bundle.getInt("roundFailReason");
            computedAnswer = bundle.getInt("cans");
            userAnwer = bundle.getInt("uans");
            System.out.println("Bundle is not null");

        } else {
            System.out.println("Bundle is null");

        }


        // Each branch requires result "fail"; reason 0 means a time-out and reason 1 a wrong
        // value, and the round only chooses the label, so any other combination leaves both texts
        // unchanged.
        if (round == 1 && "fail".equals(roundResult) && reason == 0) {
            // Round 1
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(roundOne);

        } else if (round == 1 && "fail".equals(roundResult) && reason == 1) {
            // Round 1
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            // With uans 40 and cans 45 this reads "You wrote 40% but the correct answer was 45%".
            tvFail.setText("You wrote " + userAnwer + "% but the correct answer was " + computedAnswer + "%");
            tvRoundCount.setText(roundOne);

        } else if (round == 2 && "fail".equals(roundResult) && reason == 0) {

            // Round 2
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(roundTwo);

        } else if (round == 2 && "fail".equals(roundResult) && reason == 1) {
            // Round 2
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText("You wrote " + userAnwer + "% but the correct answer was " + computedAnswer + "%");
            tvRoundCount.setText(roundTwo);

        } else if (round == 3 && "fail".equals(roundResult) && reason == 0) {
            // Round 3
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(roundThree);

        } else if (round == 3 && "fail".equals(roundResult) && reason == 1) {
            // Round 3
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText("You wrote " + userAnwer + "% but the correct answer was " + computedAnswer + "%");
            tvRoundCount.setText(roundThree);

        }

        // Setting difficulty
        if (sp.readString("gameDifficultyLevel", "").equals("e")) {
            approxDiff = "The difference cannot be bigger than 10%";
        } else if (sp.readString("gameDifficultyLevel", "").equals("m")) {
            approxDiff = "The difference cannot be bigger than 6%";
        } else if (sp.readString("gameDifficultyLevel", "").equals("h")) {
            approxDiff = "The difference cannot be bigger than 3%";
        }

        // Made visible even when approxDiff is empty, so the view may show blank text.
        tvYouCanDoIt.setVisibility(View.VISIBLE);
        tvYouCanDoIt.setText(approxDiff);

    }

    /**
     * Builds the save-me dialog whose four options either spend brains to move to another fragment
     * or open the earn-brains dialog; each spend checks the stored count first and deducts only
     * after the transaction is committed.
     */
    public void saveMeDialog() {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to run before setContentView, since a window feature cannot be
        // requested once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_me_dialog);
        // Outside taps do not close it, so the player leaves only through an option.
        dialog.setCanceledOnTouchOutside(false);

        // Starts a background rewarded-ad load that fills mRewardedAd for a later show.
        loadVideoAds();

        // -------------------------------------------
        // Initializing Views
        // -------------------------------------------
        TextView tvBrainsCount = (TextView) dialog.findViewById(R.id.tvBrainsCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsCount, "quantify.ttf");
        tvBrainsCount.setText("Total: " + sp.readInt("totalNoOfBrains"));

        final TextView tvRetryRoundsPrompt = (TextView) dialog.findViewById(R.id.tvRetryRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRetryRoundsPrompt, "quantify.ttf");

        final TextView tvPassRoundsPrompt = (TextView) dialog.findViewById(R.id.tvPassRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassRoundsPrompt, "quantify.ttf");

        final TextView tvPassLevelPrompt = (TextView) dialog.findViewById(R.id.tvPassLevelPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassLevelPrompt, "quantify.ttf");

        RelativeLayout rlRetryRound = (RelativeLayout) dialog.findViewById(R.id.rlRetryRound);
        RelativeLayout rlPassRound = (RelativeLayout) dialog.findViewById(R.id.rlPassRound);
        RelativeLayout rlPassLevel = (RelativeLayout) dialog.findViewById(R.id.rlPassLevel);
        RelativeLayout rlBuyBrains = (RelativeLayout) dialog.findViewById(R.id.rlBuyBrains);

        // Retrying the current round costs 2 brains and replaces this fragment with the level
        // description for the same round.
        rlRetryRound.setOnClickListener(v -> {
            // take a single try
            if (round == 1) {
                // Round 1
                // Deduct 2 brains
                if (sp.readInt("totalNoOfBrains") >= 2) {


                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 1);
                    // Round 1 restarts with result "new", while rounds 2 and 3 below pass "win"
                    // with their own round number.
                    bundle.putString("levelResult", "new");

                    FragmentLevelFourDescription frag = new FragmentLevelFourDescription();
                    frag.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, frag);
                    transaction.commit();

                    // Re-reads the count instead of reusing the checked value; with 5 brains the
                    // store ends at 3.
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    // Closes the save-me dialog before the not-enough-brains dialog opens, so the
                    // two are not stacked.
                    dialog.dismiss();
                    showNoBrainsDialog();
                    // show dialog
                }

            } else if (round == 2) {
                // Round 2
                // Deduct 2 brains
                if (sp.readInt("totalNoOfBrains") >= 2) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");

                    FragmentLevelFourDescription frag = new FragmentLevelFourDescription();
                    frag.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, frag);
                    transaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                    // show dialog
                }
            } else if (round == 3) {

                // Round 3
                // Deduct 2 brains
                if (sp.readInt("totalNoOfBrains") >= 2) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 3);
                    bundle.putString("levelResult", "win");
                    FragmentLevelFourDescription frag = new FragmentLevelFourDescription();
                    frag.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, frag);
                    transaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                    // show dialog
                }
            }
            // Runs after every branch, including a round that matched nothing, so the dialog
            // closes on each tap.
            dialog.dismiss();
        });
        // Skipping costs 90 brains: from round 1 it opens the description for round 2, from round
        // 2 the description for round 3, and from round 3 the passed screen.
        rlPassRound.setOnClickListener(v -> {
            // take double try
            if (round == 1) {
                // User is on Round 1

                // Passing round 2
                // Deduct 90 brains
                if (sp.readInt("totalNoOfBrains") >= 90) {

                    // User has at least 90 brains
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");
                    // Overwrites totalLevelScore with 5 rather than adding to it.
                    sp.savePreferences("totalLevelScore", 5);

                    FragmentLevelFourDescription frag = new FragmentLevelFourDescription();
                    frag.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, frag);
                    transaction.commit();

                    // With 95 brains, skipping leaves 5 in the store.
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                    // show dialog
                }
            } else if (round == 2) {
                // User is on Round 2

                // Passing round 3
                // Deduct 90 brains
                if (sp.readInt("totalNoOfBrains") >= 90) {

                    // User has at least 90 brains
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 3);
                    bundle.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);

                    FragmentLevelFourDescription frag = new FragmentLevelFourDescription();
                    frag.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, frag);
                    transaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                    // show dialog
                }
            } else if (round == 3) {
                // Passed Round 3
                // Deduct 90 brains
                if (sp.readInt("totalNoOfBrains") >= 90) {

                    // User has at least 90 brains
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 3);
                    bundle.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);

                    // On the last round there is no next round to describe, so the passed fragment
                    // is shown with round 3 and result "win".
                    FragmentLevelFourPassed frag = new FragmentLevelFourPassed();
                    frag.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, frag);
                    transaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                    // show dialog
                }
            }

            dialog.dismiss();
        });
        // Passing the whole level costs 250 brains and opens the passed fragment with round 2,
        // result "win" and totalLevelScore set to 75, whatever round failed.
        rlPassLevel.setOnClickListener(v -> {
            // Pass Complete Level
            // Deduct 250 brains
            // Redirect to Passed Complete

            if (sp.readInt("totalNoOfBrains") >= 250) {

                // User has at least 250 brains
                Bundle bundle = new Bundle();
                bundle.putInt("levelRound", 2);
                bundle.putString("levelResult", "win");
                sp.savePreferences("totalLevelScore", 75);

                FragmentLevelFourPassed frag = new FragmentLevelFourPassed();
                frag.setArguments(bundle);

                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragPlaceholder, frag);
                transaction.commit();

                // With 260 brains, passing the level leaves 10.
                sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 250);
            } else {
                dialog.dismiss();
                showNoBrainsDialog();
                // show dialog
            }
            dialog.dismiss();
        });


        // Opens the rewarded-video earn dialog rather than the shopping dialog.
        rlBuyBrains.setOnClickListener(v -> {
            // Show Dialog
            dialog.dismiss();
            showEarnBrainDialog();
        });


        dialog.show();
    }

    /**
     * Loads a rewarded ad using the ad unit id from string resources and stores the result in
     * mRewardedAd; a failed load clears the field.
     */
    public void loadVideoAds() {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                    }
                });
    }

    /**
     * Shows a dialog that waits for a rewarded ad, enables its watch button once a load finishes
     * and on a completed view adds the reward amount to the stored brains.
     */
    public void showEarnBrainDialog() {
        // This load and the one further down both write mRewardedAd; only the second updates the
        // dialog, and whichever finishes last sets the field.
        loadRewardedVideoAd();
        final Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earn_brain_ad_dialog);

        // Initializing
        TextView tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = (TextView) dialog.findViewById(R.id.tvEarnBrainsPrompt);
        Button btnDialogWatch = (Button) dialog.findViewById(R.id.btnDialogWatch);
        Button btnDialogClose = (Button) dialog.findViewById(R.id.btnDialogClose);
        ProgressBar videoLoadingProgressBar = (ProgressBar) dialog.findViewById(R.id.videoLoadingProgressBar);
        videoLoadingProgressBar.setVisibility(View.GONE);

        tvEarnBrainsPrompt.setText("Watch video to earn brains");

        // Loading video initially
        btnDialogWatch.setText("Loading...");
        // The button stays disabled with "Loading..." until one of the load callbacks below
        // re-enables it.
        btnDialogWatch.setClickable(false);

        videoLoadingProgressBar.setVisibility(View.VISIBLE);
        tvEarnBrainsPrompt.setText("Video is loading, please wait.");

        // Applying font
        Global.changeTextViewFont(getLifecycleActivity(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity(), tvEarnBrainsPrompt, "quantify.ttf");

        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogWatch, "quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogClose, "quantify.ttf");

        btnDialogClose.setOnClickListener(v -> {
            dialog.dismiss();
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        mRewardedAd = null;
                        // On failure the button is still re-enabled, so a tap reaches the null
                        // branch of the click handler and starts another load.
                        btnDialogWatch.setClickable(true);
                        videoLoadingProgressBar.setVisibility(View.GONE);
                        tvEarnBrainsPrompt.setText("Reward video not available");

                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        videoLoadingProgressBar.setVisibility(View.GONE);
                        tvEarnBrainsPrompt.setText("Reward video loaded");
                        btnDialogWatch.setClickable(true);
                        // The label changes to "Watch" only on success; after a failure it keeps
                        // "Loading...".
                        btnDialogWatch.setText("Watch");
                    }
                });

        // The ad is copied to a local and the field cleared before showing, so a second tap cannot
        // show the same ad twice; with no ad held, a tap only starts a new load without updating
        // this dialog.
        btnDialogWatch.setOnClickListener(v -> {
            if (mRewardedAd != null) {
                Activity activityContext = getLifecycleActivity();
                RewardedAd shownAd = mRewardedAd;
                mRewardedAd = null;
                shownAd.show(activityContext, rewardItem -> {
                    // Handle the reward.
                    Log.i("testing", "onRewarded");
                    int rewardAmount = rewardItem.getAmount();
                    Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());
                    // The reward is added to the current stored count, so 3 brains plus a reward
                    // amount of 5 saves 8.
                    int totalAmount = sp.readInt("totalNoOfBrains") + rewardAmount;
                    sp.savePreferences("totalNoOfBrains", totalAmount);
                    showEarnedDialog();
                    // Starts loading the next ad right after a reward so a later watch has one
                    // ready.
                    loadRewardedVideoAd();
                });
            } else {
                loadRewardedVideoAd();

            }
        });
        // Needed because setOnClickListener marks the view clickable again; this keeps the button
        // inert until a load callback enables it.
        btnDialogWatch.setClickable(false);
        dialog.show();

    }

    /**
     * Shows the held rewarded ad without clearing the field, adds the reward to the stored brains
     * and then reloads; with no ad held it only starts a load, and a NullPointerException raised
     * during the attempt is printed instead of thrown.
     */
    public void showRewardedVideo() {
        try {
            if (mRewardedAd != null) {
                Activity activityContext = getLifecycleActivity();
                mRewardedAd.show(activityContext, rewardItem -> {
                    // Handle the reward.
                    Log.i("testing", "onRewarded");
                    int rewardAmount = rewardItem.getAmount();
                    Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());
                    int totalAmount = sp.readInt("totalNoOfBrains") + rewardAmount;
                    sp.savePreferences("totalNoOfBrains", totalAmount);
                    // Showing dialog
                    showEarnedDialog();
                    // Load rewarded video ad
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
     * Shows a confirmation dialog after a reward; outside taps or the close button dismiss it and
     * it changes no stored value.
     */
    public void showEarnedDialog() {
        final Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earned_brain_dialog);

        // Initializing
        Button btnDialogClose = (Button) dialog.findViewById(R.id.btnDialogClose);
        TextView tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = (TextView) dialog.findViewById(R.id.tvEarnBrainsPrompt);

        // Applying font
        Global.changeTextViewFont(getContext(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getContext(), tvEarnBrainsPrompt, "quantify.ttf");

        Global.changeButtonTextFont(getContext(), btnDialogClose, "quantify.ttf");

        btnDialogClose.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Delegates to loadVideoAds, so both names trigger the same load into mRewardedAd.
     */
    private void loadRewardedVideoAd() {
        loadVideoAds();
    }

    /**
     * Loads an interstitial using the ad unit id from resources and shows it as soon as it
     * arrives; a failed load leaves the field null.
     */
    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        showInterstitial();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows only when an ad is already held and logs either outcome.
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
     * Billing client created by initBillingSystem; the purchase handler and shoppingDialog use it
     * once it exists.
     */
    BillingProcessor bp;

    /**
     * Creates the billing client whose handler adds brains or sets noAds for each known product
     * id; the service check only shows a toast and the client is still created afterwards.
     */
    public void initBillingSystem() {
        if (!BillingProcessor.isIabServiceAvailable(getLifecycleActivity().getApplicationContext())) {
            Toast.makeText(getLifecycleActivity().getApplicationContext(), "In-app billing service is unavailable", Toast.LENGTH_SHORT).show();
        }
        bp = new BillingProcessor(getLifecycleActivity().getApplicationContext(), "YOUR_LICENSE_KEY", Constants.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Debug.testingLog("productID: " + productId);
                // Each brain pack adds its size to the stored count, so buying "buy_50_brains"
                // with 20 stored saves 70; unknown ids change nothing and are logged.
                if (productId.equals("buy_10_brains")) {
                    int noOfBrains = sp.readInt("totalNoOfBrains");
                    noOfBrains = noOfBrains + 10;
                    sp.savePreferences("totalNoOfBrains", noOfBrains);
                    Debug.testingLog("Item One Purchased");
                } else if (productId.equals("buy_50_brains")) {
                    int noOfBrains = sp.readInt("totalNoOfBrains");
                    noOfBrains = noOfBrains + 50;
                    sp.savePreferences("totalNoOfBrains", noOfBrains);
                    Debug.testingLog("Item Two Purchased");
                } else if (productId.equals("buy_100_brains")) {
                    int noOfBrains = sp.readInt("totalNoOfBrains");
                    noOfBrains = noOfBrains + 100;
                    sp.savePreferences("totalNoOfBrains", noOfBrains);
                    Debug.testingLog("Item Three Purchased");
                } else if (productId.equals("buy_500_brains")) {
                    int noOfBrains = sp.readInt("totalNoOfBrains");
                    noOfBrains = noOfBrains + 500;
                    sp.savePreferences("totalNoOfBrains", noOfBrains);
                    Debug.testingLog("Item Four Purchased");
                } else if (productId.equals("buy_1000_brains")) {
                    int noOfBrains = sp.readInt("totalNoOfBrains");
                    noOfBrains = noOfBrains + 1000;
                    sp.savePreferences("totalNoOfBrains", noOfBrains);
                    Debug.testingLog("Item Five Purchased");
                } else if (productId.equals("remove_ads")) {
                    // Sets the flag onViewCreated checks before loading interstitials.
                    sp.savePreferences("noAds", true);
                    Debug.testingLog("Item Six Purchased");
                } else {
                    Debug.testingLog("PurchasedFailed!");
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Debug.testingLog("onPurchaseHistoryRestored");
                Debug.testingLog("onPurchaseHistoryRestored");
                // Logs every owned product and subscription the client reports after restoring
                // purchase history.
                for (String sku : bp.listOwnedProducts())
                    Debug.testingLog("Owned Managed Product: " + sku);
                for (String sku : bp.listOwnedSubscriptions())
                    Debug.testingLog("Owned Subscription: " + sku);
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Debug.testingLog("onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                Debug.testingLog("onBillingInitialized");
                // Purchases in shoppingDialog are attempted only after this callback sets the
                // flag.
                readyToPurchase = true;
            }
        });

    }
    /**
     * False until the billing client reports initialization; it is not set true anywhere else.
     */
    private boolean readyToPurchase = false;
    /**
     * Builds the shop dialog with six items, each starting a purchase of its product id when
     * billing is ready and closing the dialog either way.
     */
    public void shoppingDialog() {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.shopping);

        if (!readyToPurchase) {
            Debug.testingLog("Billing not initialized");
            dialog.dismiss();
        }

        RelativeLayout rlItemOne = (RelativeLayout) dialog.findViewById(R.id.rlItemOne);
        RelativeLayout rlItemTwo = (RelativeLayout) dialog.findViewById(R.id.rlItemTwo);
        RelativeLayout rlItemThree = (RelativeLayout) dialog.findViewById(R.id.rlItemThree);
        RelativeLayout rlItemFour = (RelativeLayout) dialog.findViewById(R.id.rlItemFour);
        RelativeLayout rlItemFive = (RelativeLayout) dialog.findViewById(R.id.rlItemFive);
        RelativeLayout rlItemSix = (RelativeLayout) dialog.findViewById(R.id.rlItemSix);

        // Each item checks readyToPurchase again on tap, so a purchase is started only once
        // billing has finished initializing.
        rlItemOne.setOnClickListener(v -> {
            if (readyToPurchase) {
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
     * Tells the player there are not enough brains for the chosen option; only its close button
     * dismisses it.
     */
    public void showNoBrainsDialog() {

        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bot_enough_brians);
        // Outside taps are ignored, so the close button is the only way out.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        //Applying font style
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvDialogBackHeading, "quantify.ttf");

        TextView tvNoBrainsPrompt = (TextView) dialog.findViewById(R.id.tvNoBrainsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvNoBrainsPrompt, "quantify.ttf");

        Button btnDialogClose = (Button) dialog.findViewById(R.id.btnDialogClose);
        Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnDialogClose, "quantify.ttf");

        btnDialogClose.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

}
