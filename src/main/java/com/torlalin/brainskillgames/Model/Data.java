/*
 * Supplies the game's content: a level list whose lock state comes from stored star counts, and
 * fixed question sets for the separate mini-games. getData is the only method that reads storage.
 * It takes the star total and each level's stars through AppSP and combines them with the unlocked
 * flags held on this instance. Every other method ignores instance state and builds a new list of
 * hard-coded entries on each call, so callers never share objects between calls. Lists returned
 * straight from Arrays.asList are fixed-size; getData and the colour-bar methods copy theirs into
 * an ArrayList that can grow or shrink.
 */
package com.torlalin.brainskillgames.Model;

import android.content.Context;

import com.torlalin.brainskillgames.Fragments.Level_16.Level16Question;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Data {

    /**
     * Assigned on each getData call from the Context passed in; no other method here reads it, so
     * it stays null until getData has run.
     */
    AppSP sp;
    /**
     * One flag per level, where index i belongs to the level with ID i + 1; the length of 20 must
     * match the 20 entries getData builds, because it indexes this array directly.
     */
    boolean[] unlocked = new boolean[20];

    /**
     * Starts with only the first three levels open, which matches their required-star value of 0
     * in getData; the other seventeen wait for star thresholds.
     */
    public Data(){
        for(int i=0; i<unlocked.length;i++){
            unlocked[i] = false;
        }
        unlocked[0] = true;
        unlocked[1] = true;
        unlocked[2] = true;
    }

    /**
     * Reads the stored star totals and builds 20 levels, as an ArrayList that the Passed screens
     * keep.
     */
    public ArrayList<Levels> getData(Context pContext) {
        // Fetched before any read below; every readInt in this method, including the twenty
        // per-level star keys, goes through this reference.
        sp = AppSP.getInstance(pContext);
        // Every threshold below compares against this one total, not against the per-level star
        // values read later, so unlocking depends only on the sum of stars.
        int TOTAL_NO_OF_STARS = sp.readInt("totalNoOfStars");           // Total user collected stars
        Debug.testingLog("TOTAL_NO_OF_STARS: " + TOTAL_NO_OF_STARS);
        // If user has got 10 stars then level 3 will unlock
        if(TOTAL_NO_OF_STARS >= 10){
            // From index 3 up, each step adds 5 stars: index i opens at 10 + 5 × (i − 3), so index
            // 19 needs 90. With a total of 47, indexes 3 to 10 (thresholds 10 to 45) open, and
            // index 11, at 50, stays locked.
            unlocked[3] = true;
        }

        // The checks are separate ifs rather than else-if, so one high total opens every lower
        // threshold in a single pass. Flags are only ever set to true, so on a reused Data
        // instance a level opened earlier stays open even if a later call reads a lower total.
        if(TOTAL_NO_OF_STARS >= 15){
            unlocked[4] = true;
        }

        if(TOTAL_NO_OF_STARS >= 20){
            unlocked[5] = true;
        }

        if(TOTAL_NO_OF_STARS >= 25){
            unlocked[6] = true;
        }

        if(TOTAL_NO_OF_STARS >= 30){
            unlocked[7] = true;
        }

        if(TOTAL_NO_OF_STARS >= 35){
            unlocked[8] = true;
        }

        if(TOTAL_NO_OF_STARS >= 40){
            unlocked[9] = true;
        }

        if(TOTAL_NO_OF_STARS >= 45){
            unlocked[10] = true;
        }

        if(TOTAL_NO_OF_STARS >= 50){
            unlocked[11] = true;
        }

        if(TOTAL_NO_OF_STARS >= 55){
            unlocked[12] = true;
        }

        if(TOTAL_NO_OF_STARS >= 60){
            unlocked[13] = true;
        }

        if(TOTAL_NO_OF_STARS >= 65){
            unlocked[14] = true;
        }

        if(TOTAL_NO_OF_STARS >= 70){
            unlocked[15] = true;
        }

        if(TOTAL_NO_OF_STARS >= 75){
            unlocked[16] = true;
        }

        if(TOTAL_NO_OF_STARS >= 80){
            unlocked[17] = true;
        }

        if(TOTAL_NO_OF_STARS >= 85){
            unlocked[18] = true;
        }
        if(TOTAL_NO_OF_STARS >= 90){
            unlocked[19] = true;
        }

        // Prints each of the 20 flags to standard output in index order, one line per level.
        for(int i=0; i < unlocked.length; i++){
            System.out.println("lock: " + unlocked[i]);
        }
        // Each entry pairs ID n with unlocked[n − 1] and a required-star value equal to that
        // index's threshold above; for example, ID 11 reads unlocked[10] and carries 45. The
        // display name counts from Zero, one behind the ID. Every readInt key is distinct, and the
        // spelling switches from words to digits at level 15, so editing a key changes which
        // stored value that level shows.
        return new ArrayList<>(Arrays.asList(
                new Levels(1, R.drawable.level_1, sp.readInt("levelOneStars"), "Level Zero", unlocked[0], 0),
                new Levels(2, R.drawable.level_2, sp.readInt("levelTwoStars"), "Level One", unlocked[1], 0),
                new Levels(3, R.drawable.level_3, sp.readInt("levelThreeStars"), "Level Two", unlocked[2], 0),
                new Levels(4, R.drawable.level_4, sp.readInt("levelFourStars"), "Level Three", unlocked[3], 10),
                new Levels(5, R.drawable.level_5, sp.readInt("levelFiveStars"), "Level Four", unlocked[4], 15),
                new Levels(6, R.drawable.level_6, sp.readInt("levelSixStars"), "Level Five", unlocked[5], 20),
                new Levels(7, R.drawable.level_7, sp.readInt("levelSevenStars"), "Level Six", unlocked[6], 25),
                new Levels(8, R.drawable.level_8, sp.readInt("levelEightStars"), "Level Seven", unlocked[7], 30),
                new Levels(9, R.drawable.level_9, sp.readInt("levelNineStars"), "Level Eight", unlocked[8], 35),
                new Levels(10, R.drawable.level_10, sp.readInt("levelTenStars"), "Level Nine", unlocked[9], 40),
                new Levels(11, R.drawable.level_12, sp.readInt("levelElevenStars"), "Level Ten", unlocked[10], 45),
                new Levels(12, R.drawable.level_11, sp.readInt("levelTwelveStars"), "Level Eleven", unlocked[11], 50),
                new Levels(13, R.drawable.level_13, sp.readInt("levelThirteenStars"), "Level Twelve", unlocked[12], 55),
                new Levels(14, R.drawable.level_14, sp.readInt("levelFourteenStars"), "Level Thirteen", unlocked[13], 60),
                new Levels(15, R.drawable.level_15, sp.readInt("level15Stars"), "Level Fourteen", unlocked[14], 65),
                new Levels(16, R.drawable.level_16, sp.readInt("level16Stars"), "Level Fifteen", unlocked[15], 70),
                new Levels(17, R.drawable.level_17, sp.readInt("level17Stars"), "Level Sixteen", unlocked[16], 75),
                new Levels(18, R.drawable.level_18, sp.readInt("level18Stars"), "Level Seventeen", unlocked[17], 80),
                new Levels(19, R.drawable.level_19_newpic, sp.readInt("level19Stars"), "Level Eighteen", unlocked[18], 85),
                new Levels(20, R.drawable.level_20, sp.readInt("level20Stars"), "Level Ninteen", unlocked[19], 90)
        ));
    }

    /**
     * In each entry the boolean is true when the statement fits the shape and colour its drawable
     * is named for, and negated statements follow the same rule. For example, 'Its not a purple
     * SQUARE' over square_blue is true, while 'Its not a brown SQUARE' over square_brown is false.
     * The Context argument is not used.
     */
    public List<Questions> getQuestionsLevelThreeRoundOne(Context pContext) {

        return Arrays.asList(
                new Questions("Its a blue CIRCLE", R.drawable.circle_blue, true),
                new Questions("Its not a purple SQUARE", R.drawable.square_blue, true),
                new Questions("Its not a green CIRCLE", R.drawable.circle_yellow, true),
                new Questions("Its a green SQUARE", R.drawable.square_purple, false),
                new Questions("Its a yellow CIRCLE", R.drawable.circle_blue, false),
                new Questions("Its not a brown SQUARE", R.drawable.square_brown, false)

        );
    }

    /**
     * Has seven statements against round one's six and uses the same match rule. For example, 'Its
     * a purple SQUARE' over circle_purple is false because the shape differs even though the
     * colour matches.
     */
    public List<Questions> getQuestionsLevelThreeRoundTwo(Context context) {

        return Arrays.asList(

                new Questions("Its not a green SQUARE", R.drawable.square_green, false),
                new Questions("Its a purple SQUARE", R.drawable.circle_purple, false),
                new Questions("Its not a blue CIRCLE", R.drawable.circle_blue, false),
                new Questions("Its a green SQUARE", R.drawable.square_green, true),
                new Questions("Its a yellow CIRCLE", R.drawable.circle_yellow, true),
                new Questions("Its a brown SQUARE", R.drawable.square_brown, true),
                new Questions("Its not a brown SQUARE", R.drawable.square_brown, false)
        );

    }

    /**
     * These statements join two shapes with 'or', or negate both with 'nor'. An 'or' entry is true
     * when either half matches the drawable, as with 'a yellow SQUARE or blue CIRCLE' over
     * square_yellow. A 'nor' entry is false when either half matches, as with circle_blue under
     * 'not a blue SQUARE nor blue CIRCLE'.
     */
    public List<Questions> getQuestionsLevelThreeRoundThree(Context context) {

        return Arrays.asList(

                new Questions("Its a blue CIRCLE or green SQUARE", R.drawable.square_green, true),
                new Questions("Its a brown SQUARE or purple CIRCLE", R.drawable.circle_purple, true),
                new Questions("Its a yellow SQUARE or blue CIRCLE", R.drawable.square_yellow, true),
                new Questions("Its not a blue SQUARE nor blue CIRCLE", R.drawable.circle_blue, false),
                new Questions("Its a yellow SQUARE or green SQUARE", R.drawable.square_blue, false),
                new Questions("Its not a purple SQUARE nor yellow SQUARE", R.drawable.square_purple, false),
                new Questions("Its a blue CIRCLE or purple CIRCLE", R.drawable.square_blue, false)
        );

    }

    /**
     * Each MathsQuestions takes the prompt, four option strings and an answer string, and in all
     * three sets the answer equals one of the four options. Set zero is plain addition and
     * subtraction; for example, 138 − 97 = 41 is the fourth option.
     */
    public List<MathsQuestions> getMathQuestionSetZero(){
        return Arrays.asList(
                new MathsQuestions("56 + 27 = ?", "83", "93", "85", "73", "83"),
                new MathsQuestions("63 + 127 = ?", "180", "160", "190", "170", "190"),
                new MathsQuestions("37 + 94 = ?", "122", "131", "132", "141", "131"),
                new MathsQuestions("74 + 83 = ?", "157", "167", "147", "183", "157"),
                new MathsQuestions("138 - 97 = ?", "21", "31", "51", "41", "41"),
                new MathsQuestions("97 - 53 = ?", "34", "54", "44", "24", "44")
        );
    }

    /**
     * Answers apply multiplication before addition: '65 + 15 x 4' is 65 + 60 = 125, not 80 × 4 =
     * 320, and '73 + 14 x 3' is 73 + 42 = 115.
     */
    public List<MathsQuestions> getMathQuestionSetOne(){
        return Arrays.asList(
                new MathsQuestions("65 + 15 x 4 = ?", "315", "125", "295", "215", "125"),
                new MathsQuestions("73 + 14 x 3 = ?", "322", "275", "115", "261", "115"),
                new MathsQuestions("68 x 2 + 12 = ?", "148", "952", "668", "114", "148"),
                new MathsQuestions("55 + 5 x 5 = ?", "155", "125", "300", "80", "80"),
                new MathsQuestions("96 + 4 x 3 = ?", "120", "112", "108", "240", "108"),
                new MathsQuestions("88 + 8 x 6 = ?", "136", "576", "186", "246", "136")
                );
    }

    /**
     * Longer chains use the same precedence, with products first and then left-to-right addition
     * and subtraction. For example, '95 - 6 x 2 + 15' is 95 − 12 + 15 = 98, and '7 - 4 + 3 x 0 +
     * 1' is 7 − 4 + 0 + 1 = 4.
     */
    public List<MathsQuestions> getMathQuestionSetTwo(){
        return Arrays.asList(
                new MathsQuestions("7 - 4 + 3 x 0 + 1 = ?", "8", "4", "3", "10", "4"),
                new MathsQuestions("16 x 3 - 24 = ?", "24", "25", "16", "22", "24"),
                new MathsQuestions("66 - 13 x 2 = ?", "77", "68", "106", "40", "40"),
                new MathsQuestions("95 - 6 x 2 + 15 = ?", "193", "1513", "98", "161", "98"),
                new MathsQuestions("21 x 3 - 63 + 27 = ?", "97", "27", "67", "127", "27"),
                new MathsQuestions("71 + 61 * 4 - 122 = ?", "193", "1696", "723", "456", "193")
        );

    }

    /**
     * Each Level20_Questions pairs an expression string, written with '*', with its integer value
     * under the usual precedence: '19+5*2-9' is 19 + 10 − 9 = 20.
     */
    public List<Level20_Questions> getLevel20Questions(){
        return Arrays.asList(
                new Level20_Questions("19+5*2-9", 20),
                new Level20_Questions("19+6*3-11", 26),
                new Level20_Questions("19+5*2-5", 24)
        );
    }

    /**
     * Same form as the first set; '20+6*5-23' is 20 + 30 − 23 = 27. Values across both sets fall
     * between 20 and 28.
     */
    public List<Level20_Questions> getLevel20QuestionsSet2(){
        return Arrays.asList(
                new Level20_Questions("20+5*3-10", 25),
                new Level20_Questions("20+6*5-23", 27),
                new Level20_Questions("19+5*2-1", 28)
        );
    }

    /**
     * Arguments are the question, four day options and the answer, which is one of the options.
     * The answer comes from counting days modulo 7, so Saturday plus 4 is Wednesday. When the
     * question starts from yesterday, the count begins one day later, so 'Yesterday was Friday …
     * after 7 days' lands on Saturday.
     */
    public List<Level16Question> getLevel16QuestionsSet1(){
        return Arrays.asList(
                new Level16Question("If today is Saturday what day will be after 4 days", "Saturday", "Sunday", "Thursday", "Wednesday", "Wednesday"),
                new Level16Question("If today is Thursday what day will be after 4 days", "Wednesday", "Monday", "Tuesday", "Saturday", "Monday"),
                new Level16Question("If Yesterday was Friday what day will be after 7 days", "Saturday", "Sunday", "Tuesday", "Wednesday", "Saturday"),
                new Level16Question("If Today is Wednesday what day will be after 6 days", "Tuesday", "Sunday", "Monday", "Wednesday", "Tuesday"),
                new Level16Question("If Today is Wednesday what day will be after 8 days", "Tuesday", "Thursday", "Sunday", "Wednesday", "Thursday")
        );
    }
    /**
     * Options may repeat. The answer only needs to
     * equal one of the options.
     */
    public List<Level16Question> getLevel16QuestionsSet2(){
        // Offsets here exceed a week, so only the remainder after dividing by 7 matters: Tuesday
        // plus 9 is Tuesday plus 2, which is Thursday.
        return Arrays.asList(
                new Level16Question("If today is Tuesday what day will be after 9 days", "Saturday", "Sunday", "Tuesday", "Thursday", "Thursday"),
                new Level16Question("If today is Friday what day will be after 9 days", "Wednesday", "Monday", "Sunday", "Saturday", "Sunday"),
                new Level16Question("If today is Saturday what day will be after 10 days", "Saturday", "Sunday", "Tuesday", "Wednesday", "Tuesday"),
                new Level16Question("If Today is Friday what day will be after 11 days", "Tuesday", "Sunday", "Monday", "Wednesday", "Tuesday"),
                new Level16Question("If Today is Wednesday what day will be after 10 days", "Tuesday", "Thursday", "Saturday", "Wednesday", "Saturday")
        );
    }

    /**
     * Mixes 'today' and 'yesterday' starts. For 'yesterday was Saturday … after 10 days' the count
     * runs from Sunday, and 10 mod 7 = 3 gives Wednesday. The second question repeats the second
     * question of set two word for word.
     */
    public List<Level16Question> getLevel16QuestionsSet3(){
        return Arrays.asList(
                new Level16Question("If yesterday was Friday what day will be after 9 days", "Saturday", "Monday", "Wednesday", "Thursday", "Monday"),
                new Level16Question("If today is Friday what day will be after 9 days", "Wednesday", "Monday", "Sunday", "Saturday", "Sunday"),
                new Level16Question("If yesterday was Saturday what day will be after 10 days", "Saturday", "Sunday", "Monday", "Wednesday", "Wednesday"),
                new Level16Question("If Today is Friday what day will be after 12 days", "Tuesday", "Thursday", "Monday", "Wednesday", "Wednesday"),
                new Level16Question("If yesterday was Wednesday what day will be after 8 days", "Tuesday", "Thursday", "Friday", "Wednesday", "Friday")
        );
    }

    /**
     * Arguments are the prompt, four words and the answer word. The answer is an option with the
     * most or the fewest letters, as the prompt asks; for example, 'Administration' at 14 letters
     * beats 'Engineering' at 11.
     */
    public List<Level19Question> getLevel19QuestionsSet1() {
        return Arrays.asList(
                new Level19Question("Tap the longest Word", "Engineering", "Medical", "business", "Administration", "Administration"),
                new Level19Question("Tap the longest Word", "Human", "Mammals", "Snake", "Animals", "Mammals"),
                new Level19Question("Tap the Shortest Word", "Notepad", "Books", "Pencil", "Cardboard", "Books"),
                new  Level19Question("Tap the Shortest Word", "Applications", "Intelligent", "Surprised", "Dumbfounded", "Surprised"),
                new  Level19Question("Tap the Longest Word", "Applications", "Intelligent", "Surprised", "Unbounded", "Applications")
        );
    }

    /**
     * Uses the same word-length rule and reuses some words from set one under the opposite prompt;
     * 'Medical', at 7 letters, is shortest against 'business' at 8.
     */
    public List<Level19Question> getLevel19QuestionsSet2() {
        return Arrays.asList(
                new Level19Question("Tap the Shortest Word", "Engineering", "Medical", "business", "Administration", "Medical"),
                new Level19Question("Tap the Shortest Word", "Human", "Mammals", "Snakes", "Animals", "Human"),
                new Level19Question("Tap the Longest Word", "Notepad", "Softcopy", "Pencil", "Cardboard", "Cardboard"),
                new  Level19Question("Tap the Shortest Word", "Applications", "Intelligent", "Surprised", "Awake", "Awake"),
                new  Level19Question("Tap the Longest Word", "Aeroplane", "Intelligent", "Surprised", "Unbounded", "Intelligent")
        );
    }

    /**
     * City names are written without spaces, so 'NewYork' counts 7 letters and is the longest
     * against 'London' and 'Lahore' at 6.
     */
    public List<Level19Question> getLevel19QuestionsSet3() {
        return Arrays.asList(
                new Level19Question("Tap the Longest Word", "International", "Local", "Ancient", "Zoological", "International"),
                new Level19Question("Tap the Shortest Word", "Man", "Brother", "Women", "Sister", "Man"),
                new Level19Question("Tap the Longest Word", "London", "NewYork", "Paris", "Lahore", "NewYork"),
                new Level19Question("Tap the Shortest Word", "Pakistan", "India", "America", "England", "India"),
                new  Level19Question("Tap the Longest Word", "Nationality", "GreenCards", "Nature", "Predict", "Nationality")
        );
    }

    /**
     * Each ButtonsQuestion takes an HTML prompt, three button drawables, the drawable of the
     * button the prompt names, and a flag. The colour word sits inside a font tag whose colour is
     * set separately from the word itself. In this set every flag is 0 and every prompt says
     * 'Tap'.
     */
    public List<ButtonsQuestion> getButtonsQuestionSetOne() {
        return Arrays.asList(
                new ButtonsQuestion("Tap the <font color = '#660066'>GREEN</font> button", R.drawable.button_red, R.drawable.button_green, R.drawable.button_purple, R.drawable.button_green, 0),
                new ButtonsQuestion("Tap the <font color = '#00B300'>YELLOW</font> button", R.drawable.button_green, R.drawable.button_brown, R.drawable.button_yellow, R.drawable.button_yellow, 0),
                new ButtonsQuestion("Tap the <font color = '#663300'>PURPLE</font> button", R.drawable.button_brown, R.drawable.button_purple, R.drawable.button_red, R.drawable.button_purple, 0),
                new ButtonsQuestion("Tap the <font color = '#660066'>RED</font> button", R.drawable.button_purple, R.drawable.button_yellow, R.drawable.button_red, R.drawable.button_red, 0),
                new ButtonsQuestion("Tap the <font color = '#FFFF1A'>BROWN</font> button", R.drawable.button_red, R.drawable.button_brown, R.drawable.button_yellow, R.drawable.button_brown,0),
                new ButtonsQuestion("Tap the <font color = '#FF471A'>PURPLE</font> button", R.drawable.button_purple, R.drawable.button_green, R.drawable.button_red, R.drawable.button_purple, 0)

        );
    }

    /**
     * The first three entries repeat set one. Flag 1 appears exactly on the 'Don't tap' prompts,
     * while the fourth argument still holds the button the text mentions, such as button_red for
     * 'Don't tap the RED button', so the flag is what tells the two kinds apart.
     */
    public List<ButtonsQuestion> getButtonsQuestionSetTwo() {
        return Arrays.asList(
                new ButtonsQuestion("Tap the <font color = '#660066'>GREEN</font> button", R.drawable.button_red, R.drawable.button_green, R.drawable.button_purple, R.drawable.button_green, 0),
                new ButtonsQuestion("Tap the <font color = '#00B300'>YELLOW</font> button", R.drawable.button_green, R.drawable.button_brown, R.drawable.button_yellow, R.drawable.button_yellow, 0),
                new ButtonsQuestion("Tap the <font color = '#663300'>PURPLE</font> button", R.drawable.button_brown, R.drawable.button_purple, R.drawable.button_red, R.drawable.button_purple, 0),
                new ButtonsQuestion("Don't tap the <font color = '#660066'>RED</font> button", R.drawable.button_purple, R.drawable.button_yellow, R.drawable.button_red, R.drawable.button_red, 1),
                new ButtonsQuestion("Don't tap the <font color = '#FFFF1A'>BROWN</font> button", R.drawable.button_red, R.drawable.button_brown, R.drawable.button_yellow, R.drawable.button_brown,1),
                new ButtonsQuestion("Tap the <font color = '#FF471A'>BLACK</font> button", R.drawable.button_purple, R.drawable.button_black, R.drawable.button_red, R.drawable.button_black, 0)

        );
    }

    /**
     * Reverses set two's balance, with four 'Don't tap' prompts flagged 1 and two 'Tap' prompts
     * flagged 0. In all three sets the fourth drawable is always one of the three buttons shown.
     */
    public List<ButtonsQuestion> getButtonsQuestionSetThree() {
        return Arrays.asList(
                new ButtonsQuestion("Don't tap the <font color = '#660066'>GREEN</font> button", R.drawable.button_red, R.drawable.button_green, R.drawable.button_purple, R.drawable.button_green, 1),
                new ButtonsQuestion("Don't tap the <font color = '#00B300'>YELLOW</font> button", R.drawable.button_green, R.drawable.button_brown, R.drawable.button_yellow, R.drawable.button_yellow, 1),
                new ButtonsQuestion("Don't tap the <font color = '#663300'>PURPLE</font> button", R.drawable.button_brown, R.drawable.button_purple, R.drawable.button_red, R.drawable.button_purple, 1),
                new ButtonsQuestion("Tap the <font color = '#660066'>RED</font> button", R.drawable.button_purple, R.drawable.button_yellow, R.drawable.button_red, R.drawable.button_red,0),
                new ButtonsQuestion("Tap the <font color = '#FFFF1A'>BROWN</font> button", R.drawable.button_red, R.drawable.button_brown, R.drawable.button_yellow, R.drawable.button_brown,0),
                new ButtonsQuestion("Don't tap the <font color = '#FF471A'>BLACK</font> button", R.drawable.button_purple, R.drawable.button_black, R.drawable.button_red, R.drawable.button_black, 1)

        );
    }


    /**
     * Builds twenty bars in fixed order, 9 red then 11 yellow, and each ColorBars keeps
     * barSelected at 0. Copying into an ArrayList lets a caller add or remove bars, which the
     * fixed-size Arrays.asList view would refuse.
     */
    public List<ColorBars> getColors() {
        return new ArrayList<>(Arrays.asList(

                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow)

        ));
    }

    /**
     * Builds twenty bars across three colours: 6 red, 7 yellow and 7 blue, in that order.
     */
    public List<ColorBars> getColorsSet2() {

        return new ArrayList<>(Arrays.asList(

                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_blue),
                new ColorBars(R.drawable.bar_blue),
                new ColorBars(R.drawable.bar_blue),
                new ColorBars(R.drawable.bar_blue),
                new ColorBars(R.drawable.bar_blue),
                new ColorBars(R.drawable.bar_blue),
                new ColorBars(R.drawable.bar_blue)

        ));
    }

    /**
     * Builds twenty-five bars across four colours, 6 red, 7 yellow, 6 blue and 6 green; it is the
     * only colour set longer than twenty.
     */
    public List<ColorBars> getColorsSet3() {

        return new ArrayList<>(Arrays.asList(

                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_red),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_yellow),
                new ColorBars(R.drawable.bar_blue),
                new ColorBars(R.drawable.bar_blue),
                new ColorBars(R.drawable.bar_blue),
                new ColorBars(R.drawable.bar_blue),
                new ColorBars(R.drawable.bar_blue),
                new ColorBars(R.drawable.bar_blue),
                new ColorBars(R.drawable.bar_green),
                new ColorBars(R.drawable.bar_green),
                new ColorBars(R.drawable.bar_green),
                new ColorBars(R.drawable.bar_green),
                new ColorBars(R.drawable.bar_green),
                new ColorBars(R.drawable.bar_green)

        ));
    }
}
