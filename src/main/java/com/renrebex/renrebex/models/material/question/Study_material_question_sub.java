/*
 * Data holder for one sub-item of a question: text, an image value and a position, linked by id to
 * its study material and its parent question.
 */
package com.renrebex.renrebex.models.material.question;

public class Study_material_question_sub {

    int _id;
    int study_material_id;
    int study_material_question_id;
    String text;
    String image;
    /**
     * The position is only stored. Nothing here sorts by it, and Study_material_question returns
     * its subs in the order the list was given.
     */
    int _order;

    public String getImage() {
        return image;
    }

    public int getStudy_material_id() {
        return study_material_id;
    }

    public int getStudy_material_question_id() {
        return study_material_question_id;
    }

    public String getText() {
        return text;
    }

    public int get_id() {
        return _id;
    }

    public int get_order() {
        return _order;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setStudy_material_id(int study_material_id) {
        this.study_material_id = study_material_id;
    }

    public void setStudy_material_question_id(int study_material_question_id) {
        this.study_material_question_id = study_material_question_id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void set_order(int _order) {
        this._order = _order;
    }
}
