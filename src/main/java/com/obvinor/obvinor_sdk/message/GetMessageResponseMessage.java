/*
 * One message entry from the fetch response, mapped from a message XML element. Its id, issuer,
 * requestor, signData and timestamp elements are required, while method and threeDSRequestorAppURL
 * may be absent. GetMessageOperationCore copies every field except the issuer into an MDMessage.
 */
package com.obvinor.obvinor_sdk.message;

import com.obvinor.obvinor_sdk.registration.BSIssuer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "message")
public class GetMessageResponseMessage {

	@Element(name="id")
	String id;

	/**
	 * Not read during conversion; the MDMessage takes its issuer from the operation instead.
	 */
	@Element(name="issuer")
	BSIssuer issuer;

	@Element(name="method", required=false)
	String method;

	@Element(name="requestor")
	String requestor;

	/**
	 * Carried through MDMessage and signed with the device key by ProcessMessageOperation when the
	 * message is approved or rejected.
	 */
	@Element(name="signData")
	String signData;

	@Element(name="threeDSRequestorAppURL", required=false)
	String threeDSRequestorAppURL;

	@Element(name="timestamp")
	String timestamp;

	public void setThreeDSRequestorAppURL (String uri){
		this.threeDSRequestorAppURL = uri;
	}

	public String getThreeDSRequestorAppURL (){
		return this.threeDSRequestorAppURL;
	}

	public void setIssuer(BSIssuer issuer){
		this.issuer = issuer;
	}

	public BSIssuer getIssuer() {
		return this.issuer;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getSignData() {
		return signData;
	}

	public void setSignData(String signData) {
		this.signData = signData;
	}

	public String getRequestor() {
		return requestor;
	}

	public void setRequestor(String requestor) {
		this.requestor = requestor;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
