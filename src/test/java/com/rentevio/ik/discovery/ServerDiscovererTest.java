/*
 * Covers only the failure path of ServerDiscoverer.query: for a loopback host and port 20159, it
 * returns null rather than throwing or blocking.
 */
package com.rentevio.ik.discovery;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerDiscovererTest {

    /** No server on the host: the probes go unanswered and the query gives up (the found case: FindServerTest). */
    @Test
    public void queryIsNullWhenNobodyAnswers() {
        assertNull(ServerDiscoverer.query("127.0.0.1", 20159));
    }
}
