package com.android.grafika;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rentevio.whiteboard.LiveActivity;

/**
 * Stand-in for the Grafika-based camera live screen: hands on to the app's LiveActivity with the
 * same extras and closes.
 */
public class CameraLiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LiveActivity.class).putExtras(getIntent()));
        finish();
    }
}
