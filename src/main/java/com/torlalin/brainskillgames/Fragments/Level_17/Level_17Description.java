/*
 * Shows the instruction card before each round of level 17 and, when tapped, hands off to the
 * matching round fragment. onViewCreated binds the views and sets their font, then setBundle reads
 * the round number and result from the fragment arguments. setBundle fills the labels for that
 * round and attaches click listeners, and after that a banner ad is requested. The arguments
 * decide everything: a "new" result with round 1 leads to Level_17Round1, and a "win" result with
 * round 2 or 3 leads to Level_17Round2 or Level_17Round3. setBundle relies on initViews having run
 * first, because it writes to the fields initViews fills.
 */
package com.torlalin.brainskillgames.Fragments.Level_17;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

public class Level_17Description extends Fragment {
    private RelativeLayout rlFragLevelTwoDescriptionMainLayout, rlFragLevelTwoDescriptionSubLayout;
    private TextView tvLevelTwoID, tvLevelTwoDiscription, tvLevelTwoTapToContinue, tvLevelTwoRoundCount;
    AdView adView;

    /**
     * Round labels and rule texts; setBundle picks one label and one rule per round, and each
     * round's rule adds colours to the one before it.
     */
    String roundOne= "Round 1 of 3";
    String roundTwo= "Round 2 of 3";
    String roundThree= "Round 3 of 3";
    String roundDesc= "Swipe to the left all the RED colors and swipe to the right all YELLOW colors";
    String roundDesc2= "Swipe to the left all the RED and BLUE colors and swipe to the right all YELLOW colors";
    String roundDesc3= "Swipe to the left all the RED colors and BLUE colors and swipe to the right all YELLOW and GREEN colors";
    /**
     * Filled from the "levelRound" and "levelResult" arguments; with no arguments they stay 0 and
     * null, which matches none of the cases in setBundle.
     */
    int mRoundNumber;
    String mRoundResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_level_two_description, container, false);
    }

    @Override
    public void onViewCreated(final View vitew, Bundle savedInstanceState) {
        super.onViewCreated(vitew, savedInstanceState);
        // Order matters: setBundle sets texts on the views bound here, so calling it earlier would
        // hit null fields.
        initViews(vitew);
        setBundle();
        createAd(vitew);

    }

    public void createAd(View view){

        // The listener is attached after loadAd is called; the view is hidden if the load fails
        // and shown once an ad arrives.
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

    public void initViews(final View view) {
        rlFragLevelTwoDescriptionMainLayout = (RelativeLayout) view.findViewById(R.id.rlFragLevelTwoDescriptionMainLayout);
        rlFragLevelTwoDescriptionSubLayout = (RelativeLayout) view.findViewById(R.id.rlFragLevelTwoDescriptionSubLayout);

        tvLevelTwoID = (TextView) view.findViewById(R.id.tvLevelTwoID);
        // Each text view gets the "quantify.ttf" font through Global, using the application
        // context.
        Global.changeTextViewFont(getActivity().getApplicationContext(), tvLevelTwoID, "quantify.ttf");

        tvLevelTwoDiscription = (TextView) view.findViewById(R.id.tvLevelTwoDiscription);
        Global.changeTextViewFont(getActivity().getApplicationContext(), tvLevelTwoDiscription, "quantify.ttf");

        tvLevelTwoTapToContinue = (TextView) view.findViewById(R.id.tvLevelTwoTapToContinue);
        Global.changeTextViewFont(getActivity().getApplicationContext(), tvLevelTwoTapToContinue, "quantify.ttf");

        tvLevelTwoRoundCount = (TextView) view.findViewById(R.id.tvLevelTwoRoundCount);
        Global.changeTextViewFont(getActivity().getApplicationContext(), tvLevelTwoRoundCount, "quantify.ttf");
    }

    public void setBundle(){



        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 and getString returns null when a key is absent.
            mRoundNumber = bundle.getInt("levelRound");
            mRoundResult = bundle.getString("levelResult");
            bundle.getInt("levelScore");
        } else {
            Debug.testingLog("Bundle in null");
        }


        // Only three round/result pairs are handled. Any other pair, for example "win" with round
        // 1 or missing arguments, leaves the texts as inflated and attaches no listener, so taps
        // do nothing.
        if ("new".equals(mRoundResult) && mRoundNumber == 1) {
            tvLevelTwoID.setText("Level 17");
            tvLevelTwoDiscription.setText("" + roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundOne);
            // Both the outer and the inner layout get the same listener, so a tap anywhere on the
            // card starts the round. Each tap sets the shared Constants.fragCount to 2 and
            // replaces whatever sits in fragPlaceholder with a fresh round fragment, without
            // adding to the back stack.
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.fragCount = 2;
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, new Level_17Round1());
                    transaction.commit();
                }
            });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.fragCount = 2;
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, new Level_17Round1());
                    transaction.commit();
                }
            });
        }
        else if ("win".equals(mRoundResult) && mRoundNumber == 2) {
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundDesc2);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundTwo);
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.fragCount = 2;
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, new Level_17Round2());
                    transaction.commit();
                }
            });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.fragCount = 2;
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, new Level_17Round2());
                    transaction.commit();
                }
            });
        }

        else if ("win".equals(mRoundResult) && mRoundNumber == 3) {
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundDesc3);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundThree);
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.fragCount = 2;
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, new Level_17Round3());
                    transaction.commit();
                }
            });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.fragCount = 2;
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, new Level_17Round3());
                    transaction.commit();
                }
            });
        }



    }
}
