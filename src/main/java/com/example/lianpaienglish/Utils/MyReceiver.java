package com.example.lianpaienglish.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the WeChat pay result for Pending and Answer, which register it for the action
 * "com.nangch.broadcasereceiver.MYRECEIVER". The broadcast carries the result code of the
 * payment as the int extra "code" (WeChat's errCode: 0 = paid, -1 = failed, -2 = cancelled). On
 * resume the screen confirms the order when the code is 0, then sets it to 3 (handled). No
 * payment has been reported before the first broadcast, so the code starts at -1.
 */
public class MyReceiver extends BroadcastReceiver {
    private int code = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        code = intent.getIntExtra("code", -1);
        LOG.E("支付结果 code=" + code);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
