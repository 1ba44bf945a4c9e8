package com.obvinor.obvinor_sdk.pin;

import android.content.Context;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.operation.BSOperation;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

/**
 * This class is responsible for changing PIN value.
 * 
 */
public class ChangePINOperation extends BSOperation {

	/**
	 * The issuer goes to both BSOperation and the core. The core's null check is the one that
	 * throws.
	 */
	private final ChangePinOperationCore core;

	/**
	 * Constructor.
	 * 
	 * @param _issuer
	 *            issuer for keys to work
	 * @param oldPin
	 *            old PIN value that should be changed
	 * @param newPin
	 *            new PIN value
	 * @param appContext
	 * 			  application context
	 */
	public ChangePINOperation(MDIssuer _issuer, String oldPin, String newPin, Context appContext) {
		super(_issuer);
		core = new ChangePinOperationCore(_issuer, oldPin, newPin, appContext);
	}

	@Override
	protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
		// keyStoreUtility is inherited.
		return core.doRun(messageHandler, serialNumber, keyStoreUtility);
	}
}
