/*
 * Shows the failure screen after a round of a four-round level is lost, and offers ways to
 * continue that cost brains from a stored balance. onViewCreated gets the AppSP store, starts a
 * rewarded-ad load and calls initViews. initViews styles the texts, wires the three buttons and
 * then calls setBundle, which turns the round, result and reason arguments into the fail message
 * and round label. The Save Me dialog lets the player retry the round, skip to the next round or
 * skip the whole level. Each option deducts from "totalNoOfBrains" and swaps fragPlaceholder to
 * FragmentLevelOneDescription or FragmentLevelOneRoundTwoPassed, or shows a not-enough-brains
 * dialog when the balance is short. The earn dialog loads a rewarded ad into the shared
 * mRewardedAd field and adds the ad's reward amount to that same balance.
 */
package com.torlalin.brainskillgames.Fragments.LevelOne;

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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.LevelTapAndFindNumber;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentLevelOneRoundTwoFailed extends Fragment
{

    private RelativeLayout rlMainLayout;
    /**
     * Found in initViews; setBundle writes tvFail, tvFailReason and tvRoundCount, so initViews
     * must assign them before setBundle runs.
     */
    private TextView tvOopsTryAgain, tvFail,tvBrainsLeft,tvFailReason;
    private Button btnRetry,btnSaveMe,btnHome;
    private TextView tvRoundCount, tvYouCanDoIt;

  /**
   * Joined with the stored balance, so a balance of 12 shows "You own: 12".
   */
  String youOwnPrefix="You own: ";
  /**
   * One label per round number 1 to 4; setBundle picks the label that matches the round argument.
   */
  String tvRoundPrefixOne = "Round 1 of 4";
  String tvRoundPrefixTwo = "Round 2 of 4";
  String tvRoundPrefixThree ="Round 3 of 4";
  String tvRoundPrefixFour= "Round 4 of 4";
  String timeOut="Time is up!";
  /**
   * setBundle shows resultPromptWrongNumber when the reason is 1 and resultTimeOutPrompt when the
   * reason is 0.
   */
  String resultPromptWrongNumber="You tapped the wrong number";
  String resultTimeOutPrompt="You didn't tap any number in time";

    /**
     * The last loaded rewarded ad, or null when none has loaded, a load failed or the ad was just
     * shown. Both load callbacks write this field and the watch handlers read it.
     */
    RewardedAd mRewardedAd;
    /**
     * Preference store for "totalNoOfBrains" and "totalLevelScore". It is assigned in
     * onViewCreated before any view code reads it.
     */
    AppSP sp;



    /**
     * -1 matches no branch in setBundle or in the retry and pass-round handlers, so without
     * arguments the labels keep their layout text and those two options only close the dialog.
     */
    int round =-1,reason=-1;
    /**
     * Compared with "fail" through "fail".equals, so a null from a missing key simply selects no
     * branch.
     */
    String result = "";

    public FragmentLevelOneRoundTwoFailed() {
        // Required empty public constructor
    }

    /**
     * Inflates with attachToRoot false; the fragment manager attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_level_two_failed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // sp must be set before initViews, because initViews reads the brain balance right away.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // Starts an asynchronous load, so an ad may already be in mRewardedAd by the time a dialog
        // needs one.
        loadRewardedVideoAd();
        initViews(view);
    }

    /**
     * Finds and styles the views, sets click handlers, then fills the fail texts from the
     * arguments. It must run after sp is assigned.
     */
    public void initViews(View view)
    {
        rlMainLayout= view.findViewById(R.id.rlMainLayout);
        tvBrainsLeft= view.findViewById(R.id.tvBrainsLeft);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvBrainsLeft,"quantify.ttf");
        // The balance is read once here; spending or earning brains in the dialogs later does not
        // refresh this text.
        tvBrainsLeft.setText(youOwnPrefix+sp.readInt("totalNoOfBrains"));

        tvOopsTryAgain= view.findViewById(R.id.tvOopsTryAgain);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvOopsTryAgain,"quantify.ttf");

        tvFail= view.findViewById(R.id.tvFail);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvFail,"quantify.ttf");

        tvFailReason= view.findViewById(R.id.tvFailReason);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvFailReason,"quantify.ttf");

        tvRoundCount= view.findViewById(R.id.tvRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvRoundCount,"quantify.ttf");

        tvYouCanDoIt= view.findViewById(R.id.tvYouCanDoIt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvYouCanDoIt,"quantify.ttf");


        btnRetry = view.findViewById(R.id.btnRetry);
        btnSaveMe= view.findViewById(R.id.btnSaveMe);
        btnHome = view.findViewById(R.id.btnHome);

        // Opens MenuActivity and finishes the current activity so it leaves the back stack;
        // overridePendingTransition(0,0) turns off the switch animation.
        btnHome.setOnClickListener((home)->
        {
            Intent i = new Intent(getLifecycleActivity().getApplicationContext(),MenuActivity.class);
            getLifecycleActivity().startActivity(i);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0,0);
        });


        // Restarts the level by launching a new LevelTapAndFindNumber activity and finishing the
        // current one, with no transition animation.
        btnRetry.setOnClickListener((retry)->
        {

            Intent i = new Intent(getLifecycleActivity().getApplicationContext(),LevelTapAndFindNumber.class);
            getLifecycleActivity().startActivity(i);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0,0);


        });

        // The dialog and its views are rebuilt on every tap, so the balance it shows is current
        // when it opens.
        btnSaveMe.setOnClickListener((saveme)->
        {
           saveMeDialog();
        });

        // Called last because it writes to views that are looked up above.
        setBundle();


    }

    /**
     * Reads the arguments and picks one of eight round/reason combinations, all of which need
     * result "fail". For example, round 3, "fail" and reason 1 set tvFail to "You tapped the wrong
     * number" and tvRoundCount to "Round 3 of 4". Every matching branch also hides tvFailReason.
     */
    public void setBundle()
    {
        // getArguments is null when no arguments were set, and then round, result and reason keep
        // their defaults.
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            // Bundle.getInt returns 0 for a missing key, and round 0 matches no branch below.
            round = bundle.getInt("levelRound");
            result = bundle.getString("levelResult");
            reason  = bundle.getInt("roundFailReason");
            System.out.println("Bundle is not null");
        }
        else {
            System.out.println("Bundle is null");
        }

        // Any other combination, such as round 5 or a reason of 2, leaves all three labels as the
        // layout defines them.
        if(round == 1 && "fail".equals(result) && reason == 0)
        {
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixOne);

        }
        else if(round == 2 && "fail".equals(result) && reason == 0 )
        {
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixTwo);
        }
        else if(round == 1 && "fail".equals(result) && reason==1)
        {
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixOne);
        }
        else if(round == 2 && "fail".equals(result) && reason==1)
        {
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixTwo);
        }
        else if(round == 3 && "fail".equals(result) && reason==0)
        {
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixThree);
        }
        else if(round == 3 && "fail".equals(result) && reason==1)
        {
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixThree);
        }
        else if(round == 4 && "fail".equals(result) && reason==0)
        {
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixFour);
        }
        else if(round == 4 && "fail".equals(result) && reason==1)
        {
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixFour);
        }

    }

    /**
     * Builds and shows the Save Me dialog. Each option checks the balance, and on success replaces
     * fragPlaceholder and deducts the cost; otherwise it shows the not-enough-brains dialog.
     */
    public void saveMeDialog()
    {
        // Starts another ad load each time the dialog opens; its result overwrites mRewardedAd.
        loadRewardedVideoAd();
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        // A transparent window background leaves only what the layout draws itself visible,
        // instead of the theme's window background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_me_dialog);
        dialog.setCanceledOnTouchOutside(true);

        TextView tvBrainsCount = dialog.findViewById(R.id.tvBrainsCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvBrainsCount,"quantify.ttf");
        // Shows the balance as it is when the dialog opens; it is not updated while the dialog is
        // open.
        tvBrainsCount.setText("Total: "+ sp.readInt("totalNoOfBrains"));


        TextView tvRetryRoundsPrompt = dialog.findViewById(R.id.tvRetryRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvRetryRoundsPrompt,"quantify.ttf");

        TextView tvPassRoundsPrompt = dialog.findViewById(R.id.tvPassRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvPassRoundsPrompt,"quantify.ttf");

        TextView tvPassLevelPrompt = dialog.findViewById(R.id.tvPassLevelPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvPassLevelPrompt,"quantify.ttf");

        TextView tvBuyBrains=dialog.findViewById(R.id.tvBuyBrains);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvBuyBrains,"quantify.ttf");


        RelativeLayout rlRetryRound = dialog.findViewById(R.id.rlRetryRound);
        RelativeLayout rlPassRound = dialog.findViewById(R.id.rlPassRound);
        RelativeLayout rlPassLevel = dialog.findViewById(R.id.rlPassLevel);
        RelativeLayout rlBuyBrains = dialog.findViewById(R.id.rlBuyBrains);

        // Retry replays the current round by handing its own number to
        // FragmentLevelOneDescription.
        rlRetryRound.setOnClickListener((retrybtn)->
        {
            if(round==1)
            {
                // A retry costs 2 brains, so a balance of exactly 2 is enough and becomes 0.
                // For example, a balance of 3 becomes 1
                // after a retry.
                if(sp.readInt("totalNoOfBrains")>= 2)
                {
                    // Round 1 passes "new" as levelResult, while rounds 2 to 4 pass "win"; all of
                    // them pass their own round number.
                    Bundle bundle  = new Bundle();
                    bundle.putInt("levelRound",1);
                    bundle.putString("levelResult","new");

                 FragmentLevelOneDescription fragRetryRound = new FragmentLevelOneDescription();
                 fragRetryRound.setArguments(bundle);

                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    ft.replace(R.id.fragPlaceholder,fragRetryRound);
                    ft.commit();
                 // The deduction comes after commit and reads the balance again, so 5 brains
                 // become 3.
                 sp.savePreferences("totalNoOfBrains",(sp.readInt("totalNoOfBrains")-2));
                }
                else
                {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            else if(round==2)
            {
                if(sp.readInt("totalNoOfBrains")>= 2)
                {
                    Bundle bundle  = new Bundle();
                    bundle.putInt("levelRound",2);
                    bundle.putString("levelResult","win");

                    FragmentLevelOneDescription fragRetryRound = new FragmentLevelOneDescription();
                    fragRetryRound.setArguments(bundle);

                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    ft.replace(R.id.fragPlaceholder,fragRetryRound);
                    ft.commit();
                    sp.savePreferences("totalNoOfBrains",(sp.readInt("totalNoOfBrains")-2));
                }
                else
                {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            else if(round==3)
            {
                if(sp.readInt("totalNoOfBrains")>= 2)
                {
                    Bundle bundle  = new Bundle();
                    bundle.putInt("levelRound",3);
                    bundle.putString("levelResult","win");

                    FragmentLevelOneDescription fragRetryRound = new FragmentLevelOneDescription();
                    fragRetryRound.setArguments(bundle);

                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    ft.replace(R.id.fragPlaceholder,fragRetryRound);
                    ft.commit();
                    sp.savePreferences("totalNoOfBrains",(sp.readInt("totalNoOfBrains")-2));
                }
                else
                {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            else if (round == 4)
            {
                if(sp.readInt("totalNoOfBrains")>= 2)
                {
                    Bundle bundle  = new Bundle();
                    bundle.putInt("levelRound",4);
                    bundle.putString("levelResult","win");

                    FragmentLevelOneDescription fragRetryRound = new FragmentLevelOneDescription();
                    fragRetryRound.setArguments(bundle);

                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    ft.replace(R.id.fragPlaceholder,fragRetryRound);
                    ft.commit();
                    sp.savePreferences("totalNoOfBrains",(sp.readInt("totalNoOfBrains")-2));
                }
                else
                {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }



            // Runs on every path, including after a commit and after the no-brains branch has
            // already dismissed the dialog and opened the other one.
            dialog.dismiss();
        });

        // Pass round moves on to the next round and saves a fixed score of 5.
        rlPassRound.setOnClickListener((passround)->
        {
            if(round==1)
            {
                // Passing a round costs 90 brains, so 90
                // leaves 0. "totalLevelScore" is overwritten with 5, not added to.
                if(sp.readInt("totalNoOfBrains") >= 90 )
                {
                    Bundle bundle  = new Bundle();
                    bundle.putInt("levelRound",2);
                    bundle.putString("levelResult","win");
                    // The score is saved before the transaction is created, so it is already
                    // stored when the next fragment reads its state.
                    sp.savePreferences("totalLevelScore",5);
                    FragmentLevelOneDescription fragRetryRound = new FragmentLevelOneDescription();
                    fragRetryRound.setArguments(bundle);

                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    ft.replace(R.id.fragPlaceholder,fragRetryRound);
                    ft.commit();
                    sp.savePreferences("totalNoOfBrains",(sp.readInt("totalNoOfBrains")-90));
                }
                else
                {
                    dialog.dismiss();
                    showNoBrainsDialog();

                }
            }
            else if (round==2 || round==3)
            {
                if(sp.readInt("totalNoOfBrains") >= 90 )
                {
                    Bundle bundle  = new Bundle();
                    // The next round is derived from the current one, so a failed round 2 hands
                    // over levelRound 3.
                    bundle.putInt("levelRound",round+1);
                    bundle.putString("levelResult","win");
                    sp.savePreferences("totalLevelScore",5);
                    FragmentLevelOneDescription fragRetryRound = new FragmentLevelOneDescription();
                    fragRetryRound.setArguments(bundle);

                    // Unlike round 1, this transaction sets no custom animations, so rounds 2 and
                    // 3 switch without the slide.
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragPlaceholder,fragRetryRound);
                    ft.commit();
                    sp.savePreferences("totalNoOfBrains",(sp.readInt("totalNoOfBrains")-90));
                }
                else
                {
                    dialog.dismiss();
                    showNoBrainsDialog();

                }
            }
            else if (round==4)
            {
                if(sp.readInt("totalNoOfBrains") >= 90 )
                {
                    Bundle bundle  = new Bundle();
                    // From round 4 there is no next round, so levelRound stays 4 for the passed
                    // screen.
                    bundle.putInt("levelRound",4);
                    bundle.putString("levelResult","win");
                    sp.savePreferences("totalLevelScore",5);
                    // The last round passes to FragmentLevelOneRoundTwoPassed, not to a
                    // description fragment.
                    FragmentLevelOneRoundTwoPassed fragRetryRound = new FragmentLevelOneRoundTwoPassed();
                    fragRetryRound.setArguments(bundle);

                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragPlaceholder,fragRetryRound);
                    ft.commit();
                    sp.savePreferences("totalNoOfBrains",(sp.readInt("totalNoOfBrains")-90));
                }
                else
                {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }

            dialog.dismiss();
        });

        // Does not look at round, so it works even when round is still -1.
        rlPassLevel.setOnClickListener((passlevel)->
        {
             // Passing the level costs 250 brains whatever the current round, needs at least
             // 250, sets "totalLevelScore" to 100 and hands over levelRound 4.
             if(sp.readInt("totalNoOfBrains")>= 250)
             {
                 Bundle bundle  = new Bundle();
                 bundle.putInt("levelRound",4);
                 bundle.putString("levelResult","win");
                 sp.savePreferences("totalLevelScore",100);

                 FragmentLevelOneRoundTwoPassed fragRetryRound = new FragmentLevelOneRoundTwoPassed();
                 fragRetryRound.setArguments(bundle);

                 FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                 ft.replace(R.id.fragPlaceholder,fragRetryRound);
                 ft.commit();
                 sp.savePreferences("totalNoOfBrains",(sp.readInt("totalNoOfBrains")-250));
             }
             else
             {
                 dialog.dismiss();
                 showNoBrainsDialog();
             }

            dialog.dismiss();
        });

        // Closes Save Me before opening the earn dialog, so only one dialog is on screen.
        rlBuyBrains.setOnClickListener((buy)->
        {
               dialog.dismiss();
            showEarnBrainDialog();
        });
        dialog.show();

    }


    /**
     * Asynchronously loads a rewarded ad with the unit ID from R.string.reward_ads. On success it
     * stores the ad in mRewardedAd and on failure it clears the field. The callback may arrive
     * after the dialogs that started it have closed.
     */
    public void loadVideoAds()
    {
        String adUnitID= getLifecycleActivity().getResources().getString(R.string.reward_ads);
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(getLifecycleActivity(),adUnitID,adRequest,new RewardedAdLoadCallback()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mRewardedAd=null;
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardedAd=rewardedAd;
            }
        });


    }

    /**
     * Shows the earn dialog in a loading state and starts its own ad load. Its callbacks update
     * the dialog's views and the shared field. Watch shows the ad when one is present and credits
     * the reward to the balance.
     */
    public void showEarnBrainDialog()
    {
        loadRewardedVideoAd();
        Dialog dialog = new Dialog(getLifecycleActivity(),android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earn_brain_ad_dialog);

        TextView tvDialogBackHeading = dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = dialog.findViewById(R.id.tvEarnBrainsPrompt);
        Button btnDialogWatch = dialog.findViewById(R.id.btnDialogWatch);
        Button btnDialogClose = dialog.findViewById(R.id.btnDialogClose);
        ProgressBar videoLoadingProgressBar = dialog.findViewById(R.id.videoLoadingProgressBar);

        // The dialog starts in its loading state: the progress bar is visible, the button reads
        // "Loading..." and cannot be clicked.
        videoLoadingProgressBar.setVisibility(View.GONE);
        tvEarnBrainsPrompt.setText("Watch video to earn brains");
        btnDialogWatch.setText("Loading...");
        btnDialogWatch.setClickable(false);
        videoLoadingProgressBar.setVisibility(View.VISIBLE);
        tvEarnBrainsPrompt.setText("Video is loading, please wait.");

        Global.changeTextViewFont(getLifecycleActivity(),tvDialogBackHeading,"quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity(),tvEarnBrainsPrompt,"quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(),btnDialogWatch,"quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(),btnDialogClose,"quantify.ttf");

        btnDialogClose.setOnClickListener((closedialog)->
        {
            dialog.dismiss();
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        // Runs alongside the load started at the top of this method; both write mRewardedAd, and
        // whichever callback arrives last decides the field's value.
        RewardedAd.load(getLifecycleActivity(),getLifecycleActivity().getResources().getString(R.string.reward_ads),adRequest,new RewardedAdLoadCallback()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // On failure the button becomes clickable but still reads "Loading..."; a tap with
                // a null ad then only starts another background load.
                mRewardedAd = null;
                btnDialogWatch.setClickable(true);
                videoLoadingProgressBar.setVisibility(View.GONE);
                tvEarnBrainsPrompt.setText("Reward video not available");

            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardedAd= rewardedAd;
                videoLoadingProgressBar.setVisibility(View.GONE);
                tvEarnBrainsPrompt.setText("Reward video loaded");
                btnDialogWatch.setClickable(true);
                btnDialogWatch.setText("Watch");
            }
        });

        // Shows the stored ad if present; otherwise it starts a new load and shows nothing on this
        // tap.
        btnDialogWatch.setOnClickListener((btndialogwatch)->
        {

            if(mRewardedAd != null)
            {
                // The reward callback adds the amount to the stored balance, shows the earned
                // dialog and starts another load.
                mRewardedAd.show(getLifecycleActivity(),rewardItem -> {
                    Log.i("testing","onRewarded");
                    int rewardAmount = rewardItem.getAmount();
                    Log.i("testing","rewardItem.getAmount(): "+rewardItem.getAmount());
                    // The balance is read again when the reward arrives, so a balance of 10 and a
                    // reward of 5 store 15.
                    int coins = sp.readInt("totalNoOfBrains") + rewardAmount;
                    sp.savePreferences("totalNoOfBrains",coins );
                    showEarnedDialog();
                    loadRewardedVideoAd();
                });
                // The field is cleared as soon as show is called; the reward callback uses
                // rewardItem and never reads the field. The load that follows fills the field
                // again.
                mRewardedAd = null;
                loadRewardedVideoAd();

            }
            else
            {
                loadRewardedVideoAd();
            }


        });

        // setOnClickListener makes a view clickable again, so the button is disabled once more
        // until a load callback enables it.
        btnDialogWatch.setClickable(false);
        dialog.show();

    }

    /**
     * Shows a loaded ad and credits its reward like the watch button does, or starts a load when
     * no ad is present. It does not clear mRewardedAd after showing.
     */
    public void showRewardedVideo()
    {
        try
        {
            if(mRewardedAd != null)
            {
                mRewardedAd.show(getLifecycleActivity(),rewardItem -> {
                    Log.i("testing","onRewarded");
                    int rewardAmount = rewardItem.getAmount();
                    Log.i("testing","rewardItem.getAmount(): "+rewardItem.getAmount());
                    int coins = sp.readInt("totalNoOfBrains") + rewardAmount;
                    sp.savePreferences("totalNoOfBrains",coins );

                    showEarnedDialog();

                    loadRewardedVideoAd();
                });


            }
            else
            {
                loadRewardedVideoAd();
            }
        }
        catch (NullPointerException npe)
        {
            // A NullPointerException from the show call or the activity lookup is printed and
            // otherwise ignored.
            npe.printStackTrace();
        }


    }

    /**
     * Shows a confirmation that closes on its close button or on a tap outside. It shows no
     * amount, and the balance has already been saved by the caller.
     */
    public void showEarnedDialog()
    {
        Dialog dialog = new Dialog(getLifecycleActivity(),android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earned_brain_dialog);
        Button btnDialogClose = dialog.findViewById(R.id.btnDialogClose);
        TextView tvDialogBackHeading = dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = dialog.findViewById(R.id.tvEarnBrainsPrompt);

        // Uses getContext for the fonts, while the dialog itself is built with
        // getLifecycleActivity.
        Global.changeTextViewFont(getContext(),tvDialogBackHeading,"quantify.ttf");
        Global.changeTextViewFont(getContext(),tvEarnBrainsPrompt,"quantify.ttf");
        Global.changeButtonTextFont(getContext(),btnDialogClose,"quantify.ttf");

        btnDialogClose.setOnClickListener((close)->
        {
            dialog.dismiss();
        });

        dialog.show();

    }

    /**
     * Wrapper that every reload point in this class calls; it delegates to loadVideoAds.
     */
    private void loadRewardedVideoAd() {

        loadVideoAds();

    }

    /**
     * Shown when a Save Me option costs more than the balance. The calling handler has already
     * dismissed the Save Me dialog.
     */
    public void showNoBrainsDialog()
    {
        Dialog dialog  = new Dialog(getContext(),android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bot_enough_brians);
        // Taps outside do not close this dialog, unlike the other dialogs here; the close button
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvDialogBackHeading = dialog.findViewById(R.id.tvDialogBackHeading);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvDialogBackHeading,"quantify.ttf");
        TextView tvNoBrainsPrompt = dialog.findViewById(R.id.tvNoBrainsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvNoBrainsPrompt,"quantify.ttf");
        Button btnDialogClose = dialog.findViewById(R.id.btnDialogClose);
        Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(),btnDialogClose,"quantify.ttf");

        btnDialogClose.setOnClickListener((closedialog)->
        {
            dialog.dismiss();
        });

        dialog.show();

    }

}
