/*
 * Computes time-based one-time passwords and creates random 20-byte OATH secrets. The T0 and step
 * in seconds come from TOTPParameters, and the default constructor fixes them at 0 and 30.
 * generateTOTP turns the time into a 16-hex-digit counter and passes it with the secret to HMAC
 * for the final code.
 */
package com.obvinor.obvinor_sdk;

import android.os.Build;

import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.common.Util;

import java.security.SecureRandom;

/**
 * OATH TOTP Implementation.
 */


public class OATHtotpImpl implements OATHtotp {

    private final TOTPParameters params;
    private static final int OATH_KEY_SIZE = 20; // 160 bits

    private static final Logger log = Logger.getLogger(OATHtotpImpl.class);

    /**
     * uses default parameters
     */
    public OATHtotpImpl() {
        this(new TOTPParameters() {

            @Override
            public int getT0() {
                return 0;
            }

            @Override
            public int getX() {
                return 30; // seconds
            }

        });
    }

    public OATHtotpImpl(TOTPParameters params) {
        this.params = params;
    }

    @Override
    public String generateTOTP(byte[] secret, long timeMillis, int digit,
                               HashAlgorithm hashAlgorithm) throws Exception {
        // For timeMillis = 95000 with defaults, 95 seconds divided by 30 gives counter 3, which is
        // padded to "0000000000000003" and converted to the 8-byte moving factor.
        long curTime = (timeMillis / 1000L - params.getT0()) / params.getX();
        String hexCurTime = Long.toHexString(curTime);
        while (hexCurTime.length() < 16) {
            hexCurTime = "0" + hexCurTime;
        }
        return HMAC.calculate(hashAlgorithm, secret, Util.hexStr2Bytes(hexCurTime), digit); // dynamic truncation to the given digits
    }

    public static byte[] generateKey() throws ObviNorException {
        byte[] seed = null;

        try {

            SecureRandom random;

            // API 26 and later use the platform's strong SecureRandom; older versions use the
            // SHA1PRNG algorithm.
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O){
                random = SecureRandom.getInstanceStrong();
            } else {
                random = SecureRandom.getInstance("SHA1PRNG");
            }

            seed = new byte[OATH_KEY_SIZE];
            random.nextBytes(seed);
        } catch (Exception exception) {
            // Any provider failure is rethrown as CryptographyException with the original cause
            // attached.
            throw new ObviNorException.CryptographyException("Could not create key", exception);
        }

        return seed;

    }


}
