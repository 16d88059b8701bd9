/*
 * Each test starts MainActivity, lets the search screen that opens at start go by, connects
 * CastService to the PcServer and consumes the MsgClientInfo sent first. The assertions then
 * follow UI or activities from there. The size test changes the server's screen and checks that
 * the live view's aspect follows. The version test makes the server report an older version code
 * and checks the tip dialog. The notification test fires the content intent and the route button.
 */
package com.rentevio.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.rentevio.ik.msg.MsgClientInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The server's screen size change, the tip for an old server, the notification's buttons. */
@RunWith(RobolectricTestRunner.class)
public class ServerChangesTest extends ServerTestBase {
    private MainActivity main;

    /** Starts the app and connects; the search that the service opens at start is set aside. */
    private CastService startConnected() throws Exception {
        // Built and resumed before the search screen it launches is awaited.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The predicate accepts any started activity, so this only waits for the first one.
        TestSupport.waitForStartedActivity("the search at start", started -> true, 5000);
        CastService service = TestSupport.connect();
        // Consumes the first message so that later next() calls start after it.
        next(MsgClientInfo.class);
        return service;
    }

    /** The live view's frame after its resize animation: it keeps the PC screen's shape. */
    private static float shape(View board) {
        // 500 ms of idle time lets the resize animation finish before the frame is measured.
        TestSupport.idle(500);
        return (float) board.getWidth() / board.getHeight();
    }

    @Test
    @Config(qualifiers = "land")
    public void screenSizeChangeReachesSessionAndWhiteboard() throws Exception {
        CastService service = startConnected();
        View board = main.findViewById(R.id.textureView);
        // 1920 / 1080 ≈ 1.778, within 0.01.
        assertEquals(1920f / 1080, shape(board), 0.01f);

        // The frame follows the new size: 960 / 720 ≈ 1.333.
        server.configChanged(960, 720);
        TestSupport.waitFor("the new size", () -> service.getScreenWidth() == 960 && service.getScreenHeight() == 720, 5000);
        assertEquals(960f / 720, shape(board), 0.01f);
    }

    @Test
    public void serverOlderThan20160630GetsTipScreen() throws Exception {
        // One below the 20160630 in the test's name, which is enough to trigger the tip.
        server.versionCode = 20160629;
        startConnected();
        TipInfoActivity tip = TestSupport.startedActivity(TipInfoActivity.class);
        SimpleDialogFragment dialog = (SimpleDialogFragment) tip.getSupportFragmentManager().findFragmentByTag("tip");
        assertTrue(dialog.getDialog().isShowing());
        ArrayList<View> message = new ArrayList<>();
        // Exactly one view in the dialog carries the tip text.
        dialog.getView().findViewsWithText(message, tip.getString(R.string.tip_info), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, message.size());
        // Back closes the tip and its screen.
        dialog.getDialog().onBackPressed();
        // Running the main looper lets the dismissal reach and finish the tip's activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tip.isFinishing());
    }

    @Test
    public void notificationButtonsOpenAppAndRequestProjection() throws Exception {
        startConnected();
        Context app = main.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);

        // The content intent opens MainActivity.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // The route button.
        TestSupport.tapRoute();
        // The route tap starts MediaProjectionActivity, which asks for capture through an explicit
        // intent for result.
        Activity projection = TestSupport.startedActivity(MediaProjectionActivity.class);
        Intent capture = shadowOf(projection).getNextStartedActivityForResult().intent;
        assertNotNull(capture.getComponent());
    }
}
