// Stand-in for com.thebrownarrow.permissionhelper.ActivityManagePermission (library not served).
package com.thebrownarrow.permissionhelper;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ActivityManagePermission extends AppCompatActivity {

    // Asks the platform's check only; no request dialog, so the caller always goes on.
    public void askCompactPermission(String permission, PermissionResult result) {
        if (isPermissionGranted(this, permission)) result.permissionGranted();
        else result.permissionDenied();
    }

    public boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
