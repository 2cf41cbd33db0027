/*
 * Reads and deletes files by name, always relative to one fixed directory.
 */
package com.eldevik.utils.fileutils;

import android.content.Context;

import com.eldevik.jsonutils.OssUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The record detail files in OssUtil.STRENGTH_OSS_RECORDPACKAGE_DIR. */
public class FileUtils {

    /**
     * Loads the whole file into memory and decodes it as UTF-8; a missing file throws an
     * IOException.
     */
    public static String readFile(String fileName, Context context) throws IOException {
        return new String(Files.readAllBytes(new File(OssUtil.STRENGTH_OSS_RECORDPACKAGE_DIR, fileName).toPath()),
                StandardCharsets.UTF_8);
    }

    public static boolean deleteFile(Context context, String fileName) {
        // Returns false instead of throwing when the file is missing or cannot be deleted.
        return new File(OssUtil.STRENGTH_OSS_RECORDPACKAGE_DIR, fileName).delete();
    }
}
