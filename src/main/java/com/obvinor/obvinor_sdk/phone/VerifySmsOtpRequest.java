/*
 * This XML request has two required elements, serialNumber and smsOtp. It can be filled in one
 * step through the two-argument constructor, or built empty and set through the setters.
 */
package com.obvinor.obvinor_sdk.phone;

import com.obvinor.obvinor_sdk.remote.BaseRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Sends the SMS OTP the user received, to confirm the phone number of this device.
 */
@Root(name = "VerifySmsOtpRequest")
public class VerifySmsOtpRequest extends BaseRequest {
    /**
     * Required, unlike the optional serialNumber of RequestSmsOtpRequest.
     */
    @Element(name = "serialNumber")
    String serialNumber;
    /**
     * The SMS code travels as a string, which keeps any leading zeros.
     */
    @Element(name = "smsOtp")
    String smsOtp;

    public VerifySmsOtpRequest() {
    }

    public VerifySmsOtpRequest(String serialNumber, String smsOtp) {
        this.serialNumber = serialNumber;
        this.smsOtp = smsOtp;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSmsOtp() {
        return smsOtp;
    }

    public void setSmsOtp(String smsOtp) {
        this.smsOtp = smsOtp;
    }
}
