/*
 * Supplies the picker's tabs: one media browser per entry in FilePicker.mimeTypes, then a single
 * favourites tab last. Each fragment is created on first request and cached in this adapter, so
 * repeated getItem calls for a position return the same instance.
 */
package com.rentevio.ik.filemanager;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

class FilePagerAdapter extends FragmentPagerAdapter
{
    private FavoritesFragment favoritesFragment;
    private Resources resources;
    /**
     * Indexed by tab position; a slot stays null until getItem first asks for that position.
     */
    private MediaBrowser[] fragments;

    public FilePagerAdapter(FragmentManager fm, Activity activity)
    {
        super(fm);
        resources = activity.getResources();
        fragments = new MediaBrowser[FilePicker.mimeTypes.length];
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment;
        // A position equal to fragments.length is the extra last tab counted by getCount().
        if(position == fragments.length)
        {
            if(favoritesFragment == null) favoritesFragment = new FavoritesFragment();
            fragment = favoritesFragment;
        }
        else
        {
            if(fragments[position] == null)
            {
                Bundle args = new Bundle();
                args.putString("root_path", FilePicker.mimeTypes[position]);
                args.putBoolean("choice_mode", true);
                args.putBoolean("enable_thumbnail",
                        FilePicker.mimeTypes[position].equals("image/*"));
                MediaBrowser browser = new MediaBrowser();
                browser.setArguments(args);
                fragments[position] = browser;
            }
            fragment = fragments[position];
        }
        return fragment;
    }

    @Override
    public int getCount()
    {
        return fragments.length + 1;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // tabTitleIds needs one entry per tab including favourites, that is mimeTypes.length + 1
        // entries, or the last title lookup goes out of bounds.
        return resources.getString(FilePicker.tabTitleIds[position]);
    }
}
