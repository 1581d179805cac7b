/*
 * Describes one entry in a study material, marked by one of the seven format constants declared
 * here. getDrawable picks an icon by format and hands FILE entries to getFileDrawable.
 * getFileDrawable, getType and isVideo look at the file name that FileNames.getFileName takes from
 * the link. Icons are loaded through MyApplication.getAppContext, so that context must be
 * available when they are called. checked and completed are int flags kept on each entry.
 */
package com.renrebex.renrebex.models.material;

import android.graphics.drawable.Drawable;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.MyApplication;

import androidx.appcompat.content.res.AppCompatResources;

import java.io.Serializable;

import files.FileNames;

public class Study_material_file implements Serializable {
    /**
     * file_format is compared to these constants with equals and switch, so a match must be exact
     * and case-sensitive.
     */
    public static final String PRESENTATION = "PRESENTATION";
    public static final String QUESTION = "QUESTION";
    public static final String FOLDER = "FOLDER";
    public static final String FILE = "FILE";
    public static final String EXAM = "EXAM";
    public static final String ARTICLE = "ARTICLE";
    public static final String RESOURCE = "RESOURCE";


    int id;
    int study_material_id;
    int admin_id;
    int parent_folder_id;
    String title;
    String file_format;
    String link;
    String image = "";
    String updated_at;
    int premium;
    /**
     * Both default to 0. Study_material counts an exam as completed only when completed is 1.
     */
    int checked = 0;
    int completed = 0;

    public int getChecked() {
        return checked;
    }

    public int getCompleted() {
        return completed;
    }

    /**
     * Any format other than FILE gets a fixed icon, and a format matching no case falls back to
     * the folder icon. file_format must be non-null, because equals is called on it first.
     */
    public Drawable getDrawable() {
        if (!getFile_format().equals(FILE)) {
            switch (getFile_format()) {
                case QUESTION:
                    return AppCompatResources.getDrawable(MyApplication.getAppContext(), R.drawable.question);
                case EXAM:
                    return AppCompatResources.getDrawable(MyApplication.getAppContext(), R.drawable.test);
                case ARTICLE:
                    return AppCompatResources.getDrawable(MyApplication.getAppContext(), R.drawable.article);
                case Study_material_file.FOLDER:
                    return AppCompatResources.getDrawable(MyApplication.getAppContext(), R.drawable.folder);
                case Study_material_file.PRESENTATION:
                    return AppCompatResources.getDrawable(MyApplication.getAppContext(), R.drawable.presentation);
                case Study_material_file.RESOURCE:
                    return AppCompatResources.getDrawable(MyApplication.getAppContext(), R.drawable.resource);
                default:
                    return AppCompatResources.getDrawable(MyApplication.getAppContext(), R.drawable.folder);
            }
        } else {
            return getFileDrawable();
        }
    }

    /**
     * Lowercases the file name and looks for substrings in a fixed order: pdf, mp4, doc, ppt, mp3.
     * The first match wins, and no match gives the pdf icon. Example: "docs_intro.mp4" has no
     * "pdf", but it contains "mp4", so it gets the play icon before "doc" is checked.
     * "slides.pptx" gets the ppt icon.
     */
    public Drawable getFileDrawable() {
        String fileName = FileNames.getFileName(getLink());
        if (fileName.toLowerCase().contains("pdf")) {
            return AppCompatResources.getDrawable(MyApplication.getAppContext(), R.drawable.pdf);
        } else if (fileName.toLowerCase().contains("mp4")) {
            return AppCompatResources.getDrawable(MyApplication.getAppContext(), R.drawable.play);
        } else if (fileName.toLowerCase().contains("doc")) {
            return AppCompatResources.getDrawable(MyApplication.getAppContext(), R.drawable.doc);
        } else if (fileName.toLowerCase().contains("ppt")) {
            return AppCompatResources.getDrawable(MyApplication.getAppContext(), R.drawable.ppt);
        } else if (fileName.toLowerCase().contains("mp3")) {
            return AppCompatResources.getDrawable(MyApplication.getAppContext(), R.drawable.mp3);
        } else {
            return AppCompatResources.getDrawable(MyApplication.getAppContext(), R.drawable.pdf);

        }
    }

    public String getFile_format() {
        return file_format;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public int getParent_folder_id() {
        return parent_folder_id;
    }

    public int getPremium() {
        return premium;
    }

    public int getStudy_material_id() {
        return study_material_id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Uses the same substring order as getFileDrawable to pick a MIME type. Video and audio get
     * wildcard types, and a name matching none returns an empty string rather than null.
     */
    public String getType() {
        String fileName = FileNames.getFileName(getLink());
        if (fileName.toLowerCase().contains("pdf")) {
            return "application/pdf";
        } else if (fileName.toLowerCase().contains("mp4")) {
            return "video/*";
        } else if (fileName.toLowerCase().contains("doc")) {
            return "application/msword";
        } else if (fileName.toLowerCase().contains("ppt")) {
            return "application/vnd.ms-powerpoint";
        } else if (fileName.toLowerCase().contains("mp3")) {
            return "audio/*";
        } else {
            return "";

        }
    }

    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * True when the lowercased file name contains "mp4" anywhere. The result is a boxed Boolean.
     */
    public Boolean isVideo() {
        String fileName = FileNames.getFileName(getLink());
        return fileName.toLowerCase().contains("mp4");
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public void setFile_format(String file_format) {
        this.file_format = file_format;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setParent_folder_id(int parent_folder_id) {
        this.parent_folder_id = parent_folder_id;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }

    public void setStudy_material_id(int study_material_id) {
        this.study_material_id = study_material_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
