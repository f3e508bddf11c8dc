package com.torlalin.brainskillgames.Model;

/**
 * A level 13 statement, the three button drawables, the named button's drawable and the type:
 * 0 asks to tap the named button, 1 asks not to tap it.
 */
public class ButtonsQuestion {
    private String statement;
    private int buttonOne;
    private int buttonTwo;
    private int buttonThree;
    private int rightAnswerButtonColor;
    private int type;

    public ButtonsQuestion() {
    }

    public ButtonsQuestion(String statement, int buttonOne, int buttonTwo, int buttonThree, int rightAnswerButtonColor, int type) {
        this.statement = statement;
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        this.buttonThree = buttonThree;
        this.rightAnswerButtonColor = rightAnswerButtonColor;
        this.type = type;
    }

    public String getStatement() {
        return statement;
    }

    public int getButtonOne() {
        return buttonOne;
    }

    public int getButtonTwo() {
        return buttonTwo;
    }

    public int getButtonThree() {
        return buttonThree;
    }

    public int getRightAnswerButtonColor() {
        return rightAnswerButtonColor;
    }

    public int getType() {
        return type;
    }
}
