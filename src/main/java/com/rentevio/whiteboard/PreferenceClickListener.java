package com.rentevio.whiteboard;

import android.preference.Preference;
import android.support.v4.app.FragmentActivity;

/**
 * "check_update": checks for an update and tells the result.
 */
class PreferenceClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity.GeneralPreferenceFragment fragment;

    PreferenceClickListener(SettingsActivity.GeneralPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SettingsActivity.setAutoCheckUpdate((FragmentActivity) fragment.getActivity(), false);
        return true;
    }
}
