/*
 * Hosts the app's four-tab home screen and runs the startup work that follows a stored user id:
 * push alias, group memo caching, instant-messaging login, and then profile, update and new-study
 * checks. The tabs are Chat, Prepare, Study and My, shown in a view pager under a hand-built
 * bottom bar. Control enters at onCreate, which calls Loginbyid and initview. Once login succeeds,
 * Loginbyid's callback fans out into the HTTP requests, and their results land in fields,
 * SharedPreferences entries keyed by the user id, and static flags read by other screens. A group
 * listener turns kick and dismiss events into local chat messages and reloads whichever group
 * screen is open. A nested UpdateManager downloads a newer package and hands it to the system
 * installer.
 */
package com.example.lianpaienglish.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.example.lianpaienglish.Activity.Group.EstablishGroupActivity;
import com.example.lianpaienglish.Activity.Group.GroupActivity;
import com.example.lianpaienglish.Activity.Group.GroupChatActivity;
import com.example.lianpaienglish.Activity.Group.JoinGroupActivity;
import com.example.lianpaienglish.Activity.Group.MySeeGroupActivity;
import com.example.lianpaienglish.Fragment.Chat;
import com.example.lianpaienglish.Fragment.GroupFragment;
import com.example.lianpaienglish.Fragment.My;
import com.example.lianpaienglish.Fragment.Prepare;
import com.example.lianpaienglish.Fragment.Study;
import com.example.lianpaienglish.Modle.HasNewModle;
import com.example.lianpaienglish.Modle.HomeUserModel;
import com.example.lianpaienglish.Modle.InfoModle;
import com.example.lianpaienglish.Modle.LoginByIdModle;
import com.example.lianpaienglish.Modle.UpdataModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.FramegentAdapter;
import com.example.lianpaienglish.Utils.IndexViewPager;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.example.lianpaienglish.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle set in onCreate so fragments and other activities can call back into the live
     * instance, for example to update badges or red dots; it holds the last created instance.
     */
    public static MainActivity mainActivity;
    ProgressDialog dia = null;
    /**
     * Set to true only in the login success callback; nothing in this class reads it back.
     */
    private Boolean islogin = false;
    /**
     * Guards against opening a second update prompt while a download is running; set when the user
     * taps download and cleared in sendradio once the file is complete.
     */
    private boolean isdown = false;
    /**
     * Permission set checked and requested through EasyPermissions in initview, either after the
     * first-run tip is dismissed or straight away on later launches.
     */
    private String[] strings = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INSTALL_PACKAGES};

    /**
     * Label of the last bottom tab tapped; it is written only from onClick, so swiping between
     * pages does not change it.
     */
    public String openMenu = "";

    //腾讯云监听
    V2TIMAdvancedMsgListener chatListener = new V2TIMAdvancedMsgListener() {
        /**
         * 收到新消息
         *
         * @param msg
         */
        public void onRecvNewMessage(V2TIMMessage msg) {
            super.onRecvNewMessage(msg);
        }

        @Override
        public void onRecvMessageRevoked(String msgID) {
            super.onRecvMessageRevoked(msgID);
        }
    };

    /**
     * Registered with the IM SDK in initview; its callbacks compare event members against the
     * stored cus_id, so only events that involve the current user change any UI.
     */
    V2TIMGroupListener v2TIMGroupListener = new V2TIMGroupListener() {
        // When the current user is among the kicked members, a local "you have been removed" text
        // is stored in the group's history as if sent by "admin". After that, the open chat for
        // that group is marked over, and the group list page matching GroupFragment.open is
        // reloaded.
        @Override
        public void onMemberKicked(final String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            super.onMemberKicked(groupID, opUser, memberList);
            for (V2TIMGroupMemberInfo info : memberList) {
                // cus_id is read from SharedPreferences on every member; a user who has no stored
                // id (empty string) matches no member.
                if (info.getUserID().equals(SharedPreferencesUtils.get("cus_id",""))) {
                    final V2TIMMessage textMessage = V2TIMManager.getMessageManager().createTextMessage("你已被移出群聊");
                    // Inserting locally shows the notice in the chat history without sending
                    // anything to other members; the UI refresh only happens in onSuccess, so a
                    // failed insert is just logged.
                    V2TIMManager.getMessageManager().insertGroupMessageToLocalStorage(textMessage, groupID, "admin", new V2TIMValueCallback<V2TIMMessage>() {
                        @Override
                        public void onSuccess(V2TIMMessage v2TIMMessage) {
                            LOG.E("message");
                            // The UI work runs 500 ms later through a Handler created in this
                            // callback; the open chat is updated only if its group id matches this
                            // event.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (GroupChatActivity.groupChatActivity!=null&&GroupChatActivity.groupChatActivity.isSame(groupID)){
                                        GroupChatActivity.groupChatActivity.isOver=true;
                                        GroupChatActivity.groupChatActivity.doRef(textMessage);

                                    }

                                    // GroupFragment.open holds the Chinese label of the visible
                                    // sub-list: recommended, joined groups, created groups or
                                    // browsing history. Only the activity for that label is
                                    // reloaded, and each one is null-checked because it may not
                                    // exist.
                                    if (GroupFragment.groupFragment!=null){
                                        if (GroupFragment.groupFragment.open.equals("推荐")){
                                            if (GroupActivity.groupActivity!=null){
                                                GroupActivity.groupActivity.doReLoad();
                                            }
                                        }else if (GroupFragment.groupFragment.open.equals("加入的群")){
                                            if (JoinGroupActivity.joinGroupActivity!=null){
                                                JoinGroupActivity.joinGroupActivity.doReLoad();
                                            }
                                        }else if (GroupFragment.groupFragment.open.equals("创建的群")){
                                            if (EstablishGroupActivity.establishGroupActivity!=null){
                                                EstablishGroupActivity.establishGroupActivity.doReLoad();
                                            }
                                        }else if (GroupFragment.groupFragment.open.equals("浏览记录")){
                                            if (MySeeGroupActivity.mySeeGroupActivity!=null){
                                                MySeeGroupActivity.mySeeGroupActivity.doReLoad();
                                            }
                                        }
                                    }
                                }
                            },500);
                        }

                        @Override
                        public void onError(int code, String desc) {
                            LOG.E("desc = "+desc);
                        }
                    });
                }
            }
        }

        // Unlike the kick handler, this applies to every member, so no user check is made; it
        // stores a "group dismissed" notice, then follows the same delayed close-and-reload
        // sequence.
        @Override
        public void onGroupDismissed(final String groupID, V2TIMGroupMemberInfo opUser) {
            super.onGroupDismissed(groupID, opUser);
            final V2TIMMessage textMessage = V2TIMManager.getMessageManager().createTextMessage("群聊已解散");
            V2TIMManager.getMessageManager().insertGroupMessageToLocalStorage(textMessage, groupID, "admin", new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage v2TIMMessage) {
                    LOG.E("message");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (GroupChatActivity.groupChatActivity!=null&&GroupChatActivity.groupChatActivity.isSame(groupID)){
                                GroupChatActivity.groupChatActivity.isOver=true;
                                GroupChatActivity.groupChatActivity.doRef(textMessage);

                            }

                            if (GroupFragment.groupFragment!=null){
                                if (GroupFragment.groupFragment.open.equals("推荐")){
                                    if (GroupActivity.groupActivity!=null){
                                        GroupActivity.groupActivity.doReLoad();
                                    }
                                }else if (GroupFragment.groupFragment.open.equals("加入的群")){
                                    if (JoinGroupActivity.joinGroupActivity!=null){
                                        JoinGroupActivity.joinGroupActivity.doReLoad();
                                    }
                                }else if (GroupFragment.groupFragment.open.equals("创建的群")){
                                    if (EstablishGroupActivity.establishGroupActivity!=null){
                                        EstablishGroupActivity.establishGroupActivity.doReLoad();
                                    }
                                }else if (GroupFragment.groupFragment.open.equals("浏览记录")){
                                    if (MySeeGroupActivity.mySeeGroupActivity!=null){
                                        MySeeGroupActivity.mySeeGroupActivity.doReLoad();
                                    }
                                }
                            }
                        }
                    },500);
                }

                @Override
                public void onError(int code, String desc) {
                    LOG.E("desc = "+desc);
                }
            });
            // The toast is shown as soon as the event arrives, before and independent of the local
            // message insert finishing.
            Toast.makeText(getApplicationContext(), "群聊已解散！",Toast.LENGTH_LONG).show();
        }

        // Being invited back clears isOver on the open chat for that group, which reverses what a
        // kick or dismissal set.
        @Override
        public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            super.onMemberInvited(groupID, opUser, memberList);
            for (V2TIMGroupMemberInfo info : memberList) {
                if (info.getUserID().equals(SharedPreferencesUtils.get("cus_id",""))) {
                    if (GroupChatActivity.groupChatActivity!=null&&GroupChatActivity.groupChatActivity.isSame(groupID)){
                        GroupChatActivity.groupChatActivity.isOver=false;

                    }

                }
            }
        }

        // Handles self-joins the same way as invites: if the current user entered the open chat's
        // group, the chat is re-enabled.
        @Override
        public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
            super.onMemberEnter(groupID, memberList);
            for (V2TIMGroupMemberInfo info : memberList) {
                if (info.getUserID().equals(SharedPreferencesUtils.get("cus_id",""))) {
                    if (GroupChatActivity.groupChatActivity!=null&&GroupChatActivity.groupChatActivity.isSame(groupID)){
                        GroupChatActivity.groupChatActivity.isOver=false;
                    }
                }
            }
        }
    };

    /**
     * Request code passed to EasyPermissions, so its result callback can tell this permission
     * request apart from others.
     */
    private static final int REQUESTCODE = 998;
    @ViewInject(R.id.tv_chat_number)
    private TextView tv_chat_number;
    @ViewInject(R.id.rl_chat)
    private RelativeLayout rl_chat;
    @ViewInject(R.id.iv_chat)
    private ImageView iv_chat;
    @ViewInject(R.id.tv_chat)
    private TextView tv_chat;
    @ViewInject(R.id.rl_prepare)
    private RelativeLayout rl_prepare;
    @ViewInject(R.id.iv_prepare)
    private ImageView iv_prepare;
    @ViewInject(R.id.tv_prepare)
    private TextView tv_prepare;
    @ViewInject(R.id.rl_study)
    private RelativeLayout rl_study;
    @ViewInject(R.id.iv_study)
    private ImageView iv_study;
    @ViewInject(R.id.tv_study)
    private TextView tv_study;
    @ViewInject(R.id.rl_my)
    private RelativeLayout rl_my;
    @ViewInject(R.id.iv_my)
    private ImageView iv_my;
    @ViewInject(R.id.tv_my)
    private TextView tv_my;
    @ViewInject(R.id.tv_prepare_red)
    private TextView tv_prepare_red;
    @ViewInject(R.id.tv_study_red)
    private TextView tv_study_red;
    /**
     * Public because other classes switch pages through mainActivity; page indices 0 to 3 follow
     * the fragment order built in initview.
     */
    @ViewInject(R.id.main_viewpager)
    public IndexViewPager main_viewpager;

    private FramegentAdapter fragemtAdapter;
    private List<Fragment> list;
    private Activity mActivity;
    private Gson mGson;
    private AlertDialog dialog;
    private AlertDialog tipdialog;
    private InfoModle IM;
    private LoginByIdModle LM;
    private HomeUserModel homeUserModel;
    private UpdataModle UM;
    /**
     * Keeps the bottom bar in sync when the user swipes pages; only positions 0 to 3 exist, so
     * every real page maps to one setIV call.
     */
    private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:
                    setIV(0);
                    break;
                case 1:
                    setIV(1);
                    break;
                case 2:
                    setIV(2);
                    break;
                case 3:
                    setIV(3);
                    break;
            }
        }
    }

    /**
     * Created lazily when the user accepts an update, because its apkUrl initializer reads UM,
     * which Checkupdate must have filled first.
     */
    private UpdateManager mUpdateManager;

    /**
     * Order matters here: views are injected before anything uses them, the static handle is
     * published, and then push and group setup run if a user id is stored. Login is attempted with
     * the stored token, and only after all of that does initview build the tabs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mainActivity = this;
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        dia = new ProgressDialog(mActivity);
        //极光
        String alias;
        // Alias and group-memo setup need a real user id; with an empty id both are skipped. Login
        // below is still attempted, with empty credentials.
        if ( !SharedPreferencesUtils.get("cus_id", "").equals("")) {
            // Example: cus_id "1024" gives the push alias "a1024"; the sequence number 1 is the
            // JPush request tag.
            alias = "a" + SharedPreferencesUtils.get("cus_id", "");
            GetGroupName();
            JPushInterface.setAlias(this.getApplicationContext(), 1, alias);
        }
        // The login token is stored per user under "signid=" plus the id, so cus_id "1024" reads
        // the key "signid=1024"; a missing token arrives as an empty string.
        Loginbyid((String) SharedPreferencesUtils.get("cus_id", ""), (String) SharedPreferencesUtils.get("signid=" + SharedPreferencesUtils.get("cus_id", ""), ""));
        initview();
    }

    /**
     * Fetches the memo for each group the user belongs to and caches it in SharedPreferences. The
     * key is "group_memo" plus cus_id plus group_id: for example cus_id "12" and group "g5" give
     * "group_memo12g5".
     */
    private void GetGroupName() {
        RequestParams params = new RequestParams("https://test.app.example/tencent/group/getGroupListMemo");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray!=null&&jsonArray.length()>0){
                            // A JSONException on any element jumps to the catch, so entries after
                            // a malformed one are not stored; earlier ones are already saved.
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                if (object.has("group_id")){
                                    String data = "group_memo"+ SharedPreferencesUtils.get("cus_id", "")+ object.getString("group_id");
                                    if (object.has("group_memo")){
                                        SharedPreferencesUtils.put(data, object.getString("group_memo"));
                                        LOG.E("group = "+ object.getString("group_id")+"  memo="+object.getString("group_memo"));
                                    }else {
                                        // Groups with no memo get an explicit empty entry, so
                                        // readers can tell the group was listed even though no
                                        // memo exists.
                                        SharedPreferencesUtils.put(data, "");
                                        LOG.E("group = "+ object.getString("group_id")+"  memo=");
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetGroupName" + "错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetGroupName" + "结束了");
            }
        });
    }

    /**
     * Builds the page adapter and bottom bar. On the first launch for each user it shows a welcome
     * tip, and the permission request only fires when the tip's button is pressed.
     */
    private void initview() {
        // The first-run flag is per user: key "main_showid=" plus cus_id. An empty value means the
        // tip has not been shown for this account yet.
        if (((String) SharedPreferencesUtils.get("main_showid=" + SharedPreferencesUtils.get("cus_id", ""), "")).equals("")) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_tips, null, false);
            tipdialog = new AlertDialog.Builder(mActivity)
                    .setView(view)
                    .create();
            tipdialog.setCanceledOnTouchOutside(false);
            tipdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView dialog_tips_btn = view.findViewById(R.id.dialog_tips_btn);
            TextView dialog_tips_tv = view.findViewById(R.id.dialog_tips_tv);
            dialog_tips_tv.setText("语料还没开始收集，请邀请你的小伙伴一起汉语聊天或自我对话，让我们共同开启英语学习的新征程！");
            dialog_tips_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipdialog.dismiss();
                    // The permission check is repeated inside the click handler because state may
                    // have changed while the tip was open; already granted permissions cause no
                    // prompt.
                    if (!EasyPermissions.hasPermissions(mActivity, strings)) {
                        EasyPermissions.requestPermissions(mActivity, "需要权限", REQUESTCODE, strings);
                    }
                }
            });
            tipdialog.show();
            // The flag is written right after show(), so the tip does not come back on a later
            // launch even if the app is closed before the button is pressed.
            SharedPreferencesUtils.put("main_showid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "ishow");
        } else {
            //权限
            if (!EasyPermissions.hasPermissions(mActivity, strings)) {
                EasyPermissions.requestPermissions(mActivity, "需要权限", REQUESTCODE, strings);
            }
        }

        rl_chat.setOnClickListener(this);
        rl_prepare.setOnClickListener(this);
        rl_study.setOnClickListener(this);
        rl_my.setOnClickListener(this);
        // Fragment order defines page indices: 0 Chat, 1 Prepare, 2 Study, 3 My. The onClick cases
        // and setIV depend on this order, so it must change with them.
        list = new ArrayList<Fragment>();
        list.add(new Chat());
        list.add(new Prepare());
        list.add(new Study());
        list.add(new My());

        //群组事件监听
        V2TIMManager.getInstance().setGroupListener(v2TIMGroupListener);

        fragemtAdapter = new FramegentAdapter(getSupportFragmentManager(), list);
        main_viewpager.setAdapter(fragemtAdapter);
        // A caller can open a given tab by putting its index as a string extra named "int"; for
        // example "2" opens Study without a scroll animation and highlights its icon.
        if (mActivity.getIntent().getStringExtra("int") != null) {
            int s = Integer.parseInt(mActivity.getIntent().getStringExtra("int"));
            main_viewpager.setCurrentItem(s, false);
            setIV(s);
        } else {
            main_viewpager.setCurrentItem(0);
            setIV(0);
        }
        // Swiping is enabled here, and the page listener is added after the first setIV so the
        // initial selection does not run twice through the listener.
        main_viewpager.setScanScroll(true);
        main_viewpager.addOnPageChangeListener(new MyPagerChangeListener());
        dia.dismiss();
    }

    /**
     * Loads the home profile after login and keeps only the receiver flag, stored as
     * "setting_voiceid=" plus cus_id, for other screens to read.
     */
    private void loadInfo() {
        RequestParams params = new RequestParams("https://test.app.example/tencent/getUserHomeInfo");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E(("GetInfo" + result));
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 200) {
                        homeUserModel = mGson.fromJson(result, new TypeToken<HomeUserModel>() {
                        }.getType());

                        // Gson maps the whole response into HomeUserModel; only the status code is
                        // checked first, so getData() is assumed present on status 200.
                        SharedPreferencesUtils.put("setting_voiceid=" + SharedPreferencesUtils.get("cus_id", ""), homeUserModel.getData().isReceiver());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E(("GetInfo" + ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Each tab tap records its label, jumps to the page without animation (the page listener then
     * updates the bar) and calls stopVoice.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_chat:
                openMenu = "聊天";
                main_viewpager.setCurrentItem(0, false);
                stopVoice();
                break;

            case R.id.rl_my:
                openMenu = "我";
                main_viewpager.setCurrentItem(3, false);
                stopVoice();
                break;

            case R.id.rl_prepare:
                openMenu = "准备";
                main_viewpager.setCurrentItem(1, false);
                // The Prepare and Study tips are each shown once per user, keyed "prepare_showid="
                // or "study_showid=" plus cus_id, and marked as shown right after opening.
                if (((String) SharedPreferencesUtils.get("prepare_showid=" + SharedPreferencesUtils.get("cus_id", ""), "")).equals("")) {
                    showTipsDialog();
                    SharedPreferencesUtils.put("prepare_showid=" + SharedPreferencesUtils.get("cus_id", ""), "ishow");
                }
                stopVoice();
                break;

            case R.id.rl_study:
                openMenu = "学习";
                main_viewpager.setCurrentItem(2, false);
                if (((String) SharedPreferencesUtils.get("study_showid=" + SharedPreferencesUtils.get("cus_id", ""), "")).equals("")) {
                    showTipsDialogStudy();
                    SharedPreferencesUtils.put("study_showid=" + SharedPreferencesUtils.get("cus_id", ""), "ishow");
                }
                stopVoice();
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the shared dialog field, so opening this tip replaces the reference to any earlier
     * dialog held there.
     */
    private void showTipsDialog() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_tips, null, false);
        dialog = new AlertDialog.Builder(mActivity)
                .setView(view)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView dialog_tips_btn = view.findViewById(R.id.dialog_tips_btn);
        TextView dialog_tips_tv = view.findViewById(R.id.dialog_tips_tv);
        dialog_tips_tv.setText("请在“聊天”开始语料的收集！");
        dialog_tips_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * True only while the Study tip is open; set in showTipsDialogStudy and cleared by its button,
     * so other code can wait for it to close.
     */
    public boolean isDialogShow = false;
    /**
     * Set to true whenever the Study page is selected in setIV; nothing in this class sets it back
     * to false.
     */
    public boolean needRead = false;

    /**
     * Same dialog pattern as showTipsDialog, but it also raises isDialogShow until the user
     * presses the button. Tapping outside does not close it.
     */
    private void showTipsDialogStudy() {
        isDialogShow = true;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_tips, null, false);
        dialog = new AlertDialog.Builder(mActivity)
                .setView(view)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView dialog_tips_btn = view.findViewById(R.id.dialog_tips_btn);
        TextView dialog_tips_tv = view.findViewById(R.id.dialog_tips_tv);
        dialog_tips_tv.setText("连派口语的学习内容需要符合学习者的思维，请先从“聊天”和“准备”开始语料的收集，纳入句子库后，将开始英语学习的推送！");
        dialog_tips_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDialogShow = false;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Logs in to the IM SDK, then chains the post-login work. getUnreadMessage, loadInfo,
     * Checkupdate, CheckStudyHasnew and updataLoginTime all start only after success, so none of
     * them runs when login fails.
     */
    private void Loginbyid(final String cus_id, final String yx_token) {

        // The token itself is never logged; only whether it is empty.
        LOG.E("token=" + (yx_token == null || yx_token.isEmpty() ? "empty" : "***"));
        V2TIMManager.getInstance().login(cus_id, yx_token, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                LOG.E("v2TIMConversationResult error = " + desc);
            }

            @Override
            public void onSuccess() {
                getUnreadMessage();
                loadInfo();
                islogin = true;
                LOG.E("v2TIMConversationResult success");
                Checkupdate();
                CheckStudyHasnew();
                updataLoginTime();
                // If the Chat fragment already exists, its paging is reset to the first page and
                // it reloads, because it may have loaded before the session was ready.
                if (Chat.chat != null) {
                    Chat.chat.next = 0;
                    Chat.chat.isFinish = false;
                    Chat.chat.refresh();
                }
            }
        });
    }

    /**
     * Tells the server the user just logged in; the response body is ignored and failures are only
     * logged.
     */
    private void updataLoginTime() {
        RequestParams params = new RequestParams("https://test.app.example/tencent/login/updateLoginTime");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("updataLoginTime" + "错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Compares the server's version code with the installed one. A newer server build opens the
     * update prompt unless a download is already running.
     */
    private void Checkupdate() {
        RequestParams params = new RequestParams("https://test.app.example/checkUpdate");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        UM = mGson.fromJson(result, new TypeToken<UpdataModle>() {
                        }.getType());
                        // Example: server versionCode 12 and installed 11 means an update is
                        // offered; an equal or lower value does nothing.
                        if (UM.getData().getVersionCode() > AppUtil.getVersionCode(getApplicationContext())) {
                            if (!isdown) {
                                Updata();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Resets all four tab icons and labels to the unselected look, then highlights the one at
     * index and refreshes that page's content. An index outside 0 to 3 leaves every tab unselected
     * and refreshes nothing.
     */
    public void setIV(int index) {
        iv_chat.setBackgroundResource(R.mipmap.chat_icon_no);
        tv_chat.setTextColor(Color.parseColor("#FF333333"));
        iv_my.setBackgroundResource(R.mipmap.my_icon_no);
        tv_my.setTextColor(Color.parseColor("#FF333333"));
        iv_prepare.setBackgroundResource(R.mipmap.prepare_icon_no);
        tv_prepare.setTextColor(Color.parseColor("#FF333333"));
        iv_study.setBackgroundResource(R.mipmap.study_icon_no);
        tv_study.setTextColor(Color.parseColor("#FF333333"));
        // Example: index 1 sets the prepare "yes" icon and the dark red text color, while the
        // other three stay grey.
        switch (index) {
            case 0:
                iv_chat.setBackgroundResource(R.mipmap.chat_icon_yes);
                tv_chat.setTextColor(Color.parseColor("#FF8F221B"));
                break;
            case 1:
                iv_prepare.setBackgroundResource(R.mipmap.prepare_icon_yes);
                tv_prepare.setTextColor(Color.parseColor("#FF8F221B"));
                break;
            case 2:
                iv_study.setBackgroundResource(R.mipmap.study_icon_yes);
                tv_study.setTextColor(Color.parseColor("#FF8F221B"));
                break;
            case 3:
                iv_my.setBackgroundResource(R.mipmap.my_icon_yes);
                tv_my.setTextColor(Color.parseColor("#FF8F221B"));
                break;
        }
        // Each tab refreshes its own data on selection; Chat's home messages are also refreshed
        // when Prepare or My opens. Every fragment is null-checked because it may not have been
        // created yet.
        switch (index) {
            case 0:
                if (Chat.chat != null) {
                    Chat.chat.GetHomeMessage();
                }
                break;
            case 1:
                if (Chat.chat != null) {
                    Chat.chat.GetHomeMessage();
                }
                if (Prepare.prepare != null) {
                    Prepare.prepare.doRefresh();
                }
                break;
            case 2:
                needRead = true;
                if (Study.study != null) {
                    Study.study.doRefresh();
                }
                break;
            case 3:
                if (Chat.chat != null) {
                    Chat.chat.GetHomeMessage();
                }
                if (My.my != null) {
                    My.my.onResume();
                }
                break;
        }

    }

    public HasNewModle HNM;

    /**
     * Shows the update prompt; accepting creates the UpdateManager, and cancelling only closes the
     * prompt, so the next successful Checkupdate offers it again.
     */
    private void Updata() {

        View view = LayoutInflater.from(mActivity).inflate(R.layout.updata_dialog, null, false);
        dialog = new AlertDialog.Builder(mActivity)
                .setView(view)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_download = view.findViewById(R.id.tv_download);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // isdown is raised before the download starts, so a Checkupdate that arrives
                // during the download does not open a second prompt.
                isdown = true;
                mUpdateManager = new UpdateManager(mActivity);
                mUpdateManager.showDownloadDialog();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Downloads the package named in UM to external storage on a worker thread, shows progress in
     * a non-cancellable dialog, and opens the system installer once the file is complete. UM must
     * be set before construction because apkUrl reads it in its field initializer.
     */
    public class UpdateManager {
        /* 下载中 */
        private static final int DOWNLOADING = 1;
        /* 下载结束 */
        private static final int DOWNLOADED = 2;
        /* 下载失败 */
        private static final int DOWNLOAD_FAILED = 3;
        /* 下载保存路径 */
        private String apkUrl = UM.getData().getDownload_url();
        /**
         * The file goes to a fixed name in the Download folder of external storage, so each
         * download overwrites the previous file.
         */
        private final String savePath = Environment.getExternalStorageDirectory() + "/Download/";
        private final String saveFileName = savePath + "lianpai.apk";
        /* 进度条与通知ui刷新的handler和msg常量 */
        private ProgressBar mProgress;
        private int progress;
        private Context mContext;
        /* 是否取消更新 */
        private boolean cancelFlag = false;

        /**
         * Always true here, so the progress dialog gets no cancel button and the user cannot leave
         * it.
         */
        private boolean forceUpdate = true;

        public UpdateManager(Context context) {
            this.mContext = context;
        }

        private AlertDialog alertDialog1;
        private AlertDialog alertDialog2;

        /**
         * 显示软件下载对话框
         */
        public void showDownloadDialog() {
            // 构造软件下载对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("正在更新");
            // 给下载对话框增加进度条
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = inflater.inflate(R.layout.softupdate_progress, null);
            mProgress = v.findViewById(R.id.update_progress);
            builder.setView(v);
            // The cancel button is added only when forceUpdate is false.
            if (!forceUpdate) {
                // 取消更新
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 设置取消状态
                        dialog.dismiss();
                        cancelFlag = false;
                    }
                });
            }
            // setCancelable(false) also blocks the back key, so the dialog closes only when
            // DOWNLOADED arrives.
            alertDialog2 = builder.create();
            alertDialog2.setCancelable(false);
            alertDialog2.show();
            // 下载文件
            downloadAPK();
        }

        /**
         * Created inside UpdateManager, which is built in a click handler on the main thread, so
         * this Handler runs on the main looper. The worker thread posts to it instead of touching
         * views itself.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWNLOADING:
                        // 设置进度条位置
                        mProgress.setProgress(progress);
                        break;
                    case DOWNLOADED:
                        // 安装文件
                        if (alertDialog2 != null) {
                            alertDialog2.dismiss();
                        }
                        // The MD5 of the saved file is only logged before the broadcast and
                        // install step.
                        String Md5 = AppUtil.getFileMD5(saveFileName);
                        LOG.E("MD5" + Md5);
                        sendradio();
                        break;
                    case DOWNLOAD_FAILED:
                        AppUtil.myToast("网络连接断开，请检查网络");
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * 下载apk文件
         */
        public void downloadAPK() {
            // Streams the response into the file in 1 KB chunks and posts a progress message after
            // every read; reaching end of stream posts DOWNLOADED, and any exception posts
            // DOWNLOAD_FAILED.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(apkUrl);
                        // 创建连接
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        // 获取文件大小
                        int length = conn.getContentLength();
                        // 创建输入流
                        InputStream is = conn.getInputStream();

                        File file = new File(savePath);
                        // 判断文件目录是否存在
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        // FileOutputStream creates or truncates the target, so a leftover file
                        // from an earlier run is replaced.
                        File apkFile = new File(saveFileName);
                        FileOutputStream fos = new FileOutputStream(apkFile);
                        int count = 0;
                        // 缓存
                        byte buf[] = new byte[1024];
                        // 写入到文件中
                        do {
                            int numread = is.read(buf);
                            // Progress is a whole percentage of the content length: with length
                            // 4096, three full reads give 3072, and 3072/4096 × 100 = 75.
                            count += numread;
                            // 计算进度条位置
                            progress = (int) (((float) count / length) * 100);
                            // 更新进度
                            mHandler.sendEmptyMessage(DOWNLOADING);
                            // InputStream.read returns -1 at end of stream, which ends the loop
                            // with DOWNLOADED; the streams are closed after the loop exits.
                            if (numread <= 0) {
                                // 下载完成
                                mHandler.sendEmptyMessage(DOWNLOADED);
                                break;
                            }
                            // 写入文件
                            fos.write(buf, 0, numread);
                        } while (!cancelFlag);
                        fos.close();
                        is.close();
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                        e.printStackTrace();
                    }

                }
            }).start();
        }

        /**
         * Broadcasts the downloaded file path under a custom action for any interested receiver,
         * clears isdown so later checks can prompt again, and then starts installation.
         */
        private void sendradio() {
            Intent setting_intent = new Intent();
            setting_intent.setAction("com.android.listen.apk.update");
            setting_intent.putExtra("apkpath", saveFileName);
            mContext.sendBroadcast(setting_intent);

            isdown = false;
            installAPK();
        }

        /**
         * Returns quietly when the file is missing; otherwise it asks the system to open the file
         * as an Android package archive.
         */
        public void installAPK() {
            File apkFile = new File(saveFileName);
            if (!apkFile.exists()) {
                return;
            }
            // 通过Intent安装APK文件
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(mContext, "com.example.lianpaienglish.fileProvider", apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            mContext.startActivity(intent);
        }
    }

    private void getUnreadMessage() {
    }

    private void stopVoice() {
    }

    /**
     * Records the default launcher's package once under "dev_name". If no default launcher is set,
     * the resolver reports "android" and an empty name is stored; because the check is for an
     * empty value, it is attempted again on the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String pkgname = "";
        if (((String) SharedPreferencesUtils.get("dev_name", "")).equals("")) {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            final ResolveInfo res = getApplicationContext().getPackageManager().resolveActivity(intent, 0);
            if (res.activityInfo.packageName.equals("android")) {
            } else {
                LOG.E("res.activityInfo.packageName = " + res.activityInfo.packageName);
                pkgname = res.activityInfo.packageName;
            }
            SharedPreferencesUtils.put("dev_name", pkgname);
        }
    }


    /**
     * Updates the Chat tab's unread number from the per-user count stored as text under
     * "unread_id" plus cus_id, with "0" when absent.
     */
    public void getUnread() {
        getUnreadMessage();
        String count = (String) SharedPreferencesUtils.get("unread_id" + SharedPreferencesUtils.get("cus_id", ""), "0");
        // A zero count clears every push and system notification for the app, sets the launcher
        // badge to 0 and hides the number.
        if (count.equals("0")) {
            JPushInterface.clearAllNotifications(getApplicationContext());
            JPushInterface.clearLocalNotifications(getApplicationContext());
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
            setBadge(Integer.valueOf(count));
            tv_chat_number.setVisibility(View.GONE);
        } else {
            tv_chat_number.setVisibility(View.VISIBLE);
            // Counts above 99 are capped for display: "150" shows "99+", while "7" shows "7". The
            // full value is still sent to setBadge.
            if (Integer.valueOf(count) > 99) {
                tv_chat_number.setText("99+");
            } else {
                tv_chat_number.setText(Integer.valueOf(count) + "");
            }
            setBadge(Integer.valueOf(count));
        }
    }

    /**
     * Finds the default launcher the same way onResume does and picks a badge method for it. The
     * first named launcher and any other launcher use the JPush badge call. The second named
     * launcher gets the count through a reflected notification field, or through a broadcast if
     * that fails.
     */
    public void setBadge(long count) {
        String c = String.valueOf(count);
        String curLauncherPackageName = "";
        final Context context = getApplicationContext();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        if (res.activityInfo.packageName.equals("android")) {
        } else {
            LOG.E("res.activityInfo.packageName = " + res.activityInfo.packageName);
            curLauncherPackageName = res.activityInfo.packageName;
        }
        // An empty package name (no default launcher) falls through to the final else branch and
        // its JPush call.
        if (curLauncherPackageName.equals("com.huawei.android.launcher")) {
            JPushInterface.setBadgeNumber(getApplicationContext(), Integer.valueOf(String.valueOf(count)));
        } else if (curLauncherPackageName.equals("com.miui.home")) {
            try {
                // Reflection is used because this notification class exists only on that vendor's
                // system builds; on other builds the lookup throws and the catch path runs.
                Object miuiNotification = Class.forName("android.app.MiuiNotification").newInstance();
                Field field = miuiNotification.getClass().getDeclaredField("messageCount");
                field.setAccessible(true);
                // A count of 0 is sent as an empty string, which clears the badge instead of
                // showing "0"; the broadcast fallback below does the same.
                field.set(miuiNotification, c.equals("0") ? "" : c); // 设置信息数
            } catch (Exception e) {
                e.printStackTrace();
                // 反射失败时改用广播设置角标
                Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
                // The component name is built from this app's package plus "/.MainActivity", so
                // the broadcast names this activity as the badge owner.
                localIntent.putExtra("android.intent.extra.update_application_component_name", getApplicationContext().getPackageName() + "/.MainActivity");
                localIntent.putExtra("android.intent.extra.update_application_message_text", c.equals("0") ? "" : c);
                getApplicationContext().sendBroadcast(localIntent);
            }
        } else {
            JPushInterface.setBadgeNumber(getApplicationContext(), Integer.valueOf(String.valueOf(count)));
        }
    }

    /**
     * The null check allows calls from other screens before view injection has run, or when the
     * view is missing.
     */
    public void setStudyRed(boolean isshow) {
        if (tv_study_red != null)
            tv_study_red.setVisibility(isshow ? View.VISIBLE : View.GONE);
    }

    public void setPrepare(boolean isshow) {
        if (tv_prepare_red != null)
            tv_prepare_red.setVisibility(isshow ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks the server whether new study, review or test content exists and shows the Study red dot
     * when any of them does. The matching AppUtil flag is set to 1 for other screens to read.
     */
    public void CheckStudyHasnew() {
        RequestParams params = new RequestParams("https://test.app.example/study/checkStudyHasNew");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        LOG.E(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E(("CheckStudyHasnew" + result));
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        HNM = mGson.fromJson(result, new TypeToken<HasNewModle>() {
                        }.getType());
                        // Each flag is only ever raised here: a false answer neither hides the red
                        // dot nor resets the AppUtil value left from an earlier check.
                        if (HNM.getData().isHasNewStudy()) {
                            setStudyRed(true);
                            AppUtil.NewStudy = 1;
                        }
                        if (HNM.getData().isHasNewReview()) {
                            setStudyRed(true);
                            AppUtil.NewReview = 1;
                        }
                        if (HNM.getData().isHasNewTest()) {
                            setStudyRed(true);
                            AppUtil.NewTest = 1;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

}
