package com.obvinor.obvinor_sdk.pin;

import android.content.Context;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.operation.BSOperation;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

/**
 * Verifies the PIN of an already registered user by sending a PIN based OTP to the server.
 */
public class VerifyPINOperation extends BSOperation {

    /**
     * All work is delegated to the core. This class only supplies the key store utility it
     * inherits from BSOperation.
     */
    private final VerifyPinOperationCore core;

    public VerifyPINOperation(MDIssuer issuer, String userPin, Context context) {
        super(issuer);
        core = new VerifyPinOperationCore(issuer, userPin, context);
    }

    @Override
    protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
        return core.doRun(messageHandler, serialNumber, keyStoreUtility);
    }
}
