/*
 * Runs unenrolling of an issuer as a BSOperation for that issuer. The short constructor passes a
 * null auth method, code and challenge, which makes the core try a fingerprint OTP and then a lite
 * biometric one. The full constructor lets the caller choose the method. Both give the core the
 * issuer and message repositories from RepositoryFactory. doRun passes it the message handler, the
 * serial number and the inherited keyStoreUtility.
 */
package com.obvinor.obvinor_sdk.registration.delete;

import android.content.Context;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.operation.BSOperation;
import com.obvinor.obvinor_sdk.registration.MDIssuer;
import com.obvinor.obvinor_sdk.remote.MessageHandler;
import com.obvinor.obvinor_sdk.repository.RepositoryFactory;

public class UnenrollIssuerOperation extends BSOperation
{

    private final UnenrollIssuerOperationCore core;

    public UnenrollIssuerOperation(MDIssuer issuer, Context appContext)
    {
        this(issuer, null, null, null,  appContext);
    }

    public UnenrollIssuerOperation(MDIssuer issuer,
    		AuthMethod authMethod,
    		String authCode,
    		String challenge,
                                   Context appContext)
    {
        super(issuer);
        core = new UnenrollIssuerOperationCore(issuer,authMethod, authCode, challenge, appContext,
        		RepositoryFactory.getIssuerRepository(),
    			RepositoryFactory.getMessageRepository());
    }

    @Override
    protected UnenrollIssuerResult doRun(MessageHandler messageHandler, String sn) throws ObviNorException
    {
        return core.doRun(messageHandler, sn, keyStoreUtility);
    }
}
