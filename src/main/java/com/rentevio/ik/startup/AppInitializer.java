/*
 * Finds the roots of the storage volumes other than the primary one and keeps the first two for
 * the rest of the app. The singleton is created eagerly, but init must run before the getters are
 * useful. Until then, and whenever fewer volumes are mounted, the getters return null.
 */
package com.rentevio.ik.startup;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用启动时的初始化，记录主存储以外的存储根目录（SD 卡、U 盘），供文件浏览器选择。
 */
public final class AppInitializer {

    private static final AppInitializer instance = new AppInitializer();

    private String secondaryRootPath;
    private String tertiaryRootPath;

    public static AppInitializer getInstance() {
        return instance;
    }

    /**
     * Each storage volume has one entry in getExternalFilesDirs, the primary first; an entry is
     * null while its volume is unavailable. The volume root is the path before "/Android/data/".
     */
    public void init(Context context) {
        List<String> roots = new ArrayList<>(2);
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is the primary volume, so it is skipped. Null entries are dropped, so the second
        // root may come from index 2 when index 1 is unavailable. Any root past the second is
        // ignored.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int end = path.indexOf("/Android/data/");
                // For example, /storage/X/Android/data/app/files gives /storage/X. A path without
                // the marker, or with it at index 0, is kept whole.
                roots.add(end > 0 ? path.substring(0, end) : path);
            }
        }
        secondaryRootPath = roots.size() > 0 ? roots.get(0) : null;
        tertiaryRootPath = roots.size() > 1 ? roots.get(1) : null;
    }

    /**
     * 第二个存储根目录，没有时为 null
     */
    public String getSecondaryRootPath() {
        return secondaryRootPath;
    }

    /**
     * 第三个存储根目录，没有时为 null
     */
    public String getTertiaryRootPath() {
        return tertiaryRootPath;
    }
}
