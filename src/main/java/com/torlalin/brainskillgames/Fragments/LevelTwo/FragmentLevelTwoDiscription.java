/*
 * Shows the intro card before each round of level two and moves on to that round when the player
 * taps it. onViewCreated finds the views and sets their font. setBundle then reads the round
 * number and result from the fragment arguments and picks one of two screens: round one for result
 * "new" with round 1, or round two for result "win" with round 2. In either case a tap sets
 * Constants.fragCount to 2 and replaces the fragPlaceholder container with the matching round
 * fragment. Any other pair of values leaves the layout's own texts in place and adds no tap
 * handling.
 */
package com.torlalin.brainskillgames.Fragments.LevelTwo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

public class FragmentLevelTwoDiscription extends Fragment{

    private RelativeLayout rlFragLevelTwoDescriptionMainLayout, rlFragLevelTwoDescriptionSubLayout;
    private TextView tvLevelTwoID, tvLevelTwoDiscription, tvLevelTwoTapToContinue, tvLevelTwoRoundCount;
    /**
     * These are set only from the arguments. With no arguments they stay 0 and null, which matches
     * neither screen in setBundle.
     */
    int mRoundNumber;
    String mRoundResult;

    /**
     * Texts that setBundle places into the round count and description views.
     */
    String roundOne = "Round 1 of 2";
    String roundTwo = "Round 2 of 2";
    String roundOneDesc = "Tap numbers in ascending order\nFrom 1 to 24";
    String roundTwoDesc = "Tap numbers in descending order\nFrom 24 to 1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.frag_level_two_description, container, false);
        return v;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        // Must run after initViews, because setBundle writes into the text views and layouts that
        // initViews looks up.
        setBundle();
    }

    public void initViews(View view)
    {
        rlFragLevelTwoDescriptionMainLayout = view.findViewById(R.id.rlFragLevelTwoDescriptionMainLayout);
        rlFragLevelTwoDescriptionSubLayout = view.findViewById(R.id.rlFragLevelTwoDescriptionSubLayout);


        tvLevelTwoID = view.findViewById(R.id.tvLevelTwoID);
        // Each text view gets the quantify.ttf typeface through Global, using the host activity's
        // application context.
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
        Bundle bundle = this.getArguments();
        if(bundle != null)
        {
             // getInt gives 0 and getString gives null for a missing key, so an incomplete bundle
             // falls through both branches below.
             mRoundNumber = bundle.getInt("levelRound");
             mRoundResult = bundle.getString("levelResult");
             bundle.getInt("levelScore");
        }
        else
        {
            Debug.testingLog("Bundle in null");
        }


        // round number one->1, two->2
        if("new".equals(mRoundResult) && mRoundNumber == 1)
        {
            // Reached for a result of "new" with round 1. The literal comes first in equals, so a
            // null result just fails the test.
            tvLevelTwoID.setText("Level 2");
            tvLevelTwoDiscription.setText("" + roundOneDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundOne);


            // The main and sub layouts get the same handler, so a tap on either starts round one.
            // replace removes this fragment from the placeholder.
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelTwoRoundOne());
                ft.commit();
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelTwoRoundOne());
                ft.commit();
            });
        }
        else if ("win".equals(mRoundResult) && mRoundNumber == 2)
        {
            // Reached only for a "win" result with round 2. Tapping loads the round-two fragment
            // in the same way as above.
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundTwoDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundTwo);



            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(view ->
            {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelTwoRoundTwo());
                ft.commit();
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(view ->
            {
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, new FragmentLevelTwoRoundTwo());
                ft.commit();
            });
        }
    }
}
