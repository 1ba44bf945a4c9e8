/*
 * Supplies one client certificate and its private key to a TLS handshake from the Android key
 * store, always answering with the alias passed to the constructor. Client alias selection ignores
 * key type, issuers and socket. The chain and key lookups then build the real entry names from
 * that alias, "tls_trusted_" + alias for the certificate and "tls_" + alias for the key, so both
 * entries must exist under those names. The server-side methods return null, so the manager only
 * takes part as a TLS client.
 */
package com.obvinor.obvinor_sdk.remote;

import com.obvinor.obvinor_sdk.common.Logger;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

class X509KeyManagerImpl implements X509KeyManager {
    private static final Logger log = Logger.getLogger(X509KeyManagerImpl.class);
    private final String certificateAlias;

    X509KeyManagerImpl(String dataEncryptionCertificateAlias) {
        this.certificateAlias = dataEncryptionCertificateAlias;
    }

    @Override // javax.net.ssl.X509KeyManager
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return new String[]{this.certificateAlias};
    }

    @Override // javax.net.ssl.X509KeyManager
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        return this.certificateAlias;
    }

    @Override // javax.net.ssl.X509KeyManager
    public X509Certificate[] getCertificateChain(String alias) {
        log.debug("getCertificateChain");
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // load(null) initializes the Android key store without an input stream; without it
            // getCertificate throws KeyStoreException.
            ks.load(null);
            Certificate certEntry = ks.getCertificate("tls_trusted_" + alias);
            // The chain has exactly one element. A cast failure goes to the catch below, and the
            // handshake then gets an empty chain.
            return new X509Certificate[]{(X509Certificate) certEntry};
        } catch (Exception e) {
            log.error("HTTPSClient getCertificateChain failed", e);
            return new X509Certificate[0];
        }
    }

    @Override // javax.net.ssl.X509KeyManager
    public PrivateKey getPrivateKey(String alias) {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            // A null protection parameter reads the entry without a password. If there is no
            // entry, or it is not a PrivateKeyEntry, the cast or getPrivateKey throws, and the
            // catch returns null.
            KeyStore.Entry keyEntry = ks.getEntry("tls_" + alias, null);
            return ((KeyStore.PrivateKeyEntry) keyEntry).getPrivateKey();
        } catch (Exception e) {
            log.error("HTTPSClient getPrivateKey failed", e);
            return null;
        }
    }

    @Override // javax.net.ssl.X509KeyManager
    public String chooseServerAlias(String s, Principal[] principals, Socket socket) {
        return null;
    }

    @Override // javax.net.ssl.X509KeyManager
    public String[] getServerAliases(String s, Principal[] principals) {
        return null;
    }
}
