/*
 * Spot open and close events both refresh MouseFragment's tool state from the service passed in.
 * Both are skipped while the fragment is not added and resumed.
 */
package com.rentevio.whiteboard;

class MouseCallback implements SpotListener {

    final MouseFragment fragment;

    /**
     * @param fragment the MouseFragment to be attached
     */
    MouseCallback(MouseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSpotOpened(CastService remoteService) {
        if (fragment.isReady()) {
            fragment.updateToolsState(remoteService);
        }
    }

    @Override
    public void onSpotClosed(CastService remoteService) {
        if (fragment.isReady()) {
            fragment.updateToolsState(remoteService);
        }
    }
}
