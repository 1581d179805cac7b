/*
 * Data holder for a header text linked by id to a study material and one of its files. It has only
 * field reads and writes.
 */
package com.renrebex.renrebex.models.material.question;

public class Study_material_question_header {
    /**
     * Ids are ints, so an unset id reads as 0.
     */
    int _id;
    int study_material_id;
    int study_material_file_id;
    String header;

    public String getHeader() {
        return header;
    }

    public int getStudy_material_file_id() {
        return study_material_file_id;
    }

    public int getStudy_material_id() {
        return study_material_id;
    }

    public int get_id() {
        return _id;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setStudy_material_file_id(int study_material_file_id) {
        this.study_material_file_id = study_material_file_id;
    }

    public void setStudy_material_id(int study_material_id) {
        this.study_material_id = study_material_id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
