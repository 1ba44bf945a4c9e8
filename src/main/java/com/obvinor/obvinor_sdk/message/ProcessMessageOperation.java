/*
 * Shared path for approving or rejecting a cached message. A subclass's doRun creates its request
 * and calls process. process validates input and fills in the uid, serial number, OTP, method
 * name, a signature over the message's sign data and a message summary, then sends the request. On
 * success the message is deleted from the cache. When the server reports the message as already
 * processed or timed out, it is also deleted, and the error is rethrown.
 */
package com.obvinor.obvinor_sdk.message;

import android.content.Context;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.common.ErrorMessages;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.registration.BSIssuer;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

import org.spongycastle.util.encoders.Base64;

abstract class ProcessMessageOperation extends MessageOperation {

    private static final Logger log = Logger.getLogger(ProcessMessageOperation.class);

    private final AuthMethod authMethod;
    private final String authCode;
    private final String challenge;
    private final MDMessage message;
    private final Context appContext;

    ProcessMessageOperation(MDIssuer issuer, MDMessage message, AuthMethod authMethod, String authCode, String challenge, Context ctx) {

        super(issuer);

        this.appContext = ctx;
        this.authCode = authCode;
        this.authMethod = authMethod;
        this.challenge = challenge;
        this.message = message;
    }

    protected Object process(MessageHandler messageHandler, String serialNumber, ProcessMessageRequest request) throws ObviNorException {

        if (!this.isValid()) {
            throw new ObviNorException.SDKException("Input validation failed");
        }

        // Only the PIN method gets a length check of 1 to 32 characters, so "" or a 33-character
        // code is rejected before any request is built.
        if ((authMethod == AuthMethod.PIN) && ((authCode.length() < 1) || (authCode.length() > 32))) {
            throw new ObviNorException.SDKException("PIN should be 1-32 characters long");
        }

        request.setUid(issuer.getUid());
        request.setSerialNumber(serialNumber);

        try {
            String otp;

            // With fingerprint, the auth code is used as the OTP unchanged; every other method
            // derives the OTP from the auth code and issuer uid.
            if (authMethod == AuthMethod.FP) {
                otp = authCode;
            } else {
                otp = keyStoreUtility.generateOTP(appContext, authCode, issuer.getUid(), authMethod, null);
            }

            request.setOtp(otp);
        } catch (Exception e) {
            throw new ObviNorException.CryptographyException("Error generating OTP", e);
        }

        request.setMethod(authMethod.name());
        request.setSignature(signMessage(message));

        // Only the ID is set on the issuer object. The content type and language come from the
        // values stored when the message was fetched.
        BSIssuer issuerTO = new BSIssuer();
        issuerTO.setId(message.getIssuerId());

        MessageInfo msgTO = new MessageInfo();
        msgTO.setId(message.getMessageId());
        msgTO.setIssuer(issuerTO);
        msgTO.setContentType(message.getContentType());
        msgTO.setLanguageCode(message.getLanguageCode());
        request.setMessage(msgTO);

        try {
            messageHandler.sendAndReceiveMessage(request);
            // The cache entry is removed only after the send returns without throwing.
            messageRepo.deleteMessage(message.getMessageId());
        } catch (ObviNorException.ProtocolException e) {
            log.error("Error while executing " + request.getClass().getSimpleName() + ": ", e);
            // For the already-processed and timeout codes, the cached copy is dropped before
            // rethrowing; other protocol errors leave it in the cache.
            if (e.getECode().equalsIgnoreCase(ErrorMessages.MESSAGE_ALREADY_PROCESSED_ERROR_CODE) || e.getECode().equalsIgnoreCase(ErrorMessages.MESSAGE_TIMEOUT_ERROR_CODE)) {
                messageRepo.deleteMessage(message.getMessageId());
            }
            throw e;
        } catch (ObviNorException e) {
            log.error("Error while executing " + request.getClass().getSimpleName() + ": ", e);
            throw e;
        }

        // Returns null; success is signalled only by not throwing.
        return null;
    }

    @Override
    protected boolean isValid() {

        if (super.issuer == null) {
            log.error("Issuer is empty");
            return false;
        }

        if (message == null) {
            log.error("Message is empty");
            return false;
        }

        if (message.issuer == null) {
            log.error("Message's issuer is empty");
            return false;
        }

        // A mismatch is only logged, and validation still passes.
        if (!super.issuer.getId().equals(message.issuer.getId())) {
            log.error("Message issuer does not match. Should not happen.");
        }

        return true;
    }

    private String signMessage(MDMessage mdMessage) throws ObviNorException {

        String signature;

        try {
            KeyStore keyStore = keyStoreUtility.getKeyStore();
            PrivateKey pk;

            KeyStore.ProtectionParameter protParam = null;

            // The key alias is "msg_" plus the issuer uid taken from the message, not from the
            // operation, and no protection parameter is passed.
            KeyStore.Entry keyEntry = keyStore.getEntry("msg_" + mdMessage.getIssuer().getUid(), protParam);
            pk = ((KeyStore.PrivateKeyEntry) keyEntry).getPrivateKey();
            // SHA-256 with RSA is applied to the sign data's bytes in the platform default
            // charset, and the result is Base64-encoded for the request.
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(pk);

            s.update(mdMessage.getSignData().getBytes());
            byte[] sigBytes = s.sign();

            signature = Base64.toBase64String(sigBytes);
            log.debug("Signature: " + signature);

        } catch (Exception e) {
            e.printStackTrace();
            throw new ObviNorException.CryptographyException(e.getMessage());
        }

        return signature;
    }

}
