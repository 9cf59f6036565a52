/*
 * Stand-in for Huawei push's HmsMessageService (com.huawei.hms:push, not served here; a push
 * service that cannot be had): the service whose callbacks receive HMS tokens and messages. No HMS
 * Core runs here, so nothing calls them unless the app or a test does; by default they do nothing.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onDeletedMessages() {
    }
}
