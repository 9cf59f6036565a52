/*
 * A fragment that lists the groups the logged-in user has joined, fetched ten per page, and lets
 * the user leave one. onCreateView injects and caches its view once, so setup runs on the first
 * call only. GetGroupJoin shares pagenum, isLoadMore, GJM and JoinGroupList with the load-more
 * listener, doReLoad and loadMoreFailed. A page-1 response replaces the list and later pages
 * append to it. Leaving goes from the adapter's OnClick callback through a confirmation dialog to
 * LeaveGroup, which on success deletes the local IM conversation and reloads from page 1.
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

import com.example.lianpaienglish.Adapter.JoinGroupAdapter;
import com.example.lianpaienglish.Modle.GrouoJoinModle;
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

@ContentView(R.layout.join_group_activity)
public class JoinGroupActivity extends Fragment implements View.OnClickListener , JoinGroupAdapter.MyClickListener {

    private Activity mActivity;
    private Gson mGson;
    /**
     * Public static handle to the instance, set in onCreateView; it is null until a view has been
     * created.
     */
    public static JoinGroupActivity joinGroupActivity;
    /**
     * Holds the last successfully parsed page; its last_page value bounds load-more.
     */
    private GrouoJoinModle GJM;
    private JoinGroupAdapter joinGroupAdapter;
    /**
     * Tells GetGroupJoin whether to append or replace and which XRecyclerView completion to call;
     * pagenum is the page most recently requested.
     */
    private boolean isLoadMore = false;
    private int pagenum = 1;
    private  View  view;
    private AlertDialog dialog;

    /**
     * The same list instance is given to the adapter; page-1 loads clear it and later pages extend
     * it.
     */
    private  List<GrouoJoinModle.DataBeanX.DataBean> JoinGroupList = new ArrayList<GrouoJoinModle.DataBeanX.DataBean>();

    @ViewInject(R.id.xr_join_group)
    private XRecyclerView xr_join_group;

    @ViewInject(R.id.ll_join_group_back)
    private LinearLayout ll_join_group_back;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned as is, so the adapter, listener and static handle are set up
        // only once per fragment instance.
        if(view==null) {
            view = x.view().inject(JoinGroupActivity.this, inflater, container);
            mActivity = getActivity();
            mGson = new Gson();
            AppUtil.fullScreen(mActivity);
            AppUtil.setNativeLightStatusBar(mActivity, true);
            joinGroupActivity = this;

            initview();
        }
        return view;
    }

    private void initview() {
        ll_join_group_back.setOnClickListener(this);

        joinGroupAdapter = new JoinGroupAdapter(mActivity,JoinGroupList,this);
        xr_join_group.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_join_group.setAdapter(joinGroupAdapter);
        xr_join_group.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_join_group.setLimitNumberToCallLoadMore(1);
        // With pull refresh off, page-1 loads come from doReLoad or LeaveGroup rather than from a
        // pull gesture.
        xr_join_group.setPullRefreshEnabled(false);
        xr_join_group.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                pagenum = 1;
                GetGroupJoin(pagenum+"");
            }

            @Override
            public void onLoadMore() {
                // Example: with last_page 3 and pagenum 3 no request is sent and the spinner just
                // stops; with pagenum 2 it becomes 3 before page 3 is requested, which is why a
                // failure must step it back.
                if(pagenum < GJM.getData().getLast_page()){
                    isLoadMore = true;
                    pagenum++;
                    GetGroupJoin(pagenum+"");
                }else{
                    xr_join_group.loadMoreComplete();
                }
            }

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_join_group_back:

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void doReLoad(){
        LOG.E("reload load");
        // Clears the list at once so it empties before the response arrives; the page-1 response
        // clears it again since isLoadMore is false.
        JoinGroupList.clear();
        isLoadMore = false;
        pagenum = 1;
        GetGroupJoin(pagenum+"");
    }

    private void GetGroupJoin(String pagenum) {

        RequestParams params = new RequestParams("https://test.server.example/group/getGroupListByJoin");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("pagenum",pagenum);
        params.addBodyParameter("pagesize","10");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetGroupJoin"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // Any status other than 200 shows the server's msg and undoes a pending
                    // load-more page.
                    if(status != 200){
                        AppUtil.myToast(jsonObject.getString("msg"));
                        loadMoreFailed();
                    }else {
                        GJM = mGson.fromJson(result, new TypeToken<GrouoJoinModle>() {}.getType());
                        System.out.println(GJM.getData().getData());
                        // Example: after page 1 and one load-more, the list holds up to 20
                        // entries; a later page-1 load drops them and starts again.
                        if (!isLoadMore) {
                            JoinGroupList.clear();
                            xr_join_group.refreshComplete();
                        } else {
                            xr_join_group.loadMoreComplete();
                        }
                        JoinGroupList.addAll(GJM.getData().getData());
                        // The adapter receives the same list it already holds, refreshed with the
                        // new contents.
                        joinGroupAdapter.Updata(JoinGroupList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetGroupJoin列表" + ex.getMessage());
                loadMoreFailed();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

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
        // Only a load-more is rolled back; e.g. a failed request for page 3 puts pagenum back to
        // 2, while a failed page-1 load leaves pagenum at 1.
        if (isLoadMore) {
            pagenum--;
            xr_join_group.loadMoreComplete();
        }
    }

    @Override
    public void OnClick(String id) {
        showtip("确定退出该群聊吗？",id);
    }

    private void showtip(String tip, String id){
        // 创建自定义对话框
        View view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity)
                .setView(view)
                .create();
        // Only the two buttons close the dialog, since taps outside it are ignored.
        dialog.setCanceledOnTouchOutside(false);
        // 设置背景透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvContent = view.findViewById(R.id.tv_blacklist_name);
        TextView tv_cancel = view.findViewById(R.id.tv_blacklist_cancel);
        TextView tv_sure = view.findViewById(R.id.tv_blacklist_sure);

        tvContent.setText(tip);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // An empty id only closes the dialog and sends no request.
                if(!id.equals("")){
                    LeaveGroup(id);
                }
            }
        });

        dialog.show();
    }

    private void LeaveGroup(String tid) {

        RequestParams params = new RequestParams("https://test.server.example/tencent/group/leaveGroup");
        params.addBodyParameter("group_id", tid);
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("LeaveGroup"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if(status != 200){
                        AppUtil.myToast(jsonObject.getString("msg"));
                    }else {
                        tid.toString();
                        // The IM SDK names group conversations "group_" plus the group id, e.g.
                        // group 42 becomes "group_42".
                        String conversationId = String.format("group_%s", tid);
                        // Deletion runs asynchronously and only its error is logged; the list
                        // reload below does not wait for it.
                        V2TIMManager.getConversationManager().deleteConversation(conversationId, new V2TIMCallback() {
                            @Override
                            public void onError(int code, String desc) {
                                LOG.E(desc);
                            }
                            @Override
                            public void onSuccess() {
                            }
                        });
                        // Resetting to page 1 with isLoadMore false makes the response replace the
                        // list, so the group just left drops out.
                        isLoadMore = false;
                        pagenum = 1;
                        GetGroupJoin(pagenum+"");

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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("MuteTeam结束了");
            }
        });
    }
}
