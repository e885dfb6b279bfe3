/*
 * String helpers: joinQuoted wraps each element in double quotes and separates them with commas,
 * join concatenates elements with an optional separator and skips null elements, and getUtf8Bytes
 * encodes text as UTF-8. Both join methods size their StringBuilder from the first element's
 * length only as a capacity hint, and the builder grows if later elements are longer.
 */
package com.b.a.util;

import java.io.UnsupportedEncodingException;

/**
 * 描述：字符串处理的工具类
 */

public final class StringUtils {


    /**
     * 将字符串数组拼接 并为整个字符串中的每个小字符串都加上"" 然后用逗号分隔的字符串
     * 如 一个数组是["2","3"] 变为"2","3" 最后 整个字符串为"\"2\",\"3\""
     *
     * @param joinStrings 待处理的字符串数组
     * @return 处理完成以后的字符串
     */
    public static String joinQuoted(String[] joinStrings) {
        //字符数组的个数
        int joinStringsLength = joinStrings.length;
        //第一个字符串的长度，空数组为0
        int firstStringLength = joinStringsLength == 0 ? 0 : joinStrings[0].length();
        //总体的缓存长度  3的原因是为了加上两边的双引号，和英文的逗号
        int bufferSize = (firstStringLength + 3) * joinStringsLength;

        // Example: ["2","3"] gives capacity (1+3)*2 = 8 and the result "2","3". An empty array
        // yields "". A null array, or a null first element, throws a NullPointerException above. A
        // later null element is appended as the text null.
        StringBuilder builder = new StringBuilder(bufferSize);
        for (int i = 0; i < joinStringsLength; i++) {

            //i大于0 才加逗号
            if (i > 0) {
                builder.append(',');
            }
            //加一个双引号
            builder.append('"');
            //拼接后面的字符
            builder.append(joinStrings[i]);
            //加一个双引号
            builder.append('"');
        }
        return builder.toString();
    }

    /**
     * 将字符串数组用指定的分隔符进行拼接
     * 例如  字符串数组【"1","2","3"】 分隔符是 ：分隔转换特定 "1:2:3"
     *
     * @param joinStrings 待转换的字符串数组
     * @param split       分隔符
     * @return 转换完成以后的字符串
     */
    public static String join(String[] joinStrings, String split) {

        // 为空返回null
        if (joinStrings == null) {
            return null;
        }
        // 字符串数组元素个数
        int jointStringsLength = joinStrings.length;
        // 空的情况就返回""
        if (jointStringsLength == 0) {
            return "";
        }
        // 判断分隔符是不是 非null 和非空， 如果是，就获取它的长度，默认是0
        int separatorLength = split != null && !split.equals("") ? split.length() : 0;
        // 数组第一个元素的长度,为空的话 使用默认大小16
        int firstStringLength = joinStrings[0] == null ? 16 : joinStrings[0].length();
        // 最终的缓冲区大小   元素个数*(第一个元素长度+分隔符长度)
        int bufSize = jointStringsLength * (firstStringLength + separatorLength);
        // 待返回的字符串Builder
        StringBuilder buf = new StringBuilder(bufSize);

        for (int i = 0; i < jointStringsLength; i++) {
            // 如果i大于0且分隔符不为null 就拼接分隔符
            if (i > 0 && split != null) {
                buf.append(split);
            }
            // 如果元素不为null , 就拼上去
            if (joinStrings[i] != null) {
                buf.append(joinStrings[i]);
            }
        }
        // 返回合并成的字符串
        return buf.toString();
    }

    /**
     * 将字符串转换为utf-8编码的字节数组
     *
     * @param str 待转换的字符串
     * @return utf-8编码的字节数组
     */
    public static byte[] getUtf8Bytes(String str) {
        try {
            return str.getBytes("utf-8");
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-8, so this branch is not expected. It throws an
            // error rather than returning null as Base64Utils.encodeBase64 does.
            throw new AssertionError(ex);
        }
    }
}
