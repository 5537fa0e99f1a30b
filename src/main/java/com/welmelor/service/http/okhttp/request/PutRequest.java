/*
 * PUT request built like a POST: a form or multipart body from params, or a JSON body with params
 * in the query.
 */
package com.welmelor.service.http.okhttp.request;

import com.welmelor.service.http.okhttp.model.HttpParams;

public class PutRequest extends BaseRequest<PutRequest> {

    public PutRequest(String url) {
        super(url, "PUT");
    }

    public PutRequest params(HttpParams params) {
        this.params.put(params);
        return this;
    }

    public PutRequest upJson(String json) {
        this.json = json;
        return this;
    }
}
