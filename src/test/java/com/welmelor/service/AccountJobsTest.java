/*
 * Runs the account flows through real activities under Robolectric, against the test server and
 * helpers from AppTestBase. Each test clicks views and types text. It then checks the toast, the
 * dialogs shown, the next started activity and the state in SessionCache. Two server accounts land
 * on different screens: manager on MainActivity and clerk on StockOutActivity.
 */
package com.welmelor.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.king.app.updater.UpdateConfig;
import com.king.app.updater.service.DownloadService;
import com.welmelor.service.activity.H5Activity;
import com.welmelor.service.activity.LoginActivity;
import com.welmelor.service.activity.MainActivity;
import com.welmelor.service.activity.MineActivity;
import com.welmelor.service.activity.ModifyPwdActivity;
import com.welmelor.service.activity.SplashActivity;
import com.welmelor.service.activity.StockOutActivity;
import com.welmelor.service.ui.UpdateDialog;
import com.welmelor.service.util.SessionCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session and account jobs J1-J9: privacy notice, sign-in (automatic and typed), sign-out,
 * password change, profile, customer service and the update prompt.
 */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void j1_privacyConfirmStoresConsentAndGoesOn_declineClosesTheApp() {
        // No consent is stored yet, so the splash opens the privacy dialog. It cannot be
        // cancelled, so only its two buttons close it.
        SplashActivity splash = start(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.tv_privacy_confirm).performClick();
        // Consent is stored before the splash moves on to login.
        assertTrue(SessionCache.get().isClickPrivacy());
        assertFalse(dialog.isShowing());
        startNext(LoginActivity.class);
        assertTrue(splash.isFinishing());

        // a later first start, declined this time
        SessionCache.get().putClickPrivacy(false);
        // With consent reset to false, the splash shows the dialog again.
        SplashActivity again = start(SplashActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_cancel).performClick();
        // Declining finishes the splash and stores no consent.
        assertTrue(again.isFinishing());
        assertFalse(SessionCache.get().isClickPrivacy());
    }

    @Test
    public void j2_privacyLinkOpensThePolicyPage() {
        start(SplashActivity.class);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_content);
        Spanned text = (Spanned) content.getText();
        // The first ClickableSpan in the notice is the policy link, and calling onClick directly
        // stands for a tap on it.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        H5Activity h5 = startNext(H5Activity.class);
        assertEquals("https://app.service.example/privacy.html",
                shadowOf((WebView) h5.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void j3_autoSignInLandsByRole_refusedLandsOnLogin() {
        // With consent already stored, the splash skips the dialog and signs in with the stored
        // account and password.
        SessionCache.get().putClickPrivacy(true);
        signIn("manager", "123456", MainActivity.class);
        start(SplashActivity.class);
        startNext(MainActivity.class);

        signIn("clerk", "654321", StockOutActivity.class);
        start(SplashActivity.class);
        startNext(StockOutActivity.class);

        // the stored password no longer matches the server's
        SessionCache.get().setPwd("wrong1");
        start(SplashActivity.class);
        assertEquals("账号或密码错误", toast());
        startNext(LoginActivity.class);
    }

    @Test
    public void j4_signInWithRightAndWrongPassword_emptyFieldToast() {
        LoginActivity login = start(LoginActivity.class);
        setText(login, R.id.et_login_account, "manager");
        // The password field is still empty, so the local check's toast appears first.
        click(login, R.id.btn_login);
        assertEquals(string(R.string.account_or_pwd_cannot_be_null), toast());
        setText(login, R.id.et_login_pwd, "654321");
        click(login, R.id.btn_login);
        assertEquals("账号或密码错误", toast());
        // A wrong password starts no activity and keeps the login screen open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());

        setText(login, R.id.et_login_pwd, "123456");
        click(login, R.id.btn_login);
        startNext(MainActivity.class);
        assertTrue(login.isFinishing());
        // A successful sign-in stores the user in SessionCache.
        assertEquals("manager", SessionCache.get().getUser().getAccount());
    }

    @Test
    public void j5_signOutFromProfileAndFromStockOut() {
        MineActivity mine = openMine();
        click(mine, R.id.btn_logout);
        signOut(mine, R.string.are_your_sure_logout, "manager");

        // The clerk signs out from a different title control and gets a different question.
        StockOutActivity stockOut = signIn("clerk", "654321", StockOutActivity.class);
        click(stockOut, R.id.tv_title_right);
        signOut(stockOut, R.string.are_your_sure_swith_account, "clerk");
    }

    @Test
    public void j6_changePasswordChecksInOrder_thenTheNewOneSignsIn() {
        click(openMine(), R.id.tv_modify_pwd);
        ModifyPwdActivity modify = startNext(ModifyPwdActivity.class);
        assertEquals("manager", text(modify, R.id.tv_pwd_name));
        submitPassword(modify, "", "", "", R.string.pwd_is_not_null);
        // A new password of only a space gets the empty-password message, so blanks count as
        // empty.
        submitPassword(modify, "123456", " ", "", R.string.new_mi_ma_bu_neng_wei_kong);
        // "abc12" has five characters, so it fails the 6 to 20 length rule.
        submitPassword(modify, "123456", "abc12", "", R.string.please_set_6_20_pwd);
        submitPassword(modify, "123456", "abc123", "", R.string.que_mi_ma_bu_neng_wei_kong);
        submitPassword(modify, "123456", "abc123", "abc124", R.string.register_pass_error);
        // The new password field still holds "abc123" from the previous step. Only the old and
        // confirm fields change, so the request reaches the server, which rejects the old
        // password.
        setText(modify, R.id.et_pwd_old, "111111");
        setText(modify, R.id.et_pwd_confirm, "abc123");
        click(modify, R.id.btn_confirm);
        assertEquals("原密码错误", toast());
        assertFalse(modify.isFinishing());
        // A confirmation with a trailing space still matches "abc123", so that space does not
        // count in the comparison.
        submitPassword(modify, "123456", "abc123", "abc123 ", R.string.pwd_change_successful);
        assertTrue(modify.isFinishing());

        // The next launch signs in by itself with the new password.
        SessionCache.get().putClickPrivacy(true);
        start(SplashActivity.class);
        startNext(MainActivity.class);
    }

    @Test
    public void j7_profileShowsAccountPhoneAndCommunities() {
        MineActivity mine = openMine();
        assertEquals("manager", text(mine, R.id.tv_mine_account));
        assertEquals("13800000001", text(mine, R.id.tv_mine_phone));
        // The two community names are joined by a full-width comma.
        assertEquals("阳光花园，翠湖小区", text(mine, R.id.tv_mine_community));
    }

    @Test
    public void j8_customerServiceOpensTheDialer() {
        MineActivity mine = openMine();
        // dial returns the number dialled when the customer service row is clicked.
        assertEquals("0205550100", dial(mine.findViewById(R.id.rl_mine_service)));
    }

    @Test
    public void j9_newerVersionShowsOptionalPromptOnceADay_confirmDownloads() throws IOException {
        // Setting the version field to 2 makes the server report a newer version.
        server.store().setUpdate("appvr", "2");
        signIn("manager", "123456", MainActivity.class);
        UpdateDialog dialog = updateDialogs().get(0);
        // An optional update can be dismissed, so it is cancelable and shows a cancel button.
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_dialog_cancel).getVisibility());
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        // Confirming starts DownloadService, and the download URL travels in the UpdateConfig
        // extra.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        String url = ((UpdateConfig) download.getParcelableExtra("app_update_config")).getUrl();
        assertEquals(server.url() + "/apk/service.apk", url);
        assertFalse(dialog.isShowing());
        // Reading one byte shows the test server really serves the file.
        try (InputStream apk = new URL(url).openStream()) {
            assertTrue(apk.read() >= 0);
        }

        start(MainActivity.class);
        // A second start on the same day adds no prompt.
        assertEquals(1, updateDialogs().size());
        // A past firstLoginTime makes the app treat this start as a new day, so the prompt shows
        // again.
        SPUtils.getInstance().put("firstLoginTime", "2000-01-01");
        start(MainActivity.class);
        assertEquals(2, updateDialogs().size());
    }

    @Test
    public void j9_forcedUpdateCannotBeSkippedAndShowsEveryTime() {
        server.store().setUpdate("appvr", "2");
        // The extra field makes the update forced, so it shows on each start, and after two starts
        // there are two dialogs.
        server.store().setUpdate("aleve", "1");
        signIn("manager", "123456", MainActivity.class);
        start(MainActivity.class);
        assertEquals(2, updateDialogs().size());
        UpdateDialog dialog = updateDialogs().get(1);
        assertFalse(shadowOf(dialog).isCancelable());
        // A forced prompt cannot be cancelled and hides its cancel button.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_dialog_cancel).getVisibility());
    }

    /**
     * ShadowDialog keeps every dialog shown during the test, so the count grows over the test, and
     * other dialogs such as the privacy notice are filtered out.
     */
    private static List<UpdateDialog> updateDialogs() {
        List<UpdateDialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UpdateDialog) found.add((UpdateDialog) d);
        }
        return found;
    }

    private static MineActivity openMine() {
        // Signs in as the manager, then taps the title's right icon to reach the profile.
        MainActivity main = signIn("manager", "123456", MainActivity.class);
        click(main, R.id.iv_title_right);
        return startNext(MineActivity.class);
    }

    /** Confirms the sign-out question: the login screen opens with only the account kept. */
    private static void signOut(Activity from, int question, String account) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(question), ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        LoginActivity login = startNext(LoginActivity.class);
        assertTrue(from.isFinishing());
        // After sign-out there is no stored user or password, but the account is kept and filled
        // into the login screen.
        assertNull(SessionCache.get().getUser());
        assertNull(SessionCache.get().getPwd());
        assertEquals(account, text(login, R.id.et_login_account));
    }

    /**
     * All three fields are set on every call, so no step depends on text left behind except where
     * a test sets fields itself.
     */
    private static void submitPassword(ModifyPwdActivity modify, String old, String pwd, String confirm, int toast) {
        setText(modify, R.id.et_pwd_old, old);
        setText(modify, R.id.et_pwd, pwd);
        setText(modify, R.id.et_pwd_confirm, confirm);
        click(modify, R.id.btn_confirm);
        assertEquals(string(toast), toast());
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
