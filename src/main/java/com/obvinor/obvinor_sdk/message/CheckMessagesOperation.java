/*
 * Public wrapper for the pending-message check: it delegates to a package-private core operation
 * and returns whatever the core returns, which is the issuer list from the server.
 */
package com.obvinor.obvinor_sdk.message;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

public class CheckMessagesOperation extends DSOperation {

	private final CheckMessagesOperationCore core;

	public CheckMessagesOperation() {
		core = new CheckMessagesOperationCore();
	}

	@Override
	protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {
		return core.doRun(messageHandler, serialNumber);
	}
}
