package com.obvinor.obvinor_sdk.message;

import com.obvinor.obvinor_sdk.remote.BaseRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Asks the DS which issuers have messages of the given type waiting for this device.
 */
@Root(name = "CheckMessagesRequest")
public class CheckMessagesRequest extends BaseRequest {
    @Element(name = "serialNumber")
    String serialNumber;
    @Element(name = "type")
    String type;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
