/*
 * Local form of a message. It is built from a server response, stored in the message cache and
 * read back when the user approves or rejects it. Besides the server fields, it holds the issuer,
 * language, content type and a random notification ID.
 */
package com.obvinor.obvinor_sdk.message;

import com.obvinor.obvinor_sdk.registration.MDIssuer;

import java.util.concurrent.ThreadLocalRandom;

public class MDMessage {

    private String contentType;
    /**
     * This field and method are protected, so same-package code such as ProcessMessageOperation
     * reads them directly. Its isValid requires this field to be non-null and compares its ID with
     * the operation's issuer.
     */
    protected MDIssuer issuer;
    private String issuerId;
    private String languageCode;
    private String messageId;
    protected String method;
    /**
     * ProcessMessageOperation signs the bytes of this value, so it must be non-null before a
     * message is processed.
     */
    private String signData;
    private String requestor;
    private String timestamp;
    private String threeDSRequestorAppURL;
    /**
     * Stays 0 unless it is set; the factory below fills it with a random value.
     */
    private int notificationId;

    /**
     * The ID is drawn uniformly from 0 to 999999 inclusive, because the upper bound of nextInt is
     * exclusive. Values are random but not unique, so two messages can share an ID.
     */
    public static MDMessage createWithGeneratedNotificationId() {
        MDMessage message = new MDMessage();
        message.setNotificationId(ThreadLocalRandom.current().nextInt(0, 1000000));
        return message;
    }

    public void setThreeDSRequestorAppURL(String threeDSRequestorAppURL) {
        this.threeDSRequestorAppURL = threeDSRequestorAppURL;
    }

    public String getThreeDSRequestorAppURL() {
        return threeDSRequestorAppURL;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getContentType() {
        return this.contentType;
    }

    public String getLanguageCode() {
        return this.languageCode;
    }

    public void setIssuer(MDIssuer issuer) {
        this.issuer = issuer;
    }

    public MDIssuer getIssuer() {
        return this.issuer;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setIssuerId(String issuerId) {
        this.issuerId = issuerId;
    }

    public String getIssuerId() {
        return this.issuerId;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return this.method;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getSignData() {
        return this.signData;
    }

    public String getRequestor() {
        return requestor;
    }

    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }
}
