/*
 * Maps the XML reply to enroll commit. Every element is optional, so any field may be null after
 * parsing.
 */
package com.obvinor.obvinor_sdk.registration.create;

import com.obvinor.obvinor_sdk.common.KeyItem;
import com.obvinor.obvinor_sdk.registration.BSIssuer;
import com.obvinor.obvinor_sdk.remote.BaseResponse;

import java.util.List;
import java.util.Vector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EnrollCommitResponse")
public class EnrollCommitResponse extends BaseResponse {
    /**
     * No constructor creates this vector; it exists only if the parsed reply contained keyItems.
     */
    @ElementList(name = "keyItems", required = false)
    Vector<KeyItem> keyItems;
    @Element(name = "uid", required = false)
    String uid;
    /**
     * The lite flow uses this as the alias when it is non-empty.
     */
    @Element(name = "userName", required = false)
    String userName;
    @Element(name = "type", required = false)
    String type;

    /**
     * Supplies the name, id and logo the lite flow saves locally.
     */
    @Element(name = "issuer", required = false)
    BSIssuer issuer;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setIssuer(BSIssuer issuer) {
        this.issuer = issuer;
    }

    public BSIssuer getIssuer() {
        return issuer;
    }

    public void addKeyItem(KeyItem key) {
        keyItems.add(key);
    }

    public List<KeyItem> getKeys() {
        return keyItems;
    }
}
