/*
 * Unenrolls an issuer. It builds an UnenrollRequest with the uid, serial number, auth method name
 * and an OTP, then sends it. Local cleanup runs only after sendAndReceiveMessage returns, so a
 * failed server call leaves the issuer, its messages and its secret key in place. The result holds
 * the issuer and the messages that were deleted.
 */
package com.obvinor.obvinor_sdk.registration.delete;

import android.content.Context;

import com.obvinor.obvinor_sdk.KeyStoreUtility;
import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.message.MDMessage;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;
import com.obvinor.obvinor_sdk.repository.IssuerCacheRepository;
import com.obvinor.obvinor_sdk.repository.MessageCacheRepository;

import java.util.List;

class UnenrollIssuerOperationCore
{
	private final Context appContext;
	private final String authCode;
	private final AuthMethod authMethod;
	private final String challenge;
	private final MDIssuer issuer;
	private final IssuerCacheRepository issuerRepository;
	private final MessageCacheRepository messageRepository;

	private static final Logger log = Logger.getLogger(UnenrollIssuerOperationCore.class);

	UnenrollIssuerOperationCore(MDIssuer issuer,
			AuthMethod authMethod,
			String authCode,
			String challenge,
			Context appContext,
			IssuerCacheRepository issuerRepository,
			MessageCacheRepository messageRepository) {
		this.appContext = appContext;
		this.authCode = authCode;
		this.authMethod = authMethod;
		this.challenge = challenge;
		this.issuer = issuer;
		this.issuerRepository = issuerRepository;
		this.messageRepository = messageRepository;
	}

	UnenrollIssuerResult doRun(MessageHandler messageHandler, String sn, KeyStoreUtility keyStoreUtility) throws ObviNorException
	{
		if (isValid() == false)
			throw new ObviNorException.SDKException("Input validation failed");

		if (authMethod == AuthMethod.PIN)
		{
			// Accepts 1 to 32 characters, so both "" and a 33-character PIN are rejected before
			// any OTP work.
			if(authCode.length() < 1 || authCode.length() > 32)
			{
				throw new ObviNorException.SDKException("PIN should be 1-32 characters long");
			}
		}

		UnenrollRequest unenrollRequest = new UnenrollRequest();

		unenrollRequest.setUid(issuer.getUid());

		unenrollRequest.setSerialNumber(sn);

		try
		{
			String otp;
			String method;
			// The fallback runs only when the fingerprint attempt throws. If the lite biometric
			// attempt also throws, the outer catch wraps the error.
			if (authMethod == null)
			{
				// No method given: try fingerprint first, fall back to lite biometric
				try 
				{
					otp=keyStoreUtility.generateOTP(appContext,
							authCode,
							issuer.getUid(),
							AuthMethod.FP,
							challenge);
					method = AuthMethod.FP.name();
				} 
				catch (Exception e) 
				{
					otp=keyStoreUtility.generateOTP(appContext,
							authCode,
							issuer.getUid(),
							AuthMethod.LITE_BIOMETRIC,
							challenge);
					method = AuthMethod.LITE_BIOMETRIC.name();
				}
			}
			else if (authMethod == AuthMethod.FP)
			{
				method = authMethod.name();
				// For FP, authCode is used as the OTP unchanged, without the key store or the
				// challenge.
				otp = authCode;
			}
			else
			{
				otp=keyStoreUtility.generateOTP(appContext,
						authCode,
						issuer.getUid(),
						authMethod,
						challenge);
				method = authMethod.name();
			}
			unenrollRequest.setMethod(method);
			unenrollRequest.setOtp(otp);
		}
		catch (Exception e)
		{
			// Any OTP failure becomes a CryptographyException, and no request is sent.
			throw new ObviNorException.CryptographyException("Error unenrolling issuer",e);
		}

		messageHandler.sendAndReceiveMessage(unenrollRequest);

		// Cleanup order is the issuer record, then its messages, then its secret key, each keyed
		// by the same uid.
		issuerRepository.deleteIssuer(issuer.getUid());

		List<MDMessage> deletedMessages = messageRepository.deleteMessages(issuer.getUid());

		keyStoreUtility.deleteSecretKey(appContext,
				issuer.getUid());

		return new UnenrollIssuerResult(issuer, deletedMessages);
	}


	private boolean isValid()
	{
		if(issuer == null)
		{
			log.error("Issuer is empty");
			return false;
		}

		return true;
	}
}
