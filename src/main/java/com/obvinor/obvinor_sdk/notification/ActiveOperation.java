/*
 * Public wrapper for an activation request: it builds an ActiveOperationCore from its own
 * constructor arguments and passes the message handler and serial number from the executor
 * straight to it, returning what the core returns.
 */
package com.obvinor.obvinor_sdk.notification;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

public class ActiveOperation extends DSOperation {
    private final ActiveOperationCore core;

    /**
     * The two-argument form leaves the token type to the core's default, "FCM".
     */
    public ActiveOperation(String languageCode, String deviceToken) {
        this.core = new ActiveOperationCore(languageCode, deviceToken);
    }

    public ActiveOperation(String languageCode, String deviceToken, String tokenType) {
        this.core = new ActiveOperationCore(languageCode, deviceToken, tokenType);
    }

    @Override
    protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
        return this.core.doRun(messageHandler, serialNumber);
    }
}
