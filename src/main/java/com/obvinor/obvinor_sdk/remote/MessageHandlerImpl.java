/*
 * Sends one request and returns its parsed response: sendAndReceiveMessage stamps the shared
 * BaseRequest fields, serializes the request into a MessageWrapper, then tries each configured URL
 * in order with a fresh HttpClient until one answers. The reply is deserialized, checked for a
 * non-zero eCode and matched to the request by clientTxId, with each failure raised as an
 * ObviNorException. Instances come only from Builder, and their configuration does not change
 * after build.
 */
package com.obvinor.obvinor_sdk.remote;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.ErrorMessages;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.common.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

class MessageHandlerImpl implements MessageHandler {
    private static final String MESSAGE_VERSION = "1.0";
    private static final Logger log = Logger.getLogger(MessageHandlerImpl.class);

    private String appId;
    private String authCertAlias;
    private String clientName;
    private String clientVersion;
    private String[] urls;
    private String[] urlHashes;

    private MessageHandlerImpl() {
        // Instances are created through the Builder
    }

    @Override
    public Message sendAndReceiveMessage(Message message) throws ObviNorException {
        // The message passed in must extend BaseRequest; any other type fails this cast with a
        // ClassCastException.
        BaseRequest req = (BaseRequest) message;
        // Done once before the loop, so every URL attempt carries the same clientTxId and
        // timestamp.
        initBaseRequest(req);
        Message response = null;
        if (urls != null) {
            for (int i = 0; i < urls.length; i++) {
                String url = urls[i];
                log.debug("Using URL (" + (i + 1) + "/" + urls.length + ") [" + url + "].");
                ByteArrayOutputStream header = new ByteArrayOutputStream();
                // Serialized afresh for each attempt, although the request itself does not change
                // between attempts.
                sendMessageImpl(header, message);
                // If the URL does not parse, host stays null and is handed to HttpClient as is.
                String host = null;
                try {
                    URI uri = new URI(url);
                    host = uri.getHost();
                } catch (URISyntaxException e) {
                    log.error("Error getting hostname", e);
                }
                String urlHash = null;
                if (urlHashes != null) {
                    // Indexed in step with urls, so a non-null urlHashes must be at least as long
                    // as urls or this throws ArrayIndexOutOfBoundsException.
                    urlHash = urlHashes[i];
                }
                HttpClient httpClient = new HttpClient(authCertAlias, host, urlHash);
                ByteArrayInputStream ret = httpClient.execute(url, new String(header.toByteArray()));
                // A null result moves on to the next URL; the first non-null body ends the loop,
                // and a body that fails to parse throws without trying the remaining URLs.
                if (ret != null) {
                    response = deserializeResponse(ret);
                    break;
                }
            }
        }
        // Covers a null urls array, every URL failing, and a parsed message that is not a
        // response: each becomes a network error with sub-code "0".
        if (!(response instanceof BaseResponse)) {
            throw ErrorMessages.getErrorMessage(ErrorMessages.ERROR_NETWORK_ERROR, "0");
        }
        BaseResponse baseResponse = (BaseResponse) response;
        // Server errors are checked before the clientTxId match, so an error reply is reported
        // even if its clientTxId differs.
        checkBaseResponse(baseResponse);
        if (!req.getClientTxId().equals(baseResponse.getClientTxId())) {
            log.error("Invalid clientTxId");
            throw ErrorMessages.getErrorMessage(ErrorMessages.ERROR_INVALID_MESSAGE_FROM_SERVER, "0");
        }
        return response;
    }

    private void checkBaseResponse(BaseResponse response) throws ObviNorException {
        int eCode = response.getECode();
        String eDescription = response.getEDescription();
        int subCode = response.getSubCode();
        StringBuilder strBuilder = new StringBuilder();

        // eCode 0 returns quietly; otherwise, for eCode 5 and subCode 2 the log reads "Response
        // indicates error eCode [5] eDescription [...] subCode [2]" and getErrorMessage("5", "2")
        // is thrown. An absent eDescription still shows as empty brackets, since it defaults to
        // "".
        if (eCode == 0) {
            strBuilder.append("Response ok.");
            log.info(strBuilder.toString());
            return;
        }
        strBuilder.append("Response indicates error");
        strBuilder.append(" eCode [" + eCode + "]");
        if (eDescription != null) {
            strBuilder.append(" eDescription [" + eDescription + "]");
        }

        strBuilder.append(" subCode [" + subCode + "]");

        log.info(strBuilder.toString());
        throw ErrorMessages.getErrorMessage(String.valueOf(eCode), String.valueOf(subCode));
    }

    private void sendMessageImpl(OutputStream outputStream, Message message) throws ObviNorException {
        try {
            MessageWrapper wrapper = new MessageWrapper();
            wrapper.setVersion(message.getVersion());
            wrapper.setMessage(message);
            Serializer serializer = new Persister();
            // Writes a Message root with the request as its child element, named from
            // MessageWrapper's entry list; any serializer error becomes an SDKException.
            serializer.write(wrapper, outputStream);
        } catch (Exception e) {
            throw new ObviNorException.SDKException("Message send failed", e);
        }
    }

    private Message deserializeResponse(InputStream inputStream) throws ObviNorException {
        try {
            Serializer serializer = new Persister();
            // Non-strict read, so elements and attributes with no matching field are skipped
            // instead of failing the parse.
            MessageWrapper wrapper = serializer.read(MessageWrapper.class, new InputStreamReader(inputStream), false);
            // Takes the first child only; a wrapper with no recognised child throws here and is
            // reported as a deserialize failure.
            Message message = (Message) wrapper.getMessages().get(0);
            // BaseResponse marks its version transient, so the wrapper attribute is the only
            // source of it.
            message.setVersion(wrapper.getVersion());
            return message;
        } catch (Exception e) {
            throw new ObviNorException.SDKException("Deserialize response failed", e);
        }
    }

    private void initBaseRequest(BaseRequest req) {
        req.setVersion(MESSAGE_VERSION);
        req.setAppId(appId);
        req.setClientDetail(Util.getDeviceDetail());
        req.setClientTxId(UUID.randomUUID().toString());
        // Set directly instead of through setDebugMsg so any earlier text is replaced by the
        // timestamp rather than appended to.
        req.debugMsg = "" + System.currentTimeMillis();
        req.setClientName(clientName);
        req.setClientVersion(clientVersion);
    }

    /**
     * Plain setters with no checks; build stores the urls and urlHashes arrays by reference, so
     * later changes to the caller's arrays are seen by the handler.
     */
    static class Builder {
        private String appId;
        private String authCertAlias;
        private String clientName;
        private String clientVersion;
        private String[] urls;
        private String[] urlHashes;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder authCertAlias(String authCertAlias) {
            this.authCertAlias = authCertAlias;
            return this;
        }

        public Builder clientName(String clientName) {
            this.clientName = clientName;
            return this;
        }

        public Builder clientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public Builder urls(String[] urls) {
            this.urls = urls;
            return this;
        }

        public Builder urlHashes(String[] urlHashes) {
            this.urlHashes = urlHashes;
            return this;
        }

        public MessageHandler build() {
            MessageHandlerImpl messageHandler = new MessageHandlerImpl();
            messageHandler.appId = this.appId;
            messageHandler.authCertAlias = this.authCertAlias;
            messageHandler.clientName = this.clientName;
            messageHandler.clientVersion = this.clientVersion;
            messageHandler.urls = this.urls;
            messageHandler.urlHashes = this.urlHashes;
            return messageHandler;
        }
    }
}
