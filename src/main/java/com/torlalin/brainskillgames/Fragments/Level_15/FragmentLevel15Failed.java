/*
 * Shows the failure screen for a five-round level. It reads the failed round, result and reason
 * from the fragment arguments, sets the prompt and round label, and offers home, retry and a
 * save-me dialog. The save-me dialog spends the brain balance stored in AppSP under
 * totalNoOfBrains to retry a round, skip a round or skip the whole level, and it swaps
 * FragmentLevel15Description or FragmentLevel15Passed into fragPlaceholder with new arguments.
 * When the noAds flag is false, rewarded ads are preloaded into mRewardedAd; the earn-brain dialog
 * shows them and adds each reward to the same balance. sp must be set in onViewCreated before
 * initViews runs, because view setup already reads the balance.
 */
package com.torlalin.brainskillgames.Fragments.Level_15;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Level_15;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.R;

/**
 * Every context, activity call and fragment transaction in this class goes through
 * getLifecycleActivity() from the base Fragment class.
 */
public class FragmentLevel15Failed extends Fragment {
    private RelativeLayout rlMainLayout;
    private TextView tvOopsTryAgain, tvFail, tvFailReason, tvRoundCount, tvYouCanDoIt, tvBrainsLeft;
    private Button btnRetry, btnHome, btnSaveMe;
    /**
     * Preferences wrapper that holds the brain balance (totalNoOfBrains), the level score
     * (totalLevelScore) and the noAds flag. It is assigned in onViewCreated, and every later
     * method reads or writes through it.
     */
    AppSP sp;

    /**
     * Prefix for the balance label; with 40 brains stored, the label reads "You own: 40".
     */
    String youOwnPrefix = "You own: ";
    /**
     * Round labels, one for each round from 1 to 5. setBundle picks the one that matches the
     * failed round.
     */
    String tvRoundPrefixOne = "Round 1 of 5";
    String tvRoundPrefixTwo = "Round 2 of 5";
    String tvRoundPrefixThr = "Round 3 of 5";
    String tvRoundPrefixFor = "Round 4 of 5";
    String tvRoundPrefixFiv = "Round 5 of 5";
    String timeOut = "Time is up!";
    /**
     * Shown in tvFail for reason 1 failures. Its text matches resultTimeOutPrompt, which is used
     * for reason 0.
     */
    String resultPromptWrongNumber = "Time is up!\nTry again carefully!";
    String resultTimeOutPrompt = "Time is up!\nTry again carefully!";

    /**
     * The -1 values and the empty result match no branch in setBundle, so without arguments the
     * labels stay as the layout sets them. round also decides which round every save-me option
     * acts on.
     */
    int round = -1;
    int reason = -1;
    String result = "";

    /**
     * Checked by every item in shoppingDialog; while it is false, a tap only logs and closes the
     * dialog.
     */
    private boolean readyToPurchase = false;
    BillingProcessor bp;
    /**
     * Filled by InterstitialAd() when a load succeeds, cleared when one fails, and read by
     * showInterstitial().
     */
    InterstitialAd mInterstitialAd;
    /**
     * Shared by both rewarded load paths and both show paths, and null means no ad is ready. The
     * earn dialog clears it before showing, so that dialog cannot show the same ad twice.
     */
    RewardedAd mRewardedAd;

    public FragmentLevel15Failed() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the frag_level_two_failed layout, so that layout must keep every id that
        // initViews looks up.
        return inflater.inflate(R.layout.frag_level_two_failed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before initViews, which reads the balance through sp.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        // Defaults to false, so ads load unless noAds has been saved as true.
        boolean remove_ads = sp.readBool("noAds", false);

        initViews(view);

        if (remove_ads == false){
            // loadRewardedVideoAd only calls loadVideoAds, so two rewarded requests start here,
            // and whichever callback arrives last decides mRewardedAd.
            loadVideoAds();
            loadRewardedVideoAd();
            Debug.testingLog("Ads are Showing");
        }else {
            Debug.testingLog("Ads are closed");
        }
    }

    /**
     * Binds the views, applies the quantify font, wires the three buttons and then calls
     * setBundle. setBundle needs tvFail, tvFailReason and tvRoundCount bound first, which is why
     * it runs last.
     */
    public void initViews(View convertView){
        rlMainLayout = (RelativeLayout)convertView.findViewById(R.id.rlMainLayout);

        tvBrainsLeft = (TextView)convertView.findViewById(R.id.tvBrainsLeft);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsLeft, "quantify.ttf");
        // The label shows the balance as it is when the screen opens. Nothing in this class
        // refreshes it after later spending or rewards.
        String brainsLeft = youOwnPrefix + sp.readInt("totalNoOfBrains");
        tvBrainsLeft.setText(brainsLeft);

        tvOopsTryAgain = (TextView)convertView.findViewById(R.id.tvOopsTryAgain);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvOopsTryAgain, "quantify.ttf");
        tvFail = (TextView)convertView.findViewById(R.id.tvFail);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFail, "quantify.ttf");
        tvFailReason = (TextView)convertView.findViewById(R.id.tvFailReason);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFailReason, "quantify.ttf");
        tvRoundCount = (TextView)convertView.findViewById(R.id.tvRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundCount, "quantify.ttf");
        tvYouCanDoIt = (TextView)convertView.findViewById(R.id.tvYouCanDoIt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvYouCanDoIt, "quantify.ttf");

        btnRetry = (Button)convertView.findViewById(R.id.btnRetry);
        btnSaveMe = (Button)convertView.findViewById(R.id.btnSaveMe);
        btnHome = (Button)convertView.findViewById(R.id.btnHome);
        btnHome.setOnClickListener(view -> {
            // Opens the menu and finishes this activity, so Back does not return to the failed
            // level. overridePendingTransition(0, 0) turns off the switch animation.
            Intent intentPlay = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
            getLifecycleActivity().startActivity(intentPlay);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);
        });

        btnRetry.setOnClickListener(view -> {
            // Restarts the whole level activity from scratch at no brain cost, unlike the save-me
            // retry, which charges brains and stays in this activity.
            Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), Level_15.class);
            getLifecycleActivity().startActivity(intent);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);
        });

        btnSaveMe.setOnClickListener(view -> saveMeDialog());

        setBundle();
    }

    /**
     * Copies the failure details from the arguments and picks the prompt and round label. For
     * example, round 3 with result "fail" and reason 1 hides tvFailReason, shows
     * resultPromptWrongNumber and sets "Round 3 of 5". Reason 0 is matched only for rounds 1 and
     * 2, and any other combination leaves the three views unchanged.
     */
    public void setBundle(){
        Bundle bd = getArguments();

        if (bd != null)
        {
            // getInt returns 0 for a missing key and getString returns null, so the checks below
            // use "fail".equals(result) to avoid calling a method on null.
            round = bd.getInt("levelRound");
            result = bd.getString("levelResult");
            reason = bd.getInt("roundFailReason");
            System.out.println("Bundle is not null");
        }
        else {
            System.out.println("Bundle is null");
        }

        // Round 1 or 2 with reason 0 shows the timeout prompt; every matching branch also hides
        // tvFailReason, so only tvFail carries the message.
        if (round == 1 && "fail".equals(result)  && reason == 0){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixOne);
        }
        else if (round == 2 && "fail".equals(result)  && reason == 0){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixTwo);
        }
        else if (round == 1 && "fail".equals(result)  && reason == 1){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixOne);
        }
        else if (round == 2 && "fail".equals(result)  && reason == 1){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixTwo);
        }
        else if (round == 3 && "fail".equals(result)  && reason == 1){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixThr);
        }
        else if (round == 4 && "fail".equals(result)  && reason == 1){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixFor);
        }
        else if (round == 5 && "fail".equals(result)  && reason == 1){
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixFiv);
        }
    }

    /**
     * Builds the save-me dialog with the current balance and four options. Each handler reads
     * round and the balance at the moment of the tap, so the cost check uses the balance as it is
     * when tapped.
     */
    public void saveMeDialog()
    {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        // A transparent window background, so only the layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_me_dialog);
        // Outside taps do not cancel the dialog; the user leaves through one of the options.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvBrainsCount = (TextView)dialog.findViewById(R.id.tvBrainsCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsCount, "quantify.ttf");
        // The count is read once when the dialog opens and is not updated while it stays open.
        tvBrainsCount.setText("Total: "+sp.readInt("totalNoOfBrains"));

        TextView tvRetryRoundsPrompt = (TextView)dialog.findViewById(R.id.tvRetryRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRetryRoundsPrompt, "quantify.ttf");
        TextView tvPassRoundsPrompt = (TextView)dialog.findViewById(R.id.tvPassRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassRoundsPrompt, "quantify.ttf");
        TextView tvPassLevelPrompt = (TextView)dialog.findViewById(R.id.tvPassLevelPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassLevelPrompt, "quantify.ttf");

        // The four option rows. The retry and pass handlers choose their target from round, and
        // the buy row moves to the earn dialog.
        RelativeLayout rlRetryRound = (RelativeLayout)dialog.findViewById(R.id.rlRetryRound);
        RelativeLayout rlPassRound = (RelativeLayout)dialog.findViewById(R.id.rlPassRound);
        RelativeLayout rlPassLevel = (RelativeLayout)dialog.findViewById(R.id.rlPassLevel);
        RelativeLayout rlBuyBrains = (RelativeLayout)dialog.findViewById(R.id.rlBuyBrains);

        // Retrying costs 2 brains, so at least 2 are
        // needed; for example, 5 brains become 3. Round 1 restarts with "new", while rounds 2 to 5
        // reopen the same round with "win". A round outside 1 to 5 only dismisses the dialog.
        rlRetryRound.setOnClickListener(view -> {
            if (round == 1){
                if (sp.readInt("totalNoOfBrains") >= 2){
                    Bundle bd = new Bundle();
                    bd.putInt("levelRound", 1);
                    bd.putString("levelResult", "new");

                    // Unlike btnRetry, this stays in the current activity and swaps the
                    // description fragment into fragPlaceholder.
                    FragmentLevel15Description nextFrag= new FragmentLevel15Description();
                    nextFrag.setArguments(bd);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragPlaceholder, nextFrag);
                    ft.commit();
                    // The balance is lowered only on this success path; the else path spends
                    // nothing.
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")- 2);
                }else {
                    // The save-me dialog closes first, so the not-enough-brains dialog is the only
                    // one on screen.
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            else if (round == 2){
                if (sp.readInt("totalNoOfBrains") >= 2){
                    Bundle bd = new Bundle();
                    bd.putInt("levelRound", 2);
                    bd.putString("levelResult", "win");

                    FragmentLevel15Description nextFrag= new FragmentLevel15Description();
                    nextFrag.setArguments(bd);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragPlaceholder, nextFrag);
                    ft.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")- 2);
                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            else if (round == 3){
                if (sp.readInt("totalNoOfBrains") >= 2){
                    Bundle bd = new Bundle();
                    bd.putInt("levelRound", 3);
                    bd.putString("levelResult", "win");

                    FragmentLevel15Description nextFrag= new FragmentLevel15Description();
                    nextFrag.setArguments(bd);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragPlaceholder, nextFrag);
                    ft.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")- 2);
                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            else if (round == 4){
                if (sp.readInt("totalNoOfBrains") >= 2){
                    Bundle bd = new Bundle();
                    bd.putInt("levelRound", 4);
                    bd.putString("levelResult", "win");

                    FragmentLevel15Description nextFrag= new FragmentLevel15Description();
                    nextFrag.setArguments(bd);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragPlaceholder, nextFrag);
                    ft.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")- 2);
                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            else if (round == 5){
                if (sp.readInt("totalNoOfBrains") >= 2){
                    Bundle bd = new Bundle();
                    bd.putInt("levelRound", 5);
                    bd.putString("levelResult", "win");

                    FragmentLevel15Description nextFrag= new FragmentLevel15Description();
                    nextFrag.setArguments(bd);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragPlaceholder, nextFrag);
                    ft.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")- 2);
                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            // Runs after every branch, including a round that matches none, so each tap on this
            // row closes the dialog.
            dialog.dismiss();
        });

        // Passing a round costs 90 brains and needs at least 90; for example, 100 leaves 10.
        // Rounds 1 to 4 move on to the next round's description. Round 5 goes straight to the
        // passed screen. totalLevelScore is overwritten with 5, not added to.
        rlPassRound.setOnClickListener(view -> {
            if (round == 1){
                if (sp.readInt("totalNoOfBrains") >= 90){
                    Bundle bd = new Bundle();
                    // The arguments carry the next round number with result "win", so round 1
                    // failing opens the description for round 2.
                    bd.putInt("levelRound", 2);
                    bd.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);

                    FragmentLevel15Description nextFrag= new FragmentLevel15Description();
                    nextFrag.setArguments(bd);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragPlaceholder, nextFrag);
                    ft.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")- 90);
                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            else if (round == 2){
                if (sp.readInt("totalNoOfBrains") >= 90){
                    Bundle bd = new Bundle();
                    bd.putInt("levelRound", 3);
                    bd.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);

                    FragmentLevel15Description nextFrag= new FragmentLevel15Description();
                    nextFrag.setArguments(bd);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragPlaceholder, nextFrag);
                    ft.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")- 90);
                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            else if (round == 3){
                if (sp.readInt("totalNoOfBrains") >= 90){
                    Bundle bd = new Bundle();
                    bd.putInt("levelRound", 4);
                    bd.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);

                    FragmentLevel15Description nextFrag= new FragmentLevel15Description();
                    nextFrag.setArguments(bd);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    // Rounds 3 to 5 slide in, while rounds 1 and 2 replace without custom
                    // animations. setCustomAnimations has to come before replace to apply to it.
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    ft.replace(R.id.fragPlaceholder, nextFrag);
                    ft.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")- 90);
                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            else if (round == 4){
                if (sp.readInt("totalNoOfBrains") >= 90){
                    Bundle bd = new Bundle();
                    bd.putInt("levelRound", 5);
                    bd.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);

                    FragmentLevel15Description nextFrag= new FragmentLevel15Description();
                    nextFrag.setArguments(bd);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    ft.replace(R.id.fragPlaceholder, nextFrag);
                    ft.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")- 90);
                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            else if (round == 5){
                if (sp.readInt("totalNoOfBrains") >= 90){
                    Bundle bd = new Bundle();
                    // A failed round 5 keeps levelRound 5 and goes to the passed screen instead of
                    // a description, since no sixth round exists.
                    bd.putInt("levelRound", 5);
                    bd.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);

                    FragmentLevel15Passed nextFrag= new FragmentLevel15Passed();
                    nextFrag.setArguments(bd);
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    ft.replace(R.id.fragPlaceholder, nextFrag);
                    ft.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")- 90);
                }else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            // As with retry, the dialog closes after whichever branch ran.
            dialog.dismiss();
        });

        // Passing the whole level costs 250 brains and needs at least 250, for any round.
        // totalLevelScore is overwritten with 125, and the passed screen is always given round 5.
        rlPassLevel.setOnClickListener(view -> {
            // The same check-then-deduct pattern with 250: 300 brains leave 50, while 249 opens
            // the not-enough dialog and spends nothing.
            if (sp.readInt("totalNoOfBrains") >= 250){
                Bundle bd = new Bundle();
                bd.putInt("levelRound", 5);
                bd.putString("levelResult", "win");
                sp.savePreferences("totalLevelScore", 125);

                FragmentLevel15Passed nextFrag= new FragmentLevel15Passed();
                nextFrag.setArguments(bd);
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                ft.replace(R.id.fragPlaceholder, nextFrag);
                ft.commit();
                sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")- 250);
            }else {
                dialog.dismiss();
                showNoBrainsDialog();
            }
            dialog.dismiss();
        });

        // The save-me dialog closes before the earn dialog opens, and nothing here reopens it
        // afterwards.
        rlBuyBrains.setOnClickListener(view -> {
            dialog.dismiss();
            showEarnBrainDialog();
        });

        dialog.show();
    }

    /**
     * Opens the rewarded-ad dialog and starts its own load, whose callback drives the dialog. It
     * shows "Loading..." and a spinner until the load ends, then "Watch" on success or "Reward
     * video not available" on failure. Watching adds the ad's reward to the balance, shows the
     * earned dialog and starts another load.
     */
    public void showEarnBrainDialog()
    {
        // Starts the shared background load as well; both this load and the one below write
        // mRewardedAd.
        loadRewardedVideoAd();

        Dialog dialogEarnBrain = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialogEarnBrain.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialogEarnBrain.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEarnBrain.setCanceledOnTouchOutside(true);
        dialogEarnBrain.setContentView(R.layout.earn_brain_ad_dialog);

        TextView tvDialogBackHeading = (TextView) dialogEarnBrain.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = (TextView) dialogEarnBrain.findViewById(R.id.tvEarnBrainsPrompt);
        Button btnDialogWatch = (Button) dialogEarnBrain.findViewById(R.id.btnDialogWatch);
        Button btnDialogClose = (Button) dialogEarnBrain.findViewById(R.id.btnDialogClose);
        ProgressBar videoLoadingProgressBar = (ProgressBar) dialogEarnBrain.findViewById(R.id.videoLoadingProgressBar);
        videoLoadingProgressBar.setVisibility(View.GONE);

        tvEarnBrainsPrompt.setText("Watch video to earn brains");
        btnDialogWatch.setText("Loading...");
        // Taps are blocked until one of the load callbacks below enables the button.
        btnDialogWatch.setClickable(false);
        videoLoadingProgressBar.setVisibility(View.VISIBLE);
        tvEarnBrainsPrompt.setText("Video is loading, please wait.");

        Global.changeTextViewFont(getLifecycleActivity(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity(), tvEarnBrainsPrompt, "quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogWatch, "quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogClose, "quantify.ttf");

        btnDialogClose.setOnClickListener(view -> dialogEarnBrain.dismiss());

        AdRequest adRequest = new AdRequest.Builder().build();
        // This load is tied to the dialog's views, so its callbacks, not the shared loader, update
        // the prompt, spinner and button.
        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mRewardedAd = null;
                        // On failure the button becomes tappable but keeps its "Loading..." text.
                        // A tap then finds mRewardedAd null, unless the background load has since
                        // succeeded, and only starts another load.
                        btnDialogWatch.setClickable(true);
                        videoLoadingProgressBar.setVisibility(View.GONE);
                        tvEarnBrainsPrompt.setText("Reward video not available");
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        // Stores the ad where the Watch handler looks for it.
                        mRewardedAd = ad;
                        videoLoadingProgressBar.setVisibility(View.GONE);
                        tvEarnBrainsPrompt.setText("Reward video loaded");
                        btnDialogWatch.setClickable(true);
                        btnDialogWatch.setText("Watch");
                    }
                });

        btnDialogWatch.setOnClickListener(v -> {
            if (mRewardedAd != null) {
                // The field is cleared before show, so a second tap cannot show the same ad; the
                // local variable keeps the reference for this call.
                RewardedAd shownAd = mRewardedAd;
                mRewardedAd = null;
                shownAd.show(getLifecycleActivity(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Handle the reward.
                        int rewardAmount = rewardItem.getAmount();
                        Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());
                        // Adds the ad's reward amount to the stored balance; with 12 brains and an
                        // amount of 5, 17 is saved.
                        int availableBrains = sp.readInt("totalNoOfBrains")+ rewardAmount ;
                        sp.savePreferences("totalNoOfBrains", availableBrains);

                        showEarnedDialog();
                        // Refills mRewardedAd so the next Watch tap has an ad.
                        loadRewardedVideoAd();
                    }
                });
            } else {
                // No ad is ready, so the tap only starts a load and shows nothing.
                loadRewardedVideoAd();
            }
        });

        // setOnClickListener makes the view clickable again, so the button is disabled once more
        // until a load callback enables it.
        btnDialogWatch.setClickable(false);
        dialogEarnBrain.show();
    }

    /**
     * Loads the rewarded unit named by the reward_ads string without showing anything. Success
     * stores the ad in mRewardedAd and failure clears the field.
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
     * Shows a preloaded rewarded ad and adds its reward amount to the balance, with no dialogs. If
     * no ad is ready, it starts a load instead. A NullPointerException raised while showing is
     * caught and printed rather than thrown.
     */
    public void showRewardedVideo() {
        try{
            if (mRewardedAd != null) {
                mRewardedAd.show(getLifecycleActivity(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Handle the reward.
                        int rewardAmount = rewardItem.getAmount();
                        int availableBrains = sp.readInt("totalNoOfBrains")+ rewardAmount ;
                        sp.savePreferences("totalNoOfBrains", availableBrains);
                    }
                });
            }else {
                loadRewardedVideoAd();
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * A confirmation dialog shown after a reward is added; its close button or an outside tap
     * dismisses it.
     */
    public void showEarnedDialog(){
        Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earned_brain_dialog);

        Button btnDialogClose = (Button) dialog.findViewById(R.id.btnDialogClose);
        TextView tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = (TextView) dialog.findViewById(R.id.tvEarnBrainsPrompt);

        Global.changeTextViewFont(getContext(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getContext(), tvEarnBrainsPrompt, "quantify.ttf");
        Global.changeButtonTextFont(getContext(), btnDialogClose, "quantify.ttf");

        btnDialogClose.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Only delegates to loadVideoAds, so both names start the same load.
     */
    private void loadRewardedVideoAd(){
        loadVideoAds();
    }

    /**
     * Loads the interstitial unit named by the interstitial_ads string into mInterstitialAd.
     * showInterstitial shows an ad only after this load has succeeded.
     */
    public void InterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest,
                new InterstitialAdLoadCallback() {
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

    public void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    /**
     * Lists six products, and each tap calls bp.purchase with that product's id when
     * readyToPurchase is true. Every tap closes the dialog, whether or not a purchase starts.
     */
    public void shoppingDialog()
    {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.shopping);

        if(!readyToPurchase) {
            Debug.testingLog("Billing not initialized");
            dialog.dismiss();

        }

        RelativeLayout rlItemOne =(RelativeLayout) dialog.findViewById(R.id.rlItemOne);
        RelativeLayout rlItemTwo =(RelativeLayout) dialog.findViewById(R.id.rlItemTwo);
        RelativeLayout rlItemThree =(RelativeLayout) dialog.findViewById(R.id.rlItemThree);
        RelativeLayout rlItemFour =(RelativeLayout) dialog.findViewById(R.id.rlItemFour);
        RelativeLayout rlItemFive =(RelativeLayout) dialog.findViewById(R.id.rlItemFive);
        RelativeLayout rlItemSix =(RelativeLayout) dialog.findViewById(R.id.rlItemSix);


        // readyToPurchase is checked again in each handler, so a tap while billing is not ready
        // only logs.
        rlItemOne.setOnClickListener(view -> {
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_10_brains");
                dialog.dismiss();
                Debug.testingLog("Item One Purchasing PASSED");
            }
            else {
                Debug.testingLog("Item One Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemTwo.setOnClickListener( view -> {
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_50_brains");
                dialog.dismiss();
                Debug.testingLog("Item Two Purchasing PASSED");
            }
            else {
                Debug.testingLog("Item Two Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemThree.setOnClickListener( view -> {
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_100_brains");
                dialog.dismiss();
                Debug.testingLog("Item Three Purchasing PASSED");
            }
            else {
                Debug.testingLog("Item Three Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemFour.setOnClickListener( view -> {
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_500_brains");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            }
            else {
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemFive.setOnClickListener( view -> {
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_1000_brains");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            }
            else {
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemSix.setOnClickListener( view -> {
            if(readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "remove_ads");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            }
            else {
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Tells the user the balance is too short for the chosen option. Its single button, found
     * under btnDialogClose and held as buyBtn, only dismisses the dialog, and outside taps do not
     * cancel it.
     */
    public void showNoBrainsDialog()
    {
        final Dialog dialogEnough = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialogEnough.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialogEnough.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEnough.setContentView(R.layout.dialog_bot_enough_brians);
        dialogEnough.setCanceledOnTouchOutside(false);

        TextView tvDialogBackHeading = (TextView) dialogEnough.findViewById(R.id.tvDialogBackHeading);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvDialogBackHeading, "quantify.ttf");

        TextView tvNoBrainsPrompt = (TextView) dialogEnough.findViewById(R.id.tvNoBrainsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvNoBrainsPrompt, "quantify.ttf");

        Button buyBtn = (Button) dialogEnough.findViewById(R.id.btnDialogClose);
        Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), buyBtn, "quantify.ttf");

        buyBtn.setOnClickListener(view -> {
            dialogEnough.dismiss();
        });

        dialogEnough.show();
    }
}
