package com.obvinor.obvinor_sdk.registration;

import java.util.ArrayList;
import java.util.List;

/**
 * An issuer this device is registered with, as kept in the issuer cache: the device's uid there,
 * the issuer's id, name and logo, the alias the user goes by and the URLs of its BS.
 */
public class MDIssuer {
    private String uid;
    private String id;
    private String name;
    private String alias;
    private String logo;
    private List<String> urls = new ArrayList<>();

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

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

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public void addUrl(String url) {
        urls.add(url);
    }
}
