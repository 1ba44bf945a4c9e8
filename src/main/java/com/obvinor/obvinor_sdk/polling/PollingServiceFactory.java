/*
 * getInstance returns a new PollingServiceImpl on every call and caches nothing, so two calls give
 * two independent services.
 */
package com.obvinor.obvinor_sdk.polling;

import android.content.Context;

import com.obvinor.obvinor_sdk.operation.OperationExecutor;
import com.obvinor.obvinor_sdk.repository.IssuerCacheRepository;

public class PollingServiceFactory {

    public static PollingService getInstance(Context context, OperationExecutor operationExecutor, String languageCode,
                                             IssuerCacheRepository issuerCacheRepository) {
        return new PollingServiceImpl(context, operationExecutor, languageCode, issuerCacheRepository);
    }
}
