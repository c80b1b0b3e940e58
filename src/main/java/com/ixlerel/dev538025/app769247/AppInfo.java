package com.ixlerel.dev538025.app769247;

import android.content.Context;

/**
 * The app's name, for share texts.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /** The resource id of the app's own name, its label. */
    public static int getDefaultNameIndex(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    public static String getAppName(Context context, int nameId) {
        if (nameId > 0) {
            return context.getString(nameId);
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
