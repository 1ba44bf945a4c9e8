/*
 * Builds device-description strings from Android Build fields and converts between byte arrays and
 * uppercase hex text.
 */
package com.obvinor.obvinor_sdk.common;

import android.os.Build;

import java.math.BigInteger;

public class Util {

    private static final byte[] hexchars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer + " " + model;
    }

    public static String getDeviceDetail() {
        return "Google Android " + Build.VERSION.RELEASE + " / " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Each byte becomes two characters, high nibble first: {0x0A, 0xFF} gives "0AFF", and an empty
     * array gives "".
     */
    public static String bytes2Hex( byte[] raw ) {
        byte[] hex = new byte[2*raw.length];
        int ci = 0;
        for (byte aRaw : raw) {
            int b = aRaw & 0xFF;
            hex[ci++] = hexchars[b>>>4];
            hex[ci++] = hexchars[b&0x0F];
        }
        return new String(hex).toUpperCase();
    }

    /**
     * The prefix byte 0x10 is positive, so toByteArray adds no sign byte and exactly one byte is
     * dropped. "00ab" becomes 0x1000ab, then {0x10, 0x00, 0xAB}, then {0x00, 0xAB}. An empty
     * string yields an empty array, and non-hex text throws NumberFormatException.
     */
    public static byte[] hexStr2Bytes(String hexStr) {
        // The "10" prefix keeps leading zero bytes; its byte is dropped below
        BigInteger bigInt = new BigInteger("10" + hexStr, 16);
        byte[] byteArrayBigNum = bigInt.toByteArray();
        byte[] out = new byte[byteArrayBigNum.length - 1];
        System.arraycopy(byteArrayBigNum, 1, out, 0, out.length);
        return out;
    }
}
