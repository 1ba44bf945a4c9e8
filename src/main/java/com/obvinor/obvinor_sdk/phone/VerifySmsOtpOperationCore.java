/*
 * Sends an SMS OTP and the device serial number to the server for verification. The server's reply
 * is discarded and null is returned, so a caller learns of success only because no exception was
 * thrown. An OTP that is null or empty is rejected before anything is sent.
 */
package com.obvinor.obvinor_sdk.phone;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

/**
 * Common logic for SMS OTP verification.
 *
 */
class VerifySmsOtpOperationCore extends DSOperation {
    private static final Logger log = Logger.getLogger(VerifySmsOtpOperationCore.class);

    private final String smsOtp;

    /**
     * Constructor.
     *
     * @param smsOtp SMS OTP code (received from message or typed)
     */
    VerifySmsOtpOperationCore(String smsOtp) {
        this.smsOtp = smsOtp;
    }

    @Override
    protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
        // Logged before validation, so the serial number is logged even when the OTP is rejected.
        log.debug("Serial number: " + serialNumber);
        if (!isValid()) {
            throw new ObviNorException.SDKException("Input validation failed");
        }
        // The reply is ignored; an error reported by the handler is the only failure signal.
        messageHandler.sendAndReceiveMessage(new VerifySmsOtpRequest(serialNumber, smsOtp));
        return null;
    }

    @Override
    protected boolean isValid() {
        // Only null or empty is rejected; length and digits are not checked.
        if (smsOtp == null || smsOtp.isEmpty()) {
            log.error("SMS OTP is empty");
            return false;
        }
        return true;
    }
}
