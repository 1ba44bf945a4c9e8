/*
 * Builds an SMS OTP request for a phone number, sends it through the message handler and stores
 * the serial number from the server's reply in the settings repository. doRun checks the phone
 * number before anything is sent, so an empty number never reaches the server. The full response
 * is returned so the caller can read its sender and message template.
 */
package com.obvinor.obvinor_sdk.phone;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;

/**
 * Common logic for requesting SMS OTP.
 * 
 */
class RequestSmsOtpOperationCore extends DSOperation {
	private static final Logger log = Logger.getLogger(RequestSmsOtpOperationCore.class);

	private final String phoneNumber;

	/**
	 * Constructor.
	 *
	 * @param phoneNumber
	 *            number to which SMS OTP code is sent to
	 */
	RequestSmsOtpOperationCore(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
		if (!isValid()) {
			throw new ObviNorException.SDKException("Input validation failed");
		}

		RequestSmsOtpRequest rReq = new RequestSmsOtpRequest();
        rReq.setPhoneNumber(phoneNumber);
        // A null serial number leaves the request field unset; either way the serial number from
        // the response is stored afterwards.
        if (serialNumber!=null) rReq.setSerialNumber(serialNumber);
        // The cast requires the handler to return a RequestSmsOtpResponse; any other message type
        // throws ClassCastException, and nothing is stored.
        RequestSmsOtpResponse response = (RequestSmsOtpResponse) messageHandler.sendAndReceiveMessage(rReq);
        
        // Save serial number to repository
        RepositoryFactory.getSettingsRepository().setSerialNumber(response.getSerialNumber());
        
        return response;
	}

	@Override
	protected boolean isValid() {
		// Null and the empty string are both rejected; the number's format is not checked.
		if (phoneNumber == null || phoneNumber.isEmpty()) {
			log.error("phoneNumber is empty");
			return false;
		}
		return true;
	}

}
