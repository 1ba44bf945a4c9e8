/*
 * Public wrapper that sends an instance id and FCM token by forwarding the executor's message
 * handler and serial number to an UpdateFcmTokenOperationCore. The serial number is passed along,
 * but the core does not use it.
 */
package com.obvinor.obvinor_sdk.notification;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

public class UpdateFcmTokenOperation extends DSOperation {
    private final UpdateFcmTokenOperationCore core;

    public UpdateFcmTokenOperation(String iid, String fcmToken) {
        this.core = new UpdateFcmTokenOperationCore(iid, fcmToken);
    }

    @Override
    protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
        return this.core.doRun(messageHandler, serialNumber);
    }
}
