package com.obvinor.obvinor_sdk.registration;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Issuer as the DS describes it at enrollment: the URLs of its BS, the second one optional.
 */
@Root(name = "issuer")
public class DSIssuer {
    @Element(name = "url")
    String url;
    @Element(name = "url2", required = false)
    String url2;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }
}
