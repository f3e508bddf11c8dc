/*
 * Shows the intro card for one round of a five-round timer level and sends a tap on it to the
 * matching round fragment. After inflation, initViews binds the layouts and text views and sets
 * their font. setBundle then reads the round number and result from the fragment arguments, fills
 * the texts and wires the taps, and createAd loads a banner. A card is filled only for result
 * "new" with round 1, or "win" with rounds 2 to 5, and that branch fixes which round fragment a
 * tap opens.
 */
package com.torlalin.brainskillgames.Fragments.Level_15;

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

/**
 * Each instance shows one card; which one depends only on the arguments read in onViewCreated.
 */
public class FragmentLevel15Description extends Fragment {
    /**
     * Both layouts get the same click listener in setBundle, so a tap anywhere on the card
     * advances.
     */
    private RelativeLayout rlFragLevelTwoDescriptionMainLayout,rlFragLevelTwoDescriptionSubLayout;
    private TextView tvLevelTwoID,tvLevelTwoDiscription,tvLevelTwoTapToContinue,tvLevelTwoRoundCount;
    /**
     * Round number from the "levelRound" argument; it stays 0 when there are no arguments, and 0
     * matches no branch in setBundle.
     */
    int mRoundNumber;
    /**
     * Result from "levelResult". It is compared by calling equals on the literal, so a null value
     * just fails every test instead of throwing.
     */
    String mRoundResult;
    String roundOne ="Round 1 of 5",roundTwo ="Round 2 of 5",roundThr ="Round 3 of 5",roundFor="Round 4 of 5",roundFiv="Round 5 of 5";
    /**
     * Each description goes with the round label above it, and both are picked by the same branch
     * in setBundle.
     */
    String roundOneDesc = "Stop the timer at 04:45\n" +
            "Your accuracy needs to be at least 0.50 seconds",
            roundTwoDesc  = "Stop the timer at 06:65\n" +
                    "Your accuracy needs to be at least 0.50 seconds",
            roundThrDesc  = "Stop the timer at 02:28\n" +
                    "Your accuracy needs to be at least 0.50 seconds",
            roundForDesc  = "Stop the timer at 05:53\n" +
                    "Your accuracy needs to be at least 0.50 seconds",
            roundFivDesc  = "Stop the timer at 03:35\n" +
                    "Your accuracy needs to be at least 0.50 seconds";

    /**
     * Banner that the listener hides when loading fails and shows once an ad arrives.
     */
    AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.frag_level_two_description, container, false);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, since setBundle writes to the views and layouts it binds;
        // reversing the order would reach null fields.
        initViews(view);
        setBundle();
        createAd(view);
    }

    /**
     * loadAd returns at once; the outcome arrives later through the listener, which alone changes
     * the banner's visibility.
     */
    public void createAd(View view){
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError i) {
                super.onAdFailedToLoad(i);
                // GONE also removes the banner's space, so the rest of the layout closes up.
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
     * Each text view gets the same font through Global.changeTextViewFont, using the hosting
     * activity's application context.
     */
    public void initViews(View view){
        rlFragLevelTwoDescriptionMainLayout = (RelativeLayout) view.findViewById(R.id.rlFragLevelTwoDescriptionMainLayout);
        rlFragLevelTwoDescriptionSubLayout = (RelativeLayout) view.findViewById(R.id.rlFragLevelTwoDescriptionSubLayout);
        tvLevelTwoID = (TextView) view.findViewById(R.id.tvLevelTwoID);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoID, "quantify.ttf" );
        tvLevelTwoDiscription = (TextView) view.findViewById(R.id.tvLevelTwoDiscription);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoDiscription, "quantify.ttf" );
        tvLevelTwoTapToContinue = (TextView) view.findViewById(R.id.tvLevelTwoTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoTapToContinue, "quantify.ttf" );
        tvLevelTwoRoundCount =(TextView) view.findViewById(R.id.tvLevelTwoRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoRoundCount, "quantify.ttf" );

    }
    /**
     * Reads the arguments, then picks one of five branches. For example, "win" with round 3 shows
     * the round 3 label and target time, and wires taps to FragmentLevel15Round3. Any other pair,
     * such as "new" with round 2 or a missing bundle, leaves the inflated layout as it is and sets
     * no listener, so the card cannot advance.
     */
    public void setBundle(){
        Bundle bu = getArguments();
        if(bu != null){
            mRoundNumber    = bu.getInt("levelRound");
            mRoundResult    = bu.getString("levelResult");
            bu.getInt("levelScore");

        }else {
            // Only logged: on a fresh instance mRoundNumber is 0 and mRoundResult null, so no
            // branch below matches.
            Debug.testingLog("Bundle in null");
        }
        if("new".equals(mRoundResult) && mRoundNumber == 1){
            tvLevelTwoID.setText("Level 15");
            tvLevelTwoDiscription.setText(roundOneDesc+"");
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundOne);
            // Sets the shared static Constants.fragCount to 2, then replaces whatever sits in
            // fragPlaceholder with a new round 1 fragment. commit schedules the swap rather than
            // running it at once.
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevel15Round1());
                fragmentTransaction.commit();
            });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevel15Round1());
                fragmentTransaction.commit();
            });
        }else
        if("win".equals(mRoundResult) && mRoundNumber == 2){
            // Rounds 2 to 5 take "Congrats!" as the heading because they are reached only with a
            // "win" result.
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundTwoDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundTwo);
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevel15Round2());
                fragmentTransaction.commit();
            });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevel15Round2());
                fragmentTransaction.commit();
            });
        }else
        if("win".equals(mRoundResult) && mRoundNumber == 3){
                tvLevelTwoID.setText("Congrats!");
                tvLevelTwoDiscription.setText(roundThrDesc);
                tvLevelTwoTapToContinue.setText("Tap to continue");
                tvLevelTwoRoundCount.setText(roundThr);
                rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view -> {
                    Constants.fragCount = 2;
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevel15Round3());
                    fragmentTransaction.commit();
                });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevel15Round3());
                fragmentTransaction.commit();
            });
            }else
        if("win".equals(mRoundResult) && mRoundNumber == 4){
                tvLevelTwoID.setText("Congrats!");
                tvLevelTwoDiscription.setText(roundForDesc);
                tvLevelTwoTapToContinue.setText("Tap to continue");
                tvLevelTwoRoundCount.setText(roundFor);
                rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view -> {
                    Constants.fragCount = 2;
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevel15Round4());
                    fragmentTransaction.commit();
                });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevel15Round4());
                fragmentTransaction.commit();
            });
            }else
        if("win".equals(mRoundResult) && mRoundNumber == 5){
                tvLevelTwoID.setText("Congrats!");
                tvLevelTwoDiscription.setText(roundFivDesc);
                tvLevelTwoTapToContinue.setText("Tap to continue");
                tvLevelTwoRoundCount.setText(roundFiv);
                rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view -> {
                    Constants.fragCount = 2;
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevel15Round5());
                    fragmentTransaction.commit();
                });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevel15Round5());
                fragmentTransaction.commit();
            });
            }
    }
}
