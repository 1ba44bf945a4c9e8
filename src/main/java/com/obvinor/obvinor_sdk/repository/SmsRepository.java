/*
 * Contract for storing SMS entries by id. Each data operation can throw a checked exception, and
 * listeners receive a list of Sms on change.
 */
package com.obvinor.obvinor_sdk.repository;

import java.util.List;

public interface SmsRepository {

    public interface Listener {
        void onSmsListChanged(List<Sms> list);
    }

    List<Sms> getAllSms() throws Exception;

    Sms getSms(String smsId) throws Exception;

    void registerListener(Listener listener);

    void removeSms(String smsId) throws Exception;

    void saveSms(Sms sms) throws Exception;

    void unregisterListener(Listener listener);
}
