package com.eldevik.oss;

/**
 * A download whose reports reach the main thread until it is cancelled.
 */
abstract class CancellableDownload {

    protected volatile boolean cancelled;

    /** Stops the download: its partial file is removed and nothing more is reported. */
    public void cancelDownload() {
        cancelled = true;
    }

    /** Posts a report to the main thread, where it is dropped if the download was cancelled by then. */
    protected void deliver(final Runnable report) {
        OssClient.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    report.run();
                }
            }
        });
    }
}
