package app.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the call_log table at content://AUTHORITY/call_log (app.model.CallRecord.CONTENT_URI).
 * The selection goes to SQLiteDatabase.query as given, so callers may end it with GROUP BY.
 * Changes made through the provider notify the uri, which makes CursorLoaders reload.
 * DatabaseManager must be initialised (MyApplication does so) before the first call.
 */
public class CallLogProvider extends ContentProvider {

    public static final String AUTHORITY = "net.calbevia.lml.calllog";

    private static final String TABLE = "call_log";

    @Override
    public boolean onCreate() {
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
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            if (db == null) return null;
            long id = db.insertOrThrow(TABLE, null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            if (db == null) return 0;
            int deleted = db.delete(TABLE, selection, selectionArgs);
            if (deleted > 0) getContext().getContentResolver().notifyChange(uri, null);
            return deleted;
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            if (db == null) return 0;
            int updated = db.update(TABLE, values, selection, selectionArgs);
            if (updated > 0) getContext().getContentResolver().notifyChange(uri, null);
            return updated;
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    private static void checkUri(Uri uri) {
        if (!AUTHORITY.equals(uri.getAuthority()) || !TABLE.equals(uri.getLastPathSegment())) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }
}
