package com.obvinor.obvinor_sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void bufferKeepsLogLinesForTail() {
        Logger.createNewBuffer();
        Logger log = Logger.getLogger(LoggerTest.class);
        log.info("first");
        log.error("second", new IllegalStateException("cause"));

        String buffer = Logger.getBuffer().toString();
        assertTrue(buffer.startsWith("I [LoggerTest]: first"));
        assertTrue(buffer.contains("E [LoggerTest]: second"));
        assertEquals(buffer.substring(buffer.length() - 4), Logger.tail(4));
        assertEquals(buffer, Logger.tail(buffer.length() + 10));
    }
}
