/*
 * Simple XML maps the EnrollResponse element onto this bean, and every child is optional, so a
 * reply that omits one still parses and the matching getter returns null; callers must check each
 * value before use. Status fields shared with the other answers come from BaseResponse.
 */
package com.obvinor.obvinor_sdk.registration.create;

import com.obvinor.obvinor_sdk.registration.DSIssuer;
import com.obvinor.obvinor_sdk.remote.BaseResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * DS answer to EnrollRequest: the device serial number, the issued certificate (Base64 X.509) and the issuer's BS URLs.
 */
@Root(name = "EnrollResponse")
public class EnrollResponse extends BaseResponse {
    @Element(name = "serialNumber", required = false)
    String serialNumber;
    @Element(name = "certificate", required = false)
    String certificate;
    /**
     * Nested element, read into a DSIssuer object by the same serializer rather than as text.
     */
    @Element(name = "issuer", required = false)
    DSIssuer issuer;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public DSIssuer getIssuer() {
        return issuer;
    }

    public void setIssuer(DSIssuer issuer) {
        this.issuer = issuer;
    }
}
