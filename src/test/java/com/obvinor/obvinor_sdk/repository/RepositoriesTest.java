/*
 * Exercises the repositories through RepositoryFactory without a server. setUp and reload clear
 * the SDK singletons and initialize again under client name "TestApp" and version "1", so anything
 * read after reload comes from files the earlier instances wrote. Each test registers a listener
 * that appends to events, then checks the event order and what survives the reload.
 */
package com.obvinor.obvinor_sdk.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvinor.obvinor_sdk.SdkHost;
import com.obvinor.obvinor_sdk.message.MDMessage;
import com.obvinor.obvinor_sdk.registration.MDIssuer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        reload();
    }

    /** Starts the repositories again over the files the last ones wrote, as a new process would. */
    private void reload() throws Exception {
        SdkHost.resetSingletons();
        RepositoryFactory.initialize(context, "TestApp", "1");
    }

    /**
     * An issuer with one URL, so persistence of the URL list can be checked.
     */
    private static MDIssuer issuer(String uid, String alias) {
        MDIssuer issuer = new MDIssuer();
        issuer.setUid(uid);
        issuer.setAlias(alias);
        issuer.addUrl("http://127.0.0.1/bs");
        return issuer;
    }

    /**
     * signData is "sign " plus the id, so a stored message can be matched to its id after reload.
     */
    private static MDMessage message(MDIssuer issuer, String id, String timestamp) {
        MDMessage message = MDMessage.createWithGeneratedNotificationId();
        message.setIssuer(issuer);
        message.setMessageId(id);
        message.setSignData("sign " + id);
        message.setTimestamp(timestamp);
        return message;
    }

    @Test
    public void issuersAreReplacedByUidNotifiedAndPersisted() throws Exception {
        IssuerCacheRepository issuers = RepositoryFactory.getIssuerRepository();
        // Each event is recorded as "<type> <uid>".
        issuers.registerListener((type, changed) -> events.add(type + " " + changed.getUid()));

        // A second set with uid "a" replaces the first and fires CHANGED, and deleting an unknown
        // uid fires nothing.
        issuers.setIssuer(issuer("a", "first"));
        issuers.setIssuer(issuer("a", "second"));
        issuers.setIssuer(issuer("b", "other"));
        issuers.deleteIssuer("b");
        issuers.deleteIssuer("unknown");

        assertEquals("[ADDED a, CHANGED a, ADDED b, DELETED b]", events.toString());
        reload();
        List<MDIssuer> stored = RepositoryFactory.getIssuerRepository().getIssuers();
        assertEquals(1, stored.size());
        assertEquals("second", stored.get(0).getAlias());
        assertEquals("http://127.0.0.1/bs", stored.get(0).getUrls().get(0));
    }

    @Test
    public void serialNumberIsPersisted() throws Exception {
        RepositoryFactory.getSettingsRepository().setSerialNumber("SN-1");
        reload();
        assertEquals("SN-1", RepositoryFactory.getSettingsRepository().getSerialNumber());
    }

    @Test
    public void messagesAreMergedDeletedNotifiedAndPersisted() throws Exception {
        MDIssuer issuer = issuer("a", "alias");
        RepositoryFactory.getIssuerRepository().setIssuer(issuer);
        MessageCacheRepository messages = RepositoryFactory.getMessageRepository();
        MessageCacheRepository.Listener listener = list -> events.add(String.valueOf(list.size()));
        messages.addMessageCacheListener(listener);

        // The listener gets the whole list after each change: m2 then m1 give 1 and 2, merging m1
        // again keeps 2 but still notifies, and deleting m2 gives 1.
        messages.mergeMessage(message(issuer, "m2", "1700000000002"));
        messages.mergeMessage(message(issuer, "m1", "1700000000001"));
        messages.mergeMessage(message(issuer, "m1", "1700000000001"));
        messages.deleteMessage("m2");
        messages.removeMessageCacheListener(listener);

        assertEquals("[1, 2, 2, 1]", events.toString());
        reload();
        List<MDMessage> stored = RepositoryFactory.getMessageRepository().getMessages();
        assertEquals(1, stored.size());
        assertEquals("sign m1", stored.get(0).getSignData());
        // Deleting by the issuer uid "a" returns the one message still stored for it.
        assertEquals(1, RepositoryFactory.getMessageRepository().deleteMessages("a").size());
    }

    @Test
    public void smsListKeepsItsOwnFile() throws Exception {
        SmsRepository sms = RepositoryFactory.getSmsRepository();
        sms.registerListener(list -> events.add(String.valueOf(list.size())));

        // Counts go 1, 2, 1 as two SMS are saved and one removed; a removed id then reads as null.
        sms.saveSms(new Sms("s1", "1700000000001", "Bank", "Code", "Your code is 1234", 7));
        sms.saveSms(new Sms("s2", "1700000000002", "Shop", "Order", "Shipped", 8));
        sms.removeSms("s1");

        assertEquals("[1, 2, 1]", events.toString());
        assertNull(sms.getSms("s1"));
        assertEquals("Shipped", sms.getSms("s2").getMessage());
        // The list lives in its own file, whose name starts with the client name passed to
        // initialize.
        assertTrue(new File(context.getFilesDir(), "TestApp_sms_cache.txt").isFile());
        RepositoryFactory.deleteSmsCache();
        assertTrue(sms.getAllSms().isEmpty());
    }

    @Test
    public void phoneNumberRegistrationNotifiesListeners() {
        PhoneNumberRegistrationRepository phone = RepositoryFactory.getPhoneRepository();
        phone.registerListener(new PhoneNumberRegistrationRepository.Listener() {
            @Override
            public void onPhoneNumberRegistered() {
                events.add("registered");
            }

            @Override
            public void onPhoneNumberUnregistered() {
                events.add("unregistered");
            }
        });

        // Unregistering before any number is set fires nothing. Setting a number fires registered
        // and leaves the skipped flag true, and the next unregister fires unregistered and clears
        // both flags.
        phone.unregisterPhoneNumber(false);
        phone.setPhoneNumber("+358401234567");
        assertTrue(phone.isPhoneNumberRegistrationSkipped());
        phone.unregisterPhoneNumber(false);

        assertEquals("[registered, unregistered]", events.toString());
        assertFalse(phone.isPhoneNumberRegistered());
        assertFalse(phone.isPhoneNumberRegistrationSkipped());
    }
}
