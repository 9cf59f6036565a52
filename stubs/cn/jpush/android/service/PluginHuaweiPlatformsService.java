/*
 * Stand-in for the JPush Huawei plugin's PluginHuaweiPlatformsService (cn.jiguang.sdk.plugin:huawei,
 * not served here; a push service that cannot be had): it would hand Huawei tokens and messages on
 * to JPush's server; without one, its HMS callbacks do nothing.
 */
package cn.jpush.android.service;

import com.huawei.hms.push.HmsMessageService;

public class PluginHuaweiPlatformsService extends HmsMessageService {
}
