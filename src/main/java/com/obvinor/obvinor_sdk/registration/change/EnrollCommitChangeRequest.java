/*
 * This request changes the device name of one registration. It identifies the registration by uid
 * and serialNumber and authenticates the change with method and otp. All five elements are
 * required, so each must be set before serialization.
 */
package com.obvinor.obvinor_sdk.registration.change;

import com.obvinor.obvinor_sdk.remote.BaseRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Renames the device of one registration on the issuer's BS, authenticated with an OTP.
 */
@Root(name = "EnrollCommitChangeRequest")
public class EnrollCommitChangeRequest extends BaseRequest {
    @Element(name = "uid")
    String uid;
    @Element(name = "serialNumber")
    String serialNumber;
    /**
     * The new name, sent as given, with no length or content check in this class.
     */
    @Element(name = "deviceName")
    String deviceName;
    /**
     * Pairs with otp below, and names the method the OTP was generated with.
     */
    @Element(name = "method")
    String method;
    /**
     * OTP proving the user for this change, sent as a string.
     */
    @Element(name = "otp")
    String otp;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
