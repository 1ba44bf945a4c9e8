/*
 * Stores a registered phone number and a "registration skipped" flag through the SDK's preference
 * wrapper, as a process-wide singleton. A number counts as registered while the "phone_number"
 * string is non-null. Registering also sets the skipped flag and unregistering clears it, and each
 * is followed by synchronous listener callbacks.
 */
package com.obvinor.obvinor_sdk.repository;

import com.obvinor.obvinor_sdk.common.Logger;

class PhoneNumberRegistrationRepositoryImpl extends BaseObservableImpl<PhoneNumberRegistrationRepository.Listener> implements PhoneNumberRegistrationRepository {
    private static PhoneNumberRegistrationRepository instance;
    private static final Logger log = Logger.getLogger(PhoneNumberRegistrationRepositoryImpl.class);
    private final SharedPreferences sharedPreferences;

    private PhoneNumberRegistrationRepositoryImpl(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * The preferences passed on the first call are kept; later arguments are ignored.
     */
    public static PhoneNumberRegistrationRepository getInstance(SharedPreferences sharedPreferences) {
        if (instance == null) {
            instance = new PhoneNumberRegistrationRepositoryImpl(sharedPreferences);
        }
        return instance;
    }

    @Override
    public boolean isPhoneNumberRegistered() {
        return this.sharedPreferences.getString("phone_number", null) != null;
    }

    @Override
    public boolean isPhoneNumberRegistrationSkipped() {
        return this.sharedPreferences.getBoolean("is_phone_number_registration_skipped", false);
    }

    @Override
    public String getPhoneNumber() {
        return this.sharedPreferences.getString("phone_number", null);
    }

    @Override
    public void setPhoneNumber(String number) {
        this.sharedPreferences.setString("phone_number", number);
        // After a number is stored, the skipped flag also reads true.
        skipPhoneNumberRegistration(true);
        for (PhoneNumberRegistrationRepository.Listener listener : getListeners()) {
            listener.onPhoneNumberRegistered();
        }
    }

    @Override
    public void unregisterPhoneNumber(boolean isReset) {
        // Does nothing when no number is stored, so listeners never hear two unregistrations in a
        // row.
        if (isPhoneNumberRegistered()) {
            // Android preferences remove a key given a null value, so isPhoneNumberRegistered
            // becomes false.
            this.sharedPreferences.setString("phone_number", null);
            log.info("Unregistered phone number");
            skipPhoneNumberRegistration(false);
            for (PhoneNumberRegistrationRepository.Listener listener : getListeners()) {
                listener.onPhoneNumberUnregistered();
            }
        }
    }

    @Override
    public void skipPhoneNumberRegistration(boolean isSkipped) {
        this.sharedPreferences.setBoolean("is_phone_number_registration_skipped", isSkipped);
    }
}
