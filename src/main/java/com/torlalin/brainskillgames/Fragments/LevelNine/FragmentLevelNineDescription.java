/*
 * Shows the intro card for one of two rounds, fills it from the fragment arguments, and opens the
 * matching round fragment when the card is tapped. onViewCreated runs initViews, then setBundle,
 * then createAd. setBundle writes into the views that initViews looks up, so that order must hold.
 * A "new" result with round 1 leads to FragmentLevelNineRoundOne, and a "win" result with round 2
 * leads to FragmentLevelNineRoundTwo. Any other pair leaves the inflated texts unchanged and sets
 * no click handler, so a tap does nothing. The banner ad is loaded into the layout and stays
 * visible only if it loads.
 */
package com.torlalin.brainskillgames.Fragments.LevelNine;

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

public class FragmentLevelNineDescription extends Fragment
{
    /**
     * The outer and inner layouts get the same click handler, so a tap anywhere on the card
     * continues to the round.
     */
    private RelativeLayout rlFragLevelTwoDescriptionMainLayout, rlFragLevelTwoDescriptionSubLayout;
    /**
     * Card texts: level title, task description, tap prompt and round counter, all set to the
     * quantify.ttf font in initViews.
     */
    private TextView tvLevelTwoID, tvLevelTwoDiscription, tvLevelTwoTapToContinue, tvLevelTwoRoundCount;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {

        // The view is inflated without attaching it; the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.frag_level_nine_description, container, false);
    }

    /**
     * These are read from the arguments in setBundle. Without arguments they stay 0 and null,
     * which matches neither branch there.
     */
    int mRoundNumber;
    String mRoundResult;

    AdView adView;

    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        setBundle();
        createAd(view);
    }

    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // A failed load hides the ad view with GONE so it takes no space, and a successful load
        // makes it VISIBLE.
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(final LoadAdError loadAdError)
            {
                super.onAdFailedToLoad(loadAdError);

                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();

                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void initViews(final View view)
    {
        rlFragLevelTwoDescriptionMainLayout = view.findViewById(R.id.rlFragLevelTwoDescriptionMainLayout);
        rlFragLevelTwoDescriptionSubLayout = view.findViewById(R.id.rlFragLevelTwoDescriptionSubLayout);

        tvLevelTwoID = view.findViewById(R.id.tvLevelTwoID);
        // The font helper gets the application context of the host activity, so this needs the
        // fragment to be attached when it runs.
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoID, "quantify.ttf");

        tvLevelTwoDiscription = view.findViewById(R.id.tvLevelTwoDiscription);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoDiscription, "quantify.ttf");

        tvLevelTwoTapToContinue = view.findViewById(R.id.tvLevelTwoTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoTapToContinue, "quantify.ttf");

        tvLevelTwoRoundCount = view.findViewById(R.id.tvLevelTwoRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoRoundCount, "quantify.ttf");
    }

    public void setBundle()
    {
        // A key missing from the bundle reads as 0 for getInt and null for getString. "levelScore"
        // is read only to be printed.
        Bundle lDescriptionBundle = getArguments();
        int mLevelScore;

        if (lDescriptionBundle != null)
        {
            mRoundNumber = lDescriptionBundle.getInt("levelRound");
            mRoundResult = lDescriptionBundle.getString("levelResult");

            mLevelScore = lDescriptionBundle.getInt("levelScore");
            System.out.print("d_score:" + mLevelScore);
        }
        else
        {
            Debug.testingLog("Bundle in null");
        }

        // Putting the constant first lets a null result compare without throwing. For example,
        // round 2 with result "new" matches neither branch.
        if ("new".equals(mRoundResult) && mRoundNumber == 1)
        {

            tvLevelTwoID.setText("Level 8");
            tvLevelTwoDiscription.setText("Tap and find number in order by twos");
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText("Round 1 of 2");

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view ->
            {
                // Each handler sets Constants.fragCount to 2 and replaces the content of
                // fragPlaceholder with a new round fragment, which removes this description card.
                Constants.fragCount = 2;

                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.replace(R.id.fragPlaceholder, new FragmentLevelNineRoundOne());
                transaction.commit();
            });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view ->
            {
                Constants.fragCount = 2;

                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.replace(R.id.fragPlaceholder, new FragmentLevelNineRoundOne());
                transaction.commit();

            });
        }
        else if ("win".equals(mRoundResult) && mRoundNumber == 2)
        {

            // This is the card shown before round 2, reached after a win in round 1.
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText("Tap and find numbers in order by threes");
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText("Round 2 of 2");

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view ->
            {
                Constants.fragCount = 2;

                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.replace(R.id.fragPlaceholder, new FragmentLevelNineRoundTwo());
                transaction.commit();
            });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view ->
            {
                Constants.fragCount = 2;

                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.replace(R.id.fragPlaceholder, new FragmentLevelNineRoundTwo());
                transaction.commit();
            });
        }
    }
}
