package com.obvinor.obvinor_sdk.pin;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import org.simpleframework.xml.Root;

/**
 * BS answer to EnrollVerifyRequest; it carries only the base fields.
 */
@Root(name = "EnrollVerifyResponse")
public class EnrollVerifyResponse extends BaseResponse {
}
