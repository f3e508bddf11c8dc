/*
 * Shows the description screen between rounds of a three-round tap-answer level whose heading
 * reads "Level 16". onViewCreated binds and restyles the text views, then setBundle reads the
 * round number and result from the arguments and fills in the texts and tap handlers, and createAd
 * requests a banner. A "new" result for round 1 leads to Level15TapAnswerRound1, and a "win"
 * result for round 2 or 3 leads to Level15TapAnswerRound2 or Level15TapAnswerRound3. Any other
 * combination, including missing arguments, leaves the texts as the layout sets them and installs
 * no tap handler.
 */
package com.torlalin.brainskillgames.Fragments.Level_16;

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

public class Level15TapAnswerDescription extends Fragment {

    private RelativeLayout rlFragLevelTwoDescriptionMainLayout, rlFragLevelTwoDescriptionSubLayout;
    private TextView tvLevelTwoID, tvLevelTwoDiscription, tvLevelTwoTapToContinue, tvLevelTwoRoundCount;
    /**
     * Labels for tvLevelTwoRoundCount, chosen in setBundle by the incoming round number.
     */
    String roundOne = "Round 1 of 3";
    String roundTwo = "Round 2 of 3";
    String roundThree = "Round 3 of 3";
    /**
     * The same instruction text is shown for every round.
     */
    String roundDesc = "Choose the correct answer";
    /**
     * Filled from the arguments in setBundle; without arguments mRoundNumber stays 0 and
     * mRoundResult stays null.
     */
    int mRoundNumber;
    String mRoundResult;
    AdView adView;

    public Level15TapAnswerDescription() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the frag_level_two_description layout, whose view IDs initViews binds.
        return inflater.inflate(R.layout.frag_level_two_description, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run before setBundle, because setBundle writes to the views it binds.
        initViews(view);

        setBundle();

        createAd(view);

    }

    /**
     * Loads a banner into adView; the view is hidden if loading fails and shown when an ad is
     * loaded.
     */
    public void createAd(View view) {

        adView = view.findViewById(R.id.adView);
        AdRequest adRequestNew = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequestNew);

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
     * Binds both layouts and the four text views and applies quantify.ttf through Global to each
     * text view; getLifecycleActivity must be non-null at this point.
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

        Bundle bundle = this.getArguments();

        if (bundle != null) {

            mRoundNumber = bundle.getInt("levelRound");
            mRoundResult = bundle.getString("levelResult");
            bundle.getInt("levelScore");

        } else {

            // Without arguments only a log line is written, and none of the checks below can
            // match.
            Debug.testingLog("Bundle in null");

        }

        // equals is called on the literal, so a null result simply fails to match instead of
        // throwing.
        if ("new".equals(mRoundResult) && mRoundNumber == 1) {

            tvLevelTwoID.setText("Level 16");
            tvLevelTwoDiscription.setText("" + roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundOne);

            // The main and sub layouts get the same handler, so a tap on either one starts the
            // round.
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view -> {

                // Constants.fragCount is set to 2 before each navigation from this screen.
                Constants.fragCount = 2;

                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new Level15TapAnswerRound1());
                fragmentTransaction.commit();

            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view -> {

                Constants.fragCount = 2;

                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new Level15TapAnswerRound1());
                fragmentTransaction.commit();

            });

        } else if ("win".equals(mRoundResult) && mRoundNumber == 2) {

            // Round 2 after a win: the heading becomes "Congrats!" and a tap opens
            // Level15TapAnswerRound2.
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundTwo);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view -> {

                Constants.fragCount = 2;

                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new Level15TapAnswerRound2());
                fragmentTransaction.commit();

            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view -> {

                Constants.fragCount = 2;

                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new Level15TapAnswerRound2());
                fragmentTransaction.commit();

            });

        } else if ("win".equals(mRoundResult) && mRoundNumber == 3) {

            // Round 3 after a win works the same way but opens Level15TapAnswerRound3; a win with
            // any other round number matches no case.
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundThree);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view -> {

                Constants.fragCount = 2;

                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new Level15TapAnswerRound3());
                fragmentTransaction.commit();

            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view -> {

                Constants.fragCount = 2;

                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new Level15TapAnswerRound3());
                fragmentTransaction.commit();

            });

        }

    }

}
