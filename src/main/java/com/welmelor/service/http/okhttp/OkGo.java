/*
 * Runs requests through one shared OkHttpClient. BaseRequest builds an okhttp Request from the
 * common headers and params, the call is tracked in calls while in flight, the retry interceptor
 * resends it after I/O failures, and deliver posts the outcome to the main thread, where tracking
 * ends and cancelled calls are dropped. init must run before get() or any request's execute.
 */
package com.welmelor.service.http.okhttp;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welmelor.service.http.okhttp.callback.AbsCallback;
import com.welmelor.service.http.okhttp.model.HttpHeaders;
import com.welmelor.service.http.okhttp.model.HttpParams;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.http.okhttp.request.DeleteRequest;
import com.welmelor.service.http.okhttp.request.GetRequest;
import com.welmelor.service.http.okhttp.request.PostRequest;
import com.welmelor.service.http.okhttp.request.PutRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the one OkHttpClient, the common headers and params, and the calls whose result is not
 * delivered yet. Results are posted to the main looper.
 */
public class OkGo {

    /**
     * Null until init runs; each init replaces it with a new client and empty state.
     */
    private static OkGo instance;

    private final OkHttpClient okHttpClient;
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private final HttpParams commonParams = new HttpParams();
    /**
     * Guarded by synchronizing on the list itself: calls are added on the caller's thread and
     * removed on the main thread.
     */
    private final List<Call> calls = new ArrayList<>();
    private String debugTag = "OkGo";
    private boolean isDebug;
    /**
     * Defaults to 0, which means a single attempt with no resend.
     */
    private int retryCount;

    private OkGo() {
        // Added as an application interceptor, so retry wraps the whole chain and may call proceed
        // more than once.
        okHttpClient = new OkHttpClient.Builder().addInterceptor(this::retry).build();
    }

    public static void init(Application app) {
        instance = new OkGo();
    }

    /**
     * Returns null if init has not run, so every request would fail at execute.
     */
    public static OkGo get() {
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static PutRequest put(String url) {
        return new PutRequest(url);
    }

    public static DeleteRequest delete(String url) {
        return new DeleteRequest(url);
    }

    /**
     * With isDebug true, each request and its response code are logged under the tag.
     */
    public OkGo debug(String tag, boolean isDebug) {
        this.debugTag = tag;
        this.isDebug = isDebug;
        return this;
    }

    /**
     * How many more times a request is sent after a connection failure.
     */
    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /**
     * No certificates given: the platform's trusted CAs are used.
     */
    public OkGo setCertificates() {
        return this;
    }

    public OkGo addCommonHeaders(HttpHeaders headers) {
        commonHeaders.put(headers);
        return this;
    }

    public OkGo addCommonParams(HttpParams params) {
        commonParams.put(params);
        return this;
    }

    /**
     * Cancels the requests carrying this tag that have not delivered their result; they report
     * nothing.
     */
    public void cancelTag(Object tag) {
        // Cancelling does not remove entries; deliver removes them later and stays silent for
        // cancelled calls. The tag must not be null because equals is called on it, and requests
        // without a tag never match.
        synchronized (calls) {
            for (Call call : calls) {
                if (tag.equals(call.request().tag())) call.cancel();
            }
        }
    }

    /**
     * Sends the request on okhttp's threads; called by BaseRequest.execute after onBefore.
     */
    @SuppressWarnings("unchecked")
    public void execute(BaseRequest request, final AbsCallback callback) {
        // Bound to the main looper, so every callback runs on the main thread whatever thread
        // called execute.
        Handler delivery = new Handler(Looper.getMainLooper());
        final Call call;
        try {
            call = okHttpClient.newCall(request.generateRequest(commonHeaders, commonParams));
        } catch (Exception e) {
            // A build failure, such as a URL HttpUrl.get rejects, is reported with a null call, so
            // it is never tracked or checked for cancellation.
            deliver(delivery, callback, null, null, null, e);
            return;
        }
        synchronized (calls) {
            // Added before enqueue so cancelTag can find the call as soon as it is in flight.
            calls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(delivery, callback, call, null, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result = null;
                Exception error = null;
                try {
                    // Non-2xx codes become errors, so convertSuccess only ever sees successful
                    // responses.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    result = callback.convertSuccess(response);
                    if (result == null) throw new IOException("Empty response body");
                } catch (Exception e) {
                    error = e;
                } finally {
                    // The body is closed once convertSuccess has read it; callbacks still get the
                    // Response object but cannot read its body.
                    response.close();
                }
                deliver(delivery, callback, call, response, result, error);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(Handler delivery, AbsCallback callback, Call call, Response response, Object result, Exception e) {
        delivery.post(() -> {
            // Call is null only when building the request failed.
            if (call != null) {
                synchronized (calls) {
                    calls.remove(call);
                }
                // A cancelled call gets no onSuccess, onError or onAfter.
                if (call.isCanceled()) return;
            }
            if (e == null) {
                callback.onSuccess(result, call, response);
            } else {
                callback.onError(call, response, e);
            }
            // Runs after either branch; on error the result passed is null, because result is only
            // set when conversion succeeded.
            callback.onAfter(result, e);
        });
    }

    private Response retry(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // i counts failed attempts: with retryCount 2, failures at i = 0 and 1 are resent and the
        // third failure is thrown, three sends in all. Only IOExceptions are retried; an HTTP
        // error code comes back as a normal response.
        for (int i = 0; ; i++) {
            try {
                Response response = chain.proceed(request);
                if (isDebug) Log.d(debugTag, request.method() + " " + request.url() + " " + response.code());
                return response;
            } catch (IOException e) {
                if (isDebug) Log.d(debugTag, request.method() + " " + request.url() + " " + e);
                // A cancelled call stops retrying at once.
                if (i >= retryCount || chain.call().isCanceled()) throw e;
            }
        }
    }
}
