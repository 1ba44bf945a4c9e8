/*
 * Tests the Logger's in-memory buffer, which createNewBuffer empties at the start of each test.
 * Lines read as a level letter, the logger's simple class name in brackets, and the message;
 * tail(n) gives the last n characters, or the whole buffer when n exceeds its length. The second
 * test checks that two threads writing at once lose no characters.
 */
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
        assertTrue(buffer.contains("java.lang.IllegalStateException: cause"));
        // tail(4) is the last four characters, and a count past the end returns the whole buffer
        // rather than throwing.
        assertEquals(buffer.substring(buffer.length() - 4), Logger.tail(4));
        assertEquals(buffer, Logger.tail(buffer.length() + 10));
    }

    @Test
    public void loggersOnTwoThreadsLoseNoLine() throws Exception {
        Logger.createNewBuffer();
        Thread[] threads = new Thread[2];
        for (int t = 0; t < threads.length; t++) {
            // Different classes give tags of different lengths, "[LoggerTest]" and "[Logger]", so
            // a line from each thread adds a known amount.
            Logger log = Logger.getLogger(t == 0 ? LoggerTest.class : Logger.class);
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 20000; i++) {
                    log.debug("x");
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        String expected = "D [LoggerTest]: x" + System.lineSeparator() + "D [Logger]: x" + System.lineSeparator();
        // Lines may interleave in any order, so only the total length is checked: with a
        // one-character separator the two lines are 18 + 14 = 32 characters, and 20000 × 32 =
        // 640000.
        assertEquals(20000 * expected.length(), Logger.getBuffer().length());
    }
}
