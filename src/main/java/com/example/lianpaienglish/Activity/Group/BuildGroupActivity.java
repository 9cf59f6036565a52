/*
 * Lets the user tick friends from a list and either create a new group with them or, when started
 * with the "add" extra, invite them to the existing group whose id comes in the "id" extra.
 * getFriendList loads the friend list once and turns each entry into an unselected
 * IMFriendsListEntity in showList. Typing filters showList into searchList. Both lists hold the
 * same entity objects, so ticks made while filtering stay on the full list. The adapter reports
 * ticks through OnClick, which shows or hides the build button, and that button gathers the ticked
 * user ids for CreateGroup or AddGroup.
 */
package com.example.lianpaienglish.Activity.Group;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

import pub.devrel.easypermissions.EasyPermissions;

@ContentView(R.layout.build_group_activity)
public class BuildGroupActivity extends Activity implements View.OnClickListener, BuildGroupAdapter.MyLisListen {

    private boolean isLoadMore = false;
    private int pagenum = 1;
    private Activity mActivity;
    @ViewInject(R.id.xr_bulid_group_friend)
    private XRecyclerView xr_bulid_group_friend;
    private BuildGroupAdapter buildGroupAdapter;
    @ViewInject(R.id.rl_build_group_back)
    private RelativeLayout rl_build_group_back;
    @ViewInject(R.id.tv_search_build_group_cancel)
    private TextView tv_search_build_group_cancel;
    private Gson mGson;
    /**
     * Last parsed friend-list response; its entries are copied into showList.
     */
    private IMFriendsFromGroup GDM;
    /**
     * Raw entries of the last response, kept alongside the converted showList.
     */
    private List<IMFriendsFromGroup.IMFriends> friendlist = new ArrayList<>();
    private List<IMFriendsFromGroup.IMFriends> searchlist = new ArrayList<>();
    @ViewInject(R.id.button_build_group)
    private Button button_build_group;
    private List<Boolean> booleanList = new ArrayList<>();
    private List<String> idlist = new ArrayList<>();
    private final static int REQUESTCODE = 998;// 权限请求码
    /**
     * True when started in invite mode. It chooses AddGroup over CreateGroup and changes the
     * request type in getFriendList.
     */
    private boolean isadd = false;
    /**
     * Group id in invite mode. It stays empty when creating a group, and getFriendList sends an
     * empty value as "0".
     */
    private String sessionId = "";
    @ViewInject(R.id.ed_search_build_friend)
    private EditText ed_search_build_friend;
    /**
     * Full converted list and the current filter result. Selection lives on the entities, which
     * both lists share.
     */
    private List<IMFriendsListEntity> showList = new ArrayList<>();
    private List<IMFriendsListEntity> searchList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        // The extras are read before initview and getFriendList because the button label and the
        // request parameters depend on the mode.
        isadd = mActivity.getIntent().getBooleanExtra("add", false);
        if (isadd) {
            sessionId = mActivity.getIntent().getStringExtra("id");
            button_build_group.setText("邀请入群");
        }
        initview();
        getFriendList();
    }

    private void getFriendList() {
        RequestParams params = new RequestParams("https://api.example/tencent/group/getFriendListForGroup");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        // Invite mode sends type "1" with the real group id; create mode sends type "0" with group
        // id "0".
        params.addBodyParameter("group_id", sessionId.equals("") ? "0" : sessionId);
        params.addBodyParameter("type", isadd ? "1" : "0");
        LOG.E("params" + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CreateGroup" + result);
                try {
                    JSONObject oj = new JSONObject(result);
                    if (oj.getInt("status") == 200) {
                        GDM = mGson.fromJson(result, new TypeToken<IMFriendsFromGroup>() {
                        }.getType());
                        // A fresh list replaces showList, so every entry starts unselected after
                        // each load. The adapter was built with the earlier empty list and only
                        // sees this one through Updata.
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
                        AppUtil.myToast(oj.getString("msg"));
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
            public void onCancelled(Callback.CancelledException cex) {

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
        buildGroupAdapter = new BuildGroupAdapter(mActivity, showList, this);
        xr_bulid_group_friend.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_bulid_group_friend.addItemDecoration(new SpaceItemDecoration(0, 0, 0, AppUtil.dp2px(1)));
        xr_bulid_group_friend.setAdapter(buildGroupAdapter);
        xr_bulid_group_friend.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_bulid_group_friend.setLimitNumberToCallLoadMore(1);
        // Load-more and pull-to-refresh are both off, so the list comes only from the single
        // getFriendList request.
        xr_bulid_group_friend.setLoadingMoreEnabled(false);
        xr_bulid_group_friend.setPullRefreshEnabled(false);
        ed_search_build_friend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-filters on every edit using the whole current text, not just the changed
                // part.
                searchMember(ed_search_build_friend.getText().toString());
            }
        });
    }

    private void searchMember(String seachKey) {
        // An empty key leaves search mode and restores the full list, keeping any ticks made while
        // filtering.
        if (seachKey.isEmpty()) {
            buildGroupAdapter.upIsSearch(false);
            buildGroupAdapter.Updata(showList);
            return;
        }

        // searchList is rebuilt from scratch each time. It holds the same entity objects as
        // showList rather than copies.
        searchList.clear();
        for (IMFriendsListEntity s : showList) {
            // 先按昵称匹配，未命中再按用户 id 匹配
            if (s.getShowname() != null && s.getShowname().contains(seachKey)) {
                searchList.add(s);
                continue;
            }
            // The name test is a case-sensitive substring match, while the id test is exact on the
            // decimal form. For example, key "12" matches user id 12 but not 123, unless the name
            // also contains "12".
            if (seachKey.equals("" + s.getUser_id())) {
                searchList.add(s);
            }
        }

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
                // Opening GroupFaceActivity requires every permission in strings. If any is
                // missing they are requested under REQUESTCODE, and nothing opens on this click.
                if (!EasyPermissions.hasPermissions(mActivity, strings)) {
                    EasyPermissions.requestPermissions(mActivity, "需要权限", REQUESTCODE, strings);
                    return;
                }
                startActivity(new Intent(this, GroupFaceActivity.class));
                break;
            case R.id.button_build_group:
                // Ticked ids are gathered from showList, so ticks made in search mode count too.
                // With nothing ticked the click does nothing.
                String text = "";
                if (isadd) {
                    for(IMFriendsListEntity m : showList){
                        if(m.getSelect()){
                            text += m.getUser_id() + ",";
                        }
                    }
                    if (text.length() == 0){
                        break;
                    }
                    // Invite mode drops the trailing comma: ticking 5 and 9 builds "5,9," and
                    // sends "5,9".
                    AddGroup(text.substring(0, text.length() - 1), sessionId);
                } else {
                    for(IMFriendsListEntity m : showList){
                        if(m.getSelect()){
                            text += m.getUser_id() + ",";
                        }
                    }
                    if (text.length() == 0){
                        break;
                    }
                    // Create mode passes the joined ids with their trailing comma, for example
                    // "5,9,".
                    CreateGroup(text);
                }
                break;
        }
    }

    private void CreateGroup(String ids) {
        // The button stays unclickable until onFinished, so repeated taps cannot send a second
        // create request while one is pending.
        button_build_group.setClickable(false);
        RequestParams params = new RequestParams("https://api.example/tencent/group/createGroup");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        // The group name is the stored cus_id followed by a fixed suffix.
        params.addBodyParameter("group_name", (String) SharedPreferencesUtils.get("cus_id", "") + "的群");
        params.addBodyParameter("members", ids);
        LOG.E("params" + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CreateGroup" + result);
                try {
                    JSONObject oj = new JSONObject(result);
                    if (oj.getInt("status") == 200) {
                        // If a GroupChatActivity instance is held in its static field, its
                        // sessionId is set to the new group first. The chat screen is then started
                        // with the new id and the isnew flag, and this screen closes.
                        if (GroupChatActivity.groupChatActivity != null) {
                            GroupChatActivity.groupChatActivity.sessionId = oj.getJSONObject("data").getString("group_id");
                        }
                        startActivity(new Intent(mActivity, GroupChatActivity.class).putExtra("id", oj.getJSONObject("data").getString("group_id")).putExtra("isnew", true));
                        finish();
                    } else {
                        AppUtil.myToast(oj.getString("msg"));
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("CreateGroup结束了");
                // Re-enabled after success or error alike.
                button_build_group.setClickable(true);
            }
        });
    }

    private void AddGroup(String ids, String account) {
        RequestParams params = new RequestParams("https://api.example/tencent/group/addGroup");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        // account is the sessionId taken from the intent extra.
        params.addBodyParameter("group_id", account);
        params.addBodyParameter("members", ids);

        LOG.E("params" + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CreateGroup" + result);
                try {
                    JSONObject oj = new JSONObject(result);
                    if (oj.getInt("status") == 200) {
                        // On success the screen simply closes back to the caller.
                        finish();
                    } else {
                        AppUtil.myToast(oj.getString("msg"));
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("CreateGroup结束了");
            }
        });
    }

    /**
     * Permissions checked before opening GroupFaceActivity. As an instance field it is set at
     * construction, before any click.
     */
    private String[] strings = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NOTIFICATION_POLICY};

    /**
     * Adapter callback: i indexes the list currently shown, which is searchList when is_search is
     * true and showList otherwise. An out-of-range index is ignored.
     */
    @Override
    public void OnClick(int i, boolean isSelect, boolean is_search) {
        if (is_search) {
            if (i >= searchList.size()) {
                return;
            }
            searchList.get(i).setSelect(isSelect);
            // Setting the entity already marks it in showList because the object is shared. The
            // loop also marks any other showList entry with the same user id.
            int uid = searchList.get(i).getUser_id();
            for(IMFriendsListEntity m : showList){
                if(m.getUser_id() == uid){
                    m.setSelect(isSelect);
                }
            }

            // searchList is pushed again so the adapter redraws the tick. The button is then shown
            // if any entry in showList is still ticked.
            buildGroupAdapter.Updata(searchList);
            for(IMFriendsListEntity m : showList){
                if(m.getSelect()){
                    button_build_group.setVisibility(View.VISIBLE);
                    return;
                }
            }
        } else {
            if (i >= showList.size()) {
                return;
            }
            showList.get(i).setSelect(isSelect);

            // A new tick always shows the button, so the scan below is only needed when unticking.
            if(isSelect){
                button_build_group.setVisibility(View.VISIBLE);
                return;
            }

            for(IMFriendsListEntity m : showList){
                if(m.getSelect()){
                    button_build_group.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // Reached only when no entry in showList is ticked.
            button_build_group.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is passed to hideKeyboard. The event still goes through normal
        // dispatch, so list taps and typing keep working.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtil.hideKeyboard(ev, getCurrentFocus(), mActivity);// 点空白隐藏软键盘
        }
        return super.dispatchTouchEvent(ev);
    }
}
