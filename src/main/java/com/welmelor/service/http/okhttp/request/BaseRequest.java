/*
 * Turns a request's settings into an okhttp Request. The subclasses collect params and an optional
 * JSON body; execute hands this object to OkGo, which calls generateRequest with the shared common
 * headers and params. Where the params end up, in the query string, a form body or a multipart
 * body, depends on the method and on whether JSON was set.
 */
package com.welmelor.service.http.okhttp.request;

import com.welmelor.service.http.okhttp.OkGo;
import com.welmelor.service.http.okhttp.callback.AbsCallback;
import com.welmelor.service.http.okhttp.model.HttpHeaders;
import com.welmelor.service.http.okhttp.model.HttpParams;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request being built. Params go in a form body for a POST or PUT without a JSON body (multipart
 * when a File is among them), and in the query string otherwise; the common params go with them.
 */
public abstract class BaseRequest<R extends BaseRequest> {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private final String url;
    private final String method;
    private Object tag;
    /**
     * Filled by the subclasses' params methods; merged with the common params when the request is
     * built.
     */
    protected final HttpParams params = new HttpParams();
    /**
     * When set, the body is this JSON and every param moves to the query string.
     */
    protected String json;

    protected BaseRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    /**
     * OkGo.cancelTag(tag) cancels the request.
     */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        // Unchecked cast back to the subclass type, so calls can still chain subclass methods
        // after tag.
        return (R) this;
    }

    /**
     * Calls onBefore here, on the caller's thread, then sends the request off the main thread.
     */
    public void execute(AbsCallback callback) {
        callback.onBefore(this);
        // Requires OkGo.init to have run, since OkGo.get() is null before that.
        OkGo.get().execute(this, callback);
    }

    public Request generateRequest(HttpHeaders commonHeaders, HttpParams commonParams) {
        HttpParams all = new HttpParams();
        // Common params go in first, so a request param with the same key replaces the common
        // value while keeping the common key's position in the order.
        all.put(commonParams);
        all.put(params);
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        RequestBody body = null;
        // JSON takes precedence over a form body for any method that can set it.
        if (json != null) {
            body = RequestBody.create(MEDIA_TYPE_JSON, json);
        } else if ("POST".equals(method) || "PUT".equals(method)) {
            body = formBody(all);
        }
        // Params go to the query string for GET, for DELETE and whenever JSON is the body.
        // Example: a POST with param a=1 sends a form body a=1 and an unchanged URL, while the
        // same POST with upJson sends the JSON with ?a=1. File params are dropped on the query
        // path.
        if (body == null || json != null) {
            for (Map.Entry<String, String> entry : all.urlParamsMap.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // POST and PUT always get a body here, which okhttp requires; GET and DELETE without JSON
        // get none.
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).method(method, body).tag(tag);
        for (Map.Entry<String, String> entry : commonHeaders.headersMap.entrySet()) {
            // header replaces any earlier value for the same name; only common headers are sent,
            // since a request has no headers of its own.
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    private static RequestBody formBody(HttpParams all) {
        // With no files an urlencoded form is sent, empty if there are no params at all.
        if (all.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : all.urlParamsMap.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : all.urlParamsMap.entrySet()) {
            multipart.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : all.fileParamsMap.entrySet()) {
            File file = entry.getValue();
            // Each file goes as an octet-stream part under its file name, read from disk when the
            // body is written.
            multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MEDIA_TYPE_STREAM, file));
        }
        return multipart.build();
    }
}
