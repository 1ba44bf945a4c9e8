/*
 * Carries a PIN verification to the server: the uid, device serial number, OTP and auth method
 * name. The Simple XML framework writes each of these as a child element of a VerifyPINRequest
 * root. The getters and setters only read and write the fields.
 */
package com.obvinor.obvinor_sdk.pin;

import com.obvinor.obvinor_sdk.remote.BaseRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "VerifyPINRequest")
public class VerifyPINRequest extends BaseRequest {

    @Element(name = "uid")
    String uid;

    @Element(name = "serialNumber")
    String serialNumber;

    @Element(name = "otp")
    String otp;

    /**
     * VerifyPinOperationCore fills this with the enum name "PIN".
     */
    @Element(name = "method")
    String method;

    public VerifyPINRequest() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getOtp() {
        return otp;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
