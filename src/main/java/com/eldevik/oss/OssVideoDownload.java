/*
 * Builds the video's file name from the action id and the stored user gender, then downloads it on
 * a background thread into the strength video directory. Each progress update and the final result
 * are handed to deliver from CancellableDownload. The inherited cancelled flag is read at every
 * progress step.
 */
package com.eldevik.oss;

import android.content.Context;

import com.eldevik.jsonutils.OssUtil;
import com.eldevik.wecoachSDK.Storage;

import java.io.File;

/**
 * Downloads an action's video for the user's gender, video/<actionId*10+gender>.mp4, reporting
 * progress and then success or failure once, on the main thread.
 */
public class OssVideoDownload extends CancellableDownload {

    public interface OssVideoDownloadInterface {
        void onOssDownloadProgress(int byteCount, int totalSize);
        void OnOssDownloadProgressSuccess();
        void ossDownloadProgressFailure();
    }

    private final OssVideoDownloadInterface mCallback;

    public OssVideoDownload(OssVideoDownloadInterface callback) {
        mCallback = callback;
    }

    public void asyncOssVideoDownload(int actionId, Context context) {
        // The gender is read on the calling thread, before the thread starts. For example, action
        // 35 with gender 1 gives 351.mp4.
        final String name = (actionId * 10 + Storage.getUserinfo().getGender()) + ".mp4";
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = OssClient.get("video/" + name, new File(OssUtil.STRENGTH_OSS_VIDEO_DIR, name),
                        new OssClient.Progress() {
                            @Override
                            public boolean onProgress(final int byteCount, final int totalSize) {
                                // Each progress step queues its own Runnable. byteCount and
                                // totalSize are final so that Runnable can capture them.
                                deliver(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCallback.onOssDownloadProgress(byteCount, totalSize);
                                    }
                                });
                                // Returns false once cancelled is set, which is how a cancel
                                // reaches OssClient.get.
                                return !cancelled;
                            }
                        });
                // The final report comes even after a cancel, as success or failure according to
                // what get returned.
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            mCallback.OnOssDownloadProgressSuccess();
                        } else {
                            mCallback.ossDownloadProgressFailure();
                        }
                    }
                });
            }
        }).start();
    }
}
