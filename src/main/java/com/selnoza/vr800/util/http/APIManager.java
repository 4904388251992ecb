package com.selnoza.vr800.util.http;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing for the API.
 */
public class APIManager {

    private static final String USER_SECRET = "YOUR_USER_SECRET";

    /** HMAC-SHA1 of data with key, as lowercase hex. */
    public static String getHmacSHA1(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            byte[] bytes = mac.doFinal(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA1 failed", e);
        }
    }

    /** HMAC-SHA1 with the user secret over the params sorted by name, joined as k=v with '&'. */
    public static String getSignature(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return getHmacSHA1(USER_SECRET, sb.toString());
    }
}
