/*
 * Sends an UpdateFcmTokenRequest built from the iid and token given at construction. Unlike the
 * activation and passivation cores, this one treats invalid input as an error: a null or empty
 * value throws SDKException, which the enclosing runWithCallback catches and reports to the
 * callback.
 */
package com.obvinor.obvinor_sdk.notification;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

class UpdateFcmTokenOperationCore extends DSOperation {
    private static final Logger log = Logger.getLogger(UpdateFcmTokenOperationCore.class);

    private final String iid;
    private final String fcmToken;

    UpdateFcmTokenOperationCore(String iid, String fcmToken) {
        this.iid = iid;
        this.fcmToken = fcmToken;
    }

    @Override
    protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
        if (!isValid()) {
            throw new ObviNorException.SDKException("Input validation failed");
        }
        UpdateFcmTokenResponse response = (UpdateFcmTokenResponse) messageHandler.sendAndReceiveMessage(new UpdateFcmTokenRequest(iid, fcmToken));
        return null;
    }

    protected boolean isValid() {
        // Both values are final and set at construction, so this check gives the same answer on
        // every run of the same instance.
        if (iid == null || iid.isEmpty() || fcmToken == null || fcmToken.isEmpty()) {
            log.error("iid or fcmToken is empty");
            return false;
        }

        return true;
    }
}
