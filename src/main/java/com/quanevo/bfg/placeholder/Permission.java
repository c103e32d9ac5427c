package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permissions of an activity. getPermission asks Android for one permission; the
 * activity's onRequestPermissionsResult is forwarded here and answers the request's callback.
 */
public class Permission {

    /**
     * Request codes of this class count up from here; FragmentActivity accepts only the lower 16
     * bits.
     */
    private static final int FIRST_REQUEST_CODE = 1000;
    private static final int LAST_REQUEST_CODE = 0xFFFF;

    private static final class Request {
        final String permission;
        final PermissionCallback callback;

        Request(String permission, PermissionCallback callback) {
            this.permission = permission;
            this.callback = callback;
        }
    }

    private final Activity m_Activity;
    private final Map<Integer, Request> m_Requests = new HashMap<>();
    private int m_nNextRequestCode = FIRST_REQUEST_CODE;

    public Permission(Activity activity) {
        m_Activity = activity;
    }

    /**
     * A permission already held is answered at once (onPermissionsGranted on the calling thread);
     * otherwise Android is asked on the UI thread, and the answer comes through
     * onRequestPermissionsResult.
     */
    public void getPermission(String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(m_Activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionsGranted();
            return;
        }
        int requestCode;
        synchronized (m_Requests) {
            requestCode = m_nNextRequestCode;
            m_nNextRequestCode = requestCode == LAST_REQUEST_CODE ? FIRST_REQUEST_CODE : requestCode + 1;
            m_Requests.put(requestCode, new Request(permission, callback));
        }
        m_Activity.runOnUiThread(() ->
                ActivityCompat.requestPermissions(m_Activity, new String[]{permission}, requestCode));
    }

    /**
     * Answers the request with this code: granted; denied while Android would still show the
     * request (previously denied: the callback may ask again); or denied for good (disabled: the
     * callback may open the app's settings page). Codes of other requests are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Request request;
        synchronized (m_Requests) {
            request = m_Requests.remove(requestCode);
        }
        if (request == null) return;

        // An empty result means the request was interrupted; nothing was granted.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            request.callback.onPermissionsGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(m_Activity, request.permission)) {
            if (request.callback.onPermissionPreviouslyDenied(request.permission)) {
                getPermission(request.permission, request.callback);
            }
        } else if (request.callback.onPermissionDisabled(request.permission)) {
            Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", m_Activity.getPackageName(), null));
            m_Activity.startActivity(settings);
        }
    }
}
