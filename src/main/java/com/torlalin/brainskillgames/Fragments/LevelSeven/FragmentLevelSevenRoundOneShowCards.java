/*
 * Shows level seven round one's cards for memorising: the constructor picks five distinct random
 * positions out of thirty, and a background thread then turns those cards red one by one on the
 * main thread. Touches are blocked for the whole display. After the sequence, the positions and
 * their count are passed as the "list" and "size" arguments to FragmentLevelSevenDescription.
 */
package com.torlalin.brainskillgames.Fragments.LevelSeven;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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

public class FragmentLevelSevenRoundOneShowCards extends Fragment implements View.OnClickListener {
    Thread imageLoadingThread;
    private String relativeLayoutPrefix = "rlLevelSevenRoundOne";
    private RelativeLayout[] relativeLayouts;
    /**
     * Digit i is written at the i-th chosen position in array.
     */
    int[] digits = new int[]{1, 2, 3, 4, 5};
    AdView adView;
    /**
     * Number of cards revealed so far; only the delayed main-thread tasks advance it, and the
     * worker loop reads it.
     */
    int loopCounter = 0;

    int[] array;
    ArrayList<Integer>arrayList;
    int[] locations;

    public FragmentLevelSevenRoundOneShowCards() {
        System.out.println("FRAGMENT");
        // Every slot starts at -1, meaning no card; the five chosen slots later hold 1 to 5 in
        // pick order.
        this.array = new int[30];
        this.locations = new int[5];

        loopCounter = 0;
        for (int i = 0; i < array.length; i++) {
            array[i] = -1;
        }

        // pick five random card positions
        Random r = new Random();
        arrayList = new ArrayList<>();
        // Each pass adds exactly one position, because a duplicate draw is redrawn until it is
        // new, so arrayList always ends with five distinct values from 0 to 29, which fits
        // locations.
        for (int i = 0; i < 5; i++) {
            int a = r.nextInt(30);
            if (!arrayList.contains(a)) {
                arrayList.add(a);
            }else{
                int b = r.nextInt(30);
                while (arrayList.contains(b)) {
                    b = r.nextInt(30);
                }
                arrayList.add(b);
            }

        }
        for(int i=0;i<arrayList.size();i++){
            locations[i]=arrayList.get(i);
        }

        // Example: picks [12, 4, 27, 0, 9] set array[12]=1, array[4]=2, array[27]=3, array[0]=4
        // and array[9]=5.
        for (int i = 0; i < 5; i++) {
            array[arrayList.get(i)] = digits[i];
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_seven_round_one_show_cards, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initializeRL must run before the start call below because it creates imageLoadingThread.
        initializeRL(view);
        Global.startRunning();
        Global.alive();
        imageLoadingThread.start();
        createAd(view);
    }

    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                adView.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);

            }


        });


    }

    public void initializeRL(View view) {
        relativeLayouts = new RelativeLayout[30];
        for (int i = 0; i < relativeLayouts.length; i++) {
            String s = relativeLayoutPrefix + (i + 1);
            int id = getResources().getIdentifier(s, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(id);
            relativeLayouts[i].setOnClickListener(this);
        }

        // block touches while the cards are being shown
        getLifecycleActivity().getWindow().setFlags(16, 16);
        imageLoadingThread = new Thread(() -> {
            // Each pass while running queues a reveal one second later and then sleeps a second,
            // so roughly one card turns red per second in arrayList order.
            while (loopCounter < 5) {
                if (Global.running) {
                    Activity activity = getLifecycleActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(() -> {
                        new Handler().postDelayed(() -> {
                            // The count is checked again on the main thread so queued tasks never
                            // colour more than five cards or index past the list.
                            if (loopCounter < 5) {
                                relativeLayouts[arrayList.get(loopCounter)].setBackgroundResource(R.drawable.card_red);
                                loopCounter++;
                                System.out.println("loopCounter: " + loopCounter);

                            }
                            System.out.println("SSSSS");
                        }, 1000);

                    });

                }

                // Scheduling stops once four reveals have run; a reveal that is already queued may
                // still colour the next card during the three second wait before the hand-off.
                if (loopCounter >= 4) {
                    Global.stopRunning();
                    Global.destroy = true;
                    if (getLifecycleActivity() == null) return;
                    getLifecycleActivity().runOnUiThread(() -> {

                        System.out.println("DONE");
                        new Handler().postDelayed(() -> {
                            for(int i=0;i<arrayList.size();i++){
                                System.out.println("XXXXXloc["+i+"]: "+String.valueOf(arrayList.get(i)));
                            }
                            System.out.println("loc: "+arrayList.size());

                            System.out.println("********************************************************");
                            System.out.println("Start new fragment");

                            if (getLifecycleActivity() == null) return;
                            Bundle bundle = new Bundle();
                            bundle.putInt("levelRound", 1);
                            bundle.putString("levelResult", "new");
                            bundle.putIntegerArrayList("list", arrayList);
                            bundle.putInt("size", arrayList.size());

                            FragmentLevelSevenDescription fragment = new FragmentLevelSevenDescription();

                            fragment.setArguments(bundle);
                            FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.fragPlaceholder, fragment);
                            // Touches are restored just before the commit, after the three second
                            // pause.
                            getLifecycleActivity().getWindow().clearFlags(16);

                            // The commit runs from a delayed callback, so commitAllowingStateLoss
                            // lets it proceed even if the activity has already saved its state.
                            ft.commitAllowingStateLoss();
                        }, 3000);

                    });
                }
                // After destroy is set, the next check breaks out of the loop; while running, each
                // pass waits one second.
                try {
                    if (!Global.destroy) {
                        if (Global.isRunning()) {
                            Thread.sleep(1000);

                        }
                    } else {
                        break;
                    }
                } catch (Exception e) {
                }


            }

        });


    }

    /**
     * The cards are display only here: the shared listener ignores taps, and the window flag also
     * blocks touches while the cards are shown.
     */
    @Override
    public void onClick(View v) {

    }
}
