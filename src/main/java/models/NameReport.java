/*
 * Mutable bean of one reported name, filled field by field through its setters.
 */
package models;

/**
 * A name this device reported for a number, as the server lists it in "reports". statusId is the
 * server's review status of the report; comment is "" when the server gave none.
 */
public class NameReport {
    private String number;
    private String name;
    /**
     * Stays 0 until set; NameReportAdapter shows 0 as pending, as it does any id other than 1 or
     * 2.
     */
    private int statusId;
    /**
     * Null until set; NameReportAdapter hides the comment line for null just as for "".
     */
    private String comment;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
