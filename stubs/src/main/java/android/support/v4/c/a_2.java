package android.support.v4.c;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat under its minified name.
 */
public class a_2 {

    /** checkSelfPermission */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
