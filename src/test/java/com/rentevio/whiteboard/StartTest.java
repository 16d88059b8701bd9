/*
 * Checks how the app starts in each orientation. In portrait, MainActivity puts a PhoneFragment
 * under the "content" tag and App already holds the remote service. Connecting that service makes
 * the server receive a MsgClientInfo that says Android. In landscape, "content" holds a
 * WhiteboardFragment instead.
 */
package com.rentevio.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.rentevio.ik.msg.MsgClientInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {
    @Test
    public void portraitStartShowsPhoneScreenAndConnects() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((MainActivity) activity).getSupportFragmentManager().findFragmentByTag("content") instanceof PhoneFragment);
        assertNotNull(App.getRemoteService());
        TestSupport.connect();
        // Connect has already waited for the session to start, so the client-info message has been
        // sent by this point.
        MsgClientInfo info = next(MsgClientInfo.class);
        assertEquals(MsgClientInfo.PLATFORM_ANDROID, info.platform);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeStartShowsWhiteboard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("content") instanceof WhiteboardFragment);
    }
}
