package com.d.a.b.f;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Stand-in for Universal Image Loader's ImageLoadingListener under the minified name the code uses.
 */
public interface a_2 extends ImageLoadingListener {
}
