/*
 * Holds process-wide state: onCreate stores the Application in a static field, loads the default
 * shared preferences, runs the shared initializer and configures the image loader, and the static
 * helpers below read that stored instance, so they only work after onCreate has run. The
 * Application is also the ServiceConnection for the remote control service: bindRemoteService
 * starts the bind, onServiceConnected keeps the returned binder, and onServiceDisconnected clears
 * it. Other helpers read manifest meta-data, the package version and signature, storage locations,
 * permission state and whether this process is in the foreground.
 */
package com.rentevio.whiteboard;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.rentevio.ik.startup.AppInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.c.net.Messenger;
import com.c.device.Logger;

import java.io.File;
import java.util.List;

/**
 * 本应用的上下文
 */
public class App extends Application implements ServiceConnection {
    /**
     * Set in onCreate; most static helpers dereference it without a check, while getMetaDataString
     * returns null as long as it is unset.
     */
    private static App instance;
    /**
     * Cached APP_DIR_NAME meta-data value, read by getStorageDir on its first call that finds
     * external storage mounted.
     */
    private static String appDirName;

    public static File getStorageDir() {
        // Mounted external storage gives a folder named by the APP_DIR_NAME meta-data; otherwise
        // the private files directory is used.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ?
                new File(Environment.getExternalStorageDirectory(), appDirName == null
                        ? (appDirName = getMetaDataString("APP_DIR_NAME"))
                        : appDirName)
                :
                instance.getFilesDir();
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(instance, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static File getCacheDirectory() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? instance.getExternalCacheDir() : instance.getCacheDir();
    }

    /**
     * 配置并初始化图片加载器
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Puts loader threads at priority 3, below Thread.NORM_PRIORITY (5).
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        config.diskCacheSize(50 * 1024 * 1024);
        // LIFO runs the most recently queued load first, so newly requested images are not stuck
        // behind older requests.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // The loader is a global singleton; onCreate calls this once at startup, before anything
        // displays images.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Returns null when the instance or key is null, the package has no manifest meta-data, the
     * key is absent, or the package lookup fails.
     */
    public static String getMetaDataString(String key) {
        String result = null;
        Context context = instance;
        if (context != null && key != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = applicationInfo != null ? applicationInfo.metaData : null;
                result = bundle != null ? bundle.getString(key) : null;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return result;
    }

    public static App getInstance() {
        return instance;
    }

    private static SharedPreferences preferences;
    public static SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Null until isSystemUid first runs, then holds its answer for the rest of the process.
     */
    private static Boolean systemApp;

    public static boolean isSystemUid() {
        if (systemApp == null) {
            Context context = instance;
            // For an app sharing the system uid, the package manager's name for this uid begins
            // with android.uid.system.
            String name = context.getPackageManager().getNameForUid(android.os.Process.myUid());
            systemApp = name != null && name.startsWith("android.uid.system");
        }
        return systemApp;
    }

    /**
     * Null until onServiceConnected and again after onServiceDisconnected, so callers check it
     * before use.
     */
    private static CastService remoteService;

    /**
     * 获取远程服务
     */
    public static CastService getRemoteService() {
        return remoteService;
    }

    /**
     * 获取远程客户端接口
     */
    public static Messenger getRemoteClient() {
        // The same binder is cast to Messenger, so the service's binder must implement both
        // CastService and Messenger; returns null while not connected.
        return (Messenger) remoteService;
    }

    /**
     * 连接远程控制服务
     */
    public static boolean bindRemoteService() {
        // Returns true only when a service is already connected. Otherwise it starts an
        // asynchronous bind and returns false, and remoteService stays null until
        // onServiceConnected runs, so the caller cannot use it yet.
        boolean needRebind = remoteService != null;
        if (remoteService == null) {
            Context context = instance;
            Intent service = new Intent(context, RemoteControlService.class);
            context.bindService(service, instance, BIND_AUTO_CREATE);
        }
        return needRebind;
    }

    /**
     * 判断应用是否在前台
     */
    public static boolean isAppForeground() {
        // Looks up this process by pid; the result stays false when the list is null or the pid is
        // absent, and is true only for IMPORTANCE_FOREGROUND.
        boolean result = false;
        Context context = instance;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        if (processList != null) {
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo appProcess : processList) {
                if (appProcess.pid == myPid) {
                    result = appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    break;
                }
            }
        }
        return result;
    }

    public static int getVersionCode() {
        // Any failure yields 0.
        int versionCode = 0;
        try {
            PackageManager manager = instance.getPackageManager();
            PackageInfo info = manager.getPackageInfo(instance.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception ignored) {
        }
        return versionCode;
    }

    public static String getVersionName() {
        String versionName = "";
        try {
            PackageManager manager = instance.getPackageManager();
            PackageInfo info = manager.getPackageInfo(instance.getApplicationContext().getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception ignored) {
        }
        return versionName;
    }

    public static String getAppPackageName() {
        return instance.getPackageName();
    }

    public static String getSignature() {
        Context context = instance;
        String signature = null;
        // Scans the installed packages for this one and returns its first signature in character
        // form, or null if the package is not listed.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        String packageName = context.getApplicationContext().getPackageName();
        for (PackageInfo packageInfo : packageInfos) {
            if (packageInfo.packageName.equals(packageName)) {
                signature = packageInfo.signatures[0].toCharsString();
                break;
            }
        }
        return signature;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so the static helpers work for everything that runs after this line.
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        AppInitializer.getInstance().init(this);
        App.initImageLoader(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug(getClass().getSimpleName(), "远程服务已连接！");
        // This cast only holds when the service returns its binder in this process and that binder
        // is a CastService.
        remoteService = (CastService) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.error(getClass().getSimpleName(), "远程服务异常断开！");
        Toast.makeText(this, R.string.remote_service_disconnected, Toast.LENGTH_SHORT).show();
        // Cleared so callers' null checks see the lost connection.
        remoteService = null;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unbindService(this);
    }
}
