/*
 * Creates a single OperationExecutorImpl in the constructor from the message handler factory,
 * operation checker, settings cache, keystore utility and issuer cache. getOperationExecutor
 * returns that instance each time. A second factory builds a separate executor with its own
 * dependencies.
 */
package com.obvinor.obvinor_sdk.operation;

import com.obvinor.obvinor_sdk.KeyStoreUtility;
import com.obvinor.obvinor_sdk.remote.MessageHandlerFactory;
import com.obvinor.obvinor_sdk.repository.IssuerCacheRepository;
import com.obvinor.obvinor_sdk.repository.SettingsCacheRepository;

/**
 * Holds the one executor every caller shares.
 */
public class OperationExecutorFactory {
    private final OperationExecutor operationExecutor;

    public OperationExecutorFactory(MessageHandlerFactory messageHandlerFactory, OperationChecker operationChecker,
                                    SettingsCacheRepository settingsCacheRepository, KeyStoreUtility keyStoreUtility,
                                    IssuerCacheRepository issuerCacheRepository) {
        // The factory never replaces the executor after construction, since the field is final.
        this.operationExecutor = new OperationExecutorImpl(messageHandlerFactory, operationChecker,
                settingsCacheRepository, keyStoreUtility, issuerCacheRepository);
    }

    public OperationExecutor getOperationExecutor() {
        return operationExecutor;
    }
}
