package com.obvinor.obvinor_sdk.registration.change;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import org.simpleframework.xml.Root;

/**
 * BS answer to EnrollCommitChangeRequest; it carries only the base fields.
 */
@Root(name = "EnrollCommitChangeResponse")
public class EnrollCommitChangeResponse extends BaseResponse {
}
