/*
 * Shows the between-rounds screen for level 12 of the pizza-box game. It picks a heading,
 * description and round counter from the round number and result passed in the fragment arguments.
 * It then wires both tap layouts to swap in the matching round fragment. onViewCreated binds the
 * views first, then applies the arguments, re-enables touch on the window and starts loading a
 * banner ad. The text and listeners change only when the result and round pair is "new" with 1 or
 * "win" with 2 to 5; any other pair leaves the layout's own text and attaches no tap handlers.
 */
package com.torlalin.brainskillgames.Fragments.LevelTwelve;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class FragmentLevelTwelveDescription extends Fragment {

    /**
     * Both layouts get the same click handler in setBundle, so a tap on either one advances;
     * initViews must assign them before setBundle runs.
     */
    private RelativeLayout rlFragLevelTwoDescriptionMainLayout, rlFragLevelTwoDescriptionSubLayout;
    /**
     * Heading, description, tap hint and round counter; setBundle fills all four in every matched
     * branch.
     */
    private TextView tvLevelTwoID, tvLevelTwoDiscription, tvLevelTwoTapToContinue, tvLevelTwoRoundCount;
    AdView adView;

    /**
     * Heading used only for the first round; rounds 2 to 5 show "Congrats!" instead.
     */
    String levelNo = "Level 12";
    /**
     * One counter label per round; each setBundle branch shows just the one that matches its round
     * number.
     */
    String roundOne = "Round 1 of 5";
    String roundTwo = "Round 2 of 5";
    String roundThree = "Round 3 of 5";
    String roundFour = "Round 4 of 5";
    String roundFive = "Round 5 of 5";

    /**
     * The same instruction text is shown on every round, including after a win.
     */
    String roundDescription = "Follow the pizza box that has the pizza. Once the animation has stopped, tap the box which has the pizza";
    String roundTwoDescription = "You have a brilliant mind";
    String SubDescription = "Hurry Up! The time is shorter";

    /**
     * Read from the "levelRound" argument; stays 0 when there are no arguments, so no branch in
     * setBundle matches.
     */
    int mRoundNumber;
    /**
     * Read from the "levelResult" argument; stays null without arguments, and the string-first
     * equals calls then return false instead of throwing.
     */
    String mRoundResult;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view itself.
        return inflater .inflate(R.layout.frag_level_two_description, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before setBundle, which writes their text and attaches their
        // listeners.
        initViews(view);
        setBundle();
        // Clears FLAG_NOT_TOUCHABLE on the hosting window so taps reach the two layouts; this is
        // skipped when the fragment has no activity.
        if (getLifecycleActivity() != null)
            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The ad is requested last, after the round text is in place.
        createAd(view);
    }

    public void createAd(View v) {
        // The banner's visibility follows the load outcome set by the listener below.
        adView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // The callbacks run after the asynchronous request finishes, so adding the listener after
        // loadAd still receives the result.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // GONE also frees the banner's space in the layout when no ad arrives.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

    }

    public void initViews(View v) {
        rlFragLevelTwoDescriptionMainLayout = (RelativeLayout) v.findViewById(R.id.rlFragLevelTwoDescriptionMainLayout);
        rlFragLevelTwoDescriptionSubLayout = (RelativeLayout) v.findViewById(R.id.rlFragLevelTwoDescriptionSubLayout);

        tvLevelTwoID = (TextView) v.findViewById(R.id.tvLevelTwoID);
        // All four text views get the same font file through the shared Global helper, using the
        // activity's application context.
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoID, "quantify.ttf");

        tvLevelTwoDiscription = (TextView) v.findViewById(R.id.tvLevelTwoDiscription);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoDiscription, "quantify.ttf");

        tvLevelTwoTapToContinue = (TextView) v.findViewById(R.id.tvLevelTwoTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoTapToContinue, "quantify.ttf");

        tvLevelTwoRoundCount = (TextView) v.findViewById(R.id.tvLevelTwoRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoRoundCount, "quantify.ttf");

    }

    public void setBundle() {
        // The arguments are set by whoever creates this fragment; the "levelScore" value is read
        // but not stored.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mRoundNumber = bundle.getInt("levelRound");
            mRoundResult = bundle.getString("levelResult");
            bundle.getInt("levelScore");
        } else {
            Debug.testingLog("Bundle is null");
        }

        // Each branch checks the result and round together. For example, result "win" with round 3
        // sets the counter to "Round 3 of 5" and opens FragmentLevelTwelveRoundThree on tap, while
        // "win" with round 1 matches nothing.
        if ("new".equals(mRoundResult) && mRoundNumber == 1) {
            tvLevelTwoID.setText(levelNo);
            tvLevelTwoDiscription.setText("" + roundDescription);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundOne);

            // Tapping anywhere on the main layout starts round one.
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {
                // Sets the shared static counter to 2 before each swap; every branch sets the same
                // value.
                Constants.fragCount = 2;
                final FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                // Replacing the fragment in fragPlaceholder removes this description screen;
                // commit schedules the change and does not apply it at once.
                ft.replace(R.id.fragPlaceholder, new FragmentLevelTwelveRoundOne());
                ft.commit();
            });

            // The sub layout repeats the main layout's handler, so a tap that lands on it also
            // advances.
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                final FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelTwelveRoundOne());
                ft.commit();
            });
        } else if ("win".equals(mRoundResult) && mRoundNumber == 2) {
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundDescription);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundTwo);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelTwelveRoundTwo());
                ft.commit();

            });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelTwelveRoundTwo());
                ft.commit();
            });

        } else if ("win".equals(mRoundResult) && mRoundNumber == 3) {
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundDescription);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundThree);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                final FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelTwelveRoundThree());
                ft.commit();

            });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelTwelveRoundThree());
                ft.commit();
            });

        } else if ("win".equals(mRoundResult) && mRoundNumber == 4) {
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundDescription);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundFour);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelTwelveRoundFour());
                ft.commit();
            });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelTwelveRoundFour());
                ft.commit();
            });

        } else if ("win".equals(mRoundResult) && mRoundNumber == 5) {
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundDescription);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundFive);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelTwelveRoundFive());
                ft.commit();

            });
            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelTwelveRoundFive());
                ft.commit();

            });

        }
    }

}
