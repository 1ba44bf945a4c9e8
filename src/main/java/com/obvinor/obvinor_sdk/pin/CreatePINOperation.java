package com.obvinor.obvinor_sdk.pin;

import android.content.Context;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.operation.BSOperation;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

/**
 * This class is responsible for creating user provided PIN value.
 * 
 */
public class CreatePINOperation extends BSOperation {

	/**
	 * The issuer, registration code, PIN and txId are validated only when the operation runs.
	 */
	private final CreatePinOperationCore core;

	/**
	 * Constructor.
	 * 
	 * @param _issuer
	 *            issuer whose alias, id, name and logo are updated with data
	 *            received from server
	 * @param registrationCode
	 *            device registration code
	 * @param pinValue
	 *            PIN value that would be set as user provided PIN value
	 * @param txId
	 *            transaction ID
	 * @param appContext
	 * 			  application context
	 */
	public CreatePINOperation(MDIssuer _issuer, String registrationCode, String pinValue, String txId, Context appContext) {
		super(_issuer);
		core = new CreatePinOperationCore(_issuer, registrationCode, pinValue, txId, appContext);
	}

	@Override
	protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
		// keyStoreUtility is inherited.
		return core.doRun(messageHandler, serialNumber, keyStoreUtility);
	}
}
