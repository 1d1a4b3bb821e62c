/*
 * Pads the output of Integer.toBinaryString on the left to four digits per hex character, so
 * leading zero bits are kept; toBinaryString makes the same call.
 */
package com.dallera.utils;

/**
 * Turns hex bytes into binary digits, most significant bit first.
 */
public class HexConverter {

    /**
     * "A5" gives "10100101" and "01" gives "00000001": eight zero-padded binary digits per hex byte.
     */
    public static String hexToBinary(String hex) {
        // The whole string is parsed as one int, so an empty string, non-hex text or a value above
        // 7FFFFFFF throws NumberFormatException.
        StringBuilder bits = new StringBuilder(Integer.toBinaryString(Integer.parseInt(hex, 16)));
        while (bits.length() < hex.length() * 4) {
            bits.insert(0, '0');
        }
        return bits.toString();
    }

    public static String toBinaryString(String hex) {
        return hexToBinary(hex);
    }
}
