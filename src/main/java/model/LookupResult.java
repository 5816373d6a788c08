/*
 * Immutable answer built only through two factories, which fix the fields that hold data. error
 * leaves phone and name null, reports 0 and safe false, while found leaves message null. Readers
 * check isError first, then read the fields that form sets.
 */
package model;

/**
 * One answer for SearchFragment's result card, carried by LookupViewModel. An error is shown as
 * a message: message() with detail() as its second line and score() as the report count. A result
 * shows name(), detail() as the category, reports() as the rating, score() for the harasser line
 * and isSafe() for the whitelisted icon.
 */
public class LookupResult {
    private final boolean error;
    private final String phone;
    private final String name;
    private final String message;
    private final String detail;
    private final int reports;
    private final int score;
    private final boolean safe;

    /**
     * Private, so every instance comes from error or found.
     */
    private LookupResult(boolean error, String phone, String name, String message, String detail,
                         int reports, int score, boolean safe) {
        this.error = error;
        this.phone = phone;
        this.name = name;
        this.message = message;
        this.detail = detail;
        this.reports = reports;
        this.score = score;
        this.safe = safe;
    }

    public static LookupResult error(String message, String detail, int score) {
        // Example: error with a message, a null detail and 3 carries the message, no second line
        // and a count of 3.
        return new LookupResult(true, null, null, message, detail, 0, score, false);
    }

    public static LookupResult found(String phone, String name, String detail, int reports, int score, boolean safe) {
        // MainActivity passes the server's times as reports and its report count as score.
        return new LookupResult(false, phone, name, null, detail, reports, score, safe);
    }

    public boolean isError() {
        return error;
    }

    public String phone() {
        return phone;
    }

    public String name() {
        return name;
    }

    public String message() {
        return message;
    }

    public String detail() {
        return detail;
    }

    public int reports() {
        return reports;
    }

    public int score() {
        return score;
    }

    public boolean isSafe() {
        return safe;
    }
}
