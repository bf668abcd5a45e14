// Stand-in for com.thebrownarrow.permissionhelper.ActivityManagePermission (library not served).
// Goes on at once when the permission is granted; otherwise asks the platform and answers from
// onRequestPermissionsResult: granted, denied, or forever denied when no rationale is to be shown.
package com.thebrownarrow.permissionhelper;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ActivityManagePermission extends AppCompatActivity {
    private static final int REQUEST_CODE = 77;
    private String askedPermission;
    private PermissionResult pendingResult;

    public void askCompactPermission(String permission, PermissionResult result) {
        if (isPermissionGranted(this, permission)) {
            result.permissionGranted();
            return;
        }
        askedPermission = permission;
        pendingResult = result;
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CODE);
    }

    public boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE || pendingResult == null) return;
        PermissionResult result = pendingResult;
        pendingResult = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) result.permissionGranted();
        else if (ActivityCompat.shouldShowRequestPermissionRationale(this, askedPermission)) result.permissionDenied();
        else result.permissionForeverDenied();
    }
}
