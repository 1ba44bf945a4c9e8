package com.obvinor.obvinor_sdk;

/**
 * TOTP time base: T0, the start in seconds since the epoch, and X, the step in seconds.
 */
public interface TOTPParameters {
    int getT0();

    int getX();
}
