/*
 * Reports whether strong biometric authentication is available by asking the AndroidX
 * BiometricManager and translating its integer result into the SDK's Status enum.
 */
package com.obvinor.obvinor_sdk.biometric;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;

class AndroidXBiometricManager implements MdidBiometricManager {
    private final BiometricManager biometricManager;

    AndroidXBiometricManager(@NonNull BiometricManager biometricManager) {
        this.biometricManager = biometricManager;
    }

    @Override
    public Status canAuthenticate() {
        // Only BIOMETRIC_STRONG is checked, which matches the authenticator the prompt allows, so
        // a device with only weak biometrics does not report CAN_AUTHENTICATE.
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)){
            case BiometricManager.BIOMETRIC_SUCCESS:
                return Status.CAN_AUTHENTICATE;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return Status.ERROR_NO_HARDWARE;

            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                return Status.ERROR_UNKNOWN;

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return Status.ERROR_NONE_ENROLLED;

            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                return Status.ERROR_UNSUPPORTED;

            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                return Status.ERROR_SECURITY_UPDATE_REQUIRED;

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return Status.ERROR_HW_UNAVAILABLE;

            // Codes not listed above fall back to ERROR_UNKNOWN, the same result as
            // BIOMETRIC_STATUS_UNKNOWN, so callers cannot tell the two cases apart.
            default:
                return Status.ERROR_UNKNOWN;

        }
    }
}
