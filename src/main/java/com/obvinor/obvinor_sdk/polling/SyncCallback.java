/*
 * Turns the results of a sync operation into local broadcasts and follow-up work. Each lifecycle
 * callback sends one LocalBroadcastManager intent under its own action. On success it handles
 * three parts of SyncResponse in order. UIDs with new messages get a broadcast plus a
 * GetMessageOperation for each cached issuer. Unenrolled UIDs get a broadcast, and their cached
 * messages and issuer are deleted. The phone registration flag is broadcast, and a false flag
 * clears the phone registration. The inner GetMessageCallback reports each message fetch the same
 * way under its own actions.
 */
package com.obvinor.obvinor_sdk.polling;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvinor.obvinor_sdk.Callback;
import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.message.GetMessageOperation;
import com.obvinor.obvinor_sdk.message.MDMessage;
import com.obvinor.obvinor_sdk.operation.OperationExecutor;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.repository.IssuerCacheRepository;
import com.obvinor.obvinor_sdk.repository.MessageCacheRepository;
import com.obvinor.obvinor_sdk.repository.PhoneNumberRegistrationRepository;

import java.io.Serializable;
import java.util.List;

class SyncCallback implements Callback<SyncResponse> {

    /**
     * Receivers must match these action and extra names exactly; EXTRA_EXCEPTION is shared by all
     * four error actions of both callbacks.
     */
    public static final String ACTION_NEW_MESSAGES_AVAILABLE = "com.obvinor.obvinor_sdk.action.NEW_MESSAGES_AVAILABLE";
    public static final String EXTRA_EXCEPTION = "extra_exception";
    public static final String EXTRA_UIDS_WITH_NEW_MESSAGES = "extra_uids_with_new_messages";
    public static final String ACTION_SYNC_OPERATION_ERROR = "com.obvinor.obvinor_sdk.action.SYNC_OPERATION_ERROR";
    public static final String ACTION_SYNC_OPERATION_SERVER_COMM_STARTING = "com.obvinor.obvinor_sdk.action.SYNC_OPERATION_SERVER_COMM_STARTING";
    public static final String ACTION_SYNC_OPERATION_SERVER_COMM_ENDED = "com.obvinor.obvinor_sdk.action.SYNC_OPERATION_SERVER_COMM_ENDED";
    public static final String ACTION_SYNC_OPERATION_UNHANDLED_EXCEPTION = "com.obvinor.obvinor.action.SYNC_OPERATION_UNHANDLED_EXCEPTION";
    public static final String ACTION_PHONE_REGISTRATION_STATE = "com.obvinor.obvinor_sdk.action.PHONE_REGISTRATION_STATE";
    public static final String EXTRA_PHONE_REGISTRATION_STATE = "extra_phone_registration_state";

    public static final String ACTION_UIDS_UNENROLLED = "com.obvinor.obvinor_sdk.action.UIDS_UNENROLLED";
    public static final String EXTRA_UNENROLLED_UIDS = "extra_unenrolled_uids";

    public static final String ACTION_NEW_MESSAGES_FETCHED = "com.obvinor.obvinor_sdk.action.NEW_MESSAGES_FETCHED";
    public static final String EXTRA_MD_MESSAGES = "extra_md_messages";

    public static final String ACTION_GET_MESSAGE_OPERATION_ERROR = "com.obvinor.obvinor_sdk.action.GET_MESSAGE_OPERATION_ERROR";
    public static final String ACTION_GET_MESSAGE_SERVER_COMM_STARTING = "com.obvinor.obvinor_sdk.action.GET_MESSAGE_OPERATION_SERVER_COMM_STARTING";
    public static final String ACTION_GET_MESSAGE_SERVER_COMM_ENDED = "com.obvinor.obvinor_sdk.action.GET_MESSAGE_OPERATION_SERVER_COMM_ENDED";
    public static final String ACTION_GET_MESSAGE_OPERATION_UNHANDLED_EXCEPTION = "com.obvinor.obvinor.action.GET_MESSAGE_OPERATION_UNHANDLED_EXCEPTION";

    private static final Logger log = Logger.getLogger(SyncCallback.class);

    private final OperationExecutor operationExecutor;
    private final PhoneNumberRegistrationRepository phoneNumberRegistrationRepository;
    private final MessageCacheRepository messageCacheRepository;

    private final Context context;
    private final IssuerCacheRepository issuerCacheRepository;
    private final String languageCode;

    /**
     * All collaborators come from the caller; context is used only to look up
     * LocalBroadcastManager.
     */
    public SyncCallback(Context context, IssuerCacheRepository issuerCacheRepository, OperationExecutor operationExecutor,
                        String languageCode, PhoneNumberRegistrationRepository phoneNumberRegistrationRepository,
                        MessageCacheRepository messageCacheRepository) {
        this.context = context;
        this.issuerCacheRepository = issuerCacheRepository;
        this.operationExecutor = operationExecutor;
        this.languageCode = languageCode;
        this.phoneNumberRegistrationRepository = phoneNumberRegistrationRepository;
        this.messageCacheRepository = messageCacheRepository;
    }

    @Override
    public void serverCommStarting() {
        Intent intent = new Intent();
        intent.setAction(ACTION_SYNC_OPERATION_SERVER_COMM_STARTING);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void serverCommEnded() {
        Intent intent = new Intent();
        intent.setAction(ACTION_SYNC_OPERATION_SERVER_COMM_ENDED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onError(ObviNorException e) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SYNC_OPERATION_ERROR);
        // The exception goes in as a Serializable extra, and receivers read it under
        // EXTRA_EXCEPTION.
        intent.putExtra(EXTRA_EXCEPTION, e);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onUnhandledException(Exception e) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SYNC_OPERATION_UNHANDLED_EXCEPTION);
        intent.putExtra(EXTRA_EXCEPTION, e);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onSuccess(SyncResponse syncResponse) {
        // Order matters: new-message UIDs are looked up in the issuer cache before unenrolled UIDs
        // are deleted from it, so a UID in both lists still gets a GetMessageOperation.
        processUidsWithNewMessages(syncResponse.getUidsWithNewMessages());
        processUnenrolledUids(syncResponse.getUnenrolledUids());
        // The phone state is broadcast on every successful sync, whether or not the flag changed.
        processPhoneRegistrationState(syncResponse.isPhoneRegistrationStatus());
    }

    private void processUidsWithNewMessages(List<String> uidsWithNewMessages) {
        // An empty list sends no broadcast and starts no fetch; the list must not be null, since
        // isEmpty is called on it directly.
        if (uidsWithNewMessages.isEmpty()) {
            log.debug("No UIDs with new messages");
            return;
        }

        log.debug("Processing UIDs with new messages");

        Intent intent = new Intent();
        intent.setAction(ACTION_NEW_MESSAGES_AVAILABLE);
        // The cast needs the list from SyncResponse to be Serializable at run time, or it throws
        // ClassCastException; the same holds for the other list extras.
        intent.putExtra(EXTRA_UIDS_WITH_NEW_MESSAGES, (Serializable) uidsWithNewMessages);

        // Receivers get the full UID list before any issuer lookup, so it can include UIDs that
        // have no cached issuer.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        for (String uid : uidsWithNewMessages) {
            log.debug("Getting issuer with UID " + uid);
            MDIssuer issuer = issuerCacheRepository.getIssuer(uid);

            if (issuer != null) {
                log.debug("Issuer found for UID " + uid + "; getting new messages for said UID");

                // One operation per UID with a cached issuer, using the configured language code
                // and null as its third argument; each one gets a fresh GetMessageCallback.
                GetMessageOperation getMessageOperation = new GetMessageOperation(issuer, languageCode, null);
                operationExecutor.execute(getMessageOperation, new GetMessageCallback());
            } else {
                // A UID without a cached issuer is only logged and skipped, after the broadcast
                // has already listed it.
                log.debug("No issuer found for UID " + uid + "; most likely it's unenrolled already");
            }
        }

        log.debug("Finished processing UIDs with new messages");
    }

    private void processUnenrolledUids(List<String> unenrolledUids) {
        // An empty list sends nothing and deletes nothing.
        if (unenrolledUids.isEmpty()) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_UIDS_UNENROLLED);
        intent.putExtra(EXTRA_UNENROLLED_UIDS, (Serializable) unenrolledUids);

        // The broadcast goes out before any cache entry is removed.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // Messages for unenrolled UIDs are no longer useful
        for (String uid : unenrolledUids) {
            messageCacheRepository.deleteMessages(uid);

            // Unenroll issuer together with its data
            issuerCacheRepository.deleteIssuer(uid);
        }
    }

    private void processPhoneRegistrationState(boolean phoneRegistered) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PHONE_REGISTRATION_STATE);
        intent.putExtra(EXTRA_PHONE_REGISTRATION_STATE, phoneRegistered);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // Only a false flag unregisters; true leaves the stored registration untouched.
        if (!phoneRegistered) {
            // Clean up invalid phone registration
            phoneNumberRegistrationRepository.unregisterPhoneNumber(true);
        }
    }

    /**
     * Non-static so it can reach the outer context; there is one instance per fetched UID, and it
     * reports under the GET_MESSAGE actions rather than the SYNC_OPERATION ones.
     */
    private class GetMessageCallback implements Callback<List<MDMessage>> {

        @Override
        public void serverCommStarting() {
            Intent intent = new Intent();
            intent.setAction(ACTION_GET_MESSAGE_SERVER_COMM_STARTING);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void serverCommEnded() {
            Intent intent = new Intent();
            intent.setAction(ACTION_GET_MESSAGE_SERVER_COMM_ENDED);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void onSuccess(List<MDMessage> mdMessages) {
            // An empty fetch result sends nothing; a non-empty list goes out whole as a
            // Serializable extra under EXTRA_MD_MESSAGES.
            if (!mdMessages.isEmpty()) {
                Intent intent = new Intent();
                intent.setAction(ACTION_NEW_MESSAGES_FETCHED);
                intent.putExtra(EXTRA_MD_MESSAGES, (Serializable) mdMessages);

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }

        @Override
        public void onError(ObviNorException e) {
            // Fetch errors are only broadcast; nothing here retries the fetch.
            Intent intent = new Intent();
            intent.setAction(ACTION_GET_MESSAGE_OPERATION_ERROR);
            intent.putExtra(EXTRA_EXCEPTION, e);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void onUnhandledException(Exception e) {
            Intent intent = new Intent();
            intent.setAction(ACTION_GET_MESSAGE_OPERATION_UNHANDLED_EXCEPTION);
            intent.putExtra(EXTRA_EXCEPTION, e);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
