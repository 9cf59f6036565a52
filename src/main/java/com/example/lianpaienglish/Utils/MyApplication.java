package com.example.lianpaienglish.Utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.x;

/**
 * The app's Application. It starts xUtils and keeps the app context for the static helpers. Once
 * the user has consented to the agreement (the prefs file exists), each launch repeats the SDK
 * set-up that StartAgreementActivity does at consent, since MainActivity logs in to IM without
 * initialising it.
 */
public class MyApplication extends Application {
    public static SharedPreferences mSharedpreferences;
    private static Context context;

    //腾讯 IM 的 SDKAppID（与 StartAgreementActivity 相同）
    private static final int IM_SDK_APP_ID = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
        mSharedpreferences = null;
        if (SharedPreferencesUtils.checkSharedPre()) { //已同意过协议
            Constants.wx_api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", true);
            Constants.wx_api.registerApp("YOUR_WX_APP_ID");
            JPushInterface.setDebugMode(true);
            JPushInterface.init(getApplicationContext());
            //创建 SDK 配置对象
            V2TIMSDKConfig config = new V2TIMSDKConfig();
            //设置 log 输出级别
            config.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_DEBUG);
            //初始化 SDK
            V2TIMManager.getInstance().initSDK(getApplicationContext(), IM_SDK_APP_ID, config,
                    new V2TIMSDKListener() {
                    });
        }
    }

    public static Context getContext() {
        return context;
    }
}
