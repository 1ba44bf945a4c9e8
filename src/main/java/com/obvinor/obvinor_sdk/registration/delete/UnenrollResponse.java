package com.obvinor.obvinor_sdk.registration.delete;

import com.obvinor.obvinor_sdk.remote.BaseResponse;

import org.simpleframework.xml.Root;

/**
 * BS answer to UnenrollRequest; it carries only the base fields.
 */
@Root(name = "UnenrollResponse")
public class UnenrollResponse extends BaseResponse {
}
