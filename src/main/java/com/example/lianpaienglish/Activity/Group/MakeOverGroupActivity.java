/*
 * Lists a group's members from the IM SDK so the owner can pick one and hand ownership to them.
 * getMember fills crewlist and a parallel booleanList of selection flags, and both lists are
 * shared with the adapter. The adapter reports taps through OnClick, which leaves only the tapped
 * flag true and records that member's nickname and user id. The save button opens a confirmation
 * dialog, and confirming posts the change to the server. On success the activity returns RESULT_OK
 * with "master" set to false.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lianpaienglish.Adapter.IMMakeOverGroupAdapter;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.example.lianpaienglish.Utils.SpaceItemDecoration;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.make_over_group_activity)
public class MakeOverGroupActivity extends Activity implements View.OnClickListener, IMMakeOverGroupAdapter.MyLisListen {
    private Activity mActivity;
    @ViewInject(R.id.ll_make_over_back)
    private LinearLayout ll_make_over_back;
    @ViewInject(R.id.edit_search_crew)
    private EditText edit_search_crew;
    @ViewInject(R.id.tv_make_over_group_save)
    private TextView tv_make_over_group_save;
    @ViewInject(R.id.xr_crew)
    private XRecyclerView xr_crew;

    private boolean isLoadMore = false;
    private int pagenum = 1;
    private IMMakeOverGroupAdapter makeOverGroupAdapter;
    private List<V2TIMGroupMemberFullInfo> crewlist = new ArrayList<>();
    /**
     * Selection flags kept index-aligned with crewlist; getMember rebuilds the list with one false
     * per member.
     */
    private List<Boolean> booleanList = new ArrayList<>();
    private String sessionId="";
    private String name ="";
    /**
     * User id of the selected member. It stays empty until a row is tapped and is sent as
     * new_owner_id.
     */
    private String newowner ="";
    private Gson mGson;
    /**
     * Kept as a field so the confirm click and the request's success path can reach it.
     */
    private AlertDialog dialog;
    /**
     * Starts at 0 for the first fetch and is replaced by the cursor returned on each success.
     */
    private long nextSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        // The group id arrives in the "id" extra and is used both for the SDK member query and as
        // group_id on the server.
        sessionId = mActivity.getIntent().getStringExtra("id");
        getMember();
        initview();
    }
    private void initview(){
        ll_make_over_back.setOnClickListener(this);
        tv_make_over_group_save.setOnClickListener(this);
        makeOverGroupAdapter = new IMMakeOverGroupAdapter(mActivity,crewlist,booleanList,this);
        xr_crew.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_crew.addItemDecoration(new SpaceItemDecoration(0, 0, 0, AppUtil.dp2px(1)));
        xr_crew.setAdapter(makeOverGroupAdapter);
        xr_crew.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_crew.setLimitNumberToCallLoadMore(1);
        xr_crew.setLoadingMoreEnabled(false);
        // Pull to refresh fetches the members again; load-more is disabled, so onLoadMore stays
        // empty.
        xr_crew.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getMember();
                xr_crew.refreshComplete();
            }
            @Override
            public void onLoadMore() {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_make_over_back:
                finish();
                break;
            case R.id.tv_make_over_group_save:
                // name is empty until a member has been tapped, so the dialog text then has no
                // name in it.
                showtip(name);
                break;
        }
    }

    @Override
    public void OnClick(int num, boolean isck) {
        tv_make_over_group_save.setEnabled(true);
        tv_make_over_group_save.setTextColor(Color.parseColor("#000000"));
        for (int i = 0; i < booleanList.size(); i++) {
            if (i == num) {
                booleanList.set(i, true);
                tv_make_over_group_save.setEnabled(true);
            } else {
                booleanList.set(i, false);
            }
        }
        makeOverGroupAdapter.UpCK(booleanList);
        name = crewlist.get(num).getNickName();
        newowner = crewlist.get(num).getUserID();
    }

    private void getMember(){
        // 获取群成员列表，nextSeq 为分页拉取标志
        V2TIMManager.getGroupManager().getGroupMemberList(sessionId, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_COMMON, nextSeq, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                // Each success replaces the whole list with this page's members and resets every
                // selection flag to false.
                nextSeq = v2TIMGroupMemberInfoResult.getNextSeq();
                crewlist.clear();
                crewlist.addAll(v2TIMGroupMemberInfoResult.getMemberInfoList());
                booleanList.clear();
                for (int i = 0; i < crewlist.size(); i++) {
                    booleanList.add(false);
                }
                makeOverGroupAdapter.Updata(crewlist, booleanList);
                xr_crew.refreshComplete();
            }

            @Override
            public void onError(int i, String s) {
                System.out.println(s);
            }
        });
    }

    private void showtip(String name){
        // Reuses the blacklist tip layout for the confirmation. Taps outside don't close it, only
        // cancel or a successful transfer.
        View mdialog = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(mdialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_blacklist_name = mdialog.findViewById(R.id.tv_blacklist_name);
        TextView tv_blacklist_cancel = mdialog.findViewById(R.id.tv_blacklist_cancel);
        TextView tv_blacklist_sure =mdialog.findViewById(R.id.tv_blacklist_sure);
        tv_blacklist_name.setText("确定选"+name + "成为群主， 你将自动放弃群主身份。");

        tv_blacklist_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_blacklist_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog stays open while the request runs and is dismissed only after a 200
                // response.
                ChangeOwner(sessionId,newowner);
            }
        });
        dialog.show();
    }


    private void ChangeOwner(String sessionId,String newowner){
        RequestParams requestParams = new RequestParams("https://test.example/tencent/group/changeOwner");
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
        requestParams.addBodyParameter("group_id", sessionId);
        requestParams.addBodyParameter("new_owner_id", newowner);
        LOG.E("params"+requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("UpDateGroupIntro" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getInt("status")!=200){
                        AppUtil.myToast(jsonObject.getString("msg"));
                    }else {
                        Intent intent = new Intent();
                        // Returns RESULT_OK with "master" set to false to the activity that
                        // started this one for a result.
                        intent.putExtra("master",false);
                        setResult(RESULT_OK, intent);
                        finish();
                        dialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("UpDateGroupIntro错误" + ex.getMessage());
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                LOG.E("UpDateGroupIntro");
            }
        });
    }
}
