/*
 * Loads and stores study spaces, which form a tree through the study_space_id parent column,
 * together with each space's admin user and its materials. Reads build a full object graph.
 * getStudySpace fills one space from its row, then getSubSpaces loads its children recursively,
 * and each child loads its own children, its admin through UserRepository and its materials
 * through the StudyMaterialStore helper. Writes go through saveStudySpace with one transaction per
 * space, and saveStudySpaces also stores each admin.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.database.StudyMaterialStore;

import com.renrebex.renrebex.models.StudySpace;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class StudySpaceRepository {


    Context context;
    public StudyMaterialStore dbHelper;
    public StudySpaceRepository(Context context){
        this.context = context;
        dbHelper = new StudyMaterialStore(context);

    }

    public void deleteStudySpace( int id ){
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        String query = "DELETE FROM study_spaces WHERE _id = " + id + ";";
        db.execSQL(query);
        db.close();

    }

    /**
     * Always returns an object. If no row has this id, the fields keep their constructor defaults
     * and the sub-space, admin and material lookups still run with those defaults. If several rows
     * matched, the last one read would win, because each pass overwrites the same object.
     */
    public StudySpace getStudySpace(int space_id ){
        StudySpace studySpace = new StudySpace();
        SQLiteDatabase db = dbHelper.readDatabase();
        Cursor cursor = db.query("study_spaces",
                new String[]{"_id",
                        "admin_id",
                        "title",
                        "description",
                        "image",
                        "updated_at"},
                "_id = ?",
                new String[]{String.valueOf(space_id)},
                null,
                null,
                "title");

        if (cursor.moveToFirst()) {

            while (cursor.isAfterLast() == false) {

                studySpace.setId(cursor.getInt(0));
                studySpace.setAdmin_id(cursor.getInt(1));
                studySpace.setTitle(cursor.getString(2));
                studySpace.setDescription(cursor.getString(3));
                studySpace.setImage(cursor.getString(4));
                studySpace.setUpdated_at(cursor.getString(5));

                cursor.moveToNext();
            }
        }
        cursor.close();
        // Runs after the row is read because it needs the stored id; the admin and material
        // lookups below depend on the row the same way.
        studySpace.setSpaces(getSubSpaces(studySpace.getId()));
        studySpace.setAdmin(new UserRepository(context).getUser(studySpace.getAdmin_id()));
        studySpace.setMaterials(dbHelper.getMaterialsInSpace(studySpace.getId()));
        return studySpace;
    }

    /**
     * Returns the direct children of parentId ordered by title, each with its whole subtree filled
     * in; an id with no children gives an empty list. The recursion stops only at spaces without
     * children, so the parent links must form a tree, not a loop. Each child issues its own admin
     * and material queries, so the number of queries grows with the size of the subtree.
     */
    public ArrayList<StudySpace> getSubSpaces(int parentId ){

        ArrayList<StudySpace> studySpaces = new ArrayList<StudySpace>();
        SQLiteDatabase db = dbHelper.readDatabase();
        Cursor cursor = db.query("study_spaces",
                new String[]{"_id",
                        "admin_id",
                        "title",
                        "description",
                        "image",
                        "updated_at"},
                "study_space_id = ?",
                new String[]{String.valueOf(parentId)},
                null,
                null,
                "title");

        if (cursor.moveToFirst()) {

            while (cursor.isAfterLast() == false) {
                StudySpace studySpace = new StudySpace();

                studySpace.setId(cursor.getInt(0));
                studySpace.setAdmin_id(cursor.getInt(1));
                studySpace.setTitle(cursor.getString(2));
                studySpace.setDescription(cursor.getString(3));
                studySpace.setImage(cursor.getString(4));
                studySpace.setUpdated_at(cursor.getString(5));
                // Recurses depth first before the space is added, so the list that is returned
                // holds complete subtrees.
                studySpace.setSpaces(getSubSpaces(studySpace.getId()));
                studySpace.setAdmin(new UserRepository(context).getUser(studySpace.getAdmin_id()));
                studySpace.setMaterials(dbHelper.getMaterialsInSpace(studySpace.getId()));
                studySpaces.add( studySpace );
                cursor.moveToNext();
            }
        }
        cursor.close();
        return studySpaces;
    }
    /**
     * Insert-or-overwrite through REPLACE, keyed by any unique column such as _id.
     */
    public void saveStudySpace(StudySpace studySpace) {
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {

            db.beginTransaction(); // Start the transaction.
            String query = "REPLACE INTO study_spaces("
                    + "_id,"
                    + "title,"
                    + "description,"
                    + "image,"
                    + "admin_id,"
                    + "study_space_id,"
                    + "updated_at)"
                    + "VALUES (?,?,?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(query);
            statement.bindLong(1, studySpace.getId());
            // bindString throws on null, so a space with a null title, description, image or
            // updated_at is not saved: the exception is caught and logged, and the transaction
            // rolls back.
            statement.bindString(2, studySpace.getTitle());
            statement.bindString(3, studySpace.getDescription());
            statement.bindString(4, studySpace.getImage());
            statement.bindLong(5, studySpace.getAdmin_id());
            statement.bindLong(6, studySpace.getStudy_space_id());
            statement.bindString(7, studySpace.getUpdated_at());

            statement.executeInsert();
            statement.close();

            db.setTransactionSuccessful(); // Mark the transaction as successful.
        } catch (Exception ex){
            Log.w("Exception", ex);
        } finally {
            db.endTransaction(); // End the transaction.
            db.close();
        }
    }

    /**
     * Saves each space in its own transaction, then its admin. A failed save is only logged inside
     * the called methods, so the loop goes on with the next space. Only the spaces in the given
     * list are written; their child spaces are not.
     */
    public void saveStudySpaces(ArrayList<StudySpace> studySpaces) {
        UserRepository userRepository = new UserRepository( context );
        for (StudySpace studySpace:studySpaces) {
            saveStudySpace( studySpace );
            userRepository.saveUser(studySpace.getAdmin());
        }
    }

    /**
     * Queries only the _id column because only the presence of a row matters.
     */
    public boolean hasStudySpace(int space_id ) {
        SQLiteDatabase db = dbHelper.readDatabase();
        Cursor cursor = db.query("study_spaces",
                new String[]{"_id"},
                "_id = ?",
                new String[]{String.valueOf(space_id)},
                null,  null,  null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

}
