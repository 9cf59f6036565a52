/*
 * Shows a paged list of the current user's consumption records and lets the user clear them.
 * onCreate requests page 1 and wires up the views. Every page request goes through
 * QueryConsumptionByuser, whose success callback parses the response into EM and then either
 * replaces or appends to ExpenseList, depending on the shared isLoadMore flag, before handing the
 * list to the adapter. Pull-to-refresh resets pagenum to 1, while load-more advances it only while
 * it is below the last page reported by the latest response. The clear dialog posts a clear
 * request and, on status 200, reloads page 1 the same way a refresh does.
 */
package com.example.lianpaienglish.Activity.My;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lianpaienglish.Adapter.ExpenseAdapter;
import com.example.lianpaienglish.Modle.ExpenseModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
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

/**
 * The layout is applied by the xUtils annotation during injection, which is why onCreate calls
 * inject rather than setContentView.
 */
@ContentView(R.layout.expense_calendar_activity)
public class ExpenseCalendarActivity extends Activity implements View.OnClickListener{
    private Activity mActivity;
    private Gson mGson;
    @ViewInject(R.id.ll_expense_calendar_back)
    private LinearLayout ll_expense_calendar_back;
    @ViewInject(R.id.xr_expense_activity)
    private XRecyclerView xr_expense_activity;
    /**
     * When true, a successful response is appended to the list; when false, it replaces the list.
     * Each request path sets this flag before it calls QueryConsumptionByuser.
     */
    private boolean isLoadMore = false;
    /**
     * 1-based number of the last requested page. onLoadMore increments it before sending a
     * request, and onError rolls it back if that load-more request fails.
     */
    private int pagenum = 1;
    /**
     * Holds the most recent successfully parsed response; onLoadMore reads its last_page to decide
     * whether another page exists.
     */
    private ExpenseModle EM;
    /**
     * Backing list shared with the adapter, accumulating records across load-more pages and
     * cleared on a refresh.
     */
    private List<ExpenseModle.DataBeanX.DataBean> ExpenseList = new ArrayList<>();
    private ExpenseAdapter expenseAdapter;
    private TextView calendar_cal;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initview, because the @ViewInject fields stay null until injection.
        x.view().inject(this);
        mActivity=this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        // The request is asynchronous, so initview has already created the adapter by the time the
        // success callback uses it.
        QueryConsumptionByuser(pagenum+"");
        initview();
    }

    private void initview() {
        calendar_cal=findViewById(R.id.calendar_cal);
        calendar_cal.setClickable(true);calendar_cal.setOnClickListener(this);
        ll_expense_calendar_back.setOnClickListener(this);
        expenseAdapter = new ExpenseAdapter(mActivity, ExpenseList);
        xr_expense_activity.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_expense_activity.setAdapter(expenseAdapter);
        xr_expense_activity.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_expense_activity.setLimitNumberToCallLoadMore(1);
        xr_expense_activity.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                pagenum = 1;
                QueryConsumptionByuser(pagenum+"");
            }

            @Override
            public void onLoadMore() {
                // Example: with last_page 3 and pagenum 3, no request is sent and the footer is
                // simply closed; with pagenum 2, it becomes 3 and page 3 is requested.
                if (pagenum < EM.getData().getLast_page()) {
                    isLoadMore = true;
                    pagenum++;
                    QueryConsumptionByuser(pagenum+"");
                }else {
                    xr_expense_activity.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back row and the clear label register this listener, so any other id falls
        // through without action.
        switch (v.getId()){
            case R.id.ll_expense_calendar_back:
                finish();
                break;
            case R.id.calendar_cal:
                calAll();
                break;
        }

    }

    private void calAll() {
        // Reuses the blacklist confirmation layout and relabels its title text to ask about
        // clearing the records.
        View dialog_view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity)
                .setView(dialog_view)
                .create();
        // Outside taps do not close the dialog; only cancel or a successful clear dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        // Clears the window background so that only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_blacklist_name = dialog_view.findViewById(R.id.tv_blacklist_name);
        TextView tv_blacklist_cancel = dialog_view.findViewById(R.id.tv_blacklist_cancel);
        TextView tv_blacklist_sure = dialog_view.findViewById(R.id.tv_blacklist_sure);
        tv_blacklist_name.setText("是否清空消费记录？");
        tv_blacklist_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_blacklist_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams params = new RequestParams("https://test.api.example/records/setOrderDisplay");
                // The user id is read from shared preferences and defaults to an empty string when
                // nothing is stored.
                params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LOG.E("QueryConsumptionByuser" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            // On status 200 the dialog closes and the list reloads from page 1
                            // with replace semantics; any other status only shows the server
                            // message and leaves the dialog open.
                            if (object.getInt("status") == 200) {
                                AppUtil.myToast(object.getString("msg"));
                                dialog.dismiss();
                                isLoadMore = false;
                                pagenum = 1;
                                QueryConsumptionByuser(pagenum+"");
                            }else {
                                AppUtil.myToast(object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network failure is only logged; the dialog stays open so the user can
                        // retry or cancel.
                        LOG.E("calAll列表"+ex.getMessage());
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        LOG.E("calAll结束了");
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * The parameter shadows the field of the same name, which is why onError reaches the field
     * through ExpenseCalendarActivity.this.
     */
    private void QueryConsumptionByuser(String pagenum) {
        RequestParams params = new RequestParams("https://test.api.example/records/queryConsumptionByUser");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        // Requests type "1" records, ten per page, for the page given by the parameter.
        params.addBodyParameter("type","1");
        params.addBodyParameter("pagenum",pagenum);
        params.addBodyParameter("pagesize","10");
        LOG.E(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("QueryConsumptionByuser" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        // Parsing into EM happens only after the status check, so EM always
                        // reflects the last successful response that onLoadMore relies on.
                        EM=mGson.fromJson(result, new TypeToken<ExpenseModle>(){}.getType());
                        // The matching header or footer is completed here so the recycler can
                        // issue another refresh or load-more.
                        if (!isLoadMore) {
                            ExpenseList.clear();
                            xr_expense_activity.refreshComplete();
                        }else
                            xr_expense_activity.loadMoreComplete();
                        ExpenseList.addAll(EM.getData().getData());
                        // The adapter receives the same list instance it was built with, now
                        // holding all pages loaded so far.
                        expenseAdapter.Updata(ExpenseList);
                    }else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("QueryConsumptionByuser列表"+ex.getMessage());
                // A failed refresh only closes the header, and pagenum stays 1.
                if (!isLoadMore) {
                    xr_expense_activity.refreshComplete();
                }else {
                    // Undoing the increment from onLoadMore makes the next load-more retry the
                    // same page; for example, a failure while fetching page 3 leaves pagenum at 2.
                    ExpenseCalendarActivity.this.pagenum--;
                    xr_expense_activity.loadMoreComplete();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("QueryConsumptionByuser结束了");
            }
        });
    }
}
