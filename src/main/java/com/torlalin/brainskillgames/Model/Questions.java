/*
 * Holds one question as its text, an int image value and a true-or-false flag, with getters,
 * setters and a readable string form.
 */
package com.torlalin.brainskillgames.Model;

public class Questions {
    private String shapeQuestion;
    private int shapeImage;
    private boolean isTrue;

    /**
     * Starts with empty text, image 0 and false, so the text is never null after this constructor.
     */
    public Questions()
    {
        this.shapeQuestion="";
        this.shapeImage=0;
        this.isTrue=false;
    }

    /**
     * Stores the arguments as given; a null text is kept and shows as null in toString.
     */
    public Questions(String shapeQuestion, int shapeImage, boolean isTrue) {
        this.shapeQuestion = shapeQuestion;
        this.shapeImage = shapeImage;
        this.isTrue = isTrue;

    }

    public String getShapeQuestion() {
        return shapeQuestion;
    }

    public void setShapeQuestion(String shapeQuestion) {
        this.shapeQuestion = shapeQuestion;
    }

    public int getShapeImage() {
        return shapeImage;
    }

    public void setShapeImage(int shapeImage) {
        this.shapeImage = shapeImage;
    }

    public boolean isTrue() {
        return isTrue;
    }

    /**
     * Despite the name, this sets the flag to the argument, so setTrue(false) clears it.
     */
    public void setTrue(boolean aTrue) {
        isTrue = aTrue;
    }


    /**
     * For text "Circle?", image 3 and true this gives Questions{shapeQuestion='Circle?',
     * shapeImage=3, isTrue=true}.
     */
    @Override
    public String toString() {
        return "Questions{" +
                "shapeQuestion='" + shapeQuestion + '\'' +
                ", shapeImage=" + shapeImage +
                ", isTrue=" + isTrue +
                '}';
    }
}
