/*
 * Runs a self-starting background loop that syncs on a fixed interval. On each pass it reads the
 * current context; if the context is set and the network is online, it hands a new SyncOperation
 * and SyncCallback to the shared OperationExecutor. It then sleeps and repeats until interrupted.
 * kill() ends the loop by clearing the context and interrupting the thread.
 */
package com.obvinor.obvinor_sdk.polling;

import android.content.Context;

import com.obvinor.obvinor_sdk.operation.OperationExecutor;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;

class SyncThread extends Thread {
    private final int sleepDurationInMillis;
    private final String languageCode;
    private final OperationExecutor operationExecutor;
    private Context context;

    SyncThread(Context context, OperationExecutor operationExecutor, String languageCode, int sleepDurationInMillis) {
        super("SyncThread");
        this.context = context;
        this.operationExecutor = operationExecutor;
        this.languageCode = languageCode;
        this.sleepDurationInMillis = sleepDurationInMillis;
        // The thread starts itself here, so callers must not call start() again, because a second
        // start throws IllegalThreadStateException.
        this.start();
    }

    void kill() {
        // The context is cleared before the interrupt, so any pass that reads the field after this
        // point skips the sync.
        context = null;
        interrupt();
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            // local copy, kill() may clear the field concurrently
            Context context = this.context;
            if (context != null && Reachability.isNetworkOnline(context)) {
                main(context);
            }
            try {
                // The loop sleeps even when it is offline or has no context, so the checks repeat
                // every sleepDurationInMillis.
                sleep(sleepDurationInMillis);
            } catch (InterruptedException ignored) {
                // restore the flag so the loop ends
                interrupt();
            }
        }
    }

    private void main(Context context) {
        // A new callback is built on every pass, with repositories fetched fresh from
        // RepositoryFactory.
        SyncCallback callback = new SyncCallback(context, RepositoryFactory.getIssuerRepository(), operationExecutor, languageCode, RepositoryFactory.getPhoneRepository(), RepositoryFactory.getMessageRepository());
        operationExecutor.execute(new SyncOperation(), callback);
    }

}
