package com.obvinor.obvinor_sdk.notification;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import org.simpleframework.xml.Root;

/**
 * DS answer to UpdateFcmTokenRequest; it carries only the base fields.
 */
@Root(name = "UpdateFcmTokenResponse")
public class UpdateFcmTokenResponse extends BaseResponse {
}
