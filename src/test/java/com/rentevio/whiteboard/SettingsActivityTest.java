package com.rentevio.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends ServerTestBase {
    /** Settings from the main menu: summaries, the orientation applied there and, on return, to the main screen. */
    @Test
    public void orientationAndAutoUpdateSettings() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The settings item starts SettingsActivity, which the test then picks up as started.
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // Pauses and stops the main screen as the settings screen would, so the restart below runs
        // onRestart, onStart and onResume.
        main.pause().stop();
        SettingsActivity settings = TestSupport.startedActivity(SettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("general");

        ListPreference orientation = (ListPreference) fragment.findPreference("orientation_rotation");
        assertEquals("Rotate with the phone", orientation.getSummary());
        // "0" is Landscape: the summary, the settings screen and the app-wide getter all follow.
        choose(orientation, "0");
        assertEquals("Landscape", orientation.getSummary());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, SettingsActivity.getOrientationRotation());

        // a two-state preference keeps its own summary; the value reaches the app's getter
        TwoStatePreference autoUpdate = (TwoStatePreference) fragment.findPreference("auto_detect_upgrade");
        assertTrue(SettingsActivity.isAutoDetectUpgrade());
        // setChecked does not call the change listener, so it is called first, as a tap would, and
        // must accept.
        assertTrue(autoUpdate.getOnPreferenceChangeListener().onPreferenceChange(autoUpdate, false));
        autoUpdate.setChecked(false);
        // The listener gives a two-state preference no summary.
        assertNull(autoUpdate.getSummary());
        assertFalse(SettingsActivity.isAutoDetectUpgrade());

        // On return, the main screen takes the orientation chosen while it was stopped.
        main.restart().start().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.get().getRequestedOrientation());
        // a new screen applies it at creation
        choose(orientation, "1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                Robolectric.buildActivity(TextEditorActivity.class).create().get().getRequestedOrientation());
    }

    /** The help item opens the manifest's HELP_DOCUMENT_URL, and shows only for an http:// address. */
    @Test
    public void helpLinkOnlyWithHttpUrl() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // With the manifest's default http address, the help item shows and opens that address.
        assertTrue(menu.findItem(R.id.action_help).isVisible());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:8080/help.html", intent.getDataString());

        TestSupport.setMetaData("HELP_DOCUMENT_URL", "file:///help.html");
        menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_help).isVisible());
    }

    /** What ListPreference does when the user picks an entry (callChangeListener, then setValue). */
    private static void choose(ListPreference preference, String value) {
        // The listener can refuse a value; only an accepted value is stored, as with a real pick.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }
}
