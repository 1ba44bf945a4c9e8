package com.obvinor.obvinor_sdk;

import com.obvinor.obvinor_sdk.common.Util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * OCRA, the challenge-response algorithm of RFC 6287. The suite names the HMAC and the digits
 * ("OCRA-1:HOTP-SHA1-8:QH04-T30S") and which data inputs follow it: C counter, Q question,
 * P password hash, S session information, T time step. Every input is given as hex.
 */
class OCRAImpl {

    String generateOCRA(String suite, byte[] key, String counter, String question, String password,
                        String sessionInformation, String timeStamp) throws Exception {
        String[] suiteParts = suite.split(":");
        String[] cryptoFunction = suiteParts[1].split("-");
        HashAlgorithm hashAlgorithm = HashAlgorithm.valueOf(cryptoFunction[1]);
        int digits = Integer.parseInt(cryptoFunction[2]);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(suite.getBytes(StandardCharsets.US_ASCII));
        message.write(0);
        // The data inputs stand in the suite in the order they are hashed: C, Q, P, S, T.
        for (String input : suiteParts[2].split("-")) {
            switch (input.charAt(0)) {
                case 'C':
                    message.write(padLeft(counter, 16));
                    break;
                case 'Q':
                    // The question fills 128 bytes, padded with zeros on the right.
                    StringBuilder q = new StringBuilder(question);
                    while (q.length() < 256) q.append('0');
                    message.write(Util.hexStr2Bytes(q.toString()));
                    break;
                case 'P':
                    int hashBits = input.equals("PSHA1") ? 160 : Integer.parseInt(input.substring(4));
                    message.write(padLeft(password, hashBits / 4));
                    break;
                case 'S':
                    int sessionBytes = input.length() > 1 ? Integer.parseInt(input.substring(1)) : 64;
                    message.write(padLeft(sessionInformation, sessionBytes * 2));
                    break;
                case 'T':
                    message.write(padLeft(timeStamp, 16));
                    break;
            }
        }
        return HMAC.calculate(hashAlgorithm, key, message.toByteArray(), digits);
    }

    private static byte[] padLeft(String hex, int length) {
        StringBuilder value = new StringBuilder(hex);
        while (value.length() < length) value.insert(0, '0');
        return Util.hexStr2Bytes(value.toString());
    }
}
