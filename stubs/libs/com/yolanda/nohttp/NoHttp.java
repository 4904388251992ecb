// Stand-in for the NoHttp HTTP client library (com.yolanda.nohttp), written from this app's calls:
// factories for JSON requests, request queues, download requests and download queues.
package com.yolanda.nohttp;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NoHttp {

    public static Request<JSONObject> createJsonObjectRequest(String url) {
        return createJsonObjectRequest(url, RequestMethod.GET);
    }

    /** A request whose 2xx body is parsed as a JSON object; an unparsable body fails. */
    public static Request<JSONObject> createJsonObjectRequest(String url, RequestMethod method) {
        return new Request<JSONObject>(url, method) {
            @Override
            JSONObject parse(String body) throws Exception {
                return new JSONObject(body);
            }
        };
    }

    /** A started queue with its own worker thread. */
    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue();
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, fileName, isRange, isDeleteOld);
    }

    /** One daemon worker thread that ends after 30 s without work. */
    public static ExecutorService newWorker(final String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
