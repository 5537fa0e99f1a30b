package com.welmelor.service.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.entity.User;
import com.welmelor.service.http.okhttp.OkGo;
import com.welmelor.service.http.okhttp.convert.JsonConvert;
import com.welmelor.service.http.okhttp.model.HttpHeaders;

/**
 * The stored session and settings, in the SharedPreferences file KfConstants.SPNAME under the
 * KfConstants keys, so they survive a restart. Needs blankj Utils.init to have run.
 */
public class SessionCache {

    private static final SessionCache instance = new SessionCache();

    public static SessionCache get() {
        return instance;
    }

    private SharedPreferences sp() {
        return com.blankj.utilcode.util.Utils.getApp().getSharedPreferences(KfConstants.SPNAME, Context.MODE_PRIVATE);
    }

    public boolean isClickPrivacy() {
        return sp().getBoolean(KfConstants.IS_CLICK_PRIVACY, false);
    }

    public void putClickPrivacy(boolean clickPrivacy) {
        sp().edit().putBoolean(KfConstants.IS_CLICK_PRIVACY, clickPrivacy).apply();
    }

    /**
     * Null when no user is stored.
     */
    public User getUser() {
        return JsonConvert.fromJson(sp().getString(KfConstants.USER, null), User.class);
    }

    /**
     * Also stores the user's account, which the login screen fills in, and token, which it hands to
     * OkGo's common headers for the requests that follow.
     */
    public void setUser(User user) {
        sp().edit().putString(KfConstants.USER, JsonConvert.toJson(user))
                .putString(KfConstants.ACCOUNT, user.getAccount())
                .putString(KfConstants.TOKEN, user.getToken())
                .apply();
        OkGo.get().addCommonHeaders(new HttpHeaders(KfConstants.AUTHORIZATION, user.getToken()));
    }

    /**
     * The password as typed, not hashed.
     */
    public String getPwd() {
        return sp().getString(KfConstants.PWD, null);
    }

    public void setPwd(String pwd) {
        sp().edit().putString(KfConstants.PWD, pwd).apply();
    }

    public String getAccount() {
        return sp().getString(KfConstants.ACCOUNT, null);
    }

    public String getToken() {
        return sp().getString(KfConstants.TOKEN, null);
    }

    public String getIdnName() {
        return sp().getString(KfConstants.IDN_NAME, null);
    }

    public void setIdnName(String idnName) {
        sp().edit().putString(KfConstants.IDN_NAME, idnName).apply();
    }

    /**
     * -1 when none is stored.
     */
    public int getCommunityIndex() {
        return sp().getInt(KfConstants.COMMUNITY_INDEX, -1);
    }

    public void setCommunityIndex(int index) {
        sp().edit().putInt(KfConstants.COMMUNITY_INDEX, index).apply();
    }

    public long getRemindBatchTime() {
        return sp().getLong(KfConstants.BATCH_REMIND_TIME, 0);
    }

    public void setRemindBatchTime(long time) {
        sp().edit().putLong(KfConstants.BATCH_REMIND_TIME, time).apply();
    }

    public String getRemindBatchString() {
        return sp().getString(KfConstants.BATCH_REMIND, null);
    }

    public void setRemindBatchString(String json) {
        sp().edit().putString(KfConstants.BATCH_REMIND, json).apply();
    }

    /**
     * 0 when none is stored, so the cache counts as stale.
     */
    public long getSiteTime() {
        return sp().getLong(KfConstants.SITE_TIME, 0);
    }

    public void setSiteTime(long time) {
        sp().edit().putLong(KfConstants.SITE_TIME, time).apply();
    }

    public String getSiteListString() {
        return sp().getString(KfConstants.SITE_LIST_STRING, null);
    }

    public void setSiteListString(String json) {
        sp().edit().putString(KfConstants.SITE_LIST_STRING, json).apply();
    }

    /**
     * Clears everything but the privacy consent and the account.
     */
    public void logout() {
        boolean clickPrivacy = isClickPrivacy();
        String account = getAccount();
        sp().edit().clear()
                .putBoolean(KfConstants.IS_CLICK_PRIVACY, clickPrivacy)
                .putString(KfConstants.ACCOUNT, account)
                .apply();
    }
}
