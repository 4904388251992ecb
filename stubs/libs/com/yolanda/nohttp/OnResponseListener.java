// Stand-in for the NoHttp HTTP client library (com.yolanda.nohttp), written from this app's calls:
// the callbacks of a queued request, all called on the main thread.
package com.yolanda.nohttp;

public interface OnResponseListener<T> {
    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);

    void onFinish(int what);
}
