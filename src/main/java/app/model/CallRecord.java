/*
 * Immutable call_log row, plus the content uri through which other code queries the table.
 */
package app.model;

import android.net.Uri;

import app.db.CallLogProvider;

/**
 * A row of the call_log table. type is a CallLog.Calls type (1 incoming, 2 outgoing, 3 missed).
 * count is the number of calls grouped into this row by the unknown calls list, 1 otherwise.
 */
public class CallRecord {

    /**
     * The call_log table served by CallLogProvider.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + CallLogProvider.AUTHORITY + "/call_log");

    private final String number;
    /**
     * When the call happened, in milliseconds since the epoch; CallLogAdapter formats it as the
     * date of the last call.
     */
    private final long date;
    private final int type;
    private final int count;

    public CallRecord(String number, long date, int type) {
        // A plain call log row stands for a single call, so count is 1.
        this(number, date, type, 1);
    }

    public CallRecord(String number, long date, int type, int count) {
        this.number = number;
        this.date = date;
        this.type = type;
        this.count = count;
    }

    public String getNumber() {
        return number;
    }

    public long getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
