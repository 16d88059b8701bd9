package com.rentevio.whiteboard;

import android.content.Context;
import android.content.Intent;

import com.rentevio.ik.msg.MsgEditText;

/**
 * Opens the text editor with the text the server asks to edit.
 */
class EditTextRunnable implements Runnable {
    final RemoteControlSession session;
    final MsgEditText msg;

    EditTextRunnable(RemoteControlSession session, MsgEditText msg) {
        this.session = session;
        this.msg = msg;
    }

    @Override
    public void run() {
        Context context = session.service.getApplicationContext();
        Intent intent = new Intent(context, TextEditorActivity.class);
        intent.putExtra("content", msg.content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
