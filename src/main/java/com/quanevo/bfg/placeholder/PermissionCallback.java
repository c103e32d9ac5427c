package com.quanevo.bfg.placeholder;

/**
 * Answer to Permission.getPermission. Exactly one method is called per request.
 */
public interface PermissionCallback {

    /**
     * The permission is held (it already was, or the user granted it).
     */
    void onPermissionsGranted();

    /**
     * The user denied the permission but Android lets the app ask again.
     *
     * @return true to ask again at once
     */
    boolean onPermissionPreviouslyDenied(String permission);

    /**
     * The permission is denied and Android shows no more requests for it (denied for good, or
     * blocked by policy); only the app's settings page can enable it.
     *
     * @return true to open the app's settings page
     */
    boolean onPermissionDisabled(String permission);
}
