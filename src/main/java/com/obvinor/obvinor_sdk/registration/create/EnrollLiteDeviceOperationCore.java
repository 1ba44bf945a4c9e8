/*
 * Runs a full lite-device enrollment and reports the result through the callback. A DS handler
 * built from config sends CreateID and then Enroll with a CSR, and the returned certificate and
 * serial are stored. A BS handler built from the returned issuer URLs sends EnrollCommit with a
 * message public key and two secret keys. The resulting MDIssuer is then saved. isImport chooses
 * whether the expected type is "copy" or "new"; errors go to onError, or to onUnhandledException
 * if they are not ObviNorException.
 */
package com.obvinor.obvinor_sdk.registration.create;

import android.content.Context;
import android.util.Base64;

import com.obvinor.obvinor_sdk.Callback;
import com.obvinor.obvinor_sdk.ConfigParameters;
import com.obvinor.obvinor_sdk.KeyStoreUtility;
import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.common.ErrorMessages;
import com.obvinor.obvinor_sdk.common.KeyItem;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.common.Util;
import com.obvinor.obvinor_sdk.registration.BSIssuer;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;
import com.obvinor.obvinor_sdk.remote.MessageHandlerFactory;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;

import java.util.Arrays;

class EnrollLiteDeviceOperationCore {

    private static final Logger log = Logger.getLogger(EnrollLiteDeviceOperationCore.class);

    private final Context appContext;
    private final String registrationCode;
    /**
     * Unboxed in enrollInDs; null there throws NullPointerException, which reaches
     * onUnhandledException.
     */
    private final Boolean isImport;

    EnrollLiteDeviceOperationCore(Context context, String registrationCode, Boolean isImport) {
        this.appContext = context;
        this.registrationCode = registrationCode;
        this.isImport = isImport;
    }

    /**
     * serverCommEnded always comes before onSuccess, onError or onUnhandledException; on a
     * validation failure it is called even though serverCommStarting never was.
     */
    void run(Callback callback, String serialNumber, MessageHandlerFactory messageHandlerFactory, KeyStoreUtility keyStoreUtility) {
        if (!isValid()) {
            callback.serverCommEnded();
            callback.onError(new ObviNorException.SDKException("Input validation failed"));
            return;
        }

        callback.serverCommStarting();
        try {
            // One DS handler serves both createUid and enrollInDs.
            MessageHandler messageHandlerDS = createDsMessageHandler(messageHandlerFactory);

            // The request always asks for type "new"; the import check happens on the reply.
            CreateIDResponse responseMessage = createUid(messageHandlerDS, serialNumber);

            EnrollResponse enrollResponseMessage = enrollInDs(messageHandlerDS, serialNumber, responseMessage, keyStoreUtility);

            // Saved before the BS step, so it persists even if the commit later fails.
            storeSerialNumber(enrollResponseMessage);

            String uid = responseMessage.getUid();

            // Always two entries; url2 may be null and is kept as-is for the handler and for the
            // saved issuer.
            String[] bsUrls = {
                    enrollResponseMessage.getIssuer().getUrl(),
                    enrollResponseMessage.getIssuer().getUrl2()};

            // Passes null where the DS handler passes pin hashes, so no hashes are given for these
            // URLs.
            MessageHandler messageHandler = messageHandlerFactory.createMessageHandler(uid, bsUrls, null, uid);

            // The txId and serial come from the DS enroll reply, not from the values passed into
            // run.
            EnrollCommitResponse enrollCommitResponse = enrollInBs(uid, enrollResponseMessage.getTxId(), enrollResponseMessage.getSerialNumber(), messageHandler, keyStoreUtility);

            processResponse(enrollCommitResponse, bsUrls, uid);

            callback.serverCommEnded();
            callback.onSuccess(enrollCommitResponse);
        } catch (ObviNorException e) {
            log.error("Error running EnrollLiteDeviceOperation", e);
            callback.serverCommEnded();
            callback.onError(e);
        } catch (Exception e) {
            log.error("Error running EnrollLiteDeviceOperation", e);
            callback.serverCommEnded();
            callback.onUnhandledException(e);
        }

    }

    private MessageHandler createDsMessageHandler(MessageHandlerFactory messageHandlerFactory) {
        ConfigParameters cp = messageHandlerFactory.getConfigParameters();
        String[] dsUrlHashes = null;
        // Hashes are passed only when pinning is enabled; otherwise null goes to the factory.
        if (cp.isCertificatePinningEnabled()) {
            dsUrlHashes = cp.getDsUrlSha256Hashes();
        }

        return messageHandlerFactory.createMessageHandler("DS", cp.getDsUrls(), dsUrlHashes, null);
    }

    private void storeSerialNumber(EnrollResponse enrollResponseMessage) {
        String retrievedSerial = enrollResponseMessage.getSerialNumber();
        RepositoryFactory.getSettingsRepository().setSerialNumber(retrievedSerial);
    }

    private EnrollResponse enrollInDs(MessageHandler messageHandler, String serialNumber, CreateIDResponse responseMessage, KeyStoreUtility keyStoreUtility) throws ObviNorException {
        String uid = responseMessage.getUid();
        String action = responseMessage.getType();


        // When isImport is true, type is "copy" and the create reply must say "copy"; otherwise it
        // must say "new". A mismatch raises an invalid registration code error with "0".
        String type = isImport ? "copy" : "new";

        // check that response type is correct
        if (!action.equals(type))
            throw ErrorMessages.getErrorMessage(ErrorMessages.INVALID_REGISTRATION_CODE_ERROR_CODE, "0");


        // enroll
        EnrollRequest enrollRequestMessage = new EnrollRequest();
        enrollRequestMessage.setUid(uid);
        enrollRequestMessage.setRegistrationCode(this.registrationCode);
        enrollRequestMessage.setType(type);
        enrollRequestMessage.setSerialNumber(serialNumber);
        enrollRequestMessage.setTxId(responseMessage.getTxId());
        try {
            // The key pair is generated under the uid, and the certificate below is stored under
            // the same uid.
            byte[] tempCSR = keyStoreUtility.generateKeyPairAndCSR(appContext, uid);
            enrollRequestMessage.setCertificateSigningRequest(Base64.encodeToString(tempCSR, Base64.DEFAULT));
        } catch (Exception exp) {
            throw new ObviNorException.CryptographyException("CSR failed", exp);
        }

        EnrollResponse enrollResponseMessage = (EnrollResponse) messageHandler.sendAndReceiveMessage(enrollRequestMessage);

        // store the certificate
        try {
            keyStoreUtility.storeCertificate(uid, enrollResponseMessage.getCertificate());
        } catch (Exception exp) {

            throw new ObviNorException.CryptographyException("Couldn't update certificate", exp);
        }

        return enrollResponseMessage;
    }

    private CreateIDResponse createUid(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
        CreateIDRequest requestMessage = new CreateIDRequest();
        requestMessage.setRegistrationCode(registrationCode);
        requestMessage.setType("new");
        requestMessage.setSerialNumber(serialNumber);
        return (CreateIDResponse) messageHandler.sendAndReceiveMessage(requestMessage);
    }

    private EnrollCommitResponse enrollInBs(
            String uid,
            String txId,
            String serialNumber,
            MessageHandler messageHandler,
            KeyStoreUtility keyStoreUtility) throws ObviNorException {
        EnrollCommitRequest enrollCommitRequestMessage = new EnrollCommitRequest();
        enrollCommitRequestMessage.setRegistrationCode(this.registrationCode);
        // The commit type is always "new", even when importing.
        enrollCommitRequestMessage.setType("new");
        enrollCommitRequestMessage.setSerialNumber(serialNumber);
        enrollCommitRequestMessage.setDeviceName(Util.getDeviceName());
        enrollCommitRequestMessage.setUid(uid);
        enrollCommitRequestMessage.setTxId(txId);
        // Creates a message key pair for the uid and sends the resulting string to the server.
        enrollCommitRequestMessage.setMessagePublicKey(keyStoreUtility.createMessageKeyPair(
                appContext,
                uid));

        addKeyItems(enrollCommitRequestMessage, keyStoreUtility);

        return (EnrollCommitResponse) messageHandler.sendAndReceiveMessage(enrollCommitRequestMessage);
    }

    /**
     * Generates one secret key per lite auth method under the request uid; a failure in either is
     * rethrown as CryptographyException.
     */
    private void addKeyItems(EnrollCommitRequest enrollCommitRequestMessage, KeyStoreUtility keyStoreUtility) throws ObviNorException.CryptographyException {
        try {
            KeyItem pk = new KeyItem();

            pk.setAuthMethod(AuthMethod.LITE_PIN);
            pk.setKey(keyStoreUtility.generateSecretKey(
                    appContext,
                    enrollCommitRequestMessage.getUid(),
                    AuthMethod.LITE_PIN));
            enrollCommitRequestMessage.addKeyItem(pk);

            KeyItem pk2 = new KeyItem();
            pk2.setAuthMethod(AuthMethod.LITE_BIOMETRIC);
            pk2.setKey(keyStoreUtility.generateSecretKey(
                    appContext,
                    enrollCommitRequestMessage.getUid(),
                    AuthMethod.LITE_BIOMETRIC));
            enrollCommitRequestMessage.addKeyItem(pk2);
        } catch (Exception exp) {
            throw new ObviNorException.CryptographyException("Cannot add key items", exp);
        }
    }

    private void processResponse(EnrollCommitResponse responseMessage, String[] bsUrls, String uid) {
        BSIssuer updatedIssuer = responseMessage.getIssuer();

        String name = updatedIssuer.getName();
        String id = updatedIssuer.getId();
        String logo = null;
        if (updatedIssuer.getLogo() != null)
            logo = updatedIssuer.getLogo();

        String userName = responseMessage.getUserName();
        MDIssuer issuer = new MDIssuer();

        issuer.setUid(uid);
        // Arrays.asList gives a fixed-size list backed by bsUrls, including a null second URL.
        issuer.setUrls(Arrays.asList(bsUrls));
        // The server user name wins when non-empty; null or "" falls back to the device name.
        issuer.setAlias((userName != null && userName.length() > 0) ? userName : Util.getDeviceName());
        issuer.setId(id);
        issuer.setName(name);
        issuer.setLogo(logo);

        // The issuer is saved only after the commit reply arrives.
        RepositoryFactory.getIssuerRepository().setIssuer(issuer);
    }

    /**
     * Only the registration code is checked; a failure is logged here and reported by run.
     */
    private boolean isValid() {
        if (registrationCode == null || registrationCode.isEmpty()) {
            log.error("Registration code is empty");
            return false;
        }
        return true;
    }
}
