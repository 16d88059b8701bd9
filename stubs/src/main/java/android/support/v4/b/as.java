package android.support.v4.b;

import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's FragmentTransaction under its minified name; wraps the
 * platform's FragmentTransaction.
 */
public class as {

    private final FragmentTransaction transaction;

    as(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add */
    public as a(int containerViewId, t fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    /** replace */
    public as b(int containerViewId, t fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    /** remove */
    public as a(t fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** add without a container (headless fragment or dialog) */
    public as a(t fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    /** commit */
    public int a() {
        return transaction.commit();
    }
}
