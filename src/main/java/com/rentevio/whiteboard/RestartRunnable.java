package com.rentevio.whiteboard;

import android.content.Context;
import android.content.Intent;

/**
 * After a lost connection, opens the server search, which reconnects to the last server when it
 * answers.
 */
class RestartRunnable implements Runnable {

    final StopAndRestartThread thread;

    RestartRunnable(StopAndRestartThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        Context context = thread.session.service.getApplicationContext();
        Intent intent = new Intent(context, FindServerActivity.class);
        intent.putExtra("auto_connect", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
