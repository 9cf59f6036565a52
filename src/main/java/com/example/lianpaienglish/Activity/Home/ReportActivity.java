/*
 * Shows the list of report reasons fetched from the server. The intent extras "id" and "type" are
 * passed straight to the adapter that renders the items. Pull-to-refresh and load-more are both
 * disabled, so the single request from onCreate is the only load. The static reportActivity
 * exposes the most recently created instance.
 */
package com.example.lianpaienglish.Activity.Home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lianpaienglish.Adapter.ReportAdapter;
import com.example.lianpaienglish.Modle.ReportModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.report_activity)
public class ReportActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned in onCreate. It is not cleared in this class.
     */
    public static ReportActivity reportActivity;

    private Gson mGson;
    private Activity mActivity;
    @ViewInject(R.id.ll_report_back)
    private LinearLayout ll_report_back;
    @ViewInject(R.id.xr_report_cause)
    private XRecyclerView xr_report_cause;
    private ReportAdapter reportAdapter;
    private ReportModle RM;
    private boolean isLoadMore = false;
    private int pagenum = 1;
    private List<ReportModle.DataBean> ReportList = new ArrayList<>();
    /**
     * Target id from extra "id", which may be null. Only type is replaced with "" when missing.
     */
    private String sessionId="";
    private String type="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity,true);
        sessionId=mActivity.getIntent().getStringExtra("id");
        type=mActivity.getIntent().getStringExtra("type");
        reportActivity = this;
        // This guarantees the adapter never receives a null type.
        if (type==null){
            type="";
        }
        // The request is asynchronous, so initview creates the adapter before the callback updates
        // it.
        GetAllReportList();
        initview();

    }

    private void initview() {

        ll_report_back.setOnClickListener(this);

        reportAdapter = new ReportAdapter(mActivity, ReportList,sessionId,type);
        xr_report_cause.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_report_cause.setAdapter(reportAdapter);
        xr_report_cause.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_report_cause.setLimitNumberToCallLoadMore(1);
        // With both gestures off, the list is never reloaded after the first response.
        xr_report_cause.setPullRefreshEnabled(false);
        xr_report_cause.setLoadingMoreEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_report_back:
                finish();
                break;


        }
    }

    private void GetAllReportList() {
        // The request has no body parameters, so every user gets the same list.
        RequestParams params = new RequestParams("https://test.sample-host.example/report/getAllReportList");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetAllReportList" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("status");
                    if (code != 200) {
                        // This endpoint's error text is read from the key "message".
                        AppUtil.myToast(jsonObject.getString("message"));
                    } else {
                        RM = mGson.fromJson(result, new TypeToken<ReportModle>() {
                        }.getType());
                        // isLoadMore stays false in this class, so every successful response
                        // clears the list and refills it with the returned reasons.
                        if (!isLoadMore) {
                            ReportList.clear();
                            xr_report_cause.refreshComplete();
                        } else {
                            xr_report_cause.loadMoreComplete();
                        }
                        ReportList.addAll(RM.getData());
                        reportAdapter.Updata(ReportList);

                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged, and the list stays as it was, empty
                    // on first load.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only logged. No message is shown, and the list stays empty.
                LOG.E("GetAllReportList列表" + ex.getMessage());
            }

            @Override
            public void onFinished() {
                LOG.E("GetAllReportList结束了");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }


}
