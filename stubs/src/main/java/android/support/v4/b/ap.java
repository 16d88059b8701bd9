package android.support.v4.b;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's FragmentPagerAdapter under its minified name. Each page is
 * a fragment added once into the pager (the platform FragmentManager puts its view there); the
 * pager shows the current page and hides the others.
 */
public abstract class ap {

    private final FragmentManager fragmentManager;

    public ap(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** getItem */
    public abstract t a(int position);

    /** getCount */
    public abstract int b();

    /** getPageTitle */
    public CharSequence c(int position) {
        return null;
    }

    public t getItem(int position) {
        return a(position);
    }

    /**
     * Adds the pages not yet in the pager (replacing a page restored under the same tag) and shows
     * only the page at position.
     */
    public void setPrimaryItem(ViewGroup container, int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < b(); i++) {
            t page = a(i);
            String tag = "android:switcher:" + container.getId() + ":" + i;
            Fragment added = fragmentManager.findFragmentByTag(tag);
            if (added != page) {
                if (added != null) {
                    transaction.remove(added);
                }
                transaction.add(container.getId(), page, tag);
            }
            if (i == position) {
                transaction.show(page);
            } else {
                transaction.hide(page);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }
}
