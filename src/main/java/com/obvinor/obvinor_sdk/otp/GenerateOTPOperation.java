package com.obvinor.obvinor_sdk.otp;

import android.content.Context;

import com.obvinor.obvinor_sdk.Callback;
import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.operation.Operation;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

/**
 * This class is responsible for OTP generation.
 * 
 */
public class GenerateOTPOperation extends Operation {
	/**
	 * All OTP logic lives in the core; this class only supplies the inherited keyStoreUtility to
	 * it.
	 */
	private GenerateOtpOperationCore core;

	/**
	 * Constructor.
	 * 
	 * @param _issuer
	 *            issuer that keys should work
	 * @param keyPin
	 *            PIN value
	 * @param authMethod
	 *            authentication method, either PIN or FP
	 * @param argumentData 
	 * 		  any data that should be used as OTP argument
	 * @param appContext
	 * 		  application context
	 */
	public GenerateOTPOperation(MDIssuer _issuer, String keyPin, AuthMethod authMethod, Object argumentData, Context appContext) {
		core = new GenerateOtpOperationCore(_issuer, keyPin, authMethod, argumentData, appContext);
	}

	protected Object doRun() throws ObviNorException {
		// keyStoreUtility is passed on each call rather than at construction, so the core never
		// holds it.
		return core.doRun(keyStoreUtility);
	}

	@Override
	public void runWithCallback(MessageHandler messageHandler, String serialNumber,
								Callback callback, int callDelayMillis) {
		// messageHandler and serialNumber are ignored because the core generates the OTP locally
		// with no server exchange.
		core.runWithCallback(callback, callDelayMillis, keyStoreUtility);
	}
}
