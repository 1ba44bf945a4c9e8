/*
 * Declares the key-handling contract the SDK works against. It covers importing, generating and
 * deleting secret keys per alias or cid, optionally guarded by a PIN and an AuthMethod. It also
 * covers generating key pairs and CSRs, creating and storing certificates, creating message key
 * pairs, and generating OTPs. Because it extends Parcelable, every implementation must also be
 * writable to an Android Parcel.
 */
package com.obvinor.obvinor_sdk;

import android.content.Context;
import android.os.Parcelable;

import com.obvinor.obvinor_sdk.common.AuthMethod;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

public interface KeyStoreUtility extends Parcelable {
    byte[] getPinEncryptedSecretKey(Context ctx, String alias, String pin, AuthMethod authMethod) throws Exception;

    void importPinEncryptedSecretKey(Context ctx, String alias, String hexEncryptedKey, String pin, AuthMethod authMethod) throws Exception;

    /**
     * Unlike the PIN-based import, this method declares no checked exceptions, so its failures can
     * surface only as unchecked ones.
     */
    void importSecretKey(Context ctx, String cid, String hexEncryptedKey, AuthMethod authMethod);

    void deleteSecretKey(Context ctx, String cid);

    String generateSecretKey(Context ctx, String cid, AuthMethod method) throws Exception;

    String generateSecretKey(Context ctx, String cid, AuthMethod method, String pin) throws Exception;

    KeyStore getKeyStore() throws Exception;

    byte[] generateKeyPairAndCSR(Context ctx, String alias) throws Exception;

    Certificate create(String cName) throws GeneralSecurityException, IOException;

    void storeCertificate(String alias, String certChainB64) throws Exception;

    void deleteKeyStore(String alias) throws Exception;

    String createMessageKeyPair(Context ctx, String cid) throws ObviNorException;

    String generateOTP(Context ctx, String userPIN, String cid, AuthMethod authMethod, Object data) throws Exception;
}
