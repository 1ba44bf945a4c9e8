/*
 * Contract for a store of issuers looked up by uid. Listeners hear whether each change added,
 * changed or deleted an issuer, together with that issuer.
 */
package com.obvinor.obvinor_sdk.repository;

import com.obvinor.obvinor_sdk.registration.MDIssuer;

import java.util.List;

public interface IssuerCacheRepository extends BaseObservable<IssuerCacheRepository.Listener> {

    public interface Listener {
        void onIssuerChanged(IssuerChangeType changeType, MDIssuer changedIssuer);
    }

    void deleteIssuer(String issuerId);

    MDIssuer getIssuer(String issuerId);

    List<MDIssuer> getIssuers();

    boolean hasIssuers();

    void setIssuer(MDIssuer issuer);

    public enum IssuerChangeType {
        ADDED,
        CHANGED,
        DELETED
    }
}
