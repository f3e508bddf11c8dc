/*
 * Shows the game's levels as tiles, each with a level image, a five-star rating and, for locked
 * levels, an overlay giving the required stars. A tap on a tile passes its position to startGame,
 * which maps positions 0 to 19 to a fixed activity class. For each position it either opens that
 * activity through switchActivity or, when the level is locked, opens showLockDialog with a fixed
 * star threshold. The dialog subtracts the "totalNoOfStars" value stored through AppSP from that
 * threshold. switchActivity casts the context to Activity, so the adapter must be built with an
 * Activity context.
 */
package com.torlalin.brainskillgames.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Level15TapAnswer;
import com.torlalin.brainskillgames.LevelChooseRightOrWrongStatement;
import com.torlalin.brainskillgames.LevelGuessMeterValues;
import com.torlalin.brainskillgames.LevelHowManyTimesPictureAppears;
import com.torlalin.brainskillgames.LevelMatchTheCards;
import com.torlalin.brainskillgames.LevelMemorizeTheColorOrder;
import com.torlalin.brainskillgames.LevelPizzaInABox;
import com.torlalin.brainskillgames.LevelReachTheTarget;
import com.torlalin.brainskillgames.LevelTapAndFindNumber;
import com.torlalin.brainskillgames.LevelTapCorrectColorButton;
import com.torlalin.brainskillgames.LevelTapDifferentColor;
import com.torlalin.brainskillgames.LevelTapFaces;
import com.torlalin.brainskillgames.LevelTapNumberByTwos;
import com.torlalin.brainskillgames.LevelTapNumbersByOrder;
import com.torlalin.brainskillgames.LevelTapRightColorButton;
import com.torlalin.brainskillgames.Level_15;
import com.torlalin.brainskillgames.Level_17;
import com.torlalin.brainskillgames.Level_18;
import com.torlalin.brainskillgames.Level_19;
import com.torlalin.brainskillgames.Level_20;
import com.torlalin.brainskillgames.Model.Levels;
import com.torlalin.brainskillgames.R;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyView> {

    /**
     * Read once in the constructor. showLockDialog does not use this field; it reads the same key
     * from the store again each time it opens.
     */
    int totalStarts = 0;

    private final List<Levels> levelsList;
    private final Context mContext;

    /**
     * Store shared with the rest of the app through AppSP.getInstance; it holds the player's star
     * total under the key "totalNoOfStars".
     */
    AppSP sp;

    /**
     * pContext must be an Activity, because switchActivity casts it and a ClassCastException
     * follows otherwise. The list reference is kept as given, so changes the caller makes to it
     * show up here after a notify call.
     */
    public RecyclerViewAdapter(Context pContext, List<Levels> pLevelsList) {
        levelsList = pLevelsList;
        mContext = pContext;
        sp = AppSP.getInstance(mContext);
        totalStarts = sp.readInt("totalNoOfStars");

    }

    @NonNull
    @Override
    public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_item, parent, false);
        return new MyView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyView holder, final int position) {
        // getItemViewType returns the position, so a holder is only reused for the same position,
        // and the state set below stays with that position's level.
        Levels levels = levelsList.get(position);
        holder.levelImage.setBackgroundResource(levels.getLevelImage());

        // The lambda captures the bind-time position. That position stays correct because each
        // position has its own view type and holder.
        holder.itemView.setOnClickListener(view ->
        {
                Debug.i("onClick()", "position: " + position + levelsList.get(position).getLevelName());
                startGame(position);
        });

        // isUnlocked() is true for playable levels; the others show the required stars instead
        if (!levels.isUnlocked()){
            // The overlay's required-star text comes from getReqStars(). That is a separate source
            // from the threshold startGame passes to showLockDialog for the same position.
            holder.lockCategory.setVisibility(View.VISIBLE);
            holder.llStarsLayout.setVisibility(View.GONE);
            holder.tvCategoryStarsRequired.setText(String.valueOf(levels.getReqStars()));
        }

        // The first N stars turn red and the rest gray. For example, 3 gives red, red, red, gray,
        // gray. A count outside 0 to 5 matches no case and leaves the star images as the layout
        // defines them.
        switch (levels.getNumberOfStars()) {
            case 0:
                holder.ivStarOne.setBackgroundResource(R.drawable.ic_star_gray);
                holder.ivStarTwo.setBackgroundResource(R.drawable.ic_star_gray);
                holder.ivStarThree.setBackgroundResource(R.drawable.ic_star_gray);
                holder.ivStarFour.setBackgroundResource(R.drawable.ic_star_gray);
                holder.ivStarFive.setBackgroundResource(R.drawable.ic_star_gray);
                break;

            case 1:
                holder.ivStarOne.setBackgroundResource(R.drawable.ic_star_red);
                holder.ivStarTwo.setBackgroundResource(R.drawable.ic_star_gray);
                holder.ivStarThree.setBackgroundResource(R.drawable.ic_star_gray);
                holder.ivStarFour.setBackgroundResource(R.drawable.ic_star_gray);
                holder.ivStarFive.setBackgroundResource(R.drawable.ic_star_gray);
                break;

            case 2:
                holder.ivStarOne.setBackgroundResource(R.drawable.ic_star_red);
                holder.ivStarTwo.setBackgroundResource(R.drawable.ic_star_red);
                holder.ivStarThree.setBackgroundResource(R.drawable.ic_star_gray);
                holder.ivStarFour.setBackgroundResource(R.drawable.ic_star_gray);
                holder.ivStarFive.setBackgroundResource(R.drawable.ic_star_gray);
                break;

            case 3:
                holder.ivStarOne.setBackgroundResource(R.drawable.ic_star_red);
                holder.ivStarTwo.setBackgroundResource(R.drawable.ic_star_red);
                holder.ivStarThree.setBackgroundResource(R.drawable.ic_star_red);
                holder.ivStarFour.setBackgroundResource(R.drawable.ic_star_gray);
                holder.ivStarFive.setBackgroundResource(R.drawable.ic_star_gray);
                break;

            case 4:
                holder.ivStarOne.setBackgroundResource(R.drawable.ic_star_red);
                holder.ivStarTwo.setBackgroundResource(R.drawable.ic_star_red);
                holder.ivStarThree.setBackgroundResource(R.drawable.ic_star_red);
                holder.ivStarFour.setBackgroundResource(R.drawable.ic_star_red);
                holder.ivStarFive.setBackgroundResource(R.drawable.ic_star_gray);
                break;

            case 5:
                holder.ivStarOne.setBackgroundResource(R.drawable.ic_star_red);
                holder.ivStarTwo.setBackgroundResource(R.drawable.ic_star_red);
                holder.ivStarThree.setBackgroundResource(R.drawable.ic_star_red);
                holder.ivStarFour.setBackgroundResource(R.drawable.ic_star_red);
                holder.ivStarFive.setBackgroundResource(R.drawable.ic_star_red);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return levelsList.size();
    }

    /**
     * level is the adapter position, and each case reads the Levels at that index only for its
     * unlocked flag. Locked thresholds are 0 for positions 0 to 2, then 10 at position 3, rising
     * by 5 per position to 90 at position 19. Any position above 19 matches no case and does
     * nothing.
     */
    public void startGame(int level) {
         Debug.testingLog("level " + level);
         switch (level){
             case 0:
                 Levels levels0 = levelsList.get(level);
                 // As in onBindViewHolder, false from isUnlocked() blocks the level and true starts
                 // it.
                 if(!levels0.isUnlocked())
                     showLockDialog(0);
                 else if (levels0.isUnlocked())
                    switchActivity(LevelTapAndFindNumber.class);
                 break;

             case 1:
                 Levels levels1 = levelsList.get(level);
                 if(!levels1.isUnlocked())
                     showLockDialog(0);
                 else if (levels1.isUnlocked())
                     switchActivity(LevelTapNumbersByOrder.class);
                 break;

             case 2:
                 Levels levels2 = levelsList.get(level);
                 if(!levels2.isUnlocked())
                     showLockDialog(0);
                 else if (levels2.isUnlocked())
                     switchActivity(LevelGuessMeterValues.class);
                 break;

             case 3:
                 Levels levels3 = levelsList.get(level);
                 // From this position on, the threshold is 10 plus 5 for each later position; for
                 // example, position 7 gets 10 + 4 × 5 = 30.
                 if(!levels3.isUnlocked())
                     showLockDialog(10);
                 else if (levels3.isUnlocked())
                    switchActivity(LevelHowManyTimesPictureAppears.class);
                 break;

             case 4:
                 Levels levels4 = levelsList.get(level);
                 if(!levels4.isUnlocked())
                     showLockDialog(15);
                 else if (levels4.isUnlocked())
                    switchActivity(LevelTapFaces.class);
                break;

             case 5:
                 Levels levels5 = levelsList.get(level);
                 if(!levels5.isUnlocked())
                     showLockDialog(20);
                 else if (levels5.isUnlocked())
                     switchActivity(LevelTapDifferentColor.class);
                 break;

             case 6:
                 Levels levels6 = levelsList.get(level);
                 if(!levels6.isUnlocked())
                     showLockDialog(25);
                 else if (levels6.isUnlocked())
                     switchActivity(LevelMemorizeTheColorOrder.class);
                 break;

             case 7:
                 Levels levels7 = levelsList.get(level);
                 if(!levels7.isUnlocked())
                     showLockDialog(30);
                 else if (levels7.isUnlocked())
                     switchActivity(LevelTapNumberByTwos.class);
                 break;

             case 8:
                 Levels levels8 = levelsList.get(level);
                 if(!levels8.isUnlocked())
                     showLockDialog(35);
                 else if (levels8.isUnlocked())
                     switchActivity(LevelChooseRightOrWrongStatement.class);
             break;

             case 9:
                 Levels levels9 = levelsList.get(level);
                 if(!levels9.isUnlocked())
                     showLockDialog(40);
                 else if (levels9.isUnlocked())
                    switchActivity(LevelTapCorrectColorButton.class);
                 break;

             case 10:
                 Levels levels10 = levelsList.get(level);
                 if(!levels10.isUnlocked())
                     showLockDialog(45);
                 else if (levels10.isUnlocked())
                     switchActivity(LevelMatchTheCards.class);
                 break;

             case 11:
                 Levels levels11 = levelsList.get(level);
                 if(!levels11.isUnlocked())
                     showLockDialog(50);
                 else if (levels11.isUnlocked())
                     switchActivity(LevelPizzaInABox.class);
                 break;

             case 12:
                 Levels levels12 = levelsList.get(level);
                 if(!levels12.isUnlocked())
                     showLockDialog(55);
                 else if (levels12.isUnlocked())
                     switchActivity(LevelTapRightColorButton.class);
                 break;

             case 13:
                 Levels levels13 = levelsList.get(level);
                 if(!levels13.isUnlocked())
                     showLockDialog(60);
                 else if (levels13.isUnlocked())
                     switchActivity(LevelReachTheTarget.class);
                 break;

             case 14:
                 Levels levels14 = levelsList.get(level);
                 if(!levels14.isUnlocked())
                     showLockDialog(65);
                 else if (levels14.isUnlocked())
                     switchActivity(Level_15.class);
                 break;

             case 15:
                 Levels levels15 = levelsList.get(level);
                 if(!levels15.isUnlocked())
                     showLockDialog(70);
                 else if (levels15.isUnlocked())
                     switchActivity(Level15TapAnswer.class);
                 break;

             case 16:
                 Levels levels16 = levelsList.get(level);
                 if(!levels16.isUnlocked())
                     showLockDialog(75);
                 else if (levels16.isUnlocked())
                     switchActivity(Level_17.class);
                 break;

             case 17:
                 Levels levels17 = levelsList.get(level);
                 if(!levels17.isUnlocked())
                     showLockDialog(80);
                 else if (levels17.isUnlocked())
                     switchActivity(Level_18.class);
                 break;

             case 18:
                 Levels levels18 = levelsList.get(level);
                 if(!levels18.isUnlocked())
                     showLockDialog(85);
                 else if (levels18.isUnlocked())
                     switchActivity(Level_19.class);
                 break;

             case 19:
                 Levels levels19 = levelsList.get(level);
                 if(!levels19.isUnlocked())
                     showLockDialog(90);
                 else if (levels19.isUnlocked())
                     switchActivity(Level_20.class);
                 break;
         }
    }

    /**
     * Starts the target, then finishes the hosting activity so that Back does not return to the
     * level list. overridePendingTransition(0, 0) is called after startActivity and finish so that
     * the platform applies it and the switch has no animation.
     */
    public void switchActivity(Class<?> pClass){
        Intent intent = new Intent(mContext, pClass);
        ((Activity) mContext).startActivity(intent);
        ((Activity) mContext).finish();
        ((Activity) mContext).overridePendingTransition(0, 0);
    }


     /**
      * value is the star threshold for the tapped level. For example, a threshold of 30 with 22
      * stored stars gives "You need 8 more Stars". The dialog uses a full-screen light theme with
      * no action bar.
      */
     public void showLockDialog(int value){

         final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Holo_Light_NoActionBar);
         // A transparent window background lets the lock_dialog layout's own shapes show instead
         // of the theme's window background.
         dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         // requestWindowFeature must come before setContentView; the platform throws if features
         // are requested after content is set.
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.setContentView(R.layout.lock_dialog);
         // Touches outside do not close the dialog, so the OK button (or Back) is the way out.
         dialog.setCanceledOnTouchOutside(false);

         TextView levelLocked = dialog.findViewById(R.id.levelLocked);
         // Global applies the "quantify.ttf" font to each text view and button in the dialog.
         Global.changeTextViewFont(mContext, levelLocked, "quantify.ttf");

         TextView lockmsg = dialog.findViewById(R.id.lockmsg);
         Global.changeTextViewFont(mContext, lockmsg, "quantify.ttf");

         Button btnLockOK = dialog.findViewById(R.id.btnLockOK);
         Global.changeButtonTextFont(mContext, btnLockOK, "quantify.ttf");

         // Read at the moment the dialog opens, so stars earned after the adapter was built are
         // counted.
         int noOfStars = value - sp.readInt("totalNoOfStars");

         lockmsg.setText("You need " + noOfStars + " more Stars to unlock this level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars");

         // The dialog only closes; it never starts a level or changes the star total.
         btnLockOK.setOnClickListener(v -> dialog.dismiss());

         dialog.show();
     }

     /**
      * Returning the position gives every row a distinct view type. The RecyclerView then creates
      * a separate holder per position and never rebinds one level's holder to another level.
      */
     @Override
     public int getItemViewType(int position) {
        return position;
     }

    /**
     * Not static, because the constructor needs the outer adapter's mContext to apply the font.
     */
    public class MyView extends RecyclerView.ViewHolder{

        public ImageView levelImage, ivStarOne, ivStarTwo, ivStarThree,ivStarFour, ivStarFive;
        public TextView tvCategoryStarsRequired;
        public LinearLayout llStarsLayout;
        public RelativeLayout lockCategory;

        public MyView(@NonNull View itemView) {
            super(itemView);

            // The view ids must exist in horizontal_item, since onBindViewHolder uses each field
            // without a null check.
            levelImage = itemView.findViewById(R.id.levelImage);

            ivStarOne = itemView.findViewById(R.id.ivStarOne);
            ivStarTwo = itemView.findViewById(R.id.ivStarTwo);
            ivStarThree = itemView.findViewById(R.id.ivStarThree);
            ivStarFour = itemView.findViewById(R.id.ivStarFour);
            ivStarFive = itemView.findViewById(R.id.ivStarFive);

            llStarsLayout = itemView.findViewById(R.id.llStarsLayout);
            lockCategory = itemView.findViewById(R.id.lockCategory);

            tvCategoryStarsRequired = itemView.findViewById(R.id.tvCategoryStarsRequired);
            // Only the required-stars label gets the custom font here; the dialog's views get
            // theirs in showLockDialog.
            Global.changeTextViewFont(mContext, tvCategoryStarsRequired, "quantify.ttf");
        }
    }
}
