// Stand-in for the NoHttp HTTP client library (com.yolanda.nohttp), written from this app's calls:
// the callbacks of a download, all called on the main thread.
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;

public interface DownloadListener {
    /** rangeSize: bytes already on disk when resuming; allCount: whole file size, -1 if unknown. */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /** progress: 0..100 percent, reported only when it grows; fileCount: whole file size. */
    void onProgress(int what, int progress, long fileCount);

    void onFinish(int what, String filePath);

    void onDownloadError(int what, Exception exception);

    void onCancel(int what);
}
