/*
 * Checks that ErrorMessages.getErrorMessage turns a server code and subcode into a
 * ProtocolException: a known code keeps both codes and gets its reason text with the message
 * "Error", while an unknown code is replaced by ERROR_UNKNOWN_ERROR with the reason "Unknown
 * error".
 */
package com.obvinor.obvinor_sdk.common;

import static org.junit.Assert.assertEquals;

import com.obvinor.obvinor_sdk.ObviNorException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {

    @Test
    public void knownServerCodeKeepsItsCodeAndReason() {
        // The cast fails the test with a ClassCastException if another exception type comes back.
        ObviNorException.ProtocolException e =
                (ObviNorException.ProtocolException) ErrorMessages.getErrorMessage("3", "7");
        assertEquals("3", e.getECode());
        assertEquals("7", e.getSubCode());
        assertEquals("Invalid Registration Code", e.getReason());
        assertEquals("Error", e.getMessage());
    }

    @Test
    public void unknownCodeBecomesUnknownError() {
        ObviNorException.ProtocolException e =
                (ObviNorException.ProtocolException) ErrorMessages.getErrorMessage("999", "0");
        assertEquals(ErrorMessages.ERROR_UNKNOWN_ERROR, e.getECode());
        assertEquals("Unknown error", e.getReason());
    }
}
