/*
 * Shows an AndroidX biometric prompt restricted to strong biometrics, filling one shared
 * PromptInfo builder from the SDK's MdidBiometricPromptInfo on each authenticate call.
 */
package com.obvinor.obvinor_sdk.biometric;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricPrompt.PromptInfo;

class AndroidXBiometricPrompt implements MdidBiometricPrompt {
    private final BiometricPrompt biometricPrompt;
    private final PromptInfo.Builder promptInfoBuilder;

    public AndroidXBiometricPrompt(@NonNull BiometricPrompt biometricPrompt,
                                   @NonNull PromptInfo.Builder promptInfoBuilder) {
        this.biometricPrompt = biometricPrompt;
        // Set once here; later authenticate calls reuse this same builder and overwrite every
        // other field each time, so no text from an earlier prompt carries over.
        this.promptInfoBuilder = promptInfoBuilder.setAllowedAuthenticators(BIOMETRIC_STRONG);
    }

    @Override
    public void authenticate(@NonNull MdidBiometricPromptInfo promptInfo) {
        biometricPrompt.authenticate(promptInfoBuilder
                .setTitle(promptInfo.getTitle())
                .setSubtitle(promptInfo.getSubtitle())
                .setNegativeButtonText(promptInfo.getNegativeButtonText())
                .setDescription(promptInfo.getDescription())
                .setConfirmationRequired(promptInfo.isConfirmationRequired())
               .build());
    }


    @Override
    public void cancelAuthentication() {
        biometricPrompt.cancelAuthentication();
    }
}
