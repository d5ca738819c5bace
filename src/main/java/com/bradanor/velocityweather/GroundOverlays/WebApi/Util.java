package com.bradanor.velocityweather.GroundOverlays.WebApi;

import java.util.Arrays;

/**
 * Base64 encoding utilities.
 */
public class Util {

    // -- Base64 Foo ---------------------------------------------------------

    /**
     * Base64 encoding table.
     */
    private static final char[] ALPHABET = new char[64];

    /**
     * Slightly modified encoding table that has been modified per RFC 4648.
     */
    private static final char[] URL_SAFE_ALPHABET;

    /**
     * Fill encoding table with valid Base64 characters.
     */
    static {
        // Fills indices 0-61 with A-Z, a-z and 0-9; 62 and 63 are set below.
        int idx = 0;

        for (char c = 'A'; c <= 'Z'; ++c, ++idx) {
            ALPHABET[idx] = c;
        }

        for (char c = 'a'; c <= 'z'; ++c, ++idx) {
            ALPHABET[idx] = c;
        }

        for (char c = '0'; c <= '9'; ++c, ++idx) {
            ALPHABET[idx] = c;
        }

        ALPHABET[62] = '+';
        ALPHABET[63] = '/';

        // Copied so the URL-safe table differs from the standard one only at 62 and 63.
        URL_SAFE_ALPHABET = Arrays.copyOf(ALPHABET, 64);

        // Hyphen replaces the plus sign and underscore replaces the slash.
        URL_SAFE_ALPHABET[62] = '-';
        URL_SAFE_ALPHABET[63] = '_';
    }

    /**
     * Base64 encode functionality without padding.
     *
     * @param bits input to be base64 encoded.
     * @param numBits number of bytes to encode.
     * @param map alphabet to use in constructing encoded string.
     * @return base64-encoded character array.
     */
    private static char[] encode(byte[] bits, int numBits, char[] map)
    {
        // 4 output characters for each 3 input bytes, without padding.
        int numOutputBytes = (numBits * 4 + 2) / 3;

        // Worked sizes: 1 byte gives 2 chars, 2 give 3, 3 give 4, and 5 give 7.
        char[] b = new char[numOutputBytes];
        int b0, b1, b2, b3, b4;

        for (int i = 0, current = 0, end = numBits + 0; i < end; i += 3) {
            b0 = bits[i] & 0xff;
            // Bytes past the end read as zero; the chars they alone would produce are not written.
            b1 = i + 1 < numBits ? bits[i + 1] & 0xff : 0;
            b2 = i + 2 < numBits ? bits[i + 2] & 0xff : 0;

            // Splits the 24 bits of three bytes into four 6-bit indices: b0's top six, b0's low
            // two with b1's top four, b1's low four with b2's top two, and b2's low six.
            b3 = b1 >>> 4 | (b0 & 3) << 4;
            b4 = b2 >>> 6 & 3 | (b1 & 15) << 2;

            b[current++] = map[b0 >>> 2];
            b[current++] = map[b3];

            // A trailing group of one byte stops after two chars, a group of two bytes after
            // three.
            if (current < numOutputBytes) {
                b[current++] = map[b4];

                if (current < numOutputBytes) {
                    b[current++] = map[b2 & 63];
                }
            }
        }

        return b;
    }

    /**
     * Base64 encode an array of bytes and include appropriate padding.
     *
     * @param bytes input to be base64 encoded.
     * @param urlSafe whether to use URL safe encoding.
     * @return base64-encoded string.
     */
    public static String base64encode(byte[] bytes, boolean urlSafe) {
        String result;

        if (urlSafe) {
            result = String.valueOf(encode(bytes, bytes.length, URL_SAFE_ALPHABET));

            // Pads to a multiple of four with "%3D", the percent-encoded "=", so the result can go
            // into a URL as is. For example, 7 chars gain one "%3D".
            switch (result.length() % 4) {
                case 1:
                    result += "%3D%3D%3D";
                    break;
                case 2:
                    result += "%3D%3D";
                    break;
                case 3:
                    result += "%3D";
                    break;
            }
        } else {
            result = String.valueOf(encode(bytes, bytes.length, ALPHABET));

            switch (result.length() % 4) {
                case 1:
                    result += "===";
                    break;
                case 2:
                    result += "==";
                    break;
                case 3:
                    result += "=";
                    break;
            }
        }

        return result;
    }
}
