/*
 * Immutable value for a new blocklist row. Its only constructor stamps the current time and a zero
 * reject count, so it describes an entry being created rather than one read back.
 */
package app.model;

import java.util.Calendar;

/**
 * A row of the blocklist table. The timestamp is the time the entry was made and the reject count
 * starts at 0.
 */
public class BlockEntry {
    private final String number;
    private final String type;
    private final long timestamp;
    private final int rejectCount;

    public BlockEntry(String number, String type) {
        this.number = number;
        this.type = type;
        // Milliseconds since the epoch, the same scale as System.currentTimeMillis.
        this.timestamp = Calendar.getInstance().getTimeInMillis();
        this.rejectCount = 0;
    }

    public String getNumber() {
        return number;
    }

    /**
     * "manual" when the user blocked the number, "auto" when it was blocked as a harasser.
     */
    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getRejectCount() {
        return rejectCount;
    }
}
