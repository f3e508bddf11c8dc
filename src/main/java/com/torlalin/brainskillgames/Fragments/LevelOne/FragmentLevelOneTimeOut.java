/*
 * Inflates the level one time-out layout and adds no behavior of its own; onViewCreated only calls
 * the superclass.
 */
package com.torlalin.brainskillgames.Fragments.LevelOne;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.torlalin.brainskillgames.R;

public class FragmentLevelOneTimeOut extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment host.
        View view = inflater.inflate(R.layout.frag_level_one_time_out, container, false);
        return view ;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}
