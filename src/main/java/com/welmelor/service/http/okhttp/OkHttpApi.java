package com.welmelor.service.http.okhttp;

import com.welmelor.service.http.okhttp.callback.AbsCallback;
import com.welmelor.service.http.okhttp.model.HttpParams;

/**
 * Tagged requests like KfApi.get and KfApi.post: the params go as form fields.
 */
public class OkHttpApi {

    public static void get(String url, Object tag, AbsCallback callback) {
        OkGo.get(url).tag(tag).execute(callback);
    }

    public static void post(String url, Object tag, HttpParams params, AbsCallback callback) {
        OkGo.post(url).tag(tag).params(params).execute(callback);
    }
}
