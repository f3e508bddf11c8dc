/*
 * Builds the level-selection menu: a horizontally snapping carousel of levels with previous/next
 * buttons, a play button, and star and brain totals read from shared preferences. onCreate fixes
 * the call order: preferences first, then the Data source, then the views, then the level list,
 * then the carousel, because the carousel setup reads the list and toggles the buttons created
 * earlier. Carousel settling, button taps and long presses all update the "Level: " label and hide
 * the previous button at index 0 and the next button at index 19. Pressing play either opens that
 * index's game activity or, for a locked level from index 3 up, shows a dialog with the stars
 * still needed.
 */
package com.torlalin.brainskillgames;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlalin.brainskillgames.Adapter.RecyclerViewAdapter;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Levels;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends BaseActivity implements DiscreteScrollView.OnItemChangedListener,View.OnClickListener {

    // Views
    private DiscreteScrollView discreteScrollView;
    /**
     * Hidden at the first and last carousel index, so the user cannot step outside 0 to 19;
     * long-pressing jumps straight to that end.
     */
    private Button btnNext;
    private Button btnPrev;
    private TextView tvButtonPlay;
    private RelativeLayout rlButtonPlay;
    private TextView tvTotalStars;
    private TextView tvLevel;
    private TextView tvTotalBrains;

    // RecyclerView Adapter
    private RecyclerViewAdapter recyclerViewAdapter;

    // List of levels
    private List<Levels> levelsList;

    /**
     * Source of the level list; it is created in initializeVariables and must exist before
     * AddLevelItemsToRV reads from it.
     */
    private Data data;
    /**
     * Preference store, assigned first in onCreate because initTextViews, initScrollView,
     * showBannerAds and showLockDialog all read from it.
     */
    private AppSP sp;
    /**
     * Target index tracked by the arrow buttons and long presses; button visibility is decided
     * from this value right after a scroll is requested, before the carousel settles.
     */
    private int currentPosition = 0;
    /**
     * Duration of one item-to-item slide; it is set again before every button-driven scroll.
     */
    private static final int TRANSITION_INTERVAL_IN_MILLIS = 80;
    /**
     * Prefix for the level label, followed by the level's ID, e.g. "Level: 4".
     */
    private String initialLevelPrompt = "Level: ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Debug.i("MenuActivity", "MenuActivity Started");
        // Must be assigned before checkPermissions and the init methods below, since several of
        // them read preferences.
        sp = AppSP.getInstance(this);


        // The permission request is asynchronous, so the rest of onCreate runs without waiting for
        // the user's answer.
        checkPermissions();
        initializeVariables();
        initializeViews();
        AddLevelItemsToRV();
        initScrollView();
        // Runs last, after the layout is in place.
        showBannerAds();
    }

    public void showBannerAds() {
        // Ads are created unless the "noAds" flag has been saved as true; a missing key counts as
        // false.
        if (!sp.readBool("noAds", false)){
            createAd();
        }
    }

    // ---------------------------check Permissions------------------------------
    public void checkPermissions() {

        /**
         * On Marshmallow and above, check for the permission to write on the Storage
         * If permission not found the permission is demanded
         */

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Runtime checks only exist from API 23 (Marshmallow) on; below that, manifest
            // permissions are granted at install time.
            int checkPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (checkPermission != PackageManager.PERMISSION_GRANTED) {

                // Request code 1 is what identifies this request when the system reports the
                // result.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

    }

    // ---------------------------Init ScrollView------------------------------
    public void initScrollView() {
        discreteScrollView = findViewById(R.id.discreteScrollView);
        // levelsList must already be filled by AddLevelItemsToRV, or the adapter receives null.
        discreteScrollView.setAdapter(new RecyclerViewAdapter(this, levelsList));
        discreteScrollView.invalidate();
        // A fling moves through items instead of stopping after a single one.
        discreteScrollView.setSlideOnFling(true);
        // Registers onCurrentItemChanged, which refreshes the level label and arrow buttons each
        // time the carousel settles on an item.
        discreteScrollView.addOnItemChangedListener(this);
        discreteScrollView.setNestedScrollingEnabled(false);
        discreteScrollView.setItemTransitionTimeMillis(TRANSITION_INTERVAL_IN_MILLIS);
        // Items away from the centre shrink down to 80% of their size, pivoting at bottom centre,
        // so they stay aligned on their bottom edge.
        discreteScrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.BOTTOM)
                .build());
        // Restore the saved scroll position
        Constants.transition = sp.readInt("scrollLocation");

        // Jumps without animation to the saved index, which is also kept in the shared static
        // Constants.transition for other code to read.
        discreteScrollView.scrollToPosition(Constants.transition);
        // btnPrev and btnNext must already be initialised by initializeViews, because they are
        // used just below.
        currentPosition = discreteScrollView.getCurrentItem();
        // Condition for displaying the NEXT & PREVIOUS buttons depending on the position
        if (currentPosition == 0) {
            // At index 0 only the previous button is changed; the next button keeps its current
            // visibility.
            btnPrev.setVisibility(View.GONE);
        } else if (currentPosition == 19) {
            btnNext.setVisibility(View.GONE);
        } else {
            btnPrev.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
        }
    }

    public void initializeVariables() {
        // Must run before AddLevelItemsToRV, which calls getData on this object.
        data = new Data();
    }

    public void initializeViews() {
        initRelativeLayout();
        initButtons();
        initTextViews();
    }

    // ---------------------------Init RelativeLayout------------------------------
    public void initRelativeLayout() {
        rlButtonPlay = findViewById(R.id.rlButtonPlay);
        rlButtonPlay.setOnClickListener(this);
    }

    // ---------------------------Init Buttons------------------------------
    public void initButtons() {
        // The buttons are created here and listeners() is called afterwards, because it attaches
        // long-click handlers to them.
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnPrev = (Button) findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(this);
        listeners();
    }

    // ---------------------------Init TextViews------------------------------
    public void initTextViews() {
        tvButtonPlay = findViewById(R.id.tvButtonPlay);
        Global.changeTextViewFont(this, tvButtonPlay, "quantify.ttf");

        tvTotalStars = findViewById(R.id.tvTotalStars);
        // Totals above 100 are clamped and written back to preferences. For example, a stored 130
        // is saved as 100 and shown as "100/100", while a stored 42 is shown as "42/100".
        if (sp.readInt("totalNoOfStars") > 100) {
            sp.savePreferences("totalNoOfStars", 100);
            tvTotalStars.setText(sp.readInt("totalNoOfStars") + "/100");
        } else if (sp.readInt("totalNoOfStars") <= 100) {
            tvTotalStars.setText(sp.readInt("totalNoOfStars") + "/100");
        }
        Global.changeTextViewFont(this, tvTotalStars, "quantify.ttf");

        tvLevel = findViewById(R.id.tvLevel);
        Global.changeTextViewFont(this, tvLevel, "quantify.ttf");

        tvTotalBrains = (TextView) findViewById(R.id.tvTotalBrains);
        // Appending "" turns the int into a String, so the CharSequence overload of setText is
        // used and not the resource-ID one.
        tvTotalBrains.setText(sp.readInt("totalNoOfBrains") + "");
        Global.changeTextViewFont(this, tvTotalBrains, "quantify.ttf");
    }

    /**
     * The lambdas read discreteScrollView only when a long press happens, which is after
     * initScrollView has assigned it, even though they are registered earlier.
     */
    public void listeners() {
        // Returning true consumes the long click, so releasing the button does not also deliver
        // onClick for the same press.
        btnNext.setOnLongClickListener(v -> {
            currentPosition = 19;
            discreteScrollView.smoothScrollToPosition(19);
            return true;
        });
        btnPrev.setOnLongClickListener(v -> {
            currentPosition = 0;
            discreteScrollView.smoothScrollToPosition(0);
            return true;
        });
    }

    // ---------------------------Add the levels to the RecyclerView------------------------------
    public void AddLevelItemsToRV() {
        levelsList = new ArrayList<>();
        // The list returned by getData replaces the empty ArrayList; all other code in this class
        // indexes it from 0 to 19.
        levelsList = data.getData(MenuActivity.this);
    }

    /**
     * Repeats the button-visibility logic of onClick, so arrow states stay correct after swipes
     * and flings, which do not go through the buttons.
     */
    public void onItemChanged(Levels levels) {
        tvLevel.setText(initialLevelPrompt + levels.getLevelID());
        if (discreteScrollView.getCurrentItem() == 0) {
            btnPrev.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
        } else if (discreteScrollView.getCurrentItem() == 19) {
            btnPrev.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.GONE);
        } else if ((discreteScrollView.getCurrentItem() > 0 && discreteScrollView.getCurrentItem() < 19)) {
            btnPrev.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        Debug.i("MenuActivity", "position:" + discreteScrollView.getCurrentItem());
        onItemChanged(levelsList.get(discreteScrollView.getCurrentItem()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnPrev:
                // Example: with the carousel on index 1, the target becomes 0, the scroll runs,
                // and the previous button is hidden. If the carousel is already on 0, the target
                // becomes -1, so there is no scroll and no visibility change.
                currentPosition = discreteScrollView.getCurrentItem();
                currentPosition = currentPosition - 1;
                if (currentPosition >= 0) {
                    discreteScrollView.setItemTransitionTimeMillis(TRANSITION_INTERVAL_IN_MILLIS);
                    discreteScrollView.smoothScrollToPosition(currentPosition);
                }
                if (currentPosition == 0) {
                    btnPrev.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                } else if (currentPosition > 0 && currentPosition < 19) {
                    btnPrev.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                }
                Debug.i("MenuActivity", "position" + discreteScrollView.getCurrentItem());
                break;

            case R.id.btnNext:
                // Example: from index 18 the target becomes 19, the scroll runs, and the next
                // button is hidden. From 19 the scroll is skipped because the check reads the
                // carousel's current item, and since 20 matches neither branch, visibility is left
                // as it is.
                currentPosition = discreteScrollView.getCurrentItem();
                currentPosition = currentPosition + 1;

                if (discreteScrollView.getCurrentItem() < 19) {
                    discreteScrollView.setItemTransitionTimeMillis(TRANSITION_INTERVAL_IN_MILLIS);
                    discreteScrollView.smoothScrollToPosition(currentPosition);
                }
                if (currentPosition == 19) {
                    btnPrev.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.GONE);
                } else if (currentPosition > 0 && currentPosition < 19) {
                    btnPrev.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                }
                Debug.i("MenuActivity", "position" + discreteScrollView.getCurrentItem());
                break;

            case R.id.rlButtonPlay:
                // Launches using the item the carousel reports as current, not currentPosition, so
                // a tap during an unfinished scroll opens the level that is centred at that
                // moment.
                startGame(discreteScrollView.getCurrentItem());
                break;
        }
    }

    /**
     * Opens the game for an index from 0 to 19. A game launches only when its entry's isUnlocked()
     * returns true. Indexes 0 to 2 never show the lock dialog. From index 3 on, the star threshold
     * passed to the dialog is 10 + 5 * (level - 3), so index 3 asks for 10 and index 19 for 90.
     */
    public void startGame(int level) {
        Debug.testingLog("level "+level);
        Levels levelsItems = levelsList.get(level);
        switch (level) {
            case 0:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, LevelTapAndFindNumber.class);
                }
                break;

            case 1:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, LevelTapNumbersByOrder.class);
                }
                break;

            case 2:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, LevelGuessMeterValues.class);
                }
                break;

            case 3:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, LevelHowManyTimesPictureAppears.class);
                } else {
                    showLockDialog(10);
                }
                break;

            case 4:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, LevelTapFaces.class);
                } else {
                    showLockDialog(15);
                }
                break;

            case 5:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, LevelTapDifferentColor.class);
                } else {
                    showLockDialog(20);
                }
                break;

            case 6:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, LevelMemorizeTheColorOrder.class);
                } else {
                    showLockDialog(25);
                }
                break;

            case 7:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, LevelTapNumberByTwos.class);
                } else {
                    showLockDialog(30);
                }
                break;

            case 8:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, LevelChooseRightOrWrongStatement.class);
                } else {
                    showLockDialog(35);
                }
                break;

            case 9:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, LevelTapCorrectColorButton.class);
                } else {
                    showLockDialog(40);
                }
                break;

            case 10:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, LevelMatchTheCards.class);
                } else {
                    showLockDialog(45);
                }
                break;

            case 11:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, LevelPizzaInABox.class);
                } else {
                    showLockDialog(50);
                }
                break;

            case 12:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, LevelTapRightColorButton.class);
                } else {
                    showLockDialog(55);
                }
                break;

            case 13:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, LevelReachTheTarget.class);
                } else {
                    showLockDialog(60);
                }
                break;

            case 14:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, Level_15.class);
                } else {
                    showLockDialog(65);
                }
                break;

            case 15:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, Level15TapAnswer.class);
                } else {
                    showLockDialog(70);
                }
                break;

            case 16:
                // Reads the same entry as levelsItems, just fetched from the list again.
                if (levelsList.get(level).isUnlocked()) {
                    switchActivity(MenuActivity.this, Level_17.class);
                } else {
                    showLockDialog(75);
                }
                break;

            case 17:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, Level_18.class);
                } else {
                    showLockDialog(80);
                }
                break;

            case 18:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, Level_19.class);
                } else {
                    showLockDialog(85);
                }
                break;

            case 19:
                if (levelsItems.isUnlocked()) {
                    switchActivity(MenuActivity.this, Level_20.class);
                } else {
                    showLockDialog(90);
                }
                break;
        }
    }

    /**
     * play is the star total the level requires; the dialog shows the difference between it and
     * the saved star count.
     */
    public void showLockDialog(int play) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar);
        // A transparent window background leaves only the lock_dialog layout visible, without the
        // theme's default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Window features must be requested before content is set, which is why this call comes
        // before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lock_dialog);
        // Touching outside the dialog does not close it; closing is handled by the OK button
        // listener below.
        dialog.setCanceledOnTouchOutside(false);
        TextView levelLocked = (TextView) dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(this, levelLocked, "quantify.ttf");
        TextView tvLockMsg = (TextView) dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(this, tvLockMsg, "quantify.ttf");
        Button btnDismiss = (Button) dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(this, btnDismiss, "quantify.ttf");

        // Example: with play 30 and 22 stars saved, the message reads "You need 8 more Stars to
        // unlock this level."
        tvLockMsg.setText("You need "
                + (play - sp.readInt("totalNoOfStars"))
                + " more Stars to unlock this level."
                + " To earn more Stars you need to replay the levels for which you earned less than 5 Stars");
        // The listener captures the final dialog reference so that it can close that same dialog.
        btnDismiss.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

}
