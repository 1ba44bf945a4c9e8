/*
 * Registers an issuer through CreateIssuerOperation against the local server, then checks that an
 * X509KeyManagerImpl built for its uid finds a private key and a certificate chain whose first
 * subject is "CN=<uid>", and returns null for an unknown alias. The host is closed in finally so
 * the server and polling stop even when an assertion fails.
 */
package com.obvinor.obvinor_sdk.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obvinor.obvinor_sdk.SdkHost;
import com.obvinor.obvinor_sdk.registration.create.CreateIssuerOperation;
import com.obvinor.obvinor_sdk.registration.create.CreateIssuerResponse;

import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class X509KeyManagerImplTest {

    @Test
    public void presentsTheKeyAndCertificateThatRegistrationStored() throws Exception {
        SdkHost host = new SdkHost();
        try {
            CreateIssuerResponse created = (CreateIssuerResponse) host.run(new CreateIssuerOperation(host.context, "REG-TLS")).value();
            String uid = created.getIssuer().getUid();
            X509KeyManagerImpl keyManager = new X509KeyManagerImpl(uid);

            assertNotNull(keyManager.getPrivateKey(uid));
            X509Certificate[] chain = keyManager.getCertificateChain(uid);
            assertEquals("CN=" + uid, chain[0].getSubjectX500Principal().getName());
            assertNull(keyManager.getPrivateKey("unknown"));
        } finally {
            host.close();
        }
    }
}
