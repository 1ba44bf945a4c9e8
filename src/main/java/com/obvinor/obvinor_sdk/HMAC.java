/*
 * Computes a numeric one-time code in the HOTP style: it takes an HMAC of the data keyed by the
 * secret, picks four bytes by dynamic truncation, then reduces the result modulo 10^digits and
 * left-pads it with zeros.
 */
package com.obvinor.obvinor_sdk;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class HMAC {

    private static final int[] DIGITS_POWER
            // 0 1  2   3    4     5      6       7        8
            = {1,10,100,1000,10000,100000,1000000,10000000,100000000 };


    public static String calculate(HashAlgorithm hmacAlgorithm, byte[] secret, byte[] data, int digits) throws Exception {
        Mac mac = Mac.getInstance(hmacAlgorithm.toString());
        SecretKeySpec signingKey = new SecretKeySpec(secret, "RAW");
        mac.init(signingKey);
        byte[] hash = mac.doFinal(data);

        // The low nibble of the last byte gives an offset from 0 to 15, and the top bit of the
        // four bytes read there is masked so the value stays non-negative.
        int offset = hash[hash.length - 1] & 0xf;
        int binary = ((hash[offset] & 0x7f) << 24) |
                ((hash[offset + 1] & 0xff) << 16) |
                ((hash[offset + 2] & 0xff) << 8) |
                (hash[offset + 3] & 0xff);

        // digits must be between 0 and 8 or the table lookup throws; for example, 6 digits with
        // binary ending in 1234 gives "001234".
        String otp = Integer.toString(binary % DIGITS_POWER[digits]);
        while (otp.length() < digits) {
            otp = "0" + otp;
        }
        return otp;
    }



}
