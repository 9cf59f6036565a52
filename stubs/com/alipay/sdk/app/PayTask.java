/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk:alipaysdk, not served here; a billing service): no
 * payment can be made here, so every payment answers as cancelled by the user (resultStatus
 * "6001"), never as paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
