/*
 * Builds and sends an ActiveRequest carrying the language code, serial number, device token and
 * token type, but only when the serial number and device token are present. doRun stores the
 * serial number in a field first because isValid reads the field rather than the parameter, so the
 * two steps must keep that order.
 */
package com.obvinor.obvinor_sdk.notification;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

class ActiveOperationCore extends DSOperation {
    private static final Logger log = Logger.getLogger(ActiveOperation.class);

    protected String languageCode;
    protected String deviceToken;
    protected String tokenType;
    private String serialNumber;

    public ActiveOperationCore(String languageCode, String deviceToken) {
        // Defaults the token type to "FCM" when the caller gives none.
        this(languageCode, deviceToken, "FCM");
    }

    public ActiveOperationCore(String languageCode, String deviceToken, String tokenType) {
        this.languageCode = languageCode;
        this.deviceToken = deviceToken;
        this.tokenType = tokenType;
    }

    @Override
    protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
        this.serialNumber = serialNumber;
        // A null or empty serial number or device token skips the send and returns null, the same
        // value a completed send returns, so the enclosing runWithCallback reports onSuccess(null)
        // either way.
        if (isValid() == false) {
            return null;
        }

        ActiveRequest request = new ActiveRequest();
        request.setLanguageCode(this.languageCode);
        request.setSerialNumber(serialNumber);
        request.setDeviceToken(this.deviceToken);
        request.setTokenType(this.tokenType);
        // The reply is cast to ActiveResponse. A reply of another type raises ClassCastException,
        // which the enclosing runWithCallback reports through onUnhandledException.
        ActiveResponse response = (ActiveResponse) messageHandler.sendAndReceiveMessage(request);
        return null;
    }

    protected boolean isValid() {
        if (serialNumber == null || serialNumber.isEmpty() || deviceToken == null || deviceToken.isEmpty()) {
            log.debug("Will not activate. Serial number or device token is empty.");
            return false;
        }

        return true;
    }
}
