/*
 * This is the XML element naming the answered message. Only its id is required, and issuer,
 * contentType and languageCode may be absent on read and on write.
 */
package com.obvinor.obvinor_sdk.message;

import com.obvinor.obvinor_sdk.registration.BSIssuer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Names the message an approve or reject answers.
 */
@Root(name = "message")
public class MessageInfo {
    /**
     * The id is the one element Simple XML requires here; every other field may stay null.
     */
    @Element(name = "id")
    String id;
    /**
     * It nests a BSIssuer element, whose own fields are all optional.
     */
    @Element(name = "issuer", required = false)
    BSIssuer issuer;
    @Element(name = "contentType", required = false)
    String contentType;
    @Element(name = "languageCode", required = false)
    String languageCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BSIssuer getIssuer() {
        return issuer;
    }

    public void setIssuer(BSIssuer issuer) {
        this.issuer = issuer;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
