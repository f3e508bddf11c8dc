package com.torlalin.brainskillgames.Model;

/**
 * A level 19 prompt with four words; the answer repeats one of them.
 */
public class Level19Question extends MathsQuestions {

    public Level19Question() {
    }

    public Level19Question(String question, String answerOne, String answerTwo, String answerThree, String answerFour, String correctAnswer) {
        super(question, answerOne, answerTwo, answerThree, answerFour, correctAnswer);
    }
}
