/*
 * Prepares the memory round that FragmentLevelSevenRoundThree later checks: the constructor picks
 * seven distinct card positions out of thirty, and a worker thread turns those cards red one by
 * one, about a second apart, in the order they were picked. Once nearly all are shown, the thread
 * clears Global.running, sets Global.destroy and, three seconds later, replaces this screen with
 * FragmentLevelSevenDescription, passing the positions under "list" and their count under "size".
 * Touch input is blocked from the time the views are found until that hand-off.
 */
package com.torlalin.brainskillgames.Fragments.LevelSeven;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Random;

public class FragmentLevelSevenRoundThreeShowCards extends Fragment
{

    AdView adView;
    Thread imageLoadingThread;
    private RelativeLayout[] relativeLayouts;
    int[] digits = {1, 2, 3, 4, 5, 6, 7};
    private String relativeLayoutPrefix = "rlLevelSevenRoundOne";

    /**
     * Number of cards to reveal; it has to match the seven entries of digits and locations.
     */
    int n = 7;
    /**
     * Count of cards turned red so far; advanced on the main thread and read by the worker thread
     * to decide when to stop.
     */
    int loopCounter = 0;
    /**
     * Maps each of the thirty positions to its order digit, with -1 wherever no card was picked.
     */
    int[] array = new int[30];
    int[] locations = new int[7];
    ArrayList<Integer> arrayList;

    public FragmentLevelSevenRoundThreeShowCards()
    {
        loopCounter = 0;
        for (int i = 0; i < array.length; i++)
            array[i] = -1;

        Random random = new Random();
        int rand;
        arrayList = new ArrayList<>();

        // Draws from 0 to 29 until seven distinct values are found: a duplicate undoes the step
        // with i--, so the same slot is drawn again. Draws 12, 5, 12, 20 keep 12, 5 and 20, and
        // the second 12 costs one extra pass.
        for (int i = 0; i < n; i++) {
            rand = random.nextInt(30);
            if (!arrayList.contains(rand))
            {
                arrayList.add(rand);
            }
            else
            {
                // position already taken, draw again
                i--;
            }
        }

        for (int i = 0; i < arrayList.size(); i++)
            locations[i] = arrayList.get(i);

        // Marks the i-th picked position with digit i + 1, so array[12] holds 1 when 12 was drawn
        // first.
        for (int i = 0; i < n; i++)
        {
            array[arrayList.get(i)] = digits[i];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frag_level_seven_round_two_show_cards, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // initializeRL creates imageLoadingThread, so it has to run before the start call below.
        initializeRL(view);
        Global.startRunning();
        Global.alive();
        imageLoadingThread.start();
        createAd(view);
    }

    public void createAd(View view)
    {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void initializeRL(View view)
    {
        int resId;

        relativeLayouts = new RelativeLayout[30];
        for (int i = 0; i < relativeLayouts.length; i++)
        {
            String relativeLayoutId = relativeLayoutPrefix + (i+1);
            resId = getResources().getIdentifier(relativeLayoutId, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(resId);
        }

        // Blocks touches on the whole window while cards are shown; the flag is cleared just
        // before the description screen is committed.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        imageLoadingThread = new Thread(() ->
        {
            // Each pass schedules one reveal a second ahead on the main thread and then sleeps a
            // second, so cards turn red about once per second.
            while (loopCounter < n)
            {
                if (Global.running)
                {
                    Activity activity = getLifecycleActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(() ->
                    {
                        new Handler().postDelayed(() ->
                        {
                            // Several reveals can be queued before loopCounter catches up, so this
                            // guard keeps a late one from reading past the seventh entry.
                            if (loopCounter < n) {
                                relativeLayouts[arrayList.get(loopCounter)].setBackgroundResource(R.drawable.card_red);
                                loopCounter++;
                                System.out.println("loopCounter: " + loopCounter);
                            }
                            System.out.println("SSSSS");
                        }, 1000);
                    });
                }

                // Triggers once loopCounter reaches n - 1, that is 6; a reveal already queued
                // still runs, since it checks only loopCounter < n.
                if (loopCounter >= n - 1)
                {
                    Global.stopRunning();
                    // Setting Global.destroy makes the check below break the loop on this same
                    // pass, so the hand-off is scheduled only once.
                    Global.destroy = true;

                    //Create new fragment
                    if (getLifecycleActivity() == null) {
                        return;
                    }

                    getLifecycleActivity().runOnUiThread(() ->
                    {
                        System.out.println("DONE");
                        new Handler().postDelayed(() ->
                        {
                            for (int i = 0; i < arrayList.size(); i++) {
                                System.out.println("XXXXXloc[" + i + "]: " + String.valueOf(arrayList.get(i)));
                            }
                            System.out.println("loc: " + arrayList.size());

                            System.out.println("********************************************************");
                            System.out.println("Start new fragment");

                            if (getLifecycleActivity() == null) {
                                return;
                            }

                            Bundle passFragmentBundle = new Bundle();
                            passFragmentBundle.putInt("levelRound", 3);
                            passFragmentBundle.putString("levelResult", "win");

                            // Positions go on in reveal order; FragmentLevelSevenRoundThree reads
                            // the same keys and treats the list order as the order of taps.
                            passFragmentBundle.putIntegerArrayList("list", arrayList);
                            passFragmentBundle.putInt("size", arrayList.size());

                            FragmentLevelSevenDescription fragmentActivities = new FragmentLevelSevenDescription();
                            fragmentActivities.setArguments(passFragmentBundle);
                            FragmentTransaction fragmentLevelSevenDescription = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                            fragmentLevelSevenDescription.replace(R.id.fragPlaceholder, fragmentActivities);

                            // Touch input is restored here, right before the next screen is
                            // committed.
                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            fragmentLevelSevenDescription.commit();
                        }, 3000);
                    });
                }

                try
                {
                    if (Global.destroy) {
                        break;
                    }
                    if (!Global.isRunning()) {
                        continue;
                    }
                    Thread.sleep(1000);
                }
                catch (Exception e) {

                }
            }
        });
    }
}
