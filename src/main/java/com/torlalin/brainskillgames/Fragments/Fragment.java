package com.torlalin.brainskillgames.Fragments;

import androidx.fragment.app.FragmentActivity;

/**
 * The androidx Fragment with getLifecycleActivity(), which the level fragments call for the
 * activity that holds them: null once detached, as getActivity().
 */
public class Fragment extends androidx.fragment.app.Fragment {

    public final FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
