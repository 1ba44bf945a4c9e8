/*
 * Result of unenrolling: the issuer that was removed and the messages deleted with it, as the
 * message repository returned them. The fields are final, and only code in the same package can
 * construct it.
 */
package com.obvinor.obvinor_sdk.registration.delete;

import com.obvinor.obvinor_sdk.message.MDMessage;
import com.obvinor.obvinor_sdk.registration.MDIssuer;

import java.util.List;

public class UnenrollIssuerResult
{
	private final MDIssuer deletedIssuer;
	private final List<MDMessage> deletedMessages;

	UnenrollIssuerResult(MDIssuer deletedIssuer, List<MDMessage> deletedMessages)
	{
		this.deletedIssuer = deletedIssuer;
		this.deletedMessages = deletedMessages;
	}

	public MDIssuer getDeletedIssuer()
	{
		return deletedIssuer;
	}

	public List<MDMessage> getDeletedMessages()
	{
		return deletedMessages;
	}
}
