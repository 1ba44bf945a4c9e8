/*
 * Holds the XML body for the enroll commit step: uid, serial, registration code, device name,
 * type, message public key and a list of key items. The constructor creates an empty key list so
 * that addKeyItem works on a new instance.
 */
package com.obvinor.obvinor_sdk.registration.create;

import com.obvinor.obvinor_sdk.common.KeyItem;
import com.obvinor.obvinor_sdk.remote.BaseRequest;

import java.util.List;
import java.util.Vector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EnrollCommitRequest")
public class EnrollCommitRequest extends BaseRequest {
    /**
     * Every element here lacks required=false, so Simple XML treats each as mandatory.
     */
    @ElementList(name = "keyItems")
    Vector<KeyItem> keyItems;
    @Element(name = "uid")
    String uid;
    @Element(name = "serialNumber")
    String serialNumber;
    @Element(name = "registrationCode")
    String registrationCode;
    @Element(name = "deviceName")
    String deviceName;
    @Element(name = "type")
    String type;
    @Element(name = "messagePublicKey")
    String messagePublicKey;

    public EnrollCommitRequest() {
        keyItems = new Vector<KeyItem>();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setRegistrationCode(String registrationCode) {
        this.registrationCode = registrationCode;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    /**
     * Items are sent in the order added; the lite flow adds LITE_PIN, then LITE_BIOMETRIC.
     */
    public void addKeyItem(KeyItem key) {
        keyItems.add(key);
    }

    /**
     * Returns the live vector, so changes made through it alter what is sent.
     */
    public List<KeyItem> getKeys() {
        return keyItems;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * The lite flow fills this with the result of createMessageKeyPair for the new uid.
     */
    public void setMessagePublicKey(String messagePublicKey) {
        this.messagePublicKey = messagePublicKey;
    }
    public String getMessagePublicKey() {
        return this.messagePublicKey;
    }
}
