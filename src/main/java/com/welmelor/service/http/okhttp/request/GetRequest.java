/*
 * GET request; params added here are merged and always sent in the query string, never in a body.
 */
package com.welmelor.service.http.okhttp.request;

import com.welmelor.service.http.okhttp.model.HttpParams;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url, "GET");
    }

    public GetRequest params(HttpParams params) {
        this.params.put(params);
        return this;
    }
}
