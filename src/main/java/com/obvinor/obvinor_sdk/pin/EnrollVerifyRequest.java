package com.obvinor.obvinor_sdk.pin;

import com.obvinor.obvinor_sdk.remote.BaseRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Enroll/verify request object.
 * 
 */
@Root(name = "EnrollVerifyRequest")
public class EnrollVerifyRequest extends BaseRequest {
	/**
	 * All four elements default to required in Simple XML, so uid, serialNumber, registrationCode
	 * and otp must each be set before the request is written.
	 */
	@Element(name = "uid")
	String uid;

	@Element(name = "serialNumber")
	String serialNumber;

	@Element(name = "registrationCode")
	String registrationCode;

	@Element(name = "otp")
	String otp;

	/**
	 * Getter.
	 * 
	 * @return UID
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * Setter.
	 * 
	 * @param uid
	 *            UID value
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Setter.
	 * 
	 * @param sn
	 *            serialNumber
	 */
	public void setSerialNumber(String sn) {
		serialNumber = sn;
	}

	/**
	 * Getter.
	 * 
	 * @return serialNumber
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Setter.
	 * 
	 * @param code
	 *            registration activation code
	 */
	public void setRegistrationCode(String code) {
		registrationCode = code;
	}

	/**
	 * Getter.
	 * 
	 * @return registration activation code
	 */
	public String getRegistrationCode() {
		return registrationCode;
	}

	/**
	 * Setter.
	 * 
	 * @param otp
	 *            OTP value
	 */
	public void setOtp(String otp) {
		this.otp = otp;
	}

	/**
	 * Getter.
	 * 
	 * @return OTP value
	 */
	public String getOtp() {
		return otp;
	}

}
