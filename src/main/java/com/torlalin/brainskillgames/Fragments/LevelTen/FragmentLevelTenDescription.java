/*
 * Shows the intro card that comes before each of the three rounds of level 10, then sends the
 * player into the matching round fragment. onViewCreated first finds and styles the text views.
 * Next, setBundle reads the round number and result from the fragment arguments, fills in the
 * texts and sets the tap handlers. Last, a banner ad is requested. Each tap handler sets the
 * shared Constants.fragCount to 2 and replaces the fragPlaceholder container with the chosen round
 * fragment.
 */
package com.torlalin.brainskillgames.Fragments.LevelTen;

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

public class FragmentLevelTenDescription extends Fragment {



    /**
     * Filled from the "levelRound" and "levelResult" arguments; together they pick which round
     * card is shown. Without arguments they stay 0 and null.
     */
    int mRoundNumber;
    String mRoundResult;


    private TextView tvLevelTwoID, tvLevelTwoDiscription, tvLevelTwoTapToContinue, tvLevelTwoRoundCount;
    private RelativeLayout rlFragLevelTwoDescriptionMainLayout, rlFragLevelTwoDescriptionSubLayout;

    /**
     * Round labels for tvLevelTwoRoundCount, one for each of the three branches in setBundle.
     */
    String roundOne="Round 1 of 3";
    String roundTwo="Round 2 of 3";
    String roundThree="Round 3 of 3";

    String roundDesc="Choose the correct answer";

    AdView adView;

    public FragmentLevelTenDescription() {
        // Required empty public constructor


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_level_two_description, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before setBundle, because setBundle writes text to the views and
        // attaches click listeners to the layouts that initViews finds.
        initViews(view);
        setBundle();
        createAd(view);
    }

    public void createAd(View view)
    {

        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);



        // The ad view's visibility follows the load outcome: it is hidden when the request fails
        // and shown once an ad arrives, so a failed load leaves no empty slot on the card.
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

    public void initViews(View view){


        rlFragLevelTwoDescriptionMainLayout = (RelativeLayout) view.findViewById(R.id.rlFragLevelTwoDescriptionMainLayout);
        rlFragLevelTwoDescriptionSubLayout= (RelativeLayout)view.findViewById(R.id.rlFragLevelTwoDescriptionSubLayout);


        tvLevelTwoID = (TextView) view.findViewById(R.id.tvLevelTwoID);
        // Every text view gets the same quantify.ttf font through Global.changeTextViewFont, using
        // the application context of the host activity.
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvLevelTwoID,"quantify.ttf");

        tvLevelTwoDiscription = (TextView) view.findViewById(R.id.tvLevelTwoDiscription);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvLevelTwoDiscription,"quantify.ttf");

        tvLevelTwoTapToContinue = (TextView) view.findViewById(R.id.tvLevelTwoTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvLevelTwoTapToContinue,"quantify.ttf");

        tvLevelTwoRoundCount = (TextView) view.findViewById(R.id.tvLevelTwoRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvLevelTwoRoundCount,"quantify.ttf");


    }

    public void setBundle(){

        Bundle bundle =null;
        bundle=getArguments();
        // When there are no arguments the fields keep their defaults, 0 and null, so none of the
        // branches below matches and the card keeps its layout text with no tap handlers.
        if (bundle!= null){
            mRoundNumber= bundle.getInt("levelRound");
            mRoundResult= bundle.getString("levelResult");
            bundle.getInt("levelScore");

        }
        else {
            Debug.testingLog("Bundle in null");
        }

        // Putting the literal first keeps a null result from throwing. Only three pairs are
        // handled: "new" with round 1, "win" with round 2 and "win" with round 3. Any other pair,
        // such as "win" with round 1, leaves the texts and handlers unset.
        if("new".equals(mRoundResult) && mRoundNumber==1){

            tvLevelTwoID.setText("Level 10");
            tvLevelTwoDiscription.setText(""+roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundOne);

            // The main and the sub layout get the same handler, so a tap on either one opens the
            // round.
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(V -> {

                Constants.fragCount =2;
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                // replace removes this card from fragPlaceholder and puts a new round fragment in
                // its place, and the transaction is committed straight away.
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelTenRoundOne());
                fragmentTransaction.commit();

            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(V -> {

                Constants.fragCount =2;
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelTenRoundOne());
                fragmentTransaction.commit();

            });


        }

        else if("win".equals(mRoundResult) && mRoundNumber==2){

            // From round 2 on, the heading reads Congrats! instead of the level name, since these
            // cards only follow a won round.
            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundTwo);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(V -> {

                Constants.fragCount =2;
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelTenRoundTwo());
                fragmentTransaction.commit();

            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(V -> {

                Constants.fragCount =2;
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelTenRoundTwo());
                fragmentTransaction.commit();

            });

        }

        else if("win".equals(mRoundResult) && mRoundNumber==3){

            tvLevelTwoID.setText("Congrats!");
            tvLevelTwoDiscription.setText(roundDesc);
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundThree);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(V -> {

                Constants.fragCount =2;
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelTenRoundThree());
                fragmentTransaction.commit();

            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(V -> {

                Constants.fragCount =2;
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, new FragmentLevelTenRoundThree());
                fragmentTransaction.commit();

            });

        }
    }


}
