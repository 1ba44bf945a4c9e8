/*
 * Handles two push-related tasks: storing a refreshed token in shared preferences, and turning an
 * incoming push payload into a message fetch. handleObviNorMessage reads the ids from the payload,
 * looks up the issuer in the issuer cache, and hands a GetMessageOperation to the executor. The
 * executor then delivers the fetched messages to the caller's callback.
 */
package com.obvinor.obvinor_sdk.notification;

import com.obvinor.obvinor_sdk.Callback;
import com.obvinor.obvinor_sdk.message.GetMessageOperation;
import com.obvinor.obvinor_sdk.message.MDMessage;
import com.obvinor.obvinor_sdk.operation.OperationExecutor;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.repository.IssuerCacheRepository;
import com.obvinor.obvinor_sdk.repository.SharedPreferences;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class PushNotificationImpl implements PushNotification {
    private final IssuerCacheRepository issuerRepo;
    private final OperationExecutor executor;

    public PushNotificationImpl(IssuerCacheRepository issuerRepo, OperationExecutor executor) {
        this.issuerRepo = issuerRepo;
        this.executor = executor;
    }

    @Override
    public void updateToken(String refreshedToken) {
        SharedPreferences preferences = SharedPreferences.getInstance();
        preferences.setString(SharedPreferences.FCM_TOKEN, refreshedToken);
        // Storing the token and resetting TOKEN_SENT to false together record that the stored
        // token has not been sent yet.
        preferences.setBoolean(SharedPreferences.TOKEN_SENT, false);
    }

    @Override
    public void handleObviNorMessage(JSONObject jsonObject, String languageCode, Callback<List<MDMessage>> callback) {
        try {
            // Expects a payload shaped like {"authMessage": {"messageId": ..., "uid": ...}}. A
            // missing object or key throws JSONException, which goes to
            // callback.onUnhandledException, and then no operation is run.
            String messageId = jsonObject.getJSONObject("authMessage").getString("messageId");
            String uid = jsonObject.getJSONObject("authMessage").getString("uid");
            MDIssuer issuer = issuerRepo.getIssuer(uid);
            // execute throws IllegalStateException when the operation checker rejects the
            // operation, and this method does not catch it.
            executor.execute(new GetMessageOperation(issuer, languageCode, messageId), callback);
        } catch (JSONException e) {
            callback.onUnhandledException(e);
        }
    }
}
