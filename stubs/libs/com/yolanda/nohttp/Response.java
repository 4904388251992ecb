// Stand-in for the NoHttp HTTP client library (com.yolanda.nohttp), written from this app's calls:
// the parsed result of a successful request.
package com.yolanda.nohttp;

public class Response<T> {
    private final T result;

    Response(T result) {
        this.result = result;
    }

    public T get() {
        return result;
    }
}
