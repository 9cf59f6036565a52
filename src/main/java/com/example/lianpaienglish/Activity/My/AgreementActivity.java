/*
 * Shows one of several server-held texts, chosen by the integer "type" extra, which defaults to 0.
 * onCreate reads the type, starts a POST for the matching text name, then sets the title in
 * initview. When the response status is 200, its data string is rendered as HTML in the WebView.
 * Types -1 and 0 request the same text but show different titles. Type 7 also enables wide
 * viewport, JavaScript and overview mode before loading.
 */
package com.example.lianpaienglish.Activity.My;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lianpaienglish.Modle.TextModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.agreement_activity)
public class AgreementActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.ll_agreement_back)
    private LinearLayout ll_agreement_back;
    @ViewInject(R.id.tv_agreement_name)
    private TextView tv_agreement_name;


    @ViewInject(R.id.tv_agreement)
    private TextView tv_agreement;

    @ViewInject(R.id.wv_agreement)
    private WebView wv_agreement;


    private Activity mActivity;
    private TextModle TM;
    /**
     * Overwritten from the intent extra in onCreate. The value selects both the title shown and
     * the name sent to the server.
     */
    private int type = 0; //注册协议
    private Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        // A missing extra yields 0, which requests the registration text.
        type = mActivity.getIntent().getIntExtra("type", 0);
        // The POST is asynchronous, and its callback is delivered on the main thread, so initview
        // below runs before any result arrives.
        GetSysTemtext(type);
        initview();
    }


    /**
     * Any type outside -1 to 7 leaves the title the layout defines.
     */
    private void initview() {
        ll_agreement_back.setOnClickListener(this);

        if (type == -1) {
            tv_agreement_name.setText("示例英语服务协议");
        } else if (type == 0) {
            tv_agreement_name.setText("注册协议");
        } else if (type == 1) {
            tv_agreement_name.setText("学习方法");
        } else if (type == 2) {
            tv_agreement_name.setText("学习原理");
        } else if (type == 3) {
            tv_agreement_name.setText("隐私政策");
        } else if (type == 4) {
            tv_agreement_name.setText("服务协议");
        } else if (type == 5) {
            tv_agreement_name.setText("操作方式");
        } else if (type == 6) {
            tv_agreement_name.setText("关于示例");
        } else if (type == 7){
            tv_agreement_name.setText("版权证书");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_agreement_back://返回
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * Maps type to the "name" body parameter, and a type outside -1 to 7 posts no name at all. The
     * title and request name differ for types 3 and 6. The parameter is final so the anonymous
     * callback can read it.
     */
    private void GetSysTemtext(final int type) {
        RequestParams params = new RequestParams("https://test.api-host.example/system/getSystemText");
        if (type == 0 || type == -1) {
            params.addBodyParameter("name", "注册协议");

        } else if (type == 1) {
            params.addBodyParameter("name", "学习方法");
        } else if (type == 2) {
            params.addBodyParameter("name", "学习原理");
        } else if (type == 3) {
            params.addBodyParameter("name", "隐私协议");
        } else if (type == 4) {
            params.addBodyParameter("name", "服务协议");
        } else if (type == 5) {
            params.addBodyParameter("name", "操作方式");
        } else if (type == 6) {
            params.addBodyParameter("name", "关于连派");
        } else if (type == 7){
            params.addBodyParameter("name", "版权证书");
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LOG.E("GetSysTemtext" + result);

                try {
                    JSONObject object = new JSONObject(result);
                    // On a non-200 status only the toast appears, and the WebView stays empty.
                    if (object.getInt("status") != 200) {
                        AppUtil.myToast(object.getString("msg"));
                    } else {
                        // TM.getData() is treated as HTML. With a null base URL it is loaded as
                        // in-memory page content, using the "text/html" type and "utf-8" encoding.
                        TM = mGson.fromJson(result, new TypeToken<TextModle>() {
                        }.getType());
                        // Only type 7 forces the WebView visible and changes its settings. Other
                        // types load into it with its layout visibility and default settings.
                        if (type == 7) {
                            wv_agreement.setVisibility(View.VISIBLE);
                            WebSettings settings = wv_agreement.getSettings();
                            //设置这个属性，能够让你set的width起到作用
                            settings.setUseWideViewPort(true);
                            //设置运行js
                            settings.setJavaScriptEnabled(true);
                            //内容按屏幕宽度缩放显示
                            settings.setLoadWithOverviewMode(true);
                            wv_agreement.loadDataWithBaseURL(null, TM.getData(), "text/html", "utf-8", null);
                        } else {
                            wv_agreement.loadDataWithBaseURL(null, TM.getData(), "text/html", "utf-8", null);
                        }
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
            public void onCancelled(Callback.CancelledException cex) {


            }

            @Override
            public void onFinished() {
                LOG.E("GetSysTemtext结束了");
            }
        });

    }
}
