/*
 * Stand-in for Xiaomi push's MiPushClient (com.xiaomi:mipush-sdk, not served here; a push service
 * that cannot be had): clearing a notification cancels it through NotificationManager.
 */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

public class MiPushClient {

    public static void clearNotification(Context context, int notifyId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
    }
}
