// Stand-in for the NoHttp HTTP client library (com.yolanda.nohttp), written from this app's calls:
// the response headers of a download.
package com.yolanda.nohttp;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Headers {
    private final Map<String, List<String>> fields = new TreeMap<>();

    public Headers(Map<String, List<String>> headerFields) {
        for (Map.Entry<String, List<String>> e : headerFields.entrySet()) {
            // HttpURLConnection keys the status line with null.
            if (e.getKey() != null) {
                fields.put(e.getKey(), e.getValue());
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            for (String v : e.getValue()) {
                sb.append(e.getKey()).append(": ").append(v).append('\n');
            }
        }
        return sb.toString();
    }
}
