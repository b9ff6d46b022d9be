package com.priterel.cubebox.userUtil;

import android.content.Context;

public class Util_Package {

    /**
     * versionName of this app, or "" when the package manager cannot tell.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks only for the basic package info, which carries versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
