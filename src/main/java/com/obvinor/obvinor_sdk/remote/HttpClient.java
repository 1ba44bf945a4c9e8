/*
 * Sends one XML POST over OkHttp and returns the response bytes, or null when the call fails or
 * the status is not successful. The constructor fixes the TLS setup per instance: a client
 * certificate from the given alias when one is set, otherwise a SHA-256 pin for the host when a
 * hash is given, otherwise OkHttp's defaults. MessageHandlerImpl builds a new instance for each
 * URL it tries.
 */
package com.obvinor.obvinor_sdk.remote;

import android.text.TextUtils;

import com.obvinor.obvinor_sdk.common.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Objects;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class HttpClient {

    private static final MediaType XML = MediaType.parse("text/xml; charset=utf-8");
    private final OkHttpClient client;
    private static final Logger log = Logger.getLogger(HttpClient.class);

    HttpClient(String authCertAlias, String host, String urlHash) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // A non-empty alias wins over a hash: when both are given, only the client certificate is
        // used and no pin is applied.
        if ((urlHash != null) && TextUtils.isEmpty(authCertAlias)) {
            addCertificatePinningToBuilder(host, urlHash, builder);
        } else if (!TextUtils.isEmpty(authCertAlias)) {
            addClientCertificateToBuilder(Objects.requireNonNull(authCertAlias), builder);
        }
        client = builder.build();
    }

    private void addClientCertificateToBuilder(String authCertAlias, OkHttpClient.Builder builder) {
        // A null from either helper makes requireNonNull throw a NullPointerException below, so
        // construction fails instead of falling back to default TLS.
        X509TrustManager trustManager = getTrustManager();
        builder.sslSocketFactory(
                Objects.requireNonNull(getSslSocketFactory(authCertAlias)), Objects.requireNonNull(trustManager)
        );
    }

    private void addCertificatePinningToBuilder(String host, String urlHash, OkHttpClient.Builder builder) {
        // OkHttp pins take the form "sha256/" followed by the base64 SHA-256 hash of the
        // certificate's public key, so urlHash must be that bare base64 value.
        String untrustedLeafHash = "sha256/" + urlHash;
        CertificatePinner pinner = new CertificatePinner.Builder()
                .add(host, untrustedLeafHash)
                .build();
        builder.certificatePinner(pinner);
    }

    private X509TrustManager getTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted CAs.
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();
            // OkHttp needs exactly one X509TrustManager; any other result is thrown here, caught
            // below and turned into a null return.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (Exception e) {
            log.error("Error creating trust manager", e);
            return null;
        }
    }

    private SSLSocketFactory getSslSocketFactory(String authCertAlias) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Only key managers are supplied; the null trust manager argument leaves SSLContext on
            // its default trust, while X509KeyManagerImpl supplies the client certificate for the
            // alias.
            sslContext.init(
                    new KeyManager[]{new X509KeyManagerImpl(authCertAlias)}, null,
                    new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            log.error("Error creating SSL socket factory", e);
            return null;
        }
    }

    public ByteArrayInputStream execute(String url, String requestBody) {
        RequestBody body = RequestBody.create(XML, requestBody);
        // remove the contents between the <key> and </key>.
        String maskedBody = requestBody.replaceAll("(?<=<key>)(?s)(.*?)(?=</key>)", "*****");
        log.debug("HTTP request body: " + maskedBody);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // try-with-resources closes the response; the body is read fully into memory first so the
        // returned stream stays usable after the close.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                byte[] responseBytes = response.body().bytes();
                log.debug("HTTP response body: " + new String(responseBytes));
                return new ByteArrayInputStream(responseBytes);
            }
        } catch (IOException e) {
            log.error("Error executing HTTP call", e);
        }
        // Reached on a non-2xx status, a missing body or an IOException; MessageHandlerImpl treats
        // null as a cue to try the next URL.
        return null;
    }
}
