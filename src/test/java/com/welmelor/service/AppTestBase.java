package com.welmelor.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welmelor.service.activity.LoginActivity;
import com.welmelor.service.http.okhttp.OkGo;
import com.welmelor.service.server.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as it joins itself (KfApplication from the manifest, activities started by
 * Robolectric) against the stand-in server, which is started once and reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final StubServer server = StubServer.start();

    static {
        System.setProperty("kf.api.url", server.url());
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    /** Runs the main looper until every request has delivered its callbacks. */
    protected static void waitForServer() {
        try {
            Field field = OkGo.class.getDeclaredField("calls");
            field.setAccessible(true);
            List<?> calls = (List<?>) field.get(OkGo.get());
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                synchronized (calls) {
                    if (calls.isEmpty()) return;
                }
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("the server did not answer in time");
    }

    /** Builds the activity that the app started last, which must be of the given class. */
    protected static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitForServer();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        waitForServer();
        return activity;
    }

    /** Signs in on the login screen and returns the screen that the app opens for the account. */
    protected static <T extends Activity> T signIn(String account, String password, Class<T> landing) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        click(login, R.id.btn_login);
        return startNext(landing);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitForServer();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
