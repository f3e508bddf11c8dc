/*
 * Shows the failure screen of a three-round tap-answer level and offers ways to recover from it.
 * The fragment reads the failed round, a "fail" result and a reason code from its arguments to
 * fill in the labels. The player can then go home, restart the level activity, or open a save-me
 * dialog that spends stored brains to retry the round, skip the round or pass the whole level by
 * swapping another fragment into R.id.fragPlaceholder. The brain balance and the ad-free flag live
 * in AppSP under "totalNoOfBrains" and "noAds", and the rewarded-ad, earn-brains and in-app
 * purchase flows all add to that same balance. The preference helper must be obtained in
 * onViewCreated before any view is bound, because the labels and every dialog read it.
 */
package com.torlalin.brainskillgames.Fragments.Level_16;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.torlalin.brainskillgames.Level15TapAnswer;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.R;

/**
 * Fragment subclass from the app's own Fragments package; getLifecycleActivity() supplies the host
 * activity for intents, fragment transactions, ad loading and dialogs.
 */
public class Level15TapAnswerFailed extends Fragment {

    /**
     * Preference store for the brain balance, level score and ad flag; assigned in onViewCreated
     * and read by every click handler and dialog.
     */
    AppSP sp;
    /**
     * Billing processor created by initBillingSystem; the shop rows call purchase on it only after
     * readyToPurchase is true.
     */
    BillingProcessor bp;
    //Level Results
    private TextView tvRoundCount;

    private TextView tvYouCanDoIt;
    private TextView tvBrainsLeft;
    private Button btnRetry;
    private Button btnSaveMe;
    private Button btnHome;
    private RelativeLayout rlMainLayout;
    private TextView tvFail;
    private TextView tvFailReason;
    private TextView tvOopsTryAgain;

    //Reward ad
    RewardedAd mRewardedAd;
    /**
     * Interstitial loaded by InterstitialAd() and shown by showInterstitial(); it stays null until
     * a load succeeds and becomes null again after a failed load.
     */
    InterstitialAd mInterstitialAd;


    /**
     * Prefix put before the stored brain count, giving for example "You own: 12".
     */
    String youOwnPrefix = "You own: ";
    String tvRoundPrefixOne = "Round 1 of 3";
    String tvRoundPrefixTwo = "Round 2 of 3";
    String tvRoundPrefixThree = "Round 3 of 3";

    String timeOut = "Time is up!";
    String resultPromptWrongNumber = "You gave the wrong answer";
    String resultTimeOutPrompt = "You didn't answer in time";

    /**
     * Both start at -1 so that, without arguments, they match none of the branches in setBundle
     * and the fail labels keep their layout text.
     */
    int round=-1;
    int reason =-1;

    /**
     * Stays empty unless the arguments carry "levelResult"; setBundle fills the labels only when
     * it equals "fail".
     */
    String result = "";
    /**
     * Set to true only by onBillingInitialized; every shop item checks it before starting a
     * purchase.
     */
    private boolean readyToPurchase = false;
    /**
     * Creates the billing processor with a handler that credits purchases to the stored brain
     * balance. The availability check only shows a toast; the processor is still constructed when
     * the service is unavailable, and readyToPurchase stays false until initialization is
     * reported.
     */
    public void initBillingSystem(){
        //Initializing
        if (!BillingProcessor.isIabServiceAvailable(getLifecycleActivity().getApplicationContext())) {
            Toast.makeText(getLifecycleActivity().getApplicationContext(), "In-app billing service is unavailable", Toast.LENGTH_SHORT).show();
        }
        bp = new BillingProcessor(getLifecycleActivity().getApplicationContext(), "YOUR_LICENSE_KEY",Constants.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            // Each known product id adds its amount to "totalNoOfBrains" by reading the current
            // value and saving the sum; for example a balance of 40 plus "buy_50_brains" saves 90.
            // Unknown ids only log and change no balance.
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Debug.testingLog("productID: "+productId);
                // item one purchased
                if (productId.equals("buy_10_brains")){
                    int totalBrains = sp.readInt("totalNoOfBrains") + 10;
                    sp.savePreferences("totalNoOfBrains", totalBrains);
                    Debug.testingLog("Item One Purchased");
                }
                // item two purchased
                else if (productId.equals("buy_50_brains")){
                    int totalBrains = sp.readInt("totalNoOfBrains") + 50;
                    sp.savePreferences("totalNoOfBrains", totalBrains);
                    Debug.testingLog("Item Two Purchased");
                }
                // item three purchased
                else if (productId.equals("buy_100_brains")){
                    int totalBrains = sp.readInt("totalNoOfBrains") + 100;
                    sp.savePreferences("totalNoOfBrains", totalBrains);
                    Debug.testingLog("Item Three Purchased");
                }
                // item four purchased
                else if (productId.equals("buy_500_brains")){
                    int totalBrains = sp.readInt("totalNoOfBrains") + 500;
                    sp.savePreferences("totalNoOfBrains", totalBrains);
                    Debug.testingLog("Item Four Purchased");
                }
                // item five purchased
                else if (productId.equals("buy_1000_brains")){
                    int totalBrains = sp.readInt("totalNoOfBrains") + 1000;
                    sp.savePreferences("totalNoOfBrains", totalBrains);
                    Debug.testingLog("Item Five Purchased");
                }
                // item six purchased
                else if (productId.equals("remove_ads")){
                    // Ad removal stores the flag that onViewCreated checks, so later visits to
                    // this screen skip loading rewarded ads.
                    sp.savePreferences("noAds", true);
                    Debug.testingLog("Item Six Purchased");
                }

                else {
                    Debug.testingLog("PurchasedFailed!");
                }
            }

            // Restoring history only logs the owned products and subscriptions; it credits no
            // brains and sets no flag.
            @Override
            public void onPurchaseHistoryRestored() {
                Debug.testingLog("onPurchaseHistoryRestored");
                Debug.testingLog("onPurchaseHistoryRestored");
                for(String sku : bp.listOwnedProducts()){
                    Debug.testingLog("Owned Managed Product: " + sku);
                }
                for(String sku : bp.listOwnedSubscriptions()) {
                    Debug.testingLog("Owned Subscription: " + sku);
                }

            }

            // Errors are logged by code only; no state changes and readyToPurchase is not touched.
            @Override
            public void onBillingError(int i, Throwable throwable) {
                Debug.testingLog("onBillingError: " + Integer.toString(i));
            }

            // Marks billing ready, which unblocks the purchase calls in shoppingDialog.
            @Override
            public void onBillingInitialized() {
                Debug.testingLog("onBillingInitialized");
                readyToPurchase=true;
            }
        });

    }

    /**
     * Inflates the failure layout without attaching it; binding happens in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.level15_tap_answer_failed, container, false);
    }

    /**
     * Gets the preference helper first because initViews and setBundle read the brain balance from
     * it, then starts two rewarded-ad loads unless the ad-free flag is set.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        initViews(view);

        //Load reward ads
        if (!sp.readBool("noAds", false)) {
            // loadRewardedVideoAd only forwards to loadVideoAds, so two loads run here and the
            // later callback decides what mRewardedAd holds.
            loadVideoAds();
            loadRewardedVideoAd();

            Debug.testingLog("Ads are Showing");
        } else {
            Debug.testingLog("Ads are closed");
        }
    }
    /**
     * Binds the labels and buttons, applies the font, wires the three buttons and finally calls
     * setBundle, which needs all these views already found.
     */
    public void initViews(View view){

        rlMainLayout = view.findViewById(R.id.rlMainLayout);
        tvBrainsLeft = view.findViewById(R.id.tvBrainsLeft);
        // Every label here gets the same "quantify.ttf" font through Global with the application
        // context.
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsLeft, "quantify.ttf");
        tvOopsTryAgain = view.findViewById(R.id.tvOopsTryAgain);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvOopsTryAgain, "quantify.ttf");
        tvFail = view.findViewById(R.id.tvFail);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFail, "quantify.ttf");

        tvFailReason = view.findViewById(R.id.tvFailReason);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFailReason, "quantify.ttf");
        tvRoundCount= view.findViewById(R.id.tvRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundCount, "quantify.ttf");

        tvYouCanDoIt= view.findViewById(R.id.tvYouCanDoIt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvYouCanDoIt, "quantify.ttf");

        btnRetry = view.findViewById(R.id.btnRetry);
        btnSaveMe = view.findViewById(R.id.btnSaveMe);
        btnHome = view.findViewById(R.id.btnHome);
        // Shows the current balance; setBundle rewrites the same text for each matched fail case.
        tvBrainsLeft.setText(youOwnPrefix+sp.readInt("totalNoOfBrains"));

        // Home opens the menu activity and finishes the host; overridePendingTransition(0,0) turns
        // off the switch animation.
        btnHome.setOnClickListener(view1 -> {
            Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
            getLifecycleActivity().startActivity(intent);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0,0);
        });

        // Retry restarts the level as a fresh activity instead of replacing a fragment, so it
        // costs no brains.
        btnRetry.setOnClickListener(view1 -> {
            Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), Level15TapAnswer.class);
            getLifecycleActivity().startActivity(intent);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0,0);
        });

        // Save me opens the paid recovery options.
        btnSaveMe.setOnClickListener(view1 -> {
            saveMeDialog();
        });

        setBundle();
    }

    /**
     * Copies round, result and reason from the arguments and picks the labels. Reason 0 selects
     * the time-out prompt and reason 1 the wrong-answer prompt, while the round number picks
     * "Round N of 3"; for example round 2, "fail" and reason 1 shows "You gave the wrong answer"
     * and "Round 2 of 3". Any other combination, including missing arguments, leaves the labels as
     * initViews set them.
     */
    public void setBundle(){
        //Get the bundle and assign it to integer
        Bundle bundle = getArguments();
        if (bundle!=null){
            // Missing int keys read as 0 and a missing string as null, so the "fail".equals checks
            // below stay null-safe.
            round = bundle.getInt("levelRound");
            result = bundle.getString("levelResult");
            reason = bundle.getInt("roundFailReason");
            System.out.println("Bundle is not null");
        } else {
            System.out.println("Bundle is null");
        }

        //Show the failed round and the reason
        if (round == 1 && "fail".equals(result) && reason == 0) {
            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            // Each matched case hides the separate reason label and puts the prompt into tvFail
            // instead.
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
     * Builds the save-me dialog with three paid options and a buy-brains row. Each paid option
     * checks the stored balance against its price (2 to retry the round, 90 to pass the round, 250
     * to pass the level). On success it replaces the fragment in R.id.fragPlaceholder and deducts
     * the price; otherwise it swaps this dialog for the not-enough-brains dialog.
     */
    public void saveMeDialog() {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        // A transparent window background lets the layout draw its own shape over the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_me_dialog);
        // Touching outside does not close it, so the player leaves only through an option.
        dialog.setCanceledOnTouchOutside(false);

        //Load reward ads
        loadVideoAds();

        // A rewarded ad was requested just above so the buy-brains row may already find one
        // loaded; this label shows the balance as "Total: N".
        TextView tvBrainsCount = dialog.findViewById(R.id.tvBrainsCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsCount, "quantify.ttf");
        tvBrainsCount.setText("Total: "+sp.readInt("totalNoOfBrains"));
        //Set All clickable items
        //Title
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

        // Retry round costs 2 brains and sends the player back to the description screen of the
        // same round. Round 1 passes result "new", rounds 2 and 3 pass "win"; the description
        // fragment receives these as they are.
        rlRetryRound.setOnClickListener(view12 -> {
            if (round == 1) {
                // Example: with 5 brains the retry opens the description and saves 3; with 1 brain
                // nothing is spent and the no-brains dialog appears.
                if (sp.readInt("totalNoOfBrains") >= 2) {
                    //Show next fragment

                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 1);
                    bundle.putString("levelResult", "new");
                    Level15TapAnswerDescription level15TapAnswerDescription = new Level15TapAnswerDescription();
                    level15TapAnswerDescription.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, level15TapAnswerDescription);
                    fragmentTransaction.commit();

                    //Save data to shared preference
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    // On the shortfall path this dialog is closed first so only the no-brains
                    // dialog remains.
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            } else if (round == 2) {

                if (sp.readInt("totalNoOfBrains") >= 2) {
                    //Show next fragment

                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");
                    Level15TapAnswerDescription level15TapAnswerDescription = new Level15TapAnswerDescription();
                    level15TapAnswerDescription.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, level15TapAnswerDescription);
                    fragmentTransaction.commit();

                    //Save data to shared preference
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            } else if (round == 3) {

                if (sp.readInt("totalNoOfBrains") >= 2) {
                    //Show next fragment

                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 3);
                    bundle.putString("levelResult", "win");
                    Level15TapAnswerDescription level15TapAnswerDescription = new Level15TapAnswerDescription();
                    level15TapAnswerDescription.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, level15TapAnswerDescription);
                    fragmentTransaction.commit();

                    //Save data to shared preference
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }

            // Runs after every branch, so the save-me dialog also closes after a successful retry;
            // with a round outside 1 to 3 the click only closes it.
            dialog.dismiss();
        });
        // Pass round costs 90 brains, stores a level score of 5 and moves on: rounds 1 and 2 open
        // the description of the next round, while round 3 goes straight to the passed fragment.
        rlPassRound.setOnClickListener(view13 -> {
            if (round == 1) {

                // Example: 95 brains in round 1 leads to round 2, a saved score of 5 and a balance
                // of 5.
                if (sp.readInt("totalNoOfBrains") >= 90) {
                    //Show next fragment

                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");

                    // 1 * 5 evaluates to 5 and overwrites "totalLevelScore" rather than adding to
                    // it.
                    int totalLevelScore = 1 * 5;
                    sp.savePreferences("totalLevelScore", totalLevelScore);
                    Level15TapAnswerDescription level15TapAnswerDescription = new Level15TapAnswerDescription();
                    level15TapAnswerDescription.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, level15TapAnswerDescription);
                    fragmentTransaction.commit();

                    //Save data to shared preference
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            } else if (round == 2) {

                if (sp.readInt("totalNoOfBrains") >= 90) {
                    //Show next fragment

                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 3);
                    bundle.putString("levelResult", "win");

                    int totalLevelScore = 1 * 5;
                    sp.savePreferences("totalLevelScore", totalLevelScore);

                    Level15TapAnswerDescription level15TapAnswerDescription = new Level15TapAnswerDescription();
                    level15TapAnswerDescription.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, level15TapAnswerDescription);
                    fragmentTransaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            } else if (round == 3) {
                if (sp.readInt("totalNoOfBrains") >= 90) {
                    //Show next fragment

                    Bundle bundle = new Bundle();
                    // The passed fragment receives levelRound 2 and result "win" here, the same
                    // arguments that pass level sends.
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");
                    //Save data to shared preference
                    int totalLevelScore = 1 * 5;
                    sp.savePreferences("totalLevelScore", totalLevelScore);
                    Level15TapAnswerPassed level15TapAnswerPassed = new Level15TapAnswerPassed();
                    level15TapAnswerPassed.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, level15TapAnswerPassed);
                    fragmentTransaction.commit();

                    // Deducted after the transaction is committed, within the same click.
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }

            dialog.dismiss();
        });
        // Pass level ignores the round, costs 250 brains and opens the passed fragment directly.
        rlPassLevel.setOnClickListener(view14 -> {
            if (sp.readInt("totalNoOfBrains") >= 250) {

                Bundle bundle = new Bundle();
                bundle.putInt("levelRound", 2);
                bundle.putString("levelResult", "win");

                // 15 * 5 stores a level score of 75, replacing any earlier value.
                int totalLevelScore = 15 * 5;
                sp.savePreferences("totalLevelScore", totalLevelScore);
                Level15TapAnswerPassed level15TapAnswerPassed = new Level15TapAnswerPassed();
                level15TapAnswerPassed.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, level15TapAnswerPassed);
                fragmentTransaction.commit();

                // Example: 300 brains leaves 50 after passing the level.
                sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")-250);
            } else {
                dialog.dismiss();
                showNoBrainsDialog();
            }
            dialog.dismiss();
        });
        // Buying brains here means watching a rewarded video; the save-me dialog closes before the
        // earn dialog opens.
        rlBuyBrains.setOnClickListener(view15 -> {
            dialog.dismiss();
            showEarnBrainDialog();
        });

        dialog.show();
    }

    /**
     * Requests a rewarded ad with the unit id from string resources; success stores it in
     * mRewardedAd and failure clears it, so callers check the field for null before showing.
     */
    public void loadVideoAds() {

        // load Reward AD
        AdRequest afAdRequest = new AdRequest.Builder().build();
        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads), afAdRequest,
                new RewardedAdLoadCallback() {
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
     * Opens the earn-brains dialog in a loading state and starts its own rewarded-ad load whose
     * callbacks update the dialog: on success the Watch button becomes usable, on failure the
     * prompt reports that no video is available. Tapping Watch shows the ad and credits its reward
     * amount to the stored balance.
     */
    public void showEarnBrainDialog() {
        // This extra load runs alongside the one below; both write mRewardedAd and whichever
        // finishes last is kept.
        loadRewardedVideoAd();
        final Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the save-me dialog, an outside tap closes this one; pending load callbacks still
        // write mRewardedAd afterwards.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earn_brain_ad_dialog);

        TextView tvDialogBackHeading = dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = dialog.findViewById(R.id.tvEarnBrainsPrompt);
        Button btnDialogWatch = dialog.findViewById(R.id.btnDialogWatch);
        Button btnDialogClose = dialog.findViewById(R.id.btnDialogClose);
        final ProgressBar videoLoadingProgressBar;
        videoLoadingProgressBar = dialog.findViewById(R.id.videoLoadingProgressBar);
        videoLoadingProgressBar.setVisibility(View.GONE);

        tvEarnBrainsPrompt.setText("Watch video to earn brains");
        // Loading state: the button is disabled and the spinner shown until a load callback runs.
        btnDialogWatch.setText("Loading...");
        btnDialogWatch.setClickable(false);
        videoLoadingProgressBar.setVisibility(View.VISIBLE);
        tvEarnBrainsPrompt.setText("Video is loading, please wait.");
        //Setting fonts
        Global.changeTextViewFont(getLifecycleActivity(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity(), tvEarnBrainsPrompt, "quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogWatch, "quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogClose, "quantify.ttf");

        btnDialogClose.setOnClickListener(view -> {
            dialog.dismiss();
        });
        //load
        AdRequest afAdRequest = new AdRequest.Builder().build();
        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads), afAdRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        mRewardedAd = null;
                        // The button becomes tappable even though no ad is stored, so a tap
                        // reaches the else branch of the Watch handler and requests a new load.
                        btnDialogWatch.setClickable(true);
                        videoLoadingProgressBar.setVisibility(View.GONE);
                        tvEarnBrainsPrompt.setText("Reward video not available");
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        //Hide loading item
                        videoLoadingProgressBar.setVisibility(View.GONE);
                        tvEarnBrainsPrompt.setText("Reward video loaded");
                        btnDialogWatch.setClickable(true);
                        btnDialogWatch.setText("Watch");
                    }
                });

        // The field is copied and cleared before show so a repeated tap cannot show the same ad
        // object a second time.
        btnDialogWatch.setOnClickListener(view -> {
            if (mRewardedAd != null) {
                Activity activityContext = getLifecycleActivity();
                RewardedAd shownAd = mRewardedAd;
                mRewardedAd = null;
                shownAd.show(activityContext, rewardItem -> {
                    Log.i("testing", "onRewarded");
                    // Handle the reward.
                    int rewardAmount = rewardItem.getAmount();
                    Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());

                    // The reward is added to the stored balance; for example an amount of 5 with
                    // 20 stored saves 25. Then the earned dialog appears and a new ad is requested
                    // for the next tap.
                    rewardAmount += sp.readInt("totalNoOfBrains");
                    sp.savePreferences("totalNoOfBrains", rewardAmount);
                    showEarnedDialog();
                    //Reward Ads
                    loadRewardedVideoAd();
                });
            } else {
                // Without a loaded ad the tap only starts another load; it does not change the
                // dialog text.
                loadRewardedVideoAd();
            }
        });
        // setOnClickListener makes a view clickable, so the button is disabled again here to keep
        // it inert until a load callback enables it.
        btnDialogWatch.setClickable(false);
        dialog.show();
    }

    /**
     * Shows the stored rewarded ad and credits its reward the same way as the Watch button, but
     * leaves mRewardedAd set while the ad shows; with no ad it starts a load instead.
     */
    public void showRewardedVideo() {
        try {
            if (mRewardedAd != null) {
                Activity activityContext = getLifecycleActivity();
                mRewardedAd.show(activityContext, rewardItem -> {
                    Log.i("testing", "onRewarded");
                    // Handle the reward.
                    int rewardAmount = rewardItem.getAmount();
                    Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());

                    rewardAmount += sp.readInt("totalNoOfBrains");
                    sp.savePreferences(("totalNoOfBrains"), rewardAmount);

                    showEarnedDialog();

                    //Reward Ads
                    loadRewardedVideoAd();
                });
            } else {
                loadRewardedVideoAd();
            }
        } catch (NullPointerException e) {
            // A NullPointerException from the show path is printed and swallowed, so the caller
            // continues without a reward.
            e.printStackTrace();
        }
    }

    /**
     * Confirmation dialog with a close button; it shows no amount, because the reward callback has
     * already saved the balance.
     */
    public void showEarnedDialog() {
        final Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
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
        btnDialogClose.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Single entry point for reloading; it does nothing beyond loadVideoAds.
     */
    private void loadRewardedVideoAd() {
        loadVideoAds();
    }

    /**
     * Loads an interstitial with the unit id from string resources into mInterstitialAd, replacing
     * or clearing it according to the result.
     */
    public void InterstitialAd() {
        //InterstitialAd
        AdRequest afAdRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), afAdRequest, new InterstitialAdLoadCallback() {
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
    /**
     * Shows the interstitial only when a load has succeeded; otherwise it prints a message and
     * nothing is displayed.
     */
    public void showInterstitial() {
        //InterstitialAd
        if (mInterstitialAd != null) {
            Activity activityContext = getLifecycleActivity();
            mInterstitialAd.show(activityContext);
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    /**
     * Shop dialog with six items; each row starts a purchase of its product id when billing is
     * ready and closes the dialog in both cases. Crediting happens later in onProductPurchased,
     * not here.
     */
    public void shoppingDialog() {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.shopping);

        // Without initialized billing, every row below only logs and closes the dialog, without
        // calling bp.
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
        // Row one buys 10 brains; rows two to five buy 50, 100, 500 and 1000, and row six buys ad
        // removal.
        rlItemOne.setOnClickListener(view -> {

            if (readyToPurchase) {
                // 10 brains
                bp.purchase(getLifecycleActivity(), "buy_10_brains");
                dialog.dismiss();
                Debug.testingLog("Item One Purchasing PASSED");
            } else {
                Debug.testingLog("Item One Purchasing FAILED");
                dialog.dismiss();
            }

        });
        rlItemTwo.setOnClickListener(view -> {

            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_50_brains");
                //purchase 50 brains
                dialog.dismiss();
                Debug.testingLog("Item Two Purchasing PASSED");
            } else {
                Debug.testingLog("Item Two Purchasing FAILED");
                dialog.dismiss();
            }
        });
        rlItemThree.setOnClickListener(view -> {

            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_100_brains");
                //purchase 100 brains
                dialog.dismiss();
                Debug.testingLog("Item Three Purchasing PASSED");
            } else {
                Debug.testingLog("Item Three Purchasing FAILED");
                dialog.dismiss();
            }

        });
        rlItemFour.setOnClickListener(view -> {

            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_500_brains");
                //purchase 500 brains
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            } else {
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });
        rlItemFive.setOnClickListener(view -> {

            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_1000_brains");
                //purchase 1000 brains
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            } else {
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });
        rlItemSix.setOnClickListener(view -> {

            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "remove_ads");
                //purchase ad removal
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
     * Tells the player the balance is too small for the chosen option; it can only be closed with
     * its button, since outside touches are ignored.
     */
    public void showNoBrainsDialog() {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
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
        btnDialogClose.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();
    }
}
