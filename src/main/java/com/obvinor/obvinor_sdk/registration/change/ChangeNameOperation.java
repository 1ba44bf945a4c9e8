/*
 * Wraps ChangeNameOperationCore as an operation: the core holds every input, and doRun passes the
 * handler, the serial number and the keyStoreUtility inherited from BSOperation to it.
 */
package com.obvinor.obvinor_sdk.registration.change;

import android.content.Context;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.operation.BSOperation;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

public class ChangeNameOperation extends BSOperation {

    private final ChangeNameOperationCore core;

    public ChangeNameOperation(MDIssuer issuer, String newName, AuthMethod method, String authCode, String challenge, Context context) {
        super(issuer);
        // All inputs are captured once at construction, so changing them needs a new operation.
        core = new ChangeNameOperationCore(issuer, newName, method, authCode, challenge, context);
    }

    @Override
    protected Object doRun(MessageHandler handler, String serialNumber) throws ObviNorException {
        return core.doRun(handler, serialNumber, keyStoreUtility);
    }
}
