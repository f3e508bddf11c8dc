/*
 * Shows the intro screen before each round of this three-round level and sends the player into
 * that round. The round number and the previous result come from the fragment arguments. setBundle
 * picks the labels and the next round fragment from that pair, and a tap on either layout replaces
 * the content of fragPlaceholder with the chosen round. The text views must be bound before
 * setBundle writes to them, so onViewCreated calls initViews first. A banner ad is requested on
 * the same screen and is shown or hidden depending on whether it loads.
 */
package com.torlalin.brainskillgames.Fragments.LevelFour;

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

public class FragmentLevelFourDescription extends Fragment {

    private RelativeLayout rlFragLevelTwoDescriptionMainLayout;
    private RelativeLayout rlFragLevelTwoDescriptionSubLayout;
    private TextView tvLevelTwoID;
    private TextView tvLevelTwoDiscription;
    private TextView tvLevelTwoTapToContinue;
    private TextView tvLevelTwoRoundCount;
    /**
     * Stays 0 and null when no arguments were passed, so no branch in setBundle matches and the
     * screen gets no tap listener.
     */
    int mRoundNumber;
    String mRoundResult;
    /**
     * The "N of 3" labels match the three round fragments this screen can open.
     */
    String roundOne = "Round 1 of 3";
    String roundTwo = "Round 2 of 3";
    String roundThree = "Round 3 of 3";
    String roundDesc = "Guess the level of Tank";
    AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

       View view = inflater.inflate(R.layout.frag_level_four_description, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setBundle();
        // Runs after setBundle, so a slow or failing ad request never delays the labels or the tap
        // handlers.
        createAd(view);
    }

    public void createAd(View view){
        adView=view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // The listener is attached after loadAd is called, and it only changes visibility once the
        // load finishes.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // GONE removes the banner from the layout, so an ad that fails to load leaves no
                // empty space. A later successful load makes it VISIBLE again.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void initViews(View view) {
        rlFragLevelTwoDescriptionMainLayout =view.findViewById(R.id.rlFragLevelTwoDescriptionMainLayout);
        rlFragLevelTwoDescriptionSubLayout = view.findViewById(R.id.rlFragLevelTwoDescriptionSubLayout);
        tvLevelTwoID = view.findViewById(R.id.tvLevelTwoID);
        // Each of the four labels gets the same typeface through the Global helper, using the
        // application context.
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvLevelTwoID,"quantify.ttf");
        tvLevelTwoDiscription = view.findViewById(R.id.tvLevelTwoDiscription);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvLevelTwoDiscription,"quantify.ttf");
        tvLevelTwoTapToContinue = view.findViewById(R.id.tvLevelTwoTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvLevelTwoTapToContinue,"quantify.ttf");
        tvLevelTwoRoundCount = view.findViewById(R.id.tvLevelTwoRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvLevelTwoRoundCount,"quantify.ttf");
    }
    public void setBundle(){
        final Bundle bundle = getArguments();
        if(bundle != null) {
            // A missing key gives 0 from getInt and null from getString, so the branch check below
            // fails in the same way as when no bundle is passed.
            mRoundNumber = bundle.getInt("levelRound");
            mRoundResult = bundle.getString("levelResult");
            int score = bundle.getInt("levelScore");
            // The score is only printed and is not kept in any field.
            System.out.print("d_score:"+score);
        }else {
            Debug.testingLog("Bundle in null");
        }
        // Putting the constant first keeps a null mRoundResult from throwing. ("new", 1) opens
        // round one, ("win", 2) opens round two and ("win", 3) opens round three. Any other pair,
        // such as ("win", 1), leaves the inflated text and sets no click listener.
        if("new".equals(mRoundResult)&&mRoundNumber==1){
            tvLevelTwoID.setText("Level 3");
            tvLevelTwoDiscription.setText(roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundOne);
            // The main layout and the sub layout get the same handler, so a tap anywhere on either
            // one advances.
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {
                // The stage is recorded in the shared static Constants.fragCount before the
                // fragment is swapped.
                Constants.fragCount = 2;
                FragmentTransaction ft=getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                // replace removes whatever fragment is in fragPlaceholder, including this one.
                // commit applies the change asynchronously.
                ft.replace(R.id.fragPlaceholder,new FragmentLevelFourRoundOne());
                ft.commit();
            });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft=getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder,new FragmentLevelFourRoundOne());
                ft.commit();
            });
        }else if("win".equals(mRoundResult)&&mRoundNumber==2){
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundTwo);
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {
                Constants.fragCount = 3;
                FragmentTransaction ft=getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder,new FragmentLevelFourRoundTwo());
                ft.commit();
            });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 3;
                FragmentTransaction ft=getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder,new FragmentLevelFourRoundTwo());
                ft.commit();
            });
        }else if("win".equals(mRoundResult)&&mRoundNumber==3) {
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundThree);
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {
                // Round three also stores 3 in Constants.fragCount, the same value that round two
                // stores.
                Constants.fragCount = 3;
                FragmentTransaction ft=getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder,new FragmentLevelFourRoundThree());
                ft.commit();
            });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 3;
                FragmentTransaction ft=getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder,new FragmentLevelFourRoundThree());
                ft.commit();
            });
        }
    }
}
