/*
 * Creates and migrates the SQLite schema for the app's four tables: the lookups cache, blocklist,
 * reject_log and call_log. Each table except blocklist gets a descending index on its time column.
 * onCreate builds the current schema on a fresh install. onUpgrade takes one of two exclusive
 * branches based on the stored version: a full rebuild that carries over old lookup rows, or just
 * adding call_log. The constructor is package-private, so only code in app.db can build this
 * helper.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatatypeMismatchException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Helper to the database, manages versions and creation
 */


public class CallDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "lml.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, with the stored
     * version passed as oldVersion.
     */
    private static final int DATABASE_VERSION = 4;

    CallDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The schema strings here are repeated verbatim inside onUpgrade, so a column change must
        // be made in both places.
        String CREATE_LOOKUP_TABLE = "CREATE TABLE " +
                "lookups (number INTEGER PRIMARY KEY, name TEXT NOT NULL, accuracy INTEGER NOT NULL, " +
                "reports INTEGER DEFAULT 0, last_update INTEGER NOT NULL)";

        String CREATE_BLOCKLIST_TABLE = "CREATE TABLE " +
                "blocklist (number INTEGER PRIMARY KEY, type TEXT NOT NULL, " +
                "timestamp INTEGER NOT NULL, reject_count INTEGER DEFAULT 0)";

        String CREATE_REJECTION_LOG_TABLE = "CREATE TABLE " +
                "reject_log (" +
                "number TEXT NOT NULL," +
                "timestamp INTEGER NOT NULL)";

        String CREATE_CALL_LOG_TABLE = "CREATE TABLE " +
                "call_log (" +
                "_id INTEGER PRIMARY KEY," +
                "number TEXT NOT NULL," +
                "type INTEGER NOT NULL, " +
                "date INTEGER NOT NULL)";

        // The descending indexes match the newest-first time filters and sorts used on these
        // tables.
        String INDEX_LAST_UPDATE = "CREATE INDEX lastupdate ON lookups (last_update " +
                "DESC)";

        String INDEX_TIMESTAMP_REJECT_LOG = "CREATE INDEX time_index ON " +
                "reject_log (timestamp " +
                "DESC)";
        String INDEX_DATE_CALL_LOG = "CREATE INDEX date_index ON " +
                "call_log (date " +
                "DESC)";

        // Tables are created before their indexes, because CREATE INDEX fails on a table that does
        // not exist yet.
        db.execSQL(CREATE_LOOKUP_TABLE);
        db.execSQL(CREATE_BLOCKLIST_TABLE);
        db.execSQL(CREATE_REJECTION_LOG_TABLE);
        db.execSQL(CREATE_CALL_LOG_TABLE);
        db.execSQL(INDEX_LAST_UPDATE);
        db.execSQL(INDEX_TIMESTAMP_REJECT_LOG);
        db.execSQL(INDEX_DATE_CALL_LOG);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at version 1 or 2 take only this branch, because the else-if skips the
        // version-3 step; the rebuild below already creates call_log itself.
        if (oldVersion < 3) {
            FirebaseCrashlytics log = FirebaseCrashlytics.getInstance();

            String lookupsTemp = "lookupsx";
            try {
                // Renaming keeps the old lookup rows aside, so the table can be recreated with the
                // new column types and then refilled. A failed rename is reported with both
                // versions and is not rethrown.
                db.execSQL("ALTER TABLE lookups RENAME TO "+lookupsTemp);
            }catch (SQLiteException e){
                log.setCustomKey("db_old_version", oldVersion);
                log.setCustomKey("db_new_version", newVersion);
                log.recordException(e);
            }
            // IF EXISTS keeps this from throwing once the rename has already moved the table away.
            db.execSQL("DROP TABLE IF EXISTS lookups");

            String CREATE_LOOKUP_TABLE = "CREATE TABLE " +
                    "lookups (number INTEGER PRIMARY KEY, name TEXT NOT NULL, accuracy INTEGER NOT NULL, " +
                    "reports INTEGER DEFAULT 0, last_update INTEGER NOT NULL)";

            String CREATE_BLOCKLIST_TABLE = "CREATE TABLE " +
                    "blocklist (number INTEGER PRIMARY KEY, type TEXT NOT NULL, " +
                    "timestamp INTEGER NOT NULL, reject_count INTEGER DEFAULT 0)";

            String CREATE_REJECTION_LOG_TABLE = "CREATE TABLE " +
                    "reject_log (" +
                    "number TEXT NOT NULL," +
                    "timestamp INTEGER NOT NULL)";

            String CREATE_CALL_LOG_TABLE = "CREATE TABLE " +
                    "call_log (" +
                    "_id INTEGER PRIMARY KEY," +
                    "number TEXT NOT NULL," +
                    "type INTEGER NOT NULL, " +
                    "date INTEGER NOT NULL)";

            String INDEX_LAST_UPDATE = "CREATE INDEX lastupdate ON lookups (last_update " +
                    "DESC)";

            String INDEX_TIMESTAMP_REJECT_LOG = "CREATE INDEX time_index ON " +
                    "reject_log (timestamp " +
                    "DESC)";
            String INDEX_DATE_CALL_LOG = "CREATE INDEX date_index ON " +
                    "call_log (date " +
                    "DESC)";

            db.execSQL(CREATE_LOOKUP_TABLE);
            db.execSQL(CREATE_BLOCKLIST_TABLE);
            db.execSQL(CREATE_REJECTION_LOG_TABLE);
            db.execSQL(CREATE_CALL_LOG_TABLE);
            db.execSQL(INDEX_LAST_UPDATE);
            db.execSQL(INDEX_TIMESTAMP_REJECT_LOG);
            db.execSQL(INDEX_DATE_CALL_LOG);


            // The column list leaves out reports, so each copied row gets its DEFAULT 0.
            // last_update is cast so that a stored non-integer value becomes an INTEGER for the
            // NOT NULL column.
            String INSERT_RECORDS = "INSERT INTO lookups (number, name, accuracy, last_update) "
                    + "SELECT number, name, accuracy, CAST(last_update AS INTEGER) FROM "
                    + lookupsTemp;
            try {
                db.execSQL(INSERT_RECORDS);
            }catch (SQLiteDatatypeMismatchException e){
                log.setCustomKey("db_old_version", oldVersion);
                log.setCustomKey("db_new_version", newVersion);
                log.recordException(e);
            }

            db.execSQL("DROP TABLE IF EXISTS " + lookupsTemp);

        }else if(oldVersion < 4){
            String CREATE_CALL_LOG_TABLE = "CREATE TABLE " +
                    "call_log (" +
                    "_id INTEGER PRIMARY KEY," +
                    "number TEXT NOT NULL," +
                    "type INTEGER NOT NULL, " +
                    "date INTEGER NOT NULL)";
            String INDEX_DATE_CALL_LOG = "CREATE INDEX date_index ON " +
                    "call_log (date " +
                    "DESC)";
            db.execSQL(CREATE_CALL_LOG_TABLE);
            db.execSQL(INDEX_DATE_CALL_LOG);
        }
    }

}
