package com.d.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Stand-in for Universal Image Loader's DisplayImageOptions.Builder under the minified name the code
 * uses.
 */
public class f_2 extends DisplayImageOptions.Builder {

    /** showImageOnLoading. */
    public f_2 a(int imageRes) {
        showImageOnLoading(imageRes);
        return this;
    }

    /** showImageForEmptyUri. */
    public f_2 b(int imageRes) {
        showImageForEmptyUri(imageRes);
        return this;
    }

    /** showImageOnFail. */
    public f_2 c(int imageRes) {
        showImageOnFail(imageRes);
        return this;
    }

    /** cacheInMemory. */
    public f_2 a(boolean cache) {
        cacheInMemory(cache);
        return this;
    }

    /** cacheOnDisk. */
    public f_2 b(boolean cache) {
        cacheOnDisk(cache);
        return this;
    }

    /** considerExifParams. */
    public f_2 c(boolean consider) {
        considerExifParams(consider);
        return this;
    }

    /** build. */
    public d_2 a() {
        return new d_2(build());
    }
}
