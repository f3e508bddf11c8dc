/*
 * Shows the failure screen for a three-round level and offers ways to continue. The fragment
 * arguments give the round, the result and the fail reason, and these pick the prompt texts. The
 * brain balance is kept in AppSP under "totalNoOfBrains" and several paths change it: the save-me
 * options spend brains and swap in the description or passed fragment, rewarded ads add the ad's
 * reward amount, and the billing handler adds purchased packs. Ads load only while the "noAds"
 * flag is false. sp must be set in onViewCreated before initViews runs, because initViews and
 * setBundle both read the balance.
 */
package com.torlalin.brainskillgames.Fragments.LevelThree;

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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.LevelChooseRightOrWrongStatement;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.R;

/**
 * Each instance handles one failure. The round and reason come from the arguments once, and the
 * save-me handlers then read them again when a button is tapped.
 */
public class FragmentLevelThreeFailed extends Fragment {

    /**
     * These views are bound in initViews, and setBundle writes into them, so setBundle must not
     * run before they are bound.
     */
    private TextView tvBrainsLeft,tvOopsTryAgain,tvFailReason,tvFail,tvRoundCount,tvYouCanDoIt;
    private Button btnHome,btnSaveMe,btnRetry;
    private RelativeLayout rlMainLayout;

    /**
     * This prefix is joined with the raw balance, so a stored value of 12 shows as "You own: 12".
     */
    String youOwnPrefix = "You own: ";
    String tvRoundPrefixOne = "Round 1 of 3";
    String tvRoundPrefixTwo = "Round 2 of 3";
    String tvRoundPrefixThree = "Round 3 of 3";
    String timeOut = "Time is up!";
    String resultPromptWrongNumber = "You gave the wrong answer";
    String resultTimeOutPrompt = "You didn't answer in time";

    /**
     * Both values stay at -1 when no arguments arrive. No branch in setBundle or in the save-me
     * handlers matches -1, so those paths then do nothing.
     */
    int round = -1,reason =  -1;
    String result = "";

    /**
     * This field is shared by loadVideoAds, showEarnBrainDialog and showRewardedVideo. Each load
     * callback overwrites it, so the most recent callback to arrive decides which ad, if any, is
     * held.
     */
    RewardedAd mRewardedAd;
    /**
     * Set by the InterstitialAd() load callback, and null until a load succeeds or after a load
     * fails.
     */
    com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;

    /**
     * Assigned in onViewCreated, and every balance read and write in this class goes through it.
     */
    AppSP sp;

    /**
     * Only initBillingSystem assigns this. The purchase calls in shoppingDialog are guarded by
     * readyToPurchase, which becomes true only from this processor's own init callback.
     */
    BillingProcessor bp;

    /**
     * Turns true only in onBillingInitialized and is never reset. It gates every purchase tap in
     * shoppingDialog.
     */
    private boolean readyToPurchase = false;

    /**
     * Shows a toast when the billing service is unavailable, but it still builds the processor
     * afterwards. The handler credits purchases straight into the stored balance or the no-ads
     * flag.
     */
    public void initBillingSystem(){
        if(!BillingProcessor.isIabServiceAvailable(getLifecycleActivity().getApplicationContext())) {
            Toast.makeText(getLifecycleActivity().getApplicationContext(),"In-app billing service is unavailable",Toast.LENGTH_SHORT).show();
        }

        // The processor takes the application context, the license key string,
        // Constants.MERCHANT_ID and the callback handler. Purchases can only be made after
        // onBillingInitialized has fired.
        bp = new BillingProcessor(getLifecycleActivity().getApplicationContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY", Constants.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productID, @Nullable TransactionDetails details) {
                Debug.testingLog("productID: " + productID );

                // Each product ID adds a fixed pack size to the stored balance. For example,
                // buy_50_brains with a stored balance of 20 saves 70. The ID strings must match
                // the ones passed to bp.purchase in shoppingDialog.
                if(productID.equals("buy_10_brains")){
                    int amount = sp.readInt("totalNoOfBrains");
                    amount = amount + 10;
                    sp.savePreferences("totalNoOfBrains", amount);
                    Debug.testingLog("Item One Purchased");

                }else if(productID.equals("buy_50_brains")){
                    int amount = sp.readInt("totalNoOfBrains");
                    amount = amount + 50;
                    sp.savePreferences("totalNoOfBrains", amount);
                    Debug.testingLog("Item Two Purchased");

                }else if(productID.equals("buy_100_brains")){
                    int amount = sp.readInt("totalNoOfBrains");
                    amount = amount + 100;
                    sp.savePreferences("totalNoOfBrains", amount);
                    Debug.testingLog("Item Three Purchased");
                }

                else if(productID.equals("buy_500_brains")) {
                    int amount = sp.readInt("totalNoOfBrains");
                    amount = amount + 500;
                    sp.savePreferences("totalNoOfBrains", amount);
                    Debug.testingLog("Item Four Purchased");
                }
                else if(productID.equals("buy_1000_brains")){
                    int amount = sp.readInt("totalNoOfBrains");
                    amount = amount + 1000;
                    sp.savePreferences("totalNoOfBrains", amount);
                    Debug.testingLog("Item Five Purchased");
                }

                else if(productID.equals("remove_ads")){
                    // Stores the flag that onViewCreated checks, so later openings of this screen
                    // skip loading all ads.
                    sp.savePreferences("noAds",true);
                    Debug.testingLog("Item Six Purchased");
                }

                else{
                    Debug.testingLog("PurchasedFailed!");
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Debug.testingLog("onPurchaseHistoryRestored");
                Debug.testingLog("onPurchaseHistoryRestored");
                for(String sku : bp.listOwnedProducts())
                    Debug.testingLog("Owned Managed Product: " + sku);
                for(String sku : bp.listOwnedSubscriptions())
                    Debug.testingLog("Owned Subscription: " + sku);
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                Debug.testingLog("onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                Debug.testingLog("onBillingInitialized");
                readyToPurchase = true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_three_failed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before initViews, because initViews and setBundle read the balance through sp.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        initViews(view);

        // The default is false, so ads load until a remove_ads purchase stores true.
        if(!sp.readBool("noAds",false)){

            // Starts an asynchronous interstitial load. Its success callback stores the ad and
            // shows it at once.
            InterstitialAd();
            // Together with the next line, this requests two rewarded ad loads, since
            // loadRewardedVideoAd simply calls loadVideoAds. Whichever callback arrives last sets
            // mRewardedAd.
            loadVideoAds();
            loadRewardedVideoAd();
            // On a fresh instance the interstitial field is still null here, so this call normally
            // only logs. The ad itself appears from the load callback.
            showInterstitial();
            Debug.testingLog("Ads are Showing");
        }else {
            Debug.testingLog("Ads are closed");
        }
    }

    /**
     * Binds and styles the views, wires the three buttons, and then calls setBundle last, because
     * setBundle writes into views bound here.
     */
    public void initViews(View view){

        rlMainLayout = (RelativeLayout)view.findViewById(R.id.rlMainLayout);

        tvBrainsLeft = (TextView)view.findViewById(R.id.tvBrainsLeft);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsLeft, "quantify.ttf");

        tvOopsTryAgain = (TextView)view.findViewById(R.id.tvOopsTryAgain);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvOopsTryAgain, "quantify.ttf");

        tvFail = (TextView)view.findViewById(R.id.tvFail);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFail, "quantify.ttf");

        tvFailReason = (TextView)view.findViewById(R.id.tvFailReason);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFailReason, "quantify.ttf");

        tvRoundCount = (TextView)view.findViewById(R.id.tvRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundCount, "quantify.ttf");

        tvYouCanDoIt = (TextView)view.findViewById(R.id.tvYouCanDoIt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvYouCanDoIt, "quantify.ttf");

        // Shows the balance as it is when the view is built. The setBundle branches set it again
        // with the same value.
        tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));

        btnRetry = (Button)view.findViewById(R.id.btnRetry);
        btnSaveMe = (Button)view.findViewById(R.id.btnSaveMe);
        btnHome = (Button)view.findViewById(R.id.btnHome);


        // Starts the menu activity and finishes the host activity, so the back button does not
        // return here. overridePendingTransition(0, 0) switches off the transition animation.
        btnHome.setOnClickListener(view12 -> {
            Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
            getLifecycleActivity().startActivity(intent);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);

        });

        // Restarts the level activity from the beginning at no brain cost. This differs from the
        // save-me retry, which replays only the current round for 2 brains.
        btnRetry.setOnClickListener(view1 -> {
            Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), LevelChooseRightOrWrongStatement.class);
            getLifecycleActivity().startActivity(intent);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);

        });

        // The dialog is built fresh on each tap, so it always shows the current balance.
        btnSaveMe.setOnClickListener(view13 -> saveMeDialog());

        setBundle();

    }

    /**
     * Reads levelRound, levelResult and roundFailReason from the arguments and picks the prompt
     * texts from them.
     */
    public void setBundle(){
        Bundle b = getArguments();

        if( b != null){

            // Bundle.getInt returns 0 for a missing key. A bundle without roundFailReason is
            // therefore treated as reason 0, the timeout case.
            round = b.getInt("levelRound");
            // getString returns null for a missing key. The comparisons below call
            // "fail".equals(result), so a null result just matches no branch.
            result = b.getString("levelResult");
            reason = b.getInt("roundFailReason");

            System.out.println("Bundle is not null");
        }else{
            System.out.println("Bundle is null");
        }


        // reason 0 = ran out of time, reason 1 = wrong answer
        if(round == 1 && "fail".equals(result) && reason == 0){

            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            // Every matching branch hides the fail-reason line, because tvFail carries the reason
            // text instead.
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixOne);

        }else if(round == 2 && "fail".equals(result) && reason == 0){

            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixTwo);

        }else if(round == 1 && "fail".equals(result) && reason == 1){

            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixOne);

        }else if(round == 2 && "fail".equals(result) && reason == 1){

            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixTwo);

        }else if(round == 3 && "fail".equals(result) && reason == 0){
            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixThree);
        }
        else if(round == 3 && "fail".equals(result) && reason == 1){

            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixThree);
        }
    }

    /**
     * Offers three paid options plus a link to earning brains: retry the round for 2 brains, pass
     * the round for 90, or pass the level for 250. Each paid option checks the balance first. When
     * it is too low, the option closes this dialog and opens the not-enough-brains dialog instead.
     * The brains are deducted only after the fragment transaction is committed.
     */
    public void saveMeDialog(){

        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_me_dialog);
        // Touches outside the dialog do not close it, so the dialog ends only through one of its
        // options.
        dialog.setCanceledOnTouchOutside(false);

        // Starts loading a rewarded ad early, so one may be ready if the player moves on to
        // earning brains.
        loadVideoAds();

        TextView tvBrainsCount = (TextView)dialog.findViewById(R.id.tvBrainsCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsCount, "quantify.ttf");

        // This count is read once when the dialog opens and does not update while the dialog stays
        // open.
        tvBrainsCount.setText("Total: " + sp.readInt("totalNoOfBrains"));

        TextView tvRetryRoundsPrompt = (TextView)dialog.findViewById(R.id.tvRetryRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRetryRoundsPrompt, "quantify.ttf");

        TextView tvPassRoundsPrompt = (TextView)dialog.findViewById(R.id.tvPassRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassRoundsPrompt, "quantify.ttf");

        TextView tvPassLevelPrompt = (TextView)dialog.findViewById(R.id.tvPassLevelPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassLevelPrompt, "quantify.ttf");

        RelativeLayout rlRetryRound = (RelativeLayout)dialog.findViewById(R.id.rlRetryRound);

        RelativeLayout rlPassRound = (RelativeLayout)dialog.findViewById(R.id.rlPassRound);
        RelativeLayout rlPassLevel = (RelativeLayout)dialog.findViewById(R.id.rlPassLevel);
        RelativeLayout rlBuyBrains = (RelativeLayout)dialog.findViewById(R.id.rlBuyBrains);

        // Replays the current round by putting a new description fragment in fragPlaceholder with
        // the same levelRound. Round 1 passes the result "new", while rounds 2 and 3 pass "win".
        // For example, with 5 brains on round 2 the description opens for round 2 and the balance
        // drops to 3. With 1 brain, the no-brains dialog opens instead.
        rlRetryRound.setOnClickListener(view -> {

            FragmentLevelThreeDescription fragDescription;
            Bundle b;
            FragmentTransaction transaction;
            int newAmount;

            if(round == 1){
                if(sp.readInt("totalNoOfBrains") >= 2){
                    b = new Bundle();
                    b.putInt("levelRound", 1);
                    b.putString("levelResult", "new");

                    fragDescription = new FragmentLevelThreeDescription();
                    fragDescription.setArguments(b);
                    transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragDescription);
                    transaction.commit();

                    newAmount = sp.readInt("totalNoOfBrains") - 2;
                    sp.savePreferences("totalNoOfBrains", newAmount);
                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }

            }else if(round == 2){
                if(sp.readInt("totalNoOfBrains") >= 2){
                    b = new Bundle();
                    b.putInt("levelRound", 2);
                    b.putString("levelResult", "win");

                    fragDescription = new FragmentLevelThreeDescription();
                    fragDescription.setArguments(b);
                    transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragDescription);
                    transaction.commit();

                    newAmount = sp.readInt("totalNoOfBrains") - 2;
                    sp.savePreferences("totalNoOfBrains", newAmount);
                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }else if(round == 3){
                if(sp.readInt("totalNoOfBrains") >= 2){
                    b = new Bundle();
                    b.putInt("levelRound", 3);
                    b.putString("levelResult", "win");

                    fragDescription = new FragmentLevelThreeDescription();
                    fragDescription.setArguments(b);
                    transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragDescription);
                    transaction.commit();

                    newAmount = sp.readInt("totalNoOfBrains") - 2;
                    sp.savePreferences("totalNoOfBrains", newAmount);
                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }

            // Runs on every path, including a round value outside 1 to 3, where no branch does
            // anything else.
            dialog.dismiss();

        });

        // Costs 90 brains and overwrites totalLevelScore with 5. Rounds 1 and 2 open the
        // description for the next round. Round 3 opens the passed fragment instead, because there
        // is no fourth round. For example, 100 brains on round 1 opens round 2 and leaves a
        // balance of 10.
        rlPassRound.setOnClickListener(view -> {

            FragmentLevelThreeDescription fragDescription;
            FragmentLevelThreePassed fragPassed;
            Bundle b;
            FragmentTransaction transaction;

            if(round == 1){
                if(sp.readInt("totalNoOfBrains") >= 90){
                    b = new Bundle();
                    b.putInt("levelRound", 2);
                    b.putString("levelResult", "win");
                    // The score is saved before the transaction and the deduction, and it replaces
                    // the stored score rather than adding to it.
                    sp.savePreferences("totalLevelScore", 5);

                    fragDescription = new FragmentLevelThreeDescription();
                    fragDescription.setArguments(b);
                    transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragDescription);
                    transaction.commit();

                    int newAmount = sp.readInt("totalNoOfBrains") - 90;
                    sp.savePreferences("totalNoOfBrains", newAmount);

                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            else if(round == 2){

                if(sp.readInt("totalNoOfBrains") >= 90){
                    b = new Bundle();
                    b.putInt("levelRound", 3);
                    b.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);

                    fragDescription = new FragmentLevelThreeDescription();
                    fragDescription.setArguments(b);
                    transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragDescription);
                    transaction.commit();

                    int newAmount = sp.readInt("totalNoOfBrains") - 90;
                    sp.savePreferences("totalNoOfBrains", newAmount);

                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }else if(round == 3){

                if(sp.readInt("totalNoOfBrains") >= 90){
                    b = new Bundle();
                    b.putInt("levelRound", 3);
                    b.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);

                    fragPassed = new FragmentLevelThreePassed();
                    fragPassed.setArguments(b);
                    transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, fragPassed);
                    transaction.commit();

                    int newAmount = sp.readInt("totalNoOfBrains") - 90;
                    sp.savePreferences("totalNoOfBrains", newAmount);

                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            dialog.dismiss();

        });

        // Costs 250 brains whatever the current round is. It stores a totalLevelScore of 75 and
        // opens the passed fragment with levelRound 2 and result "win". For example, a balance of
        // 300 becomes 50.
        rlPassLevel.setOnClickListener(view -> {

            if(sp.readInt("totalNoOfBrains") >= 250){

                Bundle b = new Bundle();
                b.putInt("levelRound", 2);
                b.putString("levelResult", "win");
                sp.savePreferences("totalLevelScore", 75);

                FragmentLevelThreePassed fragPassed = new FragmentLevelThreePassed();
                fragPassed.setArguments(b);
                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragPlaceholder, fragPassed);
                transaction.commit();

                int newAmount = sp.readInt("totalNoOfBrains") - 250;
                sp.savePreferences("totalNoOfBrains", newAmount);

            }else {
                dialog.dismiss();
                showNoBrainsDialog();
            }

            dialog.dismiss();

        });


        // Leads to the rewarded-ad dialog, not the shopping dialog. Closing the save-me dialog
        // first keeps only one dialog open.
        rlBuyBrains.setOnClickListener(view -> {

            dialog.dismiss();
            showEarnBrainDialog();

        });

        dialog.show();
    }

    /**
     * Loads a rewarded ad for the unit ID in R.string.reward_ads. On failure it clears the field,
     * so the show paths fall back to requesting another load.
     */
    public void loadVideoAds(){
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;

                    }
                });
    }

    /**
     * Builds the watch-to-earn dialog with the watch button disabled. It then starts its own ad
     * load, whose callbacks update this dialog's progress bar, prompt and button. A failed load
     * makes the button clickable again but leaves its label as "Loading...". A tap after that only
     * requests a new load, and the result of that load does not update this dialog.
     */
    public void showEarnBrainDialog(){

        // This extra load fills mRewardedAd through loadVideoAds, separately from the load below
        // that drives the dialog UI.
        loadRewardedVideoAd();

        final Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earn_brain_ad_dialog);

        TextView tvDialogBackHeading = (TextView)dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = (TextView)dialog.findViewById(R.id.tvEarnBrainsPrompt);
        Button btnDialogWatch = (Button)dialog.findViewById(R.id.btnDialogWatch);
        Button btnDialogClose = (Button)dialog.findViewById(R.id.btnDialogClose);
        final ProgressBar videoLoadingProgressBar = (ProgressBar)dialog.findViewById(R.id.videoLoadingProgressBar);
        videoLoadingProgressBar.setVisibility(View.GONE);

        tvEarnBrainsPrompt.setText("Watch video to earn brains");

        btnDialogWatch.setText("Loading...");
        btnDialogWatch.setClickable(false);

        videoLoadingProgressBar.setVisibility(View.VISIBLE);

        tvEarnBrainsPrompt.setText("Video is loading, please wait.");
        Global.changeTextViewFont(getLifecycleActivity(), tvDialogBackHeading,"quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity(), tvEarnBrainsPrompt,"quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogWatch,"quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogClose,"quantify.ttf");


        btnDialogClose.setOnClickListener(view -> dialog.dismiss());

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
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


        // Copies the ad to a local variable and clears the field before showing it, so the same ad
        // cannot be shown twice by a second tap. The reward callback adds rewardItem.getAmount()
        // to the stored balance: a reward of 5 on a balance of 3 saves 8. It then shows the earned
        // dialog and starts the next load.
        btnDialogWatch.setOnClickListener(view -> {
            if (mRewardedAd != null) {
                RewardedAd shownAd = mRewardedAd;
                mRewardedAd = null;
                shownAd.show(getLifecycleActivity(), rewardItem -> {
                    Log.i("testing", "onRewarded");


                    int no = rewardItem.getAmount();

                    Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());

                    int amount = sp.readInt("totalNoOfBrains");
                    amount = amount + no;
                    sp.savePreferences("totalNoOfBrains", amount );

                    showEarnedDialog();
                    loadRewardedVideoAd();
                });
            } else {
                loadRewardedVideoAd();
            }

        });

        // In Android, setOnClickListener makes a view clickable, so this line turns the watch
        // button back off until a load callback enables it.
        btnDialogWatch.setClickable(false);
        dialog.show();
    }

    /**
     * Uses the same reward logic as the watch button, but it shows the ad without clearing the
     * field first. A NullPointerException thrown during the show is caught and only printed.
     */
    public void showRewardedVideo(){
        try{
            if (mRewardedAd != null) {
                mRewardedAd.show(getLifecycleActivity(), rewardItem -> {
                    Log.i("testing", "onRewarded");


                    int no = rewardItem.getAmount();

                    Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());

                    int amount = sp.readInt("totalNoOfBrains");
                    amount = amount + no;
                    sp.savePreferences("totalNoOfBrains", amount );

                    showEarnedDialog();
                    loadRewardedVideoAd();

                });
            } else {
                loadRewardedVideoAd();
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }
    /**
     * A plain confirmation dialog that closes on an outside touch or on its close button. It reads
     * and changes no stored values.
     */
    public void showEarnedDialog(){
        final Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earned_brain_dialog);

        Button btnDialogClose = (Button)dialog.findViewById(R.id.btnDialogClose);

        TextView tvDialogBackHeading = (TextView)dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = (TextView)dialog.findViewById(R.id.tvEarnBrainsPrompt);

        Global.changeTextViewFont(getContext(), tvDialogBackHeading,"quantify.ttf");
        Global.changeTextViewFont(getContext(), tvEarnBrainsPrompt,"quantify.ttf");
        Global.changeButtonTextFont(getContext(), btnDialogClose,"quantify.ttf");


        btnDialogClose.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Just delegates, so every rewarded load goes through loadVideoAds and the same field.
     */
    private void loadRewardedVideoAd() {
        loadVideoAds();
    }

    /**
     * Loads an interstitial for the unit ID in R.string.interstitial_ads and shows it as soon as
     * it loads. A failure clears the field, so showInterstitial then only logs.
     */
    public void InterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

        com.google.android.gms.ads.interstitial.InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest,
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

    /**
     * Shows the ad only if a load has stored one. The field is not cleared after showing.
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
     * Lists six store items. Each tap calls bp.purchase with its product ID, and the credit itself
     * happens later, in onProductPurchased. The items map in order to buy_10, 50, 100, 500 and
     * 1000 brains, and then to remove_ads.
     */
    public void shoppingDialog(){
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.shopping);

        // The dialog is still shown at the end either way. Because of that, each item re-checks
        // readyToPurchase when tapped, and when billing is not ready the tap only closes the
        // dialog.
        if(!readyToPurchase){
            Debug.testingLog("Billing not initialized");
            dialog.dismiss();
        }

        RelativeLayout rlItemOne = (RelativeLayout) dialog.findViewById(R.id.rlItemOne);
        RelativeLayout rlItemTwo = (RelativeLayout) dialog.findViewById(R.id.rlItemTwo);
        RelativeLayout rlItemThree = (RelativeLayout) dialog.findViewById(R.id.rlItemThree);
        RelativeLayout rlItemFour = (RelativeLayout) dialog.findViewById(R.id.rlItemFour);
        RelativeLayout rlItemFive = (RelativeLayout) dialog.findViewById(R.id.rlItemFive);
        RelativeLayout rlItemSix = (RelativeLayout) dialog.findViewById(R.id.rlItemSix);

        rlItemOne.setOnClickListener(view -> {
            // A true flag also means bp has been assigned, because only bp's own init callback
            // sets it.
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(),"buy_10_brains");
                dialog.dismiss();
                Debug.testingLog("Item One Purchasing PASSED");
            }else{
                Debug.testingLog("Item One Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemTwo.setOnClickListener(view -> {
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(),"buy_50_brains");
                dialog.dismiss();
                Debug.testingLog("Item Two Purchasing PASSED");
            }else{
                Debug.testingLog("Item Two Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemThree.setOnClickListener(view -> {
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(),"buy_100_brains");
                dialog.dismiss();
                Debug.testingLog("Item Three Purchasing PASSED");
            }else{
                Debug.testingLog("Item Three Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemFour.setOnClickListener(view -> {
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(),"buy_500_brains");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            }else{
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemFive.setOnClickListener(view -> {
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(),"buy_1000_brains");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            }else{
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemSix.setOnClickListener(view -> {
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(),"remove_ads");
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
     * Tells the player the balance is too low. An outside touch does not close it, so only the
     * close button dismisses it.
     */
    public void showNoBrainsDialog(){

        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bot_enough_brians);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvDialogBackHeading = (TextView)dialog.findViewById(R.id.tvDialogBackHeading);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvDialogBackHeading,"quantify.ttf");

        TextView tvNoBrainsPrompt = (TextView)dialog.findViewById(R.id.tvNoBrainsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvNoBrainsPrompt,"quantify.ttf");

        Button btnDialogClose = (Button)dialog.findViewById(R.id.btnDialogClose);
        Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnDialogClose,"quantify.ttf");

        btnDialogClose.setOnClickListener(view -> dialog.dismiss());


        dialog.show();
    }

}
