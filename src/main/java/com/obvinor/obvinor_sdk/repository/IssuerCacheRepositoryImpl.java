/*
 * Loads issuers from the XmlCache into a list on first access and keeps using that same list. Each
 * mutation edits the list in place, saves the whole list back through the XML cache, then calls
 * listeners on the caller's thread. Lookups compare uids with Objects.equals, so two null uids
 * match.
 */
package com.obvinor.obvinor_sdk.repository;

import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.registration.MDIssuer;

import java.util.List;
import java.util.Objects;

public class IssuerCacheRepositoryImpl extends BaseObservableImpl<IssuerCacheRepository.Listener> implements IssuerCacheRepository {
    /**
     * A singleton: getInstance keeps the xmlCache from its first call and ignores the argument of
     * later calls.
     */
    private static IssuerCacheRepositoryImpl instance = null;
    private static final Logger log = Logger.getLogger(IssuerCacheRepositoryImpl.class);
    /**
     * Null means not loaded yet. setIssuer and deleteIssuer call set, add and remove on it, so the
     * cache must return a mutable list.
     */
    private List<MDIssuer> issuers = null;
    private final XmlCache xmlCache;

    private IssuerCacheRepositoryImpl(XmlCache xmlCache) {
        this.xmlCache = xmlCache;
    }

    public static IssuerCacheRepository getInstance(XmlCache xmlCache) {
        if (instance == null) {
            instance = new IssuerCacheRepositoryImpl(xmlCache);
        }
        return instance;
    }

    @Override
    public List<MDIssuer> getIssuers() {
        if (this.issuers == null) {
            this.issuers = this.xmlCache.getIssuersFromCache();
        }
        return this.issuers;
    }

    @Override
    public void setIssuer(MDIssuer issuer) {
        List<MDIssuer> issuers = getIssuers();
        boolean success = false;
        int i = 0;
        // A linear scan for the first matching uid. Example: with [uid 1, uid 2], setIssuer(uid 2)
        // replaces index 1 and reports CHANGED; setIssuer(uid 3) appends at index 2 and reports
        // ADDED.
        while (true) {
            if (i >= issuers.size()) {
                break;
            } else if (!Objects.equals(issuers.get(i).getUid(), issuer.getUid())) {
                i++;
            } else {
                issuers.set(i, issuer);
                success = true;
                break;
            }
        }
        if (!success) {
            issuers.add(issuer);
        }
        // Saving before notifying means a listener that reads the cache sees the new state.
        this.xmlCache.saveIssuers(issuers);
        // Listeners receive CHANGED for a replaced issuer and ADDED for an appended one.
        notifyListeners(success ? IssuerCacheRepository.IssuerChangeType.CHANGED : IssuerCacheRepository.IssuerChangeType.ADDED, issuer);
    }

    @Override
    public MDIssuer getIssuer(String issuerId) {
        for (MDIssuer issuerCandidate : getIssuers()) {
            if (Objects.equals(issuerCandidate.getUid(), issuerId)) {
                return issuerCandidate;
            }
        }
        return null;
    }

    @Override
    public void deleteIssuer(String issuerId) {
        List<MDIssuer> issuers = getIssuers();
        log.debug("Deleting issuer ID " + issuerId);
        // Stops at the first match. setIssuer never appends a uid already in the list.
        for (int i = 0; i < issuers.size(); i++) {
            if (Objects.equals(issuers.get(i).getUid(), issuerId)) {
                MDIssuer issuerToDelete = issuers.get(i);
                issuers.remove(i);
                this.xmlCache.saveIssuers(issuers);
                notifyListeners(IssuerCacheRepository.IssuerChangeType.DELETED, issuerToDelete);
                log.debug("Deleted issuer ID " + issuerId);
                return;
            }
        }
        // Nothing is saved and no listener is called when the uid is absent.
        log.debug("Issuer ID " + issuerId + " not found in cache; nothing is deleted");
    }

    @Override
    public boolean hasIssuers() {
        List<MDIssuer> issuers = getIssuers();
        log.debug("Has issuers? " + (!issuers.isEmpty()));
        return !issuers.isEmpty();
    }

    private void notifyListeners(IssuerCacheRepository.IssuerChangeType changeType, MDIssuer changedIssuer) {
        // Iterates the concurrent set's view, so a listener may unregister itself inside its
        // callback.
        for (IssuerCacheRepository.Listener listener : getListeners()) {
            listener.onIssuerChanged(changeType, changedIssuer);
        }
    }
}
