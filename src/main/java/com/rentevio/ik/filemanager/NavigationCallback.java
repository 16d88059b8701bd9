package com.rentevio.ik.filemanager;

import com.rentevio.whiteboard.CastService;
import com.rentevio.whiteboard.LifecycleListener;
import com.rentevio.whiteboard.R;

/**
 * Keeps the browser title and action bar subtitle in step with folder and root navigation.
 */
class NavigationCallback implements LifecycleListener {
    final FileBrowser browser;
    final CastService item;

    NavigationCallback(FileBrowser browser, CastService item) {
        super();
        this.browser = browser;
        this.item = item;
    }

    @Override
    public void onSessionStarted() {
        browser.connectNetwork(item.getFtpUrl());
        // actionBar
        browser.g().a(item.getHost());
    }

    @Override
    public void onSessionStopped() {
        // At the root the custom title is cleared and the default file browser label shown.
        browser.connectNetwork(null);
        // actionBar
        browser.g().a(R.string.file_browser);
    }
}
