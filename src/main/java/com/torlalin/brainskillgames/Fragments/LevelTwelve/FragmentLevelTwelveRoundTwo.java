package com.torlalin.brainskillgames.Fragments.LevelTwelve;

/**
 * Round 2 of level 12: 12 s on the timer, 6 swaps of 550 ms each.
 */
public class FragmentLevelTwelveRoundTwo extends FragmentLevelTwelveRoundOne {

    public FragmentLevelTwelveRoundTwo() {
        super(2, 5, 6, 550);
    }
}
