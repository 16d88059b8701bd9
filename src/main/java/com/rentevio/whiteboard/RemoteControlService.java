package com.rentevio.whiteboard;

import android.content.Context;
import android.text.TextUtils;

import com.c.device.Logger;
import com.c.net.ConnectionService;
import com.c.net.MessengerBinder;

public class RemoteControlService extends ConnectionService {

    private RemoteControlSession controller;

    @Override
    protected MessengerBinder createBinder(Context context) {
        return controller = new RemoteControlSession(this, context);
    }

    @Override
    public void onIpChanged(String localIp) {
        super.onIpChanged(localIp);
        if (!TextUtils.isEmpty(localIp)) {
            controller.disconnectAsync();
        }
    }

    @Override
    public void onCreate() {
        Logger.info(getClass().getSimpleName(), "on create ...");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.info(getClass().getSimpleName(), "on destroy ...");
        super.onDestroy();


    }


}
