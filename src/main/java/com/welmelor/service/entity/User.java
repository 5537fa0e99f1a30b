/*
 * Read-only logged-in user record with account details, the auth token, a role code and the user's
 * communities, exposed only through getters.
 */
package com.welmelor.service.entity;

import java.util.List;

/**
 * 登录用户. token is what the Authorization header sends; role 1 is the stock-out operator.
 */
public class User {
    private String account;
    private String mobile;
    private String headImage;
    private String token;
    private int role;
    /**
     * Gson matches fields by name here, so the key must be spelled communitys; the list is null
     * when absent.
     */
    private List<Community> communitys;

    public String getAccount() {
        return account;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getToken() {
        return token;
    }

    public int getRole() {
        return role;
    }

    public List<Community> getCommunitys() {
        return communitys;
    }
}
