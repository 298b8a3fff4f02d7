/*
 * Neither argument is read, so every call gives the same result whatever key or input is passed.
 */
package com.jaldeza.apps.yaarri.utils;

/**
 * Stand-in for the app's string decryption. It decodes nothing: decrypt recovers no plain text
 * and hands back null, so db/DBReference's hidden names are all null.
 */
public class CryptoUtil {

    public static String decrypt(String key, String cipherText) {
        return null;
    }
}
