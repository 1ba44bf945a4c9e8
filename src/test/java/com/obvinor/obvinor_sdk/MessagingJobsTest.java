/*
 * Each test gets a fresh SdkHost holding a context, a test server and run(), which executes one
 * operation and returns an Outcome whose value() or error holds the result. Most tests first
 * enroll an issuer with a PIN and queue messages on the server for its uid. They then run
 * operations and compare the answers with the shared message cache from RepositoryFactory.
 * tearDown closes the host so the next test starts without leftover state.
 */
package com.obvinor.obvinor_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.message.ApproveMessageOperation;
import com.obvinor.obvinor_sdk.message.CheckMessagesOperation;
import com.obvinor.obvinor_sdk.message.GetMessageOperation;
import com.obvinor.obvinor_sdk.message.MDMessage;
import com.obvinor.obvinor_sdk.message.RejectMessageOperation;
import com.obvinor.obvinor_sdk.notification.ActiveOperation;
import com.obvinor.obvinor_sdk.notification.PassiveOperation;
import com.obvinor.obvinor_sdk.notification.UpdateFcmTokenOperation;
import com.obvinor.obvinor_sdk.operation.OperationChecker;
import com.obvinor.obvinor_sdk.operation.OperationExecutorFactory;
import com.obvinor.obvinor_sdk.phone.RequestSmsOtpOperation;
import com.obvinor.obvinor_sdk.phone.RequestSmsOtpResponse;
import com.obvinor.obvinor_sdk.phone.SignOutFromPushNotificationOperation;
import com.obvinor.obvinor_sdk.phone.VerifySmsOtpOperation;
import com.obvinor.obvinor_sdk.registration.BSIssuer;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandlerFactory;
import com.obvinor.obvinor_sdk.repository.MessageCacheRepository;
import com.obvinor.obvinor_sdk.repository.PhoneNumberRegistrationRepository;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;
import com.obvinor.obvinor_sdk.repository.SharedPreferences;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.AuthServerStandIn;

/**
 * Messages, push registration and the phone number, through the executor against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {
    private SdkHost host;
    /**
     * The same cache the operations write to, read here to check what they stored or removed.
     */
    private MessageCacheRepository messages;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        messages = RepositoryFactory.getMessageRepository();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void checksWhichIssuersHaveMessages() throws Exception {
        MDIssuer issuer = host.enrollWithPin("MSG-1", "1234");
        // With nothing queued, the check lists no issuers.
        assertTrue(((List<?>) host.run(new CheckMessagesOperation()).value()).isEmpty());

        host.server.queueMessage(issuer.getUid(), "Shop", "Pay 10 EUR");
        List<?> issuers = (List<?>) host.run(new CheckMessagesOperation()).value();
        // The entry is the server-side issuer, identified by its issuer id, not by the uid of the
        // local registration.
        assertEquals(AuthServerStandIn.ISSUER_ID, ((BSIssuer) issuers.get(0)).getId());
    }

    @Test
    public void getsOnlyNewMessagesAndCachesThem() throws Exception {
        MDIssuer issuer = host.enrollWithPin("MSG-2", "1234");
        host.server.queueMessage(issuer.getUid(), "Shop", "Pay 10 EUR");
        String second = host.server.queueMessage(issuer.getUid(), "Bank", "Log in");

        // A null message id asks for all undelivered messages: the first call returns both queued
        // ones, the second finds none left, and the cache still holds both.
        assertEquals(2, ((List<?>) host.run(new GetMessageOperation(issuer, "en", null)).value()).size());
        assertTrue(((List<?>) host.run(new GetMessageOperation(issuer, "en", null)).value()).isEmpty());
        assertEquals(2, messages.getMessages().size());

        // Deleting only the local copy and then asking by id shows that a named message is fetched
        // again after delivery and re-cached with its issuer attached.
        messages.deleteMessage(second);
        List<?> single = (List<?>) host.run(new GetMessageOperation(issuer, "en", second)).value();
        MDMessage message = (MDMessage) single.get(0);
        assertEquals("Log in", message.getSignData());
        assertEquals(issuer.getUid(), messages.getMessage(second).getIssuer().getUid());

        SdkHost.Outcome unknown = host.run(new GetMessageOperation(issuer, "en", "no-such-message"));
        // An id the server does not know comes back as a protocol error with eCode 12.
        assertEquals("12", ((ObviNorException.ProtocolException) unknown.error).getECode());
    }

    @Test
    public void approvesAndRejectsMessages() throws Exception {
        MDIssuer issuer = host.enrollWithPin("MSG-3", "1234");
        String approved = host.server.queueMessage(issuer.getUid(), "Shop", "Pay 10 EUR");
        String rejected = host.server.queueMessage(issuer.getUid(), "Shop", "Pay 99 EUR");
        // Fetching first puts both messages in the cache, which the approve and reject operations
        // read from and clear.
        host.run(new GetMessageOperation(issuer, "en", null)).value();

        MDMessage message = messages.getMessage(approved);
        host.run(new ApproveMessageOperation(issuer, message, AuthMethod.PIN, "1234", null, host.context)).value();
        // Approval removes the message from the cache once the server accepts it.
        assertNull(messages.getMessage(approved));
        host.run(new RejectMessageOperation(issuer, messages.getMessage(rejected), AuthMethod.PIN, "1234", null, host.context)).value();
        assertTrue(messages.getMessages().isEmpty());

        // Already processed on the server: eCode 12, and the cached copy goes too.
        messages.mergeMessage(message);
        // The message was put back in the cache first, so this failure path can be seen removing
        // it again.
        SdkHost.Outcome again = host.run(new ApproveMessageOperation(issuer, message, AuthMethod.PIN, "1234", null, host.context));
        assertEquals("Message already processed", again.error.getReason());
        assertTrue(messages.getMessages().isEmpty());
    }

    @Test
    public void registersForPush() throws Exception {
        // Runs before any enrollment, while the settings repository has no serial number.
        SdkHost.Outcome withoutSerial = host.run(new ActiveOperation("en", "token-1"));
        assertNull(withoutSerial.value());

        host.enrollWithPin("MSG-4", "1234");
        assertNull(host.run(new ActiveOperation("en", "token-1")).value());
        // The three-argument form names the push service explicitly; both forms finish with a null
        // value.
        assertNull(host.run(new ActiveOperation("en", "token-1", "APNS")).value());
        assertNull(host.run(new PassiveOperation()).value());
        assertNull(host.run(new UpdateFcmTokenOperation("iid-1", "token-2")).value());

        // An empty token is refused as input, so the token update needs a non-empty value.
        SdkHost.Outcome emptyToken = host.run(new UpdateFcmTokenOperation("iid-1", ""));
        assertEquals("Input validation failed", emptyToken.error.getMessage());
    }

    @Test
    public void registersAndSignsOutPhoneNumber() throws Exception {
        // Requesting an SMS code also stores the serial number the server returns, as the next
        // assertion shows; the later verify and sign-out run against it.
        RequestSmsOtpResponse requested = (RequestSmsOtpResponse) host.run(new RequestSmsOtpOperation("+358401234567")).value();
        assertEquals(requested.getSerialNumber(), RepositoryFactory.getSettingsRepository().getSerialNumber());
        assertNull(host.run(new VerifySmsOtpOperation("123456")).value());
        // An empty OTP fails input validation.
        assertEquals("Input validation failed", host.run(new VerifySmsOtpOperation("")).error.getMessage());

        PhoneNumberRegistrationRepository phone = RepositoryFactory.getPhoneRepository();
        // Sign-out is checked against a number set directly in the repository, not one confirmed
        // through VerifySmsOtpOperation.
        phone.setPhoneNumber("+358401234567");
        assertNotNull(host.run(new SignOutFromPushNotificationOperation(phone)).value());
        // Sign-out also clears the local registration flag.
        assertFalse(phone.isPhoneNumberRegistered());
    }

    @Test
    public void phoneOperationsNeedTheFeature() {
        // A checker built with false refuses the phone number operations and still allows others
        // such as PassiveOperation; true lifts the refusal.
        OperationChecker checker = new OperationChecker(false);
        assertFalse(checker.isAllowed(new RequestSmsOtpOperation("+358401234567")));
        assertFalse(checker.isAllowed(new VerifySmsOtpOperation("123456")));
        assertTrue(checker.isAllowed(new PassiveOperation()));
        assertTrue(new OperationChecker(true).isAllowed(new VerifySmsOtpOperation("123456")));
    }

    @Test(expected = IllegalStateException.class)
    public void executorRefusesOperationTheCheckerForbids() throws Exception {
        ConfigParameters parameters = new ConfigParameters(host.context, "TestApp");
        // The executor is built by hand with a refusing checker, and execute throws
        // IllegalStateException for the forbidden operation instead of reporting through the
        // Outcome.
        new OperationExecutorFactory(new MessageHandlerFactory(parameters), new OperationChecker(false),
                RepositoryFactory.getSettingsRepository(), new KeyStoreUtilityCore(), RepositoryFactory.getIssuerRepository())
                .getOperationExecutor().execute(new VerifySmsOtpOperation("123456"), new SdkHost.Outcome());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pushMessageFetchesTheMessageItNames() throws Exception {
        // Stored before any enrollment; the sent flag reads false although the default given here
        // is true, so the update wrote it.
        host.push.updateToken("fcm-1");
        assertEquals("fcm-1", SharedPreferences.getInstance().getString(SharedPreferences.FCM_TOKEN, null));
        assertFalse(SharedPreferences.getInstance().getBoolean(SharedPreferences.TOKEN_SENT, true));

        MDIssuer issuer = host.enrollWithPin("MSG-5", "1234");
        String id = host.server.queueMessage(issuer.getUid(), "Shop", "Pay 5 EUR");
        // Push payload shape the handler reads: an authMessage object with the message id and the
        // uid of the registration it belongs to.
        JSONObject push = new JSONObject().put("authMessage", new JSONObject().put("messageId", id).put("uid", issuer.getUid()));
        SdkHost.Outcome outcome = new SdkHost.Outcome();
        // Handling is asynchronous, so the test waits on the Outcome before reading it.
        host.push.handleObviNorMessage(push, "en", (Callback) outcome);
        outcome.await();

        assertEquals(id, ((MDMessage) ((List<?>) outcome.value()).get(0)).getMessageId());

        SdkHost.Outcome unknownUid = new SdkHost.Outcome();
        // Only the uid changes; a uid with no stored registration is refused as input, even though
        // the message id exists.
        push.getJSONObject("authMessage").put("uid", "no-such-uid");
        host.push.handleObviNorMessage(push, "en", (Callback) unknownUid);
        unknownUid.await();
        assertEquals("Input validation failed", unknownUid.error.getMessage());
    }
}
