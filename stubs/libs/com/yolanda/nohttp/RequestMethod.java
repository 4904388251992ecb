// Stand-in for the NoHttp HTTP client library (com.yolanda.nohttp), written from this app's calls:
// the HTTP methods a request can use.
package com.yolanda.nohttp;

public enum RequestMethod {
    GET, POST
}
