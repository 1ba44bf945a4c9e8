/*
 * Tests the service's biometric manager and prompt using Robolectric's ShadowBiometricManager and
 * ShadowBiometricPrompt. Each test gets a fresh SdkHost and an ObviNorService from
 * serviceBehindLicence. A single callback records each outcome as a string in events, so a test
 * asserts both the order and the content of what the prompt reported.
 */
package com.obvinor.obvinor_sdk.biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvinor.obvinor_sdk.KeyStoreUtilityCore;
import com.obvinor.obvinor_sdk.ObviNorService;
import com.obvinor.obvinor_sdk.SdkHost;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.registration.MDIssuer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

/**
 * The biometric manager and prompt over Robolectric's biometric service.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricTest {
    private SdkHost host;
    private ObviNorService service;
    private final List<String> events = new ArrayList<>();
    /**
     * Records "error <code>", "otp <payload>" or "failed", one entry per callback.
     */
    private final MdidBiometricAuthenticationCallback callback = new MdidBiometricAuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            events.add("error " + errorCode);
        }

        @Override
        public void onAuthenticationSucceeded(String payload) {
            events.add("otp " + payload);
        }

        @Override
        public void onAuthenticationFailed() {
            events.add("failed");
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        service = host.serviceBehindLicence();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void mapsBiometricManagerCodes() {
        // The shadow behind the system BiometricManager, which the SDK's manager queries.
        ShadowBiometricManager biometrics = Shadow.extract(host.context.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        assertEquals(MdidBiometricManager.Status.CAN_AUTHENTICATE, service.getMdidBiometricManager().canAuthenticate());

        // With authentication off, each pass sets codes[i] and expects statuses[i]; 99 is none of
        // the listed BiometricManager constants and must map to ERROR_UNKNOWN.
        biometrics.setCanAuthenticate(false);
        int[] codes = {BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED, BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE,
                BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE, BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED, 99};
        MdidBiometricManager.Status[] statuses = {MdidBiometricManager.Status.ERROR_NONE_ENROLLED,
                MdidBiometricManager.Status.ERROR_HW_UNAVAILABLE, MdidBiometricManager.Status.ERROR_NO_HARDWARE,
                MdidBiometricManager.Status.ERROR_SECURITY_UPDATE_REQUIRED, MdidBiometricManager.Status.ERROR_UNKNOWN};
        for (int i = 0; i < codes.length; i++) {
            biometrics.setAuthenticatorType(codes[i]);
            assertEquals(statuses[i], service.getMdidBiometricManager().canAuthenticate());
        }
    }

    /**
     * Idling the main looper runs what the prompt queued there, so the shadow has a current prompt
     * before the test drives it.
     */
    private void authenticate(MdidBiometricPrompt prompt) {
        prompt.authenticate(new MdidBiometricPromptInfo.Builder("Confirm", "Cancel").subtitle("Pay").build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void successGivesTheFingerprintOtpOfTheUid() throws Exception {
        // Enrolling first gives the uid a stored key for the fingerprint OTP.
        MDIssuer issuer = host.enrollWithPin("BIO-1", "1234");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        authenticate(service.getMdidBiometricPrompt(activity, issuer.getUid(), callback));
        assertTrue(ShadowBiometricPrompt.getCurrentPrompt() != null);
        // Only a strong (class 3) sensor may answer the prompt.
        assertEquals(BiometricManager.Authenticators.BIOMETRIC_STRONG, ShadowBiometricPrompt.getCurrentPrompt().getAllowedAuthenticators());

        // step is the 30-second window, millis / 30000: 59999 ms gives 1 and 60000 gives 2. The
        // OTP text is compared only if the window did not change before the reference was made;
        // otherwise only the event count is checked.
        long step = System.currentTimeMillis() / 30000;
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();

        // The reference OTP is made with AuthMethod.FP and a null PIN for the same uid.
        String expected = new KeyStoreUtilityCore().generateOTP(host.context, null, issuer.getUid(), AuthMethod.FP, null);
        assertEquals(1, events.size());
        if (step == System.currentTimeMillis() / 30000) {
            assertEquals("otp " + expected, events.get(0));
        }
    }

    @Test
    public void errorsAreForwardedAndAMissingKeyIsUnknown() throws Exception {
        // The second overload takes a Fragment; commitNow attaches it at once so the prompt can be
        // built from it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "screen").commitNow();

        // The uid has no key. An error from the sensor is forwarded with the SDK's
        // ERROR_HW_UNAVAILABLE code, and a success that then finds no key is reported as
        // ERROR_UNKNOWN, not as an OTP or a failure.
        authenticate(service.getMdidBiometricPrompt(fragment, "no-such-uid", callback));
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE, "busy");
        shadowOf(Looper.getMainLooper()).idle();

        authenticate(service.getMdidBiometricPrompt(fragment, "no-such-uid", callback));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[error " + MdidBiometricAuthenticationCallback.ERROR_HW_UNAVAILABLE + ", error "
                + MdidBiometricAuthenticationCallback.ERROR_UNKNOWN + "]", events.toString());
    }
}
