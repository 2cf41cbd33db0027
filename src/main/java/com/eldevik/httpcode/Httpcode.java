package com.eldevik.httpcode;

public class Httpcode {

    /** Chinese characters, digits, letters and underscores only. */
    public static boolean isUserNameValid(String s) {
        return s.matches("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");
    }
}
