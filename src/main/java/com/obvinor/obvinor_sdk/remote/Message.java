package com.obvinor.obvinor_sdk.remote;

/**
 * Anything sent to or read from a server inside the Message root element.
 */
public interface Message {
    void setVersion(String version);

    String getVersion();
}
