/*
 * Main screen. It shows a whiteboard fragment in landscape or a phone fragment in portrait, adds
 * the toolbar lazily and titles it with the connected server's name while a remote session runs.
 * It receives session start and stop from the remote service, forwards the hardware volume keys to
 * the remote side, and offers menu entries for server search, a help page and settings. onCreate
 * may open server search with a stored address and runs a periodic update check. Back needs two
 * presses to exit. Orientation changes seen while not resumed are applied in onPostResume.
 */
package com.rentevio.whiteboard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.rentevio.ik.msg.MsgKeyEvent;
import com.rentevio.ik.widget.InterceptTouchEventRelativeLayout;
import com.rentevio.ik.widget.InterceptTouchListener;
import com.c.net.Messenger;
import com.remote.device.NetworkUtils;

import java.util.Calendar;

/**
 * 显示服务状态，提供用户交互
 */
public class MainActivity extends BaseActivity implements LifecycleListener, InterceptTouchListener {
    /**
     * Set by the first back press and cleared by any touch on the content in
     * onInterceptTouchEvent; time alone never clears it.
     */
    private boolean exitPressed;            //按[退出]键未确认
    private boolean configChanged;          //屏幕方向已改变
    private Toolbar toolbar;                //标题栏
    private ViewGroup contentLayout;        //内容图层
    private int lastSettingsMode;           //上次读取的设置

    /**
     * 根据屏幕方向切换界面（横屏隐藏标题栏，竖屏显示标题栏）
     */
    private void updateLayoutForOrientation(Configuration config) {
        // Each call replaces the fragment tagged content with a new instance, so fragment state is
        // not carried across orientations.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideToolbar();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, new WhiteboardFragment(), "content")
                    .commit();
        } else {
            showToolbar();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, new PhoneFragment(), "content")
                    .commit();
        }
    }

    /**
     * 获取标题栏的高度
     */
    private int getActionBarHeight() {
        int height = 0;
        if (toolbar != null) {
            // Only a fixed layout height is usable; WRAP_CONTENT (-2) and MATCH_PARENT (-1) are
            // not positive and fall through to the theme's actionBarSize.
            height = toolbar.getLayoutParams().height;
        }
        if (height <= 0) {
            int[] attrs = new int[]{R.attr.actionBarSize};
            TypedArray values = getTheme().obtainStyledAttributes(attrs);
            height = values.getDimensionPixelSize(0, 0);
            values.recycle();
        }
        return height;
    }

    /**
     * 更新标题栏标题
     */
    private void updateTitle() {
        if (toolbar != null) {
            CastService remoteService = App.getRemoteService();
            // Shows the server name only while a session is started; otherwise the application
            // label resource.
            if (remoteService != null && remoteService.isSessionStarted()) {
                toolbar.setTitle(remoteService.getServerName());
            } else {
                toolbar.setTitle(getApplicationInfo().labelRes);
            }
        }
    }

    /**
     * 显示标题栏
     */
    private void showToolbar() {
        // The toolbar is inflated once, added as the first child of the window's content frame,
        // and made the support action bar.
        if (toolbar == null) {
            FrameLayout container = (FrameLayout) findViewById(android.R.id.content);
            toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.toolbar, container, false);
            toolbar.setNavigationIcon(getApplicationInfo().icon);
            container.addView(toolbar, 0);
            setSupportActionBar(toolbar);
        }
        // Top padding equal to the bar height keeps content out from under the toolbar; for
        // example, a 56 dp bar at density 2 gives 112 px.
        contentLayout.setPadding(0, getActionBarHeight(), 0, 0);
        updateTitle();
    }

    /**
     * 隐藏标题栏
     */
    private void hideToolbar() {
        // Only the padding is reset; the toolbar view stays in the layout.
        contentLayout.setPadding(0, 0, 0, 0);
        updateTitle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any touch cancels a pending exit, so the next back press warns again; returning false
        // lets the touch reach the children.
        exitPressed = false;
        return false;
    }

    @Override
    public void onSessionStarted() {
        // Title updates from session events are skipped unless the screen is resumed.
        if (isActivityResumed()) {
            updateTitle();
        }
    }

    @Override
    public void onSessionStopped() {
        if (isActivityResumed()) {
            updateTitle();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer or keypad takes the back press first.
        if (dispatchBackPressedToFragments()) {
            return;
        }
        // The first press only warns; a second press with no touch in between exits through the
        // default handler.
        if (!exitPressed) {
            exitPressed = true;
            Toast.makeText(this, R.string.exit_prompt, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fragment transactions committed after state is saved throw, so a change that arrives
        // while not resumed waits for onPostResume.
        if (isActivityResumed()) {
            updateLayoutForOrientation(newConfig);
        } else {
            configChanged = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        InterceptTouchEventRelativeLayout content = (InterceptTouchEventRelativeLayout) findViewById(R.id.content);
        // Makes this activity the layout's intercept listener, which drives the exit reset.
        content.setOnInterceptTouchEvent(this);
        contentLayout = content;

        updateLayoutForOrientation(getResources().getConfiguration());

        // 绑定远程服务
        if (App.bindRemoteService()) {
            // Reached only when bindRemoteService found a connected service. On a first launch the
            // bind is still pending, so no auto-connect happens.
            CastService service = App.getRemoteService();
            if (service != null && !service.isSessionStarted()) {
                Messenger client = App.getRemoteClient();
                // A known server IP opens FindServerActivity with auto_connect set to true.
                if (client != null && client.getIp() != null) {
                    // 已有服务器地址时自动连接
                    Intent intent = new Intent(this, FindServerActivity.class);
                    intent.putExtra("auto_connect", true);
                    startActivity(intent);
                }
            }
        }

        // 检查软件更新
        SharedPreferences preferences = App.getPreferences();
        if (SettingsActivity.isAutoDetectUpgrade()) {
            long timestamp = Calendar.getInstance().getTimeInMillis();
            // Counts whole hours by integer division: 39,600,000 ms (11 h) triggers a check, while
            // 10 h 59 min gives 10 and does not. Math.abs lets a clock set backwards also trigger
            // a check, and the default 0 makes the first run check.
            if (Math.abs(timestamp - preferences.getLong("last_check_update_time", 0)) / 3600000 > 10) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // The timestamp is saved only when a network exists, so an offline start
                    // leaves the next launch free to check.
                    preferences.edit().putLong("last_check_update_time", timestamp).apply();
                    // silent: the automatic check tells only of a newer version
                    SettingsActivity.setAutoCheckUpdate(this, true);
                }
            }
        }

        // Baseline for onPostResume, which reapplies the orientation only when this setting has
        // changed.
        lastSettingsMode = SettingsActivity.getOrientationRotation();

        // 禁用百度统计的调试状态
        StatService.setDebugOn(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        String url = App.getMetaDataString("HELP_DOCUMENT_URL");
        menu.findItem(R.id.action_help).setVisible(url != null && url.startsWith("http://"));
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean done = true;
        // Volume keys are sent to the remote side and return true, so the device's own volume does
        // not change; other keys take the default path.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            MsgKeyEvent msg = new MsgKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN);
            sendMessage(msg);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            MsgKeyEvent msg = new MsgKeyEvent(KeyEvent.KEYCODE_VOLUME_UP);
            sendMessage(msg);
        } else {
            done = super.onKeyDown(keyCode, event);
        }
        return done;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;
        int id = item.getItemId();
        if (id == R.id.action_find_server) {
            // Search opens only on a local network; otherwise a snackbar asks the user to check
            // it.
            if (NetworkUtils.isLocalNetworkAvailable(this)) {
                Intent intent = new Intent(this, FindServerActivity.class);
                startActivity(intent);
            } else {
                Snackbar.make(contentLayout, R.string.check_your_network, Snackbar.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_help) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(App.getMetaDataString("HELP_DOCUMENT_URL")));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.toast_cannot_open, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else {
            done = super.onOptionsItemSelected(item);
        }
        return done;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Applies the orientation change deferred by onConfigurationChanged.
        if (configChanged) {
            configChanged = false;
            updateLayoutForOrientation(getResources().getConfiguration());
        }
        CastService remoteService = App.getRemoteService();
        if (remoteService != null) {
            // Registers again on each resume; onDestroy removes it.
            remoteService.setLifecycleListener(this);
        }
        int settingsMode = SettingsActivity.getOrientationRotation();
        if (settingsMode != lastSettingsMode) {
            lastSettingsMode = settingsMode;
            SettingsActivity.applyOrientation(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CastService remoteService = App.getRemoteService();
        if (remoteService != null) {
            // The service outlives this screen; it must not keep calling back into it.
            remoteService.setLifecycleListener(null);
        }
    }
}
