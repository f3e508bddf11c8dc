package com.torlalin.brainskillgames.Fragments.LevelTwelve;

/**
 * Round 5 of level 12: 6 s on the timer, 10 swaps of 300 ms each.
 */
public class FragmentLevelTwelveRoundFive extends FragmentLevelTwelveRoundOne {

    public FragmentLevelTwelveRoundFive() {
        super(5, 10, 10, 300);
    }
}
