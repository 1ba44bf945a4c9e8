/*
 * Holds the texts and confirmation flag for one biometric prompt as an immutable value. Builder
 * takes the title and negative button text up front and lets subtitle, description and
 * confirmationRequired be set through chained calls. build() copies its current fields into a new
 * instance, so later Builder changes do not affect an instance that is already built.
 */
package com.obvinor.obvinor_sdk.biometric;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MdidBiometricPromptInfo {
    private final CharSequence title;
    private final CharSequence subtitle;
    private final CharSequence description;
    private final CharSequence negativeButtonText;
    /**
     * Handed to AndroidX as a hint to require an explicit confirm after a passive biometric match;
     * false unless set.
     */
    private final boolean confirmationRequired;

    private MdidBiometricPromptInfo(
            @NonNull Builder builder
            ) {
        this.confirmationRequired = builder.confirmationRequired;
        this.description = builder.description;
        this.negativeButtonText = builder.negativeButtonText;
        this.subtitle = builder.subtitle;
        this.title = builder.title;
    }

    public boolean isConfirmationRequired() {
        return confirmationRequired;
    }

    @Nullable
    public CharSequence getDescription() {
        return description;
    }

    @Nullable
    public CharSequence getNegativeButtonText() {
        return negativeButtonText;
    }

    @Nullable
    public CharSequence getSubtitle() {
        return subtitle;
    }

    @NonNull
    public CharSequence getTitle() {
        return title;
    }

    public static final class Builder {
        /**
         * Subtitle and description stay null unless set, and the prompt wrapper passes those nulls
         * on to AndroidX.
         */
        private CharSequence subtitle = null;
        private CharSequence description = null;
        private boolean confirmationRequired = false;
        private final CharSequence title;
        private final CharSequence negativeButtonText;

        /**
         * Both are required because the prompt wrapper always sets a title and a negative button
         * on the AndroidX prompt.
         */
        public Builder(@NonNull CharSequence title, @NonNull CharSequence negativeButtonText) {
            this.title = title;
            this.negativeButtonText = negativeButtonText;
        }

        public Builder confirmationRequired(boolean confirmationRequired) {
            this.confirmationRequired = confirmationRequired;
            return this;
        }

        public Builder description(@NonNull CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder subtitle(@NonNull CharSequence subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public MdidBiometricPromptInfo build() {
            return new MdidBiometricPromptInfo(this);
        }
    }
}
