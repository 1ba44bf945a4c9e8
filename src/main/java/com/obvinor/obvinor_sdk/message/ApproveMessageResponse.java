package com.obvinor.obvinor_sdk.message;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import org.simpleframework.xml.Root;

/**
 * BS answer to ApproveMessageRequest; it carries only the base fields.
 */
@Root(name = "ApproveMessageResponse")
public class ApproveMessageResponse extends BaseResponse {
}
