/*
 * Adapts AndroidX biometric prompt events to the SDK's own callback. Errors and rejected attempts
 * are forwarded unchanged, while a successful authentication calls KeyStoreUtility.generateOTP for
 * the stored uid. That result becomes the success payload, or is turned into one of two
 * SDK-specific error codes.
 */
package com.obvinor.obvinor_sdk.biometric;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.obvinor.obvinor_sdk.KeyStoreUtility;
import com.obvinor.obvinor_sdk.common.AuthMethod;

class AndroidXBiometricAuthenticationCallback extends BiometricPrompt.AuthenticationCallback {
    private final Context context;
    private final KeyStoreUtility keyStoreUtility;
    private final String uid;
    private final MdidBiometricAuthenticationCallback callback;

    public AndroidXBiometricAuthenticationCallback(@NonNull Context context, @NonNull KeyStoreUtility keyStoreUtility,
                                                   @NonNull String uid, @NonNull MdidBiometricAuthenticationCallback callback) {
        this.callback = callback;
        this.context = context;
        this.keyStoreUtility = keyStoreUtility;
        this.uid = uid;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        // The AndroidX error code and message pass straight through, so callers see framework
        // codes here as well as the two codes this class raises itself.
        callback.onAuthenticationError(errorCode, errString);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);

        // Generate the OTP with the biometric key and hand it to the caller
        try {
            // Passes AuthMethod.FP as the method and null for the second and fifth arguments.
            String payload = keyStoreUtility.generateOTP(context, null, uid, AuthMethod.FP, null);

            // A null result is reported as ERROR_USE_FINGERPRINT_DIALOG instead of as a success.
            if (payload == null) {
                callback.onAuthenticationError(MdidBiometricAuthenticationCallback.ERROR_USE_FINGERPRINT_DIALOG, "No biometric key exists. Try using fingerprint dialog");
                return;
            }
            callback.onAuthenticationSucceeded(payload);
        } catch (Exception e) {
            callback.onAuthenticationError(MdidBiometricAuthenticationCallback.ERROR_UNKNOWN, e.toString());
        }

    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        callback.onAuthenticationFailed();
    }
}
