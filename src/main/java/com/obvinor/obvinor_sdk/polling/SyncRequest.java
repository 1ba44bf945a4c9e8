/*
 * This is an XML request with a single required serialNumber element. It is filled by the
 * one-argument constructor or by setSerialNumber after the empty constructor.
 */
package com.obvinor.obvinor_sdk.polling;

import com.obvinor.obvinor_sdk.remote.BaseRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Poll sent by SyncOperation with the device serial number.
 */
@Root(name = "SyncRequest")
public class SyncRequest extends BaseRequest {
    /**
     * Required, so a SyncRequest left without a serial number cannot be serialized.
     */
    @Element(name = "serialNumber")
    String serialNumber;

    public SyncRequest() {
    }

    public SyncRequest(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
