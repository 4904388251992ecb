// Stand-in for the NoHttp HTTP client library (com.yolanda.nohttp), written from this app's calls:
// how a request uses the response cache.
package com.yolanda.nohttp.cache;

public enum CacheMode {
    /** Always the network; no cache fallback. */
    DEFAULT,
    /** When the request fails, answer with the last good body of the same URL. */
    REQUEST_FAILED_READ_CACHE
}
