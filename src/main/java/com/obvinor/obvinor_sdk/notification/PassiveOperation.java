/*
 * Public wrapper for a passivation request: it creates one PassiveOperationCore per instance,
 * forwards the handler and serial number to it, and returns whatever the core returns.
 */
package com.obvinor.obvinor_sdk.notification;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

public class PassiveOperation extends DSOperation {
    private final PassiveOperationCore core;

    public PassiveOperation() {
        this.core = new PassiveOperationCore();
    }

    @Override
    protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
        return this.core.doRun(messageHandler, serialNumber);
    }
}
