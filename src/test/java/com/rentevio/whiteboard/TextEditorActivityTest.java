/*
 * Checks the round trip for text the PC asks the phone to edit. Each request from the server
 * starts TextEditorActivity with the text. A second request reaches the open editor through
 * newIntent. Choosing "complete" sends the edited text back as MsgEditText and closes the editor.
 */
package com.rentevio.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.EditText;

import com.rentevio.ik.msg.MsgEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest extends ServerTestBase {
    /** The PC asks twice (the second time while the editor is open), the edited text goes back. */
    @Test
    public void serverAsksForTextAndGetsTheEditedText() throws Exception {
        TestSupport.startAndConnect();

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
        // newIntent delivers the request to the same activity instance, so the EditText found
        // before is the one that must now show "second".
        controller.newIntent(nextEditorIntent());
        assertEquals("second", editText.getText().toString());

        editText.setText("edited by the phone");
        // Calls the menu handler directly with the complete item; true means the item was handled.
        assertTrue(editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_complete)));
        MsgEditText reply = next(MsgEditText.class);
        assertEquals("edited by the phone", reply.content);
        assertTrue(editor.isFinishing());
    }

    private static Intent nextEditorIntent() throws InterruptedException {
        // Intents with no component are skipped before the class name is compared; other
        // activities started along the way are passed over.
        return TestSupport.waitForStartedActivity("the text editor to start", intent -> intent.getComponent() != null
                && TextEditorActivity.class.getName().equals(intent.getComponent().getClassName()), 5000);
    }
}
