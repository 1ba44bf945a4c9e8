/*
 * Per-class loggers that write each message both to Android's log and to one static in-memory text
 * buffer shared by every logger. Each message is formatted once, with any stack trace, and sent to
 * Log under the full class name. It is then appended to the buffer with a level letter and the
 * short class name. The buffer is trimmed from the front once it reaches its cap. tail reads the
 * newest characters under the same class lock that appends use.
 */
package com.obvinor.obvinor_sdk.common;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

@Deprecated
public abstract class Logger {
    /**
     * isEnabled returns this constant; the logging methods below do not consult it and always
     * write.
     */
    private static final boolean DEBUG = false;
    /**
     * Counted in characters. Trimming starts only once the length reaches this value, and each
     * append then removes as many leading characters as the new line has. At length 1,000,000, a
     * 120-character line deletes the first 120 and the length stays 1,000,000.
     */
    private static final int MAX_BUFFER_SIZE = 1000000;
    /**
     * Shared by every LoggerImpl instance; createNewBuffer swaps in a new builder.
     */
    private static StringBuilder buffer = new StringBuilder();

    /**
     * Returns Logger for given class.
     */
    public static Logger getLogger(Class clazz) {
        // Each call makes a new instance, so loggers are not cached; the full class name becomes
        // the Android log tag.
        return new LoggerImpl(clazz.getName());
    }

    public abstract boolean isEnabled();

    public abstract void debug(String line);

    public abstract void debug(String line, Throwable t);

    public abstract void info(String line);

    public abstract void info(String line, Throwable t);

    public abstract void warn(String line);

    public abstract void warn(String line, Throwable t);

    public abstract void error(String line);

    public abstract void error(String line, Throwable t);

    /**
     * Returns the live builder itself, so reads through it do not take the LoggerImpl lock that
     * appends hold.
     */
    public static StringBuilder getBuffer() {
        return buffer;
    }

    /**
     * With a buffer of length 50, count 20 returns characters 30 to 49, and count 80 returns all
     * 50. A negative count makes the start index pass the end, which substring rejects with an
     * exception.
     */
    public static String tail(int count) {
        // The lock of LoggerImpl.appendToBuffer, so no logger shortens the buffer in between.
        synchronized (LoggerImpl.class) {
            int len = buffer.length();
            if (len > count) {
                return buffer.substring(len - count);
            } else {
                return buffer.toString();
            }
        }
    }

    /**
     * Later appends and tail calls use the new builder; the old one is left as it was, not
     * cleared.
     */
    public static void createNewBuffer() {
        buffer = new StringBuilder();
    }


    protected static class LoggerImpl extends Logger {
        protected String name;

        protected LoggerImpl(String name) {
            this.name = name;
        }

        /**
         * Static synchronized locks LoggerImpl.class, the same monitor tail uses, so trimming and
         * appending happen as one step.
         */
        private static synchronized void appendToBuffer(String line) {
            if (buffer.length() >= MAX_BUFFER_SIZE) {
                // Deletes at most the whole current buffer, so a line longer than the buffer
                // leaves it empty before the append.
                buffer.delete(0, Math.min(line.length(), buffer.length()));
            }
            buffer.append(line);
        }

        @Override
        public boolean isEnabled() {
            return DEBUG;
        }

        @Override
        public void debug(String line) {
            debug(line, null);
        }

        @Override
        public void debug(String line, Throwable t) {
            String logString = createLogString(line, t);
            Log.d(name, logString);
            // Buffered entries look like "D [Foo]: text" followed by the line separator that
            // createLogString adds.
            appendToBuffer("D [" + getShortName() + "]: " + logString);
        }

        @Override
        public void info(String line) {
            info(line, null);
        }

        @Override
        public void info(String line, Throwable t) {
            String logString = createLogString(line, t);
            Log.i(name, logString);
            appendToBuffer("I [" + getShortName() + "]: " + logString);
        }

        @Override
        public void warn(String line) {
            warn(line, null);
        }

        @Override
        public void warn(String line, Throwable t) {
            String logString = createLogString(line, t);
            Log.w(name, logString);
            appendToBuffer("W [" + getShortName() + "]: " + logString);
        }

        @Override
        public void error(String line) {
            error(line, null);
        }

        @Override
        public void error(String line, Throwable t) {
            String logString = createLogString(line, t);
            Log.e(name, logString);
            appendToBuffer("E [" + getShortName() + "]: " + logString);
        }

        private String getShortName() {
            // "com.obvinor.Foo" gives "Foo"; a name without dots is returned whole.
            final int index = name.lastIndexOf(".");
            if (index < 0) {
                return name;
            }
            return name.substring(index + 1);
        }

        /**
         * println appends the line separator, so each buffered entry ends with one, and "" + line
         * turns a null line into "null". A given Throwable follows with its stack trace. Every Java
         * platform must support UTF-8, so the empty fallback result is not expected.
         */
        private String createLogString(String line, Throwable t) {
            String result = "";
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                PrintStream consoleStream = new PrintStream(os, true, "utf-8");
                consoleStream.println("" + line);
                if (t != null) {
                    t.printStackTrace(consoleStream);
                }
                result = new String(os.toByteArray(), StandardCharsets.UTF_8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
