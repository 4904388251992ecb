// Stand-in for the NoHttp HTTP client library (com.yolanda.nohttp), written from this app's calls:
// what to download and where: <fileFolder>/<fileName>, with ".nohttp" added while downloading.
package com.yolanda.nohttp.download;

public class DownloadRequest {
    final String url;
    final String fileFolder;
    final String fileName;
    final boolean isRange;
    final boolean isDeleteOld;
    volatile boolean canceled;

    public DownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    /** Stops the download where it is; the listener then only hears onCancel. */
    public void cancel() {
        canceled = true;
    }
}
