/*
 * This XML request has two required elements, iid and fcmToken. It can be built in one step
 * through the two-argument constructor, or empty and then filled through the setters.
 */
package com.obvinor.obvinor_sdk.notification;

import com.obvinor.obvinor_sdk.remote.BaseRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Sends a new push token for the app instance id to the DS.
 */
@Root(name = "UpdateFcmTokenRequest")
public class UpdateFcmTokenRequest extends BaseRequest {
    /**
     * Required element, so a request serialized while iid is still null does not get through
     * Simple XML.
     */
    @Element(name = "iid")
    String iid;
    /**
     * Also required; it pairs the new push token with the iid above.
     */
    @Element(name = "fcmToken")
    String fcmToken;

    public UpdateFcmTokenRequest() {
    }

    public UpdateFcmTokenRequest(String iid, String fcmToken) {
        this.iid = iid;
        this.fcmToken = fcmToken;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }
}
