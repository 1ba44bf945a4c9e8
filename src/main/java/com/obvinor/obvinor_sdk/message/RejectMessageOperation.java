/*
 * Rejects a cached message by giving a new reject request to the shared process method. That
 * method validates input, adds the OTP, method and signature, and sends the request. It removes
 * the message from the cache on success or on the already-processed and timeout errors.
 */
package com.obvinor.obvinor_sdk.message;

import android.content.Context;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

public class RejectMessageOperation extends ProcessMessageOperation {

    public RejectMessageOperation(MDIssuer issuer, MDMessage message, AuthMethod authMethod, String authCode,
                                  String challenge, Context ctx) {

        super(issuer, message, authMethod, authCode, challenge, ctx);
    }

    @Override
    protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {

        RejectMessageRequest request = new RejectMessageRequest();
        return this.process(messageHandler, serialNumber, request);
    }

}
