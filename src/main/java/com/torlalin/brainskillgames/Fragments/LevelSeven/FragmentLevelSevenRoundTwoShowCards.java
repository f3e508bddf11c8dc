/*
 * Shows the cards to remember for round two. Six distinct positions out of 30 are picked at
 * random, then a background thread turns those cards red one after another while the window
 * ignores touches. When the reveals are done, it stops the game through Global and waits three
 * seconds. It then re-enables touch and replaces itself with the description fragment, passing the
 * positions in reveal order under "list" and their count under "size", the keys the recall
 * fragment reads.
 */
package com.torlalin.brainskillgames.Fragments.LevelSeven;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class FragmentLevelSevenRoundTwoShowCards extends Fragment implements View.OnClickListener {
    private RelativeLayout[] relativeLayouts;
    int[] digits = {1, 2, 3, 4, 5, 6};
    private String relativeLayoutPrefix = "rlLevelSevenRoundOne";
    /**
     * Number of cards to reveal; digits and locations hold six entries, so n cannot exceed 6
     * without resizing them.
     */
    int n = 6;
    /**
     * Count of cards already turned red; the main thread increments it and the loader thread reads
     * it to decide when to finish.
     */
    int loopCounter;
    Thread imageLoadingThread;
    /**
     * Per-position digits: -1 for a plain card, otherwise the digit of its place in the reveal
     * order.
     */
    int[] array = new int[30];
    int[] locations = new int[n];
    ArrayList<Integer> arrayList;
    AdView adView;

    public FragmentLevelSevenRoundTwoShowCards() {
        int i, j;
        loopCounter = 0;
        for (i = 0; i < array.length; i++) {
            array[i] = -1;
        }

        Random rand = new Random();
        arrayList = new ArrayList<>();

        // pick n distinct card positions
        for (i = 0; i < n; i++) {
            // Draws again while the value is already taken, so the six entries are distinct
            // positions from 0 to 29.
            int ran = rand.nextInt(30);
            while (arrayList.contains(ran)) {
                ran = rand.nextInt(30);
            }
            arrayList.add(ran);
        }

        for (i = 0; i < arrayList.size(); i++) {
            locations[i] = arrayList.get(i);
        }

        // Example: if arrayList is [12, 3, …], array[12] becomes 1 and array[3] becomes 2.
        for (j = 0; j < n; j++) {
            array[arrayList.get(j)] = digits[j];
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_seven_round_two_show_cards, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initializeRL creates imageLoadingThread, so it must run before start() is called on that
        // thread.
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
            public void onAdFailedToLoad(LoadAdError loadAdError) {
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

    public void initializeRL(View view) {
        relativeLayouts = new RelativeLayout[30];


        for (int i = 0; i < relativeLayouts.length; i++) {
            String relName = relativeLayoutPrefix;
            relName = relName + (i + 1);
            // Uses the same id names as the recall layout, so a position picked here maps to the
            // same-numbered card there.
            int id = getResources().getIdentifier(relName, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(id);
            relativeLayouts[i].setOnClickListener(this);

        }
        // Touch stays blocked for the whole reveal and is cleared just before the transaction
        // commits.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // reveals the chosen cards one by one, then hands the positions to the next screen
        imageLoadingThread = new Thread(() -> {

            // On each pass while running, the loop posts one reveal that fires 1000 ms later on
            // the main thread, then sleeps 1000 ms, so cards turn red about once a second.
            while (loopCounter < n) {
                if (Global.running) {
                    android.app.Activity activity = getLifecycleActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(() ->
                            new android.os.Handler().postDelayed(() -> {
                                // Reveals posted before the finish may still fire; this check
                                // stops them from reading past the last position.
                                if (loopCounter < n) {
                                    relativeLayouts[arrayList.get(loopCounter)].setBackgroundResource(R.drawable.card_red);
                                    loopCounter++;
                                    System.out.println("loopCounter: " + loopCounter);
                                }
                                System.out.println("SSSSS");
                            }, 1000)
                    );
                }

                // Finishes once loopCounter reaches n - 1, which is five for n = 6; reveals
                // already posted still fire during the 3000 ms wait below.
                if (loopCounter >= n - 1) {
                    Global.stopRunning();
                    // destroy makes the break check below end this thread after this pass.
                    Global.destroy = true;

                    if (getLifecycleActivity() == null) {
                        return;
                    }
                    getLifecycleActivity().runOnUiThread(() -> {
                        System.out.println("DONE");
                        new android.os.Handler().postDelayed(() -> {
                            for (int i = 0; i < arrayList.size(); i++) {
                                System.out.println("XXXXXloc[" + i + "]: " + arrayList.get(i));
                            }
                            System.out.println("loc: " + arrayList.size());
                            System.out.println("********************************************************");
                            System.out.println("Start new fragment");
                            if (getLifecycleActivity() == null) {
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putInt("levelRound", 2);
                            bundle.putString("levelResult", "win");
                            // Positions go in reveal order, which is the tap order the recall
                            // fragment expects.
                            bundle.putIntegerArrayList("list", arrayList);
                            bundle.putInt("size", arrayList.size());

                            FragmentLevelSevenDescription description = new FragmentLevelSevenDescription();
                            description.setArguments(bundle);

                            FragmentTransaction trans = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                            trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                            trans.replace(R.id.fragPlaceholder, description);
                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            trans.commit();

                        }, 3000);
                    });


                }
                try {

                    // When the game is not running, no reveal is posted and the loop repeats
                    // without sleeping; exceptions from the sleep are dropped and the loop
                    // continues.
                    if (Global.destroy)
                        break;
                    if (Global.isRunning())
                        Thread.sleep(1000);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
