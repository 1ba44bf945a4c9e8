/*
 * Reports an operation's server-communication start and end, its typed result, an SDK error or an
 * unexpected exception.
 */
package com.obvinor.obvinor_sdk;

public interface Callback<T> {

    void serverCommStarting();

    void serverCommEnded();

    public void onSuccess(T value);

    public void onError(ObviNorException error);

    public void onUnhandledException(Exception ex);
}
