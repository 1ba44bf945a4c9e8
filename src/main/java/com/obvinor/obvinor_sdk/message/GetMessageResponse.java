/*
 * Response body for a message fetch, read from XML by Simple XML. Both elements are optional, so a
 * response may carry one message, a list of messages, both or neither. GetMessageOperationCore
 * uses the single message when present and otherwise falls back to the list.
 */
package com.obvinor.obvinor_sdk.message;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import java.util.List;
import java.util.Vector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "GetMessageResponse")
public class GetMessageResponse extends BaseResponse {

    @Element(name="message", required=false)
    GetMessageResponseMessage message;

    @ElementList(name = "messages", required=false)
    Vector<GetMessageResponseMessage> messages;

    public GetMessageResponse(){
    }

    public GetMessageResponseMessage getMessage() {
        return message;
    }

    public void setMessage(GetMessageResponseMessage message) {
        this.message = message;
    }

    public void addMessage(GetMessageResponseMessage singleMessage){
        this.messages.add(singleMessage);
    }

    public List<GetMessageResponseMessage> getMessages(){
        return this.messages;
    }
}
