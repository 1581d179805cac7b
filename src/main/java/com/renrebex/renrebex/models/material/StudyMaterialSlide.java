/*
 * A plain holder for one slide's ids, position, title and type, with getters and setters and no
 * logic. It has no Jackson annotations, so a mapper reads it through those getter and setter
 * pairs.
 */
package com.renrebex.renrebex.models.material;

/**
 * One slide of a PRESENTATION file, in the order given by order. Questions and article blocks
 * point to it through their study_material_slide_id.
 */
public class StudyMaterialSlide {
    int id;
    int study_material_id;
    int study_material_file_id;
    /**
     * The position comes from this field, not from id, so comparing two slides' ids says nothing
     * about which slide comes first.
     */
    int order;
    String title;
    /**
     * A free-form string; nothing here checks its value.
     */
    String type;

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public int getStudy_material_file_id() {
        return study_material_file_id;
    }

    public int getStudy_material_id() {
        return study_material_id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setStudy_material_file_id(int study_material_file_id) {
        this.study_material_file_id = study_material_file_id;
    }

    public void setStudy_material_id(int study_material_id) {
        this.study_material_id = study_material_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
