/*
 * Public entry point that signs the device out of push notifications by handing its run to a
 * package-private core object.
 */
package com.obvinor.obvinor_sdk.phone;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;
import com.obvinor.obvinor_sdk.repository.PhoneNumberRegistrationRepository;

/**
 * This class is responsible for unregistration 
 * from push notification service. 
 * 
 */
public class SignOutFromPushNotificationOperation extends DSOperation {
	SignOutFromPushNotificationOperationCore core;

	/**
	 * Constructor.
	 * 
	 * @param pnrr
	 *            phone number registration
	 */
	public SignOutFromPushNotificationOperation(PhoneNumberRegistrationRepository pnrr) {
		core = new SignOutFromPushNotificationOperationCore(pnrr);
	}

	@Override
	protected Object doRun(MessageHandler messageHandler, String serialNumber)
			throws ObviNorException {
		// Handler and serial number pass straight through; validation, the server call and the
		// local unregistration all happen in the core.
		return core.doRun(messageHandler, serialNumber);
	}
}
