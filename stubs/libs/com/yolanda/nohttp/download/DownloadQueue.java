// Stand-in for the NoHttp HTTP client library (com.yolanda.nohttp), written from this app's calls:
// downloads one file at a time on the queue's worker thread into <folder>/<name>.nohttp (resumed
// with a Range header when isRange and that file exists), renames it to <folder>/<name> when done,
// and posts the DownloadListener callbacks to the main looper.
package com.yolanda.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class DownloadQueue {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker;

    public DownloadQueue() {
        worker = NoHttp.newWorker("NoHttp-download");
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(what, request, listener);
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadError(what, e);
                        }
                    });
                }
            }
        });
    }

    private void download(final int what, DownloadRequest request, final DownloadListener listener) throws IOException {
        File folder = new File(request.fileFolder);
        folder.mkdirs();
        final File target = new File(folder, request.fileName);
        File temp = new File(folder, request.fileName + ".nohttp");
        if (request.isDeleteOld) {
            target.delete();
        }
        if (target.exists()) {
            // Already downloaded: report it as complete.
            long size = target.length();
            postStart(what, listener, false, 0, new Headers(Collections.<String, List<String>>emptyMap()), size);
            postProgress(what, listener, 100, size);
            postFinish(what, listener, target);
            return;
        }
        long range = request.isRange && temp.exists() ? temp.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        if (range > 0) {
            conn.setRequestProperty("Range", "bytes=" + range + "-");
        }
        int code = conn.getResponseCode();
        Headers headers = new Headers(conn.getHeaderFields());
        if (code == 416 && range > 0) {
            // Nothing left past what the temp file holds: it is complete.
            conn.disconnect();
            postStart(what, listener, true, range, headers, range);
            postProgress(what, listener, 100, range);
            finish(what, listener, temp, target);
            return;
        }
        if (code < 200 || code >= 300) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " for " + request.url);
        }
        boolean resume = range > 0 && code == 206;
        if (!resume) {
            range = 0;
        }
        long length = conn.getContentLengthLong();
        long all = length < 0 ? -1 : range + length;
        postStart(what, listener, resume, range, headers, all);

        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(temp, resume);
        int percent = all > 0 ? (int) (range * 100 / all) : -1;
        try {
            byte[] buf = new byte[16384];
            long done = range;
            int n;
            while ((n = in.read(buf)) != -1) {
                if (request.canceled) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancel(what);
                        }
                    });
                    return;
                }
                out.write(buf, 0, n);
                done += n;
                if (all > 0 && (int) (done * 100 / all) > percent) {
                    percent = (int) (done * 100 / all);
                    postProgress(what, listener, percent, all);
                }
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        if (percent < 100) {
            postProgress(what, listener, 100, all);
        }
        finish(what, listener, temp, target);
    }

    private void finish(int what, DownloadListener listener, File temp, File target) throws IOException {
        if (!temp.renameTo(target)) {
            throw new IOException("Cannot rename " + temp + " to " + target);
        }
        postFinish(what, listener, target);
    }

    private void postStart(final int what, final DownloadListener listener, final boolean resume, final long range,
                           final Headers headers, final long all) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(what, resume, range, headers, all);
            }
        });
    }

    private void postProgress(final int what, final DownloadListener listener, final int percent, final long all) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(what, percent, all);
            }
        });
    }

    private void postFinish(final int what, final DownloadListener listener, final File target) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(what, target.getAbsolutePath());
            }
        });
    }
}
