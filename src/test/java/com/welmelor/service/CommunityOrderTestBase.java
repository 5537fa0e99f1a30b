package com.welmelor.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmelor.service.activity.MainActivity;
import com.welmelor.service.activity.OrderActivity;
import com.welmelor.service.util.SessionCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The order screens as the manager reaches them; a tall screen binds every row of a list. */
@Config(qualifiers = "h8000dp")
abstract class CommunityOrderTestBase extends AppTestBase {

    /** Signs in as manager and opens the order screen from the dashboard. */
    static OrderActivity orders() {
        MainActivity main = signIn("manager", "123456", MainActivity.class);
        click(main, R.id.btn_order);
        return startNext(OrderActivity.class);
    }

    /** Starts a screen with the extras the app gives it. */
    static <T extends Activity> T open(Class<T> type, Intent extras) {
        T activity = Robolectric.buildActivity(type, extras).setup().get();
        waitForServer();
        return activity;
    }

    /** The order page of the current status tab. */
    static View page(OrderActivity a) {
        return current(category(a).findViewById(R.id.view_pager)).getView();
    }

    /** The page of the current category, with its status tabs. */
    static View category(OrderActivity a) {
        return current(a.findViewById(R.id.view_pager)).getView();
    }

    private static Fragment current(ViewPager pager) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** Chooses a category in the title's popup. */
    static void category(OrderActivity a, int name) {
        click(a, R.id.ll_title_mid);
        tap(a.findViewById(R.id.rv_community), string(name));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitForServer();
    }

    /** Opens a status tab of the current category. */
    static View tab(OrderActivity a, int name) {
        tap(category(a).findViewById(R.id.magic_indicator), string(name));
        return page(a);
    }

    /** The rows of a list in order (on a short screen, read each before the next). */
    static List<View> rows(View list) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = (RecyclerView) list;
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (rv.findViewHolderForAdapterPosition(i) == null) {
                rv.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
            }
            out.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return out;
    }

    static int count(View list) {
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    /** The consignees of the rows that a page lists. */
    static List<String> consignees(View page) {
        return texts(page.findViewById(R.id.rv_order), R.id.tv_order_consignee);
    }

    /** The text of a view of each row of a list. */
    static List<String> texts(View list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) out.add(label(row, id));
        return out;
    }

    /** Every text under a view. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    static View row(View page, String consignee) {
        View row = find(page.findViewById(R.id.rv_order), consignee);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    static String label(Activity a, int id) {
        return label(a.getWindow().getDecorView(), id);
    }

    /** The text of a view that shows, "-" for one that is hidden. */
    static String label(View root, int id) {
        TextView v = root.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "-";
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        waitForServer();
    }

    /** Taps the view showing the text, or the nearest parent that listens to taps. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        waitForServer();
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** Pulls the list up past its end, which asks for the next page once, though the finger moves on after the answer. */
    static void pullUp(View refreshLayout) {
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        waitForServer();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 50, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 50, 0));
        waitForServer();
    }

    /** Pulls the list down from its top far enough to refresh it. */
    static void pullDown(View refreshLayout) {
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 150, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 700, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 700, 0));
        waitForServer();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The last dialog shown that holds a view with this id. */
    static Dialog dialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog shown");
    }

    static String dialogText(int id) {
        return label(dialog(id).getWindow().getDecorView(), id);
    }

    /** Taps a button of the dialog that holds it. */
    static void inDialog(int id) {
        dialog(id).findViewById(id).performClick();
        waitForServer();
    }

    /** Calls the stand-in server directly with the signed-in user's token, as another device of that user would. */
    static JsonObject call(String method, String path) {
        Request.Builder b = new Request.Builder().url(server.url() + path);
        if (SessionCache.get().getToken() != null) b.header("Authorization", SessionCache.get().getToken());
        if (!"GET".equals(method)) b.method(method, RequestBody.create(null, new byte[0]));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return new JsonParser().parse(r.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The server's rows of a type and status, as "consignee storeName". */
    static List<String> serverRows(String type, String status) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : serverOrders(type, status)) {
            out.add(((JsonObject) e).get("consignee").getAsString() + " " + ((JsonObject) e).get("storeName").getAsString());
        }
        return out;
    }

    static JsonObject firstOrder(String type, String status) {
        return (JsonObject) serverOrders(type, status).get(0);
    }

    static JsonArray serverOrders(String type, String status) {
        return call("GET", "/api/order/ubb/list/1/10?type=" + type + "&status=" + status)
                .getAsJsonObject("data").getAsJsonArray("rows");
    }
}
