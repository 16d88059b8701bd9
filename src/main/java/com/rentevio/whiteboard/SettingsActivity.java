package com.rentevio.whiteboard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * 设置界面
 */
public class SettingsActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * 应用屏幕方向
     */
    public static void applyOrientation(Activity activity) {
        int value = getOrientationRotation();
        setOrientation(activity, value);
    }

    /**
     * 检查更新
     */
    public static void setAutoCheckUpdate(FragmentActivity activity, boolean silent) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        // find fragment
        Fragment existing = fm.findFragmentByTag("check_update");
        if (existing != null) {
            trans.remove(existing);
        }
        UpdateCheckFragment checker = new UpdateCheckFragment();
        checker.setSilent(silent);
        trans.add(checker, "check_update");
        trans.commit();
    }

    static void setOrientation(Activity activity, int orientation) {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 横屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // 竖屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // 屏幕旋转
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * A preference value change listener.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new SettingsChangeListener();

    /**
     * Attaches the change listener to a preference and, unless it is a
     * two-state preference, calls it at once with the preference's current
     * string value.
     *
     * @see #preferenceChangeListener
     */
    private static void bindPreferenceSummary(Preference preference) {
        // Set the listener to watch for value changes.
        String key = preference.getKey();
        preference.setOnPreferenceChangeListener(preferenceChangeListener);

        // Trigger the listener immediately with the preference's
        // current value.
        if (!(preference instanceof TwoStatePreference)) {
            preferenceChangeListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(key, ""));
        }
    }

    /**
     * 是否自动检测升级
     */
    public static boolean isAutoDetectUpgrade() {
        return App.getPreferences().getBoolean("auto_detect_upgrade", true);
    }

    /**
     * 是否启用平板模式
     */
    public static boolean isTabletMode() {
        return App.getPreferences().getBoolean("tablet_mode", true);
    }

    /**
     * 是否保持显示比例
     */
    public static boolean isKeepDisplayRatio() {
        return App.getPreferences().getBoolean("keep_display_ratio", true);
    }

    /**
     * 获取屏幕方向设置的值
     */
    public static int getOrientationRotation() {
        return Integer.valueOf(App.getPreferences().getString("orientation_rotation", String.valueOf(ActivityInfo.SCREEN_ORIENTATION_USER)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * This fragment shows general preferences only.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            // screen orientation
            Preference preference = findPreference("orientation_rotation");
            bindPreferenceSummary(preference);
            // auto detect upgrade
            preference = findPreference("auto_detect_upgrade");
            if (preference != null) {
                bindPreferenceSummary(preference);
            }
            // check update
            preference = findPreference("check_update");
            if (preference != null) {
                preference.setSummary(App.getVersionName());
                preference.setOnPreferenceClickListener(new PreferenceClickListener(this));
            }
            // version
            preference = findPreference("version");
            if (preference != null) {
                preference.setSummary(App.getVersionName());
            }
        }
    }
}
