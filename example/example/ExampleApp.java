/*
 * Runs the SDK from start to finish inside a Robolectric test. It starts a local server, adds a
 * keystore provider and points the configuration at a DS URL. It then builds an OperationExecutor
 * by hand and runs issuer registration, PIN creation and OTP generation in that order. Each step
 * goes through run, which blocks until the operation's callback ends it, so no step starts before
 * the previous one has answered. The registration response supplies the issuer and transaction id
 * for the two later steps, and those steps are skipped if registration returned nothing.
 */
package example;

import android.content.Context;

import com.obvinor.obvinor_sdk.BuildConfig;
import com.obvinor.obvinor_sdk.Callback;
import com.obvinor.obvinor_sdk.ConfigParameters;
import com.obvinor.obvinor_sdk.KeyStoreUtilityCore;
import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.ObviNorService;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.operation.Operation;
import com.obvinor.obvinor_sdk.operation.OperationChecker;
import com.obvinor.obvinor_sdk.operation.OperationExecutor;
import com.obvinor.obvinor_sdk.operation.OperationExecutorFactory;
import com.obvinor.obvinor_sdk.otp.GenerateOTPOperation;
import com.obvinor.obvinor_sdk.pin.CreatePINOperation;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.registration.create.CreateIssuerOperation;
import com.obvinor.obvinor_sdk.registration.create.CreateIssuerResponse;
import com.obvinor.obvinor_sdk.remote.MessageHandlerFactory;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;

import java.security.Security;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.keystore.AndroidKeyStoreProvider;
import standin.server.AuthServerStandIn;

/**
 * What a host app does with the SDK, with Robolectric as the Android host:
 * mvn -q -Pexample test -Dexample.code=REG-1 [-Dexample.dsUrl=http://127.0.0.1:8080/ds]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        // Robolectric's application context serves as the Android Context that the SDK's
        // constructors and repositories expect.
        Context context = RuntimeEnvironment.getApplication();
        // The host's part: the servers and the phone's keystore.
        AuthServerStandIn server = AuthServerStandIn.start(0);
        // Adds the provider to the JCA list before any operation below runs, so keystore lookups
        // made during the steps can reach it.
        Security.addProvider(new AndroidKeyStoreProvider());
        String dsUrl = System.getProperty("example.dsUrl", "");
        String registrationCode = System.getProperty("example.code", "EXAMPLE-1");

        ConfigParameters configParameters = new ConfigParameters(context, "ExampleApp");
        configParameters.setApp2dsURL(dsUrl.isEmpty() ? server.getDsUrl() : dsUrl, null);
        // A failed createInstance is only printed, and execution goes on with the executor wired
        // by hand below, so the example works without a licence.
        try {
            ObviNorService.createInstance(context, configParameters);
        } catch (ObviNorException e) {
            System.out.println("createInstance: " + e.getMessage() + " (no licence ships with this example)");
        }

        // Behind the licence: what ObviNorService's constructor wires.
        ConfigParameters parameters = new ConfigParameters(context, configParameters.getClientName());
        parameters.copy(configParameters);
        RepositoryFactory.initialize(context, configParameters.getClientName(), configParameters.getAppVersionCode());
        OperationExecutor executor = new OperationExecutorFactory(new MessageHandlerFactory(parameters),
                new OperationChecker(BuildConfig.FEATURE_PHONE_REGISTRATION_ENABLED),
                RepositoryFactory.getSettingsRepository(), new KeyStoreUtilityCore(),
                RepositoryFactory.getIssuerRepository()).getOperationExecutor();

        // run returns null when the step fails, and then the cast yields null, so created is null
        // whenever registration did not succeed.
        CreateIssuerResponse created = (CreateIssuerResponse) run(executor, "register issuer with code '" + registrationCode + "'",
                new CreateIssuerOperation(context, registrationCode));
        if (created != null) {
            MDIssuer issuer = created.getIssuer();
            System.out.println("  uid " + issuer.getUid() + ", BS " + issuer.getUrls());
            run(executor, "create PIN", new CreatePINOperation(issuer, registrationCode, "1234", created.getTxId(), context));
            run(executor, "generate OTP", new GenerateOTPOperation(issuer, "1234", AuthMethod.PIN, null, context));
        }
        // Prints whatever the issuer cache holds, whether or not the steps above succeeded.
        for (MDIssuer cached : RepositoryFactory.getIssuerRepository().getIssuers()) {
            System.out.println("cached issuer: " + cached.getName() + " / " + cached.getAlias() + " / " + cached.getUid());
        }
        server.stop();
    }

    /** Runs the operation, waits for its callback and prints what it returned. */
    private static Object run(OperationExecutor executor, final String step, Operation operation) throws InterruptedException {
        // The one-element array lets the anonymous callback hand the result back out, and the
        // latch with a count of 1 is released by whichever terminal callback fires first.
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        executor.execute(operation, new Callback<Object>() {
            // Progress notifications are ignored and never count down the latch.
            @Override
            public void serverCommStarting() {
            }

            @Override
            public void serverCommEnded() {
            }

            @Override
            public void onSuccess(Object value) {
                // A registration result prints only its txId, and any other value prints through
                // string concatenation.
                System.out.println(step + ": " + (value instanceof CreateIssuerResponse ? "txId " + ((CreateIssuerResponse) value).getTxId() : value));
                result[0] = value;
                done.countDown();
            }

            @Override
            public void onError(ObviNorException error) {
                System.out.println(step + " failed: " + error.getMessage() + " (" + error.getReason() + ")");
                done.countDown();
            }

            @Override
            public void onUnhandledException(Exception ex) {
                System.out.println(step + " failed: " + ex);
                done.countDown();
            }
        });
        // Blocks without a timeout until onSuccess, onError or onUnhandledException counts the
        // latch down.
        done.await();
        // Still null after onError or onUnhandledException, because only onSuccess stores a value.
        return result[0];
    }
}
