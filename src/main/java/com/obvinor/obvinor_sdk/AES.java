/*
 * Wraps a 32-byte AES key and encrypts or decrypts byte arrays with AES in CBC mode with PKCS5
 * padding, using an IV the caller supplies on each call. The constructor checks the key size
 * first, then either keeps the array as given or right-pads it with zero bytes up to 32. Each
 * encrypt or decrypt call builds a new Cipher from the stored key bytes, so an instance keeps no
 * cipher state between calls.
 */
package com.obvinor.obvinor_sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AES {
    public static final int KEY_SIZE = 32;
    private static final String ALGORITHM = "AES";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private final byte[] keyBytes;

    /**
     * Any exception raised here, including the IllegalArgumentException from checkKeySize or a
     * NullPointerException for a null key, is caught below and rethrown as CryptographyException.
     */
    protected AES(byte[] keyBytes, boolean withPadding) throws ObviNorException {
        try {

            checkKeySize(keyBytes, withPadding);

            if(!withPadding) {
                // The caller's own array is stored unpadded; checkKeySize has already ensured it
                // is exactly 32 bytes long.
                this.keyBytes = keyBytes;
            } else {
                // make sure the key is 32 bytes long,
                // as shorter keys are allowed initially for convenience
                // although exactly 32 bytes are required for AES
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bos.write(keyBytes);
                // Example: a 20-byte key gets 12 zero bytes appended, ending at 32 bytes; a
                // 32-byte key passes through unchanged.
                while(bos.size() < KEY_SIZE) {
                    bos.write(0);
                }
                this.keyBytes = bos.toByteArray();

            }
        }
        catch (Exception e) { throw new ObviNorException.CryptographyException("AES initialization failed", e); }
    }

    /**
     *
     * @param keyBytes
     * @param withPadding pad the key with zero bytes up to 32 bytes
     * @throws ObviNorException
     */
    public static AES newInstance(byte[] keyBytes, boolean withPadding) throws ObviNorException {
        return new AES(keyBytes, withPadding);
    }


    /**
     * encrypts the input byte array using AES/CBC/PKCS5Padding
     *
     * @param bytes
     * @param iv
     * @throws ObviNorException
     */
    public byte[] encrypt(byte[] bytes, byte[] iv) throws ObviNorException {

        try {
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER);


            // The IV must be 16 bytes, the AES block size, or init throws and the failure is
            // wrapped below.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PKCS5 padding always adds at least one byte, so the output length is the input
            // rounded up to the next multiple of 16: 20 bytes in gives 32 out, and 16 in also
            // gives 32.
            byte[] encrypted = cipher.doFinal(bytes);
            bos.write(encrypted);

            return bos.toByteArray();
        }
        catch (Exception e) { throw new ObviNorException.CryptographyException("AES encrypt failed", e); }
    }


    /**
     * decrypts the input byte array using AES/CBC/PKCS5Padding
     *
     * @param bytes
     * @param iv
     * @throws ObviNorException  wrapping IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, IOException, InvalidAlgorithmParameterException
     */
    public byte[] decrypt(byte[] bytes, byte[] iv) throws BadPaddingException, ObviNorException {
        // BadPaddingException is not in the catch list, so a wrong key, wrong IV or corrupted
        // ciphertext that fails the padding check reaches the caller unwrapped, as the signature
        // declares; the other listed JCE and IO failures are wrapped.
        try  {
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] decrypted = cipher.doFinal(bytes);
            bos.write(decrypted);

            return bos.toByteArray();

        } catch (IllegalBlockSizeException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | IOException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            throw new ObviNorException.CryptographyException("Decrypt failed", e);
        }

    }


    /**
     * Keys longer than 32 bytes are always rejected, and any length other than 32 is rejected when
     * padding is off; for example, 20 bytes passes only with padding on.
     */
    private void checkKeySize(byte[] keyBytes, boolean withPadding) {
        if(keyBytes.length > KEY_SIZE) {
            throw new IllegalArgumentException("Illegal key size " + keyBytes.length);
        }
        else if(keyBytes.length != KEY_SIZE && !withPadding) {
            throw new IllegalArgumentException("Illegal key size without padding " + keyBytes.length);

        }
    }


}
