package com.rentevio.whiteboard;

import android.app.Activity;
import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Shows a preference's value as its summary (a list's chosen entry); a new screen orientation is
 * applied to the settings screen at once.
 */
class SettingsChangeListener implements Preference.OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // Two-state preferences pass a Boolean and keep their own summary.
        if (value instanceof Boolean) {
            return true;
        }
        String stringValue = value.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else {
            preference.setSummary(stringValue);
        }
        // The new value is stored only after this returns, so it is applied from here.
        Context context = preference.getContext();
        if ("orientation_rotation".equals(preference.getKey()) && context instanceof Activity
                && !stringValue.isEmpty()) {
            SettingsActivity.setOrientation((Activity) context, Integer.valueOf(stringValue));
        }
        return true;
    }
}
