/*
 * Holds the XML body of an enrollment call. Simple XML writes each annotated field as a child
 * element under an EnrollRequest root. The transaction id that callers set through setTxId comes
 * from BaseRequest.
 */
package com.obvinor.obvinor_sdk.registration.create;

import com.obvinor.obvinor_sdk.remote.BaseRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="EnrollRequest")
public class EnrollRequest extends BaseRequest
{
	@Element(name="uid")
	String uid;
	/**
	 * This is the only element marked optional. The other elements keep Simple XML's default of
	 * required.
	 */
	@Element(name="serialNumber",required=false)
	String serialNumber;

	@Element(name="registrationCode")
	String registrationCode;

	/**
	 * Holds the certificate signing request as Base64 text. ImportIssuerOperationCore encodes the
	 * raw bytes with Base64.DEFAULT before setting it here.
	 */
	@Element(name="certificateSigningRequest")
	String certificateSigningRequest;



	/**
	 * ImportIssuerOperationCore sets this to "copy" when importing a registration.
	 */
	@Element(name="type")
	String type;


	public EnrollRequest()
	{
		super();

	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}
	
	public String getUid()
	{
		return uid;
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}
	
	public String getSerialNumber()
	{
		return serialNumber;
	}


	public void setRegistrationCode(String registrationCode)
	{
		this.registrationCode = registrationCode;
	}
	
	public String getRegistrationCode()
	{
		return registrationCode;
	}


	public void setCertificateSigningRequest(String certificateSigningRequest)
	{
		this.certificateSigningRequest = certificateSigningRequest;
	}
	
	public String getCertificateSigningRequest()
	{
		return certificateSigningRequest;
	}


	public void setType(String type)
	{
		this.type = type;
	}
	
	public String getType()
	{
		return type;
	}

}
