/*
 * Shows the introduction screen before each of the four rounds of level 20, then hands over to the
 * matching round fragment. onViewCreated binds the views and the preferences singleton first,
 * because setBundle writes to both. setBundle then reads the round number and the result from the
 * arguments and picks one of four branches. Each branch decides the target tap count, saves it
 * with AppSP under a per-round key, fills the four text views and makes a tap on either layout
 * replace fragPlaceholder with the round fragment. Rounds three and four also move on by
 * themselves after a delay.
 */
package com.torlalin.brainskillgames.Fragments.Level_20;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Level20_Questions;
import com.torlalin.brainskillgames.R;

import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Level_20Description extends Fragment {

    //Responsible for retrieving SharedPreferences throughout Project
    AppSP sp;

    //Layout main xml layout, sub xml layout
    private RelativeLayout rlFragLevelTwoDescriptionMainLayout, rlFragLevelTwoDescriptionSubLayout;

    // TextView level, Rounds, intructions(Tap to count function)
    private TextView tvLevelTwoID, tvLevelTwoDiscription, tvLevelTwoTapToContinue, tvLevelTwoRoundCount;

    //check if which round is currently playing
    String mRoundResult;
    /**
     * Round number from the arguments, compared with ROUND_ONE to ROUND_FOUR; it stays 0 when no
     * arguments are set, so no branch matches and no tap handler is attached.
     */
    int mRoundNumber;

    /**
     * Banner taken from the inflated layout, hidden or shown by the listener set in createAd.
     */
    AdView adView;

    //Initialize and set descriptions for level

    String roundOne = "Round 1 of 4", roundTwo = "Round 2 of 4", roundThree = "Round 3 of 4", roundFour = "Round 4 of 4";
    String roundDesc = "Tap the Picture only 10 Times";
    String roundDesc2 = "Tap the Picture only 15 Times";
    String roundDesc3 = "Tap the Picture only 19+5*2-5 Times";
    String roundDesc4 = "Tap the Picture only 19+6*3-11 Times";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_level_two_description, viewGroup, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run before setBundle, which writes to the text views and to sp.
        initViews(view);
        setBundle();
        createAd(view);

    }

    public void createAd(View view) {

        adView = view.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        // The listener hides the banner when loading fails, so it takes no space, and shows it
        // once an ad arrives.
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

    public void initViews(View view) {


        // AppSP keeps the first context it is given, so the preferences come from the application
        // context whichever screen asks first.
        sp = AppSP.getInstance(getLifecycleActivity());

        rlFragLevelTwoDescriptionMainLayout = view.findViewById(R.id.rlFragLevelTwoDescriptionMainLayout);

        rlFragLevelTwoDescriptionSubLayout = view.findViewById(R.id.rlFragLevelTwoDescriptionSubLayout);

        tvLevelTwoID = view.findViewById(R.id.tvLevelTwoID);
        // Each text view gets the typeface loaded from assets under fonts/quantify.ttf.
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoID,
                Constants.FONT_QUANTIFY);

        tvLevelTwoDiscription = view.findViewById(R.id.tvLevelTwoDiscription);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoDiscription,
                Constants.FONT_QUANTIFY);

        tvLevelTwoTapToContinue = view.findViewById(R.id.tvLevelTwoTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoTapToContinue,
                Constants.FONT_QUANTIFY);

        tvLevelTwoRoundCount = view.findViewById(R.id.tvLevelTwoRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelTwoRoundCount,
                Constants.FONT_QUANTIFY);

    }

    public void setBundle() {

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Bundle.getInt gives 0 and getString gives null for a missing key; a null result
            // makes every equals check below false.
            mRoundNumber = bundle.getInt(Constants.LEVEL_ROUND);
            mRoundResult = bundle.getString(Constants.LEVEL_RESULT);
            bundle.getInt(Constants.LEVEL_SCORE);
        } else {
            Debug.testingLog("Bundle in null");
        }

        // Same strings as Constants.RandomValue to RandomValue4, the keys under which each round's
        // target count is stored.
        String RandomValue = "randomValue", RandomValue2 = "randomValue2", RandomValue3 = "randomValue3", RandomValue4 = "randomValue4";

        // check level and round status and perform operations accordingly
        // newly introduced level
        if (Constants.LEVEL_NEW.equals(mRoundResult) && mRoundNumber == Constants.ROUND_ONE) {

            Random rnd = new Random();
            int range = 5;
            // nextInt(5) returns 0 to 4, so the target is 10 to 14; for example a draw of 3 gives
            // 13.
            int rnd_number = rnd.nextInt(range);
            int answer = 10 + rnd_number;
            // savePreferences commits synchronously, so the count is written before a tap can
            // create the round fragment.
            sp.savePreferences(RandomValue, answer);

            tvLevelTwoID.setText("Level 20");
            // Builds the prompt from the drawn number, for example "Tap the Picture only 13
            // times".
            tvLevelTwoDiscription.setText("Tap the Picture only " + answer + " times");
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundOne);

            // pass to round 1
            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {

                // The main and the sub layout run the same transition, so a tap anywhere on the
                // screen starts the round; fragCount is set to 2 before each replace.
                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                Level20_Round1 level20_round1 = new Level20_Round1();
                // replace removes this screen from fragPlaceholder, and commit schedules the
                // change on the main thread rather than running it at once.
                ft.replace(R.id.fragPlaceholder, level20_round1);
                ft.commit();
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {

                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                Level20_Round1 level20_round1 = new Level20_Round1();
                ft.replace(R.id.fragPlaceholder, level20_round1);
                ft.commit();
            });

        } else if (Constants.LEVEL_PASS.equals(mRoundResult) && mRoundNumber == Constants.ROUND_TWO) {

            // Round two is reached only with a pass result, so the heading becomes the
            // congratulation text.
            tvLevelTwoID.setText("Congrats!");

            Random rnd = new Random();
            int range = 5;
            int rnd_number = rnd.nextInt(range);
            // Same draw shifted by 20, so the target is 20 to 24; a draw of 0 gives 20.
            int answer = 20 + rnd_number;
            sp.savePreferences(RandomValue2, answer);

            tvLevelTwoDiscription.setText("Tap the Picture only " + answer + " times");
            tvLevelTwoTapToContinue.setText("Tap to continue");
            tvLevelTwoRoundCount.setText(roundTwo);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {

                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                Level20_Round2 level20_round2 = new Level20_Round2();
                ft.replace(R.id.fragPlaceholder, level20_round2);
                ft.commit();
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {

                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                Level20_Round2 level20_round2 = new Level20_Round2();
                ft.replace(R.id.fragPlaceholder, level20_round2);
                ft.commit();
            });

        }else if (Constants.LEVEL_PASS.equals(mRoundResult) && mRoundNumber == Constants.ROUND_THREE) {

            // pick a random question so that user can't predict
            Data obj = new Data();
            // Round three shows a question from the first Data list and stores its numeric answer
            // under randomValue3.
            getQuestionString(obj.getLevel20Questions(), RandomValue3, roundThree);

            // A Handler built without a Looper uses the current thread's looper, here the main
            // thread, so the delayed transition runs on the UI thread.
            Handler handler = new Handler();

            // If the activity is already gone, neither the timer nor the tap handlers are set up.
            if(getLifecycleActivity() == null) {return;}

            // Moves on to round three after 5000 ms without a tap; the activity is checked again
            // inside because the screen may have been left during the wait.
            handler.postDelayed(() -> {
                if (getLifecycleActivity() != null) {
                    Constants.fragCount = 2;
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    Level20_Round3 level20_round3 = new Level20_Round3();
                    ft.replace(R.id.fragPlaceholder, level20_round3);
                    ft.commit();
                }
            }, 5000);

            rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {

                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                Level20_Round3 level20_round3 = new Level20_Round3();
                ft.replace(R.id.fragPlaceholder, level20_round3);
                ft.commit();
            });

            rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {

                Constants.fragCount = 2;
                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                Level20_Round3 level20_round3 = new Level20_Round3();
                ft.replace(R.id.fragPlaceholder, level20_round3);
                ft.commit();
            });

        }else if (Constants.LEVEL_PASS.equals(mRoundResult) && mRoundNumber == Constants.ROUND_FOUR) {

            // pick a random question so that user can't predict
            Data obj2 = new Data();
            // Round four uses the second question list and the key randomValue4, and its automatic
            // move waits 6000 ms.
            getQuestionString(obj2.getLevel20QuestionsSet2(), RandomValue4, roundFour);

            Handler handler = new Handler();


            // Here the tap handlers are attached only inside the activity check, while round three
            // uses an early return to guard them.
            if (getLifecycleActivity() != null) {
                handler.postDelayed(() -> {
                    if (getLifecycleActivity() != null) {
                        Constants.fragCount = 2;
                        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                        Level20_Round4 level20_round4 = new Level20_Round4();
                        ft.replace(R.id.fragPlaceholder, level20_round4);
                        ft.commit();
                    }
                }, 6000);

                rlFragLevelTwoDescriptionMainLayout.setOnClickListener(v -> {

                    Constants.fragCount = 2;
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    Level20_Round4 level20_round4 = new Level20_Round4();
                    ft.replace(R.id.fragPlaceholder, level20_round4);
                    ft.commit();
                });

                rlFragLevelTwoDescriptionSubLayout.setOnClickListener(v -> {

                    Constants.fragCount = 2;
                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    Level20_Round4 level20_round4 = new Level20_Round4();
                    ft.replace(R.id.fragPlaceholder, level20_round4);
                    ft.commit();
                });
            }
        }

    }


    /**
     * Shuffles the given list in place and takes its first entry, so each visit picks a random
     * question; an empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public void getQuestionString(List<Level20_Questions> questionsList, String asnwerKey, String round) {

        Collections.shuffle(questionsList);
        int rand = 0;
        Level20_Questions l20Questions = questionsList.get(rand);
        String questions = l20Questions.getQuestion();
        // The screen shows the question text, while the preferences keep only its int answer under
        // asnwerKey.
        int answer = l20Questions.getAnswer();
        sp.savePreferences(asnwerKey, answer);
        tvLevelTwoDiscription.setText("Tap the Picture only " + questions + " times");
        // Same heading and prompt texts as the literal strings in rounds one and two, taken here
        // from Constants.
        tvLevelTwoID.setText(Constants.CONGRATS);
        tvLevelTwoTapToContinue.setText(Constants.TAP_TO_CONTINUE);
        tvLevelTwoRoundCount.setText(round);

    }

}
