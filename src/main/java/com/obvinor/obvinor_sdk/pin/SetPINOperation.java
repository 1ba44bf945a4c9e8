package com.obvinor.obvinor_sdk.pin;

import android.content.Context;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.operation.BSOperation;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

/**
 * This class is responsible for setting PIN value.
 * 
 */
public class SetPINOperation extends BSOperation {

	/**
	 * Takes the same constructor arguments as CreatePINOperation. All behaviour is in
	 * SetPinOperationCore.
	 */
	private final SetPinOperationCore core;

	/**
	 * Constructor.
	 * 
	 * @param _issuer
	 *            issuer for keys to work
	 * @param registrationCode
	 *            device registration code
	 * @param pinValue
	 *            PIN value that would be set as user provided PIN value
	 * @param txId
	 *            transaction ID
	 * @param appContext
	 * 			  application context
	 */
	public SetPINOperation(MDIssuer _issuer, String registrationCode, String pinValue, String txId, Context appContext) {
		super(_issuer);
		core = new SetPinOperationCore(_issuer, registrationCode, pinValue, txId, appContext);
	}

	@Override
	protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
		// keyStoreUtility is inherited from the superclass.
		return core.doRun(messageHandler, serialNumber, keyStoreUtility);
	}
}
