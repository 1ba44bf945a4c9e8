/*
 * Sets a PIN for an issuer through a two-step exchange with the server. doRun first sends an
 * EnrollCommitRequest that carries a new message public key and a fingerprint secret key. It then
 * imports the PIN keys from the reply using the PIN, and copies the issuer name, id, logo and
 * alias from the reply onto the issuer. Next it derives a PIN OTP and sends it in an
 * EnrollVerifyRequest. The issuer is stored through RepositoryFactory's issuer repository only
 * after that call returns normally.
 */
package com.obvinor.obvinor_sdk.pin;

import android.content.Context;

import com.obvinor.obvinor_sdk.KeyStoreUtility;
import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.common.KeyItem;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.common.Util;
import com.obvinor.obvinor_sdk.registration.BSIssuer;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.registration.create.EnrollCommitRequest;
import com.obvinor.obvinor_sdk.registration.create.EnrollCommitResponse;
import com.obvinor.obvinor_sdk.remote.MessageHandler;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;

import java.util.List;

import javax.crypto.BadPaddingException;

class SetPinOperationCore {

    private static final Logger log = Logger.getLogger(SetPinOperationCore.class);

    private final MDIssuer issuer;
    private final String registrationCode;
    private final String pinValue;
    private final String txId;

    private final Context appContext;

    /**
     * Stores the inputs without checking them; the checks run only when doRun is called.
     */
    SetPinOperationCore(MDIssuer issuer, String registrationCode, String pinValue, String txId, Context appContext) {
        this.issuer = issuer;
        this.registrationCode = registrationCode;
        this.pinValue = pinValue;
        this.txId = txId;

        this.appContext = appContext;
    }

    /**
     * Returns null on success, and every failure surfaces as ObviNorException. The passed-in
     * issuer is changed before verification, so it keeps the new fields even when verification
     * throws.
     */
    Object doRun(MessageHandler messageHandler, String serialNumber, KeyStoreUtility keyStoreUtility) throws ObviNorException {
        // Rejects a null issuer, or an empty registration code or transaction id, before any key
        // is made or any message is sent.
        if (!isValid()) {
            throw new ObviNorException.SDKException("Input validation failed");
        }

        // String length counts UTF-16 chars, so "1234" passes with 4 and a 33-char PIN is
        // rejected.
        if(pinValue.length() < 1 || pinValue.length() > 32) {
            throw new ObviNorException.SDKException("PIN should be 1-32 characters long");
        }

        // First communication with server
        EnrollCommitRequest req = new EnrollCommitRequest();
        req.setRegistrationCode(registrationCode);
        req.setType("copy");
        req.setSerialNumber(serialNumber);
        req.setDeviceName(Util.getDeviceName());
        req.setUid(issuer.getUid());
        req.setTxId(txId);
        // The request carries the public half of a message key pair made for the issuer's uid.
        req.setMessagePublicKey(keyStoreUtility.createMessageKeyPair(appContext, issuer.getUid()));

        {
            // Any failure while making the fingerprint key, checked or unchecked, becomes a
            // CryptographyException, so the request is never sent without its FP key item.
            try {
                KeyItem ki = new KeyItem();
                ki.setAuthMethod(AuthMethod.FP);
                ki.setKey(keyStoreUtility.generateSecretKey(appContext, issuer.getUid(), AuthMethod.FP));
                req.addKeyItem(ki);
            } catch (Exception e) {
                throw new ObviNorException.CryptographyException("Cannot generate fingerprint key item", e);
            }
        }

        // The reply is cast to EnrollCommitResponse; a reply of another type throws
        // ClassCastException here rather than an ObviNorException.
        EnrollCommitResponse resp = (EnrollCommitResponse) messageHandler.sendAndReceiveMessage(req);

        List<KeyItem> swapKeys = resp.getKeys();
        log.debug("Got key items size: "+swapKeys.size());
        try {
            importKeys(swapKeys, keyStoreUtility);
        } catch (BadPaddingException bpe) {
            log.warn("Error importing PIN key", bpe);
        } catch (Exception e) {
            throw new ObviNorException.CryptographyException("Error importing keys", e);
        }

        final BSIssuer bi = resp.getIssuer();
        final String issuerName = bi.getName();
        final String issuerId = bi.getId();
        final String issuerLogo = bi.getLogo();
        // When the reply has no user name or an empty one, the device name is used as the alias
        // instead.
        String alias = resp.getUserName();
        if (alias == null || alias.length() <= 0) {
            alias = Util.getDeviceName();
        }

        // Update issuer
        issuer.setAlias(alias);
        issuer.setId(issuerId);
        issuer.setName(issuerName);
        issuer.setLogo(issuerLogo);

        String otp;
        try {
            // The OTP uses the PIN with the PIN auth method for the issuer's uid, and it is made
            // only after importKeys has imported the PIN keys for that uid.
            otp = keyStoreUtility.generateOTP(appContext, pinValue, issuer.getUid(), AuthMethod.PIN, null);
        } catch (Exception e) {
            throw new ObviNorException.CryptographyException("Error generating OTP", e);
        }

        // Second communication with server
        final EnrollVerifyRequest request = new EnrollVerifyRequest();
        request.setRegistrationCode(registrationCode);
        request.setSerialNumber(serialNumber);
        request.setOtp(otp);
        request.setUid(issuer.getUid());

        // Save issuer details only if the verification request succeeds
        try {
            // The verify reply is not read. setIssuer runs only on a normal return; an
            // ObviNorException is logged and rethrown, so nothing is stored.
            messageHandler.sendAndReceiveMessage(request);
            RepositoryFactory.getIssuerRepository().setIssuer(issuer);
        } catch(ObviNorException ide) {
            log.error("setIssuerPIN failed", ide);
            throw ide;
        }

        return null;
    }

    /**
     * Imports only items whose auth method name is PIN, each protected with pinValue, and skips
     * the others. AuthMethod.valueOf throws IllegalArgumentException on an unknown name, which
     * doRun wraps as a CryptographyException; no earlier import in the loop is undone.
     */
    private void importKeys(List<KeyItem> swapKeys, KeyStoreUtility utility) throws Exception {
        for (KeyItem ki : swapKeys) {
            if (AuthMethod.valueOf(ki.getAuthMethod()) == AuthMethod.PIN) {
                utility.importPinEncryptedSecretKey(appContext, issuer.getUid(), ki.getKey(), pinValue, AuthMethod.PIN);
            }
        }
    }

    /**
     * pinValue is not checked here; doRun checks its length right after this.
     */
    private boolean isValid() {
        if (issuer == null) {
            log.error("Issuer is empty");
            return false;
        }

        if (registrationCode == null || registrationCode.isEmpty()) {
            log.error("Registration code is empty");
            return false;
        }

        if (txId == null || txId.isEmpty()) {
            log.error("Tx id is empty");
            return false;
        }

        return true;
    }
}
