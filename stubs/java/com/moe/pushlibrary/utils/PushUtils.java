// Stand-in for the MoEngage SDK's PushUtils (com.moe.pushlibrary.utils), which cannot be had.
package com.moe.pushlibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PushUtils {

    public static boolean isDebugEnabled() {
        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
