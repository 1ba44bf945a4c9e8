/*
 * Creates MessageHandlerImpl instances and caches them by id, filling app id, client name and
 * version from the current ConfigParameters. The first call for an id fixes its URLs, hashes and
 * certificate alias; later calls with that id return the cached handler and ignore their
 * arguments. setConfigParameters affects only handlers created after it.
 */
package com.obvinor.obvinor_sdk.remote;

import com.obvinor.obvinor_sdk.ConfigParameters;
import com.obvinor.obvinor_sdk.common.Logger;

import java.util.HashMap;

public class MessageHandlerFactory {
    private static final Logger log = Logger.getLogger(MessageHandlerFactory.class);

    /**
     * Accessed only inside the synchronized createMessageHandler; nothing removes entries, so
     * handlers live as long as the factory.
     */
    private final HashMap<String, MessageHandler> messageHandlerMap;

    private ConfigParameters configParameters;

    public MessageHandlerFactory(final ConfigParameters configParameters) {
        log.info("initialize MessageHandlerFactory");
        this.configParameters = configParameters;
        messageHandlerMap = new HashMap<>();
    }

    public ConfigParameters getConfigParameters() {
        return configParameters;
    }

    public void setConfigParameters(ConfigParameters configParameters) {
        log.info("set config parameters");
        this.configParameters = configParameters;
    }

    /**
     * Synchronized so two threads asking for the same new id share one handler instead of each
     * building and storing their own.
     */
    public synchronized MessageHandler createMessageHandler(String id, String[] urls, String[] urlHashes, String authCertAlias) {

        MessageHandler messageHandler = null;
        if (messageHandlerMap.containsKey(id)) {
            log.debug("MessageHandlerFactory: get existing handler - " + id);
            messageHandler = messageHandlerMap.get(id);
        } else {
            log.debug("MessageHandlerFactory: creating new handler - " + id);
            MessageHandlerImpl.Builder builder = new MessageHandlerImpl.Builder();
            messageHandler = builder.appId(configParameters.getAppId())
                    .authCertAlias(authCertAlias)
                    .clientName(configParameters.getClientName())
                    .clientVersion(configParameters.getAppVersionCode())
                    .urls(urls)
                    .urlHashes(urlHashes).build();
            messageHandlerMap.put(id, messageHandler);
        }
        return messageHandler;
    }
}
