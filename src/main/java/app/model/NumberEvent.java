/*
 * Immutable pair of a number and a time in milliseconds since the epoch; the one-argument
 * constructor fills in the current time.
 */
package app.model;

import java.util.Calendar;

/**
 * A number and the time something happened to it: a row of the reject_log table, or a rejected
 * call read from the system call log.
 */
public class NumberEvent {
    private final String number;
    private final long timestamp;

    /**
     * An event happening now.
     */
    public NumberEvent(String number) {
        this(number, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Used for events read back with their own time, such as a stored reject_log row.
     */
    public NumberEvent(String number, long timestamp) {
        this.number = number;
        this.timestamp = timestamp;
    }

    public String getNumber() {
        return number;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
