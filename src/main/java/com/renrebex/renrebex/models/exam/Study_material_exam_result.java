/*
 * Holds the four counts of a finished exam. The four-argument constructor fills them, and the
 * empty constructor lets Jackson create an instance and read and write the fields directly through
 * field visibility ANY, since there are no setters.
 */
package com.renrebex.renrebex.models.exam;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * The tally of one exam as the result screen computes it; score is a percentage.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Study_material_exam_result {
    int score;
    int correct;
    int total;
    /**
     * ExamSubmitTask sends this as its own form field, next to total.
     */
    int answered;

    public Study_material_exam_result() {
    }

    public Study_material_exam_result(int score, int correct, int total, int answered) {
        this.score = score;
        this.correct = correct;
        this.total = total;
        this.answered = answered;
    }

    public int getScore() {
        return score;
    }

    public int getCorrect() {
        return correct;
    }

    public int getTotal() {
        return total;
    }

    public int getAnswered() {
        return answered;
    }
}
