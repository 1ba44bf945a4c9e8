/*
 * Renames the device entry of an issuer on the server and then locally. It validates the issuer
 * and the alias and checks the PIN length, then builds an EnrollCommitChangeRequest with the uid,
 * serial, name, method and an OTP. It sends the request and only then writes the alias into the
 * stored issuer.
 */
package com.obvinor.obvinor_sdk.registration.change;

import android.content.Context;

import com.obvinor.obvinor_sdk.KeyStoreUtility;
import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;

class ChangeNameOperationCore {

    private static final Logger log = Logger.getLogger(ChangeNameOperationCore.class);

    private final String alias;
    private final Context appContext;
    private final String authCode;
    private final AuthMethod authMethod;
    private final String challenge;
    private final MDIssuer issuer;

    ChangeNameOperationCore(MDIssuer issuer, String newName, AuthMethod method, String authCode, String challenge, Context context) {
        this.alias = newName;
        this.appContext = context;
        this.authCode = authCode;
        this.authMethod = method;
        this.challenge = challenge;
        this.issuer = issuer;
    }

    Object doRun(MessageHandler messageHandler, String serialNumber, KeyStoreUtility keyStoreUtility) throws ObviNorException {
        if (!isValid()) {
            throw new ObviNorException.SDKException("Input validation failed");
        }

        // The length is counted in chars: a 33-char PIN is rejected, and a 1-char PIN passes.
        // Other methods skip this check.
        if (authMethod == AuthMethod.PIN && (this.authCode.length() < 1 || this.authCode.length() > 32))
            throw new ObviNorException.SDKException("PIN should be 1-32 characters long");

        // enroll commit
        EnrollCommitChangeRequest r = new EnrollCommitChangeRequest();
        r.setUid(issuer.getUid());
        r.setSerialNumber(serialNumber);
        r.setDeviceName(alias);
        r.setMethod(authMethod.name());
        try {
            // For FP the auth code itself goes out as the OTP; every other method derives it from
            // authCode, uid, method and challenge.
            String otp = (authMethod == AuthMethod.FP)
                    ? authCode
                    : keyStoreUtility.generateOTP(appContext, authCode, issuer.getUid(), authMethod, challenge);
            r.setOtp(otp);
        } catch (Exception exp) {
            // Any exception from OTP generation is rethrown as CryptographyException, so callers
            // see a single error type.
            throw new ObviNorException.CryptographyException("Error generating OTP", exp);
        }

        // The reply is ignored; an exception from the send propagates before the local alias
        // changes.
        messageHandler.sendAndReceiveMessage(r);

        // The issuer object passed in is changed in place and then saved.
        issuer.setAlias(alias);
        RepositoryFactory.getIssuerRepository().setIssuer(issuer);

        return null;
    }

    /**
     * Each failure is logged with its reason before returning false.
     */
    private boolean isValid() {
        if (issuer == null) {
            log.error("Issuer is empty");
            return false;
        }

        if (alias == null || alias.isEmpty()) {
            log.error("New alias is empty");
            return false;
        }
        return true;
    }
}
