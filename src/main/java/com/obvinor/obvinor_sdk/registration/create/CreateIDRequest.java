/*
 * Holds the XML body sent first in both enrollment flows: a registration code, a type, and an
 * optional serial number.
 */
package com.obvinor.obvinor_sdk.registration.create;

import com.obvinor.obvinor_sdk.remote.BaseRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * CreateIDRequest contains information needed to initiate a server operation.
 */
@Root(name = "CreateIDRequest")
public class CreateIDRequest extends BaseRequest {
    /**
     * registrationCode and type have no required=false; only serialNumber may be left out.
     */
    @Element(name = "registrationCode")
    String registrationCode;
    /**
     * Both callers in this document set "new" here, including the import flow.
     */
    @Element(name = "type")
    String type;
    @Element(name = "serialNumber", required = false)
    String serialNumber;

    public void setRegistrationCode(String registrationCode) {
        this.registrationCode = registrationCode;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
