/*
 * Shows the intro card for each of the two rounds of the picture-counting level and opens the
 * matching round screen when tapped. Once the view exists, the labels are found and given the
 * custom font, then the arguments decide which round's text is shown and which slider fragment a
 * tap opens, and finally a banner ad is requested. The arguments must carry round 1 with result
 * "new" or round 2 with result "win"; any other pair keeps the layout's own text and sets no tap
 * handlers.
 */
package com.torlalin.brainskillgames.Fragments.LevelFive;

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

public class FragmentLevelFiveDescription extends Fragment {

    private TextView tvLevelFiveID;
    private TextView tvLevelFiveDiscription;
    private TextView tvLevelFiveTapToContinue;
    private TextView tvLevelFiveRoundCount;
    private RelativeLayout rlFragLevelFiveDescriptionMainLayout;
    private RelativeLayout rlFragLevelFiveDescriptionSubLayout;

    /**
     * Round number and result read from the arguments; with no arguments they stay at 0 and null,
     * which match neither branch of setBundle.
     */
    int mRoundNumber;
    String mRoundResult;
    String roundOne = "Round 1 of 2";
    String roundTwo = "Round 2 of 2";

    String roundDesc = "Count how many times every picture appears";

    AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_five_description, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before setBundle, because setBundle writes into the text views that
        // initViews looks up.
        initViews(view);
        setBundle();
        createAd(view);
    }

    /**
     * Loads a banner into the layout's ad view. The listener hides the view if loading fails and
     * shows it once an ad arrives, so an empty slot takes no space.
     */
    public void createAd(View view) {

        adView = view.findViewById(R.id.adView);

        AdRequest request = new AdRequest.Builder()
                .build();

        adView.loadAd(request);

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

        rlFragLevelFiveDescriptionMainLayout = view.findViewById(R.id.rlFragLevelFiveDescriptionMainLayout);
        rlFragLevelFiveDescriptionSubLayout = view.findViewById(R.id.rlFragLevelFiveDescriptionSubLayout);

        tvLevelFiveID = view.findViewById(R.id.tvLevelFiveID);
        // Each label gets the same font asset through the hosting activity's application context.
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelFiveID, "quantify.ttf");


        tvLevelFiveDiscription = view.findViewById(R.id.tvLevelFiveDiscription);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelFiveDiscription, "quantify.ttf");

        tvLevelFiveTapToContinue = view.findViewById(R.id.tvLevelFiveTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelFiveTapToContinue, "quantify.ttf");

        tvLevelFiveRoundCount = view.findViewById(R.id.tvLevelFiveRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelFiveRoundCount, "quantify.ttf");

    }

    /**
     * Reads the round and result passed in by the caller and sets up the card's text and tap
     * targets to match.
     */
    public void setBundle() {

        Bundle bundle = getArguments();
        if (bundle != null) {

            mRoundNumber = bundle.getInt("levelRound");
            mRoundResult = bundle.getString("levelResult");

        } else {

            Debug.testingLog("Bundle in null");

        }

        // Fresh start of the level: show round 1 of 2 and send a tap to the first round.
        if ("new".equals(mRoundResult) && mRoundNumber == 1) {

            tvLevelFiveID.setText("Level 4");
            tvLevelFiveTapToContinue.setText("Tap to continue");
            tvLevelFiveDiscription.setText("" + roundDesc);
            tvLevelFiveRoundCount.setText("" + roundOne);

            // The main layout and the inner layout get identical handlers, so a tap on either one
            // starts the round.
            rlFragLevelFiveDescriptionMainLayout.setOnClickListener(view -> {


                // Sets the shared static counter to 2 before the fragment swap.
                Constants.fragCount = 2;

                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                FragmentLevelFiveRoundOneSlider fragmentLevelFiveRoundOne = new FragmentLevelFiveRoundOneSlider();
                // Replacing the placeholder's content removes this card and shows the round-one
                // slider in its place.
                fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelFiveRoundOne);
                fragmentTransaction.commit();

            });

            rlFragLevelFiveDescriptionSubLayout.setOnClickListener(view -> {



                Constants.fragCount = 2;

                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                FragmentLevelFiveRoundOneSlider fragmentLevelFiveRoundOne = new FragmentLevelFiveRoundOneSlider();
                fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelFiveRoundOne);
                fragmentTransaction.commit();

            });

        } else if ("win".equals(mRoundResult) && mRoundNumber == 2) {

            //Round One won

            tvLevelFiveID.setText("Congrats!");
            // Round 1 was won, so the same description is reused with the round 2 of 2 label.
            tvLevelFiveDiscription.setText("" + roundDesc);
            tvLevelFiveTapToContinue.setText("Tap to continue");
            tvLevelFiveRoundCount.setText("" + roundTwo);

            // Both layouts replace this card with the round-two slider fragment.
            rlFragLevelFiveDescriptionMainLayout.setOnClickListener(view -> {

                Constants.fragCount = 2;

                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                FragmentLevelFiveRoundTwoSlider fragmentLevelFiveRoundOneSlider = new FragmentLevelFiveRoundTwoSlider();
                fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelFiveRoundOneSlider);
                fragmentTransaction.commit();

            });

            rlFragLevelFiveDescriptionSubLayout.setOnClickListener(view -> {

                Constants.fragCount = 2;

                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                FragmentLevelFiveRoundTwoSlider fragmentLevelFiveRoundOneSlider = new FragmentLevelFiveRoundTwoSlider();
                fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelFiveRoundOneSlider);
                fragmentTransaction.commit();

            });

        }


    }


}
