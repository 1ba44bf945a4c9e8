/*
 * Each test builds its own SdkHost and closes it in a finally block, so a failed assertion still
 * releases it. One test checks that a missing licence stops service creation and leaves no
 * instance behind. The other fills the repositories with two registrations and a cached message,
 * then checks that resetAll empties all three stores.
 */
package com.obvinor.obvinor_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvinor.obvinor_sdk.message.GetMessageOperation;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObviNorServiceTest {

    @Test
    public void refusesToStartWithoutLicence() throws Exception {
        SdkHost host = new SdkHost();
        try {
            ConfigParameters configParameters = new ConfigParameters(host.context, "TestApp");
            configParameters.setApp2dsURL(host.server.getDsUrl(), null);
            // The DS URL is set, so the licence check is what fails here.
            ObviNorService.createInstance(host.context, configParameters);
            fail("started without a licence");
        } catch (ObviNorException.SDKException e) {
            assertEquals("License file not found", e.getMessage());
        } finally {
            host.close();
        }
        try {
            // The failed createInstance left no instance, so getInstance throws
            // IllegalArgumentException rather than returning one.
            ObviNorService.getInstance();
            fail("instance without a licence");
        } catch (IllegalArgumentException expected) {
            // createInstance never succeeded
        }
    }

    @Test
    public void resetAllClearsIssuersMessagesAndSerialNumber() throws Exception {
        SdkHost host = new SdkHost();
        try {
            MDIssuer issuer = host.enrollWithPin("RESET-1", "1234");
            host.server.queueMessage(issuer.getUid(), "Shop", "Pay 10 EUR");
            host.run(new GetMessageOperation(issuer, "en", null)).value();
            host.enrollWithPin("RESET-2", "1234");

            // serviceBehindLicence supplies a service instance, so resetAll runs against the same
            // repositories the enrollments filled.
            host.serviceBehindLicence().resetAll();

            assertFalse(RepositoryFactory.getIssuerRepository().hasIssuers());
            assertTrue(RepositoryFactory.getMessageRepository().getMessages().isEmpty());
            // The serial number is back to null, its value before any enrollment.
            assertNull(RepositoryFactory.getSettingsRepository().getSerialNumber());
        } finally {
            host.close();
        }
    }
}
