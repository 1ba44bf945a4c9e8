/*
 * Asks the server which issuers have pending messages for this device. It builds a check request
 * for the serial number, sends it through the message handler and returns the issuer list from the
 * response.
 */
package com.obvinor.obvinor_sdk.message;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

class CheckMessagesOperationCore extends DSOperation {

	private static final Logger log = Logger.getLogger(CheckMessagesOperationCore.class);

	@Override
	protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {

		log.debug("Serial number: " + serialNumber);
		CheckMessagesRequest request = new CheckMessagesRequest();
		request.setSerialNumber(serialNumber);
		request.setType("sign");

		// The cast expects the handler to return a CheckMessagesResponse for this request type.
		CheckMessagesResponse response = (CheckMessagesResponse) messageHandler.sendAndReceiveMessage(request);
		return response.getIssuers();
	}
}
