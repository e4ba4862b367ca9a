/*
 * Wraps runtime permission requests. requestPermissions either answers at once or parks the
 * callback under its request code in a static map. The activity's onRequestPermissionsResult has
 * to forward to this class's method of that name, which takes the callback out and reports granted
 * or denied.
 */
package permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for runtime permissions and reports the answer to the callback given for the request code.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Holds callbacks that are waiting for an answer. A second request with the same code replaces
     * the first callback, and the first then never hears back.
     */
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();

    /**
     * Reports at once when every permission is already granted; otherwise asks and reports from
     * onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, PermissionCallback callback) {
        // One missing permission is enough to ask. An empty array counts as all granted and
        // reports onGranted at once.
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            callback.onGranted();
            return;
        }
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.get(requestCode);
        // Codes that were never parked, or already answered, are ignored.
        if (callback == null) {
            return;
        }
        // Removed before reporting, so each callback fires at most once.
        pending.remove(requestCode);
        // Android gives empty results when the request is interrupted, so an empty array counts as
        // denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /**
     * The system screen of this app's permissions.
     */
    public static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI carrying this app's package name selects this app's details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
