package com.d.a.b;

import android.content.Context;

import com.d.a.b.a.h;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Stand-in for Universal Image Loader's ImageLoaderConfiguration.Builder under the minified name the
 * code uses.
 */
public class j extends ImageLoaderConfiguration.Builder {

    public j(Context context) {
        super(context);
    }

    /** threadPriority. */
    public j a(int priority) {
        threadPriority(priority);
        return this;
    }

    /** denyCacheImageMultipleSizesInMemory. */
    public j a() {
        denyCacheImageMultipleSizesInMemory();
        return this;
    }

    /** diskCacheFileNameGenerator. */
    public j a(FileNameGenerator generator) {
        diskCacheFileNameGenerator(generator);
        return this;
    }

    /** diskCacheSize. */
    public j b(int maxSize) {
        diskCacheSize(maxSize);
        return this;
    }

    /** tasksProcessingOrder. */
    public j a(h order) {
        tasksProcessingOrder(QueueProcessingType.valueOf(order.name()));
        return this;
    }

    /** writeDebugLogs. */
    public j b() {
        writeDebugLogs();
        return this;
    }

    /** build. */
    public ImageLoaderConfiguration c() {
        return build();
    }
}
