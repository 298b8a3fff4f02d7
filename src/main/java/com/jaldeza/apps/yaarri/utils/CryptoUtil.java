package com.jaldeza.apps.yaarri.utils;

/**
 * Decodes nothing: decrypt recovers no plain text and hands back null. db/DBReference's hidden
 * names are therefore all null.
 */
public class CryptoUtil {

    public static String decrypt(String key, String cipherText) {
        return null;
    }
}
