/*
 * Encrypts and decrypts strings with AES under a key derived from a seed string, and passes
 * ciphertext around as uppercase hex. encrypt and decrypt each hash the seed into a 16-byte key
 * and run the cipher. encrypt then hex-encodes its output through toHexString, while decrypt first
 * parses its input with hexToBytes. Both directions need the same seed, and text goes through
 * getBytes and new String with the platform default charset, so a round trip also relies on the
 * same default on both ends.
 */
package com.draranex.pocketoffice.tools;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import java.util.Arrays;

public class AesUtil {

    public static String encrypt(String seed, String cleartext)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] rawKey = generateAesKey(seed.getBytes());
        byte[] result = aesEncrypt(rawKey, cleartext.getBytes());
        return toHexString(result);
    }

    /**
     * Returns "" for null; otherwise two uppercase hex digits per byte, so bytes {0x0A, -1} give
     * "0AFF".
     */
    public static String toHexString(byte[] buf) {

        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHexByte(result, buf[i]);
        }
        return result.toString();
    }

    private static final String HEX = "0123456789ABCDEF";

    private static void appendHexByte(StringBuffer sb, byte b) {
        // The mask after the shift undoes sign extension: for b = -1 (0xFF), b >> 4 is -1, and -1
        // & 0x0f is 15, which gives 'F'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * Reads two hex digits per byte; a trailing odd character is ignored and a non-hex pair throws
     * NumberFormatException. "FF" parses to 255, and byteValue() wraps it to -1.
     */
    public static byte[] hexToBytes(final String encrypted) {
        final int length = encrypted.length() / 2;
        final byte[] buffer = new byte[length];
        for (int i = 0; i < length; i++) {
            buffer[i] = Integer.valueOf(
                    encrypted.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return buffer;
    }

    private static byte[] aesEncrypt(byte[] key, byte[] clear)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // Plain "AES" leaves mode and padding to the provider's default, so the decrypt side must
        // ask for the same transformation string.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    /**
     * Any failure to parse the hex or decrypt with the given seed surfaces as an exception rather
     * than a returned value.
     */
    public static String decrypt(String seed, String encrypted)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] rawKey = generateAesKey(seed.getBytes());
        byte[] enc = hexToBytes(encrypted);

        byte[] result = aesDecrypt(rawKey, enc);
        return new String(result);
    }

    // The key is derived from the seed itself: the seeded "SHA1PRNG" of the removed "Crypto" provider
    // is not to be had on current Android.
    private static byte[] generateAesKey(byte[] seed)
            throws NoSuchAlgorithmException {
        // SHA-256 yields 32 bytes; keeping the first 16 gives a 128-bit AES key, and the same seed
        // always produces the same key.
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
    }

    private static byte[] aesDecrypt(byte[] key, byte[] encrypted)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

}
