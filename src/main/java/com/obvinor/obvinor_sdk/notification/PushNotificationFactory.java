/*
 * Builds one PushNotificationImpl from the issuer cache and executor in the constructor, and hands
 * back that same instance on every getPushNotification call.
 */
package com.obvinor.obvinor_sdk.notification;

import com.obvinor.obvinor_sdk.operation.OperationExecutor;
import com.obvinor.obvinor_sdk.repository.IssuerCacheRepository;

public class PushNotificationFactory {
    private final PushNotification pushNotification;

    public PushNotificationFactory(IssuerCacheRepository issuerCacheRepository, OperationExecutor operationExecutor) {
        this.pushNotification = new PushNotificationImpl(issuerCacheRepository, operationExecutor);
    }

    public PushNotification getPushNotification() {
        return pushNotification;
    }
}
