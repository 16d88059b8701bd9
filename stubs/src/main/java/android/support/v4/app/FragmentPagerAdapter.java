package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's FragmentPagerAdapter. Each page is a fragment added once
 * into the pager (the platform FragmentManager puts its view there); the pager shows the current
 * page and hides the others.
 */
public abstract class FragmentPagerAdapter {

    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Adds the pages not yet in the pager (replacing a page restored under the same tag) and shows
     * only the page at position.
     */
    public void setPrimaryItem(ViewGroup container, int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < getCount(); i++) {
            // getItem is called for every page on every call; the library calls it only when no
            // fragment is found under the tag.
            Fragment page = getItem(i);
            String tag = "android:switcher:" + container.getId() + ":" + i;
            android.app.Fragment added = fragmentManager.findFragmentByTag(tag);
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
