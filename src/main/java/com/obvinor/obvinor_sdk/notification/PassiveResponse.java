package com.obvinor.obvinor_sdk.notification;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import org.simpleframework.xml.Root;

/**
 * DS answer to PassiveRequest; it carries only the base fields.
 */
@Root(name = "PassiveResponse")
public class PassiveResponse extends BaseResponse {
}
