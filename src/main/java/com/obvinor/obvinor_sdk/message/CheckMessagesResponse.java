package com.obvinor.obvinor_sdk.message;

import com.obvinor.obvinor_sdk.registration.BSIssuer;
import com.obvinor.obvinor_sdk.remote.BaseResponse;

import java.util.List;
import java.util.Vector;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * DS answer to CheckMessagesRequest: the issuers that have messages waiting for this device.
 */
@Root(name = "CheckMessagesResponse")
public class CheckMessagesResponse extends BaseResponse {
    @ElementList(name = "issuers", required = false)
    Vector<BSIssuer> issuers = new Vector<BSIssuer>();

    public List<BSIssuer> getIssuers() {
        return issuers;
    }
}
