package com.obvinor.obvinor_sdk.polling;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

/**
 * Sends the device serial number in a SyncRequest and returns the decoded reply unchanged.
 * Failures propagate as ObviNorException.
 */
class SyncOperation extends DSOperation {

    private static final Logger log = Logger.getLogger(SyncOperation.class);

    @Override
    protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
        SyncRequest req = new SyncRequest(serialNumber);

        return messageHandler.sendAndReceiveMessage(req);
    }
}
