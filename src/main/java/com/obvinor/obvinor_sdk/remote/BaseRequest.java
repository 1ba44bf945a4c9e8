/*
 * Common XML payload for every outgoing request: subclasses add their own elements, and Simple XML
 * writes these shared fields as child elements when MessageHandlerImpl serializes the request
 * inside a MessageWrapper. MessageHandlerImpl.initBaseRequest fills version, appId, clientDetail,
 * clientTxId, debugMsg, clientName and clientVersion just before sending, so callers normally set
 * only the subclass fields.
 */
package com.obvinor.obvinor_sdk.remote;

import com.obvinor.obvinor_sdk.common.Logger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@SuppressWarnings("unused")
@Root
public abstract class BaseRequest implements Message {
    private static final Logger log = Logger.getLogger(BaseRequest.class);

    @Element(name = "version")
    private String version;
    /**
     * Only txId and debugMsg are optional; the other elements here are required by the serializer,
     * which is why initBaseRequest sets them all before the request is written.
     */
    @Element(required = false, name = "txId")
    String txId;
    /**
     * Replaced with a fresh random UUID on each send and later compared with the response's
     * clientTxId to pair request and reply.
     */
    @Element(name = "clientTxId")
    String clientTxId;
    @Element(name = "clientName")
    String clientName;
    @Element(name = "clientVersion")
    String clientVersion;
    @Element(name = "clientDetail")
    String clientDetail;
    @Element(required = false, name = "debugMsg")
    String debugMsg;
    @Element(name = "appId")
    private String appId;

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setTxId(String txId) {
        this.txId = txId;
    }

    public String getTxId() {
        return txId;
    }

    public void setClientTxId(String clientTxId) {
        this.clientTxId = clientTxId;
    }

    public String getClientTxId() {
        return this.clientTxId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientDetail(String clientDetail) {
        this.clientDetail = clientDetail;
    }

    public String getClientDetail() {
        return clientDetail;
    }

    /**
     * Appends instead of replacing once a value exists: with debugMsg "123", setDebugMsg("abc")
     * leaves "123abc"; only a null debugMsg is overwritten.
     */
    public void setDebugMsg(String msg) {
        this.debugMsg = this.debugMsg != null ? this.debugMsg+msg : msg;
    }

    public String getDebugMsg() {
        return debugMsg;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
