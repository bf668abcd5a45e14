// Stand-in for com.thebrownarrow.permissionhelper.PermissionResult (library not served).
package com.thebrownarrow.permissionhelper;

public interface PermissionResult {
    void permissionGranted();

    void permissionDenied();

    void permissionForeverDenied();
}
