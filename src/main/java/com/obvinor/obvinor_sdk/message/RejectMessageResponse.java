package com.obvinor.obvinor_sdk.message;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import org.simpleframework.xml.Root;

/**
 * BS answer to RejectMessageRequest; it carries only the base fields.
 */
@Root(name = "RejectMessageResponse")
public class RejectMessageResponse extends BaseResponse {
}
