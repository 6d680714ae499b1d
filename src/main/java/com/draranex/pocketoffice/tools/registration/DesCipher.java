/*
 * Encrypts strings with DES under a key taken from the constructor string and returns the
 * ciphertext as URL-safe Base64 characters. encryptToString drives the flow: encrypt builds a
 * fresh SecretKey and Cipher on every call, and the nested encoder turns the bytes into text, with
 * '*' in place of the usual padding.
 */
package com.draranex.pocketoffice.tools.registration;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
    private byte[] key;

    /**
     * Key bytes come from the platform default charset; DESKeySpec uses the first 8 bytes and
     * rejects shorter keys, which surfaces at encrypt time, not here.
     */
    public DesCipher(String k) {
        this.key = k.getBytes();
    }

    /**
     * Null or empty input comes back unchanged rather than encrypted; any failure, including a bad
     * key, is printed and turned into null.
     */
    public String encryptToString(String data) {
        String result = data;
        try {
            if (data != null && data.length() >= 0x1) {
                byte[] encrypted = encrypt(data.getBytes());
                char[] encodedChars = UrlSafeBase64.encode(encrypted);
                result = new String(encodedChars);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            result = null;
        }
        return result;
    }

    public byte[] encrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom sr = new SecureRandom();
        DESKeySpec spec = new DESKeySpec(this.key);
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
        return cipher.doFinal(data);
    }

    /**
     * The alphabet puts '-' and '_' at indexes 62 and 63; decodeTable maps each of the 64 ASCII
     * characters back to its index and every other code below 128 to -1.
     */
    private static class UrlSafeBase64 {
        private static char[] alphabet;
        private static byte[] decodeTable = new byte[0x80];

        static {
            int index = 0x0;
            alphabet = new char[0x40];

            for (char c = 'A'; c <= 'Z'; c = (char) (c + 0x1)) {
                alphabet[index++] = c;
            }

            for (char c = 'a'; c <= 'z'; c = (char) (c + 0x1)) {
                alphabet[index++] = c;
            }

            for (char c = '0'; c <= '9'; c = (char) (c + 0x1)) {
                alphabet[index++] = c;
            }

            alphabet[index++] = '-';
            alphabet[index++] = '_';

            for (int k = 0x0; k < decodeTable.length; k++) {
                decodeTable[k] = -0x1;
            }

            for (int k = 0x0; k < 0x40; k++) {
                decodeTable[alphabet[k]] = (byte) k;
            }
        }

        public static char[] encode(byte[] data) {
            return encode(data, data.length);
        }

        /**
         * out counts the characters the real bits need, ceil(length*4/3), while the array is
         * rounded up to whole 4-char groups; for one 8-byte DES block out = (32+2)/3 = 11 and the
         * array holds 12, so the last character is '*'.
         */
        public static char[] encode(byte[] data, int length) {
            int out = ((length * 0x4) + 0x2) / 0x3;
            char[] result = new char[((length + 0x2) / 0x3) * 0x4];
            int i = 0x0;
            int j = 0x0;

            while (i < length) {
                int a = data[i++] & 0xFF;
                int b = 0x0;
                int c = 0x0;

                if (i < length) {
                    b = data[i++] & 0xFF;
                }

                if (i < length) {
                    c = data[i++] & 0xFF;
                }

                // Splits the 24 bits of a, b and c into four 6-bit alphabet indexes; missing bytes
                // count as zero.
                int val1 = a >>> 2;
                int val2 = ((a & 0x3) << 4) | (b >>> 4);
                int val3 = ((b & 0xF) << 2) | (c >>> 6);
                int val4 = c & 0x3F;

                result[j++] = alphabet[val1];
                result[j++] = alphabet[val2];
                // positions past the real data length are filled with '*'
                result[j] = (j < out) ? alphabet[val3] : '*';
                j++;
                result[j] = (j < out) ? alphabet[val4] : '*';
                j++;
            }
            return result;
        }
    }
}
