/*
 * Starts and stops a background SyncThread for polling, based on whether the polling requirements
 * hold. start creates the thread only if issuers exist or the optional extra requirements pass,
 * and in either case it registers as a listener on the issuer cache. When an issuer is added
 * later, the thread is created with the stored sleep duration. When one is deleted, stop runs once
 * the requirements fail. hasStarted tracks the start and stop calls, not whether a thread exists.
 */
package com.obvinor.obvinor_sdk.polling;

import android.content.Context;

import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.operation.OperationExecutor;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.repository.IssuerCacheRepository;

public class PollingServiceImpl implements PollingService, IssuerCacheRepository.Listener {

    private static final Logger log = Logger.getLogger(PollingServiceImpl.class);

    private final Context context;
    private final OperationExecutor operationExecutor;
    private final String languageCode;
    private final IssuerCacheRepository issuerCacheRepository;

    /**
     * True from start until stop, even while no thread exists because the requirements were not
     * met.
     */
    private boolean hasStarted;
    private SyncThread syncThread;
    /**
     * The sleep duration of the current thread, or the one given to start while the service waits
     * for an issuer.
     */
    private int sleepDurationInMillis;
    private Requirements otherPollingRequirements;

    public PollingServiceImpl(Context context, OperationExecutor operationExecutor, String languageCode,
                              IssuerCacheRepository issuerCacheRepository) {
        this.context = context;
        this.operationExecutor = operationExecutor;
        this.languageCode = languageCode;
        this.issuerCacheRepository = issuerCacheRepository;
    }

    @Override
    public void start(int sleepDurationInMillis) throws IllegalStateException {
        // Example: start(5000) with an empty issuer cache and no extra requirements creates no
        // thread but still marks the service as running.
        if (arePollRequirementsOk()) {
            log.debug("Starting polling. Sleep duration in: " + sleepDurationInMillis + "ms");
            startPolling(sleepDurationInMillis);
        }
        // Kept for the listener, which starts the thread once an issuer is added.
        this.sleepDurationInMillis = sleepDurationInMillis;

        issuerCacheRepository.registerListener(this);

        hasStarted = true;
    }

    private void startPolling(int sleepDurationInMillis) {
        if (syncThread == null) {
            startSyncThread(sleepDurationInMillis);
        } else {
            // Calling start again with the same duration while a thread exists throws; a different
            // duration, such as 5000 then 10000 ms, kills the old thread and makes a new one.
            if (this.sleepDurationInMillis == sleepDurationInMillis) {
                throw new IllegalStateException("Polling service already running");
            }

            log.debug("New sleep duration received; restarting sync thread. " +
                    "Old sleep duration: " + this.sleepDurationInMillis + "ms, " +
                    "new sleep duration: " + sleepDurationInMillis + "ms");

            syncThread.kill();
            startSyncThread(sleepDurationInMillis);
        }
    }

    private void startSyncThread(int sleepDurationInMillis) {
        log.debug("Starting sync thread");
        syncThread = new SyncThread(context, operationExecutor, languageCode, sleepDurationInMillis);
        this.sleepDurationInMillis = sleepDurationInMillis;
        log.debug("Sync thread started");
    }

    @Override
    public void stop() throws IllegalStateException {
        // Returns quietly when the service was not started. When it was started but no thread was
        // ever made, it still unregisters the listener and clears hasStarted.
        if (!isRunning()) {
            log.debug("Polling service is not running");
            return;
        }

        log.debug("Stopping sync thread");

        if (this.syncThread != null) {
            this.syncThread.kill();
            this.syncThread = null;
        }

        issuerCacheRepository.unregisterListener(this);

        hasStarted = false;

        log.debug("Sync thread stopped");
    }

    @Override
    public void onIssuerChanged(IssuerCacheRepository.IssuerChangeType issuerChangeType, MDIssuer issuer) {
        if (issuerChangeType == IssuerCacheRepository.IssuerChangeType.ADDED) {
            startPolling();
        } else if (issuerChangeType == IssuerCacheRepository.IssuerChangeType.DELETED) {
            // The service stops only when no issuers remain and the extra requirements fail.
            // Stopping also unregisters the listener, so later additions do not restart polling
            // until start is called again.
            if (!arePollRequirementsOk()) {
                stop();
            }
        }
    }

    @Override
    public boolean isRunning() {
        return hasStarted;
    }

    private void startPolling() {
        // Ignored while a thread exists, so repeated additions do not restart it.
        if (syncThread == null) {
            if (arePollRequirementsOk()) {
                startPolling(sleepDurationInMillis);
            }
        }
    }

    private boolean arePollRequirementsOk() {
        if (otherPollingRequirements != null) {
            // Either condition is enough: passing extra requirements allow polling even with no
            // issuers.
            return otherPollingRequirements.areRequirementsOk() || issuerCacheRepository.hasIssuers();
        }

        return issuerCacheRepository.hasIssuers();
    }

    @Override
    public void setAdditionalPollingRequirements(Requirements pollingRequirements) {
        otherPollingRequirements = pollingRequirements;
    }
}
