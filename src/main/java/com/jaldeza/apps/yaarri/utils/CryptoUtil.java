package com.jaldeza.apps.yaarri.utils;

/**
 * Stand-in for the first commit's missing CryptoUtil. It decodes nothing: decrypt recovers no
 * plain text and hands back null. db/DBReference's hidden names are therefore all null.
 */
public class CryptoUtil {

    public static String decrypt(String key, String cipherText) {
        return null;
    }
}
