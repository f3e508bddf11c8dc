/*
 * Shows the intro card for one of the three rounds of level 13 and, when tapped, swaps in that
 * round's fragment. onViewCreated binds the views, then reads the fragment arguments in setBundle,
 * then loads a banner ad. setBundle writes into the TextViews, so initViews must run first.
 * setBundle uses the "levelRound" and "levelResult" arguments to pick one of three cases: "new"
 * with round 1, "win" with round 2, or "win" with round 3. Each case sets the card texts and puts
 * the same tap handler on both layouts. Any other combination leaves the inflated texts in place
 * and installs no handlers, so taps do nothing.
 */
package com.torlalin.brainskillgames.Fragments.LevelThirteen;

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

public class FragmentLevelThirteenDescription extends Fragment {
    String roundOne = "Round 1 of 3";
    String roundTwo = "Round 2 of 3";
    String roundThree = "Round 3 of 3";
    private RelativeLayout rlFragLevelTwoDescriptionMainLayout;
    private RelativeLayout rlFragLevelTwoDescriptionSubLayout;
    private TextView tvLevelTwoID;
    private TextView tvLevelTwoDiscription;
    private TextView tvLevelTwoTapToContinue;
    private TextView tvLevelTwoRoundCount;
    /**
     * Stays 0 when there are no arguments, because getArguments returned null or the key is
     * missing.
     */
    int mRoundNumber;
    /**
     * Stays null without arguments; the "literal".equals form below then returns false instead of
     * throwing.
     */
    String mRoundResult;
    /**
     * One description shared by all three round cards.
     */
    String roundDesc = "Tap the right color button";
    AdView adView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up later in onViewCreated, once the view
        // exists.
        return inflater.inflate(R.layout.frag_level_two_description, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setBundle sets text on the views that initViews binds, so swapping these
        // calls would throw a NullPointerException.
        initViews(view);
        setBundle();
        createAd(view);
    }


    /**
     * Starts an asynchronous banner load; the listener hides the ad view on failure and shows it
     * once an ad arrives.
     */
    public void createAd(View view)
    {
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
        rlFragLevelTwoDescriptionMainLayout = view.findViewById(R.id.rlFragLevelTwoDescriptionMainLayout);
        rlFragLevelTwoDescriptionSubLayout = view.findViewById(R.id.rlFragLevelTwoDescriptionSubLayout);

        tvLevelTwoID = view.findViewById(R.id.tvLevelTwoID);
        // Each TextView is passed to Global.changeTextViewFont with the application context and
        // the same font file name; getLifecycleActivity() is assumed non-null while the view is
        // being created.
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoID, "quantify.ttf");

        tvLevelTwoDiscription = view.findViewById(R.id.tvLevelTwoDiscription);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoDiscription, "quantify.ttf");

        tvLevelTwoTapToContinue = view.findViewById(R.id.tvLevelTwoTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoTapToContinue, "quantify.ttf");

        tvLevelTwoRoundCount = view.findViewById(R.id.tvLevelTwoRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoRoundCount, "quantify.ttf");
    }

    public void setBundle() {

        // If the fragment was created without arguments, the fields keep their defaults (0 and
        // null), and none of the branches below matches.
        Bundle mBundle = getArguments();
        if(mBundle != null) {
            mRoundNumber = mBundle.getInt("levelRound");
            mRoundResult = mBundle.getString("levelResult");
            int mRoundScore = mBundle.getInt("levelScore");
        }
        else {
            Debug.testingLog("Bundle in null");
        }


            // Example: arguments {levelRound=1, levelResult="new"} take this branch and show
            // "Round 1 of 3"; {levelRound=1, levelResult="win"} match nothing.
            if("new".equals(mRoundResult) && mRoundNumber == 1) {
            tvLevelTwoID.setText("Level 13");
            tvLevelTwoDiscription.setText(""+roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundOne);

            // The main layout and the sub layout get identical handlers, so a tap on either starts
            // round one.
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view -> {
                // Sets the shared static Constants.fragCount before the swap; other screens can
                // read it.
                Constants.fragCount = 2;
                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace without addToBackStack, so the back button does not return to this card.
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelThirteenRoundOne());
                fragmentTransaction.commit();
            });

                rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view -> {
                    Constants.fragCount = 2;
                    FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelThirteenRoundOne());
                    fragmentTransaction.commit();
                });
        }

        else if("win".equals(mRoundResult) && mRoundNumber == 2) {
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(""+ roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundTwo);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces the card in the same fragPlaceholder container used for round one.
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelThirteenRoundTwo());
                fragmentTransaction.commit();
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelThirteenRoundTwo());
                fragmentTransaction.commit();
            });
        }

        else if("win".equals(mRoundResult) && mRoundNumber == 3) {
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(""+roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundThree);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelThirteenRoundThree());
                fragmentTransaction.commit();
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelThirteenRoundThree());
                fragmentTransaction.commit();
            });
        }
    }
}
