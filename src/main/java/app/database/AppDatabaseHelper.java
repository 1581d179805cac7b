/*
 * Opens the app's local SQLite database through SQLCipher's open helper at schema version 7. A new
 * database gets ten tables from createTables. When the stored version is lower, onUpgrade drops
 * the eight content tables, plus users and study_materials if the old version is below 5, then
 * calls createTables again. Rows in any dropped table are lost on upgrade.
 */
package app.database;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Changing the file name makes the helper create a separate, empty database instead of
     * upgrading the existing one.
     */
    private static final String DATABASE_NAME = "renrebex.db";
    /**
     * Raising this triggers onUpgrade on existing installs. For example, a device at 6 gets
     * onUpgrade(db, 6, 7), which drops eight tables and keeps users and study_materials.
     */
    private static final int VERSION = 7;

    /**
     * The constructor is package-private and passes a null cursor factory, so the default one is
     * used. No passphrase is supplied here, since SQLCipher takes it when the database is opened.
     */
    AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Every statement but one uses IF NOT EXISTS, so tables that survived an upgrade are left as
     * they are and keep their old columns.
     */
    public void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS users(_id INTEGER PRIMARY KEY," +
                "user_id INTEGER," +
                "username TEXT   ," +
                "first_name TEXT  ," +
                "other_names TEXT," +
                "email TEXT," +
                "mobile TEXT," +
                "bio TEXT," +
                "pic TEXT" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS study_spaces(_id INTEGER PRIMARY KEY," +
                "user_id INTEGER," +
                "admin_id INTEGER   ," +
                "study_space_id INTEGER  ," +
                "title TEXT," +
                "updated_at TEXT," +
                "description TEXT," +
                "image TEXT" +
                ");");
        // The composite key allows the same material _id once per user_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS study_materials(_id INTEGER," +
                "user_id INTEGER," +
                "admin_id INTEGER," +
                "study_space_id INTEGER," +
                "title TEXT," +
                "description TEXT," +
                "image TEXT," +
                "deleted INTEGER," +
                "purchased INTEGER," +
                "price INTEGER," +
                "PRIMARY KEY (_id, user_id));");
        // checked and image have column defaults, which apply to inserts that leave them out.
        db.execSQL("CREATE TABLE IF NOT EXISTS study_material_files(_id INTEGER PRIMARY KEY ,study_material_id INTEGER," +
                "parent_folder_id INTEGER," +
                "premium INTEGER," +
                "title TEXT," +
                "folder_format TEXT," +
                "updated_at TEXT," +
                "completed INTEGER," +
                "link TEXT," +
                "checked INTEGER DEFAULT 0," +
                "image TEXT DEFAULT ''" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS study_material_question_headers(_id INTEGER PRIMARY KEY ,study_material_id INTEGER," +
                "study_material_file_id INTEGER," +
                "header TEXT" +
                ");");
        // This statement has no IF NOT EXISTS, so it succeeds only when the table is absent. A
        // fresh database and the DROP in upgradeTables both ensure that.
        db.execSQL("CREATE TABLE study_material_questions(_id INTEGER PRIMARY KEY ,study_material_file_id INTEGER," +
                "study_material_slide_id INTEGER," +
                "_order INTEGER," +
                "question TEXT," +
                "options TEXT," +
                "answer_index INTEGER," +
                "image TEXT," +
                "text_format TEXT," +
                "study_material_id INTEGER" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS study_material_question_subs(_id INTEGER PRIMARY KEY ," +
                "study_material_id INTEGER," +
                "study_material_question_id INTEGER," +
                "_order INTEGER," +
                "text TEXT," +
                "image TEXT" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS study_material_article_blocks(_id INTEGER PRIMARY KEY ," +
                "study_material_file_id INTEGER," +
                "study_material_question_id INTEGER," +
                "study_material_slide_id INTEGER," +
                "_order INTEGER," +
                "format TEXT," +
                "image_name TEXT," +
                "text_body TEXT," +
                "text_format TEXT," +
                "study_material_id INTEGER" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS study_material_slides(_id INTEGER PRIMARY KEY ," +
                "study_material_file_id INTEGER," +
                "study_material_id INTEGER," +
                "_order INTEGER," +
                "title TEXT," +
                "type TEXT" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS meetings(_id INTEGER PRIMARY KEY," +
                "study_material_id INTEGER," +
                "user_id INTEGER," +
                "topic TEXT," +
                "start_time TEXT," +
                "duration INTEGER," +
                "agenda TEXT," +
                "zoom_meeting_id INTEGER," +
                "join_url TEXT" +
                ");");

    }

    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS study_spaces");
        db.execSQL("DROP TABLE IF EXISTS study_material_article_blocks");
        db.execSQL("DROP TABLE IF EXISTS study_material_question_subs");
        db.execSQL("DROP TABLE IF EXISTS study_material_questions");
        db.execSQL("DROP TABLE IF EXISTS study_material_question_headers");
        db.execSQL("DROP TABLE IF EXISTS study_material_files");
        db.execSQL("DROP TABLE IF EXISTS study_material_slides");
        db.execSQL("DROP TABLE IF EXISTS meetings");

        // Tracing an upgrade from 4 to 7: all ten tables are dropped and rebuilt. From 5 or 6,
        // users and study_materials keep their existing schema, so column changes to them in
        // createTables reach only fresh installs and upgrades from below 5.
        if (oldVersion < 5) {
            db.execSQL("DROP TABLE IF EXISTS study_materials");
            db.execSQL("DROP TABLE IF EXISTS users");
        }

        // Recreates the dropped tables, while IF NOT EXISTS skips the two that were kept.
        createTables(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the database is first created, before any tables exist.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Called by the helper when VERSION exceeds the stored version, with both version numbers
        // passed through unchanged.
        upgradeTables(db, oldVersion, newVersion);
    }
}
