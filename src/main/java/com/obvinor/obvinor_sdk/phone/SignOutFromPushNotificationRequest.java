/*
 * This XML request has one required serialNumber element. It can be built through the one-argument
 * constructor or left empty and filled through setSerialNumber.
 */
package com.obvinor.obvinor_sdk.phone;

import com.obvinor.obvinor_sdk.remote.BaseRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Unregisters this device's phone number from push notifications on the DS.
 */
@Root(name = "SignOutFromPushNotificationRequest")
public class SignOutFromPushNotificationRequest extends BaseRequest {
    /**
     * Required, so it must be set before serialization.
     */
    @Element(name = "serialNumber")
    String serialNumber;

    public SignOutFromPushNotificationRequest() {
    }

    public SignOutFromPushNotificationRequest(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
