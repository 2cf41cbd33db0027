/*
 * Checks e-mail addresses and maps the sync server's errno strings to messages for the user.
 */
package com.eldevik.httpcode;

/**
 * The sync server's errno values as texts for the user.
 */
public class HttpEldevikCode {

    public static boolean isEmail(String s) {
        return s != null && s.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    public static String getCodeInfo(String errno) {
        switch (errno) {
            case "0": return "操作成功";
            case "1": return "用户未登录";
            case "2": return "参数错误";
            case "3": return "用户不存在";
            case "4": return "密码错误";
            case "5": return "用户已存在";
            // Every code other than "0" to "5" gets the same unknown-error text.
            default: return "未知错误";
        }
    }
}
