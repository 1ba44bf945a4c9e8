/*
 * Maps the XML sync reply through Simple XML annotations, carrying the uids that were unenrolled,
 * the uids that have new messages, and a phone registration flag on top of the fields inherited
 * from BaseResponse.
 */
package com.obvinor.obvinor_sdk.polling;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "SyncResponse")
public class SyncResponse extends BaseResponse {
    /**
     * Both lists are optional and stay null, not empty, when the reply has no such element.
     */
    @ElementList(name = "unenrolledUids", required = false)
    List<String> unenrolledUids;
    @ElementList(name = "uidsWithNewMessages", required = false)
    List<String> uidsWithNewMessages;

    /**
     * This element has no required=false, so Simple XML treats it as mandatory when reading the
     * reply.
     */
    @Element(name = "phoneRegistrationStatus")
    private boolean phoneRegistrationStatus;

    public List<String> getUnenrolledUids() {
        return unenrolledUids;
    }

    public void setUnenrolledUids(List<String> unenrolledUids) {
        this.unenrolledUids = unenrolledUids;
    }

    public List<String> getUidsWithNewMessages() {
        return uidsWithNewMessages;
    }

    public void setUidsWithNewMessages(List<String> uidsWithNewMessages) {
        this.uidsWithNewMessages = uidsWithNewMessages;
    }

    public boolean isPhoneRegistrationStatus() {
        return phoneRegistrationStatus;
    }

    public void setPhoneRegistrationStatus(boolean status) {
        phoneRegistrationStatus = status;
    }
}
