/*
 * The approve variant takes its whole body from ProcessMessageRequest; only the XML root name is
 * its own.
 */
package com.obvinor.obvinor_sdk.message;

import org.simpleframework.xml.Root;

@Root(name = "ApproveMessageRequest")
public class ApproveMessageRequest extends ProcessMessageRequest {
}
