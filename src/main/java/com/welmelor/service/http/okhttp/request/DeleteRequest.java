/*
 * DELETE request; common params always go in the query string, and upJson adds a JSON body.
 */
package com.welmelor.service.http.okhttp.request;

public class DeleteRequest extends BaseRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super(url, "DELETE");
    }

    public DeleteRequest upJson(String json) {
        this.json = json;
        return this;
    }
}
