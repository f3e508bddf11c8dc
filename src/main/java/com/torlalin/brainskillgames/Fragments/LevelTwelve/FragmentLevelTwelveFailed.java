/*
 * Shows the failure screen for a five-round level and sells recovery options for an in-game
 * currency counted in the shared-preference key totalNoOfBrains. Fragment arguments give the
 * failed round, the result and the fail reason, and setBundle turns them into the on-screen
 * labels. The Save Me dialog deducts brains and swaps in FragmentLevelTwelveDescription or
 * FragmentLevelTwelvePassed with new arguments. When brains run short, the player is sent to a
 * no-brains dialog; the earn dialog adds brains from rewarded video ads. An interstitial ad is
 * shown unless the noAds flag is set, and a billing processor credits purchased brain packs to the
 * same preference key.
 */
package com.torlalin.brainskillgames.Fragments.LevelTwelve;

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
import com.torlalin.brainskillgames.LevelPizzaInABox;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.R;

/**
 * Every balance check, deduction and credit reads and writes the same totalNoOfBrains preference,
 * so the ad, billing and dialog paths all change one shared balance.
 */
public class FragmentLevelTwelveFailed extends Fragment {
    
    /**
     * Stays null until an interstitial load succeeds; a failed load resets it to null, and
     * showInterstitial checks it before showing.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Set by whichever rewarded-ad load finishes last (loadVideoAds or the load inside
     * showEarnBrainDialog), and cleared by a failed load or just before an ad is shown from the
     * earn dialog.
     */
    RewardedAd mRewardedAd;

    //Managers: Shared Preference
    AppSP sp;

    //GUI: Buttons
    private Button btnRetry, btnSaveMe, btnHome;

    //GUI: Text Views
    private TextView tvYouCanDoIt, tvRoundCount, tvFailReason, tvFail, tvOopsTryAgain, tvBrainsLeft;

    //GUI: Relative Layout
    private RelativeLayout rlMainLayout;

    //Shopping
    BillingProcessor bp;

    //Strings
    String youOwnPrefix = "You own: ";
    String tvRoundPrefixOne = "Round 1 of 2";
    String tvRoundPrefixTwo = "Round 2 of 2";
    /**
     * Round labels that setBundle writes into tvRoundCount for rounds 1 to 5.
     */
    String roundOne = "Round 1 of 5";
    String roundTwo = "Round 2 of 5";
    String roundThree = "Round 3 of 5";
    String roundFour = "Round 4 of 5";
    String roundFive = "Round 5 of 5";
    String timeOut = "Time is up!";
    String resultPromptWrongNumber = "You have tapped wrong box!";
    String resultTimeOutPrompt = "Time is up!";

    //Variables
    int round = -1;
    /**
     * Fail reason from the arguments; setBundle only acts on 0 (time out) and 1 (wrong box), and
     * -1 means no arguments were read.
     */
    int reason = -1;
    /**
     * Only the value "fail" makes setBundle change the labels; the empty default matches no
     * branch.
     */
    String result = "";

    //Shopping
    private boolean readyToPurchase = false;

    /**
     * Builds the billing processor whose handler credits purchases; readyToPurchase stays false
     * until onBillingInitialized, and the item handlers in shoppingDialog check that flag.
     */
    public void initBillingSystem(){
        // When the billing service is missing, the code only shows a toast and goes on to create
        // the processor anyway.
        if (!BillingProcessor.isIabServiceAvailable(getLifecycleActivity().getApplicationContext())) {
            Toast.makeText(getLifecycleActivity().getApplicationContext(),"In-app billing service is unavailable",Toast.LENGTH_SHORT).show();
        }
        // Runs again on each onViewCreated, so a recreated view gets a new processor that replaces
        // the old one in bp.
        bp = new BillingProcessor(getLifecycleActivity().getApplicationContext(), "YOUR_LICENSE_KEY", Constants.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productID, @Nullable TransactionDetails details) {
                Debug.testingLog("productID: "+productID);

                // Each brain pack adds its size to the stored balance, e.g. a balance of 20 plus
                // buy_50_brains gives 70; an id that matches no branch is only logged.
                if (productID.equals("buy_10_brains")){
                    int currentBrains = sp.readInt("totalNoOfBrains");
                    int NewBrains = currentBrains + 10;
                    sp.savePreferences("totalNoOfBrains", NewBrains);
                    Debug.testingLog("Item One Purchased");

                } else if (productID.equals("buy_50_brains")){
                    int currentBrains = sp.readInt("totalNoOfBrains");
                    int NewBrains = currentBrains + 50;
                    sp.savePreferences("totalNoOfBrains", NewBrains);
                    Debug.testingLog("Item Two Purchased");

                } else if (productID.equals("buy_100_brains")){
                    int currentBrains = sp.readInt("totalNoOfBrains");
                    int NewBrains = currentBrains + 100;
                    sp.savePreferences("totalNoOfBrains", NewBrains);
                    Debug.testingLog("Item Three Purchased");

                } else if (productID.equals("buy_500_brains")){
                    int currentBrains = sp.readInt("totalNoOfBrains");
                    int NewBrains = currentBrains + 500;
                    sp.savePreferences("totalNoOfBrains", NewBrains);
                    Debug.testingLog("Item Four Purchased");

                }else if (productID.equals("buy_1000_brains")){
                    int currentBrains = sp.readInt("totalNoOfBrains");
                    int NewBrains = currentBrains + 1000;
                    sp.savePreferences("totalNoOfBrains", NewBrains);
                    Debug.testingLog("Item Five Purchased");

                } else if (productID.equals("remove_ads")){
                    // Sets the flag that onViewCreated reads, so interstitials are skipped from
                    // the next time this view is created.
                    sp.savePreferences("noAds", true);
                    Debug.testingLog("Item Six Purchased");
                }else{
                    Debug.testingLog("PurchasedFailed!");
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Debug.testingLog("onPurchaseHistoryRestored");
                /*
                 * Called when purchase history was restored and the list of all owned PRODUCT ID's
                 * was loaded
                 */
                Debug.testingLog("onPurchaseHistoryRestored");
                // Only logs the owned products and subscriptions; nothing is credited here.
                for(String sku : bp.listOwnedProducts())
                    Debug.testingLog("Owned Managed Product: " + sku);
                for(String sku : bp.listOwnedSubscriptions())
                    Debug.testingLog("Owned Subscription: " + sku);
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {

            /*
             * Called when some error occurred
             */

                Debug.testingLog("onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                /*
                 * Called when BillingProcessor was initialized and it's ready to purchase
                 */
                Debug.testingLog("onBillingInitialized");
                // Lets the item clicks in shoppingDialog call bp.purchase; before this point they
                // only log and close the dialog.
                readyToPurchase = true;
            }


        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_two_failed,container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preferences instance has to be set before initViews, because initViews reads the
        // brain balance through sp.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // Defaults to false, so ads are shown until a remove_ads purchase has stored true.
        boolean isNoAds = sp.readBool("noAds", false);
        initViews(view);
        if (!isNoAds) {
            // The load is asynchronous, so on a fresh instance mInterstitialAd is still null at
            // the next line and that call only logs; the ad is shown from the load callback
            // instead.
            InterstitialAd();
            showInterstitial();
            Debug.testingLog("Ads are Showing");
        } else {
            Debug.testingLog("Ads are closed");
        }

        // Billing starts after the views and ads are set up; purchases are only possible once its
        // initialized callback has run.
        initBillingSystem();
    }
    /**
     * Binds the views, applies the font, shows the balance and wires the three buttons, then calls
     * setBundle last because setBundle writes into tvFail, tvFailReason and tvRoundCount.
     */
    public void initViews(View view){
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
        // Shows the stored balance, e.g. "You own: 37".
        tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home and Retry both start a new activity and finish the host, so the failed
                // level is not kept on the back stack.
                Intent it = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(it);
                getLifecycleActivity().finish();
                // Zero animation ids turn off the activity switch animation.
                getLifecycleActivity().overridePendingTransition(0,0);
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reopens the level activity from the start, free of charge, unlike the
                // round retry in the Save Me dialog.
                Intent it = new Intent(getLifecycleActivity().getApplicationContext(), LevelPizzaInABox.class);
                getLifecycleActivity().startActivity(it);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0,0);
            }
        });

        btnSaveMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMeDialog();
            }
        });

        // Reads the arguments only after all text views are bound.
        setBundle();
    }

    /**
     * Copies the arguments into round, result and reason, then picks the texts: for rounds 1 to 5
     * with result "fail", it hides tvFailReason, sets tvFail by reason and writes the matching
     * round label. For example, round 3 with reason 1 shows "You have tapped wrong box!" and
     * "Round 3 of 5". Any other combination, such as a missing bundle (round stays -1) or a result
     * other than "fail", leaves the layout text as it is.
     */
    public void setBundle(){
        Bundle bundle = getArguments();
        if (bundle != null){
            // Bundle.getInt returns 0 for a missing key, and 0 matches no round branch, so a
            // bundle without levelRound leaves the labels unchanged.
            round = bundle.getInt("levelRound");
            result = bundle.getString("levelResult");
            reason = bundle.getInt("roundFailReason");
            System.out.println("Bundle is not null");
        } else {
            System.out.println("Bundle is null");
        }
        // reason 0: time out, reason 1: wrong box
        if (round == 1 && "fail".equals(result) && reason == 0){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(roundOne);
        } else if (round == 2 && "fail".equals(result) && reason == 0){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(roundTwo);
        }else if (round == 1 && "fail".equals(result) && reason == 1){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(roundOne);
        } else if (round == 2 && "fail".equals(result) && reason == 1){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(roundTwo);
        } else if (round == 3 && "fail".equals(result) && reason == 0){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(roundThree);
        } else if (round == 3 && "fail".equals(result) && reason == 1){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(roundThree);
        } else if (round == 4 && "fail".equals(result) && reason == 0){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(roundFour);
        } else if (round == 4 && "fail".equals(result) && reason == 1){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(roundFour);
        } else if (round == 5 && "fail".equals(result) && reason == 0){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(roundFive);
        } else if (round == 5 && "fail".equals(result) && reason == 1){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(roundFive);
        }
    }

    /**
     * Offers four choices: retry the round for 2 brains, skip the round for 90, skip the level for
     * 250, or open the earn-brains dialog. Each paid choice checks the balance, replaces the
     * fragment in fragPlaceholder and then deducts the cost.
     */
    public void saveMeDialog(){
        // Uses getContext, while the other dialogs here mostly use the activity from
        // getLifecycleActivity.
        final Dialog d = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A window feature must be requested before content is added, so this call has to stay
        // ahead of setContentView.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.save_me_dialog);
        // Touching outside does not close the dialog, so it closes only through an option.
        d.setCanceledOnTouchOutside(false);
        // Starts loading a rewarded ad early, so mRewardedAd may already be set by the time the
        // earn dialog opens.
        loadVideoAds();
        TextView tvBrainsCount = d.findViewById(R.id.tvBrainsCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsCount, "quantify.ttf");
        tvBrainsCount.setText("Total: "+sp.readInt("totalNoOfBrains"));

        TextView tvRetryRoundsPrompt = d.findViewById(R.id.tvRetryRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRetryRoundsPrompt, "quantify.ttf");

        TextView tvPassRoundsPrompt = d.findViewById(R.id.tvPassRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassRoundsPrompt, "quantify.ttf");

        TextView tvPassLevelPrompt = d.findViewById(R.id.tvPassLevelPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassLevelPrompt, "quantify.ttf");

        RelativeLayout rlRetryRound = d.findViewById(R.id.rlRetryRound);
        RelativeLayout rlPassRound = d.findViewById(R.id.rlPassRound);
        RelativeLayout rlPassLevel = d.findViewById(R.id.rlPassLevel);
        RelativeLayout rlBuyBrains = d.findViewById(R.id.rlBuyBrains);

        // Costs 2 brains: with a balance of 5 the round restarts and 3 are left; with a balance of
        // 1 the dialog closes and the no-brains dialog opens.
        rlRetryRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The branches are chosen by the round that setBundle read; a round outside 1 to 5
            // falls through to the final dismiss without any charge or transaction.
            if (round == 1){
                int currentBalance = sp.readInt("totalNoOfBrains");
                if (currentBalance >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 1);
                    // Round 1 is handed back with result "new", while rounds 2 to 5 below pass
                    // "win" with the same round number.
                    bundle.putString("levelResult", "new");
                    Fragment frag = new FragmentLevelTwelveDescription();
                    frag.setArguments(bundle);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragPlaceholder, frag);
                    ft.commit();

                    // The balance is read again and reduced after the transaction is committed; it
                    // is not reduced from currentBalance.
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    // The dialog is dismissed here and again at the end of onClick, so every path
                    // leaves the Save Me dialog closed.
                    d.dismiss();
                    showNoBrainsDialog();
                }
            }else if (round == 2){
                int currentBalance = sp.readInt("totalNoOfBrains");
                if (currentBalance >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");
                    Fragment frag = new FragmentLevelTwelveDescription();
                    frag.setArguments(bundle);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragPlaceholder, frag);
                    ft.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    d.dismiss();
                    showNoBrainsDialog();
                }
            }else if (round == 3){
                int currentBalance = sp.readInt("totalNoOfBrains");
                if (currentBalance >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 3);
                    bundle.putString("levelResult", "win");
                    Fragment frag = new FragmentLevelTwelveDescription();
                    frag.setArguments(bundle);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragPlaceholder, frag);
                    ft.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    d.dismiss();
                    showNoBrainsDialog();
                }
            }else if (round == 4){
                int currentBalance = sp.readInt("totalNoOfBrains");
                if (currentBalance >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 4);
                    bundle.putString("levelResult", "win");
                    Fragment frag = new FragmentLevelTwelveDescription();
                    frag.setArguments(bundle);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragPlaceholder, frag);
                    ft.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    d.dismiss();
                    showNoBrainsDialog();
                }
            }else if (round == 5){
                int currentBalance = sp.readInt("totalNoOfBrains");
                if (currentBalance >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 5);
                    bundle.putString("levelResult", "win");
                    Fragment frag = new FragmentLevelTwelveDescription();
                    frag.setArguments(bundle);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragPlaceholder, frag);
                    ft.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    d.dismiss();
                    showNoBrainsDialog();
                }
            }
                // Runs after every branch, so the dialog closes both after a successful retry and
                // when the round is unknown.
                d.dismiss();
            }
        });

        // Costs 90 brains and moves to the next round: failing round 3 with a balance of 95 opens
        // the description with round 4 and leaves 5 brains. Each success also writes 5 to
        // totalLevelScore.
        rlPassRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (round == 1) {
                    int currentBalance = sp.readInt("totalNoOfBrains");
                    if (currentBalance >= 90) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("levelRound", 2);
                        bundle.putString("levelResult", "win");
                        // The score is written before the fragment swap and before the deduction,
                        // as an absolute value of 5 and not an increment.
                        sp.savePreferences("totalLevelScore", 5);
                        Fragment frag = new FragmentLevelTwelveDescription();
                        frag.setArguments(bundle);
                        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragPlaceholder, frag);
                        ft.commit();
                        sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                    } else {
                        d.dismiss();
                        showNoBrainsDialog();
                    }
                } else if (round == 2) {
                    int currentBalance = sp.readInt("totalNoOfBrains");
                    if (currentBalance >= 90) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("levelRound", 3);
                        bundle.putString("levelResult", "win");
                        sp.savePreferences("totalLevelScore", 5);
                        Fragment frag = new FragmentLevelTwelveDescription();
                        frag.setArguments(bundle);
                        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragPlaceholder, frag);
                        ft.commit();
                        sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                    } else {
                        d.dismiss();
                        showNoBrainsDialog();
                    }
                } else if (round == 3) {
                    int currentBalance = sp.readInt("totalNoOfBrains");
                    if (currentBalance >= 90) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("levelRound", 4);
                        bundle.putString("levelResult", "win");
                        sp.savePreferences("totalLevelScore", 5);
                        Fragment frag = new FragmentLevelTwelveDescription();
                        frag.setArguments(bundle);
                        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragPlaceholder, frag);
                        ft.commit();
                        sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                    } else {
                        d.dismiss();
                        showNoBrainsDialog();
                    }
                } else if (round == 4) {
                    int currentBalance = sp.readInt("totalNoOfBrains");
                    if (currentBalance >= 90) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("levelRound", 5);
                        bundle.putString("levelResult", "win");
                        sp.savePreferences("totalLevelScore", 5);
                        Fragment frag = new FragmentLevelTwelveDescription();
                        frag.setArguments(bundle);
                        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragPlaceholder, frag);
                        ft.commit();
                        sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                    } else {
                        d.dismiss();
                        showNoBrainsDialog();
                    }
                } else if (round == 5) {
                    // In the last round there is no next round, so a paid skip goes straight to
                    // the passed screen with round 5.
                    int currentBalance = sp.readInt("totalNoOfBrains");
                    if (currentBalance >= 90) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("levelRound", 5);
                        bundle.putString("levelResult", "win");
                        sp.savePreferences("totalLevelScore", 5);
                        Fragment frag = new FragmentLevelTwelvePassed();
                        frag.setArguments(bundle);
                        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragPlaceholder, frag);
                        ft.commit();
                        sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                    } else {
                        d.dismiss();
                        showNoBrainsDialog();
                    }
                }
                // Like the retry handler, this closes the dialog on every path, including a round
                // outside 1 to 5.
                d.dismiss();
            }
        });

        // Costs 250 brains and finishes the whole level at once, whatever the current round is: it
        // writes 125 to totalLevelScore and opens the passed screen with round 5. For example, a
        // balance of 300 leaves 50.
        rlPassLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentBalance = sp.readInt("totalNoOfBrains");
                if (currentBalance >= 250) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 5);
                    bundle.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 125);
                    Fragment frag = new FragmentLevelTwelvePassed();
                    frag.setArguments(bundle);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragPlaceholder, frag);
                    ft.commit();
                    // The deduction comes after commit, just as in the other paid options.
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 250);
                } else {
                    d.dismiss();
                    showNoBrainsDialog();
                }
                d.dismiss();
            }
        });

        // Opens the earn dialog in place of the Save Me dialog; the Save Me dialog is not reopened
        // afterwards.
        rlBuyBrains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                showEarnBrainDialog();
            }
        });
        
        d.show();
    }

    /**
     * Fire-and-forget load using the reward_ads string resource; on success it only stores the ad,
     * and on failure it clears the field, so no UI changes here.
     */
    public void loadVideoAds(){
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(getLifecycleActivity(),getLifecycleActivity().getResources().getString(R.string.reward_ads),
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
     * Opens the earn dialog in a loading state and starts two rewarded loads, one through
     * loadRewardedVideoAd and one here with callbacks that update the dialog. Watch stays disabled
     * until a load callback enables it, and a successful view adds the ad's reward amount to the
     * balance.
     */
    public void showEarnBrainDialog(){
        // This load and the one below both write mRewardedAd; only the second one changes the
        // dialog's views.
        loadRewardedVideoAd();
        Dialog d = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCanceledOnTouchOutside(true);
        d.setContentView(R.layout.earn_brain_ad_dialog);
        TextView tvDialogBackHeading = d.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = d.findViewById(R.id.tvEarnBrainsPrompt);
        Button btnDialogWatch = d.findViewById(R.id.btnDialogWatch);
        Button btnDialogClose = d.findViewById(R.id.btnDialogClose);
        ProgressBar videoLoadingProgressBar = d.findViewById(R.id.videoLoadingProgressBar);
        // The progress bar is hidden here and shown again a few lines down, so the dialog opens in
        // the loading state.
        videoLoadingProgressBar.setVisibility(View.GONE);

        tvEarnBrainsPrompt.setText("Watch video to earn brains");

        // Watch starts disabled, labelled "Loading...", and only a load callback makes it
        // clickable again.
        btnDialogWatch.setText("Loading...");
        btnDialogWatch.setClickable(false);
        videoLoadingProgressBar.setVisibility(View.VISIBLE);
        tvEarnBrainsPrompt.setText("Video is loading, please wait.");

        Global.changeTextViewFont(getLifecycleActivity(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity(), tvEarnBrainsPrompt, "quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogWatch, "quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogClose, "quantify.ttf");
        btnDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        String rewardAds = getLifecycleActivity().getResources().getString(R.string.reward_ads);
        RewardedAd.load(getLifecycleActivity(), rewardAds,
                adRequest, new RewardedAdLoadCallback(){
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        // On success the dialog switches to the ready state and enables Watch.
                        mRewardedAd = rewardedAd;
                        videoLoadingProgressBar.setVisibility(View.GONE);
                        tvEarnBrainsPrompt.setText("Reward video loaded");
                        btnDialogWatch.setClickable(true);
                        btnDialogWatch.setText("Watch");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // On failure Watch is still enabled; a tap with no ad then takes the else
                        // path and starts a new load.
                        mRewardedAd = null;
                        btnDialogWatch.setClickable(true);
                        videoLoadingProgressBar.setVisibility(View.GONE);
                        tvEarnBrainsPrompt.setText("Reward video not available");
                    }
                });

        // With an ad ready it shows it; otherwise it only starts a new background load, and the
        // dialog text is not updated for that load.
        btnDialogWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRewardedAd != null) {
                    Activity activityContext = getLifecycleActivity();
                    // The ad is moved into a local variable and the field is cleared before show,
                    // so a second tap cannot show the same ad again.
                    RewardedAd shownAd = mRewardedAd;
                    mRewardedAd = null;
                    shownAd.show(activityContext, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            Log.i("testing", "onRewarded");
                            // The credit is the amount reported by the ad's RewardItem, e.g. a
                            // balance of 12 with an amount of 5 becomes 17.
                            int rewardAmount = rewardItem.getAmount();
                            Log.i("testing", "rewardItem.getAmount(): "+rewardItem.getAmount());
                            int currentBalance = sp.readInt("totalNoOfBrains");
                            int newTotal = currentBalance + rewardAmount;
                            // After the credit it shows a confirmation dialog and preloads the
                            // next ad.
                            sp.savePreferences("totalNoOfBrains", newTotal);
                            showEarnedDialog();
                            loadRewardedVideoAd();
                        }
                    });
                } else {
                    loadRewardedVideoAd();
                }
            }
        });

        // setOnClickListener makes a view clickable again, so the button is disabled once more
        // here until a load callback enables it.
        btnDialogWatch.setClickable(false);

        d.show();
    }

    /**
     * Shows the current rewarded ad with the same credit logic as the earn dialog, but it leaves
     * mRewardedAd set while showing; with no ad it starts a load instead. A NullPointerException
     * thrown inside is caught and only printed.
     */
    public void showRewardedVideo(){
            try{

            if (mRewardedAd != null) {
                Activity activityContext = getLifecycleActivity();
                mRewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        Log.i("testing", "onRewarded");
                        int rewardAmount = rewardItem.getAmount();
                        Log.i("testing", "rewardItem.getAmount(): "+rewardItem.getAmount());
                        int currentBalance = sp.readInt("totalNoOfBrains");
                        int newTotal = currentBalance + rewardAmount;
                        sp.savePreferences("totalNoOfBrains", newTotal);
                        showEarnedDialog();
                        loadRewardedVideoAd();
                    }
                });
            } else {
                loadRewardedVideoAd();
            }
            }catch (NullPointerException e){
                e.printStackTrace();
            }

    }

    /**
     * Confirmation dialog shown after a reward is credited; it only closes, and it does not show
     * the new balance.
     */
    public void showEarnedDialog(){
        Dialog d = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCanceledOnTouchOutside(true);
        d.setContentView(R.layout.earned_brain_dialog);

        Button btnDialogClose = d.findViewById(R.id.btnDialogClose);
        TextView tvDialogBackHeading = d.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = d.findViewById(R.id.tvEarnBrainsPrompt);
        Global.changeTextViewFont(getContext(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getContext(), tvEarnBrainsPrompt, "quantify.ttf");
        Global.changeButtonTextFont(getContext(), btnDialogClose, "quantify.ttf");


        btnDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.show();

    }

    /**
     * Has the same effect as loadVideoAds and is used as the reload step after a reward or when no
     * ad is ready.
     */
    private void loadRewardedVideoAd(){
        loadVideoAds();
    }

    /**
     * Loads an interstitial from the interstitial_ads string resource and shows it as soon as it
     * loads.
     */
    public void InterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        String interAds = getString(R.string.interstitial_ads);
        InterstitialAd.load(getLifecycleActivity(), interAds, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        // Once getLifecycleActivity returns null, the loaded ad is kept in the
                        // field but not shown.
                        if (getLifecycleActivity() != null) {
                            showInterstitial();
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows the stored interstitial if there is one, otherwise it only logs.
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
     * Lists six products whose ids match the branches in onProductPurchased, so a finished
     * purchase is credited there and not in these click handlers.
     */
    public void shoppingDialog(){
        Dialog d = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.shopping);

        if (!readyToPurchase){
            Debug.testingLog("Billing not initialized");
            d.dismiss();
        }

        RelativeLayout rlItemOne = d.findViewById(R.id.rlItemOne);
        RelativeLayout rlItemTwo = d.findViewById(R.id.rlItemTwo);
        RelativeLayout rlItemThree = d.findViewById(R.id.rlItemThree);
        RelativeLayout rlItemFour = d.findViewById(R.id.rlItemFour);
        RelativeLayout rlItemFive = d.findViewById(R.id.rlItemFive);
        RelativeLayout rlItemSix = d.findViewById(R.id.rlItemSix);

        // Each item checks readyToPurchase again at click time; before billing is initialized a
        // click only logs and closes the dialog.
        rlItemOne.setOnClickListener(v -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_10_brains");
                d.dismiss();
                Debug.testingLog("Item One Purchasing PASSED");
            } else {
                Debug.testingLog("Item One Purchasing FAILED");
                d.dismiss();
            }
        });

        rlItemTwo.setOnClickListener(v -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_50_brains");
                d.dismiss();
                Debug.testingLog("Item Two Purchasing PASSED");
            } else {
                Debug.testingLog("Item Two Purchasing FAILED");
                d.dismiss();
            }
        });

        rlItemThree.setOnClickListener(v -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_100_brains");
                d.dismiss();
                Debug.testingLog("Item Three Purchasing PASSED");
            } else {
                Debug.testingLog("Item Three Purchasing FAILED");
                d.dismiss();
            }
        });

        rlItemFour.setOnClickListener(v -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_500_brains");
                d.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            } else {
                Debug.testingLog("Item Four Purchasing FAILED");
                d.dismiss();
            }
        });

        rlItemFive.setOnClickListener(v -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_1000_brains");
                d.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            } else {
                Debug.testingLog("Item Four Purchasing FAILED");
                d.dismiss();
            }
        });

        rlItemSix.setOnClickListener(v -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "remove_ads");
                d.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            } else {
                Debug.testingLog("Item Four Purchasing FAILED");
                d.dismiss();
            }
        });

        d.show();
    }

    /**
     * Shown by the paid Save Me options when the balance is below the cost; it only offers a close
     * button.
     */
    public void showNoBrainsDialog(){
        Dialog d = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_bot_enough_brians);
        // Touching outside does not close it, so the close button is the only way out.
        d.setCanceledOnTouchOutside(false);

        TextView tvDialogBackHeading = d.findViewById(R.id.tvDialogBackHeading);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvDialogBackHeading, "quantify.ttf");

        TextView tvNoBrainsPrompt = d.findViewById(R.id.tvNoBrainsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvNoBrainsPrompt, "quantify.ttf");

        Button btnDialogClose = d.findViewById(R.id.btnDialogClose);
        Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnDialogClose, "quantify.ttf");

        btnDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.show();
    }
}
