/*
 * Converts between strings or byte arrays and URL-safe Base64 text with no line breaks, using the
 * Android Base64 class. The string encoder turns text into UTF-8 bytes and passes them to the
 * byte-array encoder, and the decoder uses the same flags, so text from either encoder decodes
 * back.
 */
package com.b.a.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 描述：Base64编码解码的工具类
 */
public final class Base64Utils {

    /**
     * 将字符串用Base64编码
     *
     * @param str 待编码的字符串
     * @return 编码后的字符串，失败时为null
     */
    public static String encodeBase64(String str) {

        try {
            byte[] bt = str.getBytes("utf-8");
            return encodeBase64(bt);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 is reported unsupported; callers then get null instead of an
        // exception.
        return null;
    }

    /**
     * 将字节数组用base64编码
     *
     * @param bytes 待编码的字节数组
     * @return 编码后的字符串
     */
    public static String encodeBase64(byte[] bytes) {

        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * 将字符串用base64解码
     *
     * @param str 待解码的字符串
     * @return 解码后的字节数组
     */
    public static byte[] decodeBase64(String str) {

        return Base64.decode(str, Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
