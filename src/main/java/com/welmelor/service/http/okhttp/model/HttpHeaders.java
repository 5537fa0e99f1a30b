package com.welmelor.service.http.okhttp.model;

import java.util.LinkedHashMap;

/**
 * Request headers. A null value is skipped: the token is null before the first login, and okhttp
 * rejects null header values.
 */
public class HttpHeaders {

    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public HttpHeaders() {
    }

    public HttpHeaders(String key, String value) {
        if (value != null) headersMap.put(key, value);
    }

    public void put(HttpHeaders headers) {
        if (headers != null) headersMap.putAll(headers.headersMap);
    }
}
