package com.eldevik.jsonutils;

import android.content.Context;

/**
 * Where the app keeps its files, each directory without a trailing slash. MyApp points them at
 * the app's own storage when it starts.
 */
public class OssUtil {

    /** The cloud storage: objects by key under this address. */
    public static final String OSS_URL = "http://sync-server.example:8077/oss/";

    public static String STRENGTH_DATABASE_DIR;
    public static String STRENGTH_OSS_PLAN_DIR;
    public static String STRENGTH_OSS_RECORDPACKAGE_DIR;
    public static String STRENGTH_OSS_VIDEO_DIR;
    public static String STRENGTH_OSS_USERPUBLICPLANPACKAGE_DIR;
    public static String STRENGTH_OSS_USERCUSTOMPLANPACKAGE_DIR;

    public static void init(Context context) {
        // the app's data directory, whose databases folder SqliteIniter makes with mkdir
        String data = context.getFilesDir().getParent();
        STRENGTH_DATABASE_DIR = data + "/databases";
        String strength = context.getFilesDir() + "/strength";
        STRENGTH_OSS_PLAN_DIR = strength + "/plan";
        STRENGTH_OSS_RECORDPACKAGE_DIR = strength + "/recordpackage";
        STRENGTH_OSS_VIDEO_DIR = strength + "/video";
        STRENGTH_OSS_USERPUBLICPLANPACKAGE_DIR = strength + "/userpublicplanpackage";
        STRENGTH_OSS_USERCUSTOMPLANPACKAGE_DIR = strength + "/usercustomplanpackage";
    }
}
