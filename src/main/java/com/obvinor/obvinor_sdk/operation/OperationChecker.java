/*
 * Decides per operation whether it may run. It marks three operation classes as phone operations
 * and rejects those only when the flag given at construction is false.
 */
package com.obvinor.obvinor_sdk.operation;

import com.obvinor.obvinor_sdk.phone.RequestSmsOtpOperation;
import com.obvinor.obvinor_sdk.phone.SignOutFromPushNotificationOperation;
import com.obvinor.obvinor_sdk.phone.VerifySmsOtpOperation;

/**
 * Allows the phone-number operations only when phone registration is a feature of this build.
 */
public class OperationChecker {
    private final boolean phoneRegistrationEnabled;

    public OperationChecker(boolean phoneRegistrationEnabled) {
        this.phoneRegistrationEnabled = phoneRegistrationEnabled;
    }

    public boolean isAllowed(Operation operation) {
        // Matches by instanceof, so subclasses of these three operations count as phone operations
        // too.
        boolean phoneOperation = operation instanceof RequestSmsOtpOperation
                || operation instanceof VerifySmsOtpOperation
                || operation instanceof SignOutFromPushNotificationOperation;
        // For example, with the flag false a RequestSmsOtpOperation gives false and a
        // CreateIssuerOperation gives true; with the flag true every operation gives true.
        return phoneRegistrationEnabled || !phoneOperation;
    }
}
