/*
 * Contract for a message cache. It supports lookup by message id, replacing the whole list,
 * merging one message, and deleting by id, by issuer uid or all at once. Listeners receive a
 * message list when it changes.
 */
package com.obvinor.obvinor_sdk.repository;

import com.obvinor.obvinor_sdk.message.MDMessage;

import java.util.List;

public interface MessageCacheRepository {

    public interface Listener {
        void onChangedMessages(List<MDMessage> messages);
    }

    void addMessageCacheListener(Listener listener);

    List<MDMessage> deleteAllMessages();

    void deleteMessage(String messageId);

    List<MDMessage> deleteMessages(String issuerUid);

    MDMessage getMessage(String messageId);

    List<MDMessage> getMessages();

    void mergeMessage(MDMessage message);

    void removeMessageCacheListener(Listener listener);

    void setMessages(List<MDMessage> messages);
}
