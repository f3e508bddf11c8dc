/*
 * Shows the failure screen for a three-round level: it reads the failed round and the cause from
 * the fragment arguments, shows the matching message and the player's brain balance, and offers to
 * go home, restart the level activity, or spend brains to continue. The brain balance is stored in
 * AppSP under "totalNoOfBrains", and the save-me options, the rewarded-ad reward handler and the
 * billing purchase handler all change it by reading it, adjusting it and writing it back. Spending
 * options replace the fragment in fragPlaceholder with the level's description or passed fragment,
 * passing the target round in a new Bundle. Interstitial and rewarded ads load asynchronously into
 * fields that the show code checks for null, and the "noAds" flag set by the remove_ads purchase
 * turns off the interstitial when the view is created.
 */
package com.torlalin.brainskillgames.Fragments.LevelTen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.LevelTapCorrectColorButton;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.R;

/**
 * Moves on to later screens by replacing itself in the host's R.id.fragPlaceholder container.
 */
public class FragmentLevelTenFailed extends Fragment {
    private RelativeLayout rlMainLayout;
    private TextView tvOopsTryAgain, tvFail, tvFailReason, tvRoundCount, tvYouCanDoIt, tvBrainsLeft;
    private Button btnRetry, btnSaveMe, btnHome;
    /**
     * Fixed display texts. The three round labels match round values 1, 2 and 3 in setBundle, and
     * the two result prompts match reason 1 (wrong answer) and reason 0 (time out).
     */
    String youOwnPrefix = "You own: ", tvRoundPrefixOne = "Round 1 of 3",
            tvRoundPrefixTwo = "Round 2 of 3", tvRoundPrefixThree = "Round 3 of 3",
            timeOut = "Time is up!", resultPromptWrongNumber = "You gave the wrong answer",
            resultTimeOutPrompt = "You didn't answer in time";
    /**
     * Hold the most recently loaded ads. Each is null until its load callback succeeds and is
     * reset to null when a load fails, so the show code checks for null first.
     */
    InterstitialAd mInterstitialAd;
    RewardedAd mRewardedAd;
    /**
     * Assigned in onViewCreated. Every balance read and write in this class goes through it, so
     * those paths depend on onViewCreated having run.
     */
    AppSP sp;
    /**
     * Stay -1 unless setBundle finds arguments. With no arguments, no round branch in setBundle or
     * in the retry and pass-round handlers matches.
     */
    int round = -1, reason = -1;
    /**
     * Empty until set from "levelResult". setBundle only changes the message when this equals
     * "fail".
     */
    String result = "";

    //Google Play Billing
    BillingProcessor bp;
    /**
     * Becomes true only in onBillingInitialized. Until the processor built in initBillingSystem
     * reports ready, every shop item tap takes its FAILED branch and never touches bp.
     */
    private boolean readyToPurchase = false;

    /**
     * Builds the billing processor whose handler credits purchases to the stored balance. The
     * availability check only shows a toast, and construction continues either way.
     */
    public void initBillingSystem() {
        if (! BillingProcessor.isIabServiceAvailable(this.getLifecycleActivity().getApplicationContext())) {
            Toast.makeText(this.getLifecycleActivity().getApplicationContext(), "In-app billing service is unavailable", Toast.LENGTH_SHORT).show();
        }

        // The handler callbacks below run after purchase or restore events and write through sp,
        // so sp must already be assigned by onViewCreated by then.
        bp = new BillingProcessor(this.getLifecycleActivity().getApplicationContext(),
                "YOUR_BASE64_LICENSE_KEY",
                Constants.MERCHANT_ID,
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productID, TransactionDetails details) {
                        Debug.testingLog("productID: " + productID);
                        // Each brain pack adds its size to the stored balance. For example, buying
                        // buy_50_brains with 7 brains stored saves 57. These IDs must match the
                        // ones passed to bp.purchase in shoppingDialog.
                        if(productID.equals("buy_10_brains")) {
                            int coins = sp.readInt("totalNoOfBrains");
                            coins = coins + 10;
                            sp.savePreferences("totalNoOfBrains", coins);
                            Debug.testingLog("Item One Purchased");
                        } else if (productID.equals("buy_50_brains")) {
                            int coins = sp.readInt("totalNoOfBrains");
                            coins = coins + 50;
                            sp.savePreferences("totalNoOfBrains", coins);
                            Debug.testingLog("Item Two Purchased");
                        } else if (productID.equals("buy_100_brains")) {
                            int coins = sp.readInt("totalNoOfBrains");
                            coins = coins + 100;
                            sp.savePreferences("totalNoOfBrains", coins);
                            Debug.testingLog("Item Three Purchased");
                        } else if (productID.equals("buy_500_brains")) {
                            int coins = sp.readInt("totalNoOfBrains");
                            coins = coins + 500;
                            sp.savePreferences("totalNoOfBrains", coins);
                            Debug.testingLog("Item Four Purchased");
                        } else if (productID.equals("buy_1000_brains")) {
                            int coins = sp.readInt("totalNoOfBrains");
                            coins = coins + 1000;
                            sp.savePreferences("totalNoOfBrains", coins);
                            Debug.testingLog("Item Five Purchased");
                        } else if (productID.equals("remove_ads")) {
                            // Stores the flag that onViewCreated checks before loading an
                            // interstitial.
                            sp.savePreferences("noAds", true);
                            Debug.testingLog("Item Six Purchased");
                        } else {
                            // Any other product ID changes nothing and is only logged.
                            Debug.testingLog("PurchasedFailed!");
                        }
                    }
                    @Override
                    public void onPurchaseHistoryRestored() {
                        Debug.testingLog("onPurchaseHistoryRestored");
                        Debug.testingLog("onPurchaseHistoryRestored");
                        // Only logs what the processor reports as owned. A restore does not credit
                        // brains again.
                        for (String sku : bp.listOwnedProducts()) {
                            Debug.testingLog("Owned Managed Product: " + sku);
                        }
                        for (String sku : bp.listOwnedSubscriptions()) {
                            Debug.testingLog("Owned Subscription: " + sku);
                        }
                    }
                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                        Debug.testingLog("onBillingError: " + Integer.toString(errorCode));
                    }

                    @Override
                    public void onBillingInitialized() {

                        /*
                        * Called when BillingProcessor was initialized and it's ready to purchase
                        */
                        Debug.testingLog( "onBillingInitialized");
                        // Gates every purchase call in shoppingDialog.
                        readyToPurchase = true;

                    }
                });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.level15_tap_answer_failed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Balance access must be ready before initViews, which reads the balance for its label and
        // then calls setBundle.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        initViews(view);

        // The flag defaults to false, so ads appear unless remove_ads was bought. The load just
        // started is asynchronous, so the immediate showInterstitial finds mInterstitialAd null
        // unless an ad was already held; the load callback shows the ad once it arrives.
        if (! sp.readBool("noAds", false)) {
            InterstitialAd();
            showInterstitial();
            Debug.testingLog("Ads are Showing");
        } else {
            Debug.testingLog("Ads are closed");
        }
    }

    /**
     * Binds the views, applies the shared font and wires the three buttons. It ends with setBundle
     * so the round-specific texts overwrite the layout defaults.
     */
    public void initViews(View view) {

        rlMainLayout = view.findViewById(R.id.rlMainLayout);

        tvBrainsLeft = view.findViewById(R.id.tvBrainsLeft);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsLeft, "quantify.ttf");

        tvOopsTryAgain = view.findViewById(R.id.tvOopsTryAgain);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvOopsTryAgain, "quantify.ttf");

        tvFail = view.findViewById(R.id.tvFail);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFail, "quantify.ttf");

        tvFailReason = view.findViewById(R.id.tvFailReason);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFailReason, "quantify.ttf");

        tvRoundCount = view.findViewById(R.id.tvRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundCount, "quantify.ttf");

        tvYouCanDoIt = view.findViewById(R.id.tvYouCanDoIt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvYouCanDoIt, "quantify.ttf");

        btnRetry = view.findViewById(R.id.btnRetry);

        btnSaveMe = view.findViewById(R.id.btnSaveMe);

        btnHome = view.findViewById(R.id.btnHome);


        // Set here so the balance is shown even when setBundle matches none of its cases.
        tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));

        // Opens the menu and finishes the host so Back does not return to this failed level. The
        // zero arguments suppress the switch animation.
        btnHome.setOnClickListener(v -> {
            Intent levelMenu = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
            getLifecycleActivity().startActivity(levelMenu);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);
        });

        // Restarts the level by launching its activity anew and finishing the current one, which
        // discards this level's round state.
        btnRetry.setOnClickListener(v -> {
            Intent chooseLevel = new Intent(getLifecycleActivity().getApplicationContext(), LevelTapCorrectColorButton.class);
            getLifecycleActivity().startActivity(chooseLevel);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);
        });

        btnSaveMe.setOnClickListener(v -> saveMeDialog());

        setBundle();
    }

    /**
     * Copies round, result and reason from the arguments, then picks one of six texts: round 1 to
     * 3 crossed with reason 0 (time out) or 1 (wrong answer). For round 2, "fail", reason 0 it
     * shows "You didn't answer in time" and "Round 2 of 3". Any other combination leaves the
     * layout texts as they are.
     */
    public void setBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 for a missing key and getString returns null, so a partial bundle
            // can leave round at 0 or result null. The constant-first equals below then returns
            // false instead of throwing.
            round = bundle.getInt("levelRound");
            result = bundle.getString("levelResult");
            reason = bundle.getInt("roundFailReason");
            System.out.println("Bundle is not null");
        } else {
            System.out.println("Bundle is null");
        }

        if (round == 1 && "fail".equals(result) && reason == 0) {
            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            // The separate reason line is hidden because tvFail already states the cause.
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
     * Offers three ways to spend brains and one way to get more: retry the round for 2, skip the
     * round for 90, or skip the whole level for 250. Each spend checks the balance first and, if
     * it is too low, swaps this dialog for the not-enough-brains dialog. A rewarded-ad load starts
     * here so that one may be ready if the player opens the earn dialog.
     */
    public void saveMeDialog() {
        Dialog saveMe = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        // The transparent window background lets the layout's own background shape show through.
        saveMe.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Window features must be requested before setContentView, otherwise Android throws.
        saveMe.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveMe.setContentView(R.layout.save_me_dialog);
        // Outside touches are ignored, so only the option rows close the dialog.
        saveMe.setCanceledOnTouchOutside(false);

        loadVideoAds();

        TextView tvBrainsCount = saveMe.findViewById(R.id.tvBrainsCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsCount, "quantify.ttf");
        tvBrainsCount.setText("Total: " + sp.readInt("totalNoOfBrains"));

        TextView tvRetryRoundsPrompt = saveMe.findViewById(R.id.tvRetryRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRetryRoundsPrompt, "quantify.ttf");

        TextView tvPassRoundsPrompt = saveMe.findViewById(R.id.tvPassRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassRoundsPrompt, "quantify.ttf");

        TextView tvPassLevelPrompt = saveMe.findViewById(R.id.tvPassLevelPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassLevelPrompt, "quantify.ttf");

        RelativeLayout rlRetryRound = saveMe.findViewById(R.id.rlRetryRound);
        RelativeLayout rlPassRound = saveMe.findViewById(R.id.rlPassRound);
        RelativeLayout rlPassLevel = saveMe.findViewById(R.id.rlPassLevel);
        RelativeLayout rlBuyBrains = saveMe.findViewById(R.id.rlBuyBrains);

        // Retrying returns to the description screen for the same round. Round 1 is sent with a
        // "new" result and rounds 2 and 3 with "win". With 5 brains it commits the swap and saves
        // 3; with 1 it shows the no-brains dialog instead.
        rlRetryRound.setOnClickListener(v-> {
            if (round == 1) {
                if (sp.readInt("totalNoOfBrains") >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 1);
                    bundle.putString("levelResult", "new");

                    FragmentLevelTenDescription fragLevelTenDescription = new FragmentLevelTenDescription();
                    fragLevelTenDescription.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragLevelTenDescription);
                    transaction.commit();

                    // The deduction uses a fresh read, so it reflects the balance at the moment of
                    // saving.
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")-2);
                } else {
                    saveMe.dismiss();
                    showNoBrainsDialog();
                }
            } else if (round == 2) {
                if (sp.readInt("totalNoOfBrains") >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");

                    FragmentLevelTenDescription fragLevelTenDescription = new FragmentLevelTenDescription();
                    fragLevelTenDescription.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragLevelTenDescription);
                    transaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")-2);
                } else {
                    saveMe.dismiss();
                    showNoBrainsDialog();
                }
            } else if (round == 3) {
                if (sp.readInt("totalNoOfBrains") >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 3);
                    bundle.putString("levelResult", "win");

                    FragmentLevelTenDescription fragLevelTenDescription = new FragmentLevelTenDescription();
                    fragLevelTenDescription.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragLevelTenDescription);
                    transaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")-2);
                } else {
                    saveMe.dismiss();
                    showNoBrainsDialog();
                }
            }
            // Reached on every path. Dismissing a dialog that the short-balance branch already
            // dismissed has no further effect.
            saveMe.dismiss();
        });

        // Skipping a round costs 90 and stores 5 as totalLevelScore before moving on. Round 1 goes
        // to round 2's description, round 2 to round 3's, and round 3 straight to the passed
        // fragment. For example, 100 brains in round 1 leaves 10 and opens round 2.
        rlPassRound.setOnClickListener(v-> {
            if (round == 1) {
                if (sp.readInt("totalNoOfBrains") >= 90) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");

                    // The score is overwritten, not added to.
                    sp.savePreferences("totalLevelScore", 5);
                    FragmentLevelTenDescription fragLevelTenDescription = new FragmentLevelTenDescription();
                    fragLevelTenDescription.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragLevelTenDescription);
                    transaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")-90);
                } else {
                    saveMe.dismiss();
                    showNoBrainsDialog();
                }
            } else if (round == 2) {
                if (sp.readInt("totalNoOfBrains") >= 90) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 3);
                    bundle.putString("levelResult", "win");

                    sp.savePreferences("totalLevelScore", 5);
                    FragmentLevelTenDescription fragLevelTenDescription = new FragmentLevelTenDescription();
                    fragLevelTenDescription.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragLevelTenDescription);
                    transaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")-90);
                } else {
                    saveMe.dismiss();
                    showNoBrainsDialog();
                }
            } else if (round == 3) {
                if (sp.readInt("totalNoOfBrains") >= 90) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");

                    sp.savePreferences("totalLevelScore", 5);
                    FragmentLevelTenPassed fragLevelTenPassed = new FragmentLevelTenPassed();
                    fragLevelTenPassed.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragLevelTenPassed);
                    transaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")-90);
                } else {
                    saveMe.dismiss();
                    showNoBrainsDialog();
                }
            }
            saveMe.dismiss();
        });

        // Skipping the whole level costs 250 regardless of round and stores 75 as totalLevelScore
        // before showing the passed fragment. For example, with 300 brains, 50 remain.
        rlPassLevel.setOnClickListener(v-> {
            if (sp.readInt("totalNoOfBrains") >= 250) {
                Bundle bundle = new Bundle();
                bundle.putInt("levelRound", 2);
                bundle.putString("levelResult", "win");

                sp.savePreferences("totalLevelScore", 75);
                FragmentLevelTenPassed fragLevelTenPassed = new FragmentLevelTenPassed();
                fragLevelTenPassed.setArguments(bundle);

                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragPlaceholder, fragLevelTenPassed);
                transaction.commit();

                sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")-250);
            } else {
                saveMe.dismiss();
                showNoBrainsDialog();
            }

            saveMe.dismiss();
        });

        // Closes this dialog and opens the rewarded-ad dialog, where brains are earned by watching
        // a video.
        rlBuyBrains.setOnClickListener(v-> {
            saveMe.dismiss();
            showEarnBrainDialog();
        });

        saveMe.show();
    }

    /**
     * Starts an asynchronous rewarded-ad load that only updates mRewardedAd, with no UI change.
     * Callers therefore check the field for null at show time. The ad unit ID comes from the
     * reward_ads string resource.
     */
    public void loadVideoAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(getLifecycleActivity(), this.getLifecycleActivity().getResources().getString(R.string.reward_ads),
                adRequest, new RewardedAdLoadCallback(){
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mRewardedAd = null;

                    }
                });
    }

    /**
     * Opens the earn dialog with the watch button disabled and a loading spinner, then starts its
     * own rewarded load whose callbacks enable the button and update the prompt. This load and the
     * one from loadRewardedVideoAd both write mRewardedAd, so whichever finishes last sets the
     * field.
     */
    public void showEarnBrainDialog() {
        loadRewardedVideoAd();
        Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earn_brain_ad_dialog);

        TextView tvDialogBackHeading = dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = dialog.findViewById(R.id.tvEarnBrainsPrompt);
        Button btnDialogWatch = dialog.findViewById(R.id.btnDialogWatch);
        Button btnDialogClose = dialog.findViewById(R.id.btnDialogClose);
        ProgressBar videoLoadingProgressBar = dialog.findViewById(R.id.videoLoadingProgressBar);
        videoLoadingProgressBar.setVisibility(View.GONE);

        tvEarnBrainsPrompt.setText("Watch video to earn brains");
        btnDialogWatch.setText("Loading...");
        // Keeps the button inert until a load callback enables it.
        btnDialogWatch.setClickable(false);
        videoLoadingProgressBar.setVisibility(View.VISIBLE);
        tvEarnBrainsPrompt.setText("Video is loading, please wait.");

        Global.changeTextViewFont(this.getLifecycleActivity(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(this.getLifecycleActivity(), tvEarnBrainsPrompt, "quantify.ttf");
        Global.changeButtonTextFont(this.getLifecycleActivity(), btnDialogWatch, "quantify.ttf");
        Global.changeButtonTextFont(this.getLifecycleActivity(), btnDialogClose, "quantify.ttf");


        btnDialogClose.setOnClickListener(v-> {
            dialog.dismiss();
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(getLifecycleActivity(), this.getLifecycleActivity().getResources().getString(R.string.reward_ads),
                adRequest, new RewardedAdLoadCallback(){
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        videoLoadingProgressBar.setVisibility(View.GONE);
                        tvEarnBrainsPrompt.setText("Reward video loaded");
                        btnDialogWatch.setClickable(true);
                        btnDialogWatch.setText("Watch");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mRewardedAd = null;
                        // On failure the button is still enabled. A tap then finds mRewardedAd
                        // null and only starts another load, whose result does not refresh this
                        // dialog.
                        btnDialogWatch.setClickable(true);
                        videoLoadingProgressBar.setVisibility(View.GONE);
                        tvEarnBrainsPrompt.setText("Reward video not available");
                    }
                });

        // The field is cleared before showing so the same ad object cannot be shown twice. A later
        // tap waits for a new load instead.
        btnDialogWatch.setOnClickListener(v-> {
            if (mRewardedAd != null) {
                Activity activityContext = getLifecycleActivity();
                RewardedAd shownAd = mRewardedAd;
                mRewardedAd = null;
                shownAd.show(activityContext, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        Log.i("testing", "onRewarded");
                        int rewardAmount = rewardItem.getAmount();
                        Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());

                        // The amount comes from the ad network's reward item: earning 5 brains on
                        // a balance of 20 saves 25. A new load follows so the next tap can have an
                        // ad.
                        int addRewardAmount = sp.readInt("totalNoOfBrains") + rewardAmount;
                        sp.savePreferences("totalNoOfBrains", addRewardAmount);

                        showEarnedDialog();
                        loadRewardedVideoAd();
                    }
                });
            }else {
                loadRewardedVideoAd();
            }
        });

        // setOnClickListener makes a view clickable, so the button is disabled again here;
        // otherwise it would respond before the ad loads.
        btnDialogWatch.setClickable(false);
        dialog.show();

    }

    /**
     * Shows the held rewarded ad with the same crediting as the earn dialog, or starts a load if
     * none is held. Unlike the earn dialog, it leaves mRewardedAd set after showing. A
     * NullPointerException raised inside is only printed.
     */
    public void showRewardedVideo() {

        try {
            if (mRewardedAd != null) {
                Activity activityContext = getLifecycleActivity();
                mRewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        Log.i("testing", "onRewarded");
                        int rewardAmount = rewardItem.getAmount();
                        Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());

                        int addRewardAmount = sp.readInt("totalNoOfBrains") + rewardAmount;
                        sp.savePreferences("totalNoOfBrains", addRewardAmount);

                        showEarnedDialog();
                        loadRewardedVideoAd();
                    }
                });
            }else {
                loadRewardedVideoAd();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Confirms a reward by showing the layout, which closes on its button. The balance is already
     * saved before this is called.
     */
    public void showEarnedDialog() {
        Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earned_brain_dialog);

        Button btnDialogClose = dialog.findViewById(R.id.btnDialogClose);
        TextView tvDialogBackHeading = dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = dialog.findViewById(R.id.tvEarnBrainsPrompt);
        Global.changeTextViewFont(getContext(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getContext(), tvEarnBrainsPrompt, "quantify.ttf");

        Global.changeButtonTextFont(getContext(), btnDialogClose, "quantify.ttf");

        btnDialogClose.setOnClickListener(v-> {
            dialog.dismiss();
        });

        dialog.show();

    }

    /**
     * Delegates to loadVideoAds. It is used after a reward, or after a tap with no ad held, to
     * fetch the next rewarded ad.
     */
    private void loadRewardedVideoAd() {
        loadVideoAds();
    }

    /**
     * Loads an interstitial from the interstitial_ads resource and shows it as soon as it arrives.
     * On failure the field is cleared and nothing is shown.
     */
    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this.getLifecycleActivity(),this.getString(R.string.interstitial_ads), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        showInterstitial();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    public void showInterstitial() {
        // An ad can be shown only after a successful load has stored it.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this.getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    /**
     * Offers six products. Each row starts a purchase for its product ID only when billing has
     * reported ready, and the dialog closes either way. Credits arrive later through
     * onProductPurchased, not here.
     */
    public void shoppingDialog() {
        Dialog shop = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        shop.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        shop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shop.setContentView(R.layout.shopping);

        if (!readyToPurchase) {
            Debug.testingLog("Billing not initialized");
            shop.dismiss();
        }

        RelativeLayout rlItemOne = shop.findViewById(R.id.rlItemOne);
        RelativeLayout rlItemTwo = shop.findViewById(R.id.rlItemTwo);
        RelativeLayout rlItemThree = shop.findViewById(R.id.rlItemThree);
        RelativeLayout rlItemFour = shop.findViewById(R.id.rlItemFour);
        RelativeLayout rlItemFive = shop.findViewById(R.id.rlItemFive);
        RelativeLayout rlItemSix = shop.findViewById(R.id.rlItemSix);

        rlItemOne.setOnClickListener(v-> {
            if (readyToPurchase) {
                // readyToPurchase can only be true after the processor from initBillingSystem has
                // initialized, so bp is assigned whenever this line runs.
                bp.purchase(this.getLifecycleActivity(), "buy_10_brains");
                shop.dismiss();
                Debug.testingLog("Item One Purchasing PASSED");
            } else {
                Debug.testingLog("Item One Purchasing FAILED");
                shop.dismiss();
            }
        });

        rlItemTwo.setOnClickListener(v-> {
            if (readyToPurchase) {
                bp.purchase(this.getLifecycleActivity(), "buy_50_brains");
                shop.dismiss();
                Debug.testingLog("Item Two Purchasing PASSED");
            } else {
                Debug.testingLog("Item Two Purchasing FAILED");
                shop.dismiss();
            }
        });

        rlItemThree.setOnClickListener(v-> {
            if (readyToPurchase) {
                bp.purchase(this.getLifecycleActivity(), "buy_100_brains");
                shop.dismiss();
                Debug.testingLog("Item Three Purchasing PASSED");
            } else {
                Debug.testingLog("Item Three Purchasing FAILED");
                shop.dismiss();
            }
        });

        rlItemFour.setOnClickListener(v-> {
            if (readyToPurchase) {
                bp.purchase(this.getLifecycleActivity(), "buy_500_brains");
                shop.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            } else {
                Debug.testingLog("Item Four Purchasing FAILED");
                shop.dismiss();
            }
        });

        rlItemFive.setOnClickListener(v-> {
            if (readyToPurchase) {
                bp.purchase(this.getLifecycleActivity(), "buy_1000_brains");
                shop.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            } else {
                Debug.testingLog("Item Four Purchasing FAILED");
                shop.dismiss();
            }
        });

        rlItemSix.setOnClickListener(v-> {
            if (readyToPurchase) {
                bp.purchase(this.getLifecycleActivity(), "remove_ads");
                shop.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            } else {
                Debug.testingLog("Item Four Purchasing FAILED");
                shop.dismiss();
            }
        });

        shop.show();
    }


    /**
     * Tells the player the balance is too low. Outside touches are ignored, so it closes only
     * through its button.
     */
    public void showNoBrainsDialog() {
        Dialog backDialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        backDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        backDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        backDialog.setContentView(R.layout.dialog_bot_enough_brians);
        backDialog.setCanceledOnTouchOutside(false);

        TextView tvDialogBackHeading = backDialog.findViewById(R.id.tvDialogBackHeading);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvDialogBackHeading, "quantify.ttf");

        TextView tvNoBrainsPrompt = backDialog.findViewById(R.id.tvNoBrainsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvNoBrainsPrompt, "quantify.ttf");

        Button btnBackDialogClose = backDialog.findViewById(R.id.btnDialogClose);
        Global.changeButtonTextFont(this.getLifecycleActivity().getApplicationContext(), btnBackDialogClose, "quantify.ttf");

        btnBackDialogClose.setOnClickListener(close-> {
            backDialog.dismiss();
        });

        backDialog.show();
    }

}
