/*
 * Finds which action videos are missing from the device and downloads them one after another on a
 * single background thread. getDownloadVideoList maps action ids to gender-specific file ids and
 * drops files already present. asyncOssVideoDownload then fetches each one from video/<id>.mp4
 * into the strength video directory. After each file it reports the running count, it stops at the
 * first failure, and it reports success only once the whole list is through. Reports go through
 * the inherited deliver, and the inherited cancelled flag is read at every progress step.
 */
package com.eldevik.oss;

import android.content.Context;

import com.eldevik.jsonData.PlanPackageActionMo;
import com.eldevik.jsonutils.OssUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads several videos in order: after each, the number done so far, then success once; on a
 * failure, failure once and stop. Each report comes on the main thread.
 */
public class OssVideoListDownload extends CancellableDownload {

    public interface OssVideoListDownloadInterface {
        void OnOssDownloadProgressSuccess();
        void ossDownloadProgressFinishNum(int num);
        void ossDownloadProgressFailure();
    }

    private final OssVideoListDownloadInterface mCallback;

    public OssVideoListDownload(OssVideoListDownloadInterface callback) {
        mCallback = callback;
    }

    /**
     * The videos (id*10+gender) of these actions and of the session's warm-up (801-806) and stretch
     * (901-909) that are not on the device, each once.
     */
    public static List<Integer> getDownloadVideoList(List<PlanPackageActionMo> actions, int gender) {
        // Action ids come first, in the order given, followed by the fixed warm-up and stretch
        // ids, so the result keeps that order.
        List<Integer> ids = new ArrayList<Integer>();
        for (PlanPackageActionMo action : actions) {
            ids.add(action.shipAction);
        }
        for (int id = 801; id <= 806; id++) {
            ids.add(id);
        }
        for (int id = 901; id <= 909; id++) {
            ids.add(id);
        }
        List<Integer> missing = new ArrayList<Integer>();
        for (int id : ids) {
            // For example, action 35 with gender 1 gives 351, and warm-up id 801 gives 8011.
            int video = id * 10 + gender;
            // An id that repeats, such as an action listed twice, is kept once. A file already in
            // the directory is skipped. With an empty action list the result can still hold
            // warm-up and stretch videos.
            if (!missing.contains(video) && !new File(OssUtil.STRENGTH_OSS_VIDEO_DIR, video + ".mp4").exists()) {
                missing.add(video);
            }
        }
        return missing;
    }

    public void asyncOssVideoDownload(final List<Integer> videos, Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Videos are fetched strictly in list order on this one thread. An empty list
                // skips the loop and goes straight to the success report.
                for (int i = 0; i < videos.size(); i++) {
                    String name = videos.get(i) + ".mp4";
                    boolean ok = OssClient.get("video/" + name, new File(OssUtil.STRENGTH_OSS_VIDEO_DIR, name),
                            new OssClient.Progress() {
                                @Override
                                public boolean onProgress(int byteCount, int totalSize) {
                                    // No byte progress is passed up; the callback only carries the
                                    // cancel state into get.
                                    return !cancelled;
                                }
                            });
                    if (!ok) {
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.ossDownloadProgressFailure();
                            }
                        });
                        // Returning ends the thread, so the remaining videos get neither a count
                        // nor a success report. Files fetched before the failure stay on disk.
                        return;
                    }
                    // done is a 1-based count: the first video reports 1 and the last reports
                    // videos.size().
                    final int done = i + 1;
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.ossDownloadProgressFinishNum(done);
                        }
                    });
                }
                // Reached only when get returned true for every video.
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.OnOssDownloadProgressSuccess();
                    }
                });
            }
        }).start();
    }
}
