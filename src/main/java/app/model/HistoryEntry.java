/*
 * Immutable lookups row whose constructor decides whether it is new or existing. The four-argument
 * form stamps the current time and clears existing. The five-argument form keeps the stored
 * last_update and sets existing.
 */
package app.model;

import java.util.Calendar;

/**
 * A row of the lookups table. An entry read back from the table (built with its last_update) is
 * existing, so CallerDatabase.saveLookup updates it; a fresh lookup result is inserted.
 */
public class HistoryEntry {
    private final String number;
    private final String name;
    /**
     * MainActivity fills this from the server's times value.
     */
    private final int accuracy;
    /**
     * HistoryAdapter shows this count in the row's detail line.
     */
    private final int reports;
    private final long lastUpdate;
    private final boolean existing;

    /**
     * A new lookup result, dated now.
     */
    public HistoryEntry(String number, String name, int accuracy, int reports) {
        this.number = number;
        this.name = name;
        this.accuracy = accuracy;
        this.reports = reports;
        // Milliseconds since the epoch, the scale HistoryAdapter's date formatting expects.
        this.lastUpdate = Calendar.getInstance().getTimeInMillis();
        this.existing = false;
    }

    /**
     * A lookup read from the table.
     */
    public HistoryEntry(String number, String name, int accuracy, int reports, long lastUpdate) {
        this.number = number;
        this.name = name;
        this.accuracy = accuracy;
        this.reports = reports;
        this.lastUpdate = lastUpdate;
        this.existing = true;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getReports() {
        return reports;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public boolean isExisting() {
        return existing;
    }
}
