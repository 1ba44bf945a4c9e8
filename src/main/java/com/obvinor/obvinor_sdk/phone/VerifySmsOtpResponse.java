package com.obvinor.obvinor_sdk.phone;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import org.simpleframework.xml.Root;

/**
 * DS answer to VerifySmsOtpRequest; it carries only the base fields.
 */
@Root(name = "VerifySmsOtpResponse")
public class VerifySmsOtpResponse extends BaseResponse {
}
