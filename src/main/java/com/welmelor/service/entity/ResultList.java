package com.welmelor.service.entity;

import java.util.List;

/**
 * Answer with a list as data. data is null when the server sends none.
 */
public class ResultList<T> {
    private String resultCode;
    private String msg;
    private List<T> data;

    public String getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getData() {
        return data;
    }
}
