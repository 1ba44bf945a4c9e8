package com.obvinor.obvinor_sdk.phone;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import org.simpleframework.xml.Root;

/**
 * DS answer to SignOutFromPushNotificationRequest; it carries only the base fields.
 */
@Root(name = "SignOutFromPushNotificationResponse")
public class SignOutFromPushNotificationResponse extends BaseResponse {
}
