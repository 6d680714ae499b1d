/*
 * Builds random strings from a 72-character table in which each digit appears twice, making any
 * digit twice as likely as any one letter; a length below 1 yields null.
 */
package com.draranex.pocketoffice.tools.contacts;

import java.util.Random;

public class RandomStrings {
    private static Random random = new Random();
    private static char[] alphabet = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    public static String randomString(int len) {
        if (len < 1)
            return null;
        char[] buf = new char[len];
        for (int i = 0; i < buf.length; i++)
            buf[i] = alphabet[random.nextInt(alphabet.length)];
        return new String(buf);
    }
}
