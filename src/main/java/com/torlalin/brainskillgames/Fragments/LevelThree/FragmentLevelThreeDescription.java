/*
 * Shows the screen between rounds of a three-round level. It reads the round number and the
 * previous result from the fragment arguments, fills the title, description and round-count texts
 * to match, and makes a tap anywhere on the screen swap in the fragment for that round.
 * onViewCreated looks up the views first, then handles the arguments, then loads the banner ad,
 * because setBundle writes into the views that initViews finds. Any round and result pair outside
 * the three handled ones leaves the texts as laid out and attaches no tap handler.
 */
package com.torlalin.brainskillgames.Fragments.LevelThree;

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

public class FragmentLevelThreeDescription extends Fragment {

    private RelativeLayout rlFragLevelThreeDescriptionMainLayout,rlFragLevelThreeDescriptionSubLayout;
    private TextView tvLevelThreeID,tvLevelThreeDiscription,tvLevelThreeTapToContinue,tvLevelThreeRoundCount;
    AdView adView;
    /**
     * Fixed display strings; setBundle picks one of the three round labels based on mRoundNumber.
     */
    String roundOne = "Round 1 of 3",roundTwo = "Round 2 of 3",roundThree = "Round 3 of 3",level = "Level 9",roundDesc = "Choose if the statement is correct or not";
    /**
     * Defaults of 0 and empty mean that, without arguments, none of the branches in setBundle
     * match.
     */
    int mRoundNumber = 0;
    String mRoundResult = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.frag_level_three_description, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setBundle sets text on, and attaches listeners to, the fields that
        // initViews assigns.
        initViews(view);
        setBundle();
        createAd(view);
    }

    public void createAd(View view){

        // Loads a banner into the layout's ad view. Its listener hides the view when the request
        // fails and shows it once an ad arrives, so a failed ad takes no space.
        adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError i) {
                super.onAdFailedToLoad(i);
                // Code to be executed when an ad request fails.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void initViews(View view){

        rlFragLevelThreeDescriptionMainLayout = (RelativeLayout)view.findViewById(R.id.rlFragLevelThreeDescriptionMainLayout);
        rlFragLevelThreeDescriptionSubLayout = (RelativeLayout)view.findViewById(R.id.rlFragLevelThreeDescriptionSubLayout);
        tvLevelThreeID = (TextView)view.findViewById(R.id.tvLevelThreeID);

        // Every text view on this screen gets the same font file through the shared helper.
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),
                tvLevelThreeID, "quantify.ttf");
        tvLevelThreeDiscription = (TextView)view.findViewById(R.id.tvLevelThreeDiscription);

        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),
                tvLevelThreeDiscription, "quantify.ttf");
        tvLevelThreeTapToContinue = (TextView)view.findViewById(R.id.tvLevelThreeTapToContinue);

        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),
                tvLevelThreeTapToContinue, "quantify.ttf");
        tvLevelThreeRoundCount = (TextView)view.findViewById(R.id.tvLevelThreeRoundCount);

        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),
                tvLevelThreeRoundCount, "quantify.ttf");
    }

    public void setBundle(){

        // Arguments are expected to carry an int under levelRound and a string under levelResult;
        // when there are none, the defaults above remain.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRoundNumber = bundle.getInt("levelRound");
            mRoundResult = bundle.getString("levelResult");
            System.out.println("Bundle is not null");
        }
        else{
            Debug.testingLog("Bundle in null");
        }

        // The literal is compared first, so a missing levelResult (null) just fails the match.
        // Example: round 1 with result new shows the level title and Round 1 of 3; rounds 2 and 3
        // need result win and show Congrats! as the title.
        if("new".equals(mRoundResult) && mRoundNumber == 1){
            tvLevelThreeID.setText(""+level);
            tvLevelThreeDiscription.setText(""+roundDesc);
            tvLevelThreeTapToContinue.setText("Tap to continue");
            tvLevelThreeRoundCount.setText(""+roundOne);
            // The outer and inner layouts get identical handlers so a tap anywhere continues. Each
            // handler sets the shared fragCount to 2 and replaces whatever is in fragPlaceholder
            // with the round-one fragment, without adding to the back stack.
            rlFragLevelThreeDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentManager man = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction transaction = man.beginTransaction();
                transaction.replace(R.id.fragPlaceholder, new FragmentLevelThreeRoundOne());
                transaction.commit();
            });
            rlFragLevelThreeDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentManager man = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction transaction = man.beginTransaction();
                transaction.replace(R.id.fragPlaceholder, new FragmentLevelThreeRoundOne());
                transaction.commit();
            });
        }

        else if("win".equals(mRoundResult) && mRoundNumber == 2){
            // Reached after round one was won; it shows Round 2 of 3, and taps lead to the
            // round-two fragment.
            tvLevelThreeID.setText("Congrats!");
            tvLevelThreeDiscription.setText(""+roundDesc);
            tvLevelThreeTapToContinue.setText("Tap to continue");
            tvLevelThreeRoundCount.setText(""+roundTwo);
            rlFragLevelThreeDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentManager man = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction transaction = man.beginTransaction();
                transaction.replace(R.id.fragPlaceholder, new FragmentLevelThreeRoundTwo());
                transaction.commit();
            });
            rlFragLevelThreeDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentManager man = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction transaction = man.beginTransaction();
                transaction.replace(R.id.fragPlaceholder, new FragmentLevelThreeRoundTwo());
                transaction.commit();
            });
        }

        else if("win".equals(mRoundResult) && mRoundNumber == 3){
            // Reached after round two was won; it shows Round 3 of 3, and taps lead to the
            // round-three fragment.
            tvLevelThreeID.setText("Congrats!");
            tvLevelThreeDiscription.setText(""+roundDesc);
            tvLevelThreeTapToContinue.setText("Tap to continue");
            tvLevelThreeRoundCount.setText(""+roundThree);
            rlFragLevelThreeDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentManager man = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction transaction = man.beginTransaction();
                transaction.replace(R.id.fragPlaceholder, new FragmentLevelThreeRoundThree());
                transaction.commit();
            });
            rlFragLevelThreeDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentManager man = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction transaction = man.beginTransaction();
                transaction.replace(R.id.fragPlaceholder, new FragmentLevelThreeRoundThree());
                transaction.commit();
            });
        }

    }
}
