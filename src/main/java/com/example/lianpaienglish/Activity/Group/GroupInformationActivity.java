/*
 * Shows a group's profile and lets the user copy its number, read or edit its introduction, and
 * join or enter the group. onCreate reads the group id from the intent extra "id", starts
 * QueryGroupDetail, then wires the click listeners. The server response fills the views and sets
 * GDM and isMember, which onClick, showtip and joinGroup then read, so until GDM is set every
 * click except back is ignored. Joining goes through JoinGroupSettingActivity when the group needs
 * a question answered, or else posts joinGroup directly, which on success opens GroupChatActivity
 * and closes this page.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.lianpaienglish.Fragment.GroupFragment;
import com.example.lianpaienglish.Modle.GroupDetailModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 群资料页面
 * */
@ContentView(R.layout.group_information_activity)
public class GroupInformationActivity extends Activity implements View.OnClickListener {
    /**1.初始化控件*/
    @ViewInject(R.id.ll_group_information_back) private LinearLayout ll_group_information_back;
    @ViewInject(R.id.ll_copy_group_id) private LinearLayout ll_copy_group_id;
    @ViewInject(R.id.iv_group_informattion_head)private ImageView iv_group_informattion_head;
    @ViewInject(R.id.tv_group_informattion_name)private TextView tv_group_informattion_name;
    @ViewInject(R.id.tv_group_informattion_id)private TextView tv_group_informattion_id;
    @ViewInject(R.id.tv_group_informattion_introduce)private TextView tv_group_informattion_introduce;
    @ViewInject(R.id.tag_group_label)private TagFlowLayout tag_group_label;
    @ViewInject(R.id.button_group_information_join)private Button button_group_information_join;
    @ViewInject(R.id.tv_member_size)private TextView tv_member_size;
    @ViewInject(R.id.iv_group_admin_head)private ImageView iv_group_admin_head;
    private Activity mActivity;
    private Gson mGson;
    @ViewInject(R.id.tv_group_admin_number)private TextView tv_group_admin_number;
    @ViewInject(R.id.rl_2)private RelativeLayout rl_2;
    /**
     * Parsed group detail; stays null until QueryGroupDetail gets a status 200 response, and the
     * copy, join and introduction clicks all read it.
     */
    private GroupDetailModle GDM;
    /**
     * Holds whichever of the copy notice or the join confirmation was created last; the timer and
     * the dialog buttons dismiss through this field.
     */
    private AlertDialog dialog;
    /**
     * Set to the live instance in onCreate so other classes can reach this page through a static
     * reference.
     */
    public static GroupInformationActivity groupInformationActivity;
    /**
     * Group id from the launching intent; sent to the server and passed on to the introduction,
     * verification and chat screens.
     */
    public String sessionId = "";
    /**
     * Becomes true when the stored cus_id matches a member id in the response; showtip then opens
     * the chat instead of the join dialog.
     */
    private boolean isMember = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything else here: it sets the content view from @ContentView and fills
        // the @ViewInject fields that the code below uses.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        groupInformationActivity = this;
        /**1.全屏*/
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        // A missing extra leaves sessionId null, and that null is sent as group_id and passed to
        // later screens.
        sessionId = mActivity.getIntent().getStringExtra("id");
        /**2.获取群信息*/
        QueryGroupDetail(sessionId);
        /**3.初始化*/
        initview();
    }
    /**
     * 初始化
     */
    private void initview() {
        // Listeners are set after the request is started, so taps can arrive before the response;
        // the guard at the top of onClick covers that.
        ll_group_information_back.setOnClickListener(this);
        ll_copy_group_id.setOnClickListener(this);
        button_group_information_join.setOnClickListener(this);
        rl_2.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Only back works before the detail has loaded, since every other branch dereferences GDM.
        if (GDM == null && v.getId() != R.id.ll_group_information_back) {
            /**群信息未加载*/
            return;
        }
        switch (v.getId()){
            case R.id.ll_group_information_back:
                finish();
                break;
            // Copies the group id as plain text through the legacy clipboard call, then shows a
            // notice that closes itself after two seconds.
            case R.id.ll_copy_group_id:
                /**1.获得系统的剪切板*/
                ClipboardManager c = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                /**2.往剪切板放数据*/
                c.setText("" + GDM.getData().getGroup_id());
                ShowCopyDialog("复制成功");
                break;
            case R.id.button_group_information_join:
                // The group name becomes the confirmation title; members skip the dialog inside
                // showtip and go straight to the chat.
                showtip(GDM.getData().getGroup_name());
                break;
            case R.id.rl_2:
                /**点击群介绍*/
                String id = (String) SharedPreferencesUtils.get("cus_id", "");
                // The owner check compares the stored cus_id with the owner id turned into text,
                // so a stored "15" matches owner id 15; only the owner opens the introduction
                // screen with master set to true, which enables editing there.
                if (id.equals(""+GDM.getData().getGroup_owner_id())){
                    /**群主，可编辑*/
                    startActivity(new Intent(mActivity,GroupIntroduceActivity.class)
                            .putExtra("id",sessionId)
                            .putExtra("content",GDM.getData().getGroup_introduce())
                            .putExtra("master",true));
                }else {
                    /**群员，不可编辑*/
                    startActivity(new Intent(mActivity,GroupIntroduceActivity.class)
                            .putExtra("id",sessionId)
                            .putExtra("content",GDM.getData().getGroup_introduce())
                            .putExtra("master",false));
                }

                break;

        }
    }

    /**
     * 请求群信息
     */
    private void QueryGroupDetail(String tid) {
        /**1.请求服务器*/
        RequestParams params = new RequestParams("https://test.app-server.example/tencent/group/queryGroupDetail");
        // The user id comes from shared preferences and defaults to an empty string when nothing
        // is stored.
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("group_id",tid);
        LOG.E("params" + params);
        // Asynchronous post; the page shows no group data until onSuccess parses a status 200
        // reply.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("QueryGroupDetail"+result);
                try {
                    /**1.判断状态*/
                    JSONObject object = new JSONObject(result);
                    // Any status other than 200 shows the server message. Only 404 also refreshes
                    // a list screen and closes this page; other statuses leave the page open with
                    // GDM null.
                    if (object.getInt("status") != 200){
                        AppUtil.myToast(object.getString("msg"));
                        if (object.getInt("status") == 404){
                            // The open label on GroupFragment picks which list screen to reload,
                            // so the group that returned 404 can drop out of the list the user
                            // came from. Each screen is reloaded only if its static instance is
                            // not null.
                            if (GroupFragment.groupFragment!=null){
                                if (GroupFragment.groupFragment.open.equals("推荐")) {
                                    if (GroupActivity.groupActivity != null) {
                                        GroupActivity.groupActivity.doReLoad();
                                    }
                                } else if (GroupFragment.groupFragment.open.equals("加入的群")) {
                                    if (JoinGroupActivity.joinGroupActivity != null) {
                                        JoinGroupActivity.joinGroupActivity.doReLoad();
                                    }
                                } else if (GroupFragment.groupFragment.open.equals("创建的群")) {
                                    if (EstablishGroupActivity.establishGroupActivity != null) {
                                        EstablishGroupActivity.establishGroupActivity.doReLoad();
                                    }
                                } else if (GroupFragment.groupFragment.open.equals("浏览记录")) {
                                    if (MySeeGroupActivity.mySeeGroupActivity != null) {
                                        MySeeGroupActivity.mySeeGroupActivity.doReLoad();
                                    }
                                }
                            }
                            // Closes the page for a 404 even when no list screen was reloaded.
                            finish();
                        }
                    }else {
                        /**2.数据渲染*/
                        GDM = mGson.fromJson(result, new TypeToken<GroupDetailModle>() {}.getType());
                        /**赋值*/
                        tv_group_informattion_name.setText(GDM.getData().getGroup_name());
                        tv_group_informattion_id.setText("群号："+GDM.getData().getGroup_id());
                        tv_group_informattion_introduce.setText(GDM.getData().getGroup_introduce());
                        /**遍历成员数据，找出群主，并判断自己是否在群里*/
                        for (GroupDetailModle.DataBean.Members members:GDM.getData().getMembers()){
                            // Every member is scanned. The owner's icon fills the admin avatar,
                            // falling back to the bundled default avatar when the icon is null or
                            // empty.
                            if (members.isOwner()){
                                /**如果是群主*/
                                if (members.getMember_icon()!=null&&!members.getMember_icon().equals("")){
                                    Picasso.with(mActivity).load("https://test.app-server.example/img/"+members.getMember_icon()).fit().transform(new CircleTransform()).into(iv_group_admin_head);
                                }else {
                                    Picasso.with(mActivity).load(R.mipmap.default_avatar_icon).fit().transform(new CircleTransform()).into(iv_group_admin_head);
                                }
                            }
                            String id = (String) SharedPreferencesUtils.get("cus_id", "");
                            // Membership needs an exact string match between the member id and the
                            // stored cus_id; a match marks the user as a member and relabels the
                            // join button to enter the chat.
                            if (members.getMember_id().equals(id)){
                                /**自己在群里，可以进行群聊*/
                                isMember = true;
                                button_group_information_join.setText("进入群聊");
                            }
                        }
                        // The count is the size of the returned member list, so 12 members show as
                        // "12人".
                        tv_member_size.setText(GDM.getData().getMembers().size()+"人");
                        /**群图标*/
                        if (GDM.getData().getGroup_icon().isEmpty()){
                            // An empty icon name uses the bundled group icon. Otherwise the server
                            // image loads with that same icon as the error fallback, and both are
                            // cropped to a circle.
                            Picasso.with(mActivity).load(R.mipmap.group_icon).fit().transform(new CircleTransform()).into(iv_group_informattion_head);
                        }else {
                            Picasso.with(mActivity).load("https://test.app-server.example/img/"+GDM.getData().getGroup_icon())
                                    .fit()
                                    .error(R.mipmap.group_icon)
                                    .transform(new CircleTransform()).into(iv_group_informattion_head);
                        }
                        /**群标签渲染*/
                        final List<String> strings = new ArrayList<>(Arrays.asList(GDM.getData().getGroup_tips().split(",")));
                        //如果一个数据都没有
                        if (strings.size() == 0)
                            strings.add("(无)");
                        // Tags come from splitting group_tips on commas, and String.split drops
                        // trailing empty strings. So "a,b" gives two tags, "," gives none and gets
                        // the "(无)" placeholder, while "" gives one empty string and no adapter is
                        // set at all.
                        if (strings.size() == 1 && strings.get(0).isEmpty())
                            ;
                        else {
                            // The adapter captures the final list, so each position maps straight
                            // to a tag string.
                            tag_group_label.setAdapter(new TagAdapter<String>(strings) {

                                @Override
                                public View getView(FlowLayout parent, int position, String tag) {
                                    // Each tag gets its own item view: a single line of at most 10
                                    // ems, with 12dp side padding, 2dp top and bottom padding, and
                                    // the shared tag background.
                                    View view = LayoutInflater.from(mActivity).inflate(R.layout.like_item_system, null);
                                    TextView tv_add_like = view.findViewById(R.id.tv_add_like);
                                    tv_add_like.setPadding(AppUtil.dp2px(12),AppUtil.dp2px(2),AppUtil.dp2px(12),AppUtil.dp2px(2));
                                    tv_add_like.setMaxEms(10);
                                    tv_add_like.setSingleLine();
                                    tv_add_like.setText(strings.get(position));
                                    tv_add_like.setBackgroundResource(R.mipmap.hobby_background);
                                    // Only a lone "(无)" tag is drawn in dark red to set it apart
                                    // from real tags; a real single tag with that exact text would
                                    // get the same color.
                                    if (strings.size() == 1 && strings.get(0).equals("(无)"))
                                        tv_add_like.setTextColor(Color.rgb(143,34 ,27));
                                    return view;
                                }
                            });
                        }
                        LOG.E(GDM.getData().getGroup_tips());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged. GDM stays null, so every button except back stays
                // inert.
                LOG.E("QueryGroupDetail异常" + ex.getMessage());
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                LOG.E("QueryGroupDetail结束了");
            }
        });
    }
    /**
     * 复制群号后，弹出提示框，2秒后自动消失
     * @param s 要展示的信息
     * */
    private void ShowCopyDialog(String s) {
        /**1.获取dialog页面*/
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.save_dialog, null);
        /**2.关联Dialog*/
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        /**3.取消点击Dialog外取消Dialog*/
        dialog.setCanceledOnTouchOutside(false);
        /**4.透明背景*/
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        /**5.ui初始化*/
        TextView tv_save_dialog_content = view.findViewById(R.id.tv_save_dialog_content);
        tv_save_dialog_content.setText(s);
        /**6.show*/
        dialog.show();
        /**7.设置定时任务*/
        final Timer t = new Timer();
        // The Timer fires once after 2000 ms on its own background thread. It dismisses whatever
        // dialog the field holds at that moment, then cancels itself so the timer thread ends.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                /**1.到计时后dialog消失*/
                dialog.dismiss();
                /**2.消除定时任务*/
                t.cancel();
            }
        }, 2000);//延迟多少毫秒执行run函数
    }
    /**
     * Posts a direct join for sessionId. On status 200 it opens the group chat with the id and the
     * name taken from GDM, closes GroupFragment's screen if its static instance exists, and then
     * closes this page. Any other status only shows the server message.
     */
    private void joinGroup() {
        /**1.请求服务器*/
        RequestParams params = new RequestParams("https://test.app-server.example/tencent/team/joinGroupByFace");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
        // Uses the same group id that the detail query used.
        params.addBodyParameter("group_id",sessionId);
        LOG.E("params" + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("QueryGroupDetail"+result);
                try {
                    /**1.判断状态*/
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") != 200){
                        AppUtil.myToast(object.getString("msg"));
                    }else {
                        /**加群成功*/
                        mActivity.startActivity(new Intent(mActivity,GroupChatActivity.class)
                        .putExtra("id",""+sessionId)
                        .putExtra("name",GDM.getData().getGroup_name()));
                        if (GroupFragment.groupFragment!=null){
                            GroupFragment.groupFragment.finish();
                        }
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged; the page stays open and the join button can be tapped
                // again.
                LOG.E("QueryGroupDetail异常" + ex.getMessage());
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                LOG.E("QueryGroupDetail结束了");
            }
        });
    }

    /**
     * 弹出加群/进入群聊弹窗
     * @param title 标题
     */
    private void showtip(String title) {
        // Members open the chat with only the id extra, whereas joinGroup also passes the group
        // name.
        if (isMember){
            /**如果自己在群里，进入群聊*/
            startActivity(new Intent(mActivity, GroupChatActivity.class)
                    .putExtra("id", sessionId));
        }else {
            /**1.获取dialog页面*/
            final View view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
            /**2.关联Dialog*/
            dialog = new AlertDialog.Builder(mActivity).setView(view).create();
            /**3.取消点击Dialog外取消Dialog*/
            dialog.setCanceledOnTouchOutside(false);
            /**4.透明背景*/
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            /**5.ui初始化*/
            TextView tv_blacklist_name = view.findViewById(R.id.tv_blacklist_name);
            TextView tv_blacklist_cancel = view.findViewById(R.id.tv_blacklist_cancel);
            TextView tv_blacklist_sure = view.findViewById(R.id.tv_blacklist_sure);
            /**小标题*/
            tv_blacklist_name.setText("确定加入" + title + "吗？");
            /**响应取消按钮*/
            tv_blacklist_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Confirming closes the dialog first. If the group needs a question answered, it opens
            // JoinGroupSettingActivity with type "join", the group name and the id as text;
            // otherwise it calls joinGroup.
            tv_blacklist_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**1.关闭弹窗*/
                    dialog.dismiss();
                    /**2.判断是是否加群需要问题*/
                    if (GDM.getData().getNeed_question()){
                        /**如果需要验证，走验证流程*/
                        Intent intent = new Intent(mActivity, JoinGroupSettingActivity.class);
                        intent.putExtra("type", "join");
                        intent.putExtra("name", GDM.getData().getGroup_name());
                        intent.putExtra("group_id",""+GDM.getData().getGroup_id());
                        /**跳转群验证设置页面*/
                        mActivity.startActivity(intent);
                        // This page closes as soon as the verification screen opens, before any
                        // join result is known.
                        finish();
                    }else {
                        /**不需要验证，直接加群*/
                        joinGroup();
                    }

                }
            });
            dialog.show();
        }
    }
}
