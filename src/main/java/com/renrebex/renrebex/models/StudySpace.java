/*
 * A Serializable model of one study space, which Jackson fills through its getter and setter pairs
 * while skipping unknown JSON keys. StudyMaterialJsonParser.parseStudySpaces reads one of these
 * for each element of a JSON array.
 */
package com.renrebex.renrebex.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.renrebex.renrebex.models.material.Study_material;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A study space: a titled group of materials with an admin. study_space_id is the parent space
 * (0 for a top-level one); spaces are its sub-spaces.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StudySpace implements Serializable {
    private int id;
    /**
     * Only the admin's id; the admin field holds the user object itself when the JSON includes it,
     * and stays null otherwise.
     */
    private int admin_id;
    private int study_space_id;
    private String title;
    private String description;
    private String image;
    /**
     * Kept as the raw string from the JSON; nothing here parses it.
     */
    private String updated_at;
    private User admin;
    /**
     * Both lists start empty rather than null, so a space whose JSON omits these keys reads as
     * having no sub-spaces and no materials.
     */
    private ArrayList<StudySpace> spaces = new ArrayList<>();
    private ArrayList<Study_material> materials = new ArrayList<>();

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getAdmin_id() { return admin_id; }

    public void setAdmin_id(int admin_id) { this.admin_id = admin_id; }

    public int getStudy_space_id() { return study_space_id; }

    public void setStudy_space_id(int study_space_id) { this.study_space_id = study_space_id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getImage() { return image; }

    public void setImage(String image) { this.image = image; }

    public String getUpdated_at() { return updated_at; }

    public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }

    public User getAdmin() { return admin; }

    public void setAdmin(User admin) { this.admin = admin; }

    public ArrayList<StudySpace> getSpaces() { return spaces; }

    /**
     * Replaces the list reference, so a caller still holding the old list will not see the new
     * one.
     */
    public void setSpaces(ArrayList<StudySpace> spaces) { this.spaces = spaces; }

    public ArrayList<Study_material> getMaterials() { return materials; }

    public void setMaterials(ArrayList<Study_material> materials) { this.materials = materials; }
}
