/*
 * Imports an existing registration onto this device in two round trips. First, a CreateIDRequest
 * sent with the registration code returns a uid, and the reply's type must be "copy". Second, an
 * EnrollRequest carries a signing request for a fresh key pair and gets back a certificate and
 * issuer data. The certificate is stored under the uid, and the returned serial number is saved to
 * settings. An MDIssuer with one or two URLs is returned inside a CreateIssuerResponse. Each step
 * throws on failure, so the later steps do not run.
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

class ImportIssuerOperationCore
{
    private final String registrationCode;

    private final Context context;

    private static final Logger log = Logger.getLogger(ImportIssuerOperationCore.class);

    ImportIssuerOperationCore(Context context,
                              String registrationCode)
    {
        this.context = context;
        this.registrationCode = registrationCode;
    }

    CreateIssuerResponse doRun(MessageHandler messageHandler, String sn, KeyStoreUtility keyStoreUtility) throws ObviNorException
    {
        if (isValid()== false)
            throw new ObviNorException.SDKException("Input validation failed");

        String uid;
        String sType;

        CreateIDRequest request = new CreateIDRequest();
        request.setRegistrationCode(registrationCode);
        // The request is sent as "new", but the reply's type decides whether the import may go on.
        request.setType("new");

        CreateIDResponse response = (CreateIDResponse) messageHandler.sendAndReceiveMessage(request);


        uid = response.getUid();

        sType = response.getType();

        log.debug("Response type is ["+sType+"].");

        // Only a registration code issued for copying is accepted. Any other reply type aborts
        // with the invalid-registration-code error.
        if (!sType.equals("copy"))
        {
            log.debug("Should receive ID for copying only");
            throw ErrorMessages.getErrorMessage(ErrorMessages.INVALID_REGISTRATION_CODE_ERROR_CODE,"0");
        }

        log.debug("Got new uid ["+uid+"].");

        EnrollRequest enrollRequest = new EnrollRequest();


        enrollRequest.setUid(uid);

        enrollRequest.setRegistrationCode(registrationCode);

        enrollRequest.setType("copy");

        enrollRequest.setSerialNumber(sn);

        // Carries the CreateID reply's transaction id into the enroll call.
        enrollRequest.setTxId(response.getTxId());


        try {
            // The key pair is generated under the uid, and the certificate is later stored under
            // the same uid. Any key-store error becomes a CryptographyException.
            byte[] csr = keyStoreUtility.generateKeyPairAndCSR(context,uid);

            enrollRequest.setCertificateSigningRequest(Base64.encodeToString(csr, Base64.DEFAULT));
        } catch (Exception e) {
            throw new ObviNorException.CryptographyException("Could not access certificate",e);
        }

        EnrollResponse enrollResponse = (EnrollResponse) messageHandler.sendAndReceiveMessage(enrollRequest);

        try {
            keyStoreUtility.storeCertificate(uid, enrollResponse.getCertificate());
        } catch (Exception e) {
            throw new ObviNorException.CryptographyException("Could not access certificate",e);
        }

        log.debug("Got issued certificate from DS");

        DSIssuer dsIssuer = enrollResponse.getIssuer();

        MDIssuer mdIssuer = new MDIssuer();

        String url = dsIssuer.getUrl();
        String url2 = dsIssuer.getUrl2();

        mdIssuer.setUid(uid);

        mdIssuer.addUrl(url);
        // The second URL is added only when it is non-null and not blank, so "  " is skipped. The
        // first URL is added without a check.
        if ((url2 != null)&& !url2.trim().equals(""))
        {
        	mdIssuer.addUrl(url2);
        }

        // The serial number from the enroll reply is saved only after the certificate has been
        // stored.
        RepositoryFactory.getSettingsRepository().setSerialNumber(enrollResponse.getSerialNumber());

        return new CreateIssuerResponse(enrollResponse.getTxId(),mdIssuer);
    }

   
    /**
     * Rejects only a null or empty registration code; a value such as " " passes.
     */
    private boolean isValid()
    {
    	if (registrationCode == null || registrationCode.isEmpty())
        {
    		log.error("Registration code is empty");
            return false;
        }
    	
        return true;
    }
}
