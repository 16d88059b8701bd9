/*
 * Ties the file browser to the CastService session: it passes the service's FTP URL to the browser
 * when a session starts and null when it stops.
 */
package com.rentevio.ik.filemanager;

import com.rentevio.whiteboard.CastService;
import com.rentevio.whiteboard.LifecycleListener;
import com.rentevio.whiteboard.R;

/**
 * Follows the remote session: when it starts, the network tab connects to the server's FTP and the
 * action bar shows the host; when it stops, the tab disconnects and the file browser title returns.
 */
class FtpSessionCallback implements LifecycleListener {
    final FileBrowser browser;
    final CastService service;

    FtpSessionCallback(FileBrowser browser, CastService service) {
        this.browser = browser;
        this.service = service;
    }

    @Override
    public void onSessionStarted() {
        // The URL is fetched at each start, so every new session brings its own server address.
        browser.connectNetwork(service.getFtpUrl());
        // actionBar
        browser.getSupportActionBar().setTitle(service.getHost());
    }

    @Override
    public void onSessionStopped() {
        // The host subtitle gives way to the file browser label.
        browser.connectNetwork(null);
        // actionBar
        browser.getSupportActionBar().setTitle(R.string.file_browser);
    }
}
