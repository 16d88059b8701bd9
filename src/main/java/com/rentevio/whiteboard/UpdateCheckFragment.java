package com.rentevio.whiteboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.c.device.Logger;
import com.c.device.StreamUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新（无界面的 Fragment）
 * <p>
 * The update description is a UTF-8 JSON document at the address in the manifest meta-data
 * UPDATE_URL: {"versionCode": 2, "versionName": "1.1", "url": "app.apk", "description": "..."}.
 * The url of the APK may be relative to the description's address. A newer versionCode than the
 * app's is offered for download; otherwise "up to date" or the failure is told unless silent.
 */
public class UpdateCheckFragment extends Fragment implements Runnable, Handler.Callback,
        DialogInterface.OnClickListener {
    private static final int RESULT_FAILED = -1;
    private static final int RESULT_LATEST = 0;
    private static final int RESULT_NEWER = 1;

    private boolean silent;
    private String versionName;
    private String description;
    private Uri apkUri;

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(this).start();
    }

    /**
     * Fetches the description on the worker thread and hands the result to the main thread.
     */
    @Override
    public void run() {
        int result = RESULT_FAILED;
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            // A missing meta-data value makes new URL(null) throw, which counts as a failure.
            URL address = new URL(App.getMetaDataString("UPDATE_URL"));
            connection = (HttpURLConnection) address.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            if (json.getInt("versionCode") > App.getVersionCode()) {
                versionName = json.optString("versionName");
                description = json.optString("description");
                apkUri = Uri.parse(new URL(address, json.getString("url")).toString());
                result = RESULT_NEWER;
            } else {
                result = RESULT_LATEST;
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), "检查更新失败：" + e);
        } finally {
            StreamUtils.close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        new Handler(Looper.getMainLooper(), this).obtainMessage(result).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        Activity activity = getActivity();
        // The screen may have gone while the check ran.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        if (msg.what == RESULT_NEWER) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.update_found, versionName))
                    .setMessage(description)
                    .setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (!silent) {
            Toast.makeText(activity, msg.what == RESULT_LATEST ? R.string.update_latest : R.string.update_failed,
                    Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * The offer was accepted: download the APK with progress, then install it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        FragmentActivity activity = (FragmentActivity) getActivity();
        if (activity != null) {
            ApkDownloadDialog.newInstance(activity, activity.getSupportFragmentManager()).setUri(apkUri).show();
        }
    }
}
