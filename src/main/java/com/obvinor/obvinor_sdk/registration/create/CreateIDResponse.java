package com.obvinor.obvinor_sdk.registration.create;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * DS answer to CreateIDRequest: the new uid and whether it was made for a new or a copied registration.
 */
@Root(name = "CreateIDResponse")
public class CreateIDResponse extends BaseResponse {
    @Element(name = "uid", required = false)
    String uid;
    @Element(name = "type", required = false)
    String type;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
