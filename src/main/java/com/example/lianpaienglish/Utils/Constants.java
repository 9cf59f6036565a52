package com.example.lianpaienglish.Utils;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Objects shared across the app.
 */
public class Constants {
    //微信 API，同意协议时（以及之后每次启动时）创建并注册
    public static IWXAPI wx_api;
}
