/*
 * Builds model objects for the exams tests from single-quoted JSON read by Jackson, writes quiz
 * and slide content into StudyMaterialStore, and sets the static StudyMaterialState that CBT reads
 * when it starts. Tests reach it only through static methods; the private constructor means it is
 * never instantiated. serverExam gives the exam object that handOver passes on, and the save
 * methods put content in the store before an activity opens.
 */
package com.renrebex.renrebex.exams;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.exam.Study_material_exam;
import com.renrebex.renrebex.models.material.StudyMaterialSlide;
import com.renrebex.renrebex.models.material.Study_material_article_block;
import com.renrebex.renrebex.models.material.question.Study_material_question;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.database.StudyMaterialStore;

/** Data for the exams tests, written (single quotes for double) as the app's models hold it. */
final class Fixture {
    /**
     * Keeps Jackson's default setting for unknown properties, unlike the store test's mapper.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private Fixture() {
    }

    /** The first view under root that shows this text. */
    static View withText(View root, String text) {
        // Depth-first and pre-order: a view is tested before its children, the whole text must
        // match exactly, and null comes back if nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The JSON must be an array. A parse failure becomes an AssertionError, so callers need no
     * checked exceptions and the test fails at once.
     */
    static <T> ArrayList<T> list(Class<T> type, String json) {
        try {
            return JSON.readValue(json.replace('\'', '"'), JSON.getTypeFactory().constructCollectionType(ArrayList.class, type));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * _order equals id, so questions sort by id. All of them belong to file 3, have the text null
     * as image and no subs. answer is 1-based over the //A//…//B//… options, so 2 picks Newton in
     * question 1.
     */
    static Study_material_question question(int id, String text, String options, int answer) {
        return list(Study_material_question.class, "[{'_id':" + id + ",'study_material_file_id':3,'_order':" + id
                + ",'answer_index':" + answer + ",'text_format':'TEXT','question':'" + text + "','options':'" + options
                + "','image':'null','subs':[]}]").get(0);
    }

    /** Three questions of file 3; the first has an explanation. */
    static void saveQuiz(Context context) {
        StudyMaterialStore store = new StudyMaterialStore(context);
        store.saveQuestions(new ArrayList<>(Arrays.asList(
                question(1, "What is the unit of force?", "//A//Joule//B//Newton//C//Watt", 2),
                question(2, "Which law is about inertia?", "//A//First//B//Second//C//Third", 1),
                question(3, "Which is a vector?", "//A//Mass//B//Time//C//Velocity", 3))));
        // File id 0 and question id 1 make block 5 the explanation of question 1.
        store.saveArticleBlocks(list(Study_material_article_block.class, "[{'_id':5,'study_material_file_id':0,"
                + "'study_material_question_id':1,'_order':1,'format':'TEXT','text_format':'TEXT','image_name':'',"
                + "'text_body':'One newton gives one kilogram 1 m/s2.'}]"));
    }

    /** Slide 1 (TEXT) flips to its block; slide 2 (QUESTION) is question 4 with three options. */
    static void saveSlides(Context context, String firstTitle, String secondTitle) {
        StudyMaterialStore store = new StudyMaterialStore(context);
        store.saveSlides(list(StudyMaterialSlide.class, "[{'id':1,'study_material_id':1,'study_material_file_id':4,'order':1,"
                + "'title':'" + firstTitle + "','type':'TEXT'},{'id':2,'study_material_id':1,'study_material_file_id':4,"
                + "'order':2,'title':'" + secondTitle + "','type':'QUESTION'}]"));
        // The slide id ties block 6 to slide 1, so the TEXT slide's back side shows it.
        store.saveArticleBlocks(list(Study_material_article_block.class, "[{'_id':6,'study_material_file_id':4,"
                + "'study_material_question_id':0,'study_material_slide_id':1,'_order':1,'format':'TEXT',"
                + "'text_format':'TEXT','image_name':'','text_body':'A force is a push or a pull.'}]"));
        Study_material_question question = question(4, "Which force pulls objects down?", "//A//Friction//B//Tension//C//Gravity", 3);
        // question() takes no slide id, so it is set afterwards to tie question 4 to slide 2.
        question.setStudy_material_slide_id(2);
        store.saveQuestions(new ArrayList<>(Arrays.asList(question)));
    }

    /** The server's exam PHY-T1 (id 1, three questions) as a saved copy would hold it, answered. */
    static Study_material_exam serverExam(int... answers) {
        ArrayList<Study_material_question> questions = new ArrayList<>(Arrays.asList(
                question(1, "What is the unit of force?", "//A//Joule//B//Newton//C//Watt", 2),
                question(2, "Which law says that action and reaction are equal and opposite?", "//A//The first law//B//The second law//C//The third law", 3),
                question(3, "Roughly how fast does a falling body speed up near the earth?", "//A//9.8//B//1.6//C//98", 1)));
        // Answers fill the questions in order, so at most three may be given, and questions
        // without one keep their parsed value.
        for (int i = 0; i < answers.length; i++) questions.get(i).setUser_answer_index(answers[i]);
        // Duration 1800000 ms is 30 minutes, and the far-off ending time keeps the exam open.
        Study_material_exam exam = list(Study_material_exam.class, "[{'id':1,'code':'PHY-T1','title':'Mechanics test',"
                + "'duration':1800000,'show_score':1,'allow_correction':1,'ending_time':'2099-12-31 23:59:59'}]").get(0);
        exam.setQuestions(questions);
        return exam;
    }

    /** The hand-over CBT reads, for one subject of the given questions and a time in ms. */
    static void handOver(String millis, Study_material_exam exam, ArrayList<Study_material_question> questions) {
        // keywords[1] carries the time in milliseconds as a string; index 0 is left empty.
        StudyMaterialState.keywords = new String[]{"", millis};
        StudyMaterialState.keywordList = new ArrayList<>(Arrays.asList("Physics"));
        StudyMaterialState.questionGroups = new ArrayList<>();
        // The caller's list is added as it is, so answers given in CBT show up in the caller's
        // question objects.
        StudyMaterialState.questionGroups.add(questions);
        // May be null, as in the first CbtTest test.
        StudyMaterialState.studyMaterialExam = exam;
    }
}
