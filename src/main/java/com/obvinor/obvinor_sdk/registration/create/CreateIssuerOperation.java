/*
 * Wraps CreateIssuerOperationCore as a DSOperation: doRun passes the handler, the serial number
 * and the inherited keyStoreUtility to the core and returns its CreateIssuerResponse.
 */
package com.obvinor.obvinor_sdk.registration.create;

import android.content.Context;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

public class CreateIssuerOperation extends DSOperation {

    private final CreateIssuerOperationCore core;
    private String registrationCode;

    public CreateIssuerOperation(Context context, String registrationCode) {
        core = new CreateIssuerOperationCore(context, registrationCode);
        this.registrationCode = registrationCode;
    }

    @Override
    protected CreateIssuerResponse doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
        // The core keeps its own copy of the registration code from construction.
        return core.doRun(messageHandler, serialNumber, keyStoreUtility);
    }
}
