/*
 * Common XML fields carried by every server response; Simple XML fills them when
 * MessageHandlerImpl deserializes the reply, and its checkBaseResponse reads eCode, subCode and
 * eDescription to decide whether to throw. Optional string elements start as empty strings, so an
 * absent element reads as "" rather than null.
 */
package com.obvinor.obvinor_sdk.remote;

import com.obvinor.obvinor_sdk.common.Logger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@SuppressWarnings("unused")
@Root
public abstract class BaseResponse implements Message {
    private static final Logger log = Logger.getLogger(BaseResponse.class);
    /**
     * Not mapped to XML; deserializeResponse copies the wrapper's version attribute in here after
     * reading.
     */
    @Transient
    private String version = "1.0";
    /**
     * Zero means success in checkBaseResponse; any other value becomes the error code of the
     * thrown exception, with subCode as its second argument.
     */
    @Element(name = "eCode")
    int eCode;
    @Element(name = "subCode")
    int subCode;
    /**
     * Required, and must equal the request's clientTxId or sendAndReceiveMessage rejects the
     * response.
     */
    @Element(name = "clientTxId")
    String clientTxId = "";
    @Element(required = false, name = "txId")
    String txId = "";
    @Element(required = false, name = "debugMsg")
    String debugMsg = "";
    @Element(required = false, name = "eDescription")
    String eDescription = "";

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setECode(int eCode) {
        this.eCode = eCode;
    }

    public int getECode() {
        return eCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public int getSubCode() {
        return subCode;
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

    public void setDebugMsg(String debugMsg) {
        this.debugMsg = debugMsg;
    }

    public String getDebugMsg() {
        return debugMsg;
    }

    public void setEDescription(String eDescription) {
        this.eDescription = eDescription;
    }

    public String getEDescription() {
        return eDescription;
    }
}
