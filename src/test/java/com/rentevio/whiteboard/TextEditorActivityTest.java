package com.rentevio.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.EditText;

import com.rentevio.ik.msg.MsgEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import pcserver.PcServer;

@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest {
    private PcServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** The PC asks twice (the second time while the editor is open), the edited text goes back. */
    @Test
    public void serverAsksForTextAndGetsTheEditedText() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.connect();

        server.editText("hello");
        Intent intent = nextEditorIntent();
        ActivityController<TextEditorActivity> controller = Robolectric.buildActivity(TextEditorActivity.class, intent).setup();
        TextEditorActivity editor = controller.get();
        EditText editText = editor.findViewById(R.id.editText);
        assertEquals("hello", editText.getText().toString());

        // singleTop: the open editor gets the second request through onNewIntent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, editor.getPackageManager()
                .getActivityInfo(editor.getComponentName(), 0).launchMode);
        server.editText("second");
        controller.newIntent(nextEditorIntent());
        assertEquals("second", editText.getText().toString());

        editText.setText("edited by the phone");
        assertTrue(editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_complete)));
        MsgEditText reply = server.poll(MsgEditText.class, 5000);
        assertNotNull(reply);
        assertEquals("edited by the phone", reply.content);
        assertTrue(editor.isFinishing());
    }

    private static Intent nextEditorIntent() throws InterruptedException {
        Intent[] found = new Intent[1];
        TestSupport.waitFor("the text editor to start", () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null
                        && TextEditorActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }, 5000);
        return found[0];
    }
}
