/*
 * Holds the app's shared values: key names for preferences and fragment arguments, level
 * thresholds and star keys, result codes, round numbers, purchase product ids, ad switches and UI
 * texts. Almost all fields are static final. fragCount, transition and backPressEnable are plain
 * static fields, so any class can change them and every screen sees the change for the life of the
 * process. Level_20Description reads LEVEL_ROUND and LEVEL_RESULT from its arguments and compares
 * them with the ROUND_ and LEVEL_ values here.
 */
package com.torlalin.brainskillgames.Helper;

public class Constants {

    // Testing Log 
    public static final String TESTING_LOG = "BrainSkillsTesting";

    // Splash Screen duration in milliseconds.
    public static final int SPLASH_INTERVAL = 3000;

    // Font file names
    public final static String FONT_QUANTIFY = "quantify.ttf";
    public final static String FONT_QUANTIFY_OF_QUESTION = "quantify.ttf";
    public final static String FONT_HELVETICA = "helvetica.ttf";

    // Shared Preferences Keys
    public final static String GAME_DIFFICULTY_LEVEL = "gameDifficultyLevel";
    public final static String LEVEL_CODE = "levelCode";
    /**
     * Used as Bundle keys: the round number is read with getInt and the result code with
     * getString.
     */
    public final static String LEVEL_ROUND = "levelRound";
    public final static String LEVEL_RESULT = "levelResult";
    public final static String LEVEL_SCORE = "levelScore";
    public final static String LEVEL_FAIL_REASON="levelFailReason";
    public final static String ROUND_FAIL_REASON="roundFailReason";

    // Lock keys for Levels
    public final static String LEVEL_IS_LOCK = "levelIsLock";

    /**
     * One key name per level, numbered one to fourteen in words; levels 15 to 20 have only star
     * keys and start values further down.
     */
    public final static String LEVEL_ONE_LOCK = "levelOneLock";
    public final static String LEVEL_TWO_LOCK = "levelTwoLock";
    public final static String LEVEL_THREE_LOCK = "levelThreeLock";
    public final static String LEVEL_FOUR_LOCK = "levelFourLock";
    public final static String LEVEL_FIVE_LOCK = "levelFiveLock";
    public final static String LEVEL_SIX_LOCK = "levelSixLock";
    public final static String LEVEL_SEVEN_LOCK = "levelSevenLock";
    public final static String LEVEL_EIGHT_LOCK = "levelEightLock";
    public final static String LEVEL_NINE_LOCK = "levelNineLock";
    public final static String LEVEL_TEN_LOCK = "levelTenLock";
    public final static String LEVEL_ELEVEN_LOCK = "levelElevenLock";
    public final static String LEVEL_TWELVE_LOCK = "levelTwelveLock";
    public final static String LEVEL_THIRTEEN_LOCK = "levelThirteenLock";
    public final static String LEVEL_FOURTEEN_LOCK = "levelFourteenLock";

    public final static String TOTAL_LEVEL_SCORES = "totalLevelScore";

    public final static String LEVEL_ONE_STARS = "levelOneStars";
    public final static String LEVEL_TWO_STARS = "levelTwoStars";
    public final static String LEVEL_THREE_STARS = "levelThreeStars";
    public final static String LEVEL_FOUR_STARS = "levelFourStars";
    public final static String LEVEL_FIVE_STARS = "levelFiveStars";
    public final static String LEVEL_SIX_STARS = "levelSixStars";
    public final static String LEVEL_SEVEN_STARS = "levelSevenStars";
    public final static String LEVEL_EIGHT_STARS = "levelEightStars";
    public final static String LEVEL_NINE_STARS = "levelNineStars";
    public final static String LEVEL_TEN_STARS = "levelTenStars";
    public final static String LEVEL_ELEVEN_STARS = "levelElevenStars";
    public final static String LEVEL_TWELVE_STARS = "levelTwelveStars";
    public final static String LEVEL_THIRTEEN_STARS = "levelThirteenStars";
    public final static String LEVEL_FOURTEEN_STARS = "levelFourteenStars";

    public final static String TOTAL_NO_OF_STARS = "totalNoOfStars";
    public final static String TOTAL_NO_OF_BRAINS = "totalNoOfBrains";
    /**
     * A literal suffix rather than a key, for showing a count out of 100.
     */
    public final static String TOTAL_STARS = "/100";

    // DEFAULT CONSTANT VALUES
    public final static int LEVEL_ONE_START_REQ = 0;
    /**
     * From level four on, each value is 5 more than the last, that is 5n − 10 for level n, so
     * level 4 gives 10, level 14 gives 60 and level 20 gives 90.
     */
    public final static int LEVEL_TWO_START_REQ = 0;
    public final static int LEVEL_THREE_START_REQ = 0;
    public final static int LEVEL_FOUR_START_REQ = 10;
    public final static int LEVEL_FIVE_START_REQ = 15;
    public final static int LEVEL_SIX_START_REQ = 20;
    public final static int LEVEL_SEVEN_START_REQ = 25;
    public final static int LEVEL_EIGHT_START_REQ = 30;
    public final static int LEVEL_NINE_START_REQ = 35;
    public final static int LEVEL_TEN_START_REQ = 40;
    public final static int LEVEL_ELEVEN_START_REQ = 45;
    public final static int LEVEL_TWELVE_START_REQ = 50;
    public final static int LEVEL_THIRTEEN_START_REQ = 55;
    public final static int LEVEL_FOURTEEN_START_REQ = 60;

    public final static int LEVEL_15_STARTS_REQ = 65;
    public final static String LEVEL_15_STARS = "level15Stars";
    public final static int LEVEL_16_STARTS_REQ = 70;
    public final static String LEVEL_16_STARS = "level16Stars";
    public final static int LEVEL_17_STARTS_REQ = 75;
    public final static String LEVEL_17_STARS = "level17Stars";
    public final static int LEVEL_18_STARTS_REQ = 80;
    public final static String LEVEL_18_STARS = "level18Stars";
    public final static int LEVEL_19_STARTS_REQ = 85;
    public final static String LEVEL_19_STARS = "level19Stars";
    public final static int LEVEL_20_STARTS_REQ = 90;
    public final static String LEVEL_20_STARS = "level20Stars";

    /**
     * Same strings as the locals in Level_20Description, which stores each round's target tap
     * count under these keys.
     */
    public final static String RandomValue = "randomValue", RandomValue2 = "randomValue2",
            RandomValue3 = "randomValue3", RandomValue4 = "randomValue4";

    /**
     * Key names parallel to RandomValue, one per round.
     */
    public final static String TapCounter = "tapCounter", TapCounter2 = "tapCounter2",
            TapCounter3 = "tapCounter3", TapCounter4 = "tapCounter4";

    // LEVEL CODE
    public final static String LEVEL_PASS = "win";
    public final static String LEVEL_FAIL = "fail";
    public final static String LEVEL_NEW = "new";

    //FRAGMENT TRANSITION COUNT
    public static int fragCount = 0;
    public static int transition = 0;
    public final static int MAX_LEVEL = 19;
    public final static int MIN_LEVEL = 0;

    //LEVEL CATEGORIES
    public final static int ROUND_ONE = 1;
    public final static int ROUND_TWO = 2;
    public final static int ROUND_THREE = 3;
    public final static int ROUND_FOUR = 4;
    public final static int ROUND_FIVE = 5;

    /**
     * Each amount equals the number in the matching PRODUCT_ID name, for example BRAIN_THREE is
     * 100 and PRODUCT_ID_THREE is buy_100_brains.
     */
    public final static int BRAIN_ONE = 10;
    public final static int BRAIN_TWO = 50;
    public final static int BRAIN_THREE = 100;
    public final static int BRAIN_FOUR = 500;
    public final static int BRAIN_FIVE = 1000;

    // LEVEL COSTS
    public final static int COST_RETRY_ROUND = 2;

    public final static int COST_PASS_ROUND = 90;

    public final static int COST_PASS_LEVEL = 250;

    public final static int TIME_OUT = 0;

    public final static int WRONG_TAP = 1;

    // IN APP PURCHASE KEYS
    public final static String PRODUCT_ID_ONE = "buy_10_brains";
    public final static String PRODUCT_ID_TWO = "buy_50_brains";
    public final static String PRODUCT_ID_THREE = "buy_100_brains";
    public final static String PRODUCT_ID_FOUR = "buy_500_brains";
    public final static String PRODUCT_ID_FIVE = "buy_1000_brains";
    public final static String PRODUCT_ID_SIX = "remove_ads";

    public final static String SUBSCRIPTION_ID = "com.anjlab.test.iab.subs1";

    public final static String LICENSE_KEY = "YOUR_LICENSE_KEY";
    public final static String MERCHANT_ID = null; // PUT YOUR MERCHANT ID

    // ADMOB KEYS
    public final static String APP_ID = "YOUR_ADMOB_APP_ID";

    // Show Ads or Not.
    public final static boolean SHOW_ADS = false;
    /**
     * A preference key name, separate from the SHOW_ADS switch above.
     */
    public final static String NO_ADS = "noAds";

    // Fallback User Id. Always make this string in lower case.
    public final static String FALLBACK_USER_ID = "userId";

    /**
     * Mutable like fragCount, so any screen can turn it off, and it stays off until some code sets
     * it back.
     */
    public static boolean backPressEnable = true;

    // Level 20 String values for Questions
    public final static String Level20QuestionString = "Level20QuestionString";
    public final static String Level20QuestionString2 = "Level20QuestionString2";

    // Constants for Levels UI Values
    public final static String TAP_TO_CONTINUE = "Tap to continue";
    /**
     * getQuestionString shows these as the heading and prompt for rounds three and four of level
     * 20.
     */
    public final static String CONGRATS = "Congrats!";

    //SCROLL_LOCATION
    public final static String SCROLL_LOCATION="scrollLocation";

    //Selected Screen
    public final static String SELECTED_IMAGE="selectedImage";
    public final static String SELECTED_IMAGE_COUNT="selectedImageCount";

}
