package com.torlalin.brainskillgames.Fragments.LevelTwelve;

/**
 * Round 3 of level 12: 10 s on the timer, 7 swaps of 500 ms each.
 */
public class FragmentLevelTwelveRoundThree extends FragmentLevelTwelveRoundOne {

    public FragmentLevelTwelveRoundThree() {
        super(3, 6, 7, 500);
    }
}
