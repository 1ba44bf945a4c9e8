package com.obvinor.obvinor_sdk.repository;

/**
 * The phone number registered for this device, and whether the user skipped registering one.
 */
public interface PhoneNumberRegistrationRepository extends BaseObservable<PhoneNumberRegistrationRepository.Listener> {

    interface Listener {
        void onPhoneNumberRegistered();

        void onPhoneNumberUnregistered();
    }

    boolean isPhoneNumberRegistered();

    boolean isPhoneNumberRegistrationSkipped();

    String getPhoneNumber();

    void setPhoneNumber(String number);

    void unregisterPhoneNumber(boolean isReset);

    void skipPhoneNumberRegistration(boolean isSkipped);
}
