/*
 * Encrypts a string with DesCipher keyed by CommonConstants.appKey, returning URL-safe Base64
 * text.
 */
package com.draranex.pocketoffice.tools.registration;

import com.draranex.pocketoffice.common.CommonConstants;

public class RegistrationCrypto {
    public static String encrypt(String data) {
        DesCipher cipher = new DesCipher(CommonConstants.appKey);
        return cipher.encryptToString(data);
    }
}
