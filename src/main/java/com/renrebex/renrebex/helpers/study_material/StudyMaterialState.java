/*
 * Process-wide static holder for the study material that is loaded now: its files, the current
 * file, its exam, questions and question groups, keywords and article blocks. Screens share these
 * values without passing them through intents. They last as long as the process, and nothing in
 * this class resets them. Every field starts null except questionGroups and colorCode.
 */
package com.renrebex.renrebex.helpers.study_material;

import com.renrebex.renrebex.models.exam.Study_material_exam;
import com.renrebex.renrebex.models.material.Study_material;
import com.renrebex.renrebex.models.material.Study_material_article_block;
import com.renrebex.renrebex.models.material.Study_material_file;
import com.renrebex.renrebex.models.material.question.Study_material_question;

import java.util.ArrayList;

public class StudyMaterialState {
    // Data
    public static ArrayList<String> keywordList;
    public static String [] keywords;
    public static ArrayList<Study_material_article_block> articleBlocks;

    public static Study_material_exam studyMaterialExam;
    public static ArrayList<Study_material_file> studyMaterialFiles;
    public static ArrayList<Study_material_question> studyMaterialQuestions;
    /**
     * Starts as an empty list, unlike the other collections, so callers can add groups without a
     * null check.
     */
    public static ArrayList<ArrayList<Study_material_question>> questionGroups = new ArrayList<>();
    public static Study_material studyMaterial;
    public static Study_material_file currentFile;
    public static String databasePassword;
    /**
     * Starts as "#000000" and is rewritten by StudyMaterialHelper.showDownloadMessage.
     */
    public static String colorCode = "#000000";
}
