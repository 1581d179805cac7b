/*
 * Models one question of a study material file. All options are stored in a single marked-up
 * string, and answers are 1-based indexes in which 0 means none. get_options_array splits that
 * string into option texts. get_theory_question_string joins the question with lettered options,
 * using newlines for TEXT format and <br/> for any other format, and the _with_option_answer
 * variant adds the correct letter. Unknown JSON properties are ignored, and has_article_block is
 * filled from StudyMaterialStore.
 */
package com.renrebex.renrebex.models.material.question;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import app.database.StudyMaterialStore;

import java.util.ArrayList;
import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Study_material_question {


    int _id;
    int study_material_id;
    int study_material_file_id;
    int study_material_slide_id;
    String question;
    String text_format;
    String image;
    String options;
    int answer_index;
    int user_answer_index;
    int _order;
    boolean has_article_block;
    ArrayList<Study_material_question_sub> subs;

    public int getAnswer_index() {
        return answer_index;
    }

    public String getImage() {
        return image;
    }

    public String getOptions() {
        return options;
    }

    public String getQuestion() {
        return question;
    }

    public int getStudy_material_file_id() {
        return study_material_file_id;
    }

    public int getStudy_material_id() {
        return study_material_id;
    }

    public int getStudy_material_slide_id() {
        return study_material_slide_id;
    }

    public ArrayList<Study_material_question_sub> getSubs() {
        return subs;
    }

    public String getText_format() {
        return text_format;
    }

    public int getUser_answer_index() {
        return user_answer_index;
    }

    public boolean get_has_article_block() {
        return has_article_block;
    }

    public int get_id() {
        return _id;
    }

    // Options are separated by markers such as //A//; text before the first marker is dropped.
    public String[] get_options_array() {
        // Markers are one or more letters a to i between double slashes. Example:
        // "//A//red//B//blue" splits into "", "red" and "blue", and the copy then keeps "red" and
        // "blue".
        String[] options_array = options.split("(//[a-iA-I]+//)");
        if (options_array.length > 1) {
            return Arrays.copyOfRange(options_array, 1, options_array.length);
        }
        // If the split gives at most one piece, the whole split is returned, so a string with no
        // markers becomes one option.
        return options.split("(//[a-iA-I]+//)");
    }

    public String[] get_options_letters() {
        // Only nine letters exist, so a tenth option, or an answer_index above 9, indexes past the
        // array and throws ArrayIndexOutOfBoundsException.
        String[] ans_letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I"};
        return ans_letters;
    }

    public int get_order() {
        return _order;
    }

    public String get_theory_question_string() {
        String question_string = getQuestion();
        // A missing options value is detected by the literal text "null". The field itself must
        // still be non-null, because equals is called on it.
        if (!getOptions().equals("null")) {
            // text_format must be non-null, because equals is called on it.
            String lineBreak = getText_format().equals("TEXT") ? "\n" : "<br/>";
            question_string = question_string + lineBreak;
            String[] options_array = get_options_array();
            int i = 0;
            for (String option : options_array) {
                // Example: question "Sky?", format TEXT, options "//A//red//B//blue" give
                // "Sky?\n\nA. red\nB. blue".
                question_string = question_string + lineBreak + get_options_letters()[i] + ". " + option;
                ++i;
            }
        }
        return question_string;
    }

    public String get_theory_question_string_with_option_answer() {
        String question = get_theory_question_string();
        // An answer_index of 2 appends two breaks and then "ANSWER: B". A value of 0 appends
        // nothing.
        if (getAnswer_index() != 0) {
            String lineBreak = getText_format().equals("TEXT") ? "\n" : "<br/>";
            question = question + lineBreak + lineBreak + "ANSWER: " + get_options_letters()[getAnswer_index() - 1];
        }
        return question;
    }

    public void setAnswer_index(int answer_index) {
        this.answer_index = answer_index;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setStudy_material_file_id(int study_material_file_id) {
        this.study_material_file_id = study_material_file_id;
    }

    public void setStudy_material_id(int study_material_id) {
        this.study_material_id = study_material_id;
    }

    public void setStudy_material_slide_id(int study_material_slide_id) {
        this.study_material_slide_id = study_material_slide_id;
    }

    public void setSubs(ArrayList<Study_material_question_sub> subs) {
        this.subs = subs;
    }

    public void setText_format(String text_format) {
        this.text_format = text_format;
    }

    public void setUser_answer_index(int user_answer_index) {
        this.user_answer_index = user_answer_index;
    }

    @JsonIgnore
    public void set_has_article_block(Context context) {
        this.has_article_block = !new StudyMaterialStore(context).getArticleBlocksForQuestion("0", String.valueOf(get_id())).isEmpty();

    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void set_order(int _order) {
        this._order = _order;
    }
}
