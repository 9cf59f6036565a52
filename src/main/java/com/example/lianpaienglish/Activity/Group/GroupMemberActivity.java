/*
 * Lists a group's members from the IM SDK and, for the group owner, lets members be ticked and
 * removed through an HTTP request. onCreate reads the master, del and id extras, sets up the list
 * and the search box in initview, then loads members with getMember. getMember replaces Memberlist
 * with the page it receives and resets booleanList to one false per member. booleanList and
 * Memberlist match by index: the adapter's tick callbacks write into booleanList through OnClick,
 * and the delete button turns ticked rows into user IDs in delList. showtip asks for confirmation,
 * delMember sends delList, and the list is then refreshed from the first page.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lianpaienglish.Activity.Friend.PersonalActivity;
import com.example.lianpaienglish.Adapter.IMGroupMemberAdapter;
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

/**
 * 群聊成员
 */
@ContentView(R.layout.group_member_activity)
public class GroupMemberActivity extends Activity implements View.OnClickListener, IMGroupMemberAdapter.MyLisListen {
    private Activity mActivity;
    @ViewInject(R.id.ll_group_member_back)
    private LinearLayout ll_group_member_back;
    @ViewInject(R.id.tv_group_member_title)
    private TextView tv_group_member_title;
    @ViewInject(R.id.tv_group_member_del)
    private TextView tv_group_member_del;
    @ViewInject(R.id.xr_group_member)
    private XRecyclerView xr_group_member;

    private IMGroupMemberAdapter groupMemberAdapter;
    private boolean isLoadMore = false;
    private Gson mGson;
    private int pagenum = 1;
    /**
     * Members of the page loaded last; each successful getMember replaces the list rather than
     * adding to it.
     */
    private List<V2TIMGroupMemberFullInfo> Memberlist = new ArrayList<>();
    /**
     * Tick state per member, at the same index as the member in Memberlist.
     */
    private List<Boolean> booleanList = new ArrayList<>();
    /**
     * User IDs gathered from ticked rows when the owner taps 完成; the confirm button in showtip
     * passes this list to delMember.
     */
    private List<String> delList = new ArrayList<>();
    private List<V2TIMGroupMemberFullInfo> searchlist = new ArrayList<>();
    /**
     * Comes from the "master" extra; it shows the delete button and picks the member filter in
     * getMember.
     */
    private boolean master = false;
    /**
     * Comes from the "del" extra; when true the screen opens directly in delete mode.
     */
    private boolean isdel = false;
    private AlertDialog dialog;
    @ViewInject(R.id.edit_search_group_member)
    private EditText edit_search_group_member;
    /**
     * Group ID from the "id" extra, used for both the member query and the kick request.
     */
    private String sessionId = "";
    /**
     * Latest raw text of the search box, rewritten by afterTextChanged, which then redraws the
     * list.
     */
    public String searKey = "";
    /**
     * Set to this activity in onCreate so it can be reached statically; it points at the most
     * recently created instance.
     */
    public static GroupMemberActivity groupMemberActivity;
    //获取下一页的索引
    private long nextSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initview, because every @ViewInject field is still null
        // until then.
        x.view().inject(this);//这个适合当前界面的初始化
        mActivity = this;
        mGson = new Gson();//固定代码段
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);//固定代码段

        // The extras are read before initview, which uses master and isdel to choose the toolbar
        // state.
        master = mActivity.getIntent().getBooleanExtra("master", false);
        isdel = mActivity.getIntent().getBooleanExtra("del", false);
        sessionId = mActivity.getIntent().getStringExtra("id");
        groupMemberActivity=this;
        initview();
        //获取群聊成员
        getMember();
    }

    private void initview() {
        ll_group_member_back.setOnClickListener(this);
        tv_group_member_del.setOnClickListener(this);

        // Memberlist and booleanList are both empty at this point; rows appear only after
        // getMember passes data to Updata.
        groupMemberAdapter = new IMGroupMemberAdapter(mActivity, Memberlist, booleanList, this);
        xr_group_member.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_group_member.addItemDecoration(new SpaceItemDecoration(0, 0, 0, AppUtil.dp2px(1)));
        xr_group_member.setAdapter(groupMemberAdapter);
        xr_group_member.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_group_member.setLimitNumberToCallLoadMore(1);
        // Load-more is switched off, so pull-to-refresh is the path that normally reaches the
        // listener.
        xr_group_member.setLoadingMoreEnabled(false);
        xr_group_member.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting nextSeq to 0 makes getMember ask for the first page again instead of
                // the page after the last one.
                nextSeq = 0;
                // The spinner stops at once; getMember's success handler calls refreshComplete
                // again when the data arrives.
                xr_group_member.refreshComplete();
                getMember();
            }

            @Override
            public void onLoadMore() {
                    // Uses the nextSeq saved by the last successful load, and the result replaces
                    // the list instead of being appended.
                    getMember();
            }
        });
        // Only the group owner sees the delete button.
        if (master) {
            tv_group_member_del.setVisibility(View.VISIBLE);
        } else {
            tv_group_member_del.setVisibility(View.GONE);
        }
        // Delete mode from the extra. Memberlist is still empty here, so the loop adds no entries;
        // getMember sizes booleanList once members arrive.
        if (isdel) {
            groupMemberAdapter.isdel(isdel);
            tv_group_member_title.setText("删除群员");
            tv_group_member_del.setText("完成");
            booleanList.clear();
            for (int i = 0; i < Memberlist.size(); i++) {
                booleanList.add(false);
            }
        }
        edit_search_group_member.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL also covers the Enter key. Non-blank text returns true to consume the
                // action; the list itself reacts through searKey in the text watcher below.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    // Blank or whitespace-only text shows a toast and returns false, so the action
                    // is not consumed.
                    if (TextUtils.isEmpty(edit_search_group_member.getText().toString().trim())) {
                        Toast.makeText(mActivity, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });
        edit_search_group_member.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // No trimming here, unlike the empty check above; searKey keeps the text exactly
                // as typed.
                searKey = s.toString();
                groupMemberAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_group_member_back:
                finish();
                break;
            case R.id.tv_group_member_del:
                // The button text doubles as the mode flag: 删除 means normal view, and any other
                // text (完成) means delete mode.
                if (tv_group_member_del.getText().toString().equals("删除")) {
                    tv_group_member_title.setText("删除群员");
                    tv_group_member_del.setText("完成");
                    groupMemberAdapter.isdel(true);
                    // Fresh all-false ticks, one per loaded member, so every index lines up with
                    // Memberlist.
                    booleanList.clear();
                    for (int i = 0; i < Memberlist.size(); i++) {
                        booleanList.add(false);
                    }
                } else {
                    // Maps each tick to the user ID at the same Memberlist index; for example,
                    // ticks [false, true, true] collect the IDs of members 1 and 2.
                    delList.clear();
                    for (int i = 0; i < booleanList.size(); i++) {
                        if (booleanList.get(i)) {
                            delList.add(Memberlist.get(i).getUserID());
                        }
                    }
                    // With nothing ticked, no dialog opens and the screen stays in delete mode.
                    if (delList.size() != 0) {
                        showtip("确定删除勾选的成员吗？");
                    }
                }
                break;
        }
    }

    @Override
    public void OnClick(int postion, boolean ischeck, boolean isSerach) {
        if (isSerach) {
            for (int i = 0; i < Memberlist.size(); i++) {
                if (Memberlist.get(i).getUserID().equals(edit_search_group_member.getText().toString())) {
                    booleanList.set(i, ischeck);
                    LOG.E("i1" + i);
                    break;
                }
            }
        } else {
            // postion must be a valid index into booleanList, which getMember sizes to match
            // Memberlist.
            booleanList.set(postion, ischeck);
            groupMemberAdapter.UpCK(booleanList);
        }
    }

    @Override
    public void CheckPersonal(String accid) {
        // Opens the member's profile and passes their account ID under "id".
        startActivity(new Intent(mActivity, PersonalActivity.class).putExtra("id", accid));
    }

    //显示删除提示框
    private void showtip(String msg) {
        // Builds the confirm dialog from the blacklist tips layout; touching outside it does not
        // close it.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity)
                .setView(view)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_blacklist_name = view.findViewById(R.id.tv_blacklist_name);
        TextView tv_blacklist_cancel = view.findViewById(R.id.tv_blacklist_cancel);
        TextView tv_blacklist_sure = view.findViewById(R.id.tv_blacklist_sure);
        tv_blacklist_name.setText(msg);
        tv_blacklist_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves delete mode, the ticks and delList as they are.
                dialog.dismiss();

            }
        });
        tv_blacklist_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming leaves delete mode before the request. booleanList is cleared, but
                // delList still holds the IDs collected in onClick, and delMember sends that list.
                tv_group_member_title.setText("群聊成员");
                tv_group_member_del.setText("删除");
                groupMemberAdapter.isdel(false);
                booleanList.clear();
                delMember(sessionId, delList);
            }
        });
        dialog.show();
    }

    private void getMember() {
        LOG.E("ismaster" + master);
        // The owner gets the common members and others everyone, and nextSeq picks the page; 0
        // asks for the first page.
        V2TIMManager.getGroupManager().getGroupMemberList(sessionId, master ? V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_COMMON : V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL, nextSeq, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onError(int code, String desc) {
                System.out.println(desc);
            }

            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                //设置下一页的索引
                nextSeq = v2TIMGroupMemberInfoResult.getNextSeq();
                // The received page replaces the current list, so the screen shows one page at a
                // time.
                Memberlist.clear();
                Memberlist.addAll(v2TIMGroupMemberInfoResult.getMemberInfoList());
                // Ticks are reset to one false per member so the two lists stay aligned by index.
                booleanList.clear();
                for (int i = 0; i < Memberlist.size(); i++) {
                    booleanList.add(false);
                }
                groupMemberAdapter.Updata(Memberlist, booleanList, false);
                xr_group_member.refreshComplete();
            }

        });
    }

    /**
     * Sends the IDs as one comma-joined string; for example, mids [a, b] builds aids "a,b," and
     * members "a,b". At least one ID is needed, because an empty list leaves aids empty and
     * substring(0, -1) throws. The only caller checks that delList is not empty.
     */
    private void delMember(String tid, List<String> mids) {
        RequestParams params = new RequestParams("https://api.example/tencent/group/kickGroup");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("group_id", tid);
        String aids = "";
        for (String elem : mids) {
            aids += elem + ",";
        }
        params.addBodyParameter("members", aids.substring(0, aids.length() - 1));
        //签名
        String sign = "cus_id=" + (String) SharedPreferencesUtils.get("cus_id", "")+ "&members="+aids.substring(0, aids.length() - 1)
                + "&token=" + (String) SharedPreferencesUtils.get("tokenid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "");
        params.addBodyParameter("sign", AppUtil.getSign(sign));

        LOG.E("params" + params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Both branches show the server's msg, whatever the status.
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whether or not the reply parsed, reloading the list through the refresh
                // listener; the onError path does not refresh.
                xr_group_member.refresh();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows the exception message, and the list is not reloaded.
                AppUtil.myToast(ex.getMessage());
                LOG.E("delMember" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("delMember结束了");
            }
        });

    }

}
