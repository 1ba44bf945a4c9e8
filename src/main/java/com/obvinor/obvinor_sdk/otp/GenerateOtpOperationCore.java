package com.obvinor.obvinor_sdk.otp;

import android.content.Context;

import com.obvinor.obvinor_sdk.Callback;
import com.obvinor.obvinor_sdk.KeyStoreUtility;
import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.registration.MDIssuer;

/**
 * Common logic for generating OTP code.
 *
 */
class GenerateOtpOperationCore {
    private static final Logger log = Logger.getLogger(GenerateOtpOperationCore.class);
    private final String className = getClass().getSimpleName();

    private final MDIssuer issuer;
    private final String keyPin;
    private final AuthMethod authMethod;
    private final Object argumentData;
    private final Context appContext;

    /**
     * Constructor.
     *
     * @param issuer
     *            issuer that keys should work
     * @param keyPin
     *            PIN value
     * @param authMethod
     *            authentication method, either PIN or FP
     * @param argumentData
     * 		  any data that should be used as OTP argument
     * @param appContext
     * 		  application context
     */
    GenerateOtpOperationCore(MDIssuer issuer, String keyPin, AuthMethod authMethod,
                             Object argumentData, Context appContext) {
        this.issuer = issuer;
        this.keyPin = keyPin;
        this.authMethod = authMethod;
        this.argumentData = argumentData;
        this.appContext = appContext;
    }

    /**
     * Runs generation on the calling thread and reports to callback, which may be null. A
     * ObviNorException goes to onError and any other exception to onUnhandledException. Nothing
     * is rethrown.
     */
    void runWithCallback(Callback callback, int callDelayMillis, KeyStoreUtility keyStoreUtility) {
        try {
            log.info(className + " started");

            // A delay of zero or less skips the wait. An interrupted sleep is ignored and
            // generation still runs.
            if (callDelayMillis > 0) {
                try {
                    Thread.sleep(callDelayMillis);
                } catch (Exception ex) {}
            }

            Object result = doRun(keyStoreUtility);

            if (callback != null) {
                // serverCommEnded always comes before onSuccess, even though no server is
                // contacted here.
                callback.serverCommEnded();
                callback.onSuccess(result);
            }

        } catch (ObviNorException merr) {
            log.error(className + " failed", merr);
            if (callback != null) {
                callback.onError(merr);
            }

        } catch (Exception ex) {
            log.error(className + " failed", ex);
            if (callback != null) {
                callback.onUnhandledException(ex);
            }
        }

    }


    /**
     * Generate OTP code.
     *
     * @param keyStoreUtility secret key utility
     * @return Generated OTP
     * @throws ObviNorException when OTP generation fails
     */
    Object doRun(KeyStoreUtility keyStoreUtility) throws ObviNorException {
        // Checks run in this order: null issuer, then PIN length (PIN method only), then FP is
        // rejected outright. Only the PIN method reaches the key store.
        if (!isValid()) {
            throw new ObviNorException.SDKException("Input validation failed");
        }
        // Length counts Java chars. For example, "1234" passes, while "" and a 33-character PIN
        // fail.
        if (authMethod == AuthMethod.PIN
                && (keyPin.length() < 1 || keyPin.length() > 32)) {
            throw new ObviNorException.SDKException("PIN should be 1-32 characters long");
        }
        if (authMethod == AuthMethod.FP) {
            throw new ObviNorException.SDKException("AuthMethod.FP is not allowed");
        }
        try {
            return keyStoreUtility.generateOTP(appContext, keyPin, issuer.getUid(), authMethod, argumentData);
        } catch (Exception ex) {
            throw new ObviNorException.CryptographyException("Error generating OTP", ex);
        }
    }

    private boolean isValid() {
        if (issuer == null) {
            log.error("Issuer is empty");
            return false;
        }
        return true;
    }

}
