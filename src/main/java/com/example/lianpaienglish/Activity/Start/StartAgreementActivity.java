/*
 * Shows the service and privacy agreements in a bottom dialog on entry. On consent, it sets up the
 * third-party SDKs and moves on to the guide pages. ShowAgreement builds the dialog, loads the
 * service text through GetSysTemtext, and lets two tabs swap the text. GetSysTemtext posts a name
 * to the system-text endpoint and writes the HTML result into the TextView it is given. Declining
 * closes the dialog and finishes the activity. Consenting opens the shared preferences, registers
 * the WeChat API, initialises JPush and the Tencent IM SDK, and then starts StartIndexesActivity.
 * All of this setup runs only after the consent tap.
 */
package com.example.lianpaienglish.Activity.Start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.lianpaienglish.Modle.TextModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.Constants;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.start_agreement_activity)
public class StartAgreementActivity extends Activity {

    private Activity mActivity;
    private AlertDialog dialog;
    private Gson mGson;
    /**
     * Shared by every GetSysTemtext call and overwritten by each successful response.
     */
    private TextModle TM;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(StartAgreementActivity.this);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        initview();
    }

    private void initview() {
        ShowAgreement();
    }

    //弹出协议框
    private void ShowAgreement() {
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.agreement_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        RelativeLayout rl_serve_agreement = view.findViewById(R.id.rl_serve_agreement);
        TextView tv_serve_agreement = view.findViewById(R.id.tv_serve_agreement);
        View view_serve_agreement = view.findViewById(R.id.view_serve_agreement);
        RelativeLayout rl_privacy_agreement = view.findViewById(R.id.rl_privacy_agreement);
        TextView tv_privacy_agreement = view.findViewById(R.id.tv_privacy_agreement);
        View view_privacy_agreement = view.findViewById(R.id.view_privacy_agreement);
        TextView tv_agreement_content = view.findViewById(R.id.tv_agreement_content);
        TextView tv_disagree_agreement = view.findViewById(R.id.tv_disagree_agreement);
        TextView tv_consent_agreement = view.findViewById(R.id.tv_consent_agreement);
        ScrollView sv_view = view.findViewById(R.id.sv_view);
        // Requests the service text (mold 1) before the dialog is shown. The reply arrives
        // asynchronously, after show().
        GetSysTemtext(1, tv_agreement_content);
        // Only turns off dismissal by touching outside the dialog.
        dialog.setCanceledOnTouchOutside(false);
        //去掉dialog的背景框
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rl_serve_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected tab gets the highlight colour and its underline view, and the other
                // tab goes back to black with its underline hidden. The text is fetched again on
                // every tab click, with no caching.
                tv_serve_agreement.setTextColor(Color.parseColor("#FF8F221B"));
                view_serve_agreement.setVisibility(View.VISIBLE);
                tv_privacy_agreement.setTextColor(Color.parseColor("#000000"));
                view_privacy_agreement.setVisibility(View.GONE);
                GetSysTemtext(1, tv_agreement_content);
                // Resets the scroll so the new text starts at the top. The scroll happens
                // immediately, while the text is replaced later when the request returns.
                sv_view.scrollTo(0, 0);
            }
        });
        rl_privacy_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_serve_agreement.setTextColor(Color.parseColor("#000000"));
                view_serve_agreement.setVisibility(View.GONE);
                tv_privacy_agreement.setTextColor(Color.parseColor("#FF8F221B"));
                view_privacy_agreement.setVisibility(View.VISIBLE);
                GetSysTemtext(0, tv_agreement_content);
                sv_view.scrollTo(0, 0);
            }
        });

        tv_disagree_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before finish so the dialog window does not outlive its activity.
                dialog.dismiss();
                mActivity.finish();
            }
        });

        tv_consent_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the preferences named by APPLICATION_NAME and stores them in
                // MyApplication's static field.
                MyApplication.mSharedpreferences = getSharedPreferences(APPLICATION_NAME,
                        Context.MODE_MULTI_PROCESS);
                //获取路径
                File file = getFileStreamPath(APPLICATION_NAME);
                Log.e("file", file.getAbsolutePath());
                boolean isExist = file.isFile();//判断文件或者文件夹是否存在
                // Creates the WeChat API object on the application context and registers the same
                // app id with it.
                Constants.wx_api = WXAPIFactory.createWXAPI(StartAgreementActivity.this.getApplicationContext(),
                        "YOUR_WX_APP_ID", true);
                Constants.wx_api.registerApp("YOUR_WX_APP_ID");
                JPushInterface.setDebugMode(true);
                // JPush is initialised on the application context, after debug logging is enabled.
                JPushInterface.init(StartAgreementActivity.this.getApplicationContext());
                //创建 SDK 配置对象
                V2TIMSDKConfig config = new V2TIMSDKConfig();
                //设置 log 输出级别
                config.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_DEBUG);
                //初始化 SDK
                V2TIMManager.getInstance().initSDK(
                        StartAgreementActivity.this.getApplicationContext(),
                        IM_SDK_APP_ID,
                        config,
                        v2TIMSDKListener);
                // The next screen is started before the dialog is dismissed and this activity is
                // finished.
                startActivity(new Intent(mActivity, StartIndexesActivity.class));
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
        // Window attributes are set after show(), because AlertDialog applies its own window
        // layout while showing. The result is a dialog pinned to the bottom, full width, and 550
        // dp tall after dp2px conversion.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
//        锁定弹出框的宽度
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        //        锁定弹出框的高度
        lp.height = AppUtil.dp2px(550);
        dialog.getWindow().setAttributes(lp);
    }

    //协议内容
    private void GetSysTemtext(int mold, TextView v) {
        RequestParams params = new RequestParams("https://test.api.example/system/getSystemText");
        // mold 0 requests the privacy text and mold 1 the service text. Any other value sends no
        // name parameter.
        if (mold == 0) {
            params.addBodyParameter("name", "隐私协议");
        } else if (mold == 1) {
            params.addBodyParameter("name", "服务协议");
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetSysTemtext" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Same status check as elsewhere: any status other than 200 toasts msg, and
                    // only 200 is parsed.
                    if (object.getInt("status") != 200) {
                        AppUtil.myToast(object.getString("msg"));
                    } else {
                        TM = mGson.fromJson(result, new TypeToken<TextModle>() {
                        }.getType());
                        // Html.fromHtml turns the HTML into styled text for the given TextView. If
                        // tab clicks overlap, whichever response arrives last wins.
                        v.setText(Html.fromHtml(TM.getData()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetSysTemtext列表" + ex.getMessage());

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetSysTemtext结束了");
            }
        });
    }

    /**
     * Every callback only delegates to the superclass, so IM connection events are not acted on
     * here.
     */
    V2TIMSDKListener v2TIMSDKListener = new V2TIMSDKListener() {
        @Override

        public void onConnecting() {
            super.onConnecting();
        }

        @Override
        public void onConnectSuccess() {
            super.onConnectSuccess();
        }

        @Override
        public void onConnectFailed(int code, String error) {
            super.onConnectFailed(code, error);
        }

        @Override
        public void onKickedOffline() {
            super.onKickedOffline();
        }

        @Override
        public void onUserSigExpired() {
            super.onUserSigExpired();
        }

        @Override
        public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
            super.onSelfInfoUpdated(info);
        }
    };

    /**
     * Used both as the preferences name and as the file name passed to getFileStreamPath.
     */
    public static final String APPLICATION_NAME = "appDetails.xml";

    //腾讯 IM 的 SDKAppID
    private static final int IM_SDK_APP_ID = 0;


}
