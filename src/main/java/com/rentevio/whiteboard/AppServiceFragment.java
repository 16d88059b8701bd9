package com.rentevio.whiteboard;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.c.net.Messenger;
import com.c.message.Message;

/**
 * Base for fragments that wait for the remote service: run() is posted in onResume() and removed
 * in onPause(), so polling happens only between the two.
 */
public abstract class AppServiceFragment extends Fragment implements Runnable {

    private Handler handler = new Handler();

    private Messenger dispatcher;

    private float density;

    protected boolean isReady() {
        return isAdded() && isResumed();
    }

    /**
     * Forwards the request to the top-most parent fragment, if there is one.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        android.app.Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            // Climbs getParentFragment() until it returns null and forwards to that last fragment;
            // with no parent at all, the super call handles it.
            while (parentFragment.getParentFragment() != null) {
                parentFragment = parentFragment.getParentFragment();
            }
            parentFragment.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    protected void reportEvent(Message message) {
        // Looked up lazily and cached; while App has no client the lookup repeats on each event
        // and the event is dropped.
        if (dispatcher == null) {
            dispatcher = App.getRemoteClient();
        }
        if (dispatcher != null) {
            dispatcher.send(null, message);
        }
    }

    public boolean onBackPressed() {
        return false;
    }

    protected void onServiceReady(CastService service) {

    }

    protected void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void run() {
        CastService service = App.getRemoteService();
        if (service != null) {
            onServiceReady(service);
        } else {
            // Retries every 300 ms until a service exists; onServiceReady runs once per successful
            // poll.
            handler.postDelayed(this, 300);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(this);
        if (!isHidden()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the 300 ms retry loop so it cannot keep running after onPause().
        handler.removeCallbacks(this);
        onVisibilityChanged(false);
    }

    public Handler getHandler() {
        return handler;
    }

    public float getDensity() {
        // Zero doubles as "not read yet"; while getResources() is null it stays 0 and is read again
        // on the next call.
        if (density == 0 && getResources() != null) {
            density = getResources().getDisplayMetrics().density;
        }
        return density;
    }
}
