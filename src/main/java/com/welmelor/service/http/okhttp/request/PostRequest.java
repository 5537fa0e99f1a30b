/*
 * POST request: params go in a form or multipart body unless upJson is set, which sends JSON and
 * moves them to the query.
 */
package com.welmelor.service.http.okhttp.request;

import com.welmelor.service.http.okhttp.model.HttpParams;

public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url, "POST");
    }

    public PostRequest params(HttpParams params) {
        this.params.put(params);
        return this;
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }
}
