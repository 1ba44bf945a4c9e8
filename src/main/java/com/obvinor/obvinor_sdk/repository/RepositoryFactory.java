/*
 * Builds the SDK's repositories once per process and hands them out through static getters.
 * initialize must run first: the instance getters dereference INSTANCE, which is null until then,
 * and the settings getters return null. One XmlCache over "cache.txt" serves as both the settings
 * and the message repository and also backs the issuer repository. Phone registration uses the
 * preference wrapper. SMS gets a separate "sms_cache.txt" storage and an XML parser set up here.
 */
package com.obvinor.obvinor_sdk.repository;

import android.content.Context;

import com.obvinor.obvinor_sdk.common.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.xpath.XPathFactory;

public class RepositoryFactory {
    private static RepositoryFactory INSTANCE = null;
    private static final Logger log = Logger.getLogger(RepositoryFactory.class);
    /**
     * Static, unlike the other repositories, so getSettingsRepo and deleteSmsCache read them
     * straight from the class. Both stay null until initialize.
     */
    private static SettingsCacheRepository settingsRepo;
    private static CacheStorage smsCacheStorage;
    private final IssuerCacheRepository issuerRepo;
    private final MessageCacheRepository messageRepo;
    private final PhoneNumberRegistrationRepository phoneRepo;
    private final SmsRepositoryImpl smsRepo;

    private RepositoryFactory(Context context, String applicationName, String clientVersion) throws ParserConfigurationException {
        // Built first, so its migration moves any legacy file to the "cache.txt" name before the
        // SMS storage is created.
        FileCacheStorage cacheFileStorage = new FileCacheStorage(context, applicationName, "cache.txt");
        XmlCache.initialize(cacheFileStorage, clientVersion);
        XmlCache xmlCache = XmlCache.getInstance();
        // init must come before getInstance, which returns null until then and would leave the
        // phone repository without preferences.
        SharedPreferences.init(context);
        SharedPreferences sharedPreferences = SharedPreferences.getInstance();
        this.issuerRepo = IssuerCacheRepositoryImpl.getInstance(xmlCache);
        settingsRepo = xmlCache;
        this.messageRepo = xmlCache;
        this.phoneRepo = PhoneNumberRegistrationRepositoryImpl.getInstance(sharedPreferences);
        // Example: applicationName "My App" gives "My+App_sms_cache.txt" beside
        // "My+App_cache.txt".
        smsCacheStorage = new FileCacheStorage(context, applicationName, "sms_cache.txt");
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setValidating(false);
        documentBuilderFactory.setIgnoringComments(true);
        // With entity expansion off, entity references stay as reference nodes instead of being
        // replaced by their text. Coalescing merges CDATA into the adjacent text nodes.
        documentBuilderFactory.setExpandEntityReferences(false);
        documentBuilderFactory.setIgnoringElementContentWhitespace(false);
        documentBuilderFactory.setCoalescing(true);
        documentBuilderFactory.setNamespaceAware(true);
        // newDocumentBuilder can throw ParserConfigurationException, which reaches the caller of
        // initialize. The SMS repository gets this one builder.
        this.smsRepo = new SmsRepositoryImpl(smsCacheStorage, clientVersion, TransformerFactory.newInstance(), XPathFactory.newInstance(), documentBuilderFactory.newDocumentBuilder());
    }

    public static SettingsCacheRepository getSettingsRepo() {
        return settingsRepo;
    }

    public static void deleteSmsCache() {
        // Before initialize this does nothing.
        if (smsCacheStorage != null) {
            smsCacheStorage.deleteCache();
        }
    }

    public static void initialize(Context context, String applicationName, String clientVersion) throws ParserConfigurationException {
        // Only the first call builds the repositories. Later arguments, including a different
        // clientVersion, are ignored.
        if (INSTANCE == null) {
            INSTANCE = new RepositoryFactory(context, applicationName, clientVersion);
        } else {
            log.warn("RepositoryFactory already initialized");
        }
    }

    public static PhoneNumberRegistrationRepository getPhoneRepository() {
        return INSTANCE.phoneRepo;
    }

    public static IssuerCacheRepository getIssuerRepository() {
        return INSTANCE.issuerRepo;
    }

    /**
     * Returns the same field as getSettingsRepo.
     */
    public static SettingsCacheRepository getSettingsRepository() {
        return settingsRepo;
    }

    public static MessageCacheRepository getMessageRepository() {
        return INSTANCE.messageRepo;
    }

    public static SmsRepositoryImpl getSmsRepository() {
        return INSTANCE.smsRepo;
    }
}
