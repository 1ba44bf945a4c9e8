package com.obvinor.obvinor_sdk.common;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One secret key sent to or received from the BS, tagged with the AuthMethod it serves.
 */
@Root(name = "keyItem")
public class KeyItem {
    @Element(name = "authMethod")
    String authMethod;
    @Element(name = "key")
    String key;

    /**
     * The method travels by name; read it back with AuthMethod.valueOf.
     */
    public String getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(AuthMethod authMethod) {
        this.authMethod = authMethod.name();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
