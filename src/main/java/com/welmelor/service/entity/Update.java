/*
 * Data holder of ten String fields, each with a getter and setter that store and return the value
 * as given. Nothing is parsed or checked, so every field reads null until it is set. Fields such
 * as vurl and vcontent are plain text, and any use of them, such as opening the address, is left
 * to callers.
 */
package com.welmelor.service.entity;

public class Update {

    private String aid;
    private String app;
    private String appvr;
    private String appbb;
    private String aleve;
    private String vurl;//更新地址
    private String vcontent;//更新内容
    /**
     * Stored as a String, so any time parsing or comparison has to happen in the caller.
     */
    private String atime;
    private String uid;
    private String zt;

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getAppbb() {
        return appbb;
    }

    public void setAppbb(String appbb) {
        this.appbb = appbb;
    }

    public String getAppvr() {
        return appvr;
    }

    public void setAppvr(String appvr) {
        this.appvr = appvr;
    }

    public String getAtime() {
        return atime;
    }

    public void setAtime(String atime) {
        this.atime = atime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAleve() {
        return aleve;
    }

    public void setAleve(String aleve) {
        this.aleve = aleve;
    }

    public String getVurl() {
        return vurl;
    }

    public void setVurl(String vurl) {
        this.vurl = vurl;
    }

    public String getVcontent() {
        return vcontent;
    }

    public void setVcontent(String vcontent) {
        this.vcontent = vcontent;
    }
}
