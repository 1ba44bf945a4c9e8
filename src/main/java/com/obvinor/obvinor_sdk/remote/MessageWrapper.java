/*
 * Root Message element that carries a request or response on the wire: MessageHandlerImpl adds the
 * outgoing request with setMessage, writes the wrapper with Simple XML, and reads the reply back
 * into a new wrapper, taking the first entry of getMessages. The version attribute travels on the
 * root and is copied into the response on read, because BaseResponse does not map its own version.
 * Every request and response class sent or received must be listed in the union, since XML element
 * names and Java classes are tied together only there.
 */
package com.obvinor.obvinor_sdk.remote;

import com.obvinor.obvinor_sdk.message.ApproveMessageRequest;
import com.obvinor.obvinor_sdk.message.ApproveMessageResponse;
import com.obvinor.obvinor_sdk.message.CheckMessagesRequest;
import com.obvinor.obvinor_sdk.message.CheckMessagesResponse;
import com.obvinor.obvinor_sdk.message.GetMessageRequest;
import com.obvinor.obvinor_sdk.message.GetMessageResponse;
import com.obvinor.obvinor_sdk.message.RejectMessageRequest;
import com.obvinor.obvinor_sdk.message.RejectMessageResponse;
import com.obvinor.obvinor_sdk.notification.ActiveRequest;
import com.obvinor.obvinor_sdk.notification.ActiveResponse;
import com.obvinor.obvinor_sdk.notification.PassiveRequest;
import com.obvinor.obvinor_sdk.notification.PassiveResponse;
import com.obvinor.obvinor_sdk.notification.UpdateFcmTokenRequest;
import com.obvinor.obvinor_sdk.notification.UpdateFcmTokenResponse;
import com.obvinor.obvinor_sdk.phone.RequestSmsOtpRequest;
import com.obvinor.obvinor_sdk.phone.RequestSmsOtpResponse;
import com.obvinor.obvinor_sdk.phone.SignOutFromPushNotificationRequest;
import com.obvinor.obvinor_sdk.phone.SignOutFromPushNotificationResponse;
import com.obvinor.obvinor_sdk.phone.VerifySmsOtpRequest;
import com.obvinor.obvinor_sdk.phone.VerifySmsOtpResponse;
import com.obvinor.obvinor_sdk.pin.ChangePINRequest;
import com.obvinor.obvinor_sdk.pin.ChangePINResponse;
import com.obvinor.obvinor_sdk.pin.EnrollVerifyRequest;
import com.obvinor.obvinor_sdk.pin.EnrollVerifyResponse;
import com.obvinor.obvinor_sdk.pin.VerifyPINRequest;
import com.obvinor.obvinor_sdk.pin.VerifyPINResponse;
import com.obvinor.obvinor_sdk.polling.SyncRequest;
import com.obvinor.obvinor_sdk.polling.SyncResponse;
import com.obvinor.obvinor_sdk.registration.change.EnrollCommitChangeRequest;
import com.obvinor.obvinor_sdk.registration.change.EnrollCommitChangeResponse;
import com.obvinor.obvinor_sdk.registration.create.CreateIDRequest;
import com.obvinor.obvinor_sdk.registration.create.CreateIDResponse;
import com.obvinor.obvinor_sdk.registration.create.EnrollCommitRequest;
import com.obvinor.obvinor_sdk.registration.create.EnrollCommitResponse;
import com.obvinor.obvinor_sdk.registration.create.EnrollRequest;
import com.obvinor.obvinor_sdk.registration.create.EnrollResponse;
import com.obvinor.obvinor_sdk.registration.delete.UnenrollRequest;
import com.obvinor.obvinor_sdk.registration.delete.UnenrollResponse;
import com.obvinor.obvinor_sdk.registration.export.GetRegistrationCodeCopyRequest;
import com.obvinor.obvinor_sdk.registration.export.GetRegistrationCodeCopyResponse;

import java.util.List;
import java.util.Vector;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

@Root(name = "Message")
class MessageWrapper {
    /**
     * Written as an attribute of the root; sendMessageImpl overwrites this default with the
     * request's version, which initBaseRequest sets to "1.0".
     */
    @SuppressWarnings("unused")
    @Attribute(name = "version")
    private String version = "1.0";

    /**
     * Each entry maps one XML element name to one class, and every name matches its class's simple
     * name. On write, the runtime class of each list item selects its element name; on read, the
     * element name selects the class to build. A class absent from this union has no element name
     * to be written under, and an unlisted reply element is skipped by the non-strict read,
     * leaving the list empty so deserializeResponse fails when it takes the first item.
     */
    @ElementListUnion({
            // inline = true places each item directly under the root with no enclosing list
            // element, and required = false lets any entry be absent, so a document may hold any
            // mix of these children, including none.
            @ElementList(inline = true, required = false, entry = "ActiveRequest", type = ActiveRequest.class),
            @ElementList(inline = true, required = false, entry = "ActiveResponse", type = ActiveResponse.class),
            @ElementList(inline = true, required = false, entry = "ApproveMessageRequest", type = ApproveMessageRequest.class),
            @ElementList(inline = true, required = false, entry = "ApproveMessageResponse", type = ApproveMessageResponse.class),
            @ElementList(inline = true, required = false, entry = "ChangePINRequest", type = ChangePINRequest.class),
            @ElementList(inline = true, required = false, entry = "ChangePINResponse", type = ChangePINResponse.class),
            @ElementList(inline = true, required = false, entry = "CheckMessagesRequest", type = CheckMessagesRequest.class),
            @ElementList(inline = true, required = false, entry = "CheckMessagesResponse", type = CheckMessagesResponse.class),
            @ElementList(inline = true, required = false, entry = "CreateIDRequest", type = CreateIDRequest.class),
            @ElementList(inline = true, required = false, entry = "CreateIDResponse", type = CreateIDResponse.class),
            @ElementList(inline = true, required = false, entry = "EnrollCommitRequest", type = EnrollCommitRequest.class),
            @ElementList(inline = true, required = false, entry = "EnrollCommitResponse", type = EnrollCommitResponse.class),
            @ElementList(inline = true, required = false, entry = "EnrollCommitChangeRequest", type = EnrollCommitChangeRequest.class),
            @ElementList(inline = true, required = false, entry = "EnrollCommitChangeResponse", type = EnrollCommitChangeResponse.class),
            @ElementList(inline = true, required = false, entry = "EnrollRequest", type = EnrollRequest.class),
            @ElementList(inline = true, required = false, entry = "EnrollResponse", type = EnrollResponse.class),
            @ElementList(inline = true, required = false, entry = "EnrollVerifyRequest", type = EnrollVerifyRequest.class),
            @ElementList(inline = true, required = false, entry = "EnrollVerifyResponse", type = EnrollVerifyResponse.class),
            @ElementList(inline = true, required = false, entry = "GetMessageRequest", type = GetMessageRequest.class),
            @ElementList(inline = true, required = false, entry = "GetMessageResponse", type = GetMessageResponse.class),
            @ElementList(inline = true, required = false, entry = "GetRegistrationCodeCopyRequest", type = GetRegistrationCodeCopyRequest.class),
            @ElementList(inline = true, required = false, entry = "GetRegistrationCodeCopyResponse", type = GetRegistrationCodeCopyResponse.class),
            @ElementList(inline = true, required = false, entry = "PassiveRequest", type = PassiveRequest.class),
            @ElementList(inline = true, required = false, entry = "PassiveResponse", type = PassiveResponse.class),
            @ElementList(inline = true, required = false, entry = "RejectMessageRequest", type = RejectMessageRequest.class),
            @ElementList(inline = true, required = false, entry = "RejectMessageResponse", type = RejectMessageResponse.class),
            @ElementList(inline = true, required = false, entry = "RequestSmsOtpRequest", type = RequestSmsOtpRequest.class),
            @ElementList(inline = true, required = false, entry = "RequestSmsOtpResponse", type = RequestSmsOtpResponse.class),
            @ElementList(inline = true, required = false, entry = "SignOutFromPushNotificationRequest", type = SignOutFromPushNotificationRequest.class),
            @ElementList(inline = true, required = false, entry = "SignOutFromPushNotificationResponse", type = SignOutFromPushNotificationResponse.class),
            @ElementList(inline = true, required = false, entry = "UnenrollRequest", type = UnenrollRequest.class),
            @ElementList(inline = true, required = false, entry = "UpdateFcmTokenRequest", type = UpdateFcmTokenRequest.class),
            @ElementList(inline = true, required = false, entry = "UpdateFcmTokenResponse", type = UpdateFcmTokenResponse.class),
            @ElementList(inline = true, required = false, entry = "UnenrollResponse", type = UnenrollResponse.class),
            @ElementList(inline = true, required = false, entry = "VerifyPINRequest", type = VerifyPINRequest.class),
            @ElementList(inline = true, required = false, entry = "VerifyPINResponse", type = VerifyPINResponse.class),
            @ElementList(inline = true, required = false, entry = "VerifySmsOtpRequest", type = VerifySmsOtpRequest.class),
            @ElementList(inline = true, required = false, entry = "VerifySmsOtpResponse", type = VerifySmsOtpResponse.class),
            @ElementList(inline = true, required = false, entry = "SyncRequest", type = SyncRequest.class),
            @ElementList(inline = true, required = false, entry = "SyncResponse", type = SyncResponse.class)
    })
    List<Object> message = new Vector<>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Appends rather than replaces: each call adds another child under the root, and
     * deserializeResponse reads only the first, so one call per wrapper keeps sender and reader
     * aligned.
     */
    public void setMessage(Object message) {
        this.message.add(message);
    }

    /**
     * Returns the live Vector rather than a copy, so changes made through it alter what the
     * wrapper will write.
     */
    public List<Object> getMessages() {
        return message;
    }
}
