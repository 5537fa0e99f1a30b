package com.welmelor.service.entity;

/**
 * Answer with one object as data. data is null when the server sends none; idnName, the image
 * URL prefix, is only sent with the login answer.
 */
public class ResultObj<T> {
    private String resultCode;
    private String msg;
    private T data;
    private String idnName;

    public String getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public String getIdnName() {
        return idnName;
    }
}
