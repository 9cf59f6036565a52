/*
 * Receives Huawei push service callbacks and passes each one, with the same arguments, to a JPush
 * PluginHuaweiPlatformsService. Some events are logged on the way.
 */
package com.example.lianpaienglish.service;

import cn.jpush.android.service.PluginHuaweiPlatformsService;

import com.example.lianpaienglish.Utils.LOG;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HWService extends HmsMessageService {

    /**
     * One delegate is created with each service object and shared by all of its callbacks.
     */
    final PluginHuaweiPlatformsService service = new PluginHuaweiPlatformsService();

    @Override
    public void onNewToken(String s) {
        LOG.E("onNewToken");
        service.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LOG.E(remoteMessage.getMessageType());
        service.onMessageReceived(remoteMessage);
    }

    @Override
    public void onMessageSent(String s) {
        LOG.E("onMessageSent " + s);
        service.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        // Send errors and deleted-message notices are forwarded without logging.
        service.onSendError(s, e);
    }

    @Override
    public void onDeletedMessages() {
        service.onDeletedMessages();
    }

}
