/*
 * Shows the intro card for one round of level six and sends the player into that round on tap.
 * onViewCreated first binds the four text views, then setBundle reads the round number and result
 * from the arguments, fills the texts and wires both layouts to the matching round fragment, and
 * finally createAd loads a banner. setBundle writes into the bound views, so initViews must run
 * before it. Each tap handler sets Constants.fragCount to 2 and then replaces whatever sits in
 * R.id.fragPlaceholder with the chosen round fragment.
 */
package com.torlalin.brainskillgames.Fragments.LevelSix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

public class FragmentLevelSixDescription extends Fragment {

    private RelativeLayout rlFragLevelSixDescriptionMainLayout, rlFragLevelSixDescriptionSubLayout;
    private TextView tvLevelSixID, tvLevelSixDiscription, tvLevelSixTapToContinue, tvLevelSixRoundCount;
    /**
     * Stays 0 and mRoundResult stays null when no arguments arrive, and that pair matches no
     * branch in setBundle.
     */
    int mRoundNumber;
    String mRoundResult;
    AdView adView;


    /**
     * Fixed captions for the round counter; the level always has five rounds, so each caption ends
     * in "of 5".
     */
    String roundOne = "Round 1 of 5";
    String roundTwo = "Round 2 of 5";
    String roundThree = "Round 3 of 5";
    String roundFour = "Round 4 of 5";
    String roundFive = "Round 5 of 5";
    String roundDesc = "Find and tap different color";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_six_description, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setBundle();
        createAd(view);

    }

    /**
     * The banner is shown only after onAdLoaded and removed with GONE on failure, so a failed load
     * leaves no empty gap in the layout.
     */
    public void createAd(View view){
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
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


    /**
     * Every text view gets the quantify.ttf font through the application context, which needs the
     * fragment to be attached to its activity when this runs.
     */
    public void initViews(View view) {
        rlFragLevelSixDescriptionMainLayout = view.findViewById(R.id.rlFragLevelSixDescriptionMainLayout);
        rlFragLevelSixDescriptionSubLayout = view.findViewById(R.id.rlFragLevelSixDescriptionSubLayout);
        tvLevelSixID = view.findViewById(R.id.tvLevelSixID);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvLevelSixID,"quantify.ttf");

        tvLevelSixDiscription = view.findViewById(R.id.tvLevelSixDiscription);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvLevelSixDiscription,"quantify.ttf");

        tvLevelSixTapToContinue = view.findViewById(R.id.tvLevelSixTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvLevelSixTapToContinue,"quantify.ttf");

        tvLevelSixRoundCount = view.findViewById(R.id.tvLevelSixRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvLevelSixRoundCount,"quantify.ttf");


    }

    public void setBundle() {
        // getInt returns 0 and getString returns null when a key is missing, so a bundle without
        // these keys behaves like a missing bundle.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            //Bundle is not null
            mRoundNumber = mBundle.getInt("levelRound");
            mRoundResult = mBundle.getString("levelResult");
            System.out.println("Bundle is not null");
        } else {
            //Bundle is blank
            Debug.testingLog("Bundle in null");
        }

        /**
         * Shows the texts for the current round and opens that round on tap.
         */

        if ("new".equals(mRoundResult) && mRoundNumber == 1) {
            tvLevelSixID.setText("Level 6");
            tvLevelSixDiscription.setText(roundDesc);
            tvLevelSixTapToContinue.setText("Tap to continue");
            tvLevelSixRoundCount.setText(roundOne);
            // Both the outer and the inner layout get the same handler, so a tap anywhere on the
            // card starts the round.
            rlFragLevelSixDescriptionMainLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelSixRoundOne());
                ft.commit();
            });
            rlFragLevelSixDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelSixRoundOne());
                ft.commit();
            });
        } else if ("win".equals(mRoundResult) && mRoundNumber == 2) {
            tvLevelSixID.setText("Congrats!");
            tvLevelSixDiscription.setText(roundDesc);
            tvLevelSixTapToContinue.setText("Tap to continue");
            tvLevelSixRoundCount.setText(roundTwo);
            rlFragLevelSixDescriptionMainLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelSixRoundTwo());
                ft.commit();
            });
            rlFragLevelSixDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelSixRoundTwo());
                ft.commit();
            });

        } else if ("win".equals(mRoundResult) && mRoundNumber == 3){
            tvLevelSixID.setText("Congrats!");
            tvLevelSixDiscription.setText(roundDesc);
            tvLevelSixTapToContinue.setText("Tap to continue");
            tvLevelSixRoundCount.setText(roundThree);
            rlFragLevelSixDescriptionMainLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelSixRoundThree());
                ft.commit();
            });
            rlFragLevelSixDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelSixRoundThree());
                ft.commit();
            });
        } else if ("win".equals(mRoundResult) && mRoundNumber == 4){
            tvLevelSixID.setText("Congrats!");
            tvLevelSixDiscription.setText(roundDesc);
            tvLevelSixTapToContinue.setText("Tap to continue");
            tvLevelSixRoundCount.setText(roundFour);
            rlFragLevelSixDescriptionMainLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelSixRoundFour());
                ft.commit();
            });
            rlFragLevelSixDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelSixRoundFour());
                ft.commit();
            });
        } else if("win".equals(mRoundResult) && mRoundNumber == 5){
            tvLevelSixID.setText("Congrats!");
            tvLevelSixDiscription.setText(roundDesc);
            tvLevelSixTapToContinue.setText("Tap to continue");
            tvLevelSixRoundCount.setText(roundFive);
            rlFragLevelSixDescriptionMainLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelSixRoundFive());
                ft.commit();
            });
            rlFragLevelSixDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelSixRoundFive());
                ft.commit();
            });
        }
    }

}
