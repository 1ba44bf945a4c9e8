package com.obvinor.obvinor_sdk.phone;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

/**
 * This class is responsible for requesting SMS OTP from server. 
 * If successful, OTP will be sent to number specified in parameter 
 * <code>phoneNumber</code>.
 * Operation will return object of {@link RequestSmsOtpResponse}.
 * 
 */
public class RequestSmsOtpOperation extends DSOperation {
	/**
	 * The constructor does no validation; an empty phone number is rejected only when the
	 * operation runs.
	 */
	private RequestSmsOtpOperationCore core;

	/**
	 * Constructor.
	 * 
	 * @param phoneNumber
	 *            number to which OTP code will be sent to
	 */
	public RequestSmsOtpOperation(String phoneNumber) {
		core = new RequestSmsOtpOperationCore(phoneNumber);
	}

	@Override
	protected Object doRun(MessageHandler messageHandler, String serialNumber)
			throws ObviNorException {
		// The core uses this second argument as the serial number.
		return core.doRun(messageHandler, serialNumber);
	}
}
