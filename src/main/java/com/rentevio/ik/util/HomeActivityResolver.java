/*
 * Asks the package manager which activity answers the HOME intent and turns that answer into a
 * ComponentName.
 */
package com.rentevio.ik.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 查找桌面(HOME)应用
 */
public class HomeActivityResolver {

    /**
     * Returns the default HOME activity; without a default (the system chooser answers), the first
     * installed one; null when there is none.
     */
    public static ComponentName resolve(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // An answer from the "android" package counts as no answer. The fallback takes whichever
        // HOME activity queryIntentActivities lists first; with flags 0, that list is not limited
        // to default-category matches.
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            info = list.isEmpty() ? null : list.get(0);
        }
        // The fallback list may be empty, and an entry may lack activityInfo, so both cases end
        // here with null.
        if (info == null || info.activityInfo == null) {
            return null;
        }
        ActivityInfo activity = info.activityInfo;
        return new ComponentName(activity.packageName, activity.name);
    }
}
