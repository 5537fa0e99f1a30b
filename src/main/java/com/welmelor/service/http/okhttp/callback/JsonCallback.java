package com.welmelor.service.http.okhttp.callback;

import com.welmelor.service.http.okhttp.convert.JsonConvert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Parses the body with Gson into the type argument that the anonymous subclass declares, e.g.
 * new JsonCallback&lt;ResultObj&lt;Rows&lt;Order&gt;&gt;&gt;() {...}. The resultCode is not checked here.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertSuccess(Response response) throws Exception {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return JsonConvert.fromJson(response.body().string(), type);
    }
}
