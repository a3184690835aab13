/*
 * Small null-tolerant string checks: blankness, null to empty, and a test for a fixed set of
 * punctuation characters.
 */
package com.dallevex.mcfloat.screenshot;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty, so "  " gives true.
        return null == str || 0 == str.trim().length();
    }

    public static String nullToEmpty(String str) {
        return null == str ? "" : str;
    }


    public static boolean containsSpecialChar(String str) {
        // Any one of $ , ' % & _ * + - ? = ! : | / ( ) { } makes find() succeed; a null input ends
        // in the catch and gives false.
        String regEx = "[$,'%&_*+\\-?=!:|\\/(){\\}]";
        try {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(str);
            if (mat.find()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

}
