/*
 * Shows a study-method page whose body is HTML fetched from the server. onCreate injects the
 * annotated views, switches to full screen with a light status bar, starts the request, and wires
 * the back row. The request runs asynchronously through xUtils, so the WebView stays empty until
 * onSuccess loads the returned data. The back row only finishes the activity.
 */
package com.example.lianpaienglish.Activity.My;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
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

@ContentView(R.layout.study_way_activity)
public class StudyWayActivity extends Activity implements View.OnClickListener {

    private Activity mActivity;
    private Gson mGson;
    /**
     * Holds the last parsed response and is replaced on each successful request.
     */
    private TextModle TM;
    @ViewInject(R.id.study_way_web)
    private WebView study_way_web;

    @ViewInject(R.id.ll_study_way_back)
    private LinearLayout ll_study_way_back;
    @ViewInject(R.id.tv_study_way_content)
    private TextView tv_study_way_content;

    @ViewInject(R.id.tv_study_way)
    private TextView tv_study_way;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initview, because ll_study_way_back and tv_study_way are only assigned
        // by this injection.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        GetSysTemtext();
        initview();
    }

    private void initview() {
        ll_study_way_back.setOnClickListener(this);
        // setFlags replaces the paint's whole flag set with the underline flag rather than adding
        // it to the existing flags.
        tv_study_way.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_study_way_back:
                finish();
                break;

        }
    }

    private void GetSysTemtext() {
        RequestParams params = new RequestParams("https://test.api.example/system/getSystemText");
        // This fixed name selects which system text the endpoint returns.
        params.addBodyParameter("name", "学习方法");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetSysTemtext" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The status field is read first. Any value other than 200 shows the server's
                    // msg as a toast, and only 200 goes on to the Gson parse. A missing status or
                    // msg key throws JSONException, which is only printed.
                    if (object.getInt("status") != 200) {
                        AppUtil.myToast(object.getString("msg"));
                    } else {
                        TM = mGson.fromJson(result, new TypeToken<TextModle>() {
                        }.getType());
                        // A null base URL loads the HTML with no origin, decoded as UTF-8.
                        study_way_web.loadDataWithBaseURL(null, TM.getData(), "text/html", "utf-8", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, so the page stays blank.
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


}
