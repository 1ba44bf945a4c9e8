/*
 * Builds, for each test, the SDK's operation executor, push notification handler and polling
 * service over freshly reset singletons, with a local auth server from AuthServerStandIn.start(0)
 * and an AndroidKeyStore provider registered in the JVM. Tests call run to execute an Operation
 * and block on an Outcome until a result, an error or an unhandled exception arrives, and
 * enrollWithPin chains two such runs. The constructor must call resetSingletons before
 * RepositoryFactory.initialize, so the repositories bind to this test's context. close stops
 * polling and then the server, and serviceBehindLicence makes an ObviNorService without running
 * its constructor.
 */
package com.obvinor.obvinor_sdk;

import android.content.Context;

import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.notification.PushNotification;
import com.obvinor.obvinor_sdk.notification.PushNotificationFactory;
import com.obvinor.obvinor_sdk.operation.Operation;
import com.obvinor.obvinor_sdk.operation.OperationChecker;
import com.obvinor.obvinor_sdk.operation.OperationExecutor;
import com.obvinor.obvinor_sdk.operation.OperationExecutorFactory;
import com.obvinor.obvinor_sdk.pin.CreatePINOperation;
import com.obvinor.obvinor_sdk.polling.PollingService;
import com.obvinor.obvinor_sdk.polling.PollingServiceFactory;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.registration.create.CreateIssuerOperation;
import com.obvinor.obvinor_sdk.registration.create.CreateIssuerResponse;
import com.obvinor.obvinor_sdk.remote.MessageHandlerFactory;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;

import java.lang.reflect.Field;
import java.security.Security;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import standin.keystore.AndroidKeyStoreProvider;
import standin.server.AuthServerStandIn;

/**
 * The host app's part in tests: the keystore stand-in installed, the server stand-in on loopback,
 * and, behind the licence check, what ObviNorService's constructor wires.
 */
public final class SdkHost {
    /**
     * Robolectric's application, shared by every object this host builds and by the tests that
     * read host.context.
     */
    public final Context context = RuntimeEnvironment.getApplication();
    public final AuthServerStandIn server;
    public final OperationExecutor executor;
    public final PushNotification push;
    public final PollingService polling;

    /**
     * Reset comes first so that no repository or service kept from an earlier test survives into
     * this one.
     */
    public SdkHost() throws Exception {
        resetSingletons();
        // The provider is added only when none named AndroidKeyStore is registered, so a JVM
        // running many tests keeps a single one.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        server = AuthServerStandIn.start(0);
        ConfigParameters configParameters = new ConfigParameters(context, "TestApp");
        // Points the SDK at the local server's DS URL.
        configParameters.setApp2dsURL(server.getDsUrl(), null);
        configParameters.setProgressWaitDuration(0);
        // The message handler factory gets a copy of the settings, while the repositories are
        // initialized from the original's client name and version code.
        ConfigParameters parameters = new ConfigParameters(context, configParameters.getClientName());
        parameters.copy(configParameters);
        // Must run before the RepositoryFactory getters used below, which read what initialize set
        // up.
        RepositoryFactory.initialize(context, configParameters.getClientName(), configParameters.getAppVersionCode());
        executor = new OperationExecutorFactory(new MessageHandlerFactory(parameters),
                new OperationChecker(BuildConfig.FEATURE_PHONE_REGISTRATION_ENABLED),
                RepositoryFactory.getSettingsRepository(), new KeyStoreUtilityCore(),
                RepositoryFactory.getIssuerRepository()).getOperationExecutor();
        // Push handling and polling share this executor and the same issuer repository, so issuers
        // enrolled through run are the ones they see.
        push = new PushNotificationFactory(RepositoryFactory.getIssuerRepository(), executor).getPushNotification();
        polling = PollingServiceFactory.getInstance(context, executor, Locale.getDefault().getDisplayLanguage(),
                RepositoryFactory.getIssuerRepository());
    }

    /**
     * Blocks the calling thread until the callback fires or 30 seconds pass, and returns the
     * Outcome even on failure; only value() turns a failure into an AssertionError.
     */
    public Outcome run(Operation operation) throws InterruptedException {
        Outcome outcome = new Outcome();
        executor.execute(operation, outcome);
        outcome.await();
        return outcome;
    }

    /** Registers a new issuer and creates its PIN; returns the saved issuer. */
    public MDIssuer enrollWithPin(String registrationCode, String pin) throws InterruptedException {
        // value() throws if registration failed, so a failed registration stops here before any
        // PIN is created.
        CreateIssuerResponse created = (CreateIssuerResponse) run(new CreateIssuerOperation(context, registrationCode)).value();
        MDIssuer issuer = created.getIssuer();
        // PIN creation needs the transaction id from the registration response and the same
        // registration code; its result is discarded and value() is called only to fail on error.
        run(new CreatePINOperation(issuer, registrationCode, pin, created.getTxId(), context)).value();
        return issuer;
    }

    public String otp(MDIssuer issuer, String pin) throws Exception {
        // The PIN is passed and the method is AuthMethod.PIN; the fingerprint tests call the same
        // method with a null PIN and AuthMethod.FP.
        return new KeyStoreUtilityCore().generateOTP(context, pin, issuer.getUid(), AuthMethod.PIN, null);
    }

    /**
     * An ObviNorService made by test-only means and set as the instance getInstance() returns: the
     * licence check in its constructor stays in force for every other caller.
     */
    public ObviNorService serviceBehindLicence() throws Exception {
        // allocateInstance creates the object without running any constructor, so every instance
        // field keeps its default value until set here; only context is filled in.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        ObviNorService service = (ObviNorService) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, ObviNorService.class);
        Field contextField = ObviNorService.class.getDeclaredField("context");
        contextField.setAccessible(true);
        contextField.set(service, context);
        // Setting the static INSTANCE makes getInstance() return this object until resetSingletons
        // clears it for the next test.
        Field instance = ObviNorService.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, service);
        return service;
    }

    public void close() {
        // The polling thread is stopped before the server it polls.
        polling.stop();
        server.stop();
    }

    /** The SDK's singletons keep the first context they get; each test starts afresh. */
    public static void resetSingletons() throws Exception {
        // Each pair names a class and one of its static fields; every field is set to null through
        // reflection, and a missing class or field throws, failing the test setup.
        String repository = "com.obvinor.obvinor_sdk.repository.";
        String[][] fields = {{repository + "RepositoryFactory", "INSTANCE"}, {repository + "RepositoryFactory", "settingsRepo"},
                {repository + "RepositoryFactory", "smsCacheStorage"}, {repository + "XmlCache", "instance"},
                {repository + "XmlCache", "cacheStorage"}, {repository + "IssuerCacheRepositoryImpl", "instance"},
                {repository + "PhoneNumberRegistrationRepositoryImpl", "instance"}, {repository + "SharedPreferences", "instance"},
                {"com.obvinor.obvinor_sdk.ObviNorService", "INSTANCE"}};
        for (String[] field : fields) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** A callback that waits for the operation's outcome. */
    public static final class Outcome implements Callback<Object> {
        /**
         * Count of one: the first callback releases await, and later callbacks only overwrite the
         * fields.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the callbacks may run on the executor's thread while the test thread
         * reads these fields.
         */
        public volatile Object value;
        public volatile ObviNorException error;
        public volatile Exception unhandled;

        public void await() throws InterruptedException {
            // Times out after 30 seconds with an AssertionError instead of hanging the test run.
            if (!done.await(30, TimeUnit.SECONDS)) {
                throw new AssertionError("operation did not finish");
            }
        }

        /** The success value; fails with the error when the operation did not succeed. */
        public Object value() {
            // When both are set the ObviNorException is the reported cause; a success with a null
            // result returns null.
            if (error != null || unhandled != null) {
                throw new AssertionError("operation failed", error != null ? error : unhandled);
            }
            return value;
        }

        /**
         * The server-communication hooks carry no outcome and are ignored.
         */
        @Override
        public void serverCommStarting() {
        }

        @Override
        public void serverCommEnded() {
        }

        @Override
        public void onSuccess(Object result) {
            value = result;
            done.countDown();
        }

        @Override
        public void onError(ObviNorException e) {
            error = e;
            done.countDown();
        }

        @Override
        public void onUnhandledException(Exception e) {
            unhandled = e;
            done.countDown();
        }
    }
}
