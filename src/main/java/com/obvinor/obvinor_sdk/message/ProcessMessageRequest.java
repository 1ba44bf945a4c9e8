/*
 * This is the XML body shared by ApproveMessageRequest and RejectMessageRequest. Those subclasses
 * add only a root name, so any field added or changed here changes both messages. All six elements
 * are required, so uid, serialNumber, otp, method, signature and message must all be set before
 * the request is serialized.
 */
package com.obvinor.obvinor_sdk.message;

import com.obvinor.obvinor_sdk.remote.BaseRequest;

import org.simpleframework.xml.Element;

/**
 * Common body of the approve and reject requests: who answers, the OTP proving it, the signature
 * over the message's signData and the message answered.
 */
public abstract class ProcessMessageRequest extends BaseRequest {
    @Element(name = "uid")
    String uid;
    @Element(name = "serialNumber")
    String serialNumber;
    @Element(name = "otp")
    String otp;
    @Element(name = "method")
    String method;
    /**
     * signature is carried as a plain string element.
     */
    @Element(name = "signature")
    String signature;
    /**
     * The answered message goes in as a nested message element, whose id is required.
     */
    @Element(name = "message")
    MessageInfo message;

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

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public MessageInfo getMessage() {
        return message;
    }

    public void setMessage(MessageInfo message) {
        this.message = message;
    }
}
