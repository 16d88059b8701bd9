/*
 * Has no screen of its own. It takes the launching intent's data URI, classifies it by extension
 * and hands it to the remote CastService to open, then finishes at once. Without a URI or a
 * service, nothing is opened.
 */
package com.rentevio.ik.filemanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rentevio.whiteboard.App;
import com.rentevio.whiteboard.BaseActivity;
import com.rentevio.whiteboard.CastService;

/**
 * 后台投屏
 */
public class FileViewer extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final Uri uri = intent.getData();
        if (uri != null) {
            int fileType = FilePicker.getFileTypeOfUri(uri);

            openFile(uri, fileType);
        }
        // Finishes whether or not a URI was given.
        finish();
    }

    public static void openFile(Uri uri, int fileType) {
        CastService ftpClientService = App.getRemoteService();
        if (ftpClientService != null) {
            // Codes 2, 3 and 4 open as video, audio and image. Any other code, including 0 and 1,
            // opens as a document.
            switch (fileType) {
                case 2:
                    ftpClientService.openVideo(uri);
                    break;
                case 3:
                    ftpClientService.openAudio(uri);
                    break;
                case 4:
                    ftpClientService.openImage(uri);
                    break;
                default:
                    ftpClientService.openDocument(uri);
                    break;
            }
        }
    }
}
