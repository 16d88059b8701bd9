package com.rentevio.whiteboard;

import android.app.Fragment;
import android.os.Bundle;

import com.c.message.Message;
import com.c.net.Messenger;

/**
 * 界面的基类
 * <p/>
 * 创建时应用屏幕方向设置，记录是否在前台，向服务器发送消息，返回键先交给可见的Fragment处理。
 */
public class BaseActivity extends android.support.v7.app.AppCompatActivity {

    private boolean activityResumed;

    /**
     * 是否在前台（onResume之后、onPause之前）
     */
    public boolean isActivityResumed() {
        return activityResumed;
    }

    /**
     * 向服务器发送消息，没有连接时丢弃
     */
    protected void sendMessage(Message message) {
        Messenger client = App.getRemoteClient();
        if (client != null) {
            client.send(null, message);
        }
    }

    /**
     * 界面内容不再可见时（onStop）调用
     */
    protected void onContentHidden() {
    }

    /**
     * 把返回键交给可见的AppServiceFragment
     *
     * @return 有Fragment处理了返回键时为true
     */
    protected boolean dispatchBackPressedToFragments() {
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof AppServiceFragment && fragment.isVisible() && fragment.getUserVisibleHint()
                    && ((AppServiceFragment) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsActivity.applyOrientation(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
    }

    @Override
    protected void onPause() {
        activityResumed = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onContentHidden();
    }

    @Override
    public void onBackPressed() {
        if (!dispatchBackPressedToFragments()) {
            super.onBackPressed();
        }
    }
}
