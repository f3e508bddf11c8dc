/*
 * Shows the intro screen before a round of Level 14 and moves to that round on a tap. After the
 * view is inflated, initViews binds the four text views and two layouts, setBundle reads the
 * "levelRound" and "levelResult" arguments, and createAd loads the banner. Only a "new" result
 * with round 1 or a "win" result with round 2 fills the texts and wires the taps. Any other
 * combination, including missing arguments, leaves the layout texts unchanged and the screen
 * without tap handlers. A tap sets Constants.fragCount to 2 and replaces the content of
 * fragPlaceholder with the matching round fragment.
 */
package com.torlalin.brainskillgames.Fragments.LevelFourteen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

public class FragmentLevelFourteenDescription extends Fragment {

    private RelativeLayout rlFragLevelTwoDescriptionMainLayout;
    private TextView tvLevelTwoID, tvLevelTwoDiscription, tvLevelTwoTapToContinue, tvLevelTwoRoundCount;
    private RelativeLayout rlFragLevelTwoDescriptionSubLayout;
    String roundOne = "Round 1 of 2";
    String roundTwo = "Round 2 of 2";
    String roundOneDesc = "Your goal is to make at least 30 points";
    String roundTwoDesc = "Your goal is to make at least 40 points";
    String help = "Tap the screen to stop the ball";
    /**
     * Both fields are filled only from the arguments, so without arguments they stay 0 and null
     * and neither branch in setBundle matches.
     */
    int mRoundNumber;
    String mRoundResult;

    AdView adView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_level_two_description, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before setBundle, because setBundle writes into the text views and
        // attaches listeners to the layouts that initViews looks up.
        initViews(view);
        setBundle();
        createAd(view);
    }

    /**
     * Hides the banner if loading fails and shows it once an ad arrives, so a failed request
     * leaves no empty ad space on the screen.
     */
    public void createAd(View view){
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void initViews(View view){
        rlFragLevelTwoDescriptionMainLayout = view.findViewById(R.id.rlFragLevelTwoDescriptionMainLayout);
        rlFragLevelTwoDescriptionSubLayout = view.findViewById(R.id.rlFragLevelTwoDescriptionSubLayout);
        tvLevelTwoID = view.findViewById(R.id.tvLevelTwoID);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoID, "quantify.ttf");
        tvLevelTwoDiscription = view.findViewById(R.id.tvLevelTwoDiscription);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoDiscription, "quantify.ttf");
        tvLevelTwoTapToContinue = view.findViewById(R.id.tvLevelTwoTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoTapToContinue, "quantify.ttf");
        tvLevelTwoRoundCount = view.findViewById(R.id.tvLevelTwoRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoRoundCount, "quantify.ttf");

    }

    /**
     * Chooses the screen content from the round number and result. For example, round 1 with "new"
     * shows "Level 14" and the 30-point goal, and round 2 with "win" shows "Congrats!" and the
     * 40-point goal.
     */
    public void setBundle(){
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRoundNumber = bundle.getInt("levelRound");
            mRoundResult = bundle.getString("levelResult");
            // This read of "levelScore" discards its value, so the score plays no part in what the
            // screen shows.
            bundle.getInt("levelScore");
        }else{
            Debug.testingLog("Bundle in null");
        }

        // Calling equals on the constant keeps a null result from throwing; the test is simply
        // false.
        if(("new".equals(mRoundResult)) && (mRoundNumber == 1)){
            tvLevelTwoID.setText("Level 14");
            tvLevelTwoDiscription.setText(""+ roundOneDesc);
            tvLevelTwoTapToContinue.setText(help);
            tvLevelTwoRoundCount.setText(roundOne);

            // The outer and inner layouts get the same handler, so a tap on either one starts the
            // round.
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // replace removes this fragment from fragPlaceholder, and its click handlers go
                // with it.
                ft.replace(R.id.fragPlaceholder,new FragmentLevelFourteenRoundOne());
                ft.commit();
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragPlaceholder,new FragmentLevelFourteenRoundOne());
                ft.commit();
            });
        } else if (("win".equals(mRoundResult)) && (mRoundNumber == 2)){
            tvLevelTwoID.setText("Congrats!");
           tvLevelTwoDiscription.setText(roundTwoDesc);
            tvLevelTwoTapToContinue.setText(help);
            tvLevelTwoRoundCount.setText(roundTwo);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragPlaceholder,new FragmentLevelFourteenRoundTwo());
                ft.commit();
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragPlaceholder,new FragmentLevelFourteenRoundTwo());
                ft.commit();
            });
        }
    }
}
