/*
 * The reject variant has the same body as ApproveMessageRequest under its own root name.
 */
package com.obvinor.obvinor_sdk.message;

import org.simpleframework.xml.Root;

@Root(name = "RejectMessageRequest")
public class RejectMessageRequest extends ProcessMessageRequest {
}
