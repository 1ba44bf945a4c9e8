/*
 * Wraps the platform FingerprintManager to check whether fingerprint login can run, to scan a
 * finger and to store the user's on/off choice for it. A caller checks isDeviceFingerprintCapable
 * or areFingerprintReqsOk first, then pairs startListening with stopListening. The platform calls
 * the overridden AuthenticationCallback methods on this same object: success and errors go to the
 * Callback stored by startListening, while help and not-recognized events only show a toast. The
 * selfCancelled flag keeps the error that an own cancel produces from reaching the callback.
 */
package com.obvinor.obvinor_sdk.fingerprint;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.obvinor.obvinor_sdk.R;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.repository.SharedPreferences;

public class Fingerprint extends FingerprintManager.AuthenticationCallback {
    private static final Logger log = Logger.getLogger(Fingerprint.class);

    private final FingerprintManager fingerprintManager;
    private final Context context;
    private final SharedPreferences sharedPreferences;

    /**
     * Set by stopListening and cleared by startListening, so onAuthenticationError can tell an own
     * cancel from a real failure.
     */
    private boolean selfCancelled;
    private CancellationSignal cancellationSignal;
    private Callback callback;
    private Resources resources;

    public Fingerprint(Context context) {
        this.context = context;
        sharedPreferences = SharedPreferences.getInstance();
        resources = context.getResources();
        // getSystemService returns null where the device has no fingerprint service, which is why
        // the check methods test for it before using the manager.
        fingerprintManager = context.getSystemService(FingerprintManager.class);
        if (fingerprintManager == null) {
            log.info("FingerprintManager is null; device cannot authenticate via fingerprint.");
        }

    }

    /**
     * Checks permission, then service presence, then enrolled fingerprints, stopping at the first
     * failure; permission and enrollment failures also show a toast, a missing service is only
     * logged.
     */
    public boolean areFingerprintReqsOk() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            showToast(R.string.mdid_sdk_no_fingerprint_permission);
            return false;
        }
        if (isFingerprintManagerNull()) {
            return false;
        }

        if (!fingerprintManager.hasEnrolledFingerprints()) {
            showToast(R.string.mdid_sdk_no_fingerprints_registered);

            return false;
        }
        return true;
    }

    /**
     * Unlike areFingerprintReqsOk, this tests the service before the permission and reports
     * hardware presence without requiring an enrolled fingerprint.
     */
    public boolean isDeviceFingerprintCapable() {
        if (isFingerprintManagerNull()) {

            return false;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            showToast(R.string.mdid_sdk_no_fingerprint_permission);
            return false;
        }
        return fingerprintManager.isHardwareDetected();
    }

    private boolean isFingerprintManagerNull() {
        if (fingerprintManager == null) {
            log.info("FingerprintManager is null; device cannot authenticate via fingerprint.");
            return true;
        }
        return false;
    }

    /**
     * Resets selfCancelled so an earlier stopListening does not hide errors of this new scan. With
     * a null crypto object, success shows only that an enrolled finger matched.
     */
    void startListening(Callback callback) {
        this.callback = callback;
        cancellationSignal = new CancellationSignal();
        selfCancelled = false;
        fingerprintManager.authenticate(null, cancellationSignal, 0 /* flags */, this, null);
    }

    /**
     * The flag is set before cancel so the error callback that cancellation triggers finds it true
     * and is ignored; nulling the signal makes a second call do nothing.
     */
    void stopListening() {
        if (cancellationSignal != null) {
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * Same USE_FINGERPRINT preference the dialog fragment reads when deciding whether to fall back
     * to PIN.
     */
    public void setFingerprint(boolean isValid) {
        sharedPreferences.setBoolean(SharedPreferences.USE_FINGERPRINT, isValid);
    }

    public boolean isFingerprintEnabled() {
        return sharedPreferences.getBoolean(SharedPreferences.USE_FINGERPRINT, false);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        if (!selfCancelled) {
            log.error("onAuthenticationError errorCode: " + errMsgId);
            log.error("onAuthenticationError errString: " + errString);
            showToast(errString.toString());
            callback.onError();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        log.debug("onAuthenticationHelp helpCode: " + helpMsgId);
        log.debug("onAuthenticationHelp helpString: " + helpString);
        showToast(helpString.toString());
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        log.debug("Fingerprint authentication success");
        callback.onAuthenticated();
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        log.debug("Fingerprint not recognized");
        // A non-matching finger does not end the scan, so the callback is not told.
        showToast(R.string.mdid_sdk_fingerprint_not_recognized);
    }

    /**
     * Both overloads show nothing when the mdid_sdk_fingerprint_toast_enable boolean resource is
     * false, so an app can silence every toast by overriding that resource.
     */
    private void showToast(final Integer message) {

        //Check if toast messages are enabled in res/bool
        Boolean toastEnabled = context.getResources().getBoolean(R.bool.mdid_sdk_fingerprint_toast_enable);
        if (toastEnabled) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void showToast(String errString) {

        //Check if toast messages are enabled in res/bool
        Boolean toastEnabled = context.getResources().getBoolean(R.bool.mdid_sdk_fingerprint_toast_enable);
        if (toastEnabled) {
            Toast.makeText(context, errString, Toast.LENGTH_SHORT).show();
        }
    }


    public interface Callback {
        void onAuthenticated();

        void onError();
    }
}
