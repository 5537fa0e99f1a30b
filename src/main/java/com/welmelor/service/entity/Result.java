package com.welmelor.service.entity;

/**
 * Answer that carries only a code and a message. resultCode "0" means success; msg stays null
 * when the server sends none.
 */
public class Result {
    private String resultCode;
    private String msg;

    public String getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }
}
