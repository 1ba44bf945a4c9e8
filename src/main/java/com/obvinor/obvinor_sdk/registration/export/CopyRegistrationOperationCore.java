/*
 * Requests a new registration code for an enrolled member so that a second device can import it.
 * After checking the member and the PIN length, it sends a GetRegistrationCodeCopyRequest with the
 * uid, serial number, method name and an OTP. It returns the code from the reply. The OTP is
 * either the caller's FP value or one the key store generates for the member's uid.
 */
package com.obvinor.obvinor_sdk.registration.export;

import android.content.Context;

import com.obvinor.obvinor_sdk.KeyStoreUtility;
import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

class CopyRegistrationOperationCore
{
	private final Context appContext;
	private final String authCode;
	private final AuthMethod authMethod;
	private final MDIssuer member;

	private static final Logger log = Logger.getLogger(CopyRegistrationOperationCore.class);

	CopyRegistrationOperationCore (MDIssuer member,
								  AuthMethod authMethod,
								  String pin,
								  Context appContext)
	{

		this.appContext = appContext;
		this.authCode = pin;
		this.authMethod = authMethod;	
		this.member = member;
	}
	Object doRun(MessageHandler messageHandler, String sn, KeyStoreUtility keyStoreUtility) throws ObviNorException
	{
		
		if (isValid() == false)
			throw new ObviNorException.SDKException("Input validation failed");
		
		// A PIN must be 1 to 32 characters; other methods skip this length check.
		if (authMethod == AuthMethod.PIN)
		{
			if(authCode.length() < 1 || authCode.length() > 32)
			{
				throw new ObviNorException.SDKException("PIN should be 1-32 characters long");
			}
		}	
			

		GetRegistrationCodeCopyRequest getRegistrationCodeCopyRequest = new GetRegistrationCodeCopyRequest();

		getRegistrationCodeCopyRequest.setUid(member.getUid());

		getRegistrationCodeCopyRequest.setSerialNumber(sn);

		
		// Unlike unenrolling, this flow has no fallback for a null authMethod, because name() is
		// called on it here.
		getRegistrationCodeCopyRequest.setMethod(authMethod.name());

		String otp;
		try {
			// For FP the caller may supply the OTP as the pin. Otherwise it is derived from the key
			// store with no challenge.
			if (authMethod == AuthMethod.FP && authCode != null)
				otp=authCode;
			else
				otp=keyStoreUtility.generateOTP(appContext,
						authCode, member.getUid(),
						authMethod,
						null);
		} catch (Exception e) {
			// Key-store failures become a CryptographyException before any request is sent.
			throw new ObviNorException.CryptographyException("Error generating OTP",e);
		}
		getRegistrationCodeCopyRequest.setOtp(otp);

		GetRegistrationCodeCopyResponse getRegistrationCodeCopyResponse =
				(GetRegistrationCodeCopyResponse)
						messageHandler.
								sendAndReceiveMessage(getRegistrationCodeCopyRequest);

		String registrationCode=getRegistrationCodeCopyResponse.getRegistrationCode();

		log.debug("Got registrationCode");

		// May be null, because the response marks registrationCode as optional.
		return registrationCode;
		
	}
	private boolean isValid()
	{
		if (member == null)
		{
			log.error("Issuer is empty");
			return false;
		}
		
		
		return true;
	}
}
