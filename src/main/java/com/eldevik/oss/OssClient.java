package com.eldevik.oss;

import android.os.Handler;
import android.os.Looper;

import com.eldevik.jsonutils.OssUtil;
import com.eldevik.syncmodel.CookieRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Puts and gets objects by key in the cloud storage at OssUtil.OSS_URL. A download goes to a temp
 * file that is renamed when complete, so no partial file is left.
 */
class OssClient {

    interface Progress {
        /** false stops the download */
        boolean onProgress(int byteCount, int totalSize);
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static HttpURLConnection open(String key) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(OssUtil.OSS_URL + key).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Cookie", CookieRequest.getCookieHeader());
        return connection;
    }

    /** Uploads the file; false when it is missing or the upload failed. */
    static boolean put(String key, File file) {
        if (!file.isFile()) {
            return false;
        }
        try {
            HttpURLConnection connection = open(key);
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            byte[] data = Files.readAllBytes(file.toPath());
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            boolean ok = connection.getResponseCode() == 200;
            connection.disconnect();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    /** Downloads the object to the file; false when it is missing, failed or was stopped. */
    static boolean get(String key, File file, Progress progress) {
        File temp = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = open(key);
            if (connection.getResponseCode() != 200) {
                connection.disconnect();
                return false;
            }
            int total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int done = 0;
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progress != null && !progress.onProgress(done, total)) {
                        throw new IOException("stopped");
                    }
                }
            }
            connection.disconnect();
            return temp.renameTo(file);
        } catch (IOException e) {
            return false;
        } finally {
            temp.delete();
        }
    }
}
