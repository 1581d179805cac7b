/*
 * Robolectric tests that drive StudyMaterialStore on the application context. Fixtures are written
 * as single-quoted JSON, mapped to model objects by Jackson, saved through the store's per-table
 * save methods and read back through its queries. saveMaterialContent fills material 1 with five
 * files (folder 13 holds file 14), two questions of file 11, one sub, three article blocks and one
 * slide, and most tests start from it. UserSession.currentUser is static state that purchase
 * status depends on, so it is cleared before every test.
 */
package com.renrebex.renrebex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.User;
import com.renrebex.renrebex.models.material.StudyMaterialSlide;
import com.renrebex.renrebex.models.material.Study_material;
import com.renrebex.renrebex.models.material.Study_material_article_block;
import com.renrebex.renrebex.models.material.Study_material_file;
import com.renrebex.renrebex.models.material.question.Study_material_question;
import com.renrebex.renrebex.models.material.question.Study_material_question_sub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.database.StudyMaterialStore;
import app.session.UserSession;

/** The local store as MyApplication opens it: saving a material's content, reading it back, purchase, delete, search. */
@RunWith(RobolectricTestRunner.class)
public class StudyMaterialStoreTest {
    /**
     * Unknown JSON properties are ignored, so a fixture field the model lacks does not fail the
     * read.
     */
    static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built when the field is initialised, so each test method's instance gets its own store
     * object over the same application context.
     */
    final StudyMaterialStore store = new StudyMaterialStore(context);

    /**
     * Each argument is one JSON object with single quotes standing for double quotes, and the
     * replace turns it into valid JSON before Jackson maps it. Because every apostrophe becomes a
     * quote, fixture text must not contain one. The list keeps the order of the arguments.
     */
    static <T> ArrayList<T> rows(Class<T> type, String... json) throws Exception {
        ArrayList<T> list = new ArrayList<>();
        for (String row : json) {
            list.add(MAPPER.readValue(row.replace('\'', '"'), type));
        }
        return list;
    }

    /**
     * Material 1 in space 3 at price 500; purchased is spliced in as a bare number, so material(1)
     * is the bought form and material(0) is not.
     */
    static Study_material material(int purchased) throws Exception {
        return rows(Study_material.class, "{'id':1,'study_space_id':3,'admin_id':7,'price':500,'purchased':" + purchased
                + ",'title':'Maths','description':'Algebra','image':'m.png'}").get(0);
    }

    /**
     * A file of material 1. Parent 0 puts it at the top level; otherwise parent is a FOLDER file's
     * id, as with 14 under 13. The link comes from the id, so id 10 gives f10.pdf.
     */
    static String file(int id, int parent, String title, String format) {
        return "{'id':" + id + ",'study_material_id':1,'parent_folder_id':" + parent + ",'title':'" + title
                + "','file_format':'" + format + "','link':'f" + id + ".pdf','updated_at':'2024-01-01 00:00:00'}";
    }

    /**
     * Every question belongs to file 11. A question with no picture gets the text null as its
     * image, and the image tests expect only q.png from questions.
     */
    static String question(int id, int order, String text, String image) {
        return "{'_id':" + id + ",'study_material_id':1,'study_material_file_id':11,'_order':" + order + ",'question':'" + text
                + "','options':'//A//yes//B//no','answer_index':1,'image':'" + image + "','text_format':'TEXT'}";
    }

    /**
     * Exactly one of fileId and questionId is non-zero: fileId ties the block to an article file,
     * questionId makes it a question's worked answer, as block(301, 0, 101, ...) does for question
     * 101.
     */
    static String block(int id, int fileId, int questionId, String body, String image) {
        return "{'_id':" + id + ",'study_material_id':1,'study_material_file_id':" + fileId + ",'study_material_question_id':"
                + questionId + ",'_order':1,'format':'TEXT','image_name':'" + image + "','text_body':'" + body + "','text_format':'TEXT'}";
    }

    /** What MaterialDownloadTask stores for one material, section by section. */
    void saveMaterialContent() throws Exception {
        // Saved unpurchased; the read-back test still expects isDownloaded, so a stored material
        // counts as downloaded.
        store.saveMaterial(material(0));
        store.saveFiles(rows(Study_material_file.class, file(10, 0, "Matrix notes", "ARTICLE"),
                file(11, 0, "Past questions", "QUESTION"), file(12, 0, "Slides", "PRESENTATION"),
                file(13, 0, "Unit 2", "FOLDER"), file(14, 13, "Deep notes", "ARTICLE")));
        // Question 100 has _order 2 and question 101 has _order 1, so a read that puts 101 first
        // is ordering by _order rather than by id.
        store.saveQuestions(rows(Study_material_question.class, question(100, 2, "What is a matrix?", "q.png"),
                question(101, 1, "Solve x", "null")));
        // The only sub, hung under question 101.
        store.saveQuestionSubs(rows(Study_material_question_sub.class,
                "{'_id':200,'study_material_id':1,'study_material_question_id':101,'_order':1,'text':'a matrix sub','image':'s.png'}"));
        // Block 302 sits in file 14 inside folder 13, so a search only reaches it by descending
        // into the folder.
        store.saveArticleBlocks(rows(Study_material_article_block.class, block(300, 10, 0, "The matrix rank", "a.png"),
                block(301, 0, 101, "matrix worked answer", "null"), block(302, 14, 0, "Deep matrix text", "null")));
        // One slide of presentation file 12.
        store.saveSlides(rows(StudyMaterialSlide.class,
                "{'id':400,'study_material_id':1,'study_material_file_id':12,'order':1,'title':'Intro','type':'TEXT'}"));
    }

    /**
     * Only the id is set, and the purchase checks need nothing more.
     */
    static User user(int id) {
        User user = new User();
        user.setId(id);
        return user;
    }

    /**
     * currentUser is static, so a user set in one test would leak into the next without this
     * reset.
     */
    @Before
    public void loggedOut() {
        UserSession.currentUser = null;
    }

    @Test
    public void savedMaterialReadsBackPerMaterialFileAndQuestion() throws Exception {
        saveMaterialContent();

        Study_material material = store.getAllMaterials().get(0);
        assertEquals("Maths", material.getTitle());
        assertTrue(material.isDownloaded());
        // Five counts file 14 too, so getFiles returns all of a material's files whatever folder
        // they are in.
        assertEquals(5, store.getFiles("1").size());
        assertEquals("Deep notes", store.getFilesInFolder("1", "13").get(0).getTitle());
        assertEquals("PRESENTATION", store.getFile("12").getFile_format());
        // Called with null for both trailing arguments; 101 comes first because its _order is 1.
        List<Study_material_question> questions = store.getQuestions("11", null, null);
        assertEquals(101, questions.get(0).get_id());
        assertEquals("a matrix sub", questions.get(0).getSubs().get(0).getText());
        assertEquals("What is a matrix?", store.getQuestion("100").getQuestion());
        // The arguments are file id, then question id, with "0" standing for none.
        assertEquals("The matrix rank", store.getArticleBlocksForQuestion("10", "0").get(0).getText_body());
        assertEquals("matrix worked answer", store.getArticleBlocksForQuestion("0", "101").get(0).getText_body());
        assertEquals("Intro", store.getSlides(12).get(0).getTitle());
    }

    @Test
    public void purchasedMaterialReadsBackAsPurchased() throws Exception {
        store.saveMaterial(material(0));
        // A resave with purchased 1 marks the stored row as bought.
        store.saveMaterial(material(1));

        Study_material fresh = material(0);
        // A fresh object parsed with purchased 0 takes its status from the stored row through the
        // context.
        fresh.setIsPurchased(context);
        assertTrue(fresh.isPurchased());
        // Once bought, the price status reads Purchased instead of a price.
        assertEquals("Purchased", store.getAllMaterials().get(0).getPriceStatus());
    }

    @Test
    public void deletedMaterialLeavesListAndContent() throws Exception {
        saveMaterialContent();

        store.deleteMaterial("1");

        assertTrue(store.getAllMaterials().isEmpty());
        // Deleting by id also removes the material's files, questions and blocks, not just its
        // list row.
        assertFalse(store.hasFiles("1"));
        assertTrue(store.getQuestions("11", null, null).isEmpty());
        assertTrue(store.getArticleBlocksForQuestion("10", "0").isEmpty());
    }

    @Test
    public void localSearchFindsFilesBlocksAndQuestions() throws Exception {
        saveMaterialContent();
        // The search appends into these static lists, so they are emptied first or results from
        // another test would remain.
        StudyMaterialState.articleBlocks = new ArrayList<>();
        StudyMaterialState.studyMaterialFiles = new ArrayList<>();
        StudyMaterialState.studyMaterialQuestions = new ArrayList<>();

        // Starts at folder "0", the top level, and recurses into folder 13.
        store.searchFilesRecursive("1", "0", "matrix");

        assertEquals("Matrix notes", StudyMaterialState.studyMaterialFiles.get(0).getTitle());
        // Question 101's own text has no "matrix", only its sub and its answer block do, so it is
        // found through those.
        assertEquals(List.of(100, 101), StudyMaterialState.studyMaterialQuestions.stream()
                .map(Study_material_question::get_id).sorted().collect(Collectors.toList()));
        List<String> bodies = StudyMaterialState.articleBlocks.stream()
                .map(Study_material_article_block::getText_body).collect(Collectors.toList());
        // Blocks found in an article file get a SEARCH RESULT header naming that file, while the
        // answer block 301 keeps its bare body.
        assertTrue(bodies.toString(), bodies.contains("SEARCH RESULT (FROM:Matrix notes)\n\nThe matrix rank"));
        assertTrue(bodies.toString(), bodies.contains("SEARCH RESULT (FROM:Deep notes)\n\nDeep matrix text"));
        assertTrue(bodies.toString(), bodies.contains("matrix worked answer"));
    }

    @Test
    public void purchaseIsKeptOnResaveAndBelongsToItsUser() throws Exception {
        store.saveMaterial(material(0));
        UserSession.currentUser = user(5);
        // Material 1 is bought while user 5 is logged in.
        store.saveMaterial(material(1));
        // A later resave with purchased 0 must not undo the purchase.
        store.saveMaterial(material(0));
        assertTrue(store.isPurchased("1"));

        // With nobody logged in, the same row reads as not purchased through both isPurchased and
        // getAllMaterials.
        UserSession.currentUser = null;
        assertFalse(store.isPurchased("1"));
        assertFalse(store.getAllMaterials().get(0).isPurchased());
    }

    @Test
    public void imageListsCoverQuestionsSubsAndBlocks() throws Exception {
        saveMaterialContent();

        // Images come from question 100, sub 200 and block 300. No "null" entries appear, and both
        // collectImages from the top folder and getAllImages give the same three.
        assertEquals(List.of("a.png", "q.png", "s.png"), store.collectImages("1", "0").stream().sorted().collect(Collectors.toList()));
        assertEquals(List.of("a.png", "q.png", "s.png"), store.getAllImages("1").stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void resetTablesEmptiesContentButKeepsMaterials() throws Exception {
        saveMaterialContent();

        // Clears the content tables but leaves the materials table.
        store.resetTables();

        assertTrue(store.getFiles("1").isEmpty());
        assertEquals("Maths", store.getAllMaterials().get(0).getTitle());
        // The emptied tables still take new rows.
        store.saveFiles(rows(Study_material_file.class, file(10, 0, "Matrix notes", "ARTICLE")));
        assertTrue(store.hasFiles("1"));
    }
}
