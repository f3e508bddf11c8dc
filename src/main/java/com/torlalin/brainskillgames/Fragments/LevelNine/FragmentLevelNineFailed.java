/*
 * Shows the failure screen for a two-round tap game. It reads the round, the result and the fail
 * reason from the fragment arguments to fill its labels, and offers Home, Retry and a "save me"
 * dialog. The save-me choices spend a stored brain count (2, 90 or 250) to swap in a description
 * or passed fragment, and open a no-brains dialog when the count is too low. Brains are added by
 * rewarded-ad callbacks and by the BillingProcessor purchase callback, and every path reads and
 * writes the totalNoOfBrains key through sp. onViewCreated must run first, because it sets sp and
 * the views that the dialogs and callbacks use.
 */
package com.torlalin.brainskillgames.Fragments.LevelNine;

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
import com.torlalin.brainskillgames.LevelTapNumberByTwos;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.R;

/**
 * Fields below are filled in onViewCreated and initViews. The dialog click handlers read round as
 * it was when setBundle ran.
 */
public class FragmentLevelNineFailed extends Fragment {

    private RelativeLayout rlMainLayout;
    private TextView tvBrainsLeft, tvOopsTryAgain, tvFail, tvFailReason, tvRoundCount, tvYouCanDoIt;
    private Button btnRetry, btnSaveMe, btnHome;
    AppSP sp;
    String youOwnPrefix = "You own: ";
    String roundOne = "Round 1 of 2";
    String roundTwo = "Round 2 of 2";
    String resultPromptWrongNumber = "You tapped the wrong number";
    String resultTimeOutPrompt = "You didn't tap any number in time";
    /**
     * Both start at -1, but setBundle overwrites them when arguments exist. If no arguments
     * arrive, they stay -1, no label branch in setBundle matches, and the retry-round and
     * pass-round handlers only dismiss the dialog.
     */
    int round = -1;
    int reason = -1;

    BillingProcessor bp;
    /**
     * Becomes true only in onBillingInitialized. Each item handler in shoppingDialog checks it
     * before calling bp.purchase.
     */
    private boolean readyToPurchase = false;
    InterstitialAd mInterstitialAd;
    RewardedAd mRewardedAd;

    /**
     * Builds the BillingProcessor whose callbacks run later, outside this call. If the service is
     * unavailable it only shows a toast, and construction goes ahead anyway. onProductPurchased
     * writes through sp, so onViewCreated must already have set sp when a purchase completes.
     */
    public void initBillingSystem(){

        if (!BillingProcessor.isIabServiceAvailable(getLifecycleActivity().getApplicationContext())) {
            Toast.makeText(getLifecycleActivity().getApplicationContext(), "In-app billing service is unavailable", Toast.LENGTH_SHORT).show();
        }

        bp = new BillingProcessor(
                getLifecycleActivity().getApplicationContext(),
                "YOUR_GOOGLE_PLAY_LICENSE_KEY",
                Constants.MERCHANT_ID,
                new BillingProcessor.IBillingHandler() {

                    @Override
                    public void onProductPurchased(String productID, TransactionDetails details) {
                        // called when requested product is purchased
                        Debug.testingLog( "productID: "+productID );

                        // Each product id adds a fixed amount to the saved balance: 10, 50, 100,
                        // 500 or 1000. For example, a balance of 7 plus buy_50_brains saves 57.
                        // remove_ads sets a flag instead, and any other id is only logged.
                        if(productID.equals("buy_10_brains")){
                            int currentBalance = sp.readInt("totalNoOfBrains");
                            currentBalance+=10;
                            sp.savePreferences("totalNoOfBrains", currentBalance);

                            Debug.testingLog("Item One Purchased");

                        }else if(productID.equals("buy_50_brains")){
                            int currentBalance = sp.readInt("totalNoOfBrains");
                            currentBalance+=50;
                            sp.savePreferences("totalNoOfBrains", currentBalance);

                            Debug.testingLog("Item Two Purchased");

                        }else if(productID.equals("buy_100_brains")){
                            int currentBalance = sp.readInt("totalNoOfBrains");
                            currentBalance+=100;
                            sp.savePreferences("totalNoOfBrains", currentBalance);

                            Debug.testingLog("Item Three Purchased");

                        }else if(productID.equals("buy_500_brains")){
                            int currentBalance = sp.readInt("totalNoOfBrains");
                            currentBalance+=500;
                            sp.savePreferences("totalNoOfBrains", currentBalance);

                            Debug.testingLog("Item Four Purchased");

                        }else if(productID.equals("buy_1000_brains")){
                            int currentBalance = sp.readInt("totalNoOfBrains");
                            currentBalance+=1000;
                            sp.savePreferences("totalNoOfBrains", currentBalance);

                            Debug.testingLog("Item Five Purchased");

                        }else if(productID.equals("remove_ads")){
                            // onViewCreated reads noAds with a default of false, so saving true
                            // here skips interstitial loading the next time the view is created.
                            boolean adsFinished = true;
                            sp.savePreferences("noAds", adsFinished);

                            Debug.testingLog("Item Six Purchased");

                        }else {

                            Debug.testingLog( "PurchasedFailed!" );
                        }
                    }
                    @Override
                    public void onPurchaseHistoryRestored() {
                        // called when purchase history was restored; logs all owned product ids

                        Debug.testingLog("onPurchaseHistoryRestored");
                        Debug.testingLog("onPurchaseHistoryRestored");
                        // Both loops only log the owned ids; no balance or flag is changed on
                        // restore.
                        for(String sku : bp.listOwnedProducts())
                            Debug.testingLog("Owned Managed Product: " + sku);
                        for(String sku : bp.listOwnedSubscriptions())
                            Debug.testingLog("Owned Subscription: " + sku);
                    }
                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                        // called when some error occurred
                        Debug.testingLog("onBillingError: " + Integer.toString(errorCode));
                    }
                    @Override
                    public void onBillingInitialized() {
                        /*
                         * Called when BillingProcessor was initialized and it's ready to purchase
                         */
                        Debug.testingLog("onBillingInitialized");
                        // Opens the gate checked by the shoppingDialog item handlers; until this
                        // runs, taps there only log and dismiss.
                        readyToPurchase = true;
                    }
                });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews looks up its views by id in this layout, so every id it uses must exist here.
        return inflater.inflate(R.layout.frag_level_two_failed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // sp is set here, before initViews and before any dialog or callback can read the balance.
        // Moving this later would leave sp null for those readers.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        // A missing flag reads as false, so ads load unless remove_ads was bought.
        boolean adsFinished = sp.readBool("noAds", false);
        if (!adsFinished) {
            InterstitialAd();
            // Ad loading is asynchronous, so right after the load starts mInterstitialAd usually
            // still holds whatever an earlier load left. The display for this load comes from the
            // onAdLoaded callback, which calls showInterstitial itself.
            showInterstitial();
            Debug.testingLog("Ads are Showing");
        } else {
            Debug.testingLog("Ads are closed");
        }
        // Runs after sp is set, because initViews shows the balance and setBundle fills labels
        // from the arguments.
        initViews(view);
    }

    public void InterstitialAd(){
        // Load ads into Interstitial Ads
        AdRequest adRequest = new AdRequest.Builder().build();

        // Starts an asynchronous load; the outcome arrives in exactly one of the two callbacks
        // below.
        InterstitialAd.load(getLifecycleActivity(),getString(R.string.interstitial_ads), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // The callback can arrive after the host activity is gone, so the ad is
                        // shown only while getLifecycleActivity returns non-null.
                        if (getLifecycleActivity() != null) {
                            showInterstitial();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                    }
                });
    }

    // Show Intestitial Ads
    public void showInterstitial() {
        // Stays null until a load succeeds, and is reset to null when a load fails, so this check
        // avoids showing a missing ad.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    public void initViews(View view){
        rlMainLayout = (RelativeLayout) view.findViewById(R.id.rlMainLayout);
        tvBrainsLeft = view.findViewById(R.id.tvBrainsLeft);
        // Each label gets the same asset font, passed by file name.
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

        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        btnSaveMe = (Button) view.findViewById(R.id.btnSaveMe);
        btnHome = (Button) view.findViewById(R.id.btnHome);

        // The balance text is set only here. Spending or earning brains in the dialogs changes the
        // stored value, but this label does not update; the save-me dialog shows its own total.
        tvBrainsLeft.setText(youOwnPrefix+sp.readInt("totalNoOfBrains"));

        btnHome.setOnClickListener(v->{
            // Opens MenuActivity and finishes the host activity so Back does not return to the
            // failed level. overridePendingTransition(0, 0) turns off the switch animation.
            Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
            getLifecycleActivity().startActivity(intent);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);
        });

        btnRetry.setOnClickListener(v->{
            // Restarts the level activity from scratch and costs no brains, unlike the paid retry
            // in the save-me dialog.
            Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), LevelTapNumberByTwos.class);
            getLifecycleActivity().startActivity(intent);
            getLifecycleActivity().finish();
        });

        btnSaveMe.setOnClickListener(v->{
            saveMeDialog();
        });

        // Called last because it writes into tvFail, tvFailReason and tvRoundCount, which must
        // already be found above.
        setBundle();

    }

    public void setBundle(){
        // Keys read are levelRound, levelResult and roundFailReason. Bundle.getInt returns 0 for a
        // missing key, so arguments without levelRound set round to 0, not -1. A missing
        // levelResult gives null, which the "fail".equals checks handle.
        Bundle b = getArguments();
        String result="";
        if(b!=null){
            round = b.getInt("levelRound");
            result = b.getString("levelResult");
            reason = b.getInt("roundFailReason");
            System.out.println("Bundle is not null");
        }else{
            System.out.println("Bundle is null");
        }

        // Four cases: round 1 or 2, combined with reason 0 (timeout text) or reason 1
        // (wrong-number text). For example, round=2, result="fail", reason=1 shows "You tapped the
        // wrong number" and "Round 2 of 2". Each case hides tvFailReason, and any other
        // combination keeps the layout's own texts.
        if(round==1&&"fail".equals(result)&&reason==0){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(roundOne);
        }else if(round==1&&"fail".equals(result)&&reason==1) {
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(roundOne);
        }else if (round==2&&"fail".equals(result)&&reason==0){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(roundTwo);
        }else if (round==2&&"fail".equals(result)&&reason==1){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(roundTwo);
        }
    }

    public void saveMeDialog(){
        // A full-screen themed dialog with a transparent window background, so the layout draws
        // its own frame. Touches outside do not close it.
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_me_dialog);
        dialog.setCanceledOnTouchOutside(false);

        // Starts loading a rewarded ad into mRewardedAd, so it may be ready if the user moves on
        // to the earn-brains dialog.
        loadVideoAds();

        TextView tvBrainsCount = dialog.findViewById(R.id.tvBrainsCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsCount, "quantify.ttf");
        // Reads the balance when the dialog opens; it does not update while the dialog stays open.
        tvBrainsCount.setText("Total: "+sp.readInt("totalNoOfBrains"));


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

        // Paid retry: needs at least 2 brains. It replaces fragPlaceholder with the description
        // fragment for the same round. Round 1 passes result "new" and round 2 passes "win". If
        // the balance is short, it opens the no-brains dialog instead. The final dismiss runs on
        // every path.
        rlRetryRound.setOnClickListener(v->{
            if(round==1) {
                if(sp.readInt("totalNoOfBrains")>= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 1);
                    bundle.putString("levelResult", "new");

                    FragmentLevelNineDescription levelNineDescription = new FragmentLevelNineDescription();
                    levelNineDescription.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, levelNineDescription);
                    transaction.commit();


                    // The balance is read again and reduced after the transaction is committed.
                    // For example, 5 brains become 3. Two taps that both pass the check would each
                    // subtract 2.
                    int currentBalance = sp.readInt("totalNoOfBrains");
                    currentBalance -= 2;
                    sp.savePreferences("totalNoOfBrains", currentBalance);
                }else{
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }else if(round==2){
                if(sp.readInt("totalNoOfBrains")>= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");

                    FragmentLevelNineDescription levelNineDescription = new FragmentLevelNineDescription();
                    levelNineDescription.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, levelNineDescription);
                    transaction.commit();

                    int currentBalance = sp.readInt("totalNoOfBrains");
                    currentBalance -= 2;
                    sp.savePreferences("totalNoOfBrains", currentBalance);
                }else{
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            dialog.dismiss();
        });

        // Pass round: needs at least 90 brains and sets totalLevelScore. From round 1 it opens the
        // description fragment for round 2 with result "win"; from round 2 it opens the passed
        // fragment directly. For example, 100 brains become 10.
        rlPassRound.setOnClickListener(v->{
            if(round==1) {
                if(sp.readInt("totalNoOfBrains")>= 90) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");

                    // totalLevelScore is overwritten with 5, not added to, so any earlier saved
                    // score for that key is replaced.
                    sp.savePreferences("totalLevelScore", 5);

                    FragmentLevelNineDescription levelNineDescription = new FragmentLevelNineDescription();
                    levelNineDescription.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, levelNineDescription);
                    transaction.commit();

                    int currentBalance = sp.readInt("totalNoOfBrains");
                    currentBalance -= 90;
                    sp.savePreferences("totalNoOfBrains", currentBalance);
                }else{
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }else if(round==2){
                if(sp.readInt("totalNoOfBrains")>= 90) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");

                    sp.savePreferences("totalLevelScore", 5);

                    FragmentLevelNinePassed levelFourPassed = new FragmentLevelNinePassed();
                    levelFourPassed.setArguments(bundle);

                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, levelFourPassed);
                    transaction.commit();

                    int currentBalance = sp.readInt("totalNoOfBrains");
                    currentBalance -= 90;
                    sp.savePreferences("totalNoOfBrains", currentBalance);
                }else{
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            dialog.dismiss();
        });

        // Pass level: costs 250 brains whatever the round, saves totalLevelScore as 50 and jumps
        // straight to the passed fragment. The >= check allows an exact spend, so 250 brains
        // become 0.
        rlPassLevel.setOnClickListener(v->{
            if(sp.readInt("totalNoOfBrains")>= 250) {
                Bundle bundle = new Bundle();
                bundle.putInt("levelRound", 2);
                bundle.putString("levelResult", "win");

                sp.savePreferences("totalLevelScore", 50);

                FragmentLevelNinePassed levelFourPassed = new FragmentLevelNinePassed();
                levelFourPassed.setArguments(bundle);

                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragPlaceholder, levelFourPassed);
                transaction.commit();

                int currentBalance = sp.readInt("totalNoOfBrains");
                currentBalance -= 250;
                sp.savePreferences("totalNoOfBrains", currentBalance);
            }else{
                dialog.dismiss();
                showNoBrainsDialog();
            }
            dialog.dismiss();
        });

        // Leads to the rewarded-video dialog, not to shoppingDialog; closing this dialog first
        // keeps only one dialog on screen.
        rlBuyBrains.setOnClickListener(v->{
            dialog.dismiss();
            showEarnBrainDialog();
        });

        dialog.show();
    }

    /**
     * Asynchronous: a successful load stores the ad in mRewardedAd and a failed one clears it,
     * with no UI change. saveMeDialog and loadRewardedVideoAd both go through here.
     */
    public void loadVideoAds(){
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                    }
                });
    }

    public void showEarnBrainDialog(){

        // Starts a background load through loadVideoAds. A second load with UI callbacks starts
        // further down, and each callback writes mRewardedAd when it finishes.
        loadRewardedVideoAd();

        final Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earn_brain_ad_dialog);

        TextView tvDialogBackHeading = dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = dialog.findViewById(R.id.tvEarnBrainsPrompt);

        Button btnDialogWatch = dialog.findViewById(R.id.btnDialogWatch);
        Button btnDialogClose = dialog.findViewById(R.id.btnDialogClose);

        ProgressBar videoLoadingProgressBar = dialog.findViewById(R.id.videoLoadingProgressBar);

        // The steps below show the loading state: the spinner is visible, the button reads
        // "Loading..." and is not clickable, until a load callback below changes it.
        videoLoadingProgressBar.setVisibility(View.GONE);
        tvEarnBrainsPrompt.setText("Watch video to earn brains");

        btnDialogWatch.setText("Loading...");
        btnDialogWatch.setClickable(false);
        videoLoadingProgressBar.setVisibility(View.VISIBLE);
        tvEarnBrainsPrompt.setText("Video is loading, please wait.");


        // Fonts are applied with the activity as context here, while other dialogs in this class
        // pass the application context or getContext().
        Global.changeTextViewFont(getLifecycleActivity(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity(), tvEarnBrainsPrompt, "quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogWatch, "quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogClose, "quantify.ttf");

        // Close only dismisses the dialog; a load still in flight will still write mRewardedAd and
        // the dialog's views when it finishes.
        btnDialogClose.setOnClickListener(v->{
            dialog.dismiss();
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        // This load's callbacks drive the dialog. On success the button reads "Watch" and becomes
        // clickable. On failure the button becomes clickable, the spinner hides and the prompt
        // says no video is available; a tap then finds mRewardedAd null and starts another load.
        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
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

        btnDialogWatch.setOnClickListener(v->{

            // The ad is taken out of the field before it is shown, so a second tap cannot show the
            // same ad object again. The reward adds getAmount to the stored balance; for example,
            // 15 brains plus a reward of 5 save 20. It then shows the earned dialog and starts
            // loading the next ad.
            if(mRewardedAd!=null) {
                RewardedAd shownAd = mRewardedAd;
                mRewardedAd = null;
                shownAd.show(getLifecycleActivity(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        Log.i("testing", "onRewarded");
                        // Handle the reward.
                        int rewardAmount = rewardItem.getAmount();
                        Log.i("testing", "rewardItem.getAmount(): "+rewardItem.getAmount());
                        int currentBalance = sp.readInt("totalNoOfBrains");
                        currentBalance += rewardAmount;
                        sp.savePreferences("totalNoOfBrains", currentBalance);
                        showEarnedDialog();
                        loadRewardedVideoAd();
                    }
                });
            }else{
                loadRewardedVideoAd();
            }

        });

        // setOnClickListener makes a view clickable again, so the button is disabled once more
        // here until one of the load callbacks re-enables it.
        btnDialogWatch.setClickable(false);
        dialog.show();

    }

    /**
     * Shows the stored ad without clearing mRewardedAd first, and credits the reward the same way
     * the Watch button does. With no ad it starts a load instead. A NullPointerException thrown
     * inside is caught and only printed.
     */
    public void showRewardedVideo() {
        try {
            if (mRewardedAd != null){
                mRewardedAd.show(getLifecycleActivity(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        Log.i("testing", "onRewarded");
                        // Handle the reward.
                        int rewardAmount = rewardItem.getAmount();
                        Log.i("testing", "rewardItem.getAmount(): "+rewardItem.getAmount());
                        int currentBalance = sp.readInt("totalNoOfBrains");
                        currentBalance += rewardAmount;
                        sp.savePreferences("totalNoOfBrains", currentBalance);
                        showEarnedDialog();
                        loadRewardedVideoAd();
                    }
                });
            }else{
                loadRewardedVideoAd();
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    public void showEarnedDialog(){
        // A confirmation dialog only; it closes on OK or on an outside touch, and the new balance
        // was already saved before it opens.
        final Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earned_brain_dialog);

        Button btnOk = dialog.findViewById(R.id.btnDialogClose);
        TextView tvDialogBackHeading = dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = dialog.findViewById(R.id.tvEarnBrainsPrompt);

        Global.changeTextViewFont(getContext(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getContext(), tvEarnBrainsPrompt, "quantify.ttf");
        Global.changeButtonTextFont(getContext(), btnOk, "quantify.ttf");

        btnOk.setOnClickListener(v-> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Delegates to loadVideoAds; the reward paths call this name to queue the next ad after one is
     * shown.
     */
    private void loadRewardedVideoAd() {
        loadVideoAds();
    }

    /**
     * Product picker: each of the six rows starts a purchase of one product id through bp and
     * closes the dialog. The balance or noAds flag changes only later, in onProductPurchased, once
     * billing reports the purchase. bp and readyToPurchase come from initBillingSystem.
     */
    public void shoppingDialog(){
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

        // Each row checks readyToPurchase again when tapped, so a tap before billing is
        // initialized only logs and dismisses without calling bp.
        rlItemOne.setOnClickListener(v->{
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_10_brains");
                dialog.dismiss();
                Debug.testingLog("Item One Purchasing PASSED");
            }else{
                Debug.testingLog("Item One Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemTwo.setOnClickListener(v->{
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_50_brains");
                dialog.dismiss();
                Debug.testingLog("Item Two Purchasing PASSED");
            }else{
                Debug.testingLog("Item Two Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemThree.setOnClickListener(v->{
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_100_brains");
                dialog.dismiss();
                Debug.testingLog("Item Three Purchasing PASSED");
            }else{
                Debug.testingLog("Item Three Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemFour.setOnClickListener(v->{
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_500_brains");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            }else{
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemFive.setOnClickListener(v->{
            if(readyToPurchase) {
                // buy_1000_brains maps to the 1000-brain credit in onProductPurchased.
                bp.purchase(getLifecycleActivity(), "buy_1000_brains");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            }else{
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemSix.setOnClickListener(v->{
            if(readyToPurchase) {
                // remove_ads credits no brains; onProductPurchased saves the noAds flag instead.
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
     * Opened by the save-me handlers when the balance is below an option's cost. It only informs
     * the user and offers a close button; nothing is spent or bought here.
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
        Button dialogButton = dialog.findViewById(R.id.btnDialogClose);
        Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), dialogButton, "quantify.ttf");
        // Closing returns to the failure screen, because the save-me dialog was already dismissed
        // before this one opened.
        dialogButton.setOnClickListener(v -> {
            dialog.dismiss();

        });

        dialog.show();
    }

}
