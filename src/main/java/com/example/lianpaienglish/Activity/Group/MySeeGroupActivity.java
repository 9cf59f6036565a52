/*
 * Shows the current user's followed groups as a paged list inside a fragment and lets the user
 * delete those records. GetGroupJoin fetches pages of ten from the server and either replaces or
 * extends GroupList, depending on isLoadMore and the page number. GroupAdapter renders that same
 * list. Scrolling to the end advances pagenum, while doReLoad and LeaveGroup restart from page 1.
 * changeSeeStatus deletes records on the server and then mirrors the change locally, and each
 * successful response hides the clear button when the list ends up empty and shows it otherwise.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lianpaienglish.Adapter.GroupAdapter;
import com.example.lianpaienglish.Modle.GroupModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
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

//群聊   我的关注
@ContentView(R.layout.join_group_activity)
public class MySeeGroupActivity extends Fragment implements View.OnClickListener, GroupAdapter.MyClickListener {

    @ViewInject(R.id.ll_join_group_back)
    private LinearLayout ll_join_group_back;//页面返回
    @ViewInject(R.id.xr_join_group)
    private XRecyclerView xr_join_group;//群聊列表

    private Activity mActivity;
    private Gson mGson;
    /**
     * True while the pending request is a load-more page; GetGroupJoin reads it to choose between
     * appending and replacing, and loadMoreFailed reads it to decide whether to roll back pagenum.
     */
    private boolean isLoadMore = false;
    /**
     * 1-based number of the page last requested; onLoadMore compares it with the last_page held in
     * GM.
     */
    private int pagenum = 1;
    /**
     * Holds the most recently created instance in a static field, set in onCreateView.
     */
    public static MySeeGroupActivity mySeeGroupActivity;
    /**
     * Last successfully parsed page response; onLoadMore reads its last_page, so it has to be set
     * by a successful GetGroupJoin before the first load-more.
     */
    private GroupModle GM;//返回数据实体
    /**
     * Backing list shared with groupAdapter; every change to it is followed by Updata so the
     * adapter shows the new contents.
     */
    private List<GroupModle.DataBeanX.DataBean> GroupList = new ArrayList<>();//返回列表
    private GroupAdapter groupAdapter;
    /**
     * Shared by showClearDialog and showtip; each call replaces it, and the dialog buttons dismiss
     * whichever dialog is stored here.
     */
    private AlertDialog dialog;
    @ViewInject(R.id.activity_clear)
    private Button activity_clear;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, so injection, status bar setup and initview run only
        // the first time this fragment instance creates its view.
        if (view == null) {
            view = x.view().inject(this,inflater,container);
            mActivity = getActivity();
            mGson = new Gson();
            AppUtil.fullScreen(mActivity);
            AppUtil.setNativeLightStatusBar(mActivity, true);
            mySeeGroupActivity = this;
            initview();
        }
        return view;
    }

    private void initview() {
        ll_join_group_back.setOnClickListener(this);
        groupAdapter = new GroupAdapter(mActivity, GroupList, this);
        xr_join_group.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_join_group.setAdapter(groupAdapter);
        xr_join_group.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_join_group.setLimitNumberToCallLoadMore(1);
        // Pull-to-refresh is turned off; the first page is fetched through doReLoad or LeaveGroup
        // rather than by a pull gesture.
        xr_join_group.setPullRefreshEnabled(false);

        // The clear-all button starts visible; later responses hide it again when the list is
        // empty.
        activity_clear.setVisibility(View.VISIBLE);
        activity_clear.setOnClickListener(this);

        //刷新
        xr_join_group.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                pagenum = 1;
                GetGroupJoin(pagenum + "");
            }

            @Override
            public void onLoadMore() {
                // Stops at the server's last page: with last_page 3 and pagenum 3, no request is
                // sent and only the loading footer is closed. Otherwise pagenum is advanced before
                // the request, and loadMoreFailed rolls it back if that page fails.
                if (pagenum < GM.getData().getLast_page()) {
                    isLoadMore = true;
                    pagenum++;
                    GetGroupJoin(pagenum + "");
                } else {
                    xr_join_group.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_clear:
                showClearDialog();
                break;
        }
    }

    private void showClearDialog() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//background透明
        TextView tv_blacklist_name = view.findViewById(R.id.tv_blacklist_name);
        TextView tv_blacklist_cancel = view.findViewById(R.id.tv_blacklist_cancel);
        TextView tv_blacklist_sure = view.findViewById(R.id.tv_blacklist_sure);
        tv_blacklist_name.setText("是否删除记录？");
        tv_blacklist_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_blacklist_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                changeSeeStatus(-1);
            }
        });
        dialog.show();
    }

    /**
     * Sends one of two server requests: an index of zero or more deletes that row's group_id
     * record, while a negative index clears all records for the user. The local list changes only
     * after a status-200 reply, so on failure the screen keeps its items.
     */
    private void changeSeeStatus(int i) {
        RequestParams requestParams = null;
        if(i>=0){
            requestParams = new RequestParams("https://test.app-server.example/user/setMySeeGroupStatusById");
            requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
            requestParams.addBodyParameter("group_id",GroupList.get(i).getGroup_id()+"");
        }else {
            requestParams = new RequestParams("https://test.app-server.example/user/setMySeeGroupStauts");
            requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        }

        LOG.E(requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetGroupSee" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        // The same i picks the local update: either remove that one row, or empty
                        // the whole list and hide the clear button.
                        if(i>=0){
                            GroupList.remove(i);
                            if (GroupList == null || GroupList.size() == 0) {
                                activity_clear.setVisibility(View.GONE);
                            }else {
                                activity_clear.setVisibility(View.VISIBLE);
                            }
                            groupAdapter.Updata(GroupList);
                        }else {
                            GroupList.clear();
                            groupAdapter.Updata(GroupList);
                            activity_clear.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetGroupSee列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("GetGroupSee结束了");
            }
        });
    }


    /**
     * Restarts paging from page 1 with isLoadMore false, so the response replaces GroupList
     * instead of appending to it.
     */
    public void doReLoad() {
        LOG.E("reload load");
        isLoadMore = false;
        pagenum = 1;
        GetGroupJoin(pagenum + "");
    }

    @Override
    public void OnLongItem(View view, int x, int y, int position) {

    }


    /**
     * 加载更多失败：页码退回，下次加载更多重新请求这一页
     */
    private void loadMoreFailed() {
        if (isLoadMore) {
            pagenum--;
            xr_join_group.loadMoreComplete();
        }
    }

    /**
     * Posts the user id, the requested page and a fixed page size of 10. A non-200 status shows
     * the server's msg and undoes a pending load-more step, and a network error also undoes that
     * step.
     */
    private void GetGroupJoin(String page) {
        RequestParams requestParams = new RequestParams("https://test.app-server.example/group/getGroupMySeeList");
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        requestParams.addBodyParameter("pagenum", page);
        requestParams.addBodyParameter("pagesize", "10");
        LOG.E(requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetGroupSee" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                        loadMoreFailed();
                    } else {
                        GM = mGson.fromJson(result, new TypeToken<GroupModle>() {
                        }.getType());
                        // Page 1 always replaces the list and closes the refresh indicator, even
                        // if isLoadMore was left true.
                        if (page.equals("1")) {
                            GroupList.clear();
                            xr_join_group.refreshComplete();
                        }
                        // A load-more response keeps the earlier pages and appends; any other
                        // response replaces them. For example, after pages 1 and 2 are shown, a
                        // page-3 response with isLoadMore true adds its rows after those of pages
                        // 1 and 2.
                        if (!isLoadMore) {
                            GroupList.clear();
                            xr_join_group.refreshComplete();
                        } else {
                            xr_join_group.loadMoreComplete();
                        }
                        GroupList.addAll(GM.getData().getData());
                        groupAdapter.Updata(GroupList);
                        // The clear button is offered only when at least one record is listed
                        // after this page is merged.
                        if (GroupList == null || GroupList.size() == 0) {
                            activity_clear.setVisibility(View.GONE);
                        }else {
                            activity_clear.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetGroupSee列表" + ex.getMessage());
                loadMoreFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("GetGroupSee结束了");
            }
        });
    }


    /**
     * Confirmation dialog showing message s. Confirming leaves group id only when id is not empty;
     * cancel just closes the dialog.
     */
    private void showtip(String s, String id) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//background透明
        TextView tv_blacklist_name = view.findViewById(R.id.tv_blacklist_name);
        TextView tv_blacklist_cancel = view.findViewById(R.id.tv_blacklist_cancel);
        TextView tv_blacklist_sure = view.findViewById(R.id.tv_blacklist_sure);
        tv_blacklist_name.setText(s);
        tv_blacklist_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_blacklist_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!id.equals("")) {
                    LeaveGroup(id);
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks the server to remove the user from group tid. On status 200 it also deletes the local
     * IM conversation named group_<tid>, then reloads page 1 so the list no longer shows the
     * group. The conversation deletion runs asynchronously, and its result is only logged.
     */
    private void LeaveGroup(String tid) {
        RequestParams requestParams_join = new RequestParams("https://test.app-server.example/tencent/group/leaveGroup");
        requestParams_join.addBodyParameter("group_id", tid);
        requestParams_join.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        x.http().post(requestParams_join, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("LeaveGroup" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("message"));
                    } else {
                        String conversationId = String.format("group_%s", tid.toString());
                        V2TIMManager.getConversationManager().deleteConversation(conversationId, new V2TIMCallback() {
                            @Override
                            public void onSuccess() {

                            }
                            @Override
                            public void onError(int code, String desc) {
                                LOG.E(desc);
                            }
                        });
                        isLoadMore = false;
                        pagenum = 1;
                        GetGroupJoin(pagenum + "");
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
}
