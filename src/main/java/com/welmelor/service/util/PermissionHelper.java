package com.welmelor.service.util;

import android.content.Context;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;

/**
 * Asks for a permission at run time (blankj PermissionUtils, from the top activity) and calls back
 * on grant, or at once when it is already granted.
 */
public class PermissionHelper {

    public static void requestStorage(Context context, Runnable onGranted, Runnable onDenied) {
        request(PermissionConstants.STORAGE, onGranted, onDenied);
    }

    /**
     * A refusal does nothing.
     */
    public static void requestCamera(Context context, Runnable onGranted) {
        request(PermissionConstants.CAMERA, onGranted, null);
    }

    private static void request(String permission, Runnable onGranted, Runnable onDenied) {
        PermissionUtils.permission(permission).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                onGranted.run();
            }

            @Override
            public void onDenied() {
                if (onDenied != null) onDenied.run();
            }
        }).request();
    }
}
