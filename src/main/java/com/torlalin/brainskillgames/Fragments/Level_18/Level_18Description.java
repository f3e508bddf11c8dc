/*
 * Shows the intro screen for a two-round level and sends the player into the matching round when
 * they tap. onViewCreated binds the views and sets their font, then reads the fragment arguments
 * to pick which intro to show, then loads a banner ad. The pair of "levelResult" and "levelRound"
 * arguments decides the screen: "new" with 1 leads to Level_18Round1, and "win" with 2 leads to
 * Level_18Round2. In both cases, tapping sets the shared Constants.fragCount to 2 and replaces the
 * fragPlaceholder container. Any other pair leaves the layout's default texts and sets no tap
 * handler.
 */
package com.torlalin.brainskillgames.Fragments.Level_18;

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

public class Level_18Description extends Fragment {

    /**
     * Assigned in createAd; the listener hides it when loading fails and shows it when an ad
     * arrives, so an empty banner takes no space.
     */
    AdView adView;
    private RelativeLayout rlFragLevelTwoDescriptionMainLayout, rlFragLevelTwoDescriptionSubLayout;
    private TextView tvLevelTwoID, tvLevelTwoDiscription, tvLevelTwoTapToContinue, tvLevelTwoRoundCount;

    /**
     * Texts for tvLevelTwoRoundCount; the first branch shows roundOne and the second shows
     * roundTwo.
     */
    String roundOne = "Round 1 of 2";
    String roundTwo = "Round 2 of 2";
    String roundThree = "Round 3 of 3";


    /**
     * Stays 0 when no arguments are passed, so neither branch in setBundle matches.
     */
    int mRoundNumber;
    String roundDesc = "Light Up all BULBS";
    String roundDesc2 = "Swipe to the left all the RED and BLUE colors and swipe to the right all YELLOW colors";
    String roundDesc3 = "Swipe to the left all the RED colors and BLUE colors and swipe to the right all YELLOW and GREEN colors";
    /**
     * Null when no arguments are passed; comparing as "new".equals(mRoundResult) keeps a null from
     * throwing.
     */
    String mRoundResult;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.frag_level_two_description, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run before setBundle, because setBundle writes to the text views and
        // layouts that initViews looks up.
        initViews(view);
        setBundle();
        createAd(view);
    }

    /**
     * Showing ad
     */
    public void createAd(View view) {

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

    public void initViews(View view) {

        //layout
        rlFragLevelTwoDescriptionMainLayout = view.findViewById(R.id.rlFragLevelTwoDescriptionMainLayout);
        rlFragLevelTwoDescriptionSubLayout = view.findViewById(R.id.rlFragLevelTwoDescriptionSubLayout);

        //textview
        tvLevelTwoID = view.findViewById(R.id.tvLevelTwoID);
        // Each text view gets the quantify.ttf font through Global.changeTextViewFont, using the
        // application context.
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoID, "quantify.ttf");
        tvLevelTwoDiscription = view.findViewById(R.id.tvLevelTwoDiscription);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoDiscription, "quantify.ttf");
        tvLevelTwoTapToContinue = view.findViewById(R.id.tvLevelTwoTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoTapToContinue, "quantify.ttf");
        tvLevelTwoRoundCount = view.findViewById(R.id.tvLevelTwoRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoRoundCount, "quantify.ttf");
    }


    public void setBundle() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            // Bundle.getInt returns 0 and getString returns null when a key is missing.
            mRoundNumber = bundle.getInt("levelRound");
            mRoundResult = bundle.getString("levelResult");

            bundle.getInt("levelScore");
        } else {
            // Without arguments the fields keep 0 and null, so no text is set and no tap handler
            // is attached below.
            Debug.testingLog("Bundle in null");
        }
        // For example, levelResult "new" with levelRound 1 shows "Level 18" and "Round 1 of 2",
        // and a tap opens Level_18Round1.
        if ("new".equals(mRoundResult) && mRoundNumber == 1) {

            tvLevelTwoID.setText("Level 18");
            tvLevelTwoDiscription.setText("" + roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundOne);

            // Both layouts get the same handler, so a tap on either one starts the round; each tap
            // builds a new round fragment.
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {

                Constants.fragCount = 2;
                // The transaction is committed without addToBackStack, so the description fragment
                // is replaced in fragPlaceholder and is not kept on the back stack.
                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragPlaceholder, new Level_18Round1());
                transaction.commit();
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {

                Constants.fragCount = 2;
                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragPlaceholder, new Level_18Round1());
                transaction.commit();

            });


            /**
             * After completing First Round
             */
        } else if ("win".equals(mRoundResult) && mRoundNumber == 2) {

            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText("" + roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundTwo);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {

                Constants.fragCount = 2;
                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                // Same transaction as the first branch, except that the target is Level_18Round2.
                transaction.replace(R.id.fragPlaceholder, new Level_18Round2());
                transaction.commit();
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {

                Constants.fragCount = 2;
                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragPlaceholder, new Level_18Round2());
                transaction.commit();
            });


        }

    }
}
