/*
 * Checks OATHtotpImpl and OCRAImpl directly with fixed keys and expected strings, outside any
 * operation or key store. The TOTP test varies the time and the digit count; the OCRA tests vary
 * numeric questions and the time-step value of a suite that includes time.
 */
package com.obvinor.obvinor_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * TOTP and OCRA against the published vectors of RFC 6238 and RFC 6287.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpAlgorithmsTest {

    @Test
    public void totpMatchesRfc6238Sha1Vectors() throws Exception {
        byte[] seed = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
        OATHtotpImpl totp = new OATHtotpImpl();
        // Times are passed in milliseconds, hence the _000 suffixes; the last one needs a long
        // literal.
        assertEquals("94287082", totp.generateTOTP(seed, 59_000L, 8, HashAlgorithm.SHA1));
        assertEquals("07081804", totp.generateTOTP(seed, 1111111109_000L, 8, HashAlgorithm.SHA1));
        assertEquals("65353130", totp.generateTOTP(seed, 20000000000_000L, 8, HashAlgorithm.SHA1));
        // The same moment with 6 digits yields the last six digits of the 8-digit value: 94287082
        // mod 10^6 = 287082.
        assertEquals("287082", totp.generateTOTP(seed, 59_000L, 6, HashAlgorithm.SHA1));
    }

    @Test
    public void ocraMatchesRfc6287OneWayChallengeVectors() throws Exception {
        byte[] key = new BigInteger("3132333435363738393031323334353637383930", 16).toByteArray();
        String[] questions = {"00000000", "11111111", "22222222", "33333333"};
        String[] expected = {"237653", "243178", "653583", "740991"};
        for (int i = 0; i < questions.length; i++) {
            // Questions are decimal strings converted to upper-case hex before use; for example,
            // "00000000" becomes "0".
            String hexQuestion = new BigInteger(questions[i], 10).toString(16).toUpperCase();
            assertEquals(expected[i], new OCRAImpl().generateOCRA("OCRA-1:HOTP-SHA1-6:QN08", key,
                    null, hexQuestion, null, null, null));
        }
    }

    @Test
    public void ocraTimeStepEntersTheResponse() throws Exception {
        byte[] key = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
        String suite = "OCRA-1:HOTP-SHA1-8:QH04-T30S";
        String first = new OCRAImpl().generateOCRA(suite, key, null, "4D2", null, null, "0000000001FCA055");
        assertEquals(8, first.length());
        // A shorter time-step string without the leading zeros gives the same response, while the
        // next step value (ending 56 instead of 55) gives a different one.
        assertEquals(first, new OCRAImpl().generateOCRA(suite, key, null, "4D2", null, null, "1FCA055"));
        assertNotEquals(first, new OCRAImpl().generateOCRA(suite, key, null, "4D2", null, null, "0000000001FCA056"));
    }
}
