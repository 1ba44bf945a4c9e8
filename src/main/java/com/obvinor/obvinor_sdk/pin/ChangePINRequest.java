package com.obvinor.obvinor_sdk.pin;

import com.obvinor.obvinor_sdk.common.KeyItem;
import com.obvinor.obvinor_sdk.remote.BaseRequest;

import java.util.List;
import java.util.Vector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Class representing request object for changing PIN value.
 * 
 */
@Root(name = "ChangePINRequest")
public class ChangePINRequest extends BaseRequest {
	/**
	 * Each element defaults to required in Simple XML, so uid, serialNumber, oldOtp and newOtp
	 * must be set before the request is written.
	 */
	@Element(name = "uid")
	String uid;

	@Element(name = "serialNumber")
	String serialNumber;

	@ElementList(name = "keyItems")
	Vector<KeyItem> keyItems = new Vector<KeyItem>();

	@Element(name = "oldOtp")
	String oldOtp;

	@Element(name = "newOtp")
	String newOtp;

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
	 *            issuer UID
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Setter.
	 * 
	 * @param sn
	 *            serial number value
	 */
	public void setSerialNumber(String sn) {
		serialNumber = sn;
	}

	/**
	 * Getter.
	 * 
	 * @return serial number value
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Add key item to key item list.
	 * 
	 * @param item
	 *            {@link com.obvinor.obvinor_sdk.common.KeyItem} object
	 */
	public void addKeyItem(KeyItem item) {
		keyItems.add(item);
	}

	/**
	 * Key item getter.
	 * 
	 * @return key item list
	 */
	public List<KeyItem> getKeys() {
		// Returns the live Vector rather than a copy, so changes made through it alter the
		// request.
		return keyItems;
	}

	/**
	 * OTP for verification of old PIN value.
	 * 
	 * @param oldOtp
	 *            OTP generated with old PIN value
	 */
	public void setOldOtp(String oldOtp) {
		this.oldOtp = oldOtp;
	}

	/**
	 * Old OTP getter.
	 * 
	 * @return OTP for old PIN value
	 */
	public String getOldOtp() {
		return oldOtp;
	}

	/**
	 * OTP for verification of new PIN value.
	 * 
	 * @param newOtp
	 *            OTP generated with new PIN value
	 */
	public void setNewOtp(String newOtp) {
		this.newOtp = newOtp;
	}

	/**
	 * New OTP getter.
	 * 
	 * @return OTP for new PIN value
	 */
	public String getNewOtp() {
		return newOtp;
	}
}
