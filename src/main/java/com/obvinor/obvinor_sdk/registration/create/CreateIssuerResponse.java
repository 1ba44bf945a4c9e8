/*
 * Pairs the txId kept by Response with the MDIssuer built during creation; the package-private
 * constructor limits creation to this package.
 */
package com.obvinor.obvinor_sdk.registration.create;

import com.obvinor.obvinor_sdk.registration.MDIssuer;

public final class CreateIssuerResponse extends Response {
    private MDIssuer issuer;

    CreateIssuerResponse(String txId, MDIssuer issuer) {
        super(txId);
        setIssuer(issuer);
    }

    public MDIssuer getIssuer() {
        return issuer;
    }

    public void setIssuer(MDIssuer issuer) {
        this.issuer = issuer;
    }
}
