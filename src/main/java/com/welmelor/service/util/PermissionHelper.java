/*
 * Checks all the given permissions at once. When they are all granted, the success callback runs
 * at once on the calling thread. Otherwise a RequestFragment is added to the activity and asks for
 * every permission. The fragment removes itself once the result comes in and then runs one of the
 * two callbacks.
 */
package com.welmelor.service.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * Asks for a permission at run time, through a fragment without a view added to the calling
 * activity, and calls back on grant, or at once when it is already granted.
 */
public class PermissionHelper {

    /**
     * Asks for write and read storage together, so onGranted needs both.
     */
    public static void requestStorage(Context context, Runnable onGranted, Runnable onDenied) {
        request(context, onGranted, onDenied,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A refusal does nothing.
     */
    public static void requestCamera(Context context, Runnable onGranted) {
        request(context, onGranted, null, Manifest.permission.CAMERA);
    }

    private static void request(Context context, Runnable onGranted, Runnable onDenied, String... permissions) {
        // A single missing permission is enough to ask again for the whole set.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onGranted.run();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.onGranted = onGranted;
        fragment.onDenied = onDenied;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        // commitNow has attached the fragment by this point, which requestPermissions needs. The
        // request code is not read back in the result.
        fragment.requestPermissions(permissions, 1);
    }

    public static class RequestFragment extends Fragment {

        private Runnable onGranted;
        private Runnable onDenied;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty result, as when the request is interrupted, counts as a refusal.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment removes itself before either callback runs.
            getFragmentManager().beginTransaction().remove(this).commit();
            if (granted) {
                onGranted.run();
            } else if (onDenied != null) {
                onDenied.run();
            }
        }
    }
}
