package com.selnoza.vr800.util.nohttp;

import com.yolanda.nohttp.Response;

/**
 * The answer of a request queued through {@link CallServer}, called on the main thread.
 */
public interface HttpListener<T> {

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);
}
