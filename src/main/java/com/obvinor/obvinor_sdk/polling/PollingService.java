package com.obvinor.obvinor_sdk.polling;

/**
 * Polls the DS for new messages, unenrolled uids and the phone registration state.
 */
public interface PollingService {

    /**
     * Extra condition under which polling runs even when no issuer exists.
     */
    interface Requirements {
        boolean areRequirementsOk();
    }

    void start(int sleepDurationInMillis) throws IllegalStateException;

    void stop() throws IllegalStateException;

    boolean isRunning();

    void setAdditionalPollingRequirements(Requirements pollingRequirements);
}
