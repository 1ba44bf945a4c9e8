package com.obvinor.obvinor_sdk.phone;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

/**
 * This class is responsible for verifying SMS OTP code.
 * <code>null</code> is returned as callback object after
 * successful operation run.
 * 
 */
public class VerifySmsOtpOperation extends DSOperation {
	/**
	 * All work is done by the core, which returns null on success.
	 */
	private final VerifySmsOtpOperationCore core;

	/**
	 * Constructor.
	 * 
	 * @param smsOtp
	 *            SMS OTP code (received from message or typed)
	 */
	public VerifySmsOtpOperation(String smsOtp) {
		this.core = new VerifySmsOtpOperationCore(smsOtp);
	}

	@Override
	protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
		// The core uses this second argument as the serial number.
		return core.doRun(messageHandler, serialNumber);
	}
}
