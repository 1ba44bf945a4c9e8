/*
 * Stores secret keys per root alias and auth method in app-private shared preferences and turns
 * them back into one-time passwords. Generating or importing a key first makes sure the RSA pair
 * exists in the Android keystore. The raw bytes are then RSA-encrypted and written Base64-encoded;
 * reading runs the same steps in reverse. The PIN path adds an AES layer keyed by the PIN, using a
 * per-alias IV that is created once and then reused. The same class also creates TLS and message
 * key pairs, certificate signing requests and trusted certificate entries, and it parcels without
 * writing any state.
 */
package com.obvinor.obvinor_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.obvinor.obvinor_sdk.common.AuthMethod;
import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.common.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.spongycastle.util.io.pem.PemObject;
import org.spongycastle.util.io.pem.PemWriter;

/**
 * Keeps each secret key in the "ObviNor" shared preferences under "<rootAlias>-<AUTHMETHOD>",
 * RSA-encrypted with the key pair "issuer-key-<rootAlias>" held in the Android keystore.
 */
public class KeyStoreUtilityCore implements KeyStoreUtility {

    private final Logger log = Logger.getLogger(KeyStoreUtilityCore.class);
    private final String AndroidKeyStore = "AndroidKeyStore";
    private final String SHARED_PREFERENCE_NAME = "ObviNor";

    /**
     * PKCS#1 v1.5 padding limits one block to the modulus size minus 11 bytes, which is 245 bytes
     * for the 2048-bit pairs made here, so a 20-byte key fits in a single block.
     */
    private final String RSA_MODE = "RSA/ECB/PKCS1Padding";

    /**
     * @param authMethod must be PIN
     */
    @Override
    public byte[] getPinEncryptedSecretKey(Context context, String rootAlias, String pin,
                                           AuthMethod authMethod) throws Exception {
        // Only PIN is accepted. The RSA layer is removed from the stored key and the raw bytes are
        // re-encrypted with AES keyed by the PIN's UTF-8 bytes, so the caller never gets the
        // stored value itself.
        requirePinAuthMethod(authMethod);
        byte[] encryptedKey = getEncryptedSecretKey(context, getSecretKeyAlias(rootAlias, authMethod));
        byte[] intermediate = decryptSecretKey(encryptedKey, getKeyPairAlias(rootAlias));

        AES encryptor = AES.newInstance(pin.getBytes(StandardCharsets.UTF_8), true);

        // importPinEncryptedSecretKey looks up the IV through the same key, so encryption here and
        // decryption there share one IV per root alias and method; the first call stores a random
        // one.
        final byte[] iv = getStoredIVBytesOrRandom(context, rootAlias, authMethod);

        return encryptor.encrypt(intermediate, iv);
    }

    private byte[] getSecretKey(Context context, String rootAlias, AuthMethod authMethod) throws Exception {
        final byte[] encryptedKey = getEncryptedSecretKey(context, getSecretKeyAlias(rootAlias, authMethod));
        return decryptSecretKey(encryptedKey, getKeyPairAlias(rootAlias));
    }

    /**
     * @param pin clear text, used only with the PIN auth method
     * @param echoOrChallenge the challenge string when the auth method is OCRA
     */
    @Override
    public String generateOTP(Context context, String pin, String rootAlias, AuthMethod authMethod
            , Object echoOrChallenge) throws Exception {
        byte[] secretKey;

        // With PIN, the HMAC secret is the PIN-encrypted output of getPinEncryptedSecretKey rather
        // than the raw key, so the resulting code depends on the PIN and the stored IV; every
        // other method uses the raw key.
        if (authMethod == AuthMethod.PIN) {
            secretKey = getPinEncryptedSecretKey(context, rootAlias, pin, AuthMethod.PIN);
        } else {
            secretKey = getSecretKey(context, rootAlias, authMethod);
        }

        // For OCRA, echoOrChallenge must be a String; any other type fails the cast.
        if (authMethod == AuthMethod.OCRA) {
            String challenge = (String)echoOrChallenge;
            String cryptoFunction = "QH04-T30S";
            // The suite selects HOTP-SHA1 with 8 digits, a hex question (QH04) and a 30-second
            // time step (T30S); counter, data and PIN hash stay null because the suite has no C, P
            // or session part.
            final String suite = "OCRA-1:HOTP-SHA1-8:" + cryptoFunction;
            final String counter = null;
            final String data = null;
            final String pinHash = null;

            // to is the start time and tn the 30-second step (0x1E). For now = 1000 seconds, time
            // = 1000 / 30 = 33, which is hex "21", padded to the 16 digits "0000000000000021".
            long now = System.currentTimeMillis() / 1000L, to = 0, tn = 0x1E;
            long time = (now - to) / tn  ;
            StringBuilder timeStr = new StringBuilder(Long.toHexString(time).toUpperCase());
            while (timeStr.length() < 16) timeStr.insert(0,"0");

            log.debug("OCRA key: challenge: " + challenge + " time orig " + now + " time: " + timeStr);
            // The challenge is parsed as a decimal long and sent as uppercase hex, so "1234"
            // becomes "4D2"; a non-numeric or null challenge throws NumberFormatException.
            String response = new OCRAImpl().generateOCRA(
                    suite, secretKey, counter,
                    Long.toHexString(Long.parseLong(challenge)).toUpperCase(),
                    pinHash, null, timeStr.toString());
            log.debug("otp generated");

            return response;
        } else {
            // Every other method yields an 8-digit HMAC-SHA1 TOTP using OATHtotpImpl's default T0
            // of 0 and 30-second step.
            int digit = 8;

            long rawTime = System.currentTimeMillis();
            return new OATHtotpImpl().generateTOTP(secretKey, rawTime, digit, HashAlgorithm.SHA1);
        }


    }

    /**
     * @return hex string, encrypted with pin
     */
    @Override
    public String generateSecretKey(Context context, String rootAlias, AuthMethod authMethod,
                                    String pin) throws Exception {

        // Both checks run before any keystore or preference write, so a bad PIN or method leaves
        // nothing behind; a null PIN throws NullPointerException here.
        requirePinLength(pin);
        requirePinAuthMethod(authMethod);

        // The pair is created only if absent and is otherwise reused, so calling again overwrites
        // only the stored secret and keeps the same pair.
        generateRSAKeyPair(context, getKeyPairAlias(rootAlias));

        byte[] symmetricKey = OATHtotpImpl.generateKey();
        byte[] encryptedKey = encryptSecretKey(symmetricKey, rootAlias);
        storeSecretKey(context, getSecretKeyAlias(rootAlias,authMethod), encryptedKey);
        // This reads back the entry just written; apply() updates the in-memory preferences at
        // once, so the read sees the new key before the disk write finishes.
        byte[] pinEncKey = getPinEncryptedSecretKey(context, rootAlias, pin, authMethod);
        return Util.bytes2Hex(pinEncKey);
    }

    private void requirePinLength(String pin) {
        // Length counts UTF-16 chars, accepting 1 to 32 inclusive, so an empty PIN or one of 33
        // chars throws.
        if(pin.length() < 1 || pin.length() > 32) throw new IllegalArgumentException("PIN should be 1-32 characters long");
    }

    private void requirePinAuthMethod(AuthMethod authMethod) {
        if (authMethod != AuthMethod.PIN) {
            throw new IllegalArgumentException("Only PIN auth methods are allowed");
        }
    }

    /**
     * @return hex-string containing the secret key
     */
    @Override
    public String generateSecretKey(Context context, String rootAlias, AuthMethod authMethod) throws Exception {
        generateRSAKeyPair(context, getKeyPairAlias(rootAlias));

        byte[] symmetricKey = OATHtotpImpl.generateKey();
        byte[] encryptedKey = encryptSecretKey(symmetricKey, rootAlias);
        storeSecretKey(context, getSecretKeyAlias(rootAlias,authMethod), encryptedKey);
        // Without a PIN the caller receives the raw key as hex, while only its RSA-encrypted form
        // stays on the device.
        return Util.bytes2Hex(symmetricKey);
    }

    @Override
    public void importPinEncryptedSecretKey(Context context, String rootAlias, String hexEncryptedKey, String pin,
                                            AuthMethod authMethod) throws Exception {
        requirePinAuthMethod(authMethod);

        // encryptSecretKey below needs the pair, so it is created here if this root alias has
        // none.
        generateRSAKeyPair(context, getKeyPairAlias(rootAlias));

        byte[] encryptedBytes = Util.hexStr2Bytes(hexEncryptedKey);

        AES encryptor = AES.newInstance(pin.getBytes(StandardCharsets.UTF_8),true);

        // Decryption needs the IV stored when the hex was produced for this root alias and method;
        // if none is stored, a fresh random IV is saved and used.
        final byte[] iv = getStoredIVBytesOrRandom(context, rootAlias, authMethod);

        byte[] unEncryptedBytes = encryptor.decrypt(encryptedBytes, iv);

        byte[] rsaEncryptedBytes = encryptSecretKey(unEncryptedBytes, rootAlias);

        storeSecretKey(context, getSecretKeyAlias(rootAlias, authMethod), rsaEncryptedBytes);
    }

    @Override
    public void importSecretKey(Context context, String rootAlias, String hexEncryptedKey,
                                AuthMethod authMethod) {
        // The decoded bytes are stored with no RSA step, so later reads succeed only if they are
        // already ciphertext from the pair issuer-key-<rootAlias>.
        byte[] secretKey = Util.hexStr2Bytes(hexEncryptedKey);
        storeSecretKey(context, getSecretKeyAlias(rootAlias,authMethod), secretKey);
    }

    private byte[] encryptSecretKey(byte[] key, String rootAlias) throws Exception {

        KeyStore keyStore = getKeyStore();

        // Requires the pair made by generateRSAKeyPair; for a missing alias getEntry returns null
        // and the next line throws NullPointerException.
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(getKeyPairAlias(rootAlias) , null);

        Cipher inputCipher = Cipher.getInstance(RSA_MODE);
        inputCipher.init(Cipher.ENCRYPT_MODE,  privateKeyEntry.getCertificate().getPublicKey());

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(
                outputStream, inputCipher);
        cipherOutputStream.write(key);
        // Closing the stream runs doFinal, so the output holds the whole ciphertext, 256 bytes for
        // a 2048-bit key; without close it stays empty.
        cipherOutputStream.close();
        return outputStream.toByteArray();

    }

    private void storeSecretKey(Context context, String alias, byte[] data) {
        SharedPreferences sharedPreferences= context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String encodedKey = Base64.encodeToString(data, Base64.DEFAULT);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(alias, encodedKey);
        // apply() writes to disk in the background and reports no failure.
        editor.apply();
    }

    private String getSecretKeyAlias(String rootAlias, AuthMethod authMethod) {
        return rootAlias + "-" + authMethod.name();
    }

    private byte[] getEncryptedSecretKey(Context context, String alias) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // With no entry, null reaches Base64.decode, which throws, so a key must have been stored
        // under this alias first.
        return Base64.decode(prefs.getString(alias, null), Base64.DEFAULT);
    }

    private String getKeyPairAlias(String rootAlias) {
        return "issuer-key-" + rootAlias;
    }

    private byte[] decryptSecretKey(final byte[] encryptedKey, String alias) throws Exception {

        KeyStore keyStore = getKeyStore();

        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(alias , null);

        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

        // One doFinal decrypts everything, which works because each stored key is a single RSA
        // block.
        return cipher.doFinal(encryptedKey);

    }

    private String getIVKey (String rootAlias, AuthMethod authMethod) {
        // The "-iv-key" suffix keeps the IV apart from the key entry for the same root alias and
        // method in the same preferences file.
        return rootAlias + "-" + authMethod.name() + "-iv-key";
    }

    private byte[] getIVBytes(Context context, String ivKey) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String str = prefs.getString(ivKey, null);
        return str == null ? null : Base64.decode(str, Base64.DEFAULT);
    }


    private void setIVBytes(Context context, String ivKey, byte[] bytes) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String encodedIV = Base64.encodeToString(bytes, Base64.DEFAULT);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ivKey, encodedIV);
        editor.apply();
    }

    /**
     * Returns the stored IV, or when it is missing or empty, creates 16 random bytes, stores them
     * and returns them, so later calls for the same pair get the same IV.
     */
    private byte[] getStoredIVBytesOrRandom(Context context, String rootAlias, AuthMethod authMethod) {
        String ivKey = getIVKey(rootAlias, authMethod);
        byte[] iv = getIVBytes(context, ivKey);
        if (iv == null || iv.length == 0) {
            iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            setIVBytes(context, ivKey, iv);
        }
        return iv;
    }

    @Override
    public KeyStore getKeyStore() throws Exception{
        KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
        // Loading with null initializes the Android keystore, which must happen before any entry
        // is read or written.
        keyStore.load(null);
        return keyStore;
    }

    @Override
    public void deleteKeyStore(String alias) throws Exception {
        KeyStore keyStore = getKeyStore();
        keyStore.load(null);
        if (keyStore.containsAlias(alias)) {
            keyStore.deleteEntry(alias);
        }
    }


    @Override
    public void storeCertificate(String alias, String publicCert) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
        keyStore.load(null);
        // publicCert is Base64 text of an X.509 certificate, stored as a certificate-only entry
        // under "tls_trusted_" plus alias, replacing any entry of that name.
        byte[] encodedCert = org.spongycastle.util.encoders.Base64.decode(publicCert);
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        InputStream in = new ByteArrayInputStream(encodedCert);
        Certificate cert = certificateFactory.generateCertificate(in);
        keyStore.setCertificateEntry("tls_trusted_" + alias, cert);
    }

    @Override
    public byte[] generateKeyPairAndCSR(Context context, String alias) throws Exception {
        // The pair lives under "tls_" plus alias and is reused if present. The request names
        // CN=<alias>, carries the public key, is signed SHA256withRSA by the keystore private key
        // and is returned DER-encoded.
        KeyPair keyPair = generateRSAKeyPair(context, "tls_" + alias);
        X500Principal subjectName = new X500Principal("CN=" + alias);
        KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
        keyStore.load(null);
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("tls_"+alias, null);
        JcaContentSignerBuilder builder = new JcaContentSignerBuilder("SHA256withRSA");
        ContentSigner signer = builder.build(entry.getPrivateKey());
        JcaPKCS10CertificationRequestBuilder csrBuilder = new JcaPKCS10CertificationRequestBuilder(subjectName, keyPair.getPublic());
        PKCS10CertificationRequest csr = csrBuilder.build(signer);
        return csr.getEncoded();

    }

    /**
     * Returns the existing pair for the alias when there is one. Otherwise it generates a 2048-bit
     * RSA pair in the Android keystore with a self-signed certificate for CN=<alias>, serial 10,
     * valid 100 years from now.
     */
    private KeyPair generateRSAKeyPair(Context context, String alias) throws Exception {

        KeyStore keyStore = getKeyStore();

        KeyStore.Entry existingKeyPair = keyStore.getEntry(alias, null);

        // An alias holding a certificate-only entry fails the cast below.
        if (existingKeyPair != null) {
            // key pair already exists
            PrivateKey privateKey = ((KeyStore.PrivateKeyEntry)existingKeyPair).getPrivateKey();
            PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();

            return new KeyPair(publicKey, privateKey);
        }

        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.YEAR, 100);

        KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setKeyType(KeyProperties.KEY_ALGORITHM_RSA)
                .setKeySize(2048)
                .setSubject(new X500Principal("CN=" + alias ))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(startDate.getTime())
                .setEndDate(endDate.getTime());

        KeyPairGeneratorSpec spec = builder.build();

        KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, AndroidKeyStore);
        keyGenerator.initialize(spec);

        return keyGenerator.generateKeyPair();
    }

    @Override
    public Certificate create(String certName)
            throws GeneralSecurityException, IOException {
        KeyStore keystore = KeyStore.getInstance(AndroidKeyStore);
        keystore.load(null);
        // An unknown name throws GeneralSecurityException rather than returning null.
        if (!keystore.containsAlias(certName)) {
            throw new GeneralSecurityException(
                    "No such alias " + certName);
        }
        return keystore.getCertificate(certName);

    }

    @Override
    public String createMessageKeyPair(Context context, String alias) throws ObviNorException {
        try {
            // Uses "msg_" plus alias and reuses any existing pair; the public key goes out as PEM
            // "PUBLIC KEY" text, and any failure becomes a CryptographyException carrying only the
            // message.
            KeyPair keyPair = generateRSAKeyPair(context, "msg_" + alias);
            PemObject pemObject = new PemObject("PUBLIC KEY", keyPair.getPublic().getEncoded());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            PemWriter pemWriter = new PemWriter(
                new OutputStreamWriter(outputStream));
            pemWriter.writeObject(pemObject);
            pemWriter.close();
            // The bytes are decoded with the platform default charset; PEM output is ASCII, so the
            // text comes through unchanged.
            return new String(outputStream.toByteArray());
        } catch (Exception e) {
            throw new ObviNorException.CryptographyException(e.getMessage());
        }


    }

    @Override
    public void deleteSecretKey(Context context, String alias) {
        SharedPreferences sharedPreferences= context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Removes "<alias>-<METHOD>" for each AuthMethod; only these key entries are touched.
        for (AuthMethod authMethod : AuthMethod.values()) {
            String keyAlias = getSecretKeyAlias(alias, authMethod);

            if (sharedPreferences.contains(keyAlias)) {
                editor.remove(keyAlias);
            }
        }

        // commit() writes synchronously, so the keys are gone from disk when the method returns.
        editor.commit();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written because the class holds only constants; CREATOR returns a new instance
     * when unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Parcelable.Creator<KeyStoreUtility> CREATOR = new Parcelable.Creator<KeyStoreUtility>() {
        @Override
        public KeyStoreUtility createFromParcel(Parcel in) {
            return new KeyStoreUtilityCore();
        }

        @Override
        public KeyStoreUtility[] newArray(int size) {
            return new KeyStoreUtilityCore[size];
        }
    };

}
