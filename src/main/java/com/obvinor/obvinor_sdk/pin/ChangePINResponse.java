package com.obvinor.obvinor_sdk.pin;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import org.simpleframework.xml.Root;

/**
 * BS answer to ChangePINRequest; it carries only the base fields.
 */
@Root(name = "ChangePINResponse")
public class ChangePINResponse extends BaseResponse {
}
