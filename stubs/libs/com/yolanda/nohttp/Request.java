// Stand-in for the NoHttp HTTP client library (com.yolanda.nohttp), written from this app's calls:
// one HTTP request (URL, method, headers, cache mode, cancel flag) and how its body is parsed.
package com.yolanda.nohttp;

import com.yolanda.nohttp.cache.CacheMode;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {
    final String url;
    final RequestMethod method;
    final Map<String, String> headers = new LinkedHashMap<>();
    // Read when the answer is delivered, so it may be set after add().
    volatile CacheMode cacheMode = CacheMode.DEFAULT;
    private volatile boolean canceled;

    Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /** Turns a 2xx body into the result; throwing makes the request fail. */
    abstract T parse(String body) throws Exception;

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    /** A cancelled request delivers no more callbacks. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
