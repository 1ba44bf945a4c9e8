/*
 * Contract for turning a shared secret and a time into a time-based one-time password string.
 */
package com.obvinor.obvinor_sdk;

/**
 * OATH TOTP Interface
 */

interface OATHtotp {

    String generateTOTP(byte[] secret, long timeMillis, int digit, HashAlgorithm hashAlgorithm)
            throws Exception;
}
