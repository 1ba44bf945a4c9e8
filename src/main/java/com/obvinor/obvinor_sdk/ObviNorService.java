/*
 * Process-wide entry point that wires the SDK together once. A static block registers the
 * SpongyCastle provider, createInstance builds the single instance and getInstance hands it out
 * afterward. The constructor initializes RepositoryFactory first, then builds the executor
 * factory, license manager, push notification factory and polling service, all sharing one
 * OperationExecutor and the issuer repository. Later calls route operations to that executor,
 * expose repositories and create biometric helpers, each given a new KeyStoreUtilityCore.
 */
package com.obvinor.obvinor_sdk;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvinor.obvinor_sdk.biometric.MdidBiometricAuthenticationCallback;
import com.obvinor.obvinor_sdk.biometric.MdidBiometricFactory;
import com.obvinor.obvinor_sdk.biometric.MdidBiometricManager;
import com.obvinor.obvinor_sdk.biometric.MdidBiometricPrompt;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.fingerprint.FingerprintAuthenticationDialogFragment;
import com.obvinor.obvinor_sdk.license.LicenseManager;
import com.obvinor.obvinor_sdk.notification.PushNotification;
import com.obvinor.obvinor_sdk.notification.PushNotificationFactory;
import com.obvinor.obvinor_sdk.operation.Operation;
import com.obvinor.obvinor_sdk.operation.OperationChecker;
import com.obvinor.obvinor_sdk.operation.OperationExecutor;
import com.obvinor.obvinor_sdk.operation.OperationExecutorFactory;
import com.obvinor.obvinor_sdk.polling.PollingService;
import com.obvinor.obvinor_sdk.polling.PollingServiceFactory;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandlerFactory;
import com.obvinor.obvinor_sdk.repository.IssuerCacheRepository;
import com.obvinor.obvinor_sdk.repository.MessageCacheRepository;
import com.obvinor.obvinor_sdk.repository.PhoneNumberRegistrationRepository;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;
import com.obvinor.obvinor_sdk.repository.SettingsCacheRepository;
import com.obvinor.obvinor_sdk.repository.SmsRepository;

import java.security.Security;
import java.util.List;
import java.util.Locale;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * ObviNor Service
 */

public class ObviNorService {

    private static ObviNorService INSTANCE;
    private static final Logger log = Logger.getLogger(ObviNorService.class);

    private final OperationExecutorFactory opExecFactory;
    private final PushNotificationFactory pnFactory;
    private final LicenseManager licenseManager;
    private final Context context;
    private final PollingService pollingService;

    static {
        // Registered in a static block so the provider is available to JCA lookups before any
        // instance or key operation runs.
        Security.addProvider(new BouncyCastleProvider());
    }

    private ObviNorService(Context context, ConfigParameters configParameters) throws Exception {
        log.info("ObviNor Service initializing");
        log.info("ObviNor SDK version: " +getSdkVersion());
        this.context = context;
        // A new ConfigParameters is built for this context and the caller's values are copied in;
        // this copy, not the argument, feeds the message handlers.
        ConfigParameters parameters = new ConfigParameters(context, configParameters.getClientName());
        parameters.copy(configParameters);
        // Must run before the executor factory, push factory and polling service, which all read
        // repositories from RepositoryFactory.
        RepositoryFactory.initialize(context, configParameters.getClientName(), configParameters.getAppVersionCode());
        this.opExecFactory = createOperationExecutorFactory(parameters, RepositoryFactory.getSettingsRepository());
        this.licenseManager = new LicenseManager(context);
        this.pnFactory = new PushNotificationFactory(RepositoryFactory.getIssuerRepository(), opExecFactory.getOperationExecutor());

        // The polling service gets the default locale's display language and the same executor the
        // push notifications use.
        this.pollingService = PollingServiceFactory.getInstance(context, opExecFactory.getOperationExecutor(),
                Locale.getDefault().getDisplayLanguage(), RepositoryFactory.getIssuerRepository());

    }

    public static ObviNorService createInstance(Context context, ConfigParameters configParameters) throws Exception {
        // A second call throws IllegalStateException, keeping one instance for the process.
        if (INSTANCE != null) {
            throw new IllegalStateException("ObviNor is already initialized");
        }
        INSTANCE = new ObviNorService(context, configParameters);
        return INSTANCE;
    }

    public static ObviNorService getInstance() {
        // Calling before createInstance throws IllegalArgumentException.
        if (INSTANCE == null) {
            throw new IllegalArgumentException("ObviNorService is not initialized");
        }

        return INSTANCE;
    }

    private OperationExecutorFactory createOperationExecutorFactory(ConfigParameters parameters, SettingsCacheRepository settingsRepository) {
        MessageHandlerFactory messageHandlerFactory = new MessageHandlerFactory(parameters);
        // Phone registration checks follow the build-time feature flag.
        OperationChecker operationChecker = new OperationChecker(BuildConfig.FEATURE_PHONE_REGISTRATION_ENABLED);
        // KeyStoreUtilityCore holds only constants, so each new instance reads the same keystore
        // and preferences.
        return new OperationExecutorFactory(messageHandlerFactory, operationChecker,
                settingsRepository,
                new KeyStoreUtilityCore(), getIssuerCacheRepository() );

    }

    public PushNotification getPushNotificationReceiver() {
        return pnFactory.getPushNotification();
    }

    public void execute(Operation operation, Callback callback) {
        this.opExecFactory.getOperationExecutor().execute(operation, callback);
    }

    public PollingService getPollingService() { return this.pollingService; }

    public OperationExecutor getOperationExecutor() {
        return this.opExecFactory.getOperationExecutor();
    }

    public IssuerCacheRepository getIssuerCacheRepository() {
        return RepositoryFactory.getIssuerRepository();
    }

    public SettingsCacheRepository getSettingsCacheRepository() {
        return RepositoryFactory.getSettingsRepository();
    }

    public MessageCacheRepository getMessageCacheRepository() {  return RepositoryFactory.getMessageRepository(); }

    public SmsRepository getSmsRepository() {  return RepositoryFactory.getSmsRepository(); }

    public PhoneNumberRegistrationRepository getPhoneNumberRegistrationRepository() {
        return RepositoryFactory.getPhoneRepository();
    }

    public FingerprintAuthenticationDialogFragment getFingerprintAuthDialogFragment() {
        return new FingerprintAuthenticationDialogFragment(new KeyStoreUtilityCore());
    }

    public MdidBiometricManager getMdidBiometricManager() {
        return MdidBiometricFactory.getMdidBiometricManager(context);
    }

    public MdidBiometricPrompt getMdidBiometricPrompt(FragmentActivity fragmentActivity, String title,
                                                      MdidBiometricAuthenticationCallback authenticationCallback) {
        return MdidBiometricFactory.getMdidBiometricPrompt(context, fragmentActivity, new KeyStoreUtilityCore(),
                title, authenticationCallback);
    }

    public MdidBiometricPrompt getMdidBiometricPrompt(Fragment fragment, String title,
                                                      MdidBiometricAuthenticationCallback authenticationCallback) {
        return MdidBiometricFactory.getMdidBiometricPrompt(context, fragment, new KeyStoreUtilityCore(),
                title, authenticationCallback);
    }

    public void resetAll() {
        IssuerCacheRepository tokenCacheRepository = this.getIssuerCacheRepository();
        MessageCacheRepository messageCacheRepository = this.getMessageCacheRepository();

        List<MDIssuer> issuers = tokenCacheRepository.getIssuers();

        // Iterates from the last index to the first, deleting each issuer's messages before the
        // issuer itself.
        for (int i = issuers.size() -1 ; i>= 0; i--) {
            MDIssuer issuer = issuers.get(i);
            messageCacheRepository.deleteMessages(issuer.getUid());
            tokenCacheRepository.deleteIssuer(issuer.getUid());
        }
        // Clearing the serial number completes the reset after all issuers are gone.
        this.getSettingsCacheRepository().setSerialNumber(null);

    }

    public String getSdkVersion() {
        // Returned as a fixed string and logged when the service starts.
        return "5.7.2_05d6c314c";
    }

}
