/*
 * Approves a cached message. It hands a new approve request to the parent's process method, which
 * validates input, adds the OTP and signature, sends the request and removes the message from the
 * cache.
 */
package com.obvinor.obvinor_sdk.message;

import android.content.Context;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

public class ApproveMessageOperation extends ProcessMessageOperation {

    public ApproveMessageOperation(MDIssuer issuer, MDMessage message, AuthMethod authMethod, String authCode, String challenge, Context ctx) {

        super(issuer, message, authMethod, authCode, challenge, ctx);
    }

    @Override
    protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {

        // A fresh request is built on each run because process fills in every field on it.
        ApproveMessageRequest request = new ApproveMessageRequest();
        return this.process(messageHandler, serialNumber, request);
    }

}
