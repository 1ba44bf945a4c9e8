/*
 * Sends a PassiveRequest that holds only the serial number. doRun copies the serial number into a
 * field before calling isValid, because isValid checks that field rather than the parameter.
 */
package com.obvinor.obvinor_sdk.notification;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

class PassiveOperationCore extends DSOperation {
    private static final Logger log = Logger.getLogger(PassiveOperationCore.class);

    private String serialNumber;

    public PassiveOperationCore() {
    }

    @Override
    protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
        this.serialNumber = serialNumber;
        // A null or empty serial number is logged at debug level, and the method returns null
        // without contacting the server.
        if (isValid() == false) {
            return null;
        }

        PassiveRequest request = new PassiveRequest();
        request.setSerialNumber(serialNumber);
        // The reply is cast to PassiveResponse and not read further, and the method returns null.
        PassiveResponse response = (PassiveResponse) messageHandler.sendAndReceiveMessage(request);
        return null;
    }

    protected boolean isValid() {
        if (serialNumber == null || serialNumber.isEmpty()) {
            log.debug("Will not passivate. Serial number is empty.");
            return false;
        }

        return true;
    }
}
