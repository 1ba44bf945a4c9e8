package com.obvinor.obvinor_sdk.biometric;

/**
 * Tells whether the device can authenticate with a biometric now.
 */
public interface MdidBiometricManager {

    enum Status {
        CAN_AUTHENTICATE,
        ERROR_NO_HARDWARE,
        ERROR_UNKNOWN,
        ERROR_NONE_ENROLLED,
        ERROR_UNSUPPORTED,
        ERROR_SECURITY_UPDATE_REQUIRED,
        ERROR_HW_UNAVAILABLE
    }

    Status canAuthenticate();
}
