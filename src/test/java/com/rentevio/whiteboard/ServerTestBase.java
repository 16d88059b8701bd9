/*
 * Holds the PcServer made for each test and the helpers that read messages from it. JUnit runs
 * this class's @Before ahead of a subclass's own, so a subclass setUp can already connect to the
 * server. next waits up to 5 s and fails naming the type; toggle and nextFileOpen build on it.
 */
package com.rentevio.whiteboard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.c.message.Message;
import com.rentevio.ik.msg.MsgFile;

import org.junit.After;
import org.junit.Before;

import pcserver.PcServer;

/** A test against the stand-in PC server: TestSupport.setUp() before each test, TestSupport.tearDown() after it. */
public abstract class ServerTestBase {
    protected PcServer server;

    @Before
    public void setUpServer() throws Exception {
        // A fresh server for each test.
        server = TestSupport.setUp();
    }

    @After
    public void tearDownServer() {
        TestSupport.tearDown();
    }

    /** The server's next message of the type (others it passes are dropped); it must come within 5 s. */
    protected <T extends Message> T next(Class<T> type) throws InterruptedException {
        T msg = server.poll(type, 5000);
        // The failure message names the type that never came.
        assertNotNull(type.getSimpleName(), msg);
        return msg;
    }

    /** A click on a tool's button: its request reaches the server; the button shows the state the reply sets. */
    protected <T extends Message> T toggle(Activity activity, int id, Class<T> request, boolean activated)
            throws InterruptedException {
        // performClick returns true only if the button has a click listener.
        assertTrue(activity.findViewById(id).performClick());
        T msg = next(request);
        // The activated state follows the server's reply, so it is waited for rather than checked
        // at once.
        TestSupport.waitFor("button activated " + activated, () -> activity.findViewById(id).isActivated() == activated, 5000);
        return msg;
    }

    /** The MsgFile that ends a sent file (ACTION_FILE_OPEN); the file's messages before it are passed over. */
    protected MsgFile nextFileOpen() throws InterruptedException {
        MsgFile msg;
        // Each pass waits up to 5 s, so the open must follow the previous file message within that
        // time.
        do {
            msg = next(MsgFile.class);
        } while (msg.action != MsgFile.ACTION_FILE_OPEN);
        return msg;
    }
}
