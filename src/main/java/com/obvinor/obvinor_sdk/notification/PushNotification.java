package com.obvinor.obvinor_sdk.notification;

import com.obvinor.obvinor_sdk.Callback;
import com.obvinor.obvinor_sdk.message.MDMessage;

import java.util.List;

import org.json.JSONObject;

/**
 * Receives push tokens and push messages from the app's messaging service.
 */
public interface PushNotification {
    void updateToken(String refreshedToken);

    void handleObviNorMessage(JSONObject jsonObject, String languageCode, Callback<List<MDMessage>> callback);
}
