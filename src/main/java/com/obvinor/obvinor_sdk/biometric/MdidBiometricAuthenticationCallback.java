/*
 * Receives the outcome of a biometric prompt: a payload string on success, a code and message on
 * error, or a notice that an attempt was rejected.
 */
package com.obvinor.obvinor_sdk.biometric;

public interface MdidBiometricAuthenticationCallback {

    int ERROR_HW_UNAVAILABLE = 1;
    int ERROR_UNABLE_TO_PROCESS = 2;
    int ERROR_TIMEOUT = 3;
    int ERROR_NO_SPACE = 4;
    int ERROR_CANCELED = 5;
    int ERROR_LOCKOUT = 7;
    int ERROR_LOCKOUT_PERMANENT = 9;
    int ERROR_USER_CANCELED = 10;
    int ERROR_NO_BIOMETRICS = 11;
    int ERROR_HW_NOT_PRESENT = 12;
    int ERROR_NEGATIVE_BUTTON = 13;
    int ERROR_NO_DEVICE_CREDENTIAL = 14;
    int ERROR_SECURITY_UPDATE_REQUIRED = 15;
    /**
     * Codes 16 and 17 are raised by the SDK's adapter itself; other codes are forwarded from
     * AndroidX.
     */
    int ERROR_USE_FINGERPRINT_DIALOG = 16;
    int ERROR_UNKNOWN = 17;
    int ERROR_VENDOR = 8;
    int BIOMETRIC_SUCCESS = 0;

    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationSucceeded(String payload);

    void onAuthenticationFailed();
}
