package com.welmelor.service.entity;

/**
 * Answer whose data nobody reads, so only the code and the message are kept.
 */
public class ResultString {
    private String resultCode;
    private String msg;

    public String getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }
}
