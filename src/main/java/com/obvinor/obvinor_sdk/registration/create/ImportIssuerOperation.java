/*
 * Runs issuer import as a DSOperation. The constructor builds a core that keeps the context and
 * the registration code. doRun passes the base class's message handler, the serial number and the
 * inherited keyStoreUtility to that core.
 */
package com.obvinor.obvinor_sdk.registration.create;

import android.content.Context;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.operation.DSOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

public class ImportIssuerOperation extends DSOperation
{
	private final ImportIssuerOperationCore core;

	public ImportIssuerOperation(Context appContext, String registrationCode)
	{
		super();
		this.core = new ImportIssuerOperationCore(appContext, registrationCode);
	}

	@Override
	protected CreateIssuerResponse doRun(MessageHandler messageHandler, String sn) throws ObviNorException
	{
		return core.doRun(messageHandler, sn, keyStoreUtility);
	}
}
