/*
 * Checks a user's PIN against the server. doRun validates the issuer and the PIN length, then
 * derives an OTP from the PIN through the key store utility. It sends that OTP in a
 * VerifyPINRequest together with the uid, serial number and method name, and it does not read the
 * server reply.
 */
package com.obvinor.obvinor_sdk.pin;

import android.content.Context;

import com.obvinor.obvinor_sdk.KeyStoreUtility;
import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

class VerifyPinOperationCore {

    private static final Logger log = Logger.getLogger(VerifyPinOperationCore.class);

    private final MDIssuer issuer;
    private final String pin;

    private final Context appContext;

    VerifyPinOperationCore(MDIssuer issuer, String pin, Context appContext) {
        this.appContext = appContext;
        this.issuer = issuer;
        this.pin = pin;
    }

    Object doRun(MessageHandler messageHandler, String serialNumber, KeyStoreUtility keyStoreUtility) throws ObviNorException {

        if (!isValid()) {
            throw new ObviNorException.SDKException("Input validation failed");
        }

        // Uses the same bound of 1 to 32 chars as SetPinOperationCore.
        if(pin.length() < 1 || pin.length() > 32) {
            throw new ObviNorException.SDKException("PIN should be 1-32 characters long");
        }

        String otp;
        try {
            // Any error from OTP generation becomes a CryptographyException; the last argument is
            // null, as it is when a PIN is set.
            otp = keyStoreUtility.generateOTP(appContext, pin, issuer.getUid(), AuthMethod.PIN, null);
        } catch (Exception e) {
            throw new ObviNorException.CryptographyException("Error generating OTP", e);
        }

        // Server communication
        final VerifyPINRequest request = new VerifyPINRequest();
        request.setUid(issuer.getUid());
        request.setSerialNumber(serialNumber);
        request.setOtp(otp);
        request.setMethod(AuthMethod.PIN.name());

        // Server failures leave this call as ObviNorException; a normal return ends with null.
        messageHandler.sendAndReceiveMessage(request);

        return null;
    }

    private boolean isValid() {
        if (issuer == null) {
            log.error("Issuer is empty");
            return false;
        }

        return true;
    }
}
