/*
 * Base for message operations tied to one issuer. It passes the issuer up to BSOperation and gets
 * the message cache repository from RepositoryFactory. Subclasses then share messageRepo for
 * lookups, merges and deletes, and must supply doRun.
 */
package com.obvinor.obvinor_sdk.message;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.operation.BSOperation;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;
import com.obvinor.obvinor_sdk.repository.MessageCacheRepository;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;

abstract class MessageOperation extends BSOperation {

    private static final Logger log = Logger.getLogger(MessageOperation.class);
    protected MessageCacheRepository messageRepo;

    MessageOperation(MDIssuer issuer) {
        super(issuer);
        messageRepo = RepositoryFactory.getMessageRepository();
    }

    @Override
    protected abstract Object doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException;
}
