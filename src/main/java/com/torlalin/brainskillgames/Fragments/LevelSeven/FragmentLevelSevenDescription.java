/*
 * Shows the intro screen between rounds of a three-round card memory level and sends the player on
 * to the next screen. The screen reads the integers and strings "levelRound" and "levelResult"
 * from the fragment arguments and uses them to set the title, the round label and the handler for
 * a tap on either layout. For "new" and "win", the tap forwards the argument "list" and its size
 * to the round fragment. For "sc", the tap opens a show-cards fragment with no arguments. A banner
 * ad loads on its own track, and its listener shows or hides the banner.
 */
package com.torlalin.brainskillgames.Fragments.LevelSeven;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;

public class FragmentLevelSevenDescription extends Fragment {
    private RelativeLayout rlFragLevelSevenDescriptionMainLayout, rlFragLevelSevenDescriptionSubLayout;
    private TextView tvLevelSevenID, tvLevelSevenDiscription, tvLevelSevenTapToContinue, tvLevelSevenRoundCount;
    /**
     * Round labels set by setBundle. The second and third labels appear under a "Congrats!" title
     * once the player reaches round 2 or 3.
     */
    String roundOne = "Round 1 of 3", roundTwo = "Round 2 of 3", roundThree = "Round 3 of 3";
    /**
     * The only instruction text here; every branch of setBundle shows it, whatever the round.
     */
    String roundOneDesc = "Memorize the order of red cards that appear and tap the cards in that order";
    /**
     * Starts empty. Each "new" or "win" tap replaces it with the argument list before passing it
     * on.
     */
    private ArrayList<Integer> arrayList = new ArrayList<>();
    AdView adView;

    /**
     * Defaults of 0 and "" stay in place when there are no arguments. That pair matches no branch
     * in setBundle, so no text is set and no tap handler is attached.
     */
    int mRoundNumber = 0;
    /**
     * Bundle.getString gives null for a missing key. The comparisons below put the literal first
     * ("new".equals(...)), so a null result just fails to match and does not throw.
     */
    String mRoundResult = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.frag_level_seven_description, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must run before setBundle, because setBundle writes into the views it looks
        // up. createAd does not depend on either of them.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setBundle();
        createAd(view);
    }

    /**
     * Looks up the banner, sends a default ad request and registers a listener. The listener
     * removes the banner when loading fails and shows it once an ad arrives.
     */
    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // GONE, not INVISIBLE, so the failed banner takes up no space in the layout.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Finds the two layouts and four text views by id and gives each text view the "quantify.ttf"
     * font through Global.changeTextViewFont, using the application context. The casts assume the
     * layout declares these ids with these view types.
     */
    public void initViews(View view) {
        rlFragLevelSevenDescriptionMainLayout = (RelativeLayout) view.findViewById(R.id.rlFragLevelSevenDescriptionMainLayout);
        rlFragLevelSevenDescriptionSubLayout = (RelativeLayout) view.findViewById(R.id.rlFragLevelSevenDescriptionSubLayout);
        tvLevelSevenID = (TextView) view.findViewById(R.id.tvLevelSevenID);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelSevenID, "quantify.ttf");
        tvLevelSevenDiscription = (TextView) view.findViewById(R.id.tvLevelSevenDiscription);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelSevenDiscription, "quantify.ttf");
        tvLevelSevenTapToContinue = (TextView) view.findViewById(R.id.tvLevelSevenTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelSevenTapToContinue, "quantify.ttf");
        tvLevelSevenRoundCount = (TextView) view.findViewById(R.id.tvLevelSevenRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelSevenRoundCount, "quantify.ttf");
    }


    /**
     * Chooses one of six branches from the (result, round) pair, fills the four text views and
     * puts the same handler on both layouts. For example, levelResult "win" with levelRound 2
     * gives the title "Congrats!" and "Round 2 of 3". A tap then opens FragmentLevelSevenRoundTwo
     * with levelRound 2, levelResult "new", the list and its size.
     */
    public void setBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt gives 0 when "levelRound" is missing, and 0 matches no branch.
            mRoundNumber = bundle.getInt("levelRound");
            mRoundResult = bundle.getString("levelResult");
            System.out.println("round: " + mRoundNumber);
            System.out.println("result: " + mRoundResult);
            System.out.println("Bundle is not null");
        } else
            Debug.testingLog("Bundle in null");

        // First entry into the level: the round 1 intro, which starts round one.
        if ("new".equals(mRoundResult) && mRoundNumber == 1) {
            tvLevelSevenID.setText("Level 7");
            tvLevelSevenDiscription.setText(roundOneDesc);
            tvLevelSevenTapToContinue.setText("Tap to continue");
            tvLevelSevenRoundCount.setText(roundOne);
            // The lambda captures bundle. It is non-null whenever a branch runs, because a null
            // bundle leaves mRoundResult at "" and no branch matches.
            rlFragLevelSevenDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                // The arguments must hold "list", since size() is called on the result directly.
                arrayList = bundle.getIntegerArrayList("list");
                System.out.println("arrayList.size(): " + arrayList.size());
                Bundle mbundle = new Bundle();
                mbundle.putInt("levelRound", 1);
                mbundle.putString("levelResult", "new");
                mbundle.putIntegerArrayList("list", arrayList);
                // Sends the list length separately as "size" for the receiving fragment.
                mbundle.putInt("size", arrayList.size());
                FragmentLevelSevenRoundOne fg = new FragmentLevelSevenRoundOne();
                fg.setArguments(mbundle);
                // replace swaps out whatever sits in fragPlaceholder. No back-stack entry is
                // added, so Back does not return to this screen.
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, fg);
                ft.commit();
            });
            // The inner layout gets the same handler because a clickable child takes the tap
            // itself, and a tap landing there would otherwise not advance.
            rlFragLevelSevenDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                arrayList = bundle.getIntegerArrayList("list");
                System.out.println("arrayList.size(): " + arrayList.size());
                Bundle mbundle = new Bundle();
                mbundle.putInt("levelRound", 1);
                mbundle.putString("levelResult", "new");
                mbundle.putIntegerArrayList("list", arrayList);
                mbundle.putInt("size", arrayList.size());
                FragmentLevelSevenRoundOne fg = new FragmentLevelSevenRoundOne();
                fg.setArguments(mbundle);
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, fg);
                ft.commit();
            });
        } else if ("win".equals(mRoundResult) && mRoundNumber == 2) {
            tvLevelSevenID.setText("Congrats!");
            tvLevelSevenDiscription.setText(roundOneDesc);
            tvLevelSevenTapToContinue.setText("Tap to continue");
            tvLevelSevenRoundCount.setText(roundTwo);
            rlFragLevelSevenDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                arrayList = new ArrayList<>();
                arrayList = bundle.getIntegerArrayList("list");
                Bundle mbundle = new Bundle();
                mbundle.putInt("levelRound", 2);
                // The result goes forward as "new", so the next round starts fresh, whatever
                // result brought the player here.
                mbundle.putString("levelResult", "new");
                mbundle.putIntegerArrayList("list", arrayList);
                mbundle.putInt("size", arrayList.size());
                FragmentLevelSevenRoundTwo fg = new FragmentLevelSevenRoundTwo();
                fg.setArguments(mbundle);

                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, fg);
                ft.commit();
            });
            rlFragLevelSevenDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                arrayList = bundle.getIntegerArrayList("list");
                Bundle mbundle = new Bundle();
                mbundle.putInt("levelRound", 2);
                mbundle.putString("levelResult", "new");
                mbundle.putIntegerArrayList("list", arrayList);
                mbundle.putInt("size", arrayList.size());
                FragmentLevelSevenRoundTwo fg = new FragmentLevelSevenRoundTwo();
                fg.setArguments(mbundle);

                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, fg);
                ft.commit();
            });
        } else if ("win".equals(mRoundResult) && mRoundNumber == 3) {
            tvLevelSevenID.setText("Congrats!");
            tvLevelSevenDiscription.setText(roundOneDesc);
            tvLevelSevenTapToContinue.setText("Tap to continue");
            tvLevelSevenRoundCount.setText(roundThree);
            rlFragLevelSevenDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                arrayList = bundle.getIntegerArrayList("list");
                Bundle mbundle = new Bundle();
                // Round number 3 tells FragmentLevelSevenRoundThree which round it is running.
                mbundle.putInt("levelRound", 3);
                mbundle.putString("levelResult", "new");
                mbundle.putIntegerArrayList("list", arrayList);
                mbundle.putInt("size", arrayList.size());
                FragmentLevelSevenRoundThree fg = new FragmentLevelSevenRoundThree();
                fg.setArguments(mbundle);

                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, fg);
                ft.commit();
            });
            rlFragLevelSevenDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                arrayList = new ArrayList<>();
                arrayList = bundle.getIntegerArrayList("list");
                Bundle mbundle = new Bundle();
                mbundle.putInt("levelRound", 3);
                mbundle.putString("levelResult", "new");
                mbundle.putIntegerArrayList("list", arrayList);
                mbundle.putInt("size", arrayList.size());
                FragmentLevelSevenRoundThree fg = new FragmentLevelSevenRoundThree();
                fg.setArguments(mbundle);
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, fg);
                ft.commit();
            });
        } else if ("sc".equals(mRoundResult) && mRoundNumber == 1) {
            tvLevelSevenID.setText("Level 7");
            tvLevelSevenDiscription.setText(roundOneDesc);
            tvLevelSevenTapToContinue.setText("Tap to continue");
            tvLevelSevenRoundCount.setText(roundOne);
            rlFragLevelSevenDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                // Only this main-layout handler sets Constants.backPressEnable to false. The
                // matching sub-layout handler and the round 2 and 3 "sc" handlers leave it
                // untouched.
                Constants.backPressEnable = false;
                FragmentLevelSevenRoundOneShowCards fg = new FragmentLevelSevenRoundOneShowCards();
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, fg);
                ft.commit();
            });
            rlFragLevelSevenDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                // A new fragment with no arguments set, unlike the "new" and "win" paths.
                FragmentLevelSevenRoundOneShowCards fg = new FragmentLevelSevenRoundOneShowCards();
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, fg);
                ft.commit();
            });
        } else if ("sc".equals(mRoundResult) && mRoundNumber == 2) {
            tvLevelSevenID.setText("Congrats!");
            tvLevelSevenDiscription.setText(roundOneDesc);
            tvLevelSevenTapToContinue.setText("Tap to continue");
            tvLevelSevenRoundCount.setText(roundTwo);
            rlFragLevelSevenDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentLevelSevenRoundTwoShowCards fg = new FragmentLevelSevenRoundTwoShowCards();
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, fg);
                ft.commit();
            });
            rlFragLevelSevenDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentLevelSevenRoundTwoShowCards fg = new FragmentLevelSevenRoundTwoShowCards();
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, fg);
                ft.commit();
            });
        } else if ("sc".equals(mRoundResult) && mRoundNumber == 3) {
            tvLevelSevenID.setText("Congrats!");
            tvLevelSevenDiscription.setText(roundOneDesc);
            tvLevelSevenTapToContinue.setText("Tap to continue");
            tvLevelSevenRoundCount.setText(roundThree);
            rlFragLevelSevenDescriptionMainLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentLevelSevenRoundThreeShowCards fg = new FragmentLevelSevenRoundThreeShowCards();
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, fg);
                ft.commit();
            });
            rlFragLevelSevenDescriptionSubLayout.setOnClickListener(view -> {
                Constants.fragCount = 2;
                FragmentLevelSevenRoundThreeShowCards fg = new FragmentLevelSevenRoundThreeShowCards();
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragPlaceholder, fg);
                ft.commit();
            });
        }
    }
}
