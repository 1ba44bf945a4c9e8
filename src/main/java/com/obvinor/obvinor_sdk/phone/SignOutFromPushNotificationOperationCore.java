/*
 * Signs the device out of push notifications: it sends a sign-out request built from the serial
 * number, then marks the phone number unregistered in the repository given to the constructor. The
 * repository is checked before any network call. The local change comes after the server call, so
 * if that call throws, the repository is left untouched.
 */
package com.obvinor.obvinor_sdk.phone;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.Message;
import com.obvinor.obvinor_sdk.remote.MessageHandler;
import com.obvinor.obvinor_sdk.repository.PhoneNumberRegistrationRepository;

/**
 * Common logic for signing out from push notification server.
 * 
 */
class SignOutFromPushNotificationOperationCore extends DSOperation {
	private static final Logger log = Logger.getLogger(SignOutFromPushNotificationOperationCore.class);
	private final PhoneNumberRegistrationRepository pnrr;

	/**
	 * Constructor.
	 * 
	 * @param pnrr
	 *            phone number registration repository
	 */
	SignOutFromPushNotificationOperationCore(PhoneNumberRegistrationRepository pnrr) {
		this.pnrr = pnrr;
	}

	@Override
	protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
		if (!isValid()) {
			throw new ObviNorException.SDKException("Input validation failed");
		}
		Message message =  messageHandler.sendAndReceiveMessage(new SignOutFromPushNotificationRequest(serialNumber));
		// Runs only after the server call has returned without throwing.
		pnrr.unregisterPhoneNumber(false);
		// The raw server reply is returned as the operation result.
		return message;
	}

	@Override
	protected boolean isValid() {
		if (pnrr == null) {
			log.error("PhoneNumberRegistrationRepository is empty");
			return false;
		}
		return true;
	}
}
