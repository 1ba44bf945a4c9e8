/*
 * An operation that does its work in run rather than runWithCallback. run passes the callback, the
 * serial number, the handler factory and the inherited keyStoreUtility to
 * EnrollLiteDeviceOperationCore.
 */
package com.obvinor.obvinor_sdk.registration.create;

import android.content.Context;

import com.obvinor.obvinor_sdk.Callback;
import com.obvinor.obvinor_sdk.operation.Operation;
import com.obvinor.obvinor_sdk.remote.MessageHandler;
import com.obvinor.obvinor_sdk.remote.MessageHandlerFactory;

public class EnrollLiteDeviceOperation extends Operation {

    private final EnrollLiteDeviceOperationCore core;

    public EnrollLiteDeviceOperation(Context context, String registrationCode, Boolean isImport) {
        core = new EnrollLiteDeviceOperationCore(context, registrationCode, isImport);
    }

    @Override
    public void runWithCallback(MessageHandler messageHandler, String serialNumber, Callback callback, int waitDuration) {

    }

    /**
     * Takes a handler factory instead of a handler because the core builds handlers for two
     * different servers.
     */
    public void run(Callback callback, String serialNumber, MessageHandlerFactory handlerFactory) {
        core.run(callback, serialNumber, handlerFactory, keyStoreUtility);

    }
}
