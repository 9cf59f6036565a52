/*
 * Shows the user's system messages in pages of ten. Each page is reversed, and older pages are
 * inserted above the current list. onCreate requests page 1, builds the list and clears stored
 * push notifications. Pulling down on the list fetches the next page number. pagenum is shared
 * between the listener and the request callbacks. It is raised before a request and lowered again
 * when a request for any page other than 1 fails, so the next pull retries the same page. The
 * static instance exposes reF, which reloads from page 1, while the screen is alive.
 */
package com.example.lianpaienglish.Activity.Home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.jpush.android.api.JPushInterface;

import com.example.lianpaienglish.Adapter.PushMsgListAdapter;
import com.example.lianpaienglish.Modle.SysteMsgModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.example.lianpaienglish.Utils.SpaceItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.mobile.auth.gatewayauth.utils.ReflectionUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.push_msg_activity)
public class PushMsgActivity extends Activity implements View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is showing.
     */
    public static PushMsgActivity pushMsgActivity;

    private Gson mGson;
    private Activity mActivity;
    @ViewInject(R.id.ll_push_msg_back)
    private LinearLayout ll_push_msg_back;
    @ViewInject(R.id.xr_push_msg)
    private XRecyclerView xr_push_msg;
    private PushMsgListAdapter pushMsgListAdapter;

    /**
     * Holds the last parsed page. The refresh listener reads its last_page to decide whether
     * another page exists.
     */
    private SysteMsgModle SMM;
    private boolean isLoadMore = false;
    private int pagenum = 1;
    private List<SysteMsgModle.DataBeanX.DataBean> PushMsgList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        pushMsgActivity = this;
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity,true);
        // The request is asynchronous, so initview has already created the adapter by the time the
        // callback uses it.
        GetSysteMmessage(pagenum + "");
        initview();
    }

    private void initview() {
        ll_push_msg_back.setOnClickListener(this);
        pushMsgListAdapter = new PushMsgListAdapter(mActivity, PushMsgList);
        xr_push_msg.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_push_msg.addItemDecoration(new SpaceItemDecoration(0, 0, 0, AppUtil.dp2px(10)));
        xr_push_msg.setAdapter(pushMsgListAdapter);
        xr_push_msg.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        // Pull-down refresh is on and scroll-to-bottom loading is off, so further pages are
        // fetched through onRefresh.
        xr_push_msg.setLimitNumberToCallLoadMore(1);
        xr_push_msg.setPullRefreshEnabled(true);
        xr_push_msg.setLoadingMoreEnabled(false);
        xr_push_msg.scrollToPosition(PushMsgList.size());

        // Ids stored under this key are parsed with Integer.valueOf below. An id that is not
        // numeric would throw NumberFormatException there.
        List<String> ToDeleteIDList= SharedPreferencesUtils.getMessageId("message_jpush-123");
        LOG.E(ToDeleteIDList.toString());

        // This resolves the default home-screen activity. A package of "android" means the system
        // chooser, that is, no default is set, and currentHomePackage then stays "".
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo res = ReflectionUtils.getActivity().getPackageManager().resolveActivity(intent, 0);

        String currentHomePackage = "";
        if (res.activityInfo.packageName.equals("android")) {
            // 手机未设置默认 Launcher
        } else {
            LOG.E("res.activityInfo.packageName = " + res.activityInfo.packageName);
            currentHomePackage = res.activityInfo.packageName;
        }
        if (ToDeleteIDList!=null) {
            for (String s : ToDeleteIDList) {
                // The extra launcher-specific clear runs only when the default home package
                // matches this one. The JPush clear runs for every stored id.
                if (currentHomePackage.equals("com.miui.home")) {
                    MiPushClient.clearNotification(getApplicationContext(), Integer.valueOf(s));
                }
                JPushInterface.clearNotificationById(getApplicationContext(),Integer.valueOf(s));
            }
        }

        xr_push_msg.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A further page is requested only when one exists. For example, pagenum 2 with
                // last_page 5 requests "3". At the last page, or before any page has parsed, it
                // just stops the spinner.
                if (SMM != null && pagenum < SMM.getData().getLast_page()) {
                    isLoadMore = true;
                    pagenum++;
                    GetSysteMmessage(pagenum + "");
                } else {
                    xr_push_msg.refreshComplete();
                }
            }

            @Override
            public void onLoadMore() {
                if (pagenum < SMM.getData().getLast_page()) {
                    isLoadMore = true;
                    pagenum++;
                    GetSysteMmessage(pagenum + "");
                } else {
                    xr_push_msg.loadMoreComplete();
                }
            }
        });

    }

    /**
     * Page 1 goes through the replace branch in the callback, so the whole list is rebuilt from
     * scratch.
     */
    public void reF(){
        pagenum = 1;
        GetSysteMmessage(pagenum + "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_push_msg_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pushMsgActivity = null;
    }

    private void GetSysteMmessage(String page) {
        RequestParams params = new RequestParams("https://test.sample-host.example/system/getSystemMessageById");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("pagenum", page);
        // The page size is fixed at 10. The scroll to position 10 after prepending a page uses the
        // same figure.
        params.addBodyParameter("pagesize", 10 + "");
        LOG.E(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetSysteMmessage" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("status");
                    if (code != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                        // Rolls back the optimistic increment made in onRefresh. Page 1 never
                        // increments, so it has nothing to undo.
                        if (!page.equals("1")) pagenum--;
                    } else {
                        SMM = mGson.fromJson(result, new TypeToken<SysteMsgModle>() {
                        }.getType());
                        // The page is reversed in place before it is added, so within each page
                        // the items show in the opposite order to the server's.
                        Collections.reverse(SMM.getData().getData());
                        // Page 1 replaces the list and scrolls to its end.
                        if (page.equals("1")) {
                            PushMsgList.clear();
                            xr_push_msg.refreshComplete();
                            PushMsgList.addAll(SMM.getData().getData());
                            pushMsgListAdapter.Updata(PushMsgList);
                            xr_push_msg.scrollToPosition(PushMsgList.size());
                        } else {
                            xr_push_msg.refreshComplete();
                            int size = SMM.getData().getData().size();
                            // Later pages are inserted at index 0, above the items already loaded.
                            // For example, 10 shown plus 10 fetched gives 20, with the new ones at
                            // 0–9.
                            PushMsgList.addAll(0, SMM.getData().getData());
                            pushMsgListAdapter.Updata(PushMsgList);
                            xr_push_msg.scrollToPosition(10);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!page.equals("1")) pagenum--;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetSysteMmessage列表" + ex.getMessage());
                if (!page.equals("1")) pagenum--;
            }

            @Override
            public void onFinished() {
                // This runs after success and failure alike, so the refresh spinner always stops.
                xr_push_msg.refreshComplete();
                LOG.E("GetSysteMmessage结束了");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

}
