/*
 * Starts the app's WebServer with a loopback Wi-Fi address and fetches files from it over HTTP.
 * Only a path turned into a URL by WebServer.toUrl is served, and each request's status,
 * Content-Range header and body are checked against a 1000-byte file.
 */
package com.rentevio.ik.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.rentevio.whiteboard.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebServerTest {
    private WebServer webServer;

    @Before
    public void setUp() throws Exception {
        // The server starts after the Wi-Fi address is set, and the test fetches its URLs from
        // this same process.
        TestSupport.useLoopbackWifi();
        webServer = new WebServer();
        webServer.start();
    }

    @After
    public void tearDown() {
        // Stopped after each test.
        webServer.stop();
    }

    /** Whole file, a byte range, the last bytes, a range past the end; a file whose URL was never given out: 404. */
    @Test
    public void servesRangesOfSharedFilesOnly() throws Exception {
        File dir = TestSupport.tempDir("web");
        byte[] bytes = TestSupport.bytes(1000);
        File shared = new File(dir, "my clip.mp4");
        Files.write(shared.toPath(), bytes);
        // Same bytes in the same folder, but never passed to toUrl.
        Files.write(new File(dir, "other.mp4").toPath(), bytes);
        String url = WebServer.toUrl(shared.getAbsolutePath());

        assertResponse(url, null, 200, null, bytes);
        // 100-199 is inclusive: 100 bytes, which copyOfRange takes with its exclusive end 200.
        assertResponse(url, "bytes=100-199", 206, "bytes 100-199/1000", Arrays.copyOfRange(bytes, 100, 200));
        // A suffix range: the last 10 bytes of 1000 are 990 to 999.
        assertResponse(url, "bytes=-10", 206, "bytes 990-999/1000", Arrays.copyOfRange(bytes, 990, 1000));
        // A start equal to the length is past the last byte, so 416 with a Content-Range giving
        // only the total length.
        assertResponse(url, "bytes=1000-", 416, "bytes */1000", null);
        // toUrl encodes the space as %20, so replacing the name swaps in the other file's path.
        assertResponse(url.replace("my%20clip.mp4", "other.mp4"), null, 404, null, null);
        assertResponse(url + "x", null, 404, null, null);
    }

    private static void assertResponse(String url, String range, int status, String contentRange, byte[] body)
            throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        // getResponseCode sends the request; the message names the URL and range on a failure.
        assertEquals(url + " " + range, status, connection.getResponseCode());
        // Null when the header is absent, which is what 200 and 404 expect.
        assertEquals(contentRange, connection.getHeaderField("Content-Range"));
        // The body is read only when expected: for 4xx statuses getInputStream throws.
        if (body != null) {
            try (InputStream in = connection.getInputStream()) {
                assertArrayEquals(body, in.readAllBytes());
            }
        }
        connection.disconnect();
    }
}
