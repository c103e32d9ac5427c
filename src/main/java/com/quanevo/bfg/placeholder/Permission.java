package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayDeque;

/**
 * Runtime permissions of an activity. getPermission asks Android for one permission; the
 * activity's onRequestPermissionsResult is forwarded here and answers the request's callback.
 * Android asks the user one request at a time (a second one while another is open is cancelled),
 * so requests wait in line and are asked one after the other on the UI thread.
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
        int requestCode;

        Request(String permission, PermissionCallback callback) {
            this.permission = permission;
            this.callback = callback;
        }
    }

    private final Activity m_Activity;
    private final Handler m_UiHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Request> m_Waiting = new ArrayDeque<>();
    /** The request Android is asking the user now, null when none is open. */
    private Request m_Asking;
    private int m_nNextRequestCode = FIRST_REQUEST_CODE;

    public Permission(Activity activity) {
        m_Activity = activity;
    }

    /**
     * A permission already held is answered at once (onPermissionsGranted on the calling thread);
     * otherwise the request joins the line, and its answer comes through
     * onRequestPermissionsResult.
     */
    public void getPermission(String permission, PermissionCallback callback) {
        if (isGranted(permission)) {
            callback.onPermissionsGranted();
            return;
        }
        synchronized (this) {
            m_Waiting.add(new Request(permission, callback));
        }
        m_UiHandler.post(this::askNext);
    }

    /**
     * Answers the open request with this code: granted; denied while Android would still show the
     * request (previously denied: the callback may ask again); or denied for good (disabled: the
     * callback may open the app's settings page). An empty result (the request was cancelled) is a
     * denial whose callback's answer is not acted on. Codes of other requests are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Request request;
        synchronized (this) {
            if (m_Asking == null || m_Asking.requestCode != requestCode) return;
            request = m_Asking;
            m_Asking = null;
        }

        // Empty results: Android cancelled the request (another one was open, or the activity was
        // recreated) without asking the user, so the answer is a denial without follow-up; asking
        // again at once could be cancelled again, over and over.
        boolean userAnswered = grantResults != null && grantResults.length > 0;
        if (userAnswered && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            request.callback.onPermissionsGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(m_Activity, request.permission)) {
            if (request.callback.onPermissionPreviouslyDenied(request.permission) && userAnswered) {
                getPermission(request.permission, request.callback);
            }
        } else if (request.callback.onPermissionDisabled(request.permission) && userAnswered) {
            Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", m_Activity.getPackageName(), null));
            m_Activity.startActivity(settings);
        }
        m_UiHandler.post(this::askNext);
    }

    /**
     * Asks Android for the next waiting request unless one is open. A permission granted while its
     * request waited is answered without asking.
     */
    private void askNext() {
        Request request;
        boolean granted;
        synchronized (this) {
            if (m_Asking != null || m_Waiting.isEmpty()) return;
            request = m_Waiting.poll();
            granted = isGranted(request.permission);
            if (!granted) {
                request.requestCode = m_nNextRequestCode;
                m_nNextRequestCode = m_nNextRequestCode == LAST_REQUEST_CODE ? FIRST_REQUEST_CODE : m_nNextRequestCode + 1;
                m_Asking = request;
            }
        }
        if (granted) {
            request.callback.onPermissionsGranted();
            askNext();
            return;
        }
        ActivityCompat.requestPermissions(m_Activity, new String[]{request.permission}, request.requestCode);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(m_Activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
