package com.welmelor.service;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.welmelor.service.activity.LoginActivity;
import com.welmelor.service.http.okhttp.OkGo;
import com.welmelor.service.server.StubServer;
import com.welmelor.service.zxing.CaptureActivity;
import com.welmelor.service.zxing.camera.CameraManager;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

    /** The seed data, and a fresh default EventBus as a new process has: screens of earlier tests stay subscribed to the old one. */
    @Before
    public void resetServerAndEventBus() throws ReflectiveOperationException {
        server.reset();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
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

    /** Runs an action with the phone offline: every request the app sends fails to connect. */
    protected static void offline(Runnable action) {
        try {
            Field field = OkGo.class.getDeclaredField("okHttpClient");
            field.setAccessible(true);
            OkHttpClient online = (OkHttpClient) field.get(OkGo.get());
            field.set(OkGo.get(), online.newBuilder().addInterceptor(chain -> {
                throw new ConnectException("offline");
            }).build());
            try {
                action.run();
            } finally {
                field.set(OkGo.get(), online);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Binds the view of a list's row to another row, as the list does when it reuses that view on a scroll. */
    protected static View reuse(View list, int from, int to) {
        RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(from);
        ((RecyclerView) list).getAdapter().bindViewHolder(holder, to);
        return holder.itemView;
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

    /** The text of the latest toast; ToastUtils puts it in the toast's own view, not setText. */
    protected static String toast() {
        Toast latest = ShadowToast.getLatestToast();
        View view = latest == null ? null : latest.getView();
        TextView message = view == null ? null : view.findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Taps the view that opens the scanner, with the camera permission granted, and lets the system create
     * the preview surface, which opens the camera. The phone is on silent: the beep's asset descriptor can't
     * be closed on this JVM unless java.io is opened to the tests.
     */
    protected static CaptureActivity startCapture(Activity from, int id) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        click(from, id);
        CaptureActivity capture = startNext(CaptureActivity.class);
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return capture;
    }

    /**
     * After the second the scanner rests between codes, shows the open camera one landscape NV21 frame
     * with the code in the middle of the scan area, and runs the main looper until done holds.
     */
    protected static void scan(BarcodeFormat format, String text, BooleanSupplier done) {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Field field = CameraManager.class.getDeclaredField("camera");
            field.setAccessible(true);
            Camera camera = (Camera) field.get(CameraManager.get());
            Camera.Size size = camera.getParameters().getPreviewSize();
            int w = size.width, h = size.height;
            // The scan area of the frame turned upright (h wide, w high); upright (x, y) is sensor (y, h - 1 - x).
            Rect rect = CameraManager.get().getFramingRectInPreview();
            int side = Math.min(rect.width(), rect.height()) * 4 / 5;
            BitMatrix code = new MultiFormatWriter().encode(text, format, side,
                    format == BarcodeFormat.QR_CODE ? side : side / 2);
            byte[] nv21 = new byte[w * h * 3 / 2];
            Arrays.fill(nv21, 0, w * h, (byte) 255);
            Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
            int left = rect.centerX() - code.getWidth() / 2, top = rect.centerY() - code.getHeight() / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) nv21[top + y + (h - 1 - left - x) * w] = 0;
                }
            }
            shadowOf(camera).invokePreviewCallback(nv21);
            for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
                waitForServer();
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | WriterException | InterruptedException e) {
            throw new AssertionError(e);
        }
        assertTrue("the scan was not handled", done.getAsBoolean());
    }

    /** Taps a phone view with a dialer installed; returns the number dialled. */
    protected static String dial(View phone) {
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dialer");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, filter);
        phone.performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getData().getSchemeSpecificPart();
    }

    protected static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
