/*
 * Asks the user for screen-capture permission on behalf of the remote service. onCreate launches
 * the system capture prompt with request code 1, and onActivityResult hands any granted
 * MediaProjection to the service. The activity finishes whether access was granted or not. Without
 * a connected service it logs a warning and finishes at once.
 */
package com.rentevio.whiteboard;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.c.device.Logger;

/**
 * 使用Activity，利用startActivityForResult方法执行媒体投影申请。
 */
public class MediaProjectionActivity extends android.support.v7.app.AppCompatActivity {
    private MediaProjectionManager projectionManager;
    private CastService remoteService;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            // Null when the user declines, so nothing is passed to the service.
            MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            if (mediaProjection != null && remoteService != null) {
                remoteService.setMediaProjection(mediaProjection);
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteService = App.getRemoteService();
        if (remoteService == null) {
            Logger.warn("MediaProjectionActivity", "服务没有连接!");
            finish();
            return;
        }
        projectionManager = (MediaProjectionManager)
                getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
    }
}
