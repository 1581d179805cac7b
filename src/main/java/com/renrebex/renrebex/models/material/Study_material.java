/*
 * Holds one study material: its metadata, price and purchase flags, and the list of its files.
 * getFilesCount and getExamFiles walk that file list and sort each entry by its format string,
 * using the constants in Study_material_file. getPriceStatus turns the purchase flag and the price
 * into a display label. The downloaded and purchased states can be set directly, or looked up in
 * StudyMaterialStore by this material's id, so set id before calling either setter that takes a
 * Context.
 */
package com.renrebex.renrebex.models.material;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.User;

import app.database.StudyMaterialStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Study_material implements Serializable {
    int id;
    int study_space_id;
    int admin_id;
    User admin;
    String title;
    ArrayList<User> contributors = new ArrayList<>();
    String description;
    String image;
    int price;
    boolean downloaded;
    /**
     * Int flag: isFreemium treats only the value 1 as true, so any other number reads as not
     * freemium.
     */
    int freemium;
    /**
     * Starts at 0, meaning not purchased. isPurchased and getPriceStatus treat only 1 as
     * purchased.
     */
    int purchased = 0;
    int deleted = 0;
    /**
     * Starts as an empty list, so a new object gives an empty exam list and all-zero counts until
     * files are set.
     */
    ArrayList<Study_material_file> study_material_files = new ArrayList<>();

    public User getAdmin() {
        return admin;
    }

    public int getAdmin_id() {
        return admin_id;
    }

    public ArrayList<User> getContributors() {
        return contributors;
    }

    public int getDeleted() {
        return deleted;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Builds a new list of the files whose format equals EXAM, in their original order. Each
     * file's format must be non-null, because equals is called on it.
     */
    public ArrayList<Study_material_file> getExamFiles() {
        ArrayList<Study_material_file> examFiles = new ArrayList<>();
        for (int i = 0; i < study_material_files.size(); i++) {
            if (study_material_files.get(i).getFile_format().equals(Study_material_file.EXAM))
                examFiles.add(study_material_files.get(i));
        }
        return examFiles;
    }

    /**
     * Counts files by format in one pass and returns all seven keys every time, with the counts as
     * decimal strings. Example: files FOLDER, EXAM with completed 1, and EXAM with completed 0
     * give folderCount "1", assessmentCount "2", completedAssessmentCount "1" and "0" for the
     * rest.
     */
    public Map<String, String> getFilesCount() {
        int documentCount = 0;
        int folderCount = 0;
        int questionCount = 0;
        int articleCount = 0;
        int assessmentCount = 0;
        int completedAssessmentCount = 0;
        int resourceFilesCount = 0;


        for (int i = 0; i < study_material_files.size(); i++) {
            String format = study_material_files.get(i).getFile_format();
            // Switching on a null format throws NullPointerException, so every file needs a format
            // set.
            switch (format) {
                case Study_material_file.FOLDER:
                    folderCount++;
                    break;
                // Presentations are matched here but add to no count. Formats outside the listed
                // constants match no case and are skipped.
                case Study_material_file.PRESENTATION:
                    break;
                case Study_material_file.FILE:
                    documentCount++;
                    break;
                case Study_material_file.QUESTION:
                    questionCount++;
                    break;
                case Study_material_file.ARTICLE:
                    articleCount++;
                    break;
                case Study_material_file.EXAM:
                    assessmentCount++;
                    // An exam counts as completed only when its completed flag is exactly 1.
                    if (study_material_files.get(i).getCompleted() == 1) {
                        completedAssessmentCount++;
                    }
                    break;
                case Study_material_file.RESOURCE:
                    resourceFilesCount++;
                    break;

            }
        }
        Map<String, String> fileCounts = new HashMap<>();
        fileCounts.put("documentCount", String.valueOf(documentCount));
        fileCounts.put("folderCount", String.valueOf(folderCount));
        fileCounts.put("questionCount", String.valueOf(questionCount));
        fileCounts.put("articleCount", String.valueOf(articleCount));
        fileCounts.put("assessmentCount", String.valueOf(assessmentCount));
        fileCounts.put("completedAssessmentCount", String.valueOf(completedAssessmentCount));
        fileCounts.put("resourceFilesCount", String.valueOf(resourceFilesCount));

        return fileCounts;
    }

    public int getFreemium() {
        return freemium;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getPrice() {
        return price;
    }

    /**
     * The purchase check comes first, so a bought paid material shows "Purchased" rather than its
     * price. A price of 0 shows "FREE!". Any other price goes to formatNaira as a decimal string,
     * for example 500 as "500".
     */
    public String getPriceStatus() {
        if (isPurchased())
            return "Purchased";
        if (getPrice() == 0)
            return "FREE!";
        return StudyMaterialHelper.formatNaira(String.valueOf(getPrice()));
    }

    public int getPurchased() {
        return purchased;
    }

    public ArrayList<Study_material_file> getStudy_material_files() {
        return study_material_files;
    }

    public int getStudy_space_id() {
        return study_space_id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isFreemium() {
        return freemium == 1;
    }

    public boolean isPurchased() {
        return purchased == 1;
    }

    public void setAdmin(User admin) {
        this.admin = admin;
    }

    public void setAdmin_id(int admin_id) {
        this.admin_id = admin_id;
    }

    public void setContributors(ArrayList<User> contributors) {
        this.contributors = contributors;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Asks StudyMaterialStore whether files are stored under this material's id, converted to a
     * string. The id must already be set.
     */
    public void setDownloaded(Context context) {
        this.downloaded = new StudyMaterialStore(context).hasFiles(String.valueOf(getId()));
    }

    /**
     * Sets the flag directly, with no store lookup.
     */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setFreemium(int freemium) {
        this.freemium = freemium;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @JsonIgnore
    public void setIsPurchased(Context context) {
        this.purchased = new StudyMaterialStore(context).isPurchased(String.valueOf(getId())) ? 1 : 0;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPurchased(int purchased) {
        this.purchased = purchased;
    }

    public void setStudy_material_files(ArrayList<Study_material_file> study_material_files) {
        this.study_material_files = study_material_files;
    }

    public void setStudy_space_id(int study_space_id) {
        this.study_space_id = study_space_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
