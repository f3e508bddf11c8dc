/*
 * Read-only value object: both constructors set all six strings once and there are no setters, so
 * a question never changes after it is built.
 */
package com.torlalin.brainskillgames.Model;

/**
 * A question with four options; the correct answer repeats one of the option strings.
 */
public class MathsQuestions {
    private String question;
    private String answerOne;
    private String answerTwo;
    private String answerThree;
    private String answerFour;
    private String correctAnswer;

    public MathsQuestions() {
        // The no-argument form fills every field with an empty string, so the getters of a default
        // instance never return null.
        this("", "", "", "", "", "");
    }

    /**
     * Values are stored as given; nothing checks that correctAnswer equals one of the options or
     * that any argument is non-null.
     */
    public MathsQuestions(String question, String answerOne, String answerTwo, String answerThree, String answerFour, String correctAnswer) {
        this.question = question;
        this.answerOne = answerOne;
        this.answerTwo = answerTwo;
        this.answerThree = answerThree;
        this.answerFour = answerFour;
        this.correctAnswer = correctAnswer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswerOne() {
        return answerOne;
    }

    public String getAnswerTwo() {
        return answerTwo;
    }

    public String getAnswerThree() {
        return answerThree;
    }

    public String getAnswerFour() {
        return answerFour;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }
}
