package com.torlalin.brainskillgames.Fragments.Level_20;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torlalin.brainskillgames.Fragments.Fragment;
import com.torlalin.brainskillgames.Fragments.Level_19.Level19_Failed;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Level_20;
import com.torlalin.brainskillgames.R;

/**
 * Failure screen for Level 20. It is Level 19's failed screen (layout, home button, ads, the
 * earn-brains, earned, no-brains and shop dialogs) with Level 20's four rounds: the round and fail
 * reason come from the arguments Level20_Round1..4 send, retry restarts Level_20, and the save-me
 * options open Level_20Description or Level20_Passed for the same prices as Level 19.
 */
public class Level20_Failed extends Level19_Failed {

    private static final String WRONG_ANSWER = "You gave the wrong answer";
    private static final String TIME_OUT = "You didn't answer in time";

    /**
     * -1 stays when there are no arguments: the layout's texts stay, and retry round and pass round
     * do nothing.
     */
    private int round = -1;
    private int reason = -1;
    private String result = "";

    @Override
    public void initViews(View view) {
        // Sets up the views, home and save me, and calls setBundle below.
        super.initViews(view);

        // Retry starts Level_20 again from its first description card.
        view.findViewById(R.id.btnRetry).setOnClickListener(v -> {
            Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), Level_20.class);
            getLifecycleActivity().startActivity(intent);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);
        });
    }

    @Override
    public void setBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            round = bundle.getInt(Constants.LEVEL_ROUND);
            result = bundle.getString(Constants.LEVEL_RESULT);
            reason = bundle.getInt(Constants.ROUND_FAIL_REASON);
        }

        // As in Level 19, reason 0 is the time-out and 1 the wrong answer; the rounds send 0.
        if (Constants.LEVEL_FAIL.equals(result) && isRound(round) && (reason == 0 || reason == 1)) {
            View view = requireView();
            view.findViewById(R.id.tvFailReason).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tvFail)).setText(reason == 0 ? TIME_OUT : WRONG_ANSWER);
            ((TextView) view.findViewById(R.id.tvRoundCount)).setText("Round " + round + " of 4");
        }
    }

    @Override
    public void saveMeDialog() {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_me_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvBrainsCount = dialog.findViewById(R.id.tvBrainsCount);
        tvBrainsCount.setText("Total: " + brains());
        for (int id : new int[]{R.id.tvBrainsCount, R.id.tvRetryRoundsPrompt, R.id.tvPassRoundsPrompt,
                R.id.tvPassLevelPrompt}) {
            Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),
                    (TextView) dialog.findViewById(id), Constants.FONT_QUANTIFY);
        }

        // Retry round: 2 brains, the same round's description card.
        dialog.findViewById(R.id.rlRetryRound).setOnClickListener(v -> {
            dialog.dismiss();
            if (isRound(round)) {
                buy(2, description(round), -1);
            }
        });

        // Pass round: 90 brains, the next round's card, or the passed screen after round 4. The
        // level score is set to 5, as in the other levels.
        dialog.findViewById(R.id.rlPassRound).setOnClickListener(v -> {
            dialog.dismiss();
            if (isRound(round)) {
                buy(90, round < Constants.ROUND_FOUR ? description(round + 1) : new Level20_Passed(), 5);
            }
        });

        // Pass level: 250 brains, the passed screen with the full level score of 100 (four rounds
        // of 25), from any round.
        dialog.findViewById(R.id.rlPassLevel).setOnClickListener(v -> {
            dialog.dismiss();
            buy(250, new Level20_Passed(), 100);
        });

        dialog.findViewById(R.id.rlBuyBrains).setOnClickListener(v -> {
            dialog.dismiss();
            showEarnBrainDialog();
        });

        dialog.show();
    }

    private static boolean isRound(int pRound) {
        return pRound >= Constants.ROUND_ONE && pRound <= Constants.ROUND_FOUR;
    }

    private int brains() {
        return AppSP.getInstance(getLifecycleActivity()).readInt(Constants.TOTAL_NO_OF_BRAINS);
    }

    /**
     * The description card of a round, with the arguments Level_20Description reads: round 1 as a
     * new level, rounds 2 to 4 as won.
     */
    private static Fragment description(int pRound) {
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.LEVEL_ROUND, pRound);
        bundle.putString(Constants.LEVEL_RESULT,
                pRound == Constants.ROUND_ONE ? Constants.LEVEL_NEW : Constants.LEVEL_PASS);
        Fragment fragment = new Level_20Description();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens pNext for pCost brains, which needs at least pCost held (as in the other levels), and
     * stores pScore as the level score unless it is -1. Otherwise shows the no-brains dialog.
     */
    private void buy(int pCost, Fragment pNext, int pScore) {
        AppSP sp = AppSP.getInstance(getLifecycleActivity());
        if (brains() < pCost) {
            showNoBrainsDialog();
            return;
        }
        if (pScore != -1) {
            sp.savePreferences(Constants.TOTAL_LEVEL_SCORES, pScore);
        }
        getLifecycleActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragPlaceholder, pNext)
                .commit();
        sp.savePreferences(Constants.TOTAL_NO_OF_BRAINS, brains() - pCost);
    }
}
