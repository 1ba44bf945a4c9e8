package com.obvinor.obvinor_sdk.notification;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import org.simpleframework.xml.Root;

/**
 * DS answer to ActiveRequest; it carries only the base fields.
 */
@Root(name = "ActiveResponse")
public class ActiveResponse extends BaseResponse {
}
