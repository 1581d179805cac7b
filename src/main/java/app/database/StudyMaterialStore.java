/*
 * Stores and reads study-material content in an SQLCipher-encrypted database: materials, files,
 * slides, questions, sub-questions, headers and article blocks. It also builds image lists and
 * search results from that content. Reads go through one static connection, which openDatabase
 * must set before any query method runs. Each write opens its own writable connection with the
 * password held in StudyMaterialState and closes it afterwards. Bulk saves run a compiled REPLACE
 * statement inside a transaction, and queries over long id lists split them into batches of 500
 * for IN clauses. The search methods return nothing; they append to static lists in
 * StudyMaterialState and recurse through folder files.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import app.db.UserRepository;
import app.session.UserSession;

import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.Forum.Forum;
import com.renrebex.renrebex.models.material.StudyMaterialSlide;
import com.renrebex.renrebex.models.material.Study_material;
import com.renrebex.renrebex.models.material.Study_material_article_block;
import com.renrebex.renrebex.models.material.Study_material_file;
import com.renrebex.renrebex.models.material.question.Study_material_question;
import com.renrebex.renrebex.models.material.question.Study_material_question_header;
import com.renrebex.renrebex.models.material.question.Study_material_question_sub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

// study-material database layer.
public class StudyMaterialStore {

    /**
     * Kept for opening helpers, for UserRepository and for the model methods that take a Context.
     */
    Context context;
    /**
     * Every open or reset replaces this with a new helper, so it only holds the one made by the
     * latest call.
     */
    AppDatabaseHelper dbHelper;
    /**
     * Static, so every instance shares the read connection set by the last openDatabase call. It
     * stays null until then, and every query method that goes through readDatabase needs it set.
     */
    static SQLiteDatabase currentDatabase;

    public StudyMaterialStore(Context context) {
        this.context = context;
    }

    /**
     * Hands back the shared connection without opening anything, so it returns null if
     * openDatabase has not run yet.
     */
    public SQLiteDatabase readDatabase() {
        return currentDatabase;
    }

    /**
     * Each call builds a fresh helper and opens a writable connection with the current
     * StudyMaterialState password. The caller owns the returned connection, and the save and
     * delete methods close it when they are done.
     */
    public SQLiteDatabase openWritableDatabase() {
        Log.e("getWritableDb: ", "opening writable database");
        dbHelper = new AppDatabaseHelper(context);
        return dbHelper.getWritableDatabase(StudyMaterialState.databasePassword);
    }

    public void openDatabase() {
        // SQLCipher must load its native libraries before a database can be opened, which is why
        // this runs before the helper is created.
        SQLiteDatabase.loadLibs(context);
        dbHelper = new AppDatabaseHelper(context);
        // The readable connection is stored statically and never closed here, so later reads reuse
        // it across instances.
        currentDatabase = dbHelper.getReadableDatabase(StudyMaterialState.databasePassword);
    }

    public void resetCode() {
        // Replaces the stored password with a fixed literal, so later opens use that value instead
        // of the one set before.
        StudyMaterialState.databasePassword = "Enter Code";
    }

    /**
     * Drops six content tables and then asks a fresh helper to create tables on the same writable
     * connection. study_materials and study_material_slides are not in the drop list, so the drop
     * step keeps their rows.
     */
    public void resetTables() {
        final String DROP_SPACES_TABLE = "DROP TABLE IF EXISTS study_spaces";
        final String DROP_ARTICLE_BLOCKS_TABLE = "DROP TABLE IF EXISTS study_material_article_blocks";
        final String DROP_QUESTION_SUBS_TABLE = "DROP TABLE IF EXISTS study_material_question_subs";
        final String DROP_QUESTIONS_TABLE = "DROP TABLE IF EXISTS study_material_questions";
        final String DROP_QUESTION_HEADERS_TABLE = "DROP TABLE IF EXISTS study_material_question_headers";
        final String DROP_FILES_TABLE = "DROP TABLE IF EXISTS study_material_files";
        SQLiteDatabase mDb = openWritableDatabase();
        mDb.execSQL(DROP_SPACES_TABLE);
        mDb.execSQL(DROP_ARTICLE_BLOCKS_TABLE);
        mDb.execSQL(DROP_QUESTION_SUBS_TABLE);
        mDb.execSQL(DROP_QUESTIONS_TABLE);
        mDb.execSQL(DROP_QUESTION_HEADERS_TABLE);
        mDb.execSQL(DROP_FILES_TABLE);
        dbHelper = new AppDatabaseHelper(context);
        // Runs on the connection opened above, so the drops and the creation happen on one
        // connection; this method does not close it.
        dbHelper.createTables(mDb);
    }

    /**
     * Writes a batch of questions in one transaction with REPLACE INTO. When a row's primary key
     * already exists, SQLite deletes that row and inserts the new values instead of failing on a
     * conflict.
     */
    public void saveQuestions(ArrayList<Study_material_question> question_data) {
        SQLiteDatabase db = openWritableDatabase();
        try {
            db.beginTransaction();
            // Compiled once and reused for every row. The ten placeholders follow the column list
            // in order, so bind index 1 is _id and index 10 is study_material_slide_id.
            SQLiteStatement stmt = db.compileStatement("REPLACE INTO study_material_questions(_id,study_material_file_id,_order,answer_index,text_format," +
                    "question,options,image,study_material_id,study_material_slide_id)" +
                    "VALUES (?,?,?,?,?,?,?,?,?,?)");
            for (Study_material_question question : question_data) {
                // Resets all ten slots before the next row's values are bound.
                stmt.clearBindings();
                stmt.bindLong(1, question.get_id());
                stmt.bindLong(2, question.getStudy_material_file_id());
                stmt.bindLong(3, question.get_order());
                stmt.bindLong(4, question.getAnswer_index());
                // bindString rejects null, so a null text getter throws here. The catch rethrows
                // and endTransaction then rolls back the whole batch.
                stmt.bindString(5, question.getText_format());
                stmt.bindString(6, question.getQuestion());
                stmt.bindString(7, question.getOptions());
                stmt.bindString(8, question.getImage());
                stmt.bindLong(9, question.getStudy_material_id());
                stmt.bindLong(10, question.getStudy_material_slide_id());
                stmt.executeInsert();
            }
            // Marks the transaction for commit only after every row is inserted. If any row
            // throws, this line is skipped and endTransaction undoes the earlier rows too.
            db.setTransactionSuccessful();
        } catch (Exception caught) {
            Log.w("Exception", caught);
            // Rethrown after logging so the caller sees the failure; the finally block still runs
            // first.
            throw caught;
        } finally {
            // Commits if the transaction was marked successful and rolls back otherwise; the
            // writable connection is then closed before returning or rethrowing.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Same transactional REPLACE pattern as saveQuestions, for sub-question rows keyed by _id and
     * linked to a question through study_material_question_id.
     */
    public void saveQuestionSubs(ArrayList<Study_material_question_sub> questions_data) {
        SQLiteDatabase db = openWritableDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement("REPLACE INTO study_material_question_subs(_id,study_material_id,study_material_question_id,_order,text,image)" +
                    "VALUES (?,?,?,?,?,?)");
            for (Study_material_question_sub question : questions_data) {
                stmt.clearBindings();
                stmt.bindLong(1, question.get_id());
                stmt.bindLong(2, question.getStudy_material_id());
                stmt.bindLong(3, question.getStudy_material_question_id());
                stmt.bindLong(4, question.get_order());
                stmt.bindString(5, question.getText());
                stmt.bindString(6, question.getImage());
                stmt.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (Exception caught) {
            Log.w("Exception", caught);
            throw caught;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Same transactional REPLACE pattern for headers; each header row is tied to both a material
     * id and a file id.
     */
    public void saveQuestionHeaders(ArrayList<Study_material_question_header> headers_data) {
        SQLiteDatabase db = openWritableDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement("REPLACE INTO study_material_question_headers(_id,study_material_id,study_material_file_id,header)" +
                    "VALUES (?,?,?,?)");
            for (Study_material_question_header header : headers_data) {
                stmt.clearBindings();
                stmt.bindLong(1, header.get_id());
                stmt.bindLong(2, header.getStudy_material_id());
                stmt.bindLong(3, header.getStudy_material_file_id());
                stmt.bindString(4, header.getHeader());
                stmt.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (Exception caught) {
            Log.w("Exception", caught);
            throw caught;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Same pattern for file rows. The folder_format column receives getFile_format, and
     * parent_folder_id places the file under a folder file of the same material, which the folder
     * walks below depend on.
     */
    public void saveFiles(ArrayList<Study_material_file> files_data) {
        SQLiteDatabase db = openWritableDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement("REPLACE INTO study_material_files(_id,study_material_id,parent_folder_id,title,folder_format,link,premium,updated_at,completed,image)" +
                    "VALUES (?,?,?,?,?,?,?,?,?,?)");
            for (Study_material_file file : files_data) {
                stmt.clearBindings();
                stmt.bindLong(1, file.getId());
                stmt.bindLong(2, file.getStudy_material_id());
                stmt.bindLong(3, file.getParent_folder_id());
                stmt.bindString(4, file.getTitle());
                stmt.bindString(5, file.getFile_format());
                stmt.bindString(6, file.getLink());
                stmt.bindLong(7, file.getPremium());
                stmt.bindString(8, file.getUpdated_at());
                stmt.bindLong(9, file.getCompleted());
                stmt.bindString(10, file.getImage());
                stmt.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (Exception caught) {
            Log.w("Exception", caught);
            throw caught;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Same pattern for article blocks. A block links to a file, a question and a slide through
     * three id columns, and later queries select on each of them separately.
     */
    public void saveArticleBlocks(ArrayList<Study_material_article_block> blocks_data) {
        SQLiteDatabase db = openWritableDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement("REPLACE INTO study_material_article_blocks(_id,study_material_file_id,study_material_question_id,_order,format,image_name,text_format,text_body,study_material_id,study_material_slide_id)" +
                    "VALUES (?,?,?,?,?,?,?,?,?,?)");
            for (Study_material_article_block block : blocks_data) {
                stmt.clearBindings();
                stmt.bindLong(1, block.get_id());
                stmt.bindLong(2, block.getStudy_material_file_id());
                stmt.bindLong(3, block.getStudy_material_question_id());
                stmt.bindLong(4, block.get_order());
                stmt.bindString(5, block.getFormat());
                stmt.bindString(6, block.getImage_name());
                stmt.bindString(7, block.getText_format());
                stmt.bindString(8, block.getText_body());
                stmt.bindLong(9, block.getStudy_material_id());
                stmt.bindLong(10, block.getStudy_material_slide_id());
                stmt.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (Exception caught) {
            Log.w("Exception", caught);
            throw caught;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Same pattern for slides, except that the catch logs only the exception message before
     * rethrowing.
     */
    public void saveSlides(ArrayList<StudyMaterialSlide> slides_data) {
        SQLiteDatabase db = openWritableDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement("REPLACE INTO study_material_slides(_id, study_material_id, study_material_file_id, _order, title, type)" +
                    "VALUES (?, ?, ?, ?, ?, ?)");
            for (StudyMaterialSlide slide : slides_data) {
                stmt.clearBindings();
                stmt.bindLong(1, slide.getId());
                stmt.bindLong(2, slide.getStudy_material_id());
                stmt.bindLong(3, slide.getStudy_material_file_id());
                stmt.bindLong(4, slide.getOrder());
                stmt.bindString(5, slide.getTitle());
                stmt.bindString(6, slide.getType());
                stmt.executeInsert();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            throw e;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * For each material, saves the material row and then its admin user through UserRepository.
     * Every saveMaterial call has its own connection and transaction, so materials saved before a
     * failure stay saved.
     */
    public void saveMaterials(ArrayList<Study_material> materials_data) {
        UserRepository userRepository = new UserRepository(context);
        for (Study_material study_material : materials_data) {
            saveMaterial(study_material);
            // Runs even when saveMaterial hit an exception, because saveMaterial logs the error
            // and does not rethrow it.
            userRepository.saveUser(study_material.getAdmin());
        }
    }

    /**
     * Saves one material row for the current session user and keeps any purchase already recorded
     * locally.
     */
    public void saveMaterial(Study_material study_material) {
        // Read through the shared read connection before the writable one is opened, so
        // openDatabase must already have run.
        ArrayList<Integer> ids = getPurchasedMaterialIds();
        SQLiteDatabase db = openWritableDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement("REPLACE INTO study_materials(_id,title,description,purchased,price,image,admin_id,study_space_id,deleted,user_id)" +
                    "VALUES (?,?,?,?,?,?,?,?,?,?)");
            stmt.bindLong(1, study_material.getId());
            stmt.bindString(2, study_material.getTitle());
            stmt.bindString(3, study_material.getDescription());
            // Keeps a local purchase: if this user already has the material marked purchased, 1 is
            // written whatever the incoming value. For example, if the stored row for id 7 has
            // purchased 1 and the incoming object has 0, 1 is bound. With no stored purchase, the
            // incoming value is used.
            if (ids.contains(study_material.getId())) {
                stmt.bindLong(4, 1);
            } else {
                stmt.bindLong(4, study_material.getPurchased());
            }
            stmt.bindLong(5, study_material.getPrice());
            stmt.bindString(6, study_material.getImage());
            stmt.bindLong(7, study_material.getAdmin_id());
            stmt.bindLong(8, study_material.getStudy_space_id());
            stmt.bindLong(9, study_material.getDeleted());
            // Every row is stamped with the session user id, or 0 when there is none. Later reads
            // filter on this column, so rows saved under another id are not listed for this user.
            stmt.bindLong(10, UserSession.getUserIdOrDefault(0));
            stmt.executeInsert();
            db.setTransactionSuccessful();
        } catch (Exception caught) {
            // Unlike the bulk saves, this only logs the error and does not rethrow it. The caller
            // carries on, and endTransaction rolls back the row.
            Log.w("Exception", caught);
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Both values are bound as parameters. The connection is closed right after this single
     * update, which runs without a transaction.
     */
    public void updatePrice(String material_id, String price) {
        SQLiteDatabase mDb = openWritableDatabase();
        mDb.execSQL("UPDATE study_materials SET price = ? WHERE _id = ?;", new Object[]{price, material_id});
        mDb.close();
    }

    /**
     * Returns one question's subs with id, order, text and image only. No ORDER BY is given, so
     * the rows come in whatever order SQLite returns, and the list is empty when there are none.
     */
    public ArrayList<Study_material_question_sub> getQuestionSubs(String qid) {
        ArrayList<Study_material_question_sub> elements = new ArrayList<>();
        Cursor cursor = readDatabase().query("study_material_question_subs", new String[]{"_id", "_order", "text", "image"},
                "study_material_question_id = ?", new String[]{qid}, null, null, null);
        // moveToFirst returns false on an empty cursor, so the loop is skipped and an empty list
        // is returned.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Study_material_question_sub this_question = new Study_material_question_sub();
                this_question.set_id(cursor.getInt(0));
                this_question.set_order(cursor.getInt(1));
                this_question.setText(cursor.getString(2));
                this_question.setImage(cursor.getString(3));
                elements.add(this_question);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return elements;
    }

    /**
     * Loads the questions of a file with their subs filled in. order and limit are passed straight
     * into the query as the ORDER BY and LIMIT text, not as bound values.
     */
    public ArrayList<Study_material_question> getQuestions(String fid, String order, String limit) {
        ArrayList<Study_material_question> elements = new ArrayList<>();
        SQLiteDatabase db = readDatabase();
        // A null order falls back to the _order column, and a null limit leaves the query without
        // a limit.
        if (order == null) {
            order = "_order";
        }
        // Only seven columns are read, so the file, material and slide ids of each result keep the
        // defaults of a new object.
        Cursor cursor = db.query("study_material_questions", new String[]{"_id", "_order", "answer_index", "question", "text_format", "options", "image"},
                "study_material_file_id = ?", new String[]{fid}, null, null, order, limit);

        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                Study_material_question this_question = new Study_material_question();
                this_question.set_id(cursor.getInt(0));
                this_question.set_order(cursor.getInt(1));
                this_question.setAnswer_index(cursor.getInt(2));
                this_question.setQuestion(cursor.getString(3));
                this_question.setText_format(cursor.getString(4));
                this_question.setOptions(cursor.getString(5));
                this_question.setImage(cursor.getString(6));
                this_question.set_has_article_block(context);
                // Each question runs one more query for its subs, so a file with N questions costs
                // N queries on top of this one.
                this_question.setSubs(getQuestionSubs(String.valueOf(this_question.get_id())));
                elements.add(this_question);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return elements;
    }

    /**
     * Returns the first question linked to the slide, or null if there is none. With LIMIT 1 and
     * no ORDER BY, SQLite decides which row comes first when a slide has several.
     */
    public Study_material_question getFirstQuestionOfSlide(int slideId) {
        SQLiteDatabase db = readDatabase();
        Cursor cursor = db.query(
                "study_material_questions",
                new String[]{"_id", "_order", "answer_index", "question", "text_format", "options", "image"},
                "study_material_slide_id = ?",
                new String[]{String.valueOf(slideId)},
                null, null, null,
                "1"
        );

        Study_material_question question = null;
        if (cursor.moveToFirst()) {
            question = new Study_material_question();
            question.set_id(cursor.getInt(0));
            question.set_order(cursor.getInt(1));
            question.setAnswer_index(cursor.getInt(2));
            question.setQuestion(cursor.getString(3));
            question.setText_format(cursor.getString(4));
            question.setOptions(cursor.getString(5));
            question.setImage(cursor.getString(6));
            question.set_has_article_block(context);
            question.setSubs(getQuestionSubs(String.valueOf(question.get_id())));
        }
        cursor.close();
        return question;
    }

    /**
     * Returns the ids of materials marked purchased = 1 for the session user (0 when there is
     * none); saveMaterial uses this list to keep purchase flags.
     */
    public ArrayList<Integer> getPurchasedMaterialIds() {
        ArrayList<Integer> elements = new ArrayList<Integer>();
        Cursor cursor = readDatabase().query("study_materials", new String[]{"_id"}, "purchased = ? AND user_id = ?", new String[]{"1", String.valueOf(UserSession.getUserIdOrDefault(0))}, null, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                elements.add(cursor.getInt(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return elements;
    }

    /**
     * Returns non-deleted materials only, so rows soft-deleted by deleteMaterial are hidden.
     */
    public ArrayList<Study_material> getAllMaterials() {
        return queryMaterials("deleted = ?", new String[]{"0"});
    }

    public ArrayList<Study_material> getMaterialsInSpace(int space_id) {
        // A space id of 0 means no space filter, so every non-deleted material is returned.
        if (space_id == 0) {
            return getAllMaterials();
        }
        return queryMaterials("study_space_id = ? AND deleted = ?", new String[]{String.valueOf(space_id), "0"});
    }

    /**
     * Builds material objects from the rows matching the selection and keeps only those whose
     * user_id equals the session user.
     */
    private ArrayList<Study_material> queryMaterials(String selection, String[] selectionArgs) {
        ArrayList<Study_material> elements = new ArrayList<Study_material>();
        Cursor cursor = readDatabase().query("study_materials", new String[]{"_id", "admin_id", "study_space_id", "title", "description", "image", "price", "purchased", "user_id"}, selection, selectionArgs, null, null, null);
        // Walks the cursor from the last row back to the first, so results come out in reverse of
        // query order. On an empty cursor moveToLast fails, the position stays before the first
        // row, and the loop does not run.
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
            // The user filter runs here in Java rather than in the SQL, so rows of other users are
            // still read and then skipped.
            if (UserSession.getUserIdOrDefault(0) == cursor.getInt(8)) {
                Study_material material = new Study_material();
                material.setId(cursor.getInt(0));
                material.setAdmin_id(cursor.getInt(1));
                material.setStudy_space_id(cursor.getInt(2));
                material.setTitle(cursor.getString(3));
                material.setDescription(cursor.getString(4));
                material.setImage(cursor.getString(5));
                material.setPrice(cursor.getInt(6));
                material.setPurchased(cursor.getInt(7));
                // Each kept material makes one UserRepository lookup for its admin, one extra
                // query per material.
                material.setAdmin(new UserRepository(context).getUser(material.getAdmin_id()));
                material.setDownloaded(context);
                elements.add(material);
            }
            cursor.moveToPrevious();
        }

        cursor.close();
        return elements;
    }

    /**
     * Returns a file's slides sorted by _order, or an empty list when the file has none.
     */
    public ArrayList<StudyMaterialSlide> getSlides(int material_file_id) {
        ArrayList<StudyMaterialSlide> slides = new ArrayList<>();
        Cursor cursor = readDatabase().query(
                "study_material_slides",
                new String[]{"_id", "study_material_id", "study_material_file_id", "_order", "title", "type"},
                "study_material_file_id = ?",
                new String[]{String.valueOf(material_file_id)},
                null, null,
                "_order", null
        );

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                StudyMaterialSlide slide = new StudyMaterialSlide();
                slide.setId(cursor.getInt(0));
                slide.setStudy_material_id(cursor.getInt(1));
                slide.setStudy_material_file_id(cursor.getInt(2));
                slide.setOrder(cursor.getInt(3));
                slide.setTitle(cursor.getString(4));
                slide.setType(cursor.getString(5));
                slides.add(slide);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return slides;
    }

    /**
     * Returns the blocks that match both the file id and the question id, sorted by _order.
     * searchArticleBlocks calls this with file id "0" to get a question's own blocks.
     */
    public ArrayList<Study_material_article_block> getArticleBlocksForQuestion(String fid, String qid) {
        ArrayList<Study_material_article_block> elements = new ArrayList<>();
        Cursor cursor = readDatabase().query("study_material_article_blocks", new String[]{"_id", "_order", "format", "image_name", "text_format", "text_body"}, "study_material_file_id = ? AND study_material_question_id = ?", new String[]{fid, qid}, null, null, "_order");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Study_material_article_block this_block = new Study_material_article_block();
                this_block.set_id(cursor.getInt(0));
                this_block.set_order(cursor.getInt(1));
                this_block.setFormat(cursor.getString(2));
                this_block.setImage_name(cursor.getString(3));
                this_block.setText_format(cursor.getString(4));
                this_block.setText_body(cursor.getString(5));
                elements.add(this_block);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return elements;
    }

    /**
     * Same columns and sorting, selected by slide id alone.
     */
    public ArrayList<Study_material_article_block> getArticleBlocksForSlide(int slide_id) {
        ArrayList<Study_material_article_block> elements = new ArrayList<>();
        Cursor cursor = readDatabase().query("study_material_article_blocks", new String[]{"_id", "_order", "format", "image_name", "text_format", "text_body"}, "study_material_slide_id = ?", new String[]{String.valueOf(slide_id)}, null, null, "_order");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Study_material_article_block this_block = new Study_material_article_block();
                this_block.set_id(cursor.getInt(0));
                this_block.set_order(cursor.getInt(1));
                this_block.setFormat(cursor.getString(2));
                this_block.setImage_name(cursor.getString(3));
                this_block.setText_format(cursor.getString(4));
                this_block.setText_body(cursor.getString(5));
                elements.add(this_block);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return elements;
    }

    /**
     * Lists a material's files sorted by title. It does not read parent folder, checked or image,
     * which getFilesInFolder does read.
     */
    public ArrayList<Study_material_file> getFiles(String mid) {
        ArrayList<Study_material_file> elements = new ArrayList<>();
        Cursor cursor = readDatabase().query("study_material_files", new String[]{"_id", "study_material_id", "title", "folder_format", "link", "premium", "updated_at", "completed"}, "study_material_id = ?", new String[]{mid}, null, null, "title");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Study_material_file this_file = new Study_material_file();
                this_file.setId(cursor.getInt(0));
                this_file.setStudy_material_id(cursor.getInt(1));
                this_file.setTitle(cursor.getString(2));
                this_file.setFile_format(cursor.getString(3));
                this_file.setLink(cursor.getString(4));
                this_file.setPremium(cursor.getInt(5));
                this_file.setUpdated_at(cursor.getString(6));
                this_file.setCompleted(cursor.getInt(7));
                // Only logs the completed value of EXAM files; it does not change the result.
                if (this_file.getFile_format().equals("EXAM")) {
                    Log.e("getFiles: ", String.valueOf(this_file.getCompleted()));
                }
                elements.add(this_file);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return elements;
    }

    /**
     * Lists the direct children of one folder in a material, sorted by title. collectImages and
     * searchFilesRecursive use it to walk the folder tree one level at a time.
     */
    public ArrayList<Study_material_file> getFilesInFolder(String mid, String folder_id) {
        ArrayList<Study_material_file> elements = new ArrayList<>();
        Cursor cursor = readDatabase().query("study_material_files", new String[]{"_id", "study_material_id", "title", "folder_format", "link", "premium", "updated_at", "completed", "checked", "image"}, "study_material_id = ? AND parent_folder_id = ?", new String[]{mid, folder_id}, null, null, "title");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Study_material_file this_file = new Study_material_file();
                this_file.setId(cursor.getInt(0));
                this_file.setStudy_material_id(cursor.getInt(1));
                this_file.setTitle(cursor.getString(2));
                this_file.setFile_format(cursor.getString(3));
                this_file.setLink(cursor.getString(4));
                this_file.setPremium(cursor.getInt(5));
                this_file.setUpdated_at(cursor.getString(6));
                this_file.setCompleted(cursor.getInt(7));
                this_file.setChecked(cursor.getInt(8));
                this_file.setImage(cursor.getString(9));
                elements.add(this_file);
                cursor.moveToNext();
            }

        }
        cursor.close();
        return elements;
    }

    /**
     * Loads one file by id through columns looked up by name. When no row matches, a new empty
     * object comes back instead of null, so callers get default field values.
     */
    public Study_material_file getFile(String id) {
        SQLiteDatabase db = readDatabase();
        Study_material_file this_file = new Study_material_file();
        Cursor cursor_ = db.rawQuery("SELECT " + TextUtils.join(", ", new String[]
                {"_id", "title", "folder_format", "link", "premium", "completed", "updated_at", "image"})
                + " FROM study_material_files WHERE _id = ? LIMIT 1", new String[]{id});
        if (cursor_.moveToFirst()) {
            this_file.setId(cursor_.getInt(cursor_.getColumnIndexOrThrow("_id")));
            this_file.setTitle(cursor_.getString(cursor_.getColumnIndexOrThrow("title")));
            this_file.setFile_format(cursor_.getString(cursor_.getColumnIndexOrThrow("folder_format")));
            this_file.setLink(cursor_.getString(cursor_.getColumnIndexOrThrow("link")));
            this_file.setPremium(cursor_.getInt(cursor_.getColumnIndexOrThrow("premium")));
            this_file.setCompleted(cursor_.getInt(cursor_.getColumnIndexOrThrow("completed")));
            this_file.setUpdated_at(cursor_.getString(cursor_.getColumnIndexOrThrow("updated_at")));
            this_file.setImage(cursor_.getString(cursor_.getColumnIndexOrThrow("image")));
        }
        cursor_.close();
        return this_file;
    }

    /**
     * Loads one question by id with its subs. Like getFile, it returns a fresh empty object, not
     * null, when the id is missing; the search methods call getters on the result straight away.
     */
    public Study_material_question getQuestion(String qid) {
        SQLiteDatabase db = readDatabase();
        Study_material_question this_question = new Study_material_question();
        Cursor cursor_ = db.rawQuery("SELECT _id, study_material_slide_id, _order, question, options, "
                + "answer_index, image, text_format FROM study_material_questions WHERE _id = ? LIMIT 1", new String[]{String.valueOf(qid)});
        if (cursor_.moveToFirst()) {
            this_question.set_id(cursor_.getInt(cursor_.getColumnIndexOrThrow("_id")));
            this_question.setStudy_material_slide_id(cursor_.getInt(cursor_.getColumnIndexOrThrow("study_material_slide_id")));
            this_question.set_order(cursor_.getInt(cursor_.getColumnIndexOrThrow("_order")));
            this_question.setQuestion(cursor_.getString(cursor_.getColumnIndexOrThrow("question")));
            this_question.setOptions(cursor_.getString(cursor_.getColumnIndexOrThrow("options")));
            this_question.setAnswer_index(cursor_.getInt(cursor_.getColumnIndexOrThrow("answer_index")));
            this_question.setImage(cursor_.getString(cursor_.getColumnIndexOrThrow("image")));
            this_question.setText_format(cursor_.getString(cursor_.getColumnIndexOrThrow("text_format")));
            this_question.set_has_article_block(context);
            this_question.setSubs(getQuestionSubs(String.valueOf(this_question.get_id())));
        }
        cursor_.close();
        return this_question;
    }

    /**
     * Makes one Forum per material from getAllMaterials, copying only title and id. The forums
     * therefore follow the same user and deleted filters and the same reversed order.
     */
    public ArrayList<Forum> getForums() {
        ArrayList<Forum> forums = new ArrayList<>();
        ArrayList<Study_material> study_materials = getAllMaterials();
        for (int a = 0; a < study_materials.size(); a += 1) {
            Forum new_forum = new Forum();
            Study_material m = study_materials.get(a);
            new_forum.setTitle(m.getTitle());
            new_forum.setStudy_material_id(m.getId());
            forums.add(new_forum);
        }
        return forums;
    }

    /**
     * Returns the file's first header, or null when it has none; only the header text is set on
     * the result.
     */
    public Study_material_question_header getQuestionHeader(String fid) {
        Cursor cursor = readDatabase().query("study_material_question_headers", new String[]{"header"}, "study_material_file_id = ?", new String[]{fid}, null, null, null, "1");
        Study_material_question_header header = null;
        if (cursor.moveToFirst()) {
            header = new Study_material_question_header();
            header.setHeader(cursor.getString(0));
        }
        return header;
    }

    /**
     * True only when a row with this id exists for the session user and its purchased value is
     * exactly 1. A missing row or any other value gives false.
     */
    public boolean isPurchased(String study_material_id) {
        Cursor cursor = readDatabase().query("study_materials", new String[]{"_id", "purchased"}, "_id = ? AND user_id = ?", new String[]{study_material_id, String.valueOf(UserSession.getUserIdOrDefault(0))}, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        } else if (cursor.getInt(1) == 1) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Looks only at the first question row returned for the file. It gives true when that row's
     * options text is anything but the literal string "null", and false when it is "null" or the
     * file has no questions.
     */
    public boolean hasQuestionOptions(String fid) {
        Cursor cursor = readDatabase().query("study_material_questions", new String[]{"options"}, "study_material_file_id = ?", new String[]{fid}, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        } else if (!cursor.getString(0).equals("null")) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * True as soon as the material has at least one file row.
     */
    public boolean hasFiles(String material_id) {
        Cursor cursor = readDatabase().query("study_material_files", new String[]{"study_material_id"}, "study_material_id = ?", new String[]{material_id}, null, null, null);
        if (cursor.moveToFirst()) {
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    public boolean isAccessible(String material_id) {
        return true;
    }

    /**
     * Counts a file's question rows by running the select and reading the cursor's row count.
     */
    public int countQuestionsInFile(String fid) {
        SQLiteDatabase db = readDatabase();
        Cursor cursor_ = db.query("study_material_questions", new String[]{"_id"}, "study_material_file_id = ?", new String[]{fid}, null, null, null);
        return cursor_.getCount();
    }

    /**
     * Builds n comma-separated placeholders for an IN clause; for example, n = 3 gives "?,?,?" in
     * a builder sized 3*2-1 = 5. n must be at least 1, because for 0 the capacity is -1 and the
     * StringBuilder constructor throws. That is why callers here check that their lists are not
     * empty first.
     */
    public String buildPlaceholders(int n) {
        StringBuilder sb = new StringBuilder(n * 2 - 1);
        sb.append("?");
        for (int a = 1; a < n; a += 1) {
            sb.append(",?");
        }
        return sb.toString();
    }

    /**
     * Collects usable image names of all questions in a material, using the connection passed in.
     * Values that are null, the literal text "null" or blank after trimming are skipped.
     */
    public ArrayList<String> getQuestionImages(String study_material_id, SQLiteDatabase db) {
        ArrayList<String> images = new ArrayList<>();
        Cursor cursor = db.query("study_material_questions", new String[]{"image"}, "study_material_id = ?", new String[]{study_material_id}, null, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                if (cursor.getString(0) != null && !cursor.getString(0).equals("null") && !cursor.getString(0).trim().equals("")) {
                    images.add(cursor.getString(0));
                }
                cursor.moveToNext();
            }

        }
        return images;
    }

    /**
     * Gathers images for a set of question files: question images first, then images of those
     * questions' subs, then article blocks linked by question id. Duplicates are kept.
     */
    public ArrayList<String> getQuestionImagesForFiles(ArrayList<String> study_material_file_ids) {
        SQLiteDatabase db = readDatabase();
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> question_ids = new ArrayList<>();

        // File ids are queried in batches of up to 500, so each IN clause has a bounded number of
        // placeholders.
        ArrayList<Integer> batch_offsets = getBatchOffsets(study_material_file_ids.size());


        Log.e("study_material_file_ids", String.valueOf(study_material_file_ids.size()));
        Log.e("split_variable_index", String.valueOf(batch_offsets.size()));
        // The offsets hold n+1 boundaries for n batches, so the loop stops one short of the end.
        // For example, 1200 ids give offsets [0, 500, 1000, 1200] and the sublists 0-500, 500-1000
        // and 1000-1200.
        for (int i = 0; i < batch_offsets.size() - 1; i += 1) {
            List<String> subList = study_material_file_ids.subList((batch_offsets.get(i)), (batch_offsets.get(i + 1)));
            String[] SUB_IDS = subList.toArray(new String[subList.size()]);

            // The whole IN list is bound, one argument per placeholder, so the ids are passed as
            // values and never become SQL text.
            Cursor cursor_ = db.rawQuery("SELECT image,_id FROM study_material_questions" +
                    " WHERE study_material_file_id IN (" + buildPlaceholders(SUB_IDS.length) + ")", SUB_IDS);
            if (cursor_.moveToFirst()) {
                while (!cursor_.isAfterLast()) {

                    // Every question id is collected, with or without an image, because subs and
                    // article blocks can carry images of their own.
                    question_ids.add(String.valueOf(cursor_.getInt(1)));
                    if (cursor_.getString(0) != null && !cursor_.getString(0).equals("null") && !cursor_.getString(0).trim().equals("")) {
                        images.add(cursor_.getString(0));
                    }
                    cursor_.moveToNext();
                }
            }
        }
        // Guarded so the batch queries below never get an empty id list.
        if (question_ids.size() > 0) {
            Log.e("Question", "ques");
            images.addAll(getSubImagesForQuestions(question_ids));
            // "question" selects the study_material_question_id column in getArticleImages.
            images.addAll(getArticleImages(question_ids, "question"));
        }
        return images;
    }

    /**
     * Returns usable images of the subs that belong to the given questions, batched in the same
     * way.
     */
    public ArrayList<String> getSubImagesForQuestions(ArrayList<String> question_ids) {
        SQLiteDatabase db = readDatabase();
        ArrayList<String> images = new ArrayList<>();
        ArrayList<Integer> batch_offsets = getBatchOffsets(question_ids.size());
        Log.e("doInBackground:", "");
        for (int i = 0; i < batch_offsets.size() - 1; i += 1) {
            List<String> subList = question_ids.subList((batch_offsets.get(i)), (batch_offsets.get(i + 1)));
            String[] SUB_IDS = subList.toArray(new String[subList.size()]);

            Cursor cursor_ = db.rawQuery("SELECT image,_id FROM study_material_question_subs" +
                    " WHERE study_material_question_id IN (" + buildPlaceholders(SUB_IDS.length) + ")", SUB_IDS);
            Log.e("doInBackground:", "");
            if (cursor_.moveToFirst()) {
                while (!cursor_.isAfterLast()) {
                    if (cursor_.getString(0) != null && !cursor_.getString(0).equals("null") && !cursor_.getString(0).trim().equals("")) {
                        images.add(cursor_.getString(0));
                    }
                    cursor_.moveToNext();
                }
            }
        }
        return images;
    }

    /**
     * Collects usable images of all subs of a material through the connection passed in.
     */
    public ArrayList<String> getSubImages(String mid, SQLiteDatabase db) {
        ArrayList<String> images = new ArrayList<>();
        Cursor cursor = db.query("study_material_question_subs", new String[]{"image"}, "study_material_id = ?", new String[]{mid}, null, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                if (cursor.getString(0) != null && !cursor.getString(0).equals("null") && !cursor.getString(0).trim().equals("")) {
                    images.add(cursor.getString(0));
                }
                cursor.moveToNext();
            }
        }
        return images;
    }

    /**
     * Collects usable file images of a material through the shared read connection.
     */
    public ArrayList<String> getFileImages(String mid) {
        ArrayList<String> images = new ArrayList<>();
        Cursor cursor = readDatabase().query("study_material_files", new String[]{"image"}, "study_material_id = ?", new String[]{mid}, null, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                if (cursor.getString(0) != null && !cursor.getString(0).equals("null") && !cursor.getString(0).trim().equals("")) {
                    images.add(cursor.getString(0));
                }
                cursor.moveToNext();
            }
        }
        return images;
    }

    /**
     * from names the link column: "question" queries study_material_question_id and "file" queries
     * study_material_file_id, so the ids must be of that kind. Usable image_name values are
     * returned, batched.
     */
    public ArrayList<String> getArticleImages(ArrayList<String> question_ids, String from) {
        Log.e("article ", "");
        SQLiteDatabase db = readDatabase();
        ArrayList<String> images = new ArrayList<>();
        ArrayList<Integer> batch_offsets = getBatchOffsets(question_ids.size());
        for (int i = 0; i < batch_offsets.size() - 1; i += 1) {
            List<String> subList = question_ids.subList((batch_offsets.get(i)), (batch_offsets.get(i + 1)));
            String[] SUB_IDS = subList.toArray(new String[subList.size()]);

            // from is joined into the column name rather than bound, because placeholders cannot
            // stand for column names. The callers pass only the literals "question" and "file".
            Cursor cursor_ = db.rawQuery("SELECT image_name,_id FROM study_material_article_blocks" +
                    " WHERE study_material_" + from + "_id IN (" + buildPlaceholders(SUB_IDS.length) + ")", SUB_IDS);
            if (cursor_.moveToFirst()) {
                while (!cursor_.isAfterLast()) {
                    if (cursor_.getString(0) != null && !cursor_.getString(0).equals("null") && !cursor_.getString(0).trim().equals("")) {
                        images.add(cursor_.getString(0));
                    }
                    cursor_.moveToNext();
                }
            }
        }
        return images;
    }

    /**
     * Splits size into batches of 500 as a list of boundaries that starts at 0 and ends at size.
     * For example, 500 gives [0, 500], 501 gives [0, 500, 501], and 0 gives [0, 0], a single empty
     * batch.
     */
    public ArrayList<Integer> getBatchOffsets(int size) {
        ArrayList<Integer> offsets = new ArrayList<>();
        offsets.add(0);
        int current = 500;
        while (current < size) {
            offsets.add(current);
            current += 500;
        }
        offsets.add(size);
        return offsets;
    }

    /**
     * Collects usable article-block images of a material through the connection passed in.
     */
    public ArrayList<String> getArticleImagesForMaterial(String mid, SQLiteDatabase db) {
        ArrayList<String> images = new ArrayList<>();
        Cursor cursor = db.query("study_material_article_blocks", new String[]{"image_name"}, "study_material_id = ?", new String[]{mid}, null, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                if (cursor.getString(0) != null && !cursor.getString(0).equals("null") && !cursor.getString(0).trim().equals("")) {
                    images.add(cursor.getString(0));
                }
                cursor.moveToNext();
            }
        }
        return images;
    }

    /**
     * Combines question, article-block and sub images of one material on the shared read
     * connection, in that order; file images are not included.
     */
    public ArrayList<String> getAllImages(String study_material_id) {
        SQLiteDatabase db = readDatabase();
        ArrayList<String> images = new ArrayList<>();
        images.addAll(getQuestionImages(study_material_id, db));
        images.addAll(getArticleImagesForMaterial(study_material_id, db));
        images.addAll(getSubImages(study_material_id, db));
        return images;
    }

    public ArrayList<String> collectImages(String mid, String parent_folder_id) {
        // use this function to get all images in a material

        ArrayList<Study_material_file> files_in_folder = getFilesInFolder(mid, parent_folder_id);
        ArrayList<String> article_files_in_folder = new ArrayList<>();
        ArrayList<String> question_files_in_folder = new ArrayList<>();
        ArrayList<String> images = new ArrayList<>();
        for (Study_material_file file : files_in_folder) {
            // Walks the folder tree depth first from parent_folder_id. QUESTION and ARTICLE files
            // are grouped for batched lookups after the loop, and other formats add nothing.
            switch (file.getFile_format()) {
                case "QUESTION":
                    question_files_in_folder.add(String.valueOf(file.getId()));
                    break;
                case "ARTICLE":
                    article_files_in_folder.add(String.valueOf(file.getId()));
                    break;
                case "FOLDER":
                    // A FOLDER recurses into its children before the rest of this level is
                    // handled; control then falls through to default, which only breaks.
                    images.addAll(collectImages(mid, String.valueOf(file.getId())));
                default:
                    break;
            }
        }
        if (question_files_in_folder.size() > 0) {
            // Question file ids go through question, sub and question-linked article images.
            images.addAll(getQuestionImagesForFiles(question_files_in_folder));
        }
        if (article_files_in_folder.size() > 0) {
            // Article file ids are matched against the study_material_file_id column of article
            // blocks.
            images.addAll(getArticleImages(article_files_in_folder, "file"));
        }
        return images;

    }

    /**
     * Searches one folder level and its subfolders and appends the results to StudyMaterialState
     * instead of returning them. Nothing here clears those lists, so each call adds to what they
     * already hold.
     */
    public void searchFilesRecursive(String material_id, String parent_folder_id, String search_term) {
        SQLiteDatabase db = readDatabase();
        // The term is wrapped in % for a substring LIKE on the title. A % or _ inside the term
        // acts as a wildcard, and SQLite's LIKE ignores case for ASCII letters by default.
        Cursor a_cursor = db.rawQuery("SELECT " + TextUtils.join(", ", new String[]
                {"_id", "title", "folder_format", "link"}) + " FROM study_material_files WHERE study_material_id = ? AND parent_folder_id = ? AND title LIKE ?",
                new String[]{String.valueOf(material_id), String.valueOf(parent_folder_id), "%" + search_term + "%"});

        if (a_cursor.moveToFirst()) {
            while (!a_cursor.isAfterLast()) {
                Study_material_file file = new Study_material_file();
                file.setId(a_cursor.getInt(a_cursor.getColumnIndexOrThrow("_id")));
                file.setTitle(a_cursor.getString(a_cursor.getColumnIndexOrThrow("title")));
                file.setFile_format(a_cursor.getString(a_cursor.getColumnIndexOrThrow("folder_format")));
                file.setLink(a_cursor.getString(a_cursor.getColumnIndexOrThrow("link")));
                // Matching file titles go to studyMaterialFiles with id, title, format and link
                // only.
                StudyMaterialState.studyMaterialFiles.add(file);
                a_cursor.moveToNext();
            }
        }
        a_cursor.close();

        ArrayList<String> question_file_ids = new ArrayList<>();
        ArrayList<String> article_file_ids = new ArrayList<>();
        // The folder's children are fetched a second time without the title filter, so content
        // inside files whose titles do not match is still searched.
        for (Study_material_file file_ : getFilesInFolder(material_id, parent_folder_id)) {
            switch (file_.getFile_format()) {
                case "QUESTION":
                    question_file_ids.add(String.valueOf(file_.getId()));
                    break;
                case "ARTICLE":
                    article_file_ids.add(String.valueOf(file_.getId()));
                    break;
                case "FOLDER":
                    // The subfolder's matches are added before this level's questions and
                    // articles; control then falls through to default, which only breaks.
                    searchFilesRecursive(material_id, String.valueOf(file_.getId()), search_term);
                default:
                    break;
            }
        }
        if (question_file_ids.size() > 0) {
            searchQuestions(question_file_ids, search_term);
        }
        if (article_file_ids.size() > 0) {
            searchArticleBlocks(article_file_ids, "file", search_term);
        }
    }

    /**
     * Finds article blocks whose text_body contains the term among the blocks linked to the given
     * ids; by is "question" or "file" and picks the link column. Each hit is turned into display
     * blocks in StudyMaterialState.articleBlocks.
     */
    public void searchArticleBlocks(ArrayList<String> from_ids, String by, String search_term) {

        SQLiteDatabase db = readDatabase();
        ArrayList<Integer> batch_offsets = getBatchOffsets(from_ids.size());
        for (int i = 0; i < batch_offsets.size() - 1; i += 1) {
            List<String> subList = from_ids.subList((batch_offsets.get(i)), (batch_offsets.get(i + 1)));
            String[] SUB_IDS = subList.toArray(new String[0]);
            // The term pattern is appended after the ids, so the arguments line up with the IN
            // placeholders followed by the single LIKE placeholder, at most 501 per batch.
            Cursor cursor_ = db.rawQuery("SELECT _id, study_material_file_id, study_material_question_id, _order, format, "
                    + "image_name, text_body, text_format FROM study_material_article_blocks WHERE study_material_"
                    + by + "_id IN (" + buildPlaceholders(SUB_IDS.length) + ") AND text_body LIKE ?"
                    , appendToArray(SUB_IDS, "%" + search_term + "%"));
            if (cursor_.moveToFirst()) {
                // A do-while is used because moveToFirst has already placed the cursor on the
                // first row.
                do {
                    Study_material_article_block new_block = new Study_material_article_block();
                    new_block.set_id(cursor_.getInt(cursor_.getColumnIndexOrThrow("_id")));
                    new_block.set_order(cursor_.getInt(cursor_.getColumnIndexOrThrow("_order")));
                    new_block.setFormat(cursor_.getString(cursor_.getColumnIndexOrThrow("format")));
                    new_block.setImage_name(cursor_.getString(cursor_.getColumnIndexOrThrow("image_name")));
                    new_block.setText_format(cursor_.getString(cursor_.getColumnIndexOrThrow("text_format")));
                    new_block.setText_body(cursor_.getString(cursor_.getColumnIndexOrThrow("text_body")));
                    if (by.equals("question")) {
                        // Column 2 is study_material_question_id in this SELECT, and the question
                        // is reloaded with its subs.
                        Study_material_question m_question = getQuestion(String.valueOf(cursor_.getInt(2)));
                        // In question mode the matched block itself is not added. The question is
                        // rebuilt as blocks instead: its image if usable, a "SEARCH RESULT" text
                        // block, each sub as an optional image plus text, then the question's own
                        // blocks stored with file id "0".
                        if (m_question.getImage() != null && !m_question.getImage().equals("null")
                                && !m_question.getImage().trim().equals("")) {
                            Study_material_article_block this_block = new Study_material_article_block();
                            this_block.setFormat("IMAGE");
                            this_block.setText_format("");
                            this_block.setImage_name(m_question.getImage());
                            StudyMaterialState.articleBlocks.add(this_block);
                        }
                        Study_material_article_block this_block = new Study_material_article_block();
                        this_block.setFormat("TEXT");
                        this_block.setText_format(m_question.getText_format());
                        // The line-break text comes from StudyMaterialHelper for the question's
                        // text format, and two breaks separate the heading from the question
                        // string.
                        this_block.setText_body("SEARCH RESULT " + StudyMaterialHelper.lineBreakFor(m_question.getText_format()) + StudyMaterialHelper.lineBreakFor(m_question.getText_format()) + m_question.get_theory_question_string());
                        StudyMaterialState.articleBlocks.add(this_block);
                        for (Study_material_question_sub sub : m_question.getSubs()) {
                            if (sub.getImage() != null && !sub.getImage().equals("null")
                                    && !sub.getImage().trim().equals("")) {
                                Study_material_article_block this_block2 = new Study_material_article_block();
                                this_block2.setFormat("IMAGE");
                                this_block2.setText_format(m_question.getText_format());
                                this_block2.setImage_name(sub.getImage());
                                StudyMaterialState.articleBlocks.add(this_block2);
                            }
                            Study_material_article_block this_block2 = new Study_material_article_block();
                            this_block2.setFormat("TEXT");
                            this_block2.setText_format(m_question.getText_format());
                            this_block2.setText_body(sub.getText());
                            this_block2.setOnline_view_model("sub");
                            StudyMaterialState.articleBlocks.add(this_block2);
                        }
                        // A question with several matching blocks is expanded once per match, so
                        // it can appear more than once.
                        StudyMaterialState.articleBlocks.addAll(getArticleBlocksForQuestion("0", String.valueOf(m_question.get_id())));
                    } else if (by.equals("file")) {
                        // Column 1 is study_material_file_id. The file's title is looked up for
                        // each hit and placed in the heading before the block text.
                        new_block.setText_body("SEARCH RESULT (FROM:" + getFile(String.valueOf(cursor_.getInt(1))).getTitle() + ")" + StudyMaterialHelper.lineBreakFor(new_block.getText_format()) + StudyMaterialHelper.lineBreakFor(new_block.getText_format()) + cursor_.getString(cursor_.getColumnIndexOrThrow("text_body")));
                        StudyMaterialState.articleBlocks.add(new_block);
                    }
                } while (cursor_.moveToNext());
            }
            cursor_.close();
        }

    }

    /**
     * Loads every question of the given files and keeps those whose question text contains the
     * term. It then searches the subs and article blocks of all those questions, not only the
     * matching ones.
     */
    public void searchQuestions(ArrayList<String> file_ids, String term) {
        SQLiteDatabase db = readDatabase();
        ArrayList<Integer> batch_offsets = getBatchOffsets(file_ids.size());

        ArrayList<String> question_ids = new ArrayList<>();
        for (int i = 0; i < batch_offsets.size() - 1; i += 1) {
            List<String> subList = file_ids.subList((batch_offsets.get(i)), (batch_offsets.get(i + 1)));
            String[] SUB_IDS = subList.toArray(new String[0]);
            Cursor cursor_ = db.rawQuery("SELECT _id, _order, answer_index, question, options, image, text_format"
                    + " FROM study_material_questions WHERE study_material_file_id IN (" + buildPlaceholders(SUB_IDS.length) + ")", SUB_IDS);
            if (cursor_.moveToFirst()) {
                while (!cursor_.isAfterLast()) {
                    // Matching uses Java contains, which is case-sensitive and literal, unlike the
                    // LIKE searches here; for example, the term "Cell" does not match "cell".
                    if (cursor_.getString(cursor_.getColumnIndexOrThrow("question")).contains(term)) {
                        Study_material_question this_question = new Study_material_question();
                        this_question.set_id(cursor_.getInt(cursor_.getColumnIndexOrThrow("_id")));
                        this_question.set_order(cursor_.getInt(cursor_.getColumnIndexOrThrow("_order")));
                        this_question.setAnswer_index(cursor_.getInt(cursor_.getColumnIndexOrThrow("answer_index")));
                        this_question.setQuestion(cursor_.getString(cursor_.getColumnIndexOrThrow("question")));
                        this_question.setText_format(cursor_.getString(cursor_.getColumnIndexOrThrow("text_format")));
                        this_question.setOptions(cursor_.getString(cursor_.getColumnIndexOrThrow("options")));
                        this_question.setImage(cursor_.getString(cursor_.getColumnIndexOrThrow("image")));
                        this_question.set_has_article_block(context);
                        this_question.setSubs(getQuestionSubs(String.valueOf(this_question.get_id())));
                        // Built with its subs; searchQuestionSubs can later add the same question
                        // again.
                        StudyMaterialState.studyMaterialQuestions.add(this_question);
                    }
                    // Recorded for every row, matched or not, so the sub and article searches
                    // below cover every question of the files.
                    question_ids.add(String.valueOf(cursor_.getInt(cursor_.getColumnIndexOrThrow("_id"))));
                    cursor_.moveToNext();
                }
            }
            cursor_.close();
        }

        // an empty id list would build an empty placeholder list
        if (question_ids.size() > 0) {
            searchQuestionSubs(question_ids, term);
            searchArticleBlocks(question_ids, "question", term);
        }

    }

    /**
     * Adds the full question once per sub whose text matches the term, so two matching subs of one
     * question add it twice.
     */
    public void searchQuestionSubs(ArrayList<String> from_ids, String search_term) {
        SQLiteDatabase db = readDatabase();
        ArrayList<Integer> batch_offsets = getBatchOffsets(from_ids.size());

        for (int i = 0; i < batch_offsets.size() - 1; i += 1) {
            List<String> subList = from_ids.subList((batch_offsets.get(i)), (batch_offsets.get(i + 1)));
            String[] SUB_IDS = subList.toArray(new String[subList.size()]);

            // Only question ids come back; each full question is reloaded below.
            Cursor cursor_ = db.rawQuery("SELECT study_material_question_id FROM study_material_question_subs" +
                    " WHERE study_material_question_id IN (" + buildPlaceholders(SUB_IDS.length) + ") " +
                    " AND  text LIKE ?", appendToArray(SUB_IDS, "%" + search_term + "%"));
            if (cursor_.moveToFirst()) {
                while (!cursor_.isAfterLast()) {
                    // getQuestion runs one more query, plus a sub query, for each hit.
                    StudyMaterialState.studyMaterialQuestions.add(getQuestion(String.valueOf(cursor_.getInt(0))));
                    cursor_.moveToNext();
                }
            }
            cursor_.close();
        }
    }

    /**
     * Removes a material's files, questions, headers, subs and article blocks and marks its row
     * deleted = 1, which hides it from getAllMaterials and getMaterialsInSpace. The statements run
     * separately without a transaction, so if one fails the deletes before it stay done.
     */
    public void deleteMaterial(String material_id) {
        SQLiteDatabase db = openWritableDatabase();
        db.execSQL("DELETE FROM study_material_files WHERE study_material_id = ?;", new Object[]{material_id});
        db.execSQL("DELETE FROM study_material_questions WHERE study_material_id = ?;", new Object[]{material_id});
        db.execSQL("DELETE FROM study_material_question_headers WHERE study_material_id = ?;", new Object[]{material_id});
        db.execSQL("DELETE FROM study_material_question_subs WHERE study_material_id = ?;", new Object[]{material_id});
        db.execSQL("DELETE FROM study_material_article_blocks WHERE study_material_id = ?;", new Object[]{material_id});
        db.execSQL("UPDATE study_materials SET deleted = 1 WHERE _id = ?;", new Object[]{material_id});
        db.close();
    }

    /**
     * Makes the same content deletes as deleteMaterial but leaves the material row unflagged, so
     * the material still appears in material lists.
     */
    public void deleteMaterialContent(String material_id) {
        SQLiteDatabase db = openWritableDatabase();
        db.execSQL("DELETE FROM study_material_files WHERE study_material_id = ?;", new Object[]{material_id});
        db.execSQL("DELETE FROM study_material_questions WHERE study_material_id = ?;", new Object[]{material_id});
        db.execSQL("DELETE FROM study_material_question_headers WHERE study_material_id = ?;", new Object[]{material_id});
        db.execSQL("DELETE FROM study_material_question_subs WHERE study_material_id = ?;", new Object[]{material_id});
        db.execSQL("DELETE FROM study_material_article_blocks WHERE study_material_id = ?;", new Object[]{material_id});
        db.close();
    }

    public void toggleChecked(int id) {
        SQLiteDatabase db = openWritableDatabase();

        // Flips the flag: 0 becomes 1 and anything else becomes 0. A NULL checked value compares
        // as unknown, so it also takes the ELSE branch and becomes 0. The id can be concatenated
        // into the SQL only because it is an int.
        String updateQuery = "UPDATE study_material_files" +
                " SET checked = CASE WHEN checked = 0 THEN 1 ELSE 0 END" +
                " WHERE _id = " + id + ";";

        db.execSQL(updateQuery);
        db.close();
    }

    /**
     * Returns a copy one element longer with newItem last; for example, ["4", "9"] plus "%x%"
     * gives ["4", "9", "%x%"], which lines up with the IN placeholders followed by one LIKE
     * placeholder.
     */
    private String[] appendToArray(String[] originalArray, String newItem) {
        String[] newArray = Arrays.copyOf(originalArray, originalArray.length + 1); // Create a new array and copy elements from the original
        newArray[originalArray.length] = newItem; // Add the new item at the end
        return newArray; // Return the new array
    }

}
