package com.obvinor.obvinor_sdk.operation;

import com.obvinor.obvinor_sdk.Callback;

/**
 * Runs an operation and reports its outcome through the callback.
 */
public interface OperationExecutor {
    void execute(Operation operation, Callback callback);
}
