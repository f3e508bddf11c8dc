/*
 * Shows the intro card before each of the three rounds and sends a tap to the round it names.
 * onViewCreated finds the views and sets their font, then reads the round number and result from
 * the fragment arguments, then loads a banner ad. setBundle picks one of three cases by that
 * number and result. It fills the texts and gives both the main and the sub layout a tap listener.
 * That listener puts the matching round fragment into R.id.fragPlaceholder. initViews must run
 * before setBundle, because setBundle writes to the views that initViews finds.
 */
package com.torlalin.brainskillgames.Fragments.LevelEight;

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

public class FragmentLevelEightDescription extends Fragment {

    private RelativeLayout rlFragLevelSixDescriptionMainLayout;
    private RelativeLayout rlFragLevelSixDescriptionSubLayout;
    private TextView tvLevelSixID;
    private TextView tvLevelSixDiscription;
    private TextView tvLevelSixTapToContinue;
    private TextView tvLevelSixRoundCount;
    AdView adView;

    /**
     * Labels and prompts picked per round by setBundle; roundDesc and roundDesc3 hold the same
     * text, so rounds one and three show the same prompt.
     */
    String roundOne = "Round 1 of 3";
    String roundTwo = "Round 2 of 3";
    String roundThree = "Round 3 of 3";
    String roundDesc = "Tap smiley faces";
    String roundDesc2 = "Tap sad faces";
    String roundDesc3 = "Tap smiley faces";

    /**
     * When there are no arguments these stay at 0 and null, so no case in setBundle matches: the
     * views keep their layout text and get no tap listener.
     */
    int mRoundNumber;
    String mRoundResult;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_level_six_description, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews comes before setBundle because setBundle calls setText on the views initViews
        // finds; in the other order those fields would still be null.
        initViews(view);
        setBundle();
        createAd(view);
    }

    /**
     * Loads a banner into the layout's R.id.adView; the listener only switches visibility, so the
     * view is shown once an ad arrives and removed from the layout if loading fails.
     */
    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // GONE rather than INVISIBLE, so a failed ad takes up no space in the layout.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void initViews(View view){
        rlFragLevelSixDescriptionMainLayout = view.findViewById(R.id.rlFragLevelSixDescriptionMainLayout);
        rlFragLevelSixDescriptionSubLayout = view.findViewById(R.id.rlFragLevelSixDescriptionSubLayout);
        tvLevelSixID = view.findViewById(R.id.tvLevelSixID);
        // Each text view gets the "quantify.ttf" font through Global; this needs an attached
        // activity, since getLifecycleActivity() supplies the context.
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelSixID, "quantify.ttf");
        tvLevelSixDiscription = view.findViewById(R.id.tvLevelSixDiscription);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelSixDiscription, "quantify.ttf");
        tvLevelSixTapToContinue = view.findViewById(R.id.tvLevelSixTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelSixTapToContinue, "quantify.ttf");
        tvLevelSixRoundCount = view.findViewById(R.id.tvLevelSixRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelSixRoundCount, "quantify.ttf");
    }

    public void setBundle(){
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Bundle.getInt gives 0 and getString gives null for a missing key, so an incomplete
            // argument bundle falls through every case below.
            mRoundNumber = bundle.getInt("levelRound");
            mRoundResult = bundle.getString("levelResult");
            Debug.testingLog("Bundle is  not null");
        }else {
            Debug.testingLog("Bundle is null");
        }

        // Putting the literal first keeps the check from throwing when mRoundResult is null.
        // Example: result "new" with round 1 shows roundDesc with "Round 1 of 3" and leads to
        // FragmentLevelEightRoundOne.
        if ("new".equals(mRoundResult) && mRoundNumber == 1) {
            tvLevelSixID.setText("Level 5");
            tvLevelSixDiscription.setText(roundDesc);
            tvLevelSixTapToContinue.setText("Tap to continue");
            tvLevelSixRoundCount.setText(roundOne);
            // Both layouts get the same handler, so a tap on either one moves on. Each handler
            // sets the shared static Constants.fragCount to 2 before it replaces the placeholder.
            rlFragLevelSixDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentTransaction fragTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragTransaction.replace(R.id.fragPlaceholder, new FragmentLevelEightRoundOne());
                fragTransaction.commit();
            });
            rlFragLevelSixDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentTransaction fragTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragTransaction.replace(R.id.fragPlaceholder, new FragmentLevelEightRoundOne());
                fragTransaction.commit();
            });
        }else if ("win".equals(mRoundResult) && mRoundNumber == 2) {
            tvLevelSixID.setText("Congrats!");
            tvLevelSixDiscription.setText(roundDesc2);
            tvLevelSixTapToContinue.setText("Tap to continue");
            tvLevelSixRoundCount.setText(roundTwo);
            rlFragLevelSixDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentTransaction fragTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragTransaction.replace(R.id.fragPlaceholder, new FragmentLevelEightRoundTwo());
                fragTransaction.commit();
            });
            rlFragLevelSixDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentTransaction fragTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragTransaction.replace(R.id.fragPlaceholder, new FragmentLevelEightRoundTwo());
                fragTransaction.commit();
            });
        }else if ("win".equals(mRoundResult) && mRoundNumber == 3) {
            tvLevelSixID.setText("Congrats!");
            tvLevelSixDiscription.setText(roundDesc3);
            tvLevelSixTapToContinue.setText("Tap to continue");
            tvLevelSixRoundCount.setText(roundThree);
            rlFragLevelSixDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentTransaction fragTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragTransaction.replace(R.id.fragPlaceholder, new FragmentLevelEightRoundThree());
                fragTransaction.commit();
            });
            rlFragLevelSixDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentTransaction fragTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragTransaction.replace(R.id.fragPlaceholder, new FragmentLevelEightRoundThree());
                fragTransaction.commit();
            });
        }
    }
}
