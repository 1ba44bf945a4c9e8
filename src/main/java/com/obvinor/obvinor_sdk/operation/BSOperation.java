/*
 * Base for operations tied to one issuer. runWithCallback wraps the subclass's doRun with callback
 * notifications, an optional delay and error reporting, and removes the issuer from the cache when
 * the server reports that the device is not enrolled. The executor calls setIssuerCacheRepository
 * before starting the run, because that cleanup path reads the repository.
 */
package com.obvinor.obvinor_sdk.operation;

import com.obvinor.obvinor_sdk.Callback;
import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.ErrorMessages;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;
import com.obvinor.obvinor_sdk.repository.IssuerCacheRepository;

public abstract class BSOperation extends Operation {
    private static final Logger log = Logger.getLogger(BSOperation.class);

    /**
     * The executor also reads this to choose the issuer's URLs for the message handler. A null
     * issuer gets no handler.
     */
    protected MDIssuer issuer;
    private IssuerCacheRepository issuerCacheRepository;

    public BSOperation(MDIssuer issuer) {
        this.issuer = issuer;
    }

    public void setIssuerCacheRepository(IssuerCacheRepository issuerCacheRepository) {
        this.issuerCacheRepository = issuerCacheRepository;
    }

    public MDIssuer getIssuer() {
        return issuer;
    }

    /**
     * Callbacks arrive in this order: serverCommStarting, then serverCommEnded, then exactly one
     * of onSuccess, onError or onUnhandledException. With a null callback the operation runs
     * without any notifications.
     */
    @Override
    public void runWithCallback(MessageHandler messageHandler, String serialNumber, Callback callback, int waitDuration) {
        try {
            log.info(getClass().getSimpleName());

            if (callback != null) {
                callback.serverCommStarting();
            }
            // waitDuration is in milliseconds, as Thread.sleep takes it. Zero or a negative value
            // skips the pause, and an interrupted sleep goes straight on to doRun.
            if (waitDuration > 0) {
                try {
                    Thread.sleep(waitDuration);
                } catch(Exception e) {};
            }

            Object result = doRun(messageHandler, serialNumber);

            if (callback != null) {
                callback.serverCommEnded();
                callback.onSuccess(result);
            }
        } catch (ObviNorException.ProtocolException me) {
            log.error(getClass().getSimpleName() + " failed", me);
            // When the error code equals DEVICE_NOT_ENROLLED_ERROR_CODE, the issuer is deleted
            // from the cache by its uid before the callback hears of the error, so a listener sees
            // the cache already updated.
            if (me.getECode().equals(ErrorMessages.DEVICE_NOT_ENROLLED_ERROR_CODE)) {
                issuerCacheRepository.deleteIssuer(issuer.getUid());
            }
            if (callback != null) {
                callback.serverCommEnded();
                callback.onError(me);
            }
        } catch (ObviNorException me) {
            log.error(getClass().getSimpleName() + " failed", me);

            if (callback != null) {
                callback.serverCommEnded();
                callback.onError(me);
            }
        }catch (Exception e) {
            // Runtime failures, such as a failed reply cast inside doRun, land here and go to
            // onUnhandledException instead of onError.
            log.error(getClass().getSimpleName() + " failed", e);

            if (callback != null) {
                callback.serverCommEnded();
                callback.onUnhandledException(e);
            }

        }

    }

    /**
     * The caller's assignment chooses the result type. runWithCallback holds the result as Object
     * and passes it to onSuccess unchanged.
     */
    protected abstract <OperationResult> OperationResult doRun(MessageHandler messageHandler, String serialNumber) throws ObviNorException;
}
