/*
 * Base for operations sent to the DS endpoints rather than to an issuer. runWithCallback runs the
 * subclass's doRun between serverCommStarting and serverCommEnded. It then routes the outcome to
 * onSuccess, to onError for ObviNorException, or to onUnhandledException for anything else. It
 * matches BSOperation except that it has no issuer and no cache cleanup.
 */
package com.obvinor.obvinor_sdk.operation;

import com.obvinor.obvinor_sdk.Callback;
import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.remote.MessageHandler;

public abstract class DSOperation extends Operation {
    private static final Logger log = Logger.getLogger(DSOperation.class);

    @Override
    public void runWithCallback(MessageHandler messageHandler, String serialNumber, Callback callback, int waitDuration) {
        try {
            log.info(getClass().getSimpleName());

            if (callback != null) {
                callback.serverCommStarting();
            }
            // A positive waitDuration pauses this thread for that many milliseconds before the
            // request, and an interrupt only ends the pause early.
            if (waitDuration > 0) {
                try {
                    Thread.sleep(waitDuration);
                } catch(Exception e) {};
            }
            Object result = doRun(messageHandler, serialNumber);

            if (callback != null) {
                // In every branch, serverCommEnded comes before the outcome callback.
                callback.serverCommEnded();
                callback.onSuccess(result);
            }
        } catch (ObviNorException me) {
            log.error(getClass().getSimpleName() + " failed", me);

            if (callback != null) {
                callback.serverCommEnded();
                callback.onError(me);
            }
        }catch (Exception e) {
            log.error(getClass().getSimpleName() + " failed", e);

            if (callback != null) {
                callback.serverCommEnded();
                callback.onUnhandledException(e);
            }

        }

    }

    protected abstract <T> T doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException;
}
