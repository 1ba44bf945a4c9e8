/*
 * Common base for every operation the executor runs. It holds the KeyStoreUtility that the
 * executor injects before each run, a default isValid that accepts everything, and the
 * runWithCallback entry point that the executor calls on the worker thread.
 */
package com.obvinor.obvinor_sdk.operation;

import com.obvinor.obvinor_sdk.Callback;
import com.obvinor.obvinor_sdk.KeyStoreUtility;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

public abstract class Operation {
    protected KeyStoreUtility keyStoreUtility;

    public void setKeyStoreUtility(KeyStoreUtility keyStoreUtility) {
        this.keyStoreUtility = keyStoreUtility;
    }

    protected boolean isValid()  {
        return true;
    }

    public abstract void runWithCallback(MessageHandler messageHandler, String serialNumber, Callback callback, int waitDuration);
}
