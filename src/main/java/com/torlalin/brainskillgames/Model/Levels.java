/*
 * Carries one level-select entry: ID, drawable resource id, stars earned, display name, lock state
 * and the star total needed to open it. Data.getData fills all six fields. The lock state is
 * passed in and never worked out here from reqStars, so the two can disagree if a setter changes
 * only one of them.
 */
package com.torlalin.brainskillgames.Model;

public class Levels {
    private int levelID;
    private int levelImage;
    /**
     * Stars earned on this level alone, read from its own stored key; this differs from the total
     * that decides unlocking.
     */
    private int numberOfStars;
    private String levelName;
    private boolean isUnlocked;
    private int reqStars;


    // Setters and Getters

    public Levels(int pLevelID, int pLevelImage, int pNumberOfStars, String pLevelName, boolean pIsUnlocked, int pReqStars) {

        this.levelID = pLevelID;
        this.levelImage = pLevelImage;
        this.numberOfStars = pNumberOfStars;
        this.levelName = pLevelName;
        this.isUnlocked = pIsUnlocked;
        this.reqStars = pReqStars;
    }

    public int getLevelID() {
        return levelID;
    }

    public void setLevelID(int levelID) {
        this.levelID = levelID;
    }

    public int getLevelImage() {
        return levelImage;
    }

    public void setLevelImage(int levelImage) {
        this.levelImage = levelImage;
    }

    public int getNumberOfStars() {
        return numberOfStars;
    }

    public void setNumberOfStars(int numberOfStars) {
        this.numberOfStars = numberOfStars;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public void setUnlocked(boolean unlocked) {
        isUnlocked = unlocked;
    }

    public int getReqStars() {
        return reqStars;
    }

    public void setReqStars(int reqStars) {
        this.reqStars = reqStars;
    }
}
