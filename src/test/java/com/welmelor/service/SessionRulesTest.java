/*
 * Checks the session rules directly on the utility classes: which result codes Utils.isState
 * accepts, and which of them clear the session and start the login screen. It also checks what
 * SessionCache.logout keeps, the MD5 helpers' output, and that a JsonCallback given a body that is
 * not JSON reports an error and then onAfter with no result. storeSession fills the cache before a
 * check, so the effect of each call can be seen on it.
 */
package com.welmelor.service;

import android.content.Intent;

import com.welmelor.service.activity.LoginActivity;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.entity.User;
import com.welmelor.service.http.okhttp.OkGo;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.convert.JsonConvert;
import com.welmelor.service.util.MD5Utils;
import com.welmelor.service.util.SessionCache;
import com.welmelor.service.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the session jobs: result codes, the password hash, what sign-out keeps, and a
 * reply whose body is not JSON.
 */
public class SessionRulesTest extends AppTestBase {

    @Test
    public void isState_onlyZeroSucceeds_31And40301SignOut() {
        storeSession();
        // "0" passes, while "1" and null fail without touching the session. The password is kept
        // and no screen is started.
        assertTrue(Utils.isState("0"));
        assertFalse(Utils.isState("1"));
        assertFalse(Utils.isState(null));
        assertEquals("secret", SessionCache.get().getPwd());
        assertNull(nextStarted());

        for (String expired : new String[]{"31", "40301"}) {
            // The session is stored again on every round, because the previous expired code
            // cleared it.
            storeSession();
            assertFalse(Utils.isState(expired));
            assertNull(SessionCache.get().getPwd());
            // Both expired codes clear the password and start the login screen.
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void logout_keepsOnlyTheConsentAndTheAccount() {
        SessionCache.get().putClickPrivacy(true);
        storeSession();
        // Logout runs after the privacy consent flag has been set, so the test can see that the
        // flag survives.
        SessionCache.get().logout();
        assertTrue(SessionCache.get().isClickPrivacy());
        assertEquals("manager", SessionCache.get().getAccount());
        assertNull(SessionCache.get().getUser());
        assertNull(SessionCache.get().getPwd());
        assertNull(SessionCache.get().getToken());
        assertNull(SessionCache.get().getIdnName());
        // The community index goes back to -1, not 0.
        assertEquals(-1, SessionCache.get().getCommunityIndex());
        assertNull(SessionCache.get().getSiteListString());
    }

    @Test
    public void md5_isThe32HexDigitsOfTheUtf8Bytes() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Utils.str2MD5("123456"));
        // str2MD5Up gives the same digest as str2MD5, but in upper case.
        assertEquals("E10ADC3949BA59ABBE56E057F20F883E", MD5Utils.str2MD5Up("123456"));
        // Non-ASCII input is hashed from its UTF-8 bytes.
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5Utils.str2MD5("中文"));
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", MD5Utils.str2MD5("168"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.str2MD5(""));
    }

    @Test
    public void jsonCallback_bodyThatIsNotJsonGoesToOnError() {
        List<Object> seen = new ArrayList<>();
        // An image path returns a body that is not JSON. The tag ties the request to this test
        // object.
        OkGo.get(server.url() + "/img/head.png").tag(this).execute(new JsonCallback<ResultObj<User>>() {
            @Override
            public void onSuccess(ResultObj<User> result, Call call, Response response) {
                seen.add("success");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                seen.add(e);
            }

            @Override
            public void onAfter(ResultObj<User> result, Exception e) {
                seen.add(result == null ? "after" : "after with result");
            }
        });
        waitForServer();
        // Exactly two calls: onError with the exception, then onAfter with a null result.
        // onSuccess never runs.
        assertEquals(2, seen.size());
        assertTrue(seen.get(0) instanceof Exception);
        assertEquals("after", seen.get(1));
    }

    private static void storeSession() {
        // The user is built from JSON with an account and a token, which is where getAccount's
        // "manager" comes from after logout.
        SessionCache.get().setUser(JsonConvert.fromJson("{\"account\":\"manager\",\"token\":\"t1\"}", User.class));
        SessionCache.get().setPwd("secret");
        SessionCache.get().setIdnName("http://img/");
        SessionCache.get().setCommunityIndex(2);
        SessionCache.get().setSiteListString("[]");
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
