package com.obvinor.obvinor_sdk.registration.create;

/**
 * Result of a registration step, carrying the server transaction id the next step continues.
 */
public class Response {
    private final String txId;

    Response(String txId) {
        this.txId = txId;
    }

    public String getTxId() {
        return txId;
    }
}
