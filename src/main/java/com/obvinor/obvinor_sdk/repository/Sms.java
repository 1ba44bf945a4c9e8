/*
 * An immutable value for one SMS: id, timestamp, requestor, title and message body as strings,
 * plus a notification id. Nothing is checked, so any string may be null.
 */
package com.obvinor.obvinor_sdk.repository;

public class Sms {
    private final String message;
    private final int notificationId;
    private final String requestor;
    private final String smsId;
    private final String timestamp;
    private final String title;

    /**
     * The parameter order differs from the field order, and swapping two adjacent String arguments
     * still compiles.
     */
    public Sms(String smsId, String timestamp, String requestor, String title, String message, int notificationId) {
        this.smsId = smsId;
        this.timestamp = timestamp;
        this.requestor = requestor;
        this.title = title;
        this.message = message;
        this.notificationId = notificationId;
    }

    public String getSmsId() {
        return this.smsId;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public String getRequestor() {
        return this.requestor;
    }

    public String getTitle() {
        return this.title;
    }

    public String getMessage() {
        return this.message;
    }

    public int getNotificationId() {
        return this.notificationId;
    }
}
