/*
 * Callback reporting whether a permission request was granted or denied.
 */
package com.renvonia.kit;

public interface IPermissionResp {
    public void onPermissionsGranted();

    public void onPermissionsDenied(String[] permission);
}
