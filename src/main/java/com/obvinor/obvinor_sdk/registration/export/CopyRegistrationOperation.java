package com.obvinor.obvinor_sdk.registration.export;

import android.content.Context;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.operation.BSOperation;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

/**
 * This operation generates a new registration code for the given user.
 * The new registration code can be used for registering the user's ObviNor to a second device.
 *
 */
public class CopyRegistrationOperation extends BSOperation
{
	/**
	 * Set once in the constructor and used only by doRun.
	 */
	CopyRegistrationOperationCore core;
	/**
	 * Constructor with authentication via fingerprint scanner.
	 * @param member The user's issuer
	 * @param authMethod Here must be {@link AuthMethod#FP}
	 * @param appContext
	 */
	public CopyRegistrationOperation(MDIssuer member,
									  AuthMethod authMethod,
									  Context appContext)
	{
		// Delegates with a null pin, so the core derives the FP OTP from the key store.
		this(member, authMethod, null, appContext);
	}

	/**
	 * Constructor with authentication via PIN code
	 * @param member The user's issuer
	 * @param authMethod Here must be {@link AuthMethod#PIN} or {@link AuthMethod#FP}.
	 * @param pin User's PIN code as string. PIN must be 1-32 chars long.
	 * @param appContext
	 */

	public CopyRegistrationOperation( MDIssuer member,
									  AuthMethod authMethod,
									  String pin,
									  Context appContext)
	{
		super(member);
		core = new CopyRegistrationOperationCore(member,authMethod, pin, appContext);
	}

	/**
	 * The result is the new registration code as a String. It is typed Object to match the base
	 * class.
	 */
	@Override
	protected Object doRun(MessageHandler messageHandler, String sn) throws ObviNorException
	{
		return core.doRun(messageHandler, sn, keyStoreUtility);
	}

}
