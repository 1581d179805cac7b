/*
 * Reads and writes rows of the users table through a StudyMaterialStore helper and maps them to
 * and from User objects. getUser maps columns by their position in its projection. saveUser
 * upserts with REPLACE inside a transaction that rolls back on any exception.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.database.StudyMaterialStore;

import com.renrebex.renrebex.models.User;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class UserRepository {

    Context context;
    StudyMaterialStore dbHelper;

    public UserRepository(Context context){
        this.context = context;
        dbHelper = new StudyMaterialStore( context );

    }


    /**
     * Returns a User even when no row has this id, with its fields left at their constructor
     * defaults.
     */
    public User getUser(int user_id ){
        User user = new User();
        SQLiteDatabase db = dbHelper.readDatabase();
        Cursor cursor = db.query("users",
                new String[]{"_id",
                        "username",
                        "first_name",
                        "other_names",
                        "email",
                        "mobile",
                        "pic",
                        "bio",
                        },
                "_id = ?",
                new String[]{String.valueOf(user_id)},
                null,  null,  null);

        if (cursor.moveToFirst()) {

            while (cursor.isAfterLast() == false) {

                // The indexes follow the order of the projection above, so adding or reordering
                // columns means changing these getters to match.
                user.setId(cursor.getInt(0));
                user.setUsername(cursor.getString(1));
                user.setFirstName(cursor.getString(2));
                user.setOtherNames(cursor.getString(3));
                user.setEmail(cursor.getString(4));
                user.setMobile(cursor.getString(5));
                user.setPic(cursor.getString(6));
                user.setBio(cursor.getString(7));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return user;
    }



    /**
     * Insert-or-overwrite keyed by any unique column such as _id. Every text field goes through
     * bindString, which throws on null, so a user missing any of them is not stored: the exception
     * is caught and logged, and the transaction rolls back. A null user fails the same way at
     * getId.
     */
    public void saveUser(User user) {
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {

            db.beginTransaction(); // Start the transaction.
            String query = "REPLACE INTO users("
                    + "_id,"
                    + "username,"
                    + "first_name,"
                    + "other_names,"
                    + "email,"
                    + "mobile,"
                    + "pic,"
                    + "bio)"
                    + "VALUES (?,?,?,?,?,?,?,?)";

            SQLiteStatement statement = db.compileStatement(query);
            statement.bindLong(1, user.getId());
            statement.bindString(2, user.getUsername());
            statement.bindString(3, user.getFirstName());
            statement.bindString(4, user.getOtherNames());
            statement.bindString(5, user.getEmail());
            statement.bindString(6, user.getMobile());
            statement.bindString(7, user.getPic());
            statement.bindString(8, user.getBio());
            statement.executeInsert();
            statement.close();

            // Without this mark, endTransaction in finally discards the insert.
            db.setTransactionSuccessful(); // Mark the transaction as successful.
        } catch (Exception ex){
            Log.w("Exception", ex);
        } finally {
            db.endTransaction(); // End the transaction.
            db.close();
        }
    }


}
