/*
 * Runs the screen shown after a failed round of level two: it reads the round number, result and
 * fail reason from the fragment arguments and picks the matching message and round label. The
 * player's "brains" balance, stored in AppSP under "totalNoOfBrains", is shared by every path
 * here. The Save Me dialog spends 2, 90 or 250 brains to swap a description or passed fragment
 * into fragPlaceholder. Rewarded videos add the ad's reward amount, and the billing handler
 * credits purchased packs. An interstitial is loaded and shown on view creation unless the "noAds"
 * flag is set.
 */
package com.torlalin.brainskillgames.Fragments.LevelTwo;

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
import com.torlalin.brainskillgames.LevelTapNumbersByOrder;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.R;

/**
 * Holds the view references, the ad objects and the billing processor for one failed-round screen;
 * the round, reason and result fields set by setBundle also decide what the Save Me buttons do.
 */
public class FragmentLevelTwoFailed extends Fragment {

    private RelativeLayout rlMainLayout;
    /**
     * Each of these is looked up in initViews and given the quantify.ttf font there; setBundle
     * later writes the fail message and round label into tvFail and tvRoundCount.
     */
    private TextView tvBrainsLeft, tvOopsTryAgain, tvFail, tvFailReason, tvRoundCount, tvYouCanDoIt;
    private Button btnRetry, btnSaveMe, btnHome;
    /**
     * Preference wrapper assigned in onViewCreated before initViews runs, because initViews and
     * every dialog read or write the brain balance through it.
     */
    AppSP sp;

    /**
     * Filled only by the interstitial load callback and set to null when loading fails, so
     * showInterstitial acts only after a successful load.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Shared by loadVideoAds, showEarnBrainDialog and showRewardedVideo; null means no rewarded ad
     * is ready, and each show path either clears it or starts a new load.
     */
    RewardedAd mRewardedAd;

    /**
     * Prefix for the balance line, e.g. a stored balance of 12 renders as "You own: 12".
     */
    String youOwnPrefix = "You own: ";
    /**
     * Round labels and fail messages that setBundle picks from by round number and fail reason.
     */
    String tvRoundPrefixOne = "Round 1 of 2";
    String tvRoundPrefixTwo = "Round 2 of 2";
    String timeOut = "Time is up!";
    String resultPromptWrongNumber = "You tapped the wrong number";
    String resultTimeOutPrompt = "You didn't tap any number in time";

    /**
     * Sentinel -1 until setBundle reads the arguments; with no arguments none of the four
     * setBundle branches match, and the retry and pass-round handlers fall through to a plain
     * dismiss.
     */
    int round = -1;
    int reason = -1;
    /**
     * Empty by default; setBundle compares with "fail".equals(result), so a missing or null
     * levelResult just fails the check instead of throwing.
     */
    String result = "";

    // BILLING ADAPTER METHODS BELOW THIS LINE
    BillingProcessor bp;
    /**
     * Becomes true only in onBillingInitialized; every shop row checks it before starting a
     * purchase.
     */
    private boolean readyToPurchase = false;

    /**
     * Builds the BillingProcessor whose handler credits purchases; the availability check only
     * shows a toast, and the processor is created in either case.
     */
    public void initBillingSystem() {

        if (!BillingProcessor.isIabServiceAvailable(getLifecycleActivity().getApplicationContext()))  {
            Toast.makeText(getLifecycleActivity().getApplicationContext(),"In-app billing service is unavailable",Toast.LENGTH_SHORT).show();
        }
        // The handler's callbacks arrive from the billing library; onBillingInitialized is what
        // enables purchases through readyToPurchase.
        bp = new BillingProcessor(getLifecycleActivity().getApplicationContext(), "YOUR_LICENSE_KEY", Constants.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Debug.testingLog("productID: " + productId);
                // Each brain pack reads the current balance, adds the pack size and saves it, e.g.
                // 30 brains plus buy_50_brains stores 80; an unmatched product id changes nothing
                // and only logs.
                if (productId.equals("buy_10_brains")){
                    int i = sp.readInt("totalNoOfBrains") + 10;
                    sp.savePreferences("totalNoOfBrains", i);
                    Debug.testingLog("Item One Purchased");
                }else if (productId.equals("buy_50_brains")){
                    int i = sp.readInt("totalNoOfBrains") + 50;
                    sp.savePreferences("totalNoOfBrains", i);
                    Debug.testingLog("Item Two Purchased");
                }else if (productId.equals("buy_100_brains")){
                    int i = sp.readInt("totalNoOfBrains") + 100;
                    sp.savePreferences("totalNoOfBrains", i);
                    Debug.testingLog("Item Three Purchased");
                }else if (productId.equals("buy_500_brains")){
                    int i = sp.readInt("totalNoOfBrains") + 500;
                    sp.savePreferences("totalNoOfBrains", i);
                    Debug.testingLog("Item Four Purchased");
                }else if (productId.equals("buy_1000_brains")){
                    int i = sp.readInt("totalNoOfBrains") + 1000;
                    sp.savePreferences("totalNoOfBrains", i);
                    Debug.testingLog("Item Five Purchased");
                }else if (productId.equals("remove_ads")){
                    // Sets the flag onViewCreated reads, so the interstitial is skipped on later
                    // visits to this screen.
                    sp.savePreferences("noAds", true);
                    Debug.testingLog("Item Six Purchased");
                }else {
                    Debug.testingLog("PurchasedFailed!");
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Debug.testingLog("onPurchaseHistoryRestored");
                Debug.testingLog("onPurchaseHistoryRestored");
                // Lists owned products and subscriptions from the processor after a restore, for
                // logging only; no balance is changed here.
                for(String sku : bp.listOwnedProducts())
                    Debug.testingLog("Owned Managed Product: " + sku);
                for(String sku : bp.listOwnedSubscriptions())
                    Debug.testingLog("Owned Subscription: " + sku);
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Debug.testingLog("onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                Debug.testingLog("onBillingInitialized");
                // Opens the purchase gate used by the shopping dialog's six rows.
                readyToPurchase = true;
            }
        });
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // Inflates with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.frag_level_two_failed, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before initViews, which reads the brain balance from sp for the "You own"
        // line.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // Defaults to false, so ads are shown unless a remove_ads purchase has saved true.
        boolean adStatus = sp.readBool("noAds",false);
        initViews(view);
        if(!adStatus) {
            // Starts an asynchronous load; its callback calls showInterstitial once the ad
            // arrives, while the direct call below shows an ad only if mInterstitialAd already
            // holds one and otherwise just logs "not showing".
            InterstitialAd();
            showInterstitial();
            Debug.testingLog("Ads are Showing");
        }
        else Debug.testingLog("Ads are closed");
    }

    /**
     * Finds the views, applies the font, fills the balance, wires the three buttons and calls
     * setBundle last, since setBundle writes into tvFail, tvFailReason and tvRoundCount, which
     * must already be looked up.
     */
    public void initViews(View view) {

        rlMainLayout = (RelativeLayout) view.findViewById(R.id.rlMainLayout);
        tvBrainsLeft = (TextView) view.findViewById(R.id.tvBrainsLeft);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsLeft,"quantify.ttf");
        tvOopsTryAgain = (TextView) view.findViewById(R.id.tvOopsTryAgain);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvOopsTryAgain,"quantify.ttf");
        tvFail = (TextView) view.findViewById(R.id.tvFail);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFail,"quantify.ttf");
        tvFailReason = (TextView) view.findViewById(R.id.tvFailReason);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFailReason,"quantify.ttf");
        tvRoundCount = (TextView) view.findViewById(R.id.tvRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundCount,"quantify.ttf");
        tvYouCanDoIt = (TextView) view.findViewById(R.id.tvYouCanDoIt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvYouCanDoIt,"quantify.ttf");
        tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));

        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        btnSaveMe = (Button) view.findViewById(R.id.btnSaveMe);
        btnHome = (Button) view.findViewById(R.id.btnHome);

        // Home opens the menu activity and finishes the host activity;
        // overridePendingTransition(0, 0) removes the switch animation.
        btnHome.setOnClickListener(view1 -> {
            Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
            getLifecycleActivity().startActivity(intent);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);
        });

        // Retry restarts the LevelTapNumbersByOrder activity from scratch instead of replacing
        // this fragment, and finishes the current host.
        btnRetry.setOnClickListener(view1 -> {
            Intent retry = new Intent(getLifecycleActivity().getApplicationContext(), LevelTapNumbersByOrder.class);
            getLifecycleActivity().startActivity(retry);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);
        });

        // Save Me is the only button that stays inside this activity, spending brains through
        // saveMeDialog.
        btnSaveMe.setOnClickListener(view1 -> saveMeDialog());
        setBundle();
    }

    /**
     * Copies the arguments into round, result and reason, then picks the message by reason and the
     * round label by round number.
     */
    public void setBundle() {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so arguments without roundFailReason
            // count as reason 0 and get the time-out message.
            round = bundle.getInt("levelRound");
            result = bundle.getString("levelResult");
            reason = bundle.getInt("roundFailReason");
            System.out.println("Bundle is not null");
        }
        else{
            System.out.println("Bundle is null");
        }

        // Reason 0 means the time-out text and reason 1 the wrong-number text, e.g. round 2,
        // "fail", reason 1 shows "You tapped the wrong number" and "Round 2 of 2"; any other
        // combination, such as result "win", leaves the layout's default texts and keeps
        // tvFailReason visible.
        if (round == 1 && "fail".equals(result) && reason == 0){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixOne);
        }else if (round == 2 && "fail".equals(result) && reason == 0){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixTwo);
        }else if (round == 1 && "fail".equals(result) && reason == 1){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixOne);
        }else if (round == 2 && "fail".equals(result) && reason == 1){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixTwo);
        }
    }

    /**
     * Builds a full-screen dialog with a transparent window background; the title feature must be
     * requested before setContentView, and outside touches are ignored so only the rows close it.
     */
    public void saveMeDialog() {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_me_dialog);
        dialog.setCanceledOnTouchOutside(false);
        // Starts loading a rewarded ad into mRewardedAd as soon as the dialog opens.
        loadVideoAds();

        TextView tvBrainsCount = (TextView) dialog.findViewById(R.id.tvBrainsCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsCount,"quantify.ttf");
        // Shows the balance as e.g. "Total: 45", read once when the dialog is built.
        tvBrainsCount.setText("Total: " + sp.readInt("totalNoOfBrains"));

        TextView tvRetryRoundsPrompt = (TextView) dialog.findViewById(R.id.tvRetryRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRetryRoundsPrompt,"quantify.ttf");
        TextView tvPassRoundsPrompt = (TextView) dialog.findViewById(R.id.tvPassRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassRoundsPrompt,"quantify.ttf");
        TextView tvPassLevelPrompt = (TextView) dialog.findViewById(R.id.tvPassLevelPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassLevelPrompt,"quantify.ttf");

        RelativeLayout rlRetryRound = (RelativeLayout) dialog.findViewById(R.id.rlRetryRound);
        RelativeLayout rlPassRound = (RelativeLayout) dialog.findViewById(R.id.rlPassRound);
        RelativeLayout rlPassLevel = (RelativeLayout) dialog.findViewById(R.id.rlPassLevel);
        RelativeLayout rlBuyBrains = (RelativeLayout) dialog.findViewById(R.id.rlBuyBrains);

        // SAVE ME: RETRY ROUND CLICK HERE
        rlRetryRound.setOnClickListener(v -> {
            // Retry costs 2 brains: round 1 reopens the description with levelRound 1 and "new",
            // round 2 with levelRound 2 and "win"; e.g. a balance of 5 becomes 3, while a balance
            // of 1 closes this dialog and opens the not-enough-brains dialog.
            if (round == 1) {
                if (sp.readInt("totalNoOfBrains") >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 1);
                    bundle.putString("levelResult", "new");
                    FragmentLevelTwoDiscription fragLevelOneDiscription = new FragmentLevelTwoDiscription();
                    fragLevelOneDiscription.setArguments(bundle);
                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragLevelOneDiscription);
                    transaction.commit();

                    // The cost is subtracted after the transaction is committed; commit only
                    // schedules the swap, so the balance read here is still the one checked above.
                    int nan = sp.readInt("totalNoOfBrains") - 2;
                    sp.savePreferences("totalNoOfBrains", nan);

                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }else if (round == 2){
                if (sp.readInt("totalNoOfBrains") >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");
                    FragmentLevelTwoDiscription fragLevelOneDiscription = new FragmentLevelTwoDiscription();
                    fragLevelOneDiscription.setArguments(bundle);
                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragLevelOneDiscription);
                    transaction.commit();

                    int nan = sp.readInt("totalNoOfBrains") - 2;
                    sp.savePreferences("totalNoOfBrains", nan);

                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            // Runs on every path, so the dialog also closes when round is neither 1 nor 2 and
            // nothing else happened.
            dialog.dismiss();
        });

        // SAVE ME: PASS ROUND CLICK HERE
        rlPassRound.setOnClickListener(v -> {
            // Passing a round costs 90 brains and writes totalLevelScore as 5; round 1 moves to
            // the description for round 2, while round 2 goes straight to the passed fragment.
            // E.g. 100 brains leaves 10.
            if (round == 1){
                if (sp.readInt("totalNoOfBrains") >= 90){
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");
                    // Overwrites totalLevelScore with a fixed 5 rather than adding to the stored
                    // value.
                    sp.savePreferences("totalLevelScore", 5);
                    FragmentLevelTwoDiscription fragLevelOneDiscription = new FragmentLevelTwoDiscription();
                    fragLevelOneDiscription.setArguments(bundle);
                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragLevelOneDiscription);
                    transaction.commit();


                    int nan = sp.readInt("totalNoOfBrains") - 90;
                    sp.savePreferences("totalNoOfBrains", nan);


                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }else if (round == 2){
                if (sp.readInt("totalNoOfBrains") >= 90){
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);
                    FragmentLevelTwoPassed fragLevelOnePassed = new FragmentLevelTwoPassed();
                    fragLevelOnePassed.setArguments(bundle);
                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragLevelOnePassed);
                    transaction.commit();


                    int nan = sp.readInt("totalNoOfBrains") - 90;
                    sp.savePreferences("totalNoOfBrains", nan);


                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            dialog.dismiss();
        });

        // SAVE ME: PASS LEVEL CLICK HERE
        rlPassLevel.setOnClickListener(v -> {
            // Passing the whole level costs 250 brains whatever the current round, stores
            // totalLevelScore 50 and opens the passed fragment; e.g. 260 brains leaves 10.
            if (sp.readInt("totalNoOfBrains") >= 250){
                Bundle bundle = new Bundle();
                bundle.putInt("levelRound", 2);
                bundle.putString("levelResult", "win");
                sp.savePreferences("totalLevelScore", 50);
                FragmentLevelTwoPassed fragLevelOnePassed = new FragmentLevelTwoPassed();
                fragLevelOnePassed.setArguments(bundle);
                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragPlaceholder, fragLevelOnePassed);
                transaction.commit();

                int nan = sp.readInt("totalNoOfBrains") - 250;
                sp.savePreferences("totalNoOfBrains", nan);


            }else {
                dialog.dismiss();
                showNoBrainsDialog();
            }
            dialog.dismiss();
        });

        // SAVE ME: BUY BRAINS
        rlBuyBrains.setOnClickListener(view -> {
            dialog.dismiss();
            showEarnBrainDialog();
        });
        dialog.show();
    }

    // Loads the rewarded video ad used by the save me dialog
    public void loadVideoAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                    }
                });
    }

    /**
     * Starts the shared preload, then runs its own load whose callbacks update this dialog;
     * whichever load finishes last decides what mRewardedAd holds.
     */
    public void showEarnBrainDialog() {

        loadRewardedVideoAd();
        final Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earn_brain_ad_dialog);

        TextView tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = (TextView) dialog.findViewById(R.id.tvEarnBrainsPrompt);
        Button btnDialogWatch = (Button) dialog.findViewById(R.id.btnDialogWatch);
        Button btnDialogClose = (Button) dialog.findViewById(R.id.btnDialogClose);
        ProgressBar videoLoadingProgressBar = (ProgressBar) dialog.findViewById(R.id.videoLoadingProgressBar);

        // Net effect of these lines is a visible progress bar, the "Video is loading, please
        // wait." prompt and an unclickable "Loading..." button until a load callback runs.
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

        btnDialogClose.setOnClickListener(v -> dialog.dismiss());

        AdRequest adRequest = new AdRequest.Builder().build();

        // The failure callback hides the progress bar and shows "Reward video not available";
        // success hides it, shows "Reward video loaded" and labels the button "Watch".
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
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        videoLoadingProgressBar.setVisibility(View.GONE);
                        tvEarnBrainsPrompt.setText("Reward video loaded");
                        btnDialogWatch.setClickable(true);
                        btnDialogWatch.setText("Watch");
                    }
                });

        // The ad is moved into a local and the field cleared before show, so one loaded ad cannot
        // be shown twice; the reward adds its amount, e.g. 20 brains plus 5 becomes 25, then opens
        // the earned dialog and preloads the next ad. With no ad ready a click only starts another
        // load.
        btnDialogWatch.setOnClickListener(v -> {
            if (mRewardedAd != null) {

                RewardedAd shownAd = mRewardedAd;
                mRewardedAd = null;
                shownAd.show(getLifecycleActivity(), rewardItem -> {
                    Log.i("testing", "onRewarded");

                    int getReward = rewardItem.getAmount();
                    Log.i("testing", "rewardItem.getAmount(): "+ rewardItem.getAmount());

                    int brains = sp.readInt("totalNoOfBrains") + getReward;
                    sp.savePreferences("totalNoOfBrains", brains);
                    showEarnedDialog();
                    loadRewardedVideoAd();
                });

            } else {
                loadRewardedVideoAd();
            }
        });
        // setOnClickListener makes a view clickable, so this call disables the button again until
        // a load callback enables it.
        btnDialogWatch.setClickable(false);
        dialog.show();
    }

    /**
     * Same reward flow as the dialog's Watch button, but it keeps mRewardedAd set while showing; a
     * NullPointerException raised while showing is caught and printed instead of propagating.
     */
    public void showRewardedVideo() {
        try {
            if (mRewardedAd != null) {

                mRewardedAd.show(getLifecycleActivity(), rewardItem -> {
                    Log.i("testing", "onRewarded");

                    int getReward = rewardItem.getAmount();
                    Log.i("testing", "rewardItem.getAmount(): "+ rewardItem.getAmount());

                    int brains = sp.readInt("totalNoOfBrains") + getReward;
                    sp.savePreferences("totalNoOfBrains", brains);
                    showEarnedDialog();
                    loadRewardedVideoAd();
                });

            } else {
                loadRewardedVideoAd();
            }
        }catch (NullPointerException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Confirmation dialog after a reward is credited; outside touches or its close button dismiss
     * it.
     */
    public void showEarnedDialog(){
        final Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earned_brain_dialog);

        Button btnDialogClose = (Button) dialog.findViewById(R.id.btnDialogClose);
        TextView tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = (TextView) dialog.findViewById(R.id.tvEarnBrainsPrompt);
        Global.changeTextViewFont(getContext(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getContext(), tvEarnBrainsPrompt, "quantify.ttf");
        Global.changeButtonTextFont(getContext(), btnDialogClose, "quantify.ttf");

        btnDialogClose.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Alias for loadVideoAds used after rewards and on clicks with no ad ready.
     */
    private void loadRewardedVideoAd(){
        loadVideoAds();
    }

    // Loads the interstitial ad
    public void InterstitialAd(){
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
     * Shows only an ad already stored by the load callback; otherwise it just logs.
     */
    public void showInterstitial(){
        if(mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        }
        else {
            System.out.println("interstitial, not showing");
        }
    }

    /**
     * Six rows start purchases for the same product ids that onProductPurchased credits; balances
     * change only in that handler, never here.
     */
    public void shoppingDialog() {
        final Dialog dialog = new Dialog(getContext() , android.R.style.Theme_Holo_Light_NoActionBar);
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

        // Every row dismisses the dialog whether or not billing is ready; without readiness no
        // purchase starts.
        rlItemOne.setOnClickListener(view -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_10_brains");
                dialog.dismiss();
                Debug.testingLog("Item One Purchasing PASSED");
            }else{
                Debug.testingLog("Item One Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemTwo.setOnClickListener(view -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_50_brains");
                dialog.dismiss();
                Debug.testingLog("Item Two Purchasing PASSED");
            }else{
                Debug.testingLog("Item Two Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemThree.setOnClickListener(view -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_100_brains");
                dialog.dismiss();
                Debug.testingLog("Item Three Purchasing PASSED");
            }else{
                Debug.testingLog("Item Three Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemFour.setOnClickListener(view -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_500_brains");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            }else{
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemFive.setOnClickListener(view -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_1000_brains");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            }else{
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemSix.setOnClickListener(view -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "remove_ads");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            }else{
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        dialog.show();
     }

    /**
     * Shown when a Save Me option costs more than the balance; outside touches are ignored, so
     * only its close button dismisses it.
     */
    public void showNoBrainsDialog(){
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bot_enough_brians);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvDialogBackHeading,"quantify.ttf");
        TextView tvNoBrainsPrompt = (TextView) dialog.findViewById(R.id.tvNoBrainsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvNoBrainsPrompt,"quantify.ttf");
        Button btnDialogClose = (Button)dialog.findViewById(R.id.btnDialogClose);
        Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnDialogClose,"quantify.ttf");
        btnDialogClose.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }
}
