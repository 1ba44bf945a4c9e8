package com.obvinor.obvinor_sdk.common;

/**
 * How a user proves presence: each method has its own secret key, stored under its name.
 */
public enum AuthMethod {
    PIN,
    FP,
    OCRA,
    LITE_PIN,
    LITE_BIOMETRIC
}
