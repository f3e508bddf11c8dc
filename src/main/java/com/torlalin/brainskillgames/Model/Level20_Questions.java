package com.torlalin.brainskillgames.Model;

/**
 * An expression to show and its value, the number of taps level 20 asks for.
 */
public class Level20_Questions {
    private String question;
    private int answer;

    public Level20_Questions(String question, int answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public int getAnswer() {
        return answer;
    }
}
