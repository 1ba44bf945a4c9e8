/*
 * Holds the XML reply that carries a copy registration code, read by Simple XML from a
 * GetRegistrationCodeCopyResponse root.
 */
package com.obvinor.obvinor_sdk.registration.export;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="GetRegistrationCodeCopyResponse")
public class GetRegistrationCodeCopyResponse extends BaseResponse
{
	/**
	 * Marked optional, so a reply without this element still parses and getRegistrationCode
	 * returns null.
	 */
	@Element(name="registrationCode",required=false)
	String registrationCode;

	public GetRegistrationCodeCopyResponse()
	{
		super();

	}

	public void setRegistrationCode(String registrationCode)
	{
		this.registrationCode=registrationCode;
	}
	
	public String getRegistrationCode()
	{
		return registrationCode;
	}

}
