/*
 * Stand-in for the JPush client's JCommonService (cn.jiguang.sdk:jcore, not served here; a push
 * service that cannot be had): the service the app subclasses for JPush's core. Without a push
 * server it has nothing to run and binds to nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
