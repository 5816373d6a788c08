/*
 * Read-only content provider for the call_log table. query checks the uri, opens the shared
 * database through DatabaseManager and returns a cursor wrapped so that closing it releases that
 * open. insert, update and delete always throw. Every openDatabase call is matched by exactly one
 * release: when the database is null, when the query throws, or on the first close of the returned
 * cursor.
 */
package app.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the call_log table at content://AUTHORITY/call_log (app.model.CallRecord.CONTENT_URI).
 * The selection goes to SQLiteDatabase.query as given, so callers may end it with GROUP BY.
 * Cursors watch the uri for changes.
 * DatabaseManager must be initialised (MyApplication does so) before the first call.
 */
public class CallLogProvider extends ContentProvider {

    public static final String AUTHORITY = "net.calbevia.lml.calllog";

    private static final String TABLE = "call_log";

    @Override
    public boolean onCreate() {
        // Nothing is set up here; the database is taken from DatabaseManager on each query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkUri(uri);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (db == null) {
            DatabaseManager.getInstance().release();
            return null;
        }
        Cursor cursor;
        try {
            cursor = db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (RuntimeException e) {
            DatabaseManager.getInstance().release();
            throw e;
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // The database stays open while the cursor is in use; closing the cursor releases it.
        return new CursorWrapper(cursor) {
            // Guards against releasing twice when close is called more than once on the same
            // cursor.
            private boolean released;

            @Override
            public void close() {
                super.close();
                if (!released) {
                    released = true;
                    DatabaseManager.getInstance().release();
                }
            }
        };
    }

    @Override
    public String getType(Uri uri) {
        checkUri(uri);
        // A directory type, vnd.android.cursor.dir/vnd. followed by the authority and .call_log,
        // since the provider only serves the whole table.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE;
    }

    /**
     * The app writes call_log through CallerDatabase; the provider only serves the list.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    private static void checkUri(Uri uri) {
        if (!AUTHORITY.equals(uri.getAuthority()) || !TABLE.equals(uri.getLastPathSegment())) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }
}
