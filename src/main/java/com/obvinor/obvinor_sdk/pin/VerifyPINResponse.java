package com.obvinor.obvinor_sdk.pin;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import org.simpleframework.xml.Root;

/**
 * BS answer to VerifyPINRequest; it carries only the base fields.
 */
@Root(name = "VerifyPINResponse")
public class VerifyPINResponse extends BaseResponse {
}
