/*
 * Starts or cancels a biometric prompt described by MdidBiometricPromptInfo.
 */
package com.obvinor.obvinor_sdk.biometric;

import androidx.annotation.NonNull;

public interface MdidBiometricPrompt {

    void authenticate(@NonNull MdidBiometricPromptInfo promptInfo);
    void cancelAuthentication();

}
