package com.torlalin.brainskillgames.Fragments.Level_16;

import com.torlalin.brainskillgames.Model.MathsQuestions;

/**
 * A day-of-week question with four options; the answer repeats one of them.
 */
public class Level16Question extends MathsQuestions {

    public Level16Question() {
    }

    public Level16Question(String question, String answerOne, String answerTwo, String answerThree, String answerFour, String correctAnswer) {
        super(question, answerOne, answerTwo, answerThree, answerFour, correctAnswer);
    }
}
