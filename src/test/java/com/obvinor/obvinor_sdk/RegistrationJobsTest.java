/*
 * Each test enrolls through SdkHost against a fresh test server, runs operations with run(), and
 * then inspects what they left behind: the issuer and message repositories, the settings serial
 * number, Android key store aliases and shared preferences. Registration goes in two steps: a
 * create or import that returns an issuer and a transaction id, then a PIN step that continues it;
 * enrollWithPin bundles both. Tests that compare time-based OTPs assert only when the 30-second
 * step did not change during the test.
 */
package com.obvinor.obvinor_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.message.GetMessageOperation;
import com.obvinor.obvinor_sdk.otp.GenerateOTPOperation;
import com.obvinor.obvinor_sdk.pin.ChangePINOperation;
import com.obvinor.obvinor_sdk.pin.CreatePINOperation;
import com.obvinor.obvinor_sdk.pin.SetPINOperation;
import com.obvinor.obvinor_sdk.pin.VerifyPINOperation;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.registration.change.ChangeNameOperation;
import com.obvinor.obvinor_sdk.registration.create.CreateIssuerOperation;
import com.obvinor.obvinor_sdk.registration.create.CreateIssuerResponse;
import com.obvinor.obvinor_sdk.registration.create.EnrollLiteDeviceOperation;
import com.obvinor.obvinor_sdk.registration.create.ImportIssuerOperation;
import com.obvinor.obvinor_sdk.registration.delete.UnenrollIssuerOperation;
import com.obvinor.obvinor_sdk.registration.delete.UnenrollIssuerResult;
import com.obvinor.obvinor_sdk.registration.export.CopyRegistrationOperation;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.AuthServerStandIn;

/**
 * Registration, PIN, OTP, copy, unenroll and rename, through the executor against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {
    /**
     * 33 characters, one over the 1-32 PIN limit the operations enforce.
     */
    private static final String LONG_PIN = "123456789012345678901234567890123";
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void registersNewIssuer() throws Exception {
        // Creating with a registration code alone returns the issuer before any PIN is set.
        CreateIssuerResponse response = (CreateIssuerResponse) host.run(new CreateIssuerOperation(host.context, "REG-1")).value();
        MDIssuer issuer = response.getIssuer();
        assertNotNull(issuer.getUid());
        // The issuer's URL list holds exactly the server's BS URL.
        assertEquals(Collections.singletonList(host.server.getBsUrl()), issuer.getUrls());
        // Registration also installs a trusted TLS certificate under an alias built from the uid.
        assertNotNull(new KeyStoreUtilityCore().getKeyStore().getCertificate("tls_trusted_" + issuer.getUid()));
        assertNotNull(RepositoryFactory.getSettingsRepository().getSerialNumber());
    }

    @Test
    public void createsPin() throws Exception {
        MDIssuer issuer = host.enrollWithPin("REG-2", "1234");
        MDIssuer saved = RepositoryFactory.getIssuerRepository().getIssuer(issuer.getUid());
        assertEquals(AuthServerStandIn.ISSUER_NAME, saved.getName());
        assertEquals(AuthServerStandIn.ISSUER_ID, saved.getId());
        // The alias comes back from the server as "User " plus the registration code.
        assertEquals("User REG-2", saved.getAlias());
        // The PIN step stores a message key under msg_ plus the uid.
        assertTrue(new KeyStoreUtilityCore().getKeyStore().containsAlias("msg_" + issuer.getUid()));
    }

    @Test
    public void copiedRegistrationIsImportedAndGetsThePinKey() throws Exception {
        MDIssuer original = host.enrollWithPin("REG-3", "1234");
        // A copy code is made for the original registration, authorized with its PIN.
        String copyCode = (String) host.run(new CopyRegistrationOperation(original, AuthMethod.PIN, "1234", host.context)).value();

        CreateIssuerResponse imported = (CreateIssuerResponse) host.run(new ImportIssuerOperation(host.context, copyCode)).value();
        MDIssuer copy = imported.getIssuer();
        // The import answer's txId continues the copy, and the copy code is passed again together
        // with the new PIN.
        host.run(new SetPINOperation(copy, copyCode, "1234", imported.getTxId(), host.context)).value();

        // The copy is a separate registration with its own uid.
        assertNotEquals(original.getUid(), copy.getUid());
        // The fingerprint-only constructor gets a code too.
        assertNotNull(host.run(new CopyRegistrationOperation(original, AuthMethod.FP, host.context)).value());
        assertEquals("User REG-3", RepositoryFactory.getIssuerRepository().getIssuer(copy.getUid()).getAlias());
        // The PIN key came over: the same PIN gives the same OTP on both registrations.
        long step = System.currentTimeMillis() / 30000;
        String originalOtp = host.otp(original, "1234");
        String copyOtp = host.otp(copy, "1234");
        if (step == System.currentTimeMillis() / 30000) {
            assertEquals(originalOtp, copyOtp);
        }
    }

    @Test
    public void importRefusesCodeThatWasNotMadeForCopying() throws Exception {
        // A plain registration code, never produced by CopyRegistrationOperation, is refused with
        // eCode 3.
        SdkHost.Outcome outcome = host.run(new ImportIssuerOperation(host.context, "REG-4"));
        assertEquals("3", ((ObviNorException.ProtocolException) outcome.error).getECode());
    }

    @Test
    public void enrollsLiteDevice() throws Exception {
        // Lite enrollment finishes without a separate PIN step; the issuer is then read back from
        // the repository.
        host.run(new EnrollLiteDeviceOperation(host.context, "REG-5", false)).value();
        MDIssuer issuer = RepositoryFactory.getIssuerRepository().getIssuers().get(0);
        assertEquals("User REG-5", issuer.getAlias());
        assertEquals(host.server.getBsUrl(), issuer.getUrls().get(0));
        // An OTP for the lite method needs no PIN argument and has 8 digits.
        assertEquals(8, new KeyStoreUtilityCore().generateOTP(host.context, null, issuer.getUid(), AuthMethod.LITE_PIN, null).length());
    }

    @Test
    public void changesAndVerifiesPin() throws Exception {
        MDIssuer issuer = host.enrollWithPin("REG-6", "1234");
        assertNull(host.run(new VerifyPINOperation(issuer, "1234", host.context)).value());
        // After this the current PIN is 5678, which the too-long change below must supply.
        assertNull(host.run(new ChangePINOperation(issuer, "1234", "5678", host.context)).value());

        SdkHost.Outcome tooLong = host.run(new ChangePINOperation(issuer, "5678", LONG_PIN, host.context));
        // The old PIN is valid, so only the length of the new one fails.
        assertEquals("PIN should be 1-32 characters long", tooLong.error.getMessage());
    }

    @Test
    public void generatesOtpLocally() throws Exception {
        MDIssuer issuer = host.enrollWithPin("REG-7", "1234");
        // The step index is taken before the three OTPs, and the equality checks run only if it is
        // unchanged afterwards.
        long step = System.currentTimeMillis() / 30000;
        String first = (String) host.run(new GenerateOTPOperation(issuer, "1234", AuthMethod.PIN, null, host.context)).value();
        String again = (String) host.run(new GenerateOTPOperation(issuer, "1234", AuthMethod.PIN, null, host.context)).value();
        String otherPin = (String) host.run(new GenerateOTPOperation(issuer, "9999", AuthMethod.PIN, null, host.context)).value();
        assertTrue(first.matches("\\d{8}"));
        if (step == System.currentTimeMillis() / 30000) {
            assertEquals(first, again);
            // A different PIN gives a different OTP in the same step, so the PIN enters the
            // result.
            assertNotEquals(first, otherPin);
        }

        // OCRA needs its own secret key, generated here before the operation; the challenge "1234"
        // goes in the fourth argument and the PIN is null.
        new KeyStoreUtilityCore().generateSecretKey(host.context, issuer.getUid(), AuthMethod.OCRA);
        String ocra = (String) host.run(new GenerateOTPOperation(issuer, null, AuthMethod.OCRA, "1234", host.context)).value();
        assertTrue(ocra.matches("\\d{8}"));

        SdkHost.Outcome fingerprint = host.run(new GenerateOTPOperation(issuer, null, AuthMethod.FP, null, host.context));
        // Fingerprint is not an accepted method for a local OTP.
        assertEquals("AuthMethod.FP is not allowed", fingerprint.error.getMessage());
    }

    @Test
    public void unenrollRemovesIssuerMessagesAndKeys() throws Exception {
        MDIssuer issuer = host.enrollWithPin("REG-8", "1234");
        host.server.queueMessage(issuer.getUid(), "Shop", "Pay 10 EUR");
        host.run(new GetMessageOperation(issuer, "en", null)).value();

        UnenrollIssuerResult result = (UnenrollIssuerResult) host.run(
                new UnenrollIssuerOperation(issuer, AuthMethod.PIN, "1234", null, host.context)).value();

        // The result hands back the same issuer object and the messages deleted with it.
        assertSame(issuer, result.getDeletedIssuer());
        assertEquals(1, result.getDeletedMessages().size());
        assertFalse(RepositoryFactory.getIssuerRepository().hasIssuers());
        assertTrue(RepositoryFactory.getMessageRepository().getMessages().isEmpty());
        // The per-issuer PIN entry, keyed uid-PIN in the ObviNor preferences, is removed too.
        assertFalse(host.context.getSharedPreferences("ObviNor", 0).contains(issuer.getUid() + "-PIN"));
    }

    @Test
    public void changesDeviceName() throws Exception {
        MDIssuer issuer = host.enrollWithPin("REG-9", "1234");
        List<String> heard = new ArrayList<>();
        // The listener receives the change type and the issuer; each call is recorded as "TYPE
        // alias".
        RepositoryFactory.getIssuerRepository().registerListener((type, changed) -> heard.add(type + " " + changed.getAlias()));
        host.run(new ChangeNameOperation(issuer, "Work phone", AuthMethod.PIN, "1234", null, host.context)).value();
        // Exactly one CHANGED event, carrying the new alias.
        assertEquals("[CHANGED Work phone]", heard.toString());

        // As after a restart: the repositories read the cache file afresh.
        ConfigParameters parameters = new ConfigParameters(host.context, "TestApp");
        // Clearing the singletons and re-initializing the factory makes the repositories reload
        // from storage, so the alias must have been persisted.
        SdkHost.resetSingletons();
        RepositoryFactory.initialize(host.context, parameters.getClientName(), parameters.getAppVersionCode());
        assertEquals("Work phone", RepositoryFactory.getIssuerRepository().getIssuer(issuer.getUid()).getAlias());
    }

    @Test
    public void issuerUnknownToServerIsRemovedLocally() throws Exception {
        MDIssuer issuer = host.enrollWithPin("REG-10", "1234");
        // The registration is removed on the server side only.
        host.server.unenroll(issuer.getUid());

        SdkHost.Outcome outcome = host.run(new VerifyPINOperation(issuer, "1234", host.context));

        // eCode 27 for an unknown registration also removes the issuer locally.
        assertEquals("27", ((ObviNorException.ProtocolException) outcome.error).getECode());
        assertNull(RepositoryFactory.getIssuerRepository().getIssuer(issuer.getUid()));
    }

    @Test
    public void inputErrorsStopBeforeAnyRequest() throws Exception {
        SdkHost.Outcome emptyCode = host.run(new CreateIssuerOperation(host.context, ""));
        assertEquals("Input validation failed", emptyCode.error.getMessage());
        // The serial number is still null, so the invalid code stopped before enrollment reached
        // the DS.
        assertNull(RepositoryFactory.getSettingsRepository().getSerialNumber());
        SdkHost.Outcome noIssuer = host.run(new ChangePINOperation(null, "1234", "5678", host.context));
        assertEquals("Input validation failed", noIssuer.error.getMessage());

        CreateIssuerResponse created = (CreateIssuerResponse) host.run(new CreateIssuerOperation(host.context, "REG-11")).value();
        String uid = created.getIssuer().getUid();
        // The create step succeeded; only the PIN step fails, on the PIN length.
        SdkHost.Outcome longPin = host.run(new CreatePINOperation(created.getIssuer(), "REG-11", LONG_PIN, created.getTxId(), host.context));
        assertEquals("PIN should be 1-32 characters long", longPin.error.getMessage());
        // No message key was stored, so the failed PIN step left no key behind.
        assertFalse(new KeyStoreUtilityCore().getKeyStore().containsAlias("msg_" + uid));
    }

    @Test
    public void usedRegistrationCodeIsRefused() throws Exception {
        host.run(new CreateIssuerOperation(host.context, "REG-12")).value();
        // A registration code works once; reuse is refused, as the reason text shows.
        SdkHost.Outcome again = host.run(new CreateIssuerOperation(host.context, "REG-12"));
        assertEquals("Invalid Registration Code", again.error.getReason());
    }
}
