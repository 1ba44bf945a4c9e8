/*
 * Message body for passivation. Simple XML writes it as a PassiveRequest element with a single
 * serialNumber child element, which PassiveOperationCore fills through the setter.
 */
package com.obvinor.obvinor_sdk.notification;

import com.obvinor.obvinor_sdk.remote.BaseRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PassiveRequest")
public class PassiveRequest extends BaseRequest {
        @Element(name = "serialNumber")
        String serialNumber;

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getSerialNumber() {
            return serialNumber;
        }
}
