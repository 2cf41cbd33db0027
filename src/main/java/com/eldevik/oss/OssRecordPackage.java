/*
 * Sends a record's file from a local directory to a storage path on a background thread and, when
 * the upload succeeds, marks the matching RecordPackage row as uploaded. It also fetches such a
 * file back and reports the outcome through an optional OssDownloadInterface. Both methods join
 * directory and name by plain concatenation, so each directory argument must end with its
 * separator. Only the two-argument constructor sets the callback; with the other one, downloads
 * still run but report to nobody.
 */
package com.eldevik.oss;

import android.content.Context;

import com.eldevik.wecoachData.RecordPackage;

import java.io.File;

/**
 * Uploads a record's detail file and downloads it back, in the background.
 */
public class OssRecordPackage {

    /**
     * Each method receives the object name given to the download, so one listener can tell several
     * downloads apart.
     */
    public interface OssDownloadInterface {
        void onDownloadSuccess(String fileName);
        void onDownloadFailure(String fileName);
    }

    /**
     * Null when built with the no-argument constructor, which is why each report checks it first.
     */
    private OssDownloadInterface mCallback;

    public OssRecordPackage() {
    }

    public OssRecordPackage(OssDownloadInterface callback, Context context) {
        mCallback = callback;
    }

    /** Uploads localDir+objectName to ossDir+objectName; on success the record counts as uploaded. */
    public void asyncOssRecordPackageUpload(final String objectName, final String ossDir, final String localDir) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // objectName is both the file name and, parsed as an integer, the record id, so it
                // must be decimal digits. The row is marked only when put returns true and a row
                // with that id exists.
                if (OssClient.put(ossDir + objectName, new File(localDir + objectName))) {
                    RecordPackage record = RecordPackage.selectById(Integer.parseInt(objectName));
                    if (record != null) {
                        record.setRecordPackageIsossupload(1);
                        record.update();
                    }
                }
            }
        }).start();
    }

    /** Downloads ossDir+objectName to localDir+objectName, then reports on the main thread. */
    public void syncOssRecordPackageDownload(final String objectName, final String ossDir, final String localDir) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ok is final so the posted Runnable can still read it after this thread has moved
                // on.
                final boolean ok = OssClient.get(ossDir + objectName, new File(localDir + objectName), null);
                OssClient.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback == null) {
                            return;
                        }
                        if (ok) {
                            mCallback.onDownloadSuccess(objectName);
                        } else {
                            mCallback.onDownloadFailure(objectName);
                        }
                    }
                });
            }
        }).start();
    }
}
