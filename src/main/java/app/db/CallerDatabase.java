/*
 * Holds the static read, write and cleanup routines for the blocklist, lookups cache, reject log
 * and call log tables. Routines borrow the shared connection from DatabaseManager.openDatabase and
 * hand it back through release in finally blocks, which keeps the reference count in step.
 * Failures are caught inside the routines and reach the caller as false, null, a status code or
 * nothing. Some failures are printed and others are reported to Crashlytics. The purge methods age
 * out lookups and call-log rows by fixed windows. Blocklist and reject-log rows stay until they
 * are deleted or cleared.
 */
package app.db;

import app.model.BlockEntry;
import app.model.CallRecord;
import app.model.HistoryEntry;
import app.model.NumberEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatatypeMismatchException;
import android.database.sqlite.SQLiteFullException;
import android.provider.CallLog;

import java.util.Calendar;

public abstract class CallerDatabase {

    /**
     * Status codes that insertBlock returns: insertedCode on success, conflictCode on a constraint
     * violation such as a number already in blocklist, and failureCode for any other failure or a
     * missing connection.
     */
    public static int conflictCode = 1555, insertedCode = 1, failureCode = -1;

    public static int insertBlock(BlockEntry blockEntry){

        ContentValues values = new ContentValues();
        values.put("number", blockEntry.getNumber());
        values.put("type", blockEntry.getType());
        values.put("timestamp", blockEntry.getTimestamp());
        values.put("reject_count", blockEntry.getRejectCount());

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        if(db != null){
            try{
                long inserted = db.insertOrThrow("blocklist",
                        null,
                        values);

                // Any returned row id other than -1 counts as a stored row.
                if(inserted == failureCode){
                    return failureCode;
                }else{
                    return insertedCode;
                }
            }catch (SQLiteConstraintException e){
                return conflictCode;
            }catch (Exception e){
                e.printStackTrace();
                return failureCode;
            }finally {
                DatabaseManager.getInstance().release();
            }
        }else{
            return failureCode;
        }
    }

    /**
     * Returns true even when no row matched, because the deleted-row count is ignored. Returns
     * false only when no connection is available or the delete throws.
     */
    public static boolean deleteCallLogsByNumber(String number){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        if(db != null){
            try {
                db.delete("call_log", "number = ?", new String[]{number});
                return true;
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                DatabaseManager.getInstance().release();
            }
        }
        return false;
    }

    /**
     * Follows the same contract as deleteCallLogsByNumber. The text argument is compared against
     * the INTEGER primary key, whose affinity converts it to a number first.
     */
    public static boolean deleteLookupsByNumber(String number){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        if(db != null){
            try {
                db.delete("lookups", "number = ?", new String[]{number});
                return true;
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                DatabaseManager.getInstance().release();
            }
        }
        return false;
    }

    public static void purgeOldCallLogs(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // The window is 56 days: 1000*60*60*24*56 = 4,838,400,000 ms. The 1000L literal keeps this
        // product, which is larger than Integer.MAX_VALUE, from overflowing int.
        long maxAge = 1000L * 60 * 60 * 24 * 56;
        Calendar calendar = Calendar.getInstance();

        // The cutoff is bound as text, but the INTEGER affinity of date makes the comparison
        // numeric. Using <= also removes a row dated exactly at the cutoff.
        String date = String.valueOf(calendar.getTimeInMillis() - maxAge);


        if(db != null){
            try {
                db.delete("call_log", "date <= ?", new String[]{date});
                // VACUUM rebuilds the file to return freed pages to the filesystem. It cannot run
                // inside a transaction, and none is open here.
                db.execSQL("VACUUM");
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                DatabaseManager.getInstance().release();
            }
        }
    }

    /**
     * Uses the same pattern as purgeOldCallLogs on last_update, with a 30-day window of
     * 2,592,000,000 ms.
     */
    public static void purgeOldLookups(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        long maxAge = 1000L * 60 * 60 * 24 * 30;
        Calendar calendar = Calendar.getInstance();

        String date = String.valueOf(calendar.getTimeInMillis() - maxAge);


        if(db != null){
            try {
                db.delete("lookups", "last_update <= ?", new String[]{date});
                db.execSQL("VACUUM");
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                DatabaseManager.getInstance().release();
            }
        }
    }

    /**
     * Returns the cached row for a number as a HistoryEntry, or null when nothing usable is found
     * or the query fails. The cursor is closed and the connection released before the entry is
     * built.
     */
    public static HistoryEntry findLookup(String number){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        HistoryEntry entry = null;
        try {
            String[] projection = {
                    "*"
            };

            String selection = "number = ?";
            String[] selectionArgs = {number};


            Cursor cursor = null;
            if(db != null)
                cursor = db.query("lookups", projection, selection, selectionArgs, null, null, null);


            String name = "";
            int accuracy = 0,
                    reports = 0;

            long last_update = 0;


            try {
                if (cursor != null && cursor.getCount() > 0) {
                    // number is the primary key, so this loop sees at most one row. The defaults
                    // stay in place when none is found.
                    while (cursor.moveToNext()) {
                        name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                        accuracy = cursor.getInt(cursor.getColumnIndexOrThrow("accuracy"));
                        last_update = cursor.getLong(cursor.getColumnIndexOrThrow("last_update"));
                        reports = cursor.getInt(cursor.getColumnIndexOrThrow("reports"));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if(db != null){
                    DatabaseManager.getInstance().release();
                }
            }

            // An empty name doubles as the not-found marker, so a stored empty or NULL name also
            // yields null.
            if(name != null && !name.isEmpty()){
                entry = new HistoryEntry(
                        number,
                        name,
                        accuracy,
                        reports,
                        last_update
                );
            }
        }catch (Exception e){
            e.printStackTrace();
            if(db != null){
                DatabaseManager.getInstance().release();
            }
        }
        return entry;
    }

    /**
     * Appends one row to call_log. Failures go to Crashlytics only. release runs even when db is
     * null, which balances the count increment that openDatabase always makes.
     */
    public static void insertCallLog(CallRecord callRecord){
        FirebaseCrashlytics log = FirebaseCrashlytics.getInstance();
        log.log("DBU->ICL");
        ContentValues values = new ContentValues();
        values.put("number", callRecord.getNumber());
        values.put("date", callRecord.getDate());
        values.put("type", callRecord.getType());

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try{
            if(db != null)
                db.insertOrThrow("call_log", null, values);
        }catch (Exception e){
            log.recordException(e);
        }finally {
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Logs one rejected call and bumps the reject_count of the matching blocklist row.
     */
    public static void recordReject(NumberEvent numberEvent){
        String sql =  "UPDATE blocklist SET reject_count = (reject_count + 1) WHERE number = ?";

        ContentValues values = new ContentValues();
        values.put("number", numberEvent.getNumber());
        values.put("timestamp", numberEvent.getTimestamp());

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if(db != null) {
            // The transaction makes the log insert and the counter update commit together. If
            // either throws, setTransactionSuccessful is skipped and endTransaction rolls both
            // back.
            db.beginTransaction();
            try{
                db.insertOrThrow("reject_log", null, values);
                // If the number is not in blocklist, this UPDATE matches nothing and the log row
                // is still committed.
                db.execSQL(sql, new Object[]{numberEvent.getNumber()});
                db.setTransactionSuccessful();
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }finally {
                db.endTransaction();
                DatabaseManager.getInstance().release();
            }
        }
    }


    /**
     * Returns true only when the query yields at least one row. Query errors are printed and read
     * as not blocked.
     */
    public static boolean isBlocked(String phoneNumber){

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        boolean blocked = false;

        try {
            String[] projection = {
                    "*"
            };

            String selection = "number = ?";
            String[] selectionArgs = {phoneNumber};



            Cursor cursor = null;

            try {
                if (db != null)
                    cursor = db.query("blocklist", projection, selection, selectionArgs, null, null, null);
                if(cursor != null && cursor.getCount() > 0)
                    blocked = true;


            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }
            return blocked;
        } finally {
            // This release runs on every path, including a null db, which matches the increment
            // made in openDatabase.
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Checks for an incoming or missed call from the number within the last 24 hours. Query errors
     * are read as no recent call.
     */
    public static boolean hasRecentCall(String phoneNumber){

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        boolean recent = false;

        try {

            long msInDay = 1000L * 60 * 60 * 24;
            Calendar calendar = Calendar.getInstance();
            // One day is 86,400,000 ms. For example, with now at 1,000,000,000 ms the cutoff is
            // 913,600,000, and a call dated exactly at the cutoff fails the strict > test.
            long timeOneDayAgo = calendar.getTimeInMillis() - msInDay;

            // Only _id is fetched, because the caller needs only whether a row exists.
            String[] projection = {
                    "_id"
            };

            // Any call of type 1 or 3 from this number within the last day
            String selection = "number = ? AND date > ? AND (type = ? OR type = ?)";
            String[] selectionArgs = {
                    phoneNumber,
                    String.valueOf(timeOneDayAgo),
                    String.valueOf(CallLog.Calls.INCOMING_TYPE),
                    String.valueOf(CallLog.Calls.MISSED_TYPE)
            };



            Cursor cursor = null;

            try {
                if (db != null)
                    cursor = db.query("call_log", projection, selection, selectionArgs, null, null, null);
                if(cursor != null && cursor.getCount() > 0)
                    recent = true;


            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }
            return recent;
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * A delete with no where clause removes every row. VACUUM then shrinks the file.
     */
    public static void clearCallLog(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if(db != null){
            try{
                db.delete("call_log", null, null);
                db.execSQL("VACUUM");
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                DatabaseManager.getInstance().release();
            }
        }
    }

    /**
     * Clears the lookups cache in the same way as clearCallLog.
     */
    public static void clearLookups(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if(db != null){
            try{
                db.delete("lookups", null, null);
                db.execSQL("VACUUM");
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                DatabaseManager.getInstance().release();
            }
        }
    }

    /**
     * Clears reject_log in the same way. The reject_count values in blocklist are left as they
     * were.
     */
    public static void clearRejectLog(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if(db != null){
            try{
                db.delete("reject_log", null, null);
                db.execSQL("VACUUM");
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                DatabaseManager.getInstance().release();
            }
        }
    }

    /**
     * The long is bound as text and compared against the INTEGER key. Returns true whenever the
     * delete does not throw, even when no row matched.
     */
    public static boolean deleteBlock(long number){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if(db != null){
            try{
                db.delete("blocklist", "number = ?", new String[]{
                        String.valueOf(number)
                });
                return true;
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                DatabaseManager.getInstance().release();
            }
        }
        return false;
    }

    /**
     * Writes a lookup into the cache. An entry flagged as existing is updated in place with
     * last_update set to now. Any other entry is inserted with its own last_update. Errors are
     * sorted by type below and never reach the caller.
     */
    public static void saveLookup(HistoryEntry historyEntry) {
        FirebaseCrashlytics log = FirebaseCrashlytics.getInstance();

        ContentValues values = new ContentValues();
        values.put("name", historyEntry.getName());
        values.put("accuracy", historyEntry.getAccuracy());
        values.put("reports", historyEntry.getReports());
        values.put("last_update", historyEntry.getLastUpdate());

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try{
            if (db != null) {


                try {
                    if (historyEntry.isExisting()) {

                        // Setting last_update to now makes purgeOldLookups measure the row's age
                        // from this save.
                        values.remove("last_update");
                        long now = Calendar.getInstance().getTimeInMillis();
                        values.put("last_update", now);

                        db.update(
                                "lookups",
                                values,
                                "number = ?",
                                new String[]{historyEntry.getNumber()});
                    } else {
                        values.put("number", historyEntry.getNumber());
                        db.insertOrThrow(
                                "lookups",
                                null,
                                values);
                    }
                } catch (SQLiteConstraintException e) {
                    db.update(
                            "lookups",
                            values,
                            "number = ?",
                            new String[]{historyEntry.getNumber()});
                } catch (SQLiteFullException e) {
                    log.recordException(e);

                    // Clear cached lookups older than 30 days
                    long maxAge = 1000L * 60 * 60 * 24 * 30;
                    Calendar calendar = Calendar.getInstance();

                    String date = String.valueOf(calendar.getTimeInMillis() - maxAge);

                    try {
                        log.log("DBU->WH->EXPFULL");
                        // Delete old entries
                        db.delete("lookups", "last_update <= ?", new String[]{date});
                        db.execSQL("VACUUM");
                    }catch (Exception del){
                        log.recordException(del);
                    }

                } catch (SQLiteDatatypeMismatchException e) {
                    log.log("DBU->WH->MISM");
                    log.setCustomKey("na", historyEntry.getName());
                    log.setCustomKey("no", historyEntry.getNumber());
                    log.setCustomKey("ac", historyEntry.getAccuracy());
                    log.setCustomKey("rp", historyEntry.getReports());
                    log.setCustomKey("lu", historyEntry.getLastUpdate());
                    log.recordException(e);
                } catch (Exception e) {
                    log.log("DBU->WH");
                    log.recordException(e);
                }
            }
        }finally {
            // release is skipped when no connection was returned.
            if(db != null)
                DatabaseManager.getInstance().release();
        }
    }
}
