/*
 * Finishes enrollment by committing a PIN chosen by the user. The issuer, registration code and
 * transaction ID are validated first, and the PIN length is then checked, all before any key
 * generation or network use. Next an enroll commit request of type "new" is built; it carries the
 * device name, a newly created message public key, and PIN and FP secret key items. After the
 * request is sent, the issuer's name, id, logo and alias are copied from the response into the
 * issuer given to the constructor, and that issuer is saved to the repository. The operation
 * returns null.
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
import com.obvinor.obvinor_sdk.remote.Message;
import com.obvinor.obvinor_sdk.remote.MessageHandler;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;

/**
 * Common logic for creating user provided PIN value.
 * <p>
 */
class CreatePinOperationCore {
    private static final Logger log = Logger.getLogger(CreatePinOperationCore.class);

    private final MDIssuer issuer;
    private final String registrationCode;
    private final String pinValue;
    private final String txId;
    private final Context appContext;

    /**
     * Constructor.
     *
     * @param issuer           issuer whose alias, id, name and logo are updated with data
     *                         received from server
     * @param registrationCode device registration code
     * @param pinValue         PIN value that would be set as user provided PIN value
     * @param txId             transaction ID
     * @param appContext       application context
     */
    CreatePinOperationCore(MDIssuer issuer, String registrationCode, String pinValue, String txId, Context appContext) {
        this.issuer = issuer;
        this.registrationCode = registrationCode;
        this.pinValue = pinValue;
        this.txId = txId;
        this.appContext = appContext;
    }

    /**
     * Sends enroll commit request of type "new" and saves the updated issuer.
     *
     * @throws ObviNorException when create PIN operation fails
     */
    Object doRun(MessageHandler messageHandler, String serialNumber, KeyStoreUtility keyStoreUtility) throws ObviNorException {
        if (!isValid()) {
            throw new ObviNorException.SDKException("Input validation failed");
        }
        // The PIN must be 1 to 32 characters; for example a six-digit PIN passes, and an empty PIN
        // throws before any request is built.
        if (pinValue.length() < 1 || pinValue.length() > 32) {
            throw new ObviNorException.SDKException("PIN should be 1-32 characters long");
        }

        Message message = messageHandler.sendAndReceiveMessage(createRequest(serialNumber, keyStoreUtility));
        // The cast requires an EnrollCommitResponse; any other message throws ClassCastException
        // before processResponse, so the issuer is neither changed nor saved.
        EnrollCommitResponse response = (EnrollCommitResponse) message;
        processResponse(response);
        return null;
    }

    private EnrollCommitRequest createRequest(String serialNumber, KeyStoreUtility keyStoreUtility) throws ObviNorException {
        EnrollCommitRequest request = new EnrollCommitRequest();
        request.setRegistrationCode(registrationCode);
        // The request type is always "new" here.
        request.setType("new");
        request.setSerialNumber(serialNumber);
        request.setDeviceName(Util.getDeviceName());
        request.setUid(issuer.getUid());
        request.setTxId(txId);
        // The message key pair is created while the request is being built, before sending; the
        // value returned is set as the request's message public key.
        request.setMessagePublicKey(keyStoreUtility.createMessageKeyPair(appContext, issuer.getUid()));
        // Key items are added last; a failure there throws, and the half-built request is dropped.
        addKeyItems(request, keyStoreUtility);
        return request;
    }

    private void addKeyItems(EnrollCommitRequest request, KeyStoreUtility keyStoreUtility) throws ObviNorException.CryptographyException {
        try {
            KeyItem pinKey = new KeyItem();
            pinKey.setAuthMethod(AuthMethod.PIN);
            // Only the PIN key is generated with pinValue; the FP key below uses the overload with
            // no PIN. Any exception from either call is wrapped as CryptographyException.
            pinKey.setKey(keyStoreUtility.generateSecretKey(appContext, issuer.getUid(), AuthMethod.PIN, pinValue));
            request.addKeyItem(pinKey);
            KeyItem fpKey = new KeyItem();
            fpKey.setAuthMethod(AuthMethod.FP);
            fpKey.setKey(keyStoreUtility.generateSecretKey(appContext, issuer.getUid(), AuthMethod.FP));
            // The PIN item is added first and the FP item second, matching the order used by
            // ChangePinOperationCore.
            request.addKeyItem(fpKey);

        } catch (Exception ex) {
            throw new ObviNorException.CryptographyException("Cannot add key items", ex);
        }
    }

    private void processResponse(EnrollCommitResponse response) {
        BSIssuer remoteIssuer = response.getIssuer();
        String name = remoteIssuer.getName();
        String id = remoteIssuer.getId();
        // The logo stays null when the response has none, and null is then passed to setLogo.
        String logo = null;
        if (remoteIssuer.getLogo() != null) {
            logo = remoteIssuer.getLogo();
        }
        // An empty user name counts as missing, just like null: a user name of "" yields
        // Util.getDeviceName() as the alias.
        String alias = response.getUserName();

        // Alias falls back to device name when no user name is received
        if (alias == null || alias.length() <= 0) {
            alias = Util.getDeviceName();
        }
        // These setters change the same MDIssuer object the caller passed in, so the caller sees
        // the new alias, id, name and logo.
        issuer.setAlias(alias);
        issuer.setId(id);
        issuer.setName(name);
        issuer.setLogo(logo);

        // Save to repository
        RepositoryFactory.getIssuerRepository().setIssuer(issuer);
    }

    /**
     * The first failing check logs its reason and returns false. Empty strings fail the same as
     * null, and the PIN length is checked later in doRun.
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
