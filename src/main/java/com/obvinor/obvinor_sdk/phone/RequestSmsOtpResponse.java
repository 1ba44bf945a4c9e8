package com.obvinor.obvinor_sdk.phone;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Class that represents the server's response after SMS OTP is requested.
 * 
 */
@Root(name="RequestSmsOtpResponse")
public class RequestSmsOtpResponse extends BaseResponse implements Serializable {
	/**
	 * Every element is optional, so any of serialNumber, sender and messageTemplate can be null
	 * after parsing, and callers must allow for that.
	 */
	@Element(name="serialNumber", required=false)
	private String serialNumber;
	
	@Element(name="sender", required=false)
	private String sender;
	
	@Element(name="messageTemplate", required=false)
	private String messageTemplate;
	
	/**
	 * Simple XML needs this no-argument constructor to build the object during deserialization.
	 */
	public RequestSmsOtpResponse() {}

	/**
	 * Getter for serial number.
	 * 
	 * @return serial number
	 */
	public String getSerialNumber() {
		return serialNumber;
	}
	
	/** 
	 * Setter for serial number.
	 * 
	 * @param serialNumber
	 *            serial number
	 */
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	/**
	 * Setter for SMS OTP message sender.
	 * 
	 * @param sender text shown as SMS OTP message sender
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}
	
	/**
	 * Setter for SMS OTP message template.
	 * 
	 * @param messageTemplate text template shown in SMS OTP message
	 */
	public void setMessageTemplate(String messageTemplate) {
		this.messageTemplate = messageTemplate;
	}
	
	/**
	 * Getter for SMS OTP message sender title.
	 * 
	 * @return SMS OTP message sender title
	 */
	public String getSender() {
		return this.sender;
	}
	
	/**
	 * Getter for SMS OTP message text template.
	 * 
	 * @return SMS OTP message text template
	 */
	public String getMessageTemplate() {
		return messageTemplate;
	}
}
