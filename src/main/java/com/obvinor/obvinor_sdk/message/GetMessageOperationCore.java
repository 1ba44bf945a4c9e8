/*
 * Fetches messages for an issuer from the server and stores the new ones in the message cache.
 * doRun validates the issuer, then sends a request carrying the issuer uid, serial number,
 * language and an optional single message ID. It then takes either the single message or the
 * message list from the response. Each message whose ID is not yet cached is converted to an
 * MDMessage, merged into the cache and returned. Messages already in the cache are skipped, so the
 * returned list holds only new messages.
 */
package com.obvinor.obvinor_sdk.message;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

import java.util.ArrayList;
import java.util.List;

class GetMessageOperationCore extends MessageOperation {

    private static final Logger log = Logger.getLogger(GetMessageOperationCore.class);

    /**
     * Sent in the request and copied into every converted message.
     */
    private final String languageCode;
    /**
     * May be null, since the request marks this element as optional.
     */
    private final String messageId;

    GetMessageOperationCore(MDIssuer issuer, String languageCode, String messageId) {

        super(issuer);

        this.languageCode = languageCode;
        this.messageId = messageId;
    }

    @Override
    protected Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException {

        if (!this.isValid()) {
            throw new ObviNorException.SDKException("Input validation failed");
        }

        GetMessageRequest request = new GetMessageRequest();
        request.setUid(issuer.getUid());
        request.setSerialNumber(serialNumber);
        request.setLanguageCode(languageCode);
        request.setSingleMessageId(messageId);

        GetMessageResponse response = (GetMessageResponse) messageHandler.sendAndReceiveMessage(request);

        GetMessageResponseMessage singleMessage = response.getMessage();
        List<GetMessageResponseMessage> messages = response.getMessages();

        List<MDMessage> mdMessages = new ArrayList<>();

        // A single message takes precedence: when the response carries one, the list is ignored
        // even if it is present. When both are missing or the list is empty, an empty list is
        // returned, never null.
        if (singleMessage != null) {

            log.debug("Message: " + response);
            addMessageToRepository(singleMessage, mdMessages);

        } else {

            if ((messages != null) && (!messages.isEmpty())) {

                log.debug("Messages count: " + messages.size());

                for (GetMessageResponseMessage message : messages) {

                    addMessageToRepository(message, mdMessages);
                }

            } else {

                log.debug("No messages.");
            }
        }

        return mdMessages;
    }

    @Override
    protected boolean isValid() {
        // Only the issuer is checked; the language code and message ID may be null.
        if (super.issuer == null) {
            log.error("Issuer is empty");
            return false;
        }
        return true;
    }

    /**
     * The cache acts as a duplicate filter. For example, if two runs both receive message "A", the
     * first run caches and returns it, and the second run returns an empty list.
     */
    private void addMessageToRepository(GetMessageResponseMessage srcMsg, List<MDMessage> mdMessages) {

        String messageId = srcMsg.getId();

        if (messageRepo.getMessage(messageId) == null) {
            log.debug("Message ID " + messageId + " not yet existing in cache; saving it");
            MDMessage destMsg = convertToMDMessage(srcMsg);
            messageRepo.mergeMessage(destMsg);
            log.debug("Message ID " + messageId + " saved to cache");

            mdMessages.add(destMsg);
        } else {
            log.debug("Message ID " + messageId + " already exists in cache; skipping it");
        }
    }

    private MDMessage convertToMDMessage(GetMessageResponseMessage srcMsg) {

        MDMessage destMsg = MDMessage.createWithGeneratedNotificationId();
        destMsg.setIssuer(issuer);
        destMsg.setLanguageCode(languageCode);
        destMsg.setIssuerId(issuer.getId());
        destMsg.setContentType("text/html");
        destMsg.setMessageId(srcMsg.getId());
        destMsg.setMethod(srcMsg.getMethod());
        destMsg.setSignData(srcMsg.getSignData());
        destMsg.setRequestor(srcMsg.getRequestor());
        destMsg.setTimestamp(srcMsg.getTimestamp());
        destMsg.setThreeDSRequestorAppURL(srcMsg.getThreeDSRequestorAppURL());

        return destMsg;
    }
}
