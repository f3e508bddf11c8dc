/*
 * Shows the intro card before each of Level 19's three rounds and sends the player into that round
 * on tap. onViewCreated runs initViews, then setBundle, then createAd. setBundle reads the round
 * number and result from the fragment arguments and writes the heading and round texts into the
 * views that initViews found. It also gives both layouts a click handler that replaces the
 * fragPlaceholder container with the matching round fragment. A banner ad loads alongside and is
 * shown or hidden by its load outcome.
 */
package com.torlalin.brainskillgames.Fragments.Level_19;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class Level19_Description extends Fragment {

    /**
     * Both layouts get the same click handler in setBundle, so a tap on either the full screen or
     * the inner card starts the round.
     */
    private RelativeLayout rlFragLevelTwoDescriptionMainLayout, rlFragLevelTwoDescriptionSubLayout;
    private TextView tvLevelTwoID, tvLevelTwoDiscription, tvLevelTwoTapToContinue, tvLevelTwoRoundCount;
    AdView adView;

    /**
     * Round labels written to tvLevelTwoRoundCount; the "of 3" matches the three round fragments
     * this screen can open.
     */
    String roundOne = "Round 1 of 3", roundTwo = "Round 2 of 3", roundThree = "Round 3 of 3"
            ,roundDesc = "Choose the correct answer";

    /**
     * Filled from the arguments in setBundle; without arguments they stay 0 and null, which
     * matches no branch there.
     */
    int mRoundNumber;
    String mRoundResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_level_two_description, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first: setBundle writes text into the views it looks up, and calling
        // them in the other order would fail on null fields.
        initViews(view);
        setBundle();

        //Initializing ADS
        createAd(view);
    }

    /**
     * The banner is requested, then the listener hides it with GONE on a failed load, freeing its
     * space, and shows it once an ad arrives.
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

    /**
     * Looks up the four text views and two layouts and sets the same font file on each text view
     * through Global, using the application context of the hosting activity.
     */
    public void initViews(View view) {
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

    public void setBundle() {
        // The arguments carry levelRound as an int and levelResult as a string; a missing key
        // gives 0 or null.
        Bundle result = this.getArguments();
        if (result != null) {
            mRoundNumber = result.getInt("levelRound");
            mRoundResult = result.getString("levelResult");
            result.getInt("levelScore");
        } else {
            Debug.testingLog("Bundle in null");
        }

        // Exactly three pairs are handled: ("new", 1) opens the first round, ("win", 2) the second
        // and ("win", 3) the third. Calling equals on the literal keeps a null result from
        // throwing. Any other pair, for example ("win", 1), leaves the layout's own texts and sets
        // no click handlers, so taps do nothing.
        if ("new".equals(mRoundResult) && mRoundNumber == 1) {
            tvLevelTwoID.setText("Level 19");
            tvLevelTwoDiscription.setText(""+roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundOne);


            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view -> {
                // Constants.fragCount is shared static state, set to 2 before every transition out
                // of this screen.
                Constants.fragCount = 2;
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager(); //Initializing The Fragment Manager
                FragmentTransaction ft = fm.beginTransaction();
                Level_19FirstRound frag= new Level_19FirstRound();
                // replace removes this fragment from fragPlaceholder, and with no addToBackStack
                // call Back does not return to this card.
                ft.replace(R.id.fragPlaceholder, frag);
                ft.commit();
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager(); //Initializing The Fragment Manager
                FragmentTransaction ft = fm.beginTransaction();
                Level_19FirstRound frag= new Level_19FirstRound();
                ft.replace(R.id.fragPlaceholder, frag);
                ft.commit();
            });

        } else if ("win".equals(mRoundResult) && mRoundNumber == 2) {
            // Second-round card after a won first round: the heading becomes Congrats! and the tap
            // opens Level19_SecondRound.
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundTwo);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager(); //Initializing The Fragment Manager
                FragmentTransaction ft = fm.beginTransaction();
                Level19_SecondRound frag= new Level19_SecondRound();
                ft.replace(R.id.fragPlaceholder, frag);
                ft.commit();
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager(); //Initializing The Fragment Manager
                FragmentTransaction ft = fm.beginTransaction();
                Level19_SecondRound frag= new Level19_SecondRound();
                ft.replace(R.id.fragPlaceholder, frag);
                ft.commit();
            });

        } else if ("win".equals(mRoundResult) && mRoundNumber == 3) {
            // Third-round card after a won second round; the tap opens Level19_ThirdRound.
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundThree);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager(); //Initializing The Fragment Manager
                FragmentTransaction ft = fm.beginTransaction();
                Level19_ThirdRound frag= new Level19_ThirdRound();
                ft.replace(R.id.fragPlaceholder, frag);
                ft.commit();
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager(); //Initializing The Fragment Manager
                FragmentTransaction ft = fm.beginTransaction();
                Level19_ThirdRound frag= new Level19_ThirdRound();
                ft.replace(R.id.fragPlaceholder, frag);
                ft.commit();
            });
        }
    }
}
