package com.rentevio.ik.filemanager;

/**
 * Titles and fragments are parallel arrays; the count comes from titles, so fragments must be at
 * least as long.
 */
class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private String[] titles;
    private android.support.v4.b.t[] fragments;

    public TabPagerAdapter(android.app.FragmentManager fm, String[] titles, android.support.v4.b.t[] fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public android.support.v4.b.t getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
