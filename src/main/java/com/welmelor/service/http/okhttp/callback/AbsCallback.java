package com.welmelor.service.http.okhttp.callback;

import com.welmelor.service.http.okhttp.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Request hooks, all called on the main thread: onBefore before the request is sent, then
 * onSuccess or onError, then onAfter. A request cancelled by its tag gets none after onBefore.
 */
public abstract class AbsCallback<T> {

    public void onBefore(BaseRequest request) {
    }

    /**
     * Turns the response body into the result. Runs on the worker thread; an exception or a null
     * result is reported through onError.
     */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
        Timber.e(e, "onError: ");
    }

    public void onAfter(T t, Exception e) {
    }
}
