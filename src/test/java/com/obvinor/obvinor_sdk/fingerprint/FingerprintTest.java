/*
 * Tests Fingerprint's requirement checks and FingerprintAuthenticationDialogFragment against
 * Robolectric's ShadowFingerprintManager, starting each test with hardware detected, one
 * fingerprint enrolled, and USE_FINGERPRINT not yet granted. The dialog tests enroll an issuer
 * with a PIN, switch fingerprint use on through Fingerprint.setFingerprint, and show the dialog in
 * ListenerActivity. That activity implements the dialog's listener, so every callback lands in its
 * events list for the test to assert.
 */
package com.obvinor.obvinor_sdk.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.obvinor.obvinor_sdk.KeyStoreUtilityCore;
import com.obvinor.obvinor_sdk.R;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The fingerprint checks and the dialog, with Robolectric's fingerprint sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    private SdkHost host;
    private ShadowFingerprintManager sensor;

    /** The app's screen that asks for a fingerprint. */
    public static class ListenerActivity extends FragmentActivity
            implements FingerprintAuthenticationDialogFragment.FingerprintAuthenticationDialogListener {
        /**
         * Records "canceled", "use PIN", "exception <e>" or "otp <otp>" in call order.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onFingerprintAuthenticationCanceled() {
            events.add("canceled");
        }

        @Override
        public void onFingerprintAuthenticationUsePinInstead() {
            events.add("use PIN");
        }

        @Override
        public void onFingerprintAuthenticationException(Exception exception) {
            events.add("exception " + exception);
        }

        @Override
        public void onFingerprintAuthenticationSuccess(String otp) {
            events.add("otp " + otp);
        }
    }

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        // The shadow behind the system FingerprintManager that Fingerprint and the dialog query.
        sensor = Shadow.extract(host.context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void requirementsNeedPermissionSensorAndEnrolledPrints() {
        // Without the permission both checks fail and a toast with the no-permission text is
        // shown.
        Fingerprint fingerprint = new Fingerprint(host.context);
        assertFalse(fingerprint.areFingerprintReqsOk());
        assertFalse(fingerprint.isDeviceFingerprintCapable());
        assertEquals(host.context.getString(R.string.mdid_sdk_no_fingerprint_permission), ShadowToast.getTextOfLatestToast());

        shadowOf((Application) host.context).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        assertTrue(fingerprint.areFingerprintReqsOk());
        assertTrue(fingerprint.isDeviceFingerprintCapable());

        // With zero enrolled prints the requirements fail and the toast tells the user none are
        // registered.
        sensor.setDefaultFingerprints(0);
        assertFalse(fingerprint.areFingerprintReqsOk());
        assertEquals(host.context.getString(R.string.mdid_sdk_no_fingerprints_registered), ShadowToast.getTextOfLatestToast());

        sensor.setIsHardwareDetected(false);
        assertFalse(fingerprint.isDeviceFingerprintCapable());

        // The enabled flag is set even with hardware off, so it is stored independently of the
        // sensor checks.
        fingerprint.setFingerprint(true);
        assertTrue(fingerprint.isFingerprintEnabled());
    }

    /**
     * Each call sets a new service instance behind getInstance(); the issuer uid goes in as
     * ARG_ISSUER_ID, and idling the main looper lets the show transaction complete.
     */
    private FingerprintAuthenticationDialogFragment show(ListenerActivity activity, String uid) throws Exception {
        FingerprintAuthenticationDialogFragment dialog = host.serviceBehindLicence().getFingerprintAuthDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(FingerprintAuthenticationDialogFragment.ARG_ISSUER_ID, uid);
        dialog.setArguments(arguments);
        dialog.show(activity.getSupportFragmentManager(), "fingerprint");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void recognisedFingerGivesTheIssuersFingerprintOtp() throws Exception {
        MDIssuer issuer = host.enrollWithPin("FP-1", "1234");
        new Fingerprint(host.context).setFingerprint(true);
        ActivityController<ListenerActivity> screen = Robolectric.buildActivity(ListenerActivity.class).setup();

        // recreate destroys the activity and builds a new one, so events is read from the new
        // instance; one event there shows the restored dialog reports to its new host.
        show(screen.get(), issuer.getUid());
        // A rotation: the fragment manager restores the dialog into the new activity.
        ListenerActivity activity = screen.recreate().get();
        FingerprintAuthenticationDialogFragment dialog = (FingerprintAuthenticationDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("fingerprint");
        // The dialog shows the authentication message as its title, an error text view, and "Use
        // PIN" and "Cancel" buttons.
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        assertEquals(host.context.getString(R.string.mdid_sdk_fingerprint_authentication_message),
                ((ShadowAlertDialog) Shadow.extract(shown)).getTitle().toString());
        assertNotNull(shown.findViewById(R.id.textview_error));
        assertEquals("Use PIN", shown.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", shown.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // The same 30-second step check as the biometric test guards the OTP comparison.
        long step = System.currentTimeMillis() / 30000;
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        String expected = new KeyStoreUtilityCore().generateOTP(host.context, null, issuer.getUid(), AuthMethod.FP, null);
        assertEquals(1, activity.events.size());
        if (step == System.currentTimeMillis() / 30000) {
            assertEquals("otp " + expected, activity.events.get(0));
        }
    }

    @Test
    public void buttonsReachTheListener() throws Exception {
        MDIssuer issuer = host.enrollWithPin("FP-2", "1234");
        new Fingerprint(host.context).setFingerprint(true);
        ListenerActivity activity = Robolectric.buildActivity(ListenerActivity.class).setup().get();

        AlertDialog shown = (AlertDialog) show(activity, issuer.getUid()).getDialog();
        // The positive button reports "use PIN"; a second dialog is shown for the negative button,
        // which reports "canceled".
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = (AlertDialog) show(activity, issuer.getUid()).getDialog();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[use PIN, canceled]", activity.events.toString());
    }

    @Test
    public void fallsBackToPinWhenFingerprintIsOff() throws Exception {
        // Fingerprint use is left off here, so showing the dialog alone reports "use PIN".
        MDIssuer issuer = host.enrollWithPin("FP-3", "1234");
        ListenerActivity activity = Robolectric.buildActivity(ListenerActivity.class).setup().get();

        show(activity, issuer.getUid());

        assertEquals("[use PIN]", activity.events.toString());
        // The hidden dialog does not listen, so a finger gives no OTP.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
    }
}
