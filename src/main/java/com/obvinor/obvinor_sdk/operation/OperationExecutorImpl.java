/*
 * Starts each operation on a new thread named after the operation's class. execute first injects
 * the key store utility, and for a BSOperation also the issuer cache, then asks the
 * OperationChecker whether the operation may run. Only after that does it pick a message handler
 * and start the thread. EnrollLiteDeviceOperation is the one case that receives the factory
 * itself; every other operation receives a prebuilt handler plus the serial number, which is read
 * from the settings cache once the thread runs.
 */
package com.obvinor.obvinor_sdk.operation;

import com.obvinor.obvinor_sdk.Callback;
import com.obvinor.obvinor_sdk.ConfigParameters;
import com.obvinor.obvinor_sdk.KeyStoreUtility;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.registration.create.EnrollLiteDeviceOperation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;
import com.obvinor.obvinor_sdk.remote.MessageHandlerFactory;
import com.obvinor.obvinor_sdk.repository.IssuerCacheRepository;
import com.obvinor.obvinor_sdk.repository.SettingsCacheRepository;

public class OperationExecutorImpl implements OperationExecutor {
    private final MessageHandlerFactory messageHandlerFactory;
    /**
     * Read once from the config at construction and passed as the pre-request delay to every
     * runWithCallback call.
     */
    private final int waitDuration;
    private final SettingsCacheRepository scr;
    private final KeyStoreUtility keyStoreUtility;

    OperationChecker operationChecker;
    private final IssuerCacheRepository issuerCacheRepository;

    public OperationExecutorImpl(MessageHandlerFactory messageHandlerFactory, OperationChecker operationChecker, SettingsCacheRepository scr, KeyStoreUtility keyStoreUtility, IssuerCacheRepository issuerCacheRepository) {
        this.messageHandlerFactory = messageHandlerFactory;
        this.waitDuration = messageHandlerFactory.getConfigParameters().getProgressWaitDuration();
        this.scr = scr;
        this.operationChecker = operationChecker;
        this.keyStoreUtility = keyStoreUtility;
        this.issuerCacheRepository = issuerCacheRepository;
    }


    @Override
    public void execute(final Operation operation, final Callback callback) {
        // Injection happens before the thread starts, because BSOperation's not-enrolled cleanup
        // reads the issuer cache from that thread.
        operation.setKeyStoreUtility(keyStoreUtility);
        if( operation instanceof BSOperation) {
            ((BSOperation) operation).setIssuerCacheRepository(issuerCacheRepository);
        }

        if (!operationChecker.isAllowed(operation)) {
            // This is thrown on the caller's thread, not reported through the callback, so the
            // caller must catch it. No thread is started in that case.
            throw new IllegalStateException("Operation is not allowed");
        }

        if (operation instanceof EnrollLiteDeviceOperation) {
            // The serial number is read on the new thread when it runs, not at the moment execute
            // is called.
            new Thread(operation.getClass().getSimpleName()) {
                @Override
                public void run() {
                    ((EnrollLiteDeviceOperation)operation).run(callback, scr.getSerialNumber(), messageHandlerFactory);
                }
            }.start();
        } else {
            // The handler is built on the caller's thread before the new thread starts. For an
            // operation that is neither a DSOperation nor a BSOperation with an issuer, the
            // handler is null and is passed on as null.
            final MessageHandler messageHandler =  getOperationHandler(operation);
            new Thread(operation.getClass().getSimpleName()) {
                @Override
                public void run() {
                    operation.runWithCallback(messageHandler, scr.getSerialNumber(), callback, waitDuration);
                }
            }.start();
        }
    }

    /**
     * A DSOperation gets a handler named "DS" over the configured DS URLs, with SHA-256 pin hashes
     * only when certificate pinning is enabled. A BSOperation with an issuer gets a handler named
     * by the issuer uid over the issuer's URLs, with no pin hashes and the uid as the last
     * argument. Any other case returns null.
     */
    private MessageHandler getOperationHandler(Operation operation) {
        MessageHandler messageHandler = null;

        if (operation instanceof DSOperation) {
            ConfigParameters configurationParameters = messageHandlerFactory.getConfigParameters();
            String[] pinningHashes = configurationParameters.isCertificatePinningEnabled() ? configurationParameters.getDsUrlSha256Hashes() : null;
            messageHandler = messageHandlerFactory.createMessageHandler("DS", configurationParameters.getDsUrls(), pinningHashes, null);
        } else if (operation instanceof BSOperation && ((BSOperation) operation).getIssuer() != null) {
            MDIssuer issuer = ((BSOperation)operation).getIssuer();
            messageHandler = messageHandlerFactory.createMessageHandler(issuer.getUid(), issuer.getUrls().toArray(new String[]{}), null, issuer.getUid());
        }
        return messageHandler;
    }
}
