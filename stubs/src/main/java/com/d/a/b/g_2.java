package com.d.a.b;

import android.widget.ImageView;

import com.d.a.b.f.a_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Stand-in for Universal Image Loader's ImageLoader under the minified name the code uses.
 */
public class g_2 extends ImageLoader {

    private static volatile g_2 instance;

    protected g_2() {
    }

    /** getInstance. */
    public static g_2 a() {
        if (instance == null) {
            synchronized (g_2.class) {
                if (instance == null) {
                    instance = new g_2();
                }
            }
        }
        return instance;
    }

    /** init. */
    public void a(ImageLoaderConfiguration configuration) {
        init(configuration);
    }

    /** displayImage. */
    public void a(String uri, ImageView imageView, d_2 options) {
        displayImage(uri, imageView, options.options);
    }

    /** displayImage with a listener. */
    public void a(String uri, ImageView imageView, d_2 options, a_2 listener) {
        displayImage(uri, imageView, options.options, listener);
    }
}
