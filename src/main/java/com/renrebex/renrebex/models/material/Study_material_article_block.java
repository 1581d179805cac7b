/*
 * Data holder for one block of an article. It stores the block's position, the ids of the
 * material, file, question and slide it belongs to, and its image name or text with their formats.
 * Every method is a plain field read or write.
 */
package com.renrebex.renrebex.models.material;

public class Study_material_article_block {

    /**
     * Defaults to "article" until setOnline_view_model replaces it.
     */
    String online_view_model = "article";
    int _id;
    /**
     * Position of the block. Nothing in this class sorts by it.
     */
    int _order;
    int study_material_id;
    int study_material_file_id;
    /**
     * All link ids are ints, so an unset link reads as 0, never null.
     */
    int study_material_question_id;
    int study_material_slide_id;
    String image_name;
    /**
     * format and text_format are free strings. Nothing here checks them against a fixed set.
     */
    String format;
    String text_body;
    String text_format;

    public String getFormat() {
        return format;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getOnline_view_model() {
        return online_view_model;
    }

    public int getStudy_material_file_id() {
        return study_material_file_id;
    }

    public int getStudy_material_id() {
        return study_material_id;
    }

    public int getStudy_material_question_id() {
        return study_material_question_id;
    }

    public int getStudy_material_slide_id() {
        return study_material_slide_id;
    }

    public String getText_body() {
        return text_body;
    }

    public String getText_format() {
        return text_format;
    }

    public int get_id() {
        return _id;
    }

    public int get_order() {
        return _order;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setOnline_view_model(String online_view_model) {
        this.online_view_model = online_view_model;
    }

    public void setStudy_material_file_id(int study_material_file_id) {
        this.study_material_file_id = study_material_file_id;
    }

    public void setStudy_material_id(int study_material_id) {
        this.study_material_id = study_material_id;
    }

    public void setStudy_material_question_id(int study_material_question_id) {
        this.study_material_question_id = study_material_question_id;
    }

    public void setStudy_material_slide_id(int study_material_slide_id) {
        this.study_material_slide_id = study_material_slide_id;
    }

    public void setText_body(String text_body) {
        this.text_body = text_body;
    }

    public void setText_format(String text_format) {
        this.text_format = text_format;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void set_order(int _order) {
        this._order = _order;
    }
}
