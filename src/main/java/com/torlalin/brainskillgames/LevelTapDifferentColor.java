/*
 * Runs one game level without ads. onCreate resets the shared statics Constants.fragCount and
 * Constants.transition, saves transition in preferences under "scrollLocation", and puts a
 * FragmentLevelSixDescription with round 1 and result "new" into fragPlaceholder through
 * startNewFragment. A back press with fragCount 1 returns to MenuActivity, and any other value
 * opens a modal dialog to resume, restart or leave. Pause, resume, destroy and the dialog buttons
 * call Global's static stopRunning, startRunning and dead, so the running state is shared beyond
 * this activity.
 */
package com.torlalin.brainskillgames;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.torlalin.brainskillgames.Fragments.LevelSix.FragmentLevelSixDescription;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Global;

public class LevelTapDifferentColor extends BaseActivity
{
    AppSP sp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_tap_different_color);
        Constants.fragCount = 0;
        Constants.transition = 5;
        sp = AppSP.getInstance(this);
        // Preferences receive 5, the value just given to Constants.transition.
        sp.savePreferences("scrollLocation", Constants.transition);
        startNewFragment();
    }

    public void startNewFragment()
    {
        // This overrides the 0 set in onCreate, so the first back press goes to the menu until
        // other code changes fragCount.
        Constants.fragCount = 1;

        //Call the fragment and pass bundle values to it
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 1);
        bundle.putString("levelResult", "new");

        FragmentLevelSixDescription f = new FragmentLevelSixDescription();
        f.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace clears whatever fragment the placeholder holds before the new description screen
        // goes in.
        ft.replace(R.id.fragPlaceholder, f);
        ft.commit();
    }

    @Override
    public void onBackPressed()
    {
        if (Constants.fragCount == 1)
        {
            switchActivity(LevelTapDifferentColor.this, MenuActivity.class);
        }
        else
        {
            backPressedDialog();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Global.stopRunning();
        Global.destroy = true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Global.stopRunning();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This also runs right after onCreate, so startRunning fires on first display.
        Global.startRunning();
    }

    public void backPressedDialog()
    {
        Global.stopRunning();
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This has to precede setContentView, because Android rejects window features once content
        // has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_back);
        dialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes the dialog, so only the buttons below
        // do.
        dialog.setCancelable(false);

        TextView heading = dialog.findViewById(R.id.tvDialogBackHeading);
        Button btnResume = dialog.findViewById(R.id.btnDialogExitResume);
        Button btnRestart = dialog.findViewById(R.id.btnDialogExitRestart);
        Button btnMainMenu = dialog.findViewById(R.id.btnDialogExitMainMenu);
        Global.changeButtonTextFont(this, btnResume, "quantify.ttf");
        Global.changeButtonTextFont(this, btnRestart, "quantify.ttf");
        Global.changeButtonTextFont(this, btnMainMenu, "quantify.ttf");
        Global.changeTextViewFont(this, heading, "quantify.ttf");

        Global.stopRunning();

        btnResume.setOnClickListener(v ->
        {
            // Resume changes neither fragCount nor the fragment, so the next back press shows this
            // dialog again.
            Global.startRunning();
            dialog.dismiss();
        });
        btnRestart.setOnClickListener(v ->
        {
            // startNewFragment sets fragCount back to 1, so the next back press goes to the menu.
            // Global.dead ends the paused round's timer.
            startNewFragment();
            Global.dead();
            dialog.dismiss();
        });
        btnMainMenu.setOnClickListener(v ->
        {
            // Switching to the menu is started first, then Global.dead is called and the dialog is
            // dismissed.
            switchActivity(LevelTapDifferentColor.this, MenuActivity.class);
            Global.dead();
            dialog.dismiss();
        });

        dialog.show();
    }
}
