/*
 * Shows the user's friends in a selectable list and sends the chosen ones to the server, either to
 * create a new group or to invite them into an existing one. onCreate reads the mode from the
 * intent, wires the views, then fetches the friend list, whose callback fills showList and hands
 * it to BuildGroupAdapter. Typing in the search box filters showList into searchList, and adapter
 * checkbox callbacks come back through OnClick, which keeps select flags in showList and shows the
 * submit button while any friend is selected. Pressing that button joins the selected user ids and
 * posts them through CreateGroup or AddGroup.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lianpaienglish.Adapter.BuildGroupAdapter;
import com.example.lianpaienglish.Modle.IMFriendsFromGroup;
import com.example.lianpaienglish.Modle.IMFriendsListEntity;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.example.lianpaienglish.Utils.SpaceItemDecoration;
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

@ContentView(R.layout.activity_member_join)
public class MemberJoinActivity extends Activity implements View.OnClickListener, BuildGroupAdapter.MyLisListen {

    @ViewInject(R.id.rl_build_group_back)
    private LinearLayout rl_build_group_back;
    @ViewInject(R.id.ed_search_build_friend)
    private EditText ed_search_build_friend;

    @ViewInject(R.id.tv_search_build_group_cancel)
    private TextView tv_search_build_group_cancel;

    @ViewInject(R.id.xr_bulid_group_friend)
    private XRecyclerView xr_bulid_group_friend;

    @ViewInject(R.id.button_build_group)
    private Button button_build_group;

    private BuildGroupAdapter buildGroupAdapter;

    private Activity mActivity;
    private Gson mGson;
    private boolean isLoadMore = false;
    private int pagenum = 1;

    /**
     * Raw friend records from the last successful load; the list and its selection state are
     * driven by showList instead.
     */
    private List<IMFriendsFromGroup.IMFriends> friendlist = new ArrayList<>();
    private List<IMFriendsFromGroup.IMFriends> searchlist = new ArrayList<>();
    private List<Boolean> booleanList = new ArrayList<>();
    private List<String> idlist = new ArrayList<>();
    private boolean isadd = false;
    private String sessionId = "";
    /**
     * Rows the adapter shows when no search is active, and the only list the submit button reads
     * selections from.
     */
    private List<IMFriendsListEntity> showList = new ArrayList<>();
    /**
     * Filtered subset of showList; it holds the same entity objects, so a select flag set through
     * it is also seen in showList.
     */
    private List<IMFriendsListEntity> searchList = new ArrayList<>();
    /**
     * Parsed response of the last successful friend-list request.
     */
    private IMFriendsFromGroup GDM;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before any view field is touched, and initview must run before
        // getFriendList because the request callback calls buildGroupAdapter.Updata.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        // Stores the intent flag in isadd and branches on it in one step; in invite mode the
        // target group id comes from the "id" extra and the button label changes to invite
        // wording.
        if (isadd = mActivity.getIntent().getBooleanExtra("add", false)) {
            sessionId = mActivity.getIntent().getStringExtra("id");
            button_build_group.setText("邀请入群");
        }
        initview();
        getFriendList();
    }
    /**
     * Posts the user's cus_id with group_id "0" when no session id was passed and type "1" only in
     * invite mode, so the server can pick which friends to list for this group.
     */
    private void getFriendList() {
        RequestParams params = new RequestParams("https://test.api.example/tencent/group/getFriendListForGroup");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("group_id", sessionId.equals("")? "0" : sessionId);
        params.addBodyParameter("type", isadd? "1" : "0");
        LOG.E("params" + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CreateGroup" + result);
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        // Parsed only after status is 200; any other status shows the server's msg
                        // and leaves the current list untouched.
                        GDM = mGson.fromJson(result, new TypeToken<IMFriendsFromGroup>(){}.getType());
                        // A new list replaces showList, so every row starts unselected and
                        // searchList may still hold entities from an earlier load until the next
                        // search.
                        showList = new ArrayList<>();
                        for (int i = 0; i < GDM.getData().size(); i++) {
                            IMFriendsListEntity friend = new IMFriendsListEntity();
                            friend.setIcon(GDM.getData().get(i).getIcon());
                            friend.setShowname(GDM.getData().get(i).getShowname());
                            friend.setSelect(false);
                            friend.setUser_id(GDM.getData().get(i).getUser_id());
                            showList.add(friend);
                        }
                        friendlist = GDM.getData();
                        buildGroupAdapter.Updata(showList);
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed body or missing status or msg key ends here with only a stack
                    // trace, and the list stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("CreateGroup异常" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("CreateGroup结束了");

            }
        });
    }

    private void initview() {
        rl_build_group_back.setOnClickListener(this);
        tv_search_build_group_cancel.setOnClickListener(this);
        button_build_group.setOnClickListener(this);

        // 加载好友列表
        buildGroupAdapter = new BuildGroupAdapter(mActivity, showList, this);
        xr_bulid_group_friend.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_bulid_group_friend.addItemDecoration(new SpaceItemDecoration(0, 0, 0, AppUtil.dp2px(1)));
        xr_bulid_group_friend.setAdapter(buildGroupAdapter);

        // 上下拉刷新设置
        xr_bulid_group_friend.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        // Both pull-to-refresh and load-more are turned off, so the whole list comes from the
        // single request made in onCreate.
        xr_bulid_group_friend.setLimitNumberToCallLoadMore(1);
        xr_bulid_group_friend.setLoadingMoreEnabled(false);
        xr_bulid_group_friend.setPullRefreshEnabled(false);

        ed_search_build_friend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including deleting down to an empty box, which is what
                // restores the full list.
                searchMember(ed_search_build_friend.getText().toString());
            }
        });
    }

    /**
     * An empty query switches the adapter back to showList. Otherwise a friend matches when their
     * showname contains the query or their user_id, as text, equals it exactly; for query "12",
     * showname "A12" and user_id 12 match, while user_id 123 does not.
     */
    private void searchMember(String name) {
        if (name.isEmpty()) {
            buildGroupAdapter.upIsSearch(false);
            buildGroupAdapter.Updata(showList);
            return;
        }
        searchList.clear();
        for (IMFriendsListEntity friend : showList) {
            if (friend.getShowname() != null && friend.getShowname().contains(name)) {
                searchList.add(friend);
            } else {
                if (name.equals("" + friend.getUser_id())) {
                    searchList.add(friend);
                }
            }
        }
        // The search flag is set before the data so the adapter reports positions as searchList
        // indices in OnClick.
        buildGroupAdapter.upIsSearch(true);
        buildGroupAdapter.Updata(searchList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_build_group_back:
                finish();
                break;

            case R.id.tv_search_build_group_cancel:
                // The cancel text opens GroupFaceActivity rather than closing this screen.
                startActivity(new Intent(this, GroupFaceActivity.class));
                break;

            case R.id.button_build_group:
                // Builds a comma-terminated id string from showList, so selections made while
                // searching are included; with ids 5 and 9 selected it becomes "5,9,".
                String select = "";
                if (isadd) {
                    for (IMFriendsListEntity friend : showList) {
                        if (friend.getSelect()) {
                            select += friend.getUser_id() + ",";
                        }
                    }
                    // Nothing is sent when no friend is selected.
                    if (select.length() == 0) {
                        return;
                    }
                    // In invite mode the trailing comma is cut, so "5,9," is posted as "5,9".
                    AddGroup(select.substring(0, select.length() - 1), sessionId);
                } else {
                    for (IMFriendsListEntity friend : showList) {
                        if (friend.getSelect()) {
                            select += friend.getUser_id() + ",";
                        }
                    }
                    if (select.length() == 0) {
                        return;
                    }
                    // In create mode the string is passed with its trailing comma, for example
                    // "5,9,".
                    CreateGroup(select);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the selected members with a group name made of the user's cus_id followed by the
     * Chinese suffix for "group". On status 200 it reads group_id from the data object and opens
     * the chat screen for it with isnew set.
     */
    private void CreateGroup(String select) {
        RequestParams params = new RequestParams("https://test.api.example/tencent/group/createGroup");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("group_name", (String) SharedPreferencesUtils.get("cus_id", "") + "的群");
        params.addBodyParameter("members", select);
        LOG.E("params" + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CreateGroup" + result);
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        // When a GroupChatActivity instance is already referenced through its
                        // static field, its sessionId is pointed at the new group before the new
                        // chat screen starts.
                        if (GroupChatActivity.groupChatActivity != null) {
                            GroupChatActivity.groupChatActivity.sessionId = object.getJSONObject("data").getString("group_id");
                        }
                        startActivity(new Intent(mActivity, GroupChatActivity.class).putExtra("id", object.getJSONObject("data").getString("group_id")).putExtra("isnew", true));
                        finish();
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("CreateGroup异常" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("CreateGroup结束了");

            }
        });
    }

    /**
     * Posts the member ids for the group given by id; a 200 status simply closes this screen, and
     * any other status shows the server's msg.
     */
    private void AddGroup(String select, String id) {
        RequestParams params = new RequestParams("https://test.api.example/tencent/group/addGroup");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("group_id", id);
        params.addBodyParameter("members", select);
        LOG.E("params" + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CreateGroup" + result);
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        finish();
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("CreateGroup异常" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("CreateGroup结束了");

            }
        });
    }

    /**
     * Adapter callback for a checkbox change. In search mode position indexes searchList, so the
     * change is copied to every showList entity with the same user_id; positions past the current
     * list end are ignored.
     */
    @Override
    public void OnClick(int position, boolean ischeck, boolean isSearch) {
        if (isSearch) {
            if (position >= searchList.size()) return;
            searchList.get(position).setSelect(ischeck);
            for (IMFriendsListEntity friend : showList) {
                if (friend.getUser_id() == searchList.get(position).getUser_id()) {
                    friend.setSelect(ischeck);
                }
            }
            // After the adapter refresh the button stays visible only while some entity in
            // showList, not just in the search results, is selected.
            buildGroupAdapter.UpCK(searchList);
            // 判断是否有选中
            for (IMFriendsListEntity friend : showList) {
                if (friend.getSelect()) {
                    button_build_group.setVisibility(View.VISIBLE);
                    return;
                }
            }
            button_build_group.setVisibility(View.GONE);
        } else {
            if (position >= showList.size()) return;
            showList.get(position).setSelect(ischeck);
            buildGroupAdapter.UpCK(showList);
            // A new check always shows the button, while an uncheck hides it only when no other
            // friend in showList is still selected.
            if (ischeck) {
                button_build_group.setVisibility(View.VISIBLE);
            } else {
                for (IMFriendsListEntity friend : showList) {
                    if (friend.getSelect()) {
                        button_build_group.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                button_build_group.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press of a gesture hides the keyboard; every event still goes to super
        // so taps on views keep working.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtil.hideKeyboard(ev, getCurrentFocus(), mActivity);
        }
        return super.dispatchTouchEvent(ev);
    }
}
