/*
 * Holds the XML body that asks the server for a copy registration code. Simple XML writes uid,
 * serialNumber, method and otp as required child elements of a GetRegistrationCodeCopyRequest
 * root.
 */
package com.obvinor.obvinor_sdk.registration.export;

import com.obvinor.obvinor_sdk.remote.BaseRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="GetRegistrationCodeCopyRequest")
public class GetRegistrationCodeCopyRequest extends BaseRequest {
	@Element(name="uid")
	String  uid;

	@Element(name="serialNumber")
	String serialNumber;

	/**
	 * Holds an AuthMethod name such as "PIN" or "FP", set by CopyRegistrationOperationCore.
	 */
	@Element(name="method")
	String method;

	@Element(name="otp")
	String otp;

	public GetRegistrationCodeCopyRequest()
	{
		super();

	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}


	public void setUid(String uid)
	{
		this.uid=uid;
	}
	
	public String getUid()
	{
		return uid;
	}

	public void setOtp(String otp)
	{
		this.otp = otp;
	}
	
	public String getOtp()
	{
		return otp;
	}

	public void setMethod(String method)
	{
		this.method = method;
	}
	
	public String getMethod()
	{
		return method;
	}



}
