package com.TelraLin.common.util;

import java.util.regex.Pattern;

/**
 * Text helpers.
 */
public class StringUtils {

    private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>|&[a-zA-Z]+;|&#\\d+;");

    /** Whether the text holds an HTML tag or entity. */
    public static boolean isHtml(String text) {
        return text != null && HTML_TAG.matcher(text).find();
    }
}
