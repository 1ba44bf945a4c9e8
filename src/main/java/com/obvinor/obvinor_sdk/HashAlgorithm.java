package com.obvinor.obvinor_sdk;

/**
 * Hash of the HMAC behind TOTP and OCRA; toString() gives the JCA Mac name.
 */
public enum HashAlgorithm {
    SHA1("HmacSHA1");

    private final String macName;

    HashAlgorithm(String macName) {
        this.macName = macName;
    }

    @Override
    public String toString() {
        return macName;
    }
}
