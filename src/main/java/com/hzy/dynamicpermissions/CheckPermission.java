package com.hzy.dynamicpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether some of the given runtime permissions are still missing.
 */
public class CheckPermission {

    private final Context context;

    public CheckPermission(Context context) {
        this.context = context;
    }

    /**
     * @return true while any of the permissions is not granted
     */
    public boolean permissionSet(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
