/*
 * Checks the manager's dashboard figures per community and the poster screen, starting each test
 * from signIn. The first test switches community through the title popup, proves that a pull
 * refresh rewrites the figures, and shows that the choice survives in SessionCache for a new
 * MainActivity. The second test reads the poster's goods grid cell by cell, then saves the poster:
 * first with storage permission refused, then with it granted.
 */
package com.welmelor.service;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welmelor.service.activity.MainActivity;
import com.welmelor.service.activity.PosterActivity;
import com.welmelor.service.util.SessionCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agent's dashboard J10 and the promotion poster J11.
 */
public class DashboardJobsTest extends AppTestBase {

    @Test
    public void j10_dashboardFiguresPerCommunity_popupSwitch_refresh() {
        MainActivity main = signIn("manager", "123456", MainActivity.class);
        // For all communities, the dashboard shows 9 valid orders today, 7 users and 394.1 as
        // today's money.
        assertFigures(main, "全部社区", "9", "7 人");
        assertEquals(string(R.string.string_space_money, "394.1"), text(main, R.id.tv_order_today_money));

        click(main, R.id.ll_title_mid);
        // Advancing the main looper 100 ms lets the popup show its three community rows.
        idle(100);
        RecyclerView rows = main.findViewById(R.id.rv_community);
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(2).performClick();
        waitForServer();
        // The 400 ms after the server's answer let the popup close, which is why rv_community is
        // then gone.
        idle(400);
        assertFigures(main, "翠湖小区", "2", "3 人");
        assertEquals(null, main.findViewById(R.id.rv_community));
        // The chosen row's index, 2, is kept in SessionCache.
        assertEquals(2, SessionCache.get().getCommunityIndex());

        ((TextView) main.findViewById(R.id.tv_order_today_valid_num)).setText("");
        SmartRefreshLayout refresh = main.findViewById(R.id.srl_main);
        refresh.autoRefresh();
        waitForServer();
        assertFigures(main, "翠湖小区", "2", "3 人");
        assertFalse(refresh.isRefreshing());

        // A freshly started dashboard opens on the saved community.
        assertFigures(start(MainActivity.class), "翠湖小区", "2", "3 人");
    }

    @Test
    public void j11_posterLoadsAndIsSavedAsPicture() {
        MainActivity main = signIn("manager", "123456", MainActivity.class);
        click(main, R.id.btn_poster);
        PosterActivity poster = startNext(PosterActivity.class);
        assertEquals(View.VISIBLE, poster.findViewById(R.id.sv_poster).getVisibility());
        ViewGroup grid = poster.findViewById(R.id.ll_poster_parent);
        // The grid holds two rows of three cells, and cell() maps an index to row index / 3 and
        // column index % 3.
        assertEquals(2, grid.getChildCount());
        assertCell(cell(grid, 0), "苹果", "1斤", "￥6.5", null);
        assertCell(cell(grid, 1), "香蕉", "1斤", "￥3.5", "￥4.2");
        assertCell(cell(grid, 2), "大米", "5kg", "￥29.9", "￥32.0");
        assertCell(cell(grid, 3), "纸巾", "10包", "￥25.0", null);
        // Four goods fill cells 0 to 3, so cells 4 and 5 stay invisible.
        assertEquals(View.INVISIBLE, cell(grid, 4).getVisibility());
        assertEquals(View.INVISIBLE, cell(grid, 5).getVisibility());

        idle(100);
        click(poster, R.id.tv_poster_save);
        // The first save only requests the permission; refusing it gives the
        // refuse_storage_permission toast.
        refusePermissions(poster);
        assertEquals(string(R.string.refuse_storage_permission), toast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(poster, R.id.tv_poster_save);
        assertEquals(string(R.string.already_save_poster), toast());
        // A granted save writes exactly one non-empty .jpg file to the public pictures directory.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertNotEquals(0, saved[0].length());
    }

    /** Refuses the storage request that the screen made, as the user does in the system's prompt. */
    private static void refusePermissions(Activity activity) {
        // Answers the screen's last permission request as refused: it checks that write storage is
        // asked first, passes two DENIED results, and idles the main looper so the screen reacts
        // before the toast is read.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertFigures(Activity main, String title, String todayValidOrders, String communityUsers) {
        assertEquals(title, text(main, R.id.tv_title_mid));
        assertEquals(todayValidOrders, text(main, R.id.tv_order_today_valid_num));
        assertEquals(communityUsers, text(main, R.id.tv_community_all_user_num));
    }

    private static ViewGroup cell(ViewGroup grid, int index) {
        return (ViewGroup) ((ViewGroup) grid.getChildAt(index / 3)).getChildAt(index % 3);
    }

    /** Cell children: image, badge, name, unit, price, old price (struck through, or hidden). */
    private static void assertCell(ViewGroup cell, String name, String unit, String price, String oldPrice) {
        assertEquals(View.VISIBLE, cell.getVisibility());
        assertEquals(name, ((TextView) cell.getChildAt(2)).getText().toString());
        assertEquals(unit, ((TextView) cell.getChildAt(3)).getText().toString());
        assertEquals(price, ((TextView) cell.getChildAt(4)).getText().toString());
        TextView old = (TextView) cell.getChildAt(5);
        // A missing old price must leave its view invisible; a present one must show with the
        // strike-through paint flag.
        if (oldPrice == null) {
            assertEquals(View.INVISIBLE, old.getVisibility());
        } else {
            assertEquals(View.VISIBLE, old.getVisibility());
            assertEquals(oldPrice, old.getText().toString());
            assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        }
    }

    /**
     * Advances the main looper clock by the given milliseconds, running the tasks that fall due in
     * that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads the text whatever the view's visibility.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
