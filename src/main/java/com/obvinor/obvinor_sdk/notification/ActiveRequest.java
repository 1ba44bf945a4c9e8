/*
 * Data holder for the activation message. Simple XML writes it as an ActiveRequest element with
 * one child element per field, named as in the annotations, and ActiveOperationCore fills it
 * through the plain setters.
 */
package com.obvinor.obvinor_sdk.notification;

import com.obvinor.obvinor_sdk.remote.BaseRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ActiveRequest")
public class ActiveRequest extends BaseRequest {
    @Element(name = "languageCode")
    String languageCode;

    @Element(name = "serialNumber")
    String serialNumber;

    @Element(name = "deviceToken")
    String deviceToken;

    @Element(name = "tokenType")
    String tokenType;

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getTokenType() {
        return tokenType;
    }
}
