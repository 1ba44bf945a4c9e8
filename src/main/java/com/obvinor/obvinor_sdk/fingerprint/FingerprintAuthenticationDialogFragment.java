/*
 * Shows a dialog that asks for a fingerprint and, on a match, produces a one-time password for the
 * issuer named in the arguments and hands it to the hosting activity. onCreateDialog builds the
 * Fingerprint helper, takes the host context as listener and looks up the issuer. onStart may hide
 * the dialog and switch to PIN when the stored preference is off, onResume starts scanning only
 * while the dialog shows, and onPause stops it. Fingerprint reports back through onAuthenticated
 * and onError, and outcomes reach the host through FingerprintAuthenticationDialogListener. The
 * KeyStoreUtility is saved in the instance state so it survives recreation.
 */
package com.obvinor.obvinor_sdk.fingerprint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obvinor.obvinor_sdk.KeyStoreUtility;
import com.obvinor.obvinor_sdk.ObviNorService;
import com.obvinor.obvinor_sdk.R;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.repository.SharedPreferences;

public class FingerprintAuthenticationDialogFragment extends DialogFragment implements Fingerprint.Callback {

    /**
     * Bundle key for the issuer id that getIssuer reads; onCreateDialog throws when no arguments
     * were set at all.
     */
    public static final String ARG_ISSUER_ID = "arg_issuer_id";
    private static final String KEYSTORE_UTILITY = "keystore_utility";

    private static final Logger log = Logger.getLogger(FingerprintAuthenticationDialogFragment.class);

    private KeyStoreUtility keyStoreUtility;

    private Fingerprint fingerprint;
    private TextView textViewError;
    private MDIssuer issuer;

    private FingerprintAuthenticationDialogListener listener;

    /**
     * Used when the framework recreates the fragment; keyStoreUtility is then restored in onCreate
     * from the saved state.
     */
    public FingerprintAuthenticationDialogFragment() {
    }

    public FingerprintAuthenticationDialogFragment(KeyStoreUtility keyStoreUtility) {
        this.keyStoreUtility = keyStoreUtility;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("onCreate triggered");
        if (savedInstanceState != null) {
            log.debug("savedInstanceState not null");
            // Without this restore a recreated fragment would fail the null check in
            // onCreateDialog.
            keyStoreUtility = savedInstanceState.getParcelable(FingerprintAuthenticationDialogFragment.KEYSTORE_UTILITY);
            log.debug("keyStoreUtility value: " + keyStoreUtility);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //Set UI in front end
        textViewError = (TextView) getActivity().findViewById(R.id.textview_error);
        this.fingerprint = new Fingerprint(this.getContext());

        //Set the calling activity's listener here.
        listener = (FingerprintAuthenticationDialogListener) this.getContext();

        // Verify that the arguments were supplied
        if (getArguments() == null) {
            throw new IllegalArgumentException(
                    "Arguments should be passed");
        }

        // Null when the fragment was built with the no-argument constructor and no saved state
        // supplied a value.
        if (keyStoreUtility == null) {
            throw new IllegalStateException(
                    "Please get an instance of this via ObviNorService");
        }

        //Get issuer
        getIssuer();

        return setUpAlertDialog();
    }


    @Override
    public void onPause() {
        super.onPause();
        //Stop listening for fingerprint
        fingerprint.stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Start listening for fingerprint, unless onStart hid the dialog to fall back to PIN
        if (getDialog().isShowing()) {
            fingerprint.startListening(this);
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        //Check if preferences are set to use PIN
        this.checkPreferencesIfShouldUsePinInstead();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        log.debug("onSaveInstanceState triggered");
        outState.putParcelable(KEYSTORE_UTILITY, keyStoreUtility);
    }


    @Override
    public void onAuthenticated() {
        //Generate the OTP
        try {
            // Any exception from OTP generation goes to the listener instead of the success call,
            // and the dialog is dismissed in both cases.
            String otp = keyStoreUtility.generateOTP(this.getContext(), null,
                    issuer.getUid(),
                    AuthMethod.FP,
                    null);
            listener.onFingerprintAuthenticationSuccess(otp);
        } catch (Exception e) {
            listener.onFingerprintAuthenticationException(e);
        }
        // Allowing state loss lets dismissal proceed even when the fingerprint result arrives
        // after the host saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onError() {
        // An error only reveals the error text; the dialog stays open and scanning has ended,
        // leaving the PIN and cancel buttons.
        if (textViewError != null) {
            textViewError.setVisibility(View.VISIBLE);
        }
    }

    private void checkPreferencesIfShouldUsePinInstead() {
        //Fall back to PIN if fingerprint is not enabled in preferences
        boolean fingerprintSetting = SharedPreferences.getInstance().getBoolean(SharedPreferences.USE_FINGERPRINT, false);
        if (!fingerprintSetting) {
            // Hides rather than dismisses, so the fragment stays attached and onResume sees a
            // hidden dialog and skips scanning.
            this.getDialog().hide();
            listener.onFingerprintAuthenticationUsePinInstead();
        }
    }


    private AlertDialog setUpAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        //Set dialog message
        builder.setTitle(R.string.mdid_sdk_fingerprint_authentication_message);
        builder.setView(R.layout.dialog_authentication_fingerprint);

        //Use PIN instead
        builder.setPositiveButton(R.string.mdid_sdk_use_pin,
                (dialog, id) -> listener.onFingerprintAuthenticationUsePinInstead()
        );

        // Cancel
        builder.setNegativeButton(R.string.mdid_sdk_cancel,
                (dialog, id) -> listener.onFingerprintAuthenticationCanceled());

        AlertDialog dialog = builder.create();
        // Taps outside the dialog cannot dismiss it without a listener call.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    private void getIssuer() {
        String issuerId = getArguments().getString(ARG_ISSUER_ID);
        ObviNorService obviNorService = ObviNorService.getInstance();
        // The issuer found here supplies the uid that onAuthenticated passes to generateOTP.
        issuer = obviNorService.getIssuerCacheRepository().getIssuer(issuerId);
    }

    /**
     * The calling activity or fragment must implement this interface
     * to handle fingerprint auth events
     */
    public interface FingerprintAuthenticationDialogListener {

        void onFingerprintAuthenticationCanceled();

        void onFingerprintAuthenticationUsePinInstead();

        void onFingerprintAuthenticationException(Exception exception);


        void onFingerprintAuthenticationSuccess(String otp);
    }
}
