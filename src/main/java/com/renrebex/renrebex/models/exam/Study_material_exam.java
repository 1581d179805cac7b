package com.renrebex.renrebex.models.exam;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.renrebex.renrebex.models.material.question.Study_material_question;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * An exam taken by its code: its questions and settings as the server gives them, and, in a
 * saved copy, the answers and time left so far.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Study_material_exam {
    int id;
    String code;
    public String title;
    /**
     * Milliseconds: the time limit, and in a saved copy the time left.
     */
    int duration;
    /**
     * 1 shows the score on the result screen; 0 allows no correction view.
     */
    int show_score;
    int allow_correction;
    /**
     * "yyyy-MM-dd HH:mm:ss"; after it the exam is closed.
     */
    String ending_time;
    boolean submitted;
    public ArrayList<Study_material_question> questions;
    Study_material_exam_result result;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getShow_score() {
        return show_score;
    }

    public int getAllow_correction() {
        return allow_correction;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public ArrayList<Study_material_question> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<Study_material_question> questions) {
        this.questions = questions;
    }

    public Study_material_exam_result getResult() {
        return result;
    }

    public void setResult(Study_material_exam_result result) {
        this.result = result;
    }

    public boolean passedEndingTime() {
        try {
            return ending_time != null && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(ending_time).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
