/*
 * Shows a paged list of groups fetched for the user id stored in SharedPreferences, and lets the
 * user dissolve one of them after a confirmation dialog. A tap on an adapter row goes to a dialog,
 * then to RemoveGroup, which on success reloads page 1 and deletes the matching local IM
 * conversation. GetGroupCreate fills the list, and the loading listener and doReLoad drive it
 * through the shared fields pagenum, isLoadMore and GJM. Nothing in onCreateView requests data, so
 * the first page arrives only when doReLoad or the loading listener calls GetGroupCreate.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lianpaienglish.Adapter.EstablishGroupAdapter;
import com.example.lianpaienglish.Modle.GrouoJoinModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.example.lianpaienglish.Utils.SpaceItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.establish_group_activity)
public class EstablishGroupActivity extends Fragment implements View.OnClickListener, EstablishGroupAdapter.MyClickListener {
    private View view;
    private Activity mActivity;
    private Gson mGson;
    @ViewInject(R.id.ll_establish_group_back)
    private LinearLayout ll_establish_group_back;
    @ViewInject(R.id.xr_establish_group)
    private XRecyclerView xr_establish_group;
    private EstablishGroupAdapter establishGroupAdapter;
    /**
     * Tells the GetGroupCreate callback whether the response replaces the list (page 1) or is
     * appended (a later page), and which XRecyclerView indicator to stop.
     */
    private boolean isLoadMore = false;
    /**
     * One-based page last requested. It is advanced before a load-more request and stepped back by
     * loadMoreFailed when that request fails.
     */
    private int pagenum = 1;
    /**
     * The same list instance is handed to the adapter and later passed to Updata, so it is cleared
     * and refilled in place rather than replaced.
     */
    private  List<GrouoJoinModle.DataBeanX.DataBean> EstablishGroupList =new ArrayList<>();
    /**
     * Last parsed list response; onLoadMore reads last_page from it to decide whether another page
     * exists.
     */
    private GrouoJoinModle GJM;

    private AlertDialog dialog;
    /**
     * Holds the instance from its first view creation, so other code can reach doReLoad.
     */
    public  static  EstablishGroupActivity establishGroupActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection and setup run only once. When the view is requested again, the cached view is
        // returned and initview is not repeated.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            mGson = new Gson();
            AppUtil.fullScreen(mActivity);
            AppUtil.setNativeLightStatusBar(mActivity, true);
            establishGroupActivity=this;
            initview();
        }
        return view;
    }

    private void initview() {
        ll_establish_group_back.setOnClickListener(this);
        establishGroupAdapter=new EstablishGroupAdapter(mActivity, EstablishGroupList, this);
        xr_establish_group.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_establish_group.addItemDecoration(new SpaceItemDecoration(0, 0,
                0, AppUtil.dp2px(1)));
        xr_establish_group.setAdapter(establishGroupAdapter);
        xr_establish_group.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_establish_group.setLimitNumberToCallLoadMore(1);
        // With pull-to-refresh off, page-1 reloads come from doReLoad or from a successful
        // RemoveGroup, not from a gesture.
        xr_establish_group.setPullRefreshEnabled(false);
        xr_establish_group.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore=false;
                pagenum=1;
                GetGroupCreate(pagenum+"");
            }

            @Override
            public void onLoadMore() {
                // With last_page 3, pagenum 2 becomes 3 and page "3" is requested. At pagenum 3 no
                // request is made and only the footer is stopped.
                if (pagenum < GJM.getData().getLast_page()) {
                    isLoadMore = true;
                    pagenum++;
                    GetGroupCreate(pagenum + "");
                } else {
                    xr_establish_group.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_establish_group_back: {

            }
            break;
        }
    }
    /**
     * Clears the rows and resets paging, so the page-1 response rebuilds the list from scratch.
     */
    public void doReLoad() {
        EstablishGroupList.clear();
        LOG.E("reload load");
        isLoadMore = false;
        pagenum = 1;
        GetGroupCreate(pagenum + "");
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts the stored cus_id, the page number and a page size of 10. A JSON body with status 200
     * is parsed with Gson into GJM, and its inner data list fills EstablishGroupList.
     */
    private void GetGroupCreate(String page) {
        RequestParams params = new RequestParams("https://test.app.example/group/getGroupListByCreate");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("pagenum", page);
        params.addBodyParameter("pagesize", "10");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetGroupJoin" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // On a non-200 status the server's msg is toasted, and a failed load-more has
                    // its page rolled back so the same page is asked for again.
                    if (object.getInt("status") != 200) {
                        AppUtil.myToast(object.getString("msg"));
                        loadMoreFailed();
                    } else {
                        GJM = mGson.fromJson(result, new TypeToken<GrouoJoinModle>() {
                        }.getType());
                        LOG.E(GJM.getData().getData().toString());
                        if (!isLoadMore) {
                            EstablishGroupList.clear();
                            xr_establish_group.refreshComplete();
                        } else {
                            xr_establish_group.loadMoreComplete();
                        }
                            // Runs after the clear for page 1 or directly for later pages. With 10
                            // rows per page, page 2 grows the list from 10 to 20 rows.
                            EstablishGroupList.addAll(GJM.getData().getData());
                            establishGroupAdapter.Updata(EstablishGroupList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors roll back a pending load-more page in the same way as a
                // non-200 status.
                LOG.E("GetGroupJoin列表" + ex.getMessage());
                loadMoreFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetGroupJoin结束了");
            }
        });
    }
    /**
     * 加载更多失败：页码退回，下次加载更多重新请求这一页
     */
    private void loadMoreFailed() {
        // Acts only in load-more mode: a failed request for page 3 puts pagenum back to 2. A
        // failed page-1 request leaves pagenum at 1.
        if (isLoadMore) {
            pagenum--;
            xr_establish_group.loadMoreComplete();
        }
    }
    /**
     * Posts group_id and cus_id, a token read from preferences under the key "tokenid=" plus
     * cus_id, and a sign that AppUtil.getSign computes from the query-style string built below.
     */
    private void RemoveGroup(String tid) {
        RequestParams params = new RequestParams("https://test.app.example/tencent/group/removeGroup");
        params.addBodyParameter("group_id", tid);
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("token", (String) SharedPreferencesUtils.get("tokenid=" + (String) SharedPreferencesUtils.get("cus_id", ""),""));
        // The signed text repeats the posted cus_id and group_id in that order, for example
        // "cus_id=7&group_id=123".
        String s="cus_id="+(String) SharedPreferencesUtils.get("cus_id", "")+"&group_id="+ tid;
        LOG.E("sign = "+s);
        params.addBodyParameter("sign", AppUtil.getSign(s));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("LeaveGroup" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") != 200) {
                        // This endpoint's error text is read from "message", whereas the list
                        // request reads "msg".
                        AppUtil.myToast(object.getString("message"));
                    } else {
                        // Reloads page 1 so the dissolved group drops out of the list, then
                        // removes its conversation from the IM conversation list.
                        isLoadMore=false;
                        pagenum=1;
                        GetGroupCreate(pagenum+"");
                        // group conversations are keyed as "group_<id>"
                        String conversationID =tid.toString();
                        // For tid "123" this yields "group_123".
                        conversationID=String.format("group_%s", conversationID);
                        // A failure to delete the conversation is only logged and does not affect
                        // the reloaded list.
                        V2TIMManager.getConversationManager().deleteConversation(conversationID,  new V2TIMCallback() {
                            @Override
                            public void onSuccess() {

                            }
                            @Override
                            public void onError(int code, String desc) {
                                LOG.E(desc);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("MuteTeam列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("MuteTeam结束了");
            }
        });
    }

    @Override
    public void OnClilk(String id) {
        showtip(id);
    }
    /**
     * Builds a fresh dialog on each call and stores it in dialog. Touches outside do not cancel
     * it, and the transparent window background leaves only the inflated layout visible.
     */
    private void showtip(String id) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final TextView tv_blacklist_name = view.findViewById(R.id.tv_blacklist_name);
        final TextView tv_blacklist_cancel = view.findViewById(R.id.tv_blacklist_cancel);
        final TextView tv_blacklist_sure = view.findViewById(R.id.tv_blacklist_sure);
        tv_blacklist_name.setText("确定解散该群聊吗？");
        tv_blacklist_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirming closes the dialog before the removal request starts; cancelling only closes
        // it.
        tv_blacklist_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                RemoveGroup(id);
            }
        });
        dialog.show();
    }
}
