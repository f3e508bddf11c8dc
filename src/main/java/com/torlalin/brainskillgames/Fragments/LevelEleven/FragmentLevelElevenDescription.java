/*
 * Shows the start screen for a round of level 11 and moves to that round when tapped.
 * onViewCreated first looks up and restyles the text views, then setBundle reads the "levelRound"
 * and "levelResult" arguments, fills the texts and attaches the click handlers, and finally
 * createAd loads the banner. Round 1 starts only for result "new" with round 1, and round 2 only
 * for "win" with round 2. Either tap target replaces the fragPlaceholder container with the
 * matching round fragment.
 */
package com.torlalin.brainskillgames.Fragments.LevelEleven;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class FragmentLevelElevenDescription extends Fragment {

    private TextView tvLevelTwoDiscription, tvLevelTwoTapToContinue, tvLevelTwoID, tvLevelTwoRoundCount;
    private RelativeLayout rlFragLevelTwoDescriptionMainLayout, rlFragLevelTwoDescriptionSubLayout;

    /**
     * Read from the arguments in setBundle; with no arguments they stay 0 and null, so neither
     * branch there matches.
     */
    int mRoundNumber;
    String mRoundResult;
    String levelNo = "Level 11";
    String roundOne = "Round 1 of 2";
    String roundTwo = "Round 2 of 2";
    String roundDescription = "Find all the cards that match";

    String roundTwoDescription = "You have a brilliant mind";
    String SubDescription = "Hurry Up! The time is shorter";

    AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; its views are looked up once the view exists, in
        // onViewCreated.
        View view = inflater.inflate(R.layout.frag_level_two_description, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews has to run before setBundle, because setBundle writes text into the views and
        // sets listeners on the layouts that initViews looks up; reversing the calls would
        // dereference null fields.
        initViews(view);
        setBundle();
        createAd(view);
    }


    /**
     * Requests a banner for the adView in the layout. The listener added after loadAd switches
     * visibility by outcome: it hides the view on failure so it takes no space, and shows it on
     * success.
     */
    public void createAd(View v) {
        adView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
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
     * Looks up the two tappable layouts and four text views, applying the quantify.ttf font to
     * each text view; getLifecycleActivity() is dereferenced, so this only works while the
     * fragment is attached.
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

    /**
     * Reads the round number and result from the fragment arguments and picks what to show. When
     * the pair is ("new", 1) or ("win", 2), the texts are set and both layouts get a click
     * handler. Any other pair, such as ("win", 1) or a missing bundle, leaves the layout's own
     * texts and no handlers, so taps do nothing.
     */
    public void setBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRoundNumber = bundle.getInt("levelRound");
            mRoundResult = bundle.getString("levelResult");
            bundle.getInt("levelScore");
        } else {
            Debug.testingLog("Bundle is null");
        }

        // The constant is the receiver of equals, so a null mRoundResult simply fails the test
        // instead of throwing.
        if ("new".equals(mRoundResult) && mRoundNumber == 1) {
            tvLevelTwoID.setText(levelNo);
            tvLevelTwoDiscription.setText(roundDescription + "");
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundOne);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Constants.fragCount is set to 2 before this fragment is replaced with round
                    // one; both layouts do the same, so a tap anywhere on the screen starts the
                    // round.
                    Constants.fragCount = 2;
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelElevenRoundOne());
                    fragmentTransaction.commit();
                }
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.fragCount = 2;
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelElevenRoundOne());
                    fragmentTransaction.commit();
                }
            });


        } else if ("win".equals(mRoundResult) && mRoundNumber == 2) {
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundDescription + "");
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundTwo);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.fragCount = 2;
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelElevenRoundTwo());
                    fragmentTransaction.commit();
                }
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.fragCount = 2;
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelElevenRoundTwo());
                    fragmentTransaction.commit();
                }
            });
        }
    }//END OF setBundle();

}
