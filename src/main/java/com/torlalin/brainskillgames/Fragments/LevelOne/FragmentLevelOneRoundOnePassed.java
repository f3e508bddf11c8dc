/*
 * Shown after round one is passed: tapping either of its two layouts replaces it with round two,
 * which slides in.
 */
package com.torlalin.brainskillgames.Fragments.LevelOne;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlalin.brainskillgames.R;

public class FragmentLevelOneRoundOnePassed extends Fragment {

    private RelativeLayout rlFragLevelOneRoundOnePassedMainLayout,
            rlFragLevelOneRoundOnePassedSubLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_one_round_one_passed,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initRelativeLayouts(view);

    }

    /**
     * Both the main and the sub layout get the same listener, so a tap anywhere on either starts
     * round two.
     */
    public void initRelativeLayouts(View view) {
        // both layouts continue to round two when tapped
        rlFragLevelOneRoundOnePassedMainLayout = view
                .findViewById(R.id.rlFragLevelOneRoundOnePassedMainLayout);
        rlFragLevelOneRoundOnePassedSubLayout = view
                .findViewById(R.id.rlFragLevelOneRoundOnePassedSubLayout);
        rlFragLevelOneRoundOnePassedMainLayout
                .setOnClickListener(view1 -> startLevelOneRoundTwoFragment());
        rlFragLevelOneRoundOnePassedSubLayout
                .setOnClickListener(view1 -> startLevelOneRoundTwoFragment());
    }

    /**
     * Replaces the fragment in the shared placeholder with a new round-two fragment; slide_in_left
     * animates the entering fragment and slide_out_right the leaving one.
     */
    public void startLevelOneRoundTwoFragment() {
        FragmentTransaction ft = getLifecycleActivity()
                .getSupportFragmentManager().beginTransaction();
        // The custom animations must be set before replace for them to apply to it.
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.fragPlaceholder, new FragmentLevelOneRoundTwo());
        ft.commit();
    }
}
