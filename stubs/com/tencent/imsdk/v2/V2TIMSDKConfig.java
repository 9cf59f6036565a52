// Stand-in for the Tencent IM SDK's V2TIMSDKConfig: the SDK's settings (only the log level, which the
// stand-in does not use).
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    public static final int V2TIM_LOG_DEBUG = 3;

    private int logLevel;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
