/*
 * All three elements are optional, so after parsing any of id, name and logo may be null.
 */
package com.obvinor.obvinor_sdk.registration;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Issuer as the BS describes it in its answers.
 */
@Root(name = "issuer")
public class BSIssuer {
    /**
     * Kept as a string as received; no conversion to a number is done.
     */
    @Element(name = "id", required = false)
    String id;
    @Element(name = "name", required = false)
    String name;
    @Element(name = "logo", required = false)
    String logo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
