/*
 * Keeps one request queue and one download queue for the whole process. Each is built on first use
 * inside a synchronized getter, so concurrent first calls still share a single instance. Callers
 * get the shared object through getRequestInstance and then call add. add wraps the caller's
 * HttpListener so that an optional progress dialog appears when the request starts and is
 * dismissed when it finishes. Success and failure pass straight through to the caller's listener.
 */
package com.selnoza.vr800.util.nohttp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestQueue;
import com.yolanda.nohttp.Response;
import com.yolanda.nohttp.download.DownloadQueue;

/**
 * Holds the app's single request queue and download queue.
 */
public class CallServer {

    private static CallServer requestInstance;
    /**
     * Static and separate from requestInstance, so asking for downloads never builds the request
     * queue, and asking for requests never builds this one.
     */
    private static DownloadQueue downloadQueue;

    /**
     * Made once in the private constructor, so every add on the shared instance lands in this same
     * queue.
     */
    private final RequestQueue requestQueue;

    private CallServer() {
        requestQueue = NoHttp.newRequestQueue();
    }

    public static synchronized CallServer getRequestInstance() {
        if (requestInstance == null) {
            requestInstance = new CallServer();
        }
        return requestInstance;
    }

    public static synchronized DownloadQueue getDownloadInstance() {
        if (downloadQueue == null) {
            downloadQueue = NoHttp.newDownloadQueue();
        }
        return downloadQueue;
    }

    /**
     * Queues a request; the answer goes to callback on the main thread. With isLoading a progress
     * dialog is shown while it runs (only for an Activity context); with canCancel the user may
     * cancel the dialog, which cancels the request.
     */
    public <T> void add(Context context, int what, final Request<T> request, final HttpListener<T> callback,
                        boolean canCancel, boolean isLoading) {
        // Only an Activity can host the dialog. With any other context the request still runs,
        // just without a dialog.
        final Activity activity = context instanceof Activity ? (Activity) context : null;
        final ProgressDialog dialog = isLoading && activity != null ? new ProgressDialog(activity) : null;
        if (dialog != null) {
            dialog.setMessage("Loading...");
            dialog.setCancelable(canCancel);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the dialog (possible only when canCancel is set; outside touches
                    // are turned off above) also cancels the request.
                    request.cancel();
                }
            });
        }
        requestQueue.add(what, request, new OnResponseListener<T>() {
            @Override
            public void onStart(int what) {
                // Skips showing once the activity is finishing, since its window is going away.
                if (dialog != null && !activity.isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onSucceed(int what, Response<T> response) {
                callback.onSucceed(what, response);
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode,
                                 long networkMillis) {
                callback.onFailed(what, url, tag, exception, responseCode, networkMillis);
            }

            @Override
            public void onFinish(int what) {
                // Dismisses only when the dialog was actually shown, so a request that started
                // while the activity was finishing ends without touching the dialog.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
