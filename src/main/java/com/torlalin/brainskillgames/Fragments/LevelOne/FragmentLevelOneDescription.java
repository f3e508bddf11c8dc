/*
 * Shows the intro card before each round of level one and moves on to that round when the user
 * taps it. onViewCreated first looks up and styles the text views and layouts, then setBundle
 * reads the round number and result from the fragment arguments. setBundle fills in the matching
 * round text and wires both layouts to swap the fragPlaceholder container to that round's
 * fragment. The views must be looked up before setBundle runs, because it writes into them. A
 * banner ad is requested last and is shown or hidden depending on whether it loads.
 */
package com.torlalin.brainskillgames.Fragments.LevelOne;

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

public class FragmentLevelOneDescription extends Fragment {

    private TextView tvLevelOneID;
    private TextView tvLevelOneDiscription;
    private TextView tvLevelOneTapToContinue;
    private TextView tvLevelOneRoundCount;
    private RelativeLayout rlFragLevelOneDescriptionMainLayout;
    private RelativeLayout rlFragLevelOneDescriptionSubLayout;

    /**
     * Round to introduce, read from the "levelRound" argument; it stays 0 when there are no
     * arguments, and 0 matches no branch in setBundle.
     */
    int mRoundNumber;
    /**
     * Outcome read from "levelResult"; "new" is accepted only with round 1, and "win" only with
     * rounds 2 to 4.
     */
    String mRoundResult;

    /**
     * Label and prompt pairs for each round; setBundle picks them by hand, so round N uses the
     * pair whose names say N.
     */
    String roundOne = "Round 1 of 4";
    String roundTwo = "Round 2 of 4";
    String roundThree = "Round 3 of 4";
    String roundFour = "Round 4 of 4";
    String roundOneDesc = "Find and tap number 1";
    String roundTwoDesc = "Find and tap number 3";
    String roundThreeDesc = "Find and tap number 5";
    String roundFourDesc = "Find and tap number 0";

    AdView adView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_level_one_description, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before setBundle because setBundle sets their text and click listeners
        // straight away.
        initializeViews(view);
        setBundle();
        createAd(view);
    }

    /**
     * Loads a banner into the adView from the layout and toggles its visibility from the load
     * outcome.
     */
    public void createAd(View view){
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // GONE removes the banner's space, so a failed load leaves no empty strip.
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
     * Binds each text view and passes it to Global.changeTextViewFont with the same font file
     * name, then binds the two tappable layouts.
     */
    public void initializeViews(View view) {

        tvLevelOneID = view.findViewById(R.id.tvLevelOneID);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelOneID, "quantify.ttf");

        tvLevelOneDiscription = view.findViewById(R.id.tvLevelOneDiscription);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelOneDiscription, "quantify.ttf");

        tvLevelOneTapToContinue = view.findViewById(R.id.tvLevelOneTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelOneTapToContinue, "quantify.ttf");

        tvLevelOneRoundCount = view.findViewById(R.id.tvLevelOneRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelOneRoundCount, "quantify.ttf");

        rlFragLevelOneDescriptionSubLayout = view.findViewById(R.id.rlFragLevelOneDescriptionSubLayout);
        rlFragLevelOneDescriptionMainLayout = view.findViewById(R.id.rlFragLevelOneDescriptionMainLayout);

    }

    /**
     * Chooses the screen content from the arguments; only four (result, round) combinations change
     * anything.
     */
    public void setBundle() {

        Bundle bundle = getArguments();

        if (bundle != null) {
            // A missing key gives 0 for the round number and null for the result, which leaves
            // every branch below unmatched.
            mRoundNumber = bundle.getInt("levelRound");
            mRoundResult = bundle.getString("levelResult");
            int lScore = bundle.getInt("levelScore");
            // The score is only printed, with no newline, and is not used elsewhere in this
            // screen.
            System.out.print("d_score:"+lScore);
        } else {
            Debug.testingLog("Bundle in null");
        }

        // "new".equals is null-safe, so a missing result simply fails the test. For example, a
        // result of "win" with round 1 matches no branch, so the views keep their layout text and
        // get no listeners, and the screen cannot be tapped past.
        if ("new".equals(mRoundResult) && mRoundNumber == 1) {
            tvLevelOneID.setText("Level 1");
            tvLevelOneDiscription.setText(roundOneDesc + "");
            tvLevelOneTapToContinue.setText("Tap to continue");
            tvLevelOneRoundCount.setText(roundOne);
            // The main and sub layouts get the same handler, so a tap on either one advances.
            rlFragLevelOneDescriptionMainLayout.setOnClickListener(v -> {
                // Only the round-one path sets Constants.fragCount to 2; the later rounds leave it
                // unchanged.
                Constants.fragCount = 2;
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                // replace swaps this description out for a fresh round fragment; with no
                // addToBackStack call, Back does not return to this card.
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelOneRoundOne());
                fragmentTransaction.commit();
            });
            rlFragLevelOneDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelOneRoundOne());
                fragmentTransaction.commit();
            });

        } else if ("win".equals(mRoundResult) && mRoundNumber == 2) {
            // Rounds 2 to 4 are reached only after a "win" result, so they show "Congrats!" in
            // place of the level title.
            tvLevelOneID.setText("Congrats!");
            tvLevelOneDiscription.setText(roundTwoDesc + "");
            tvLevelOneTapToContinue.setText("Tap to continue");
            tvLevelOneRoundCount.setText(roundTwo);
            rlFragLevelOneDescriptionMainLayout.setOnClickListener(v -> {
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelOneRoundTwo());
                fragmentTransaction.commit();
            });
            rlFragLevelOneDescriptionSubLayout.setOnClickListener(v -> {
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelOneRoundTwo());
                fragmentTransaction.commit();
            });

        } else if ("win".equals(mRoundResult) && mRoundNumber == 3) {
            tvLevelOneID.setText("Congrats!");
            tvLevelOneDiscription.setText(roundThreeDesc + "");
            tvLevelOneTapToContinue.setText("Tap to continue");
            tvLevelOneRoundCount.setText(roundThree);
            rlFragLevelOneDescriptionMainLayout.setOnClickListener(v -> {
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelOneRoundThree());
                fragmentTransaction.commit();
            });
            rlFragLevelOneDescriptionSubLayout.setOnClickListener(v -> {
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelOneRoundThree());
                fragmentTransaction.commit();
            });

        } else if ("win".equals(mRoundResult) && mRoundNumber == 4) {
            // The last round follows the same pattern and opens FragmentLevelOneRoundFour; round
            // numbers above 4 match no branch.
            tvLevelOneID.setText("Congrats!");
            tvLevelOneDiscription.setText(roundFourDesc + "");
            tvLevelOneTapToContinue.setText("Tap to continue");
            tvLevelOneRoundCount.setText(roundFour);
            rlFragLevelOneDescriptionMainLayout.setOnClickListener(v -> {
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelOneRoundFour());
                fragmentTransaction.commit();
            });
            rlFragLevelOneDescriptionSubLayout.setOnClickListener(v -> {
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelOneRoundFour());
                fragmentTransaction.commit();
            });

        }

    }


}
