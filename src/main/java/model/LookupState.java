/*
 * Immutable card state built only through two factories. contact fills contactName and details,
 * leaving number null, callerName empty and reportTotal 0. number fills the number, callerName and
 * details, leaving contactName empty and turning null texts into "". That path never hands the
 * card a null name or detail, and isContact tells which set of fields is meaningful.
 */
package model;

/**
 * What UnknownCallsFragment's caller card shows for the selected number, posted through
 * CallsViewModel: either the contact it belongs to, or the lookup data for an unknown number
 * (an error is a number card with the message as its name). reportTotal picks the rating colour,
 * reportedCount the harasser line.
 */
public class LookupState {
    private final boolean contact;
    private final String number;
    private final String contactName;
    private final String callerName;
    private final String details;
    private final int reportTotal;
    private final int reportedCount;

    /**
     * Private, so instances come only from contact or number.
     */
    private LookupState(boolean contact, String number, String contactName, String callerName,
                        String details, int reportTotal, int reportedCount) {
        this.contact = contact;
        this.number = number;
        this.contactName = contactName;
        this.callerName = callerName;
        this.details = details;
        this.reportTotal = reportTotal;
        this.reportedCount = reportedCount;
    }

    /**
     * details is the contact's organisation, may be empty.
     */
    public static LookupState contact(String contactName, String details, int reportedCount) {
        // number is null here, so readers must check isContact before using getNumber.
        return new LookupState(true, null, contactName, "", details, 0, reportedCount);
    }

    /**
     * callerName and details may be null; the card gets them as empty strings.
     */
    public static LookupState number(String number, String callerName, String details, int reportTotal, int reportedCount) {
        // Example: number("123", null, null, 0, 2) yields callerName "" and details "", with a
        // reported count of 2.
        return new LookupState(false, number, "", callerName == null ? "" : callerName,
                details == null ? "" : details, reportTotal, reportedCount);
    }

    public boolean isContact() {
        return contact;
    }

    public String getNumber() {
        return number;
    }

    public String getContactName() {
        return contactName;
    }

    public String getCallerName() {
        return callerName;
    }

    public String getDetails() {
        return details;
    }

    public int getReportTotal() {
        return reportTotal;
    }

    public int getReportedCount() {
        return reportedCount;
    }
}
