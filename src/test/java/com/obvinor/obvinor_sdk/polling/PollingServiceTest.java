/*
 * Registers one LocalBroadcastManager receiver for the four SyncCallback actions and stores each
 * Intent in a synchronized list. awaitBroadcast then polls that list while idling the main looper,
 * so the test thread sees broadcasts the sync thread sends. Each test prepares state on the server
 * or in the repositories, calls start(100), and waits for the matching broadcast or state change.
 */
package com.obvinor.obvinor_sdk.polling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvinor.obvinor_sdk.SdkHost;
import com.obvinor.obvinor_sdk.message.MDMessage;
import com.obvinor.obvinor_sdk.phone.RequestSmsOtpOperation;
import com.obvinor.obvinor_sdk.phone.VerifySmsOtpOperation;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.repository.PhoneNumberRegistrationRepository;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The polling service's sync thread against the server stand-in, observed through the local
 * broadcasts SyncCallback sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PollingServiceTest {
    private SdkHost host;
    /**
     * Iteration happens under the list's own lock, which Collections.synchronizedList requires for
     * iterating.
     */
    private final List<Intent> received = Collections.synchronizedList(new ArrayList<Intent>());

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        IntentFilter filter = new IntentFilter(SyncCallback.ACTION_NEW_MESSAGES_AVAILABLE);
        filter.addAction(SyncCallback.ACTION_NEW_MESSAGES_FETCHED);
        filter.addAction(SyncCallback.ACTION_UIDS_UNENROLLED);
        filter.addAction(SyncCallback.ACTION_PHONE_REGISTRATION_STATE);
        LocalBroadcastManager.getInstance(host.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Up to 400 rounds with 25 ms sleeps, about 10 seconds plus idle time; each round idles the
     * main looper to deliver queued broadcasts. The matching intent is removed, so a later call
     * waits for a new one, and returning right after the remove avoids a
     * ConcurrentModificationException.
     */
    private Intent awaitBroadcast(String action) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (received) {
                for (Intent intent : received) {
                    if (intent.getAction().equals(action)) {
                        received.remove(intent);
                        return intent;
                    }
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no broadcast " + action);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void announcesAndFetchesNewMessages() throws Exception {
        MDIssuer issuer = host.enrollWithPin("POLL-1", "1234");
        // The server returns the id of the queued message, which the fetched broadcast must carry.
        String id = host.server.queueMessage(issuer.getUid(), "Shop", "Pay 10 EUR");

        host.polling.start(100);
        assertTrue(host.polling.isRunning());

        Intent available = awaitBroadcast(SyncCallback.ACTION_NEW_MESSAGES_AVAILABLE);
        // The available broadcast lists the uids with new messages, and the fetched one carries
        // the MDMessage list itself.
        assertEquals(Collections.singletonList(issuer.getUid()), available.getSerializableExtra(SyncCallback.EXTRA_UIDS_WITH_NEW_MESSAGES));
        Intent fetched = awaitBroadcast(SyncCallback.ACTION_NEW_MESSAGES_FETCHED);
        List<MDMessage> messages = (List<MDMessage>) fetched.getSerializableExtra(SyncCallback.EXTRA_MD_MESSAGES);
        assertEquals(id, messages.get(0).getMessageId());

        host.polling.stop();
        assertFalse(host.polling.isRunning());
    }

    @Test
    public void removesIssuersUnenrolledOnTheServer() throws Exception {
        MDIssuer issuer = host.enrollWithPin("POLL-2", "1234");
        // The server reports this uid as unenrolled at the next sync.
        host.server.unenroll(issuer.getUid());

        host.polling.start(100);

        Intent unenrolled = awaitBroadcast(SyncCallback.ACTION_UIDS_UNENROLLED);
        assertEquals(Collections.singletonList(issuer.getUid()), unenrolled.getSerializableExtra(SyncCallback.EXTRA_UNENROLLED_UIDS));
        // The sync thread deletes the issuer, and then stops polling: nothing is left to poll for.
        for (int i = 0; i < 200 && host.polling.isRunning(); i++) {
            Thread.sleep(25);
        }
        assertFalse(host.polling.isRunning());
        assertFalse(RepositoryFactory.getIssuerRepository().hasIssuers());
    }

    @Test
    public void followsPhoneRegistrationStateWhenRequirementsAllow() throws Exception {
        // The SMS OTP request goes through the server first; the number is then stored locally,
        // and the extra requirement returning true lets the phone registration state be polled.
        host.run(new RequestSmsOtpOperation("+358401234567")).value();
        PhoneNumberRegistrationRepository phone = RepositoryFactory.getPhoneRepository();
        phone.setPhoneNumber("+358401234567");
        host.polling.setAdditionalPollingRequirements(() -> true);

        host.polling.start(100);

        assertFalse(awaitBroadcast(SyncCallback.ACTION_PHONE_REGISTRATION_STATE)
                .getBooleanExtra(SyncCallback.EXTRA_PHONE_REGISTRATION_STATE, true));
        // The sync thread unregisters the number right after the broadcast.
        for (int i = 0; i < 200 && phone.isPhoneNumberRegistered(); i++) {
            Thread.sleep(25);
        }
        assertFalse(phone.isPhoneNumberRegistered());

        // After verification the loop skips any false states still arriving and ends at the first
        // true one; each wait has its own time limit.
        host.run(new VerifySmsOtpOperation("123456")).value();
        Intent state;
        do {
            state = awaitBroadcast(SyncCallback.ACTION_PHONE_REGISTRATION_STATE);
        } while (!state.getBooleanExtra(SyncCallback.EXTRA_PHONE_REGISTRATION_STATE, false));
    }

    @Test
    public void startsSyncingWhenTheFirstIssuerIsAdded() throws Exception {
        // With no issuers, 300 ms of polling plus an idle must produce no broadcast at all.
        host.polling.start(100);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());

        // Adding the first issuer is what makes the sync thread start and send a phone
        // registration state.
        host.enrollWithPin("POLL-3", "1234");

        awaitBroadcast(SyncCallback.ACTION_PHONE_REGISTRATION_STATE);
    }
}
