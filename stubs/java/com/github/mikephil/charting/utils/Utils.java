// Stand-in for MPAndroidChart's Utils (not on the registries here): only the SDK level check the app calls; see README.
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {
    private Utils() {
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
