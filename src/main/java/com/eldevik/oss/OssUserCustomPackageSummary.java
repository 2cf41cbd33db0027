/*
 * Uploads a custom group's file on a background thread and, when the name is a numeric id, marks
 * the matching UserCustomPackageSummary row as uploaded. It then posts the result code to the
 * optional callback, which is null with the no-argument constructor.
 */
package com.eldevik.oss;

import com.eldevik.wecoachData.UserCustomPackageSummary;

import java.io.File;

/**
 * Uploads a custom group's file; reports once, on the main thread, 0 when it was uploaded.
 */
public class OssUserCustomPackageSummary {

    public interface OssUserCustomPackageSummaryInterface {
        void OnOssUserCustomPackageSummaryInterfaceFinished(int resultCode);
    }

    private OssUserCustomPackageSummaryInterface mCallback;

    public OssUserCustomPackageSummary() {
    }

    public OssUserCustomPackageSummary(OssUserCustomPackageSummaryInterface callback) {
        mCallback = callback;
    }

    public void asyncUserCustomPackageSummaryJsonUpload(final String objectName, final String ossDir, final String localDir) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = OssClient.put(ossDir + objectName, new File(localDir + objectName));
                // The digits check keeps parseInt from throwing. A name such as "12.json" is still
                // uploaded, but no row is marked and the callback still gets 0.
                if (ok && objectName.matches("\\d+")) {
                    UserCustomPackageSummary summary = UserCustomPackageSummary.selectById(Integer.parseInt(objectName));
                    if (summary != null) {
                        summary.setSummaryIsossupload(1);
                        summary.update();
                    }
                }
                OssClient.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            // 0 means put succeeded and 1 means it failed; whether a row was found
                            // and marked does not change the code.
                            mCallback.OnOssUserCustomPackageSummaryInterfaceFinished(ok ? 0 : 1);
                        }
                    }
                });
            }
        }).start();
    }
}
