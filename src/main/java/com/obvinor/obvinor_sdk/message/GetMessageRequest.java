/*
 * Request body for fetching messages, written to a GetMessageRequest XML element by Simple XML.
 * languageCode, serialNumber and uid are marked required, while singleMessageId may be left null.
 */
package com.obvinor.obvinor_sdk.message;

import com.obvinor.obvinor_sdk.remote.BaseRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetMessageRequest")
public class GetMessageRequest extends BaseRequest {

	@Element(name="languageCode")
	String languageCode;

	@Element(name="serialNumber")
	String serialNumber;

	@Element(name="singleMessageId", required=false)
	String singleMessageId;

	@Element(name="uid")
	String uid;

	/**
	 * Empty constructor; every field is filled through the setters.
	 */
	public GetMessageRequest (){


	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getSerialNumber() {
		return this.serialNumber;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return this.uid;
	}

	public void setLanguageCode(String languageCode){
		this.languageCode = languageCode;
	}

	public String getLanguageCode(){
		return this.languageCode;
	}

	public String getSingleMessageId() {
		return singleMessageId;
	}

	public void setSingleMessageId(String singleMessageId) {
		this.singleMessageId = singleMessageId;
	}
}
