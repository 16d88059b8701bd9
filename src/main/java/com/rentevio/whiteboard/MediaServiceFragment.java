package com.rentevio.whiteboard;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.grafika.CameraLiveActivity;
import com.baidu.mobstat.StatService;
import com.c.device.FileUtils;
import com.c.device.Logger;
import com.rentevio.ik.filemanager.FileBrowser;
import com.rentevio.ik.filemanager.FilePicker;
import com.rentevio.ik.filemanager.FileViewer;
import com.rentevio.ik.util.ImageUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 资源服务
 */
public class MediaServiceFragment extends AppServiceFragment implements View.OnClickListener {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        View mediaServiceView;
        if (dm.widthPixels > dm.heightPixels) {
            mediaServiceView = inflater.inflate(R.layout.fragment_media_service_tablet, container, false);
        } else {
            mediaServiceView = inflater.inflate(R.layout.fragment_media_service, container, false);
        }

        mediaServiceView.findViewById(R.id.manage).setOnClickListener(this);
        mediaServiceView.findViewById(R.id.document).setOnClickListener(this);
        mediaServiceView.findViewById(R.id.camera).setOnClickListener(this);
        mediaServiceView.findViewById(R.id.live).setOnClickListener(this);

        return mediaServiceView;
    }

    private static File photoFile = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Uri fileUri = data.getParcelableExtra("uri");
                Logger.debug("file", fileUri.toString());
                int type = data.getIntExtra("file_type", 0);
                FileViewer.openFile(fileUri, type);
            }
        } else if (requestCode == 2) {
            // 拍照结束
            StatService.onPageEnd(getActivity(), "TakePhoto");
            if (resultCode == Activity.RESULT_OK) {
                if (photoFile != null && photoFile.exists()) {
                    // 修复旋转的bug
                    final String path = photoFile.getAbsolutePath();
                    int degrees = ImageUtils.readPictureDegree(path);
                    if (degrees != 0) {
                        Logger.error("图片旋转了", degrees + "度");
                        Bitmap bitmap = ImageUtils.decodeBitmap(App.getInstance(), photoFile);
                        if (bitmap != null) {
                            Bitmap bmp = ImageUtils.rotateBitmap(bitmap, degrees);
                            if (bmp != null && bitmap != bmp) {
                                // 保存摇正后的图片
                                File saveFile = ImageUtils.saveBitmap(bmp, photoFile.getParentFile(), photoFile.getName(), Bitmap.CompressFormat.JPEG);
                                if (saveFile != null && saveFile.exists()) {
                                    photoFile = saveFile;
                                }
                            }
                            // 回收图片
                            ImageUtils.recycleBitmap(bmp);
                            ImageUtils.recycleBitmap(bitmap);
                        }
                    }
                    // 剪裁起来
                    File dir = new File(App.getStorageDir(), "Crop");
                    if (dir.isDirectory() || dir.mkdirs()) {
                        File file = new File(dir, photoFile.getName());
                        Uri uri = Uri.fromFile(photoFile);
                        Uri output = Uri.fromFile(file);
                        Crop.of(uri, output).start(getActivity(), this);
                    }
                }
            } else {
                photoFile = null;
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            // 剪裁结束
            if (resultCode == Activity.RESULT_OK) {
                Uri output = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (output != null) {
                    Logger.debug("photo", output.toString());
                    FileViewer.openFile(output, 4);
                    // 刷新媒体数据库
                    FileUtils.scanMedia(App.getInstance(), new File(output.getPath()));
                }
            } else if (resultCode == Crop.RESULT_ERROR) {
                Logger.error("Crop photo", data.toString());
            } else if (photoFile != null && photoFile.exists()) {
                Uri uri = Uri.fromFile(photoFile);
                Logger.debug("photo", uri.toString());
                FileViewer.openFile(uri, 4);
                // 刷新媒体数据库
                FileUtils.scanMedia(App.getInstance(), new File(uri.getPath()));
            }
            photoFile = null;
        }
    }

    @Override
    public void onClick(View v) {
        // 点击打开资源管理器
        int id = v.getId();
        if (id == R.id.manage) {
            startActivity(new Intent(getActivity(), FileBrowser.class));
        }
        // 点击批量打开文档
        else if (id == R.id.document) {
            startActivityForResult(new Intent(getActivity(), FilePicker.class), 1);
        }
        // 点击拍摄图片
        else if (id == R.id.camera) {
            try {
                File saveDir = new File(App.getStorageDir(), "Camera");
                if (saveDir.isDirectory() || saveDir.mkdirs()) {
                    photoFile = new File(saveDir, "Photo_" + dateFormat.format(Calendar.getInstance().getTime()) + ".jpg");
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(camera, 2);
                    // 开始拍照
                    StatService.onPageStart(getActivity(), "TakePhoto");
                }
            } catch (ActivityNotFoundException e) {
                photoFile = null;
                Toast.makeText(getActivity(), R.string.toast_cannot_open, Toast.LENGTH_SHORT).show();
            }
        }
        // 直播
        else if (id == R.id.live) {
            if (App.hasPermission(Manifest.permission.CAMERA)) {
                // API 18及以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    startActivity(new Intent(getActivity(), CameraLiveActivity.class));
                }
                // API 18以下
                else {
                    startActivity(new Intent(getActivity(), LiveActivity.class));
                }
            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.permission_denied, Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
