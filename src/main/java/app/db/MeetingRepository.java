/*
 * Stores meetings in the SQLCipher database through a StudyMaterialStore helper, from which each
 * method gets its own database handle. Writes bind values into compiled statements inside a
 * transaction. If anything throws, the exception is logged and the transaction ends without being
 * marked successful, so the change rolls back and the caller sees no error. Used together,
 * saveMeeting and deleteMeetingsExcept let a caller store a fetched list of meetings for a
 * material and drop the rows of that material the list no longer holds.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.database.StudyMaterialStore;

import com.renrebex.renrebex.models.Meeting;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class MeetingRepository {

    /**
     * Created once per repository and shared by all methods; each writing method closes the
     * writable handle it opened.
     */
    StudyMaterialStore dbHelper;
    Context context;

    public MeetingRepository(Context context){
        this.context = context;
        dbHelper = new StudyMaterialStore( context );

    }


     /**
      * Deletes by id in a single statement with no transaction; an id with no row deletes nothing
      * and raises no error.
      */
     public void deleteMeeting( int meetingID ){
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        String query = "DELETE FROM meetings WHERE _id = " + meetingID + ";";
        db.execSQL(query);
        db.close();

    }

    /**
     * Removes the meetings of materialId whose ids are not in the given list, leaving rows of
     * other materials alone. Example: list ids 3 and 7 with materialId 2 give "DELETE FROM
     * meetings WHERE study_material_id = ? AND _id NOT IN (3, 7)" with 2 bound to the placeholder.
     */
    public void deleteMeetingsExcept (List<Meeting> meetings, int materialId){


        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction(); // Start the transaction.
            StringBuilder excludeClause = new StringBuilder();

            // A separator goes only before each id after the first, so ids 3 and 7 give "3, 7"
            // with no leading or trailing comma.
            for (Meeting meeting:meetings) {
                if (excludeClause.length() > 0) {
                    excludeClause.append(", ");
                }
                excludeClause.append(meeting.getId());
            }

            String query = "DELETE FROM meetings WHERE study_material_id = ?"
                    + " AND _id NOT IN (" + excludeClause.toString() + ")";

            SQLiteStatement statement = db.compileStatement(query);
            statement.bindLong(1, materialId);
            // Execute the delete operation
            statement.executeUpdateDelete();


            // Reached only if the delete did not throw; without this mark, endTransaction rolls
            // the delete back.
            db.setTransactionSuccessful(); // Mark the transaction as successful.
        } catch (Exception ex){
            Log.w("Exception", ex);
        } finally {
            db.endTransaction(); // End the transaction.
            db.close();
        }
    }


    /**
     * Writes one meeting as insert-or-overwrite. REPLACE first removes any row that clashes on a
     * unique key, such as an existing _id, and then inserts, so saving the same id twice leaves
     * only the second version.
     */
    public void saveMeeting(Meeting meeting) {
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {

            db.beginTransaction(); // Start the transaction.
            String query = "REPLACE INTO meetings (_id, study_material_id, user_id, topic, start_time, duration, agenda, zoom_meeting_id, join_url)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
            SQLiteStatement statement = db.compileStatement(query);
            statement.bindLong( 1, meeting.getId() );
            statement.bindLong( 2, meeting.getStudy_material_id() );
            statement.bindLong( 3, meeting.getUser_id() );
            // Text fields may be null (an agenda is optional), which bindString rejects.
            bindText( statement, 4, meeting.getTopic() );
            bindText( statement, 5, meeting.getStart_time() );
            statement.bindLong( 6, meeting.getDuration() );
            bindText( statement, 7, meeting.getAgenda() );
            bindText( statement, 8, meeting.getZoom_meeting_id() );
            bindText( statement, 9, meeting.getJoin_url() );
            statement.executeInsert();

            db.setTransactionSuccessful(); // Mark the transaction as successful.
        } catch (Exception ex){
            Log.w("Exception", ex);
        } finally {
            db.endTransaction(); // End the transaction.
            db.close();
        }
    }


    /**
     * Binds NULL for a missing value and the string otherwise, so optional text columns store NULL
     * instead of making the whole save fail.
     */
    private static void bindText(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Reads the rows that match the id only to test whether one exists, passing the id as a bound
     * string argument. The cursor is closed in finally even when the query or the move throws.
     */
    public boolean hasMeeting(int meetingID) {
        SQLiteDatabase db = dbHelper.readDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("meetings",
                    null,
                    "_id = ?",
                    new String[]{String.valueOf(meetingID)},
                    null, null, null);
                return cursor.moveToFirst(); // Return true if there is at least one row.


        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
