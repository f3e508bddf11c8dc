package com.torlalin.brainskillgames.Fragments.LevelTwelve;

/**
 * Round 4 of level 12: 7.5 s on the timer, 8 swaps of 400 ms each.
 */
public class FragmentLevelTwelveRoundFour extends FragmentLevelTwelveRoundOne {

    public FragmentLevelTwelveRoundFour() {
        super(4, 8, 8, 400);
    }
}
