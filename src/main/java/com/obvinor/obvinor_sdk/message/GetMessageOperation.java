/*
 * Public wrapper for fetching an issuer's messages. The constructor passes the issuer, language
 * code and message ID to a package-private core, and doRun delegates to it, returning its list of
 * newly cached messages.
 */
package com.obvinor.obvinor_sdk.message;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

public class GetMessageOperation extends MessageOperation {

	private final GetMessageOperationCore core;

	public GetMessageOperation(MDIssuer issuer, String languageCode, String messageId) {
		super(issuer);
		core = new GetMessageOperationCore(issuer, languageCode, messageId);
	}

	@Override
	protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {

		return core.doRun(messageHandler, serialNumber);
	}

}
