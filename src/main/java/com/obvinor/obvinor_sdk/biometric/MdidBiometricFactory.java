/*
 * Builds the SDK's biometric objects on top of AndroidX. The manager only wraps
 * BiometricManager.from(context). Each prompt overload chains three objects: an adapter callback
 * holding the context, KeyStoreUtility, uid and caller callback; an AndroidX BiometricPrompt
 * attached to the given activity or fragment; and an AndroidXBiometricPrompt wrapper with a fresh
 * PromptInfo.Builder.
 */
package com.obvinor.obvinor_sdk.biometric;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvinor.obvinor_sdk.KeyStoreUtility;

public class MdidBiometricFactory {

    @NonNull
    public static MdidBiometricManager getMdidBiometricManager(@NonNull Context context) {
        return new AndroidXBiometricManager(BiometricManager.from(context));
    }

    @NonNull
    public static MdidBiometricPrompt getMdidBiometricPrompt(@NonNull Context context, @NonNull FragmentActivity activity, @NonNull KeyStoreUtility keyStoreUtility, @NonNull String uid, @NonNull MdidBiometricAuthenticationCallback callback){
        // The context goes only to the callback for payload generation, while the activity is what
        // hosts the prompt.
        AndroidXBiometricAuthenticationCallback androidXBiometricAuthenticationCallback =
                new AndroidXBiometricAuthenticationCallback(context, keyStoreUtility, uid, callback);

        BiometricPrompt biometricPrompt = new BiometricPrompt(activity, androidXBiometricAuthenticationCallback);

        return new AndroidXBiometricPrompt(biometricPrompt, new BiometricPrompt.PromptInfo.Builder());

    }

    @NonNull
    public static MdidBiometricPrompt getMdidBiometricPrompt(@NonNull Context context, @NonNull Fragment fragment, @NonNull KeyStoreUtility keyStoreUtility, @NonNull String uid, @NonNull MdidBiometricAuthenticationCallback callback){
        AndroidXBiometricAuthenticationCallback androidXBiometricAuthenticationCallback =
                new AndroidXBiometricAuthenticationCallback(context, keyStoreUtility, uid, callback);

        // Same wiring as the activity overload; only the host that the AndroidX prompt attaches to
        // differs.
        BiometricPrompt biometricPrompt = new BiometricPrompt(fragment, androidXBiometricAuthenticationCallback);

        return new AndroidXBiometricPrompt(biometricPrompt, new BiometricPrompt.PromptInfo.Builder());
    }
}
