/*
 * Changes the PIN that guards an issuer's keys. doRun first validates its input, then generates an
 * OTP with the old PIN and another with the new PIN. It then builds new key material: a
 * PIN-encrypted secret key for the new PIN and a fresh FP secret key. All of this goes to the
 * server in one ChangePINRequest, and the issuer is saved only after that call returns. All
 * cryptographic work is done before the server is contacted.
 */
package com.obvinor.obvinor_sdk.pin;

import android.content.Context;

import com.obvinor.obvinor_sdk.KeyStoreUtility;
import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.common.KeyItem;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.common.Util;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;

/**
 * Common logic for changing PIN value.
 * <p>
 */
class ChangePinOperationCore {
    private static final Logger log = Logger.getLogger(ChangePinOperationCore.class);

    private final MDIssuer issuer;
    private final String oldPIN;
    private final String newPIN;
    private final Context appContext;

    /**
     * Constructor.
     *
     * @param issuer     issuer for keys to work
     * @param oldPIN     old PIN value that should be changed
     * @param newPIN     new PIN value
     * @param appContext application context
     */
    ChangePinOperationCore(MDIssuer issuer, String oldPIN, String newPIN, Context appContext) {
        this.issuer = issuer;
        this.oldPIN = oldPIN;
        this.newPIN = newPIN;
        this.appContext = appContext;
    }

    /**
     * Makes request with OTPs generated from old and new PIN values and new key items.
     * If successful, saves <code>issuer</code> to repository.
     *
     * @throws ObviNorException when change PIN fails
     */
    Object doRun(MessageHandler messageHandler, String serialNumber, KeyStoreUtility keyStoreUtility) throws ObviNorException {
        if (!isValid()) {
            throw new ObviNorException.SDKException("Input validation failed");
        }
        // Both PINs must be 1 to 32 characters: "1234" (length 4) passes, while an empty PIN or a
        // 33-character PIN throws before any key work.
        if (oldPIN.length() < 1 || oldPIN.length() > 32
                || newPIN.length() < 1 || newPIN.length() > 32) {
            throw new ObviNorException.SDKException("PIN should be 1-32 characters long");
        }

        ChangePINRequest rReq = new ChangePINRequest();
        rReq.setUid(issuer.getUid());
        rReq.setSerialNumber(serialNumber);

        try {
            // Both OTPs use AuthMethod.PIN with no argument data; a failure in either is wrapped
            // as CryptographyException, so no request is sent without both OTPs.
            String oldOtp = keyStoreUtility.generateOTP(appContext, oldPIN, issuer.getUid(),
                    AuthMethod.PIN, null);
            String newOtp = keyStoreUtility.generateOTP(appContext, newPIN, issuer.getUid(),
                    AuthMethod.PIN, null);
            rReq.setOldOtp(oldOtp);
            rReq.setNewOtp(newOtp);

        } catch (Exception ex) {
            throw new ObviNorException.CryptographyException("Error generating OTP", ex);
        }

        KeyItem pinSecret = new KeyItem();
        pinSecret.setAuthMethod(AuthMethod.PIN);

        KeyItem fpSecret = new KeyItem();
        fpSecret.setAuthMethod(AuthMethod.FP);
        try {
            // The PIN key bytes are hex-encoded with Util.bytes2Hex, while the FP key is set from
            // whatever generateSecretKey returns, with no hex step.
            pinSecret.setKey(Util.bytes2Hex(keyStoreUtility.getPinEncryptedSecretKey(appContext, issuer.getUid(), newPIN, AuthMethod.PIN)));
            fpSecret.setKey(keyStoreUtility.generateSecretKey(appContext, issuer.getUid(), AuthMethod.FP));

        } catch (Exception ex) {
            throw new ObviNorException.CryptographyException("Cannot generate PIN encrypted secret key", ex);
        }

        // Key items go into the request in a fixed order, PIN first and then FP.
        rReq.addKeyItem(pinSecret);
        rReq.addKeyItem(fpSecret);

        // The reply is not inspected; the issuer is saved to the repository only if this call does
        // not throw.
        messageHandler.sendAndReceiveMessage(rReq);

        // Save issuer to repository
        RepositoryFactory.getIssuerRepository().setIssuer(issuer);
        return null;
    }

    /**
     * Only the issuer is checked here; PIN lengths are checked separately in doRun.
     */
    private boolean isValid() {

        if (issuer == null) {
            log.error("Issuer is empty");
            return false;
        }

        return true;
    }
}
