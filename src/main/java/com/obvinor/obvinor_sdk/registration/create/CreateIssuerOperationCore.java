/*
 * Creates an issuer in two round trips on one message handler. A CreateIDRequest of type "new"
 * returns a uid and txId, and the reply type must be "new". An EnrollRequest then carries a CSR
 * for a key pair generated under that uid, and the returned certificate is stored under the same
 * uid. The returned serial is saved to settings, and an MDIssuer built from the uid and the issuer
 * URLs is returned with the txId.
 */
package com.obvinor.obvinor_sdk.registration.create;

import android.content.Context;
import android.util.Base64;

import com.obvinor.obvinor_sdk.KeyStoreUtility;
import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.ErrorMessages;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.registration.DSIssuer;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;

class CreateIssuerOperationCore {

    private static final Logger log = Logger.getLogger(CreateIssuerOperationCore.class);

    /**
     * Null until an enroll reply arrives; it then holds the serial the server returned, exposed by
     * getSerialNumber.
     */
    private String serialNumber;
    private final Context context;
    private final String registrationCode;

    CreateIssuerOperationCore(Context context, String registrationCode) {
        this.context = context;
        this.registrationCode = registrationCode;
    }

    CreateIssuerResponse doRun(MessageHandler messageHandler, String serialNumber, KeyStoreUtility keyStoreUtility) throws ObviNorException {
        if (!isValid()) {
            throw new ObviNorException.SDKException("Input validation failed");
        }

        // create request
        CreateIDRequest requestMessage = new CreateIDRequest();
        requestMessage.setRegistrationCode(this.registrationCode);
        requestMessage.setType("new");
        requestMessage.setSerialNumber(serialNumber);

        // send message
        CreateIDResponse responseMessage = (CreateIDResponse) messageHandler.sendAndReceiveMessage(requestMessage);

        // response message
        String uid = responseMessage.getUid();
        String action = responseMessage.getType();
        log.debug("Response type is [" + action + "].");

        // check that response type is new
        if (!action.equals("new")) {
            log.debug("Should receive ID for create only");
            throw ErrorMessages.getErrorMessage(ErrorMessages.INVALID_REGISTRATION_CODE_ERROR_CODE, "0");
        }

        log.debug("Got new uid [" + uid + "].");

        // enroll
        EnrollRequest enrollRequestMessage = new EnrollRequest();
        enrollRequestMessage.setUid(uid);
        enrollRequestMessage.setRegistrationCode(this.registrationCode);
        enrollRequestMessage.setType("new");
        enrollRequestMessage.setSerialNumber(serialNumber);
        // Reusing the txId from the create reply links the enroll request to the first step.
        enrollRequestMessage.setTxId(responseMessage.getTxId());
        try {
            byte[] tempCSR = keyStoreUtility.generateKeyPairAndCSR(this.context, uid);
            // Base64.DEFAULT inserts line breaks into the encoded CSR.
            enrollRequestMessage.setCertificateSigningRequest(Base64.encodeToString(tempCSR, Base64.DEFAULT));
        } catch (Exception exp) {
            log.error("Couldn't generate CSR", exp);
            throw new ObviNorException.CryptographyException("CSR failed", exp);
        }

        EnrollResponse enrollResponseMessage = (EnrollResponse) messageHandler.sendAndReceiveMessage(enrollRequestMessage);
        // Recorded before the certificate step, so a later failure still leaves getSerialNumber
        // set.
        this.serialNumber = enrollResponseMessage.getSerialNumber();

        // store the certificate
        try {
            keyStoreUtility.storeCertificate(uid, enrollResponseMessage.getCertificate());
        } catch (Exception exp) {
            log.error("Updating signed cert failed", exp);
            // The key pair from the CSR step already exists when storing the certificate fails.
            throw new ObviNorException.CryptographyException("Couldn't update certificate", exp);
        }

        // process
        DSIssuer updatedIssuer = enrollResponseMessage.getIssuer();
        MDIssuer issuer = new MDIssuer();
        String url = updatedIssuer.getUrl();
        String url2 = updatedIssuer.getUrl2();

        issuer.setUid(uid);
        issuer.addUrl(url);
        // The second URL is added only when not blank, so "  " is skipped; the first is added
        // unchanged.
        if (url2 != null && !url2.trim().equals(""))
            issuer.addUrl(url2);

        // Only the serial is saved here; the issuer goes back to the caller and is not stored in
        // the issuer repository.
        RepositoryFactory.getSettingsRepository().setSerialNumber(enrollResponseMessage
                .getSerialNumber());

        return new CreateIssuerResponse(enrollResponseMessage.getTxId(), issuer);
    }

    protected String getSerialNumber() {
        return serialNumber;
    }

    private boolean isValid() {
        if (registrationCode == null || registrationCode.isEmpty()) {
            log.error("Registration code is empty");
            return false;
        }
        return true;
    }
}
