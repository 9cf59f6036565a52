/*
 * Shows another user's profile, looked up by the id passed in the launching intent's "id" extra,
 * and lets the viewer blacklist that user, edit a remark name, mute their messages, copy the id or
 * open a chat. onCreate injects the annotated views and then posts a profile query. The query's
 * success callback fills every field and stores the parsed result in PM, and the blacklist and
 * remark actions do nothing until PM is set. The blacklist and mute actions first change local
 * state (the icon and PM's flag, or the IM SDK's receive option) and then report it to the server.
 * When the shown id equals the logged-in user's own cus_id, the mute, blacklist and remark
 * controls are hidden and the title reads 我.
 */
package com.example.lianpaienglish.Activity.Friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.example.lianpaienglish.Activity.Home.ChatScreenActivity;
import com.example.lianpaienglish.Activity.Home.NickNameActivity;
import com.example.lianpaienglish.Modle.PersonModel;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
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
 * 个人资料界面
 */
@ContentView(R.layout.personal_activity)
public class PersonalActivity extends Activity implements View.OnClickListener {
    /**
     * Context for starting activities, inflating dialog layouts, loading images with Picasso and
     * getting the clipboard service.
     */
    private Activity mActivity;
    /**
     * Request code for the remark screen; onActivityResult matches it to show the nickname that
     * screen returns.
     */
    private static final int TONICKNAME = 101;
    /**
     * Id of the profile's user, set in onCreate from the intent's "id" extra. It is sent as
     * see_id, friend_id and the chat id, copied to the clipboard, used as the mute target and
     * compared with cus_id to detect the user's own profile.
     */
    private String sessionId = "";
    @ViewInject(R.id.activity_personal_black_icon)
    private ImageView activity_personal_black_icon;//图标（黑名单/未加入黑名单）

    @ViewInject(R.id.activity_personal_title)
    private TextView activity_personal_title;//标题

    @ViewInject(R.id.iv_personal_tv)
    private TextView iv_personal_tv;//性别

    @ViewInject(R.id.iv_personal_sex)
    private ImageView iv_personal_sex;//性别图标

    @ViewInject(R.id.iv_personal_copy)
    private ImageView iv_personal_copy;//复制按钮

    @ViewInject(R.id.iv_personal_head)
    private ImageView iv_personal_head;//头像

    @ViewInject(R.id.ll_personal_back)
    private LinearLayout ll_personal_back;//返回按钮

    @ViewInject(R.id.ll_personal_blacklist)
    private LinearLayout ll_personal_blacklist;//黑名单按钮

    @ViewInject(R.id.ll_personal_remake)
    private LinearLayout ll_personal_remake;//备注

    @ViewInject(R.id.tv_personal_address)
    private TextView tv_personal_address;//地址

    @ViewInject(R.id.tv_personal_id)
    private TextView tv_personal_id;//连派号

    @ViewInject(R.id.tv_personal_name)
    private TextView tv_personal_name;//名字

    @ViewInject(R.id.tv_personal_send_msg)
    private TextView tv_personal_send_msg;//发送消息

    @ViewInject(R.id.like_flowlayout)
    private TagFlowLayout like_flowlayout;//可以随意扩展的兴趣爱好

    @ViewInject(R.id.flowlayout_like)
    private TextView flowlayout_like;//兴趣爱好

    @ViewInject(R.id.tv_personal_sign)
    private TextView tv_personal_sign;//签名

    @ViewInject(R.id.personal_switch_no_disturbing_tv)
    private TextView personal_switch_no_disturbing_tv;//消息免打扰文字

    @ViewInject(R.id.personal_switch_no_disturbing)
    private Switch personal_switch_no_disturbing;//消息免打扰开关

    /**
     * Parsed profile response, null until the query returns status 200. onClick's blacklist and
     * remark cases return early while it is null, and showtip flips its block flag in place.
     */
    private PersonModel PM;
    private Gson mGson;//解析数据

    /**
     * One field shared by the blacklist confirm dialog and the copy dialog; each builder call
     * replaces it, and the listeners and timer dismiss whichever dialog the field holds when they
     * run.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: it sets the layout from @ContentView and fills every @ViewInject field,
        // and every later view access depends on that.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);//全屏
        AppUtil.setNativeLightStatusBar(mActivity, true);//状态栏状态
        sessionId = mActivity.getIntent().getStringExtra("id");//获取传入的连派号
        // The query is asynchronous, so its result arrives after onCreate returns, and by then
        // initview has attached all listeners.
        QueryUserInfoById(sessionId);//根据连派号查询个人数据
        initview();
    }

    private void initview() {
        ll_personal_back.setOnClickListener(this);
        ll_personal_blacklist.setOnClickListener(this);
        ll_personal_remake.setOnClickListener(this);
        tv_personal_send_msg.setOnClickListener(this);
        iv_personal_copy.setOnClickListener(this);

        personal_switch_no_disturbing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The profile callback calls setChecked, which also fires this listener; returning
                // unless the user pressed the switch keeps loading a profile from sending a mute
                // request.
                if (!compoundButton.isPressed()) {
                    return;
                }
                // Checked means mute, so it calls setnotify with unmute false; unchecked calls it
                // with unmute true.
                if (b == true) {
                    setnotify(sessionId, false);//消息免打扰
                } else {
                    setnotify(sessionId, true);//取消消息免打扰
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_personal_back://返回
                finish();
                break;
            case R.id.ll_personal_blacklist://加入黑名单表
                // PM is null until the profile query succeeds, so a tap before that, or after a
                // failed query, is ignored.
                if (PM == null) return;
                showtip(PM.getData().getUser_name());
                break;
            case R.id.ll_personal_remake://添加备注
                if (PM == null) return;
                // With no remark the screen is opened with only the id; otherwise the current
                // remark is passed as "name" so it can be prefilled.
                if (PM.getData().getFriend_memo() == null) {//备注为空的时候，点击进入那个界面是空的
                    startActivityForResult(new Intent(mActivity, NickNameActivity.class).putExtra("id", sessionId), TONICKNAME);
                } else {
                    startActivityForResult(new Intent(mActivity, NickNameActivity.class).putExtra("id", sessionId).putExtra("name", PM.getData().getFriend_memo()), TONICKNAME);
                }
                break;
            case R.id.tv_personal_send_msg://发送消息
                // The add-friend request runs without waiting, and the chat opens at once. The
                // chat title is whatever the name label shows: the remark, the user name, or the
                // layout's text if the profile has not loaded yet.
                AddFriend(sessionId);
                startActivity(new Intent(mActivity, ChatScreenActivity.class).
                        putExtra("id", sessionId).
                        putExtra("name", tv_personal_name.getText().toString()));
                break;
            case R.id.iv_personal_copy://复制
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw id, not the "连派号：" label text shown on screen.
                clipboard.setText(sessionId);//复制当前连派号
                ShowCopyDialog();
                break;
            default:
                break;
        }
    }

    private void showtip(String s) {
        // The block state is read once, when the dialog is built. The confirm handler and both
        // network callbacks use this snapshot to choose the new state, the isBlack value and the
        // state to restore.
        boolean friend_isblock = PM.getData().isFriend_isblock();
        View view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_blacklist_name = view.findViewById(R.id.tv_blacklist_name);
        TextView tv_blacklist_cancel = view.findViewById(R.id.tv_blacklist_cancel);
        TextView tv_blacklist_sure = view.findViewById(R.id.tv_blacklist_sure);
        // The prompt offers to unblock an already blocked user and to block otherwise, with the
        // user name from PM inserted.
        if (friend_isblock) {
            tv_blacklist_name.setText("确认取消对" + s + "的拉黑吗？");
        } else {
            tv_blacklist_name.setText("确认将" + s + "拉黑吗？");
        }
        tv_blacklist_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_blacklist_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { //点击确定，切换拉黑状态
                dialog.dismiss();
                // The local flag and icon flip before the request is sent, so the screen changes
                // at once; the callbacks below undo the change when the server refuses or the
                // request fails.
                if (friend_isblock) {
                    PM.getData().setFriend_isblock(false);
                    activity_personal_black_icon.setBackgroundResource(R.mipmap.blacklist_icon);
                } else {
                    PM.getData().setFriend_isblock(true);
                    activity_personal_black_icon.setBackgroundResource(R.mipmap.person_info_black);
                }
                RequestParams params = new RequestParams("https://api.example/tencent/user/setBlack");
                params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
                params.addBodyParameter("friend_id", sessionId);
                // Sends the opposite of the snapshot: a user who was not blocked (false) gives
                // "true", the new requested state.
                params.addBodyParameter("isBlack", friend_isblock == true ? "false" : "true");
                LOG.E("params" + params.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LOG.E("setFriendBlack" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Any status other than 200 shows the server's "msg" and restores the
                            // snapshot state and its icon. If the body is not valid JSON, the
                            // exception is only printed and the flipped state stays.
                            if (jsonObject.getInt("status") != 200) {
                                AppUtil.myToast(jsonObject.getString("msg"));
                                if (friend_isblock) {
                                    PM.getData().setFriend_isblock(true);
                                    activity_personal_black_icon.setBackgroundResource(R.mipmap.person_info_black);
                                } else {
                                    PM.getData().setFriend_isblock(false);
                                    activity_personal_black_icon.setBackgroundResource(R.mipmap.blacklist_icon);
                                }
                            }
                        } catch (JSONException ee) {
                            ee.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LOG.E("setFriendBlack" + ex.getMessage());
                        // On a network or HTTP error, the flag and icon go back to the state they
                        // had before confirm was tapped.
                        if (friend_isblock) {
                            PM.getData().setFriend_isblock(true);
                            activity_personal_black_icon.setBackgroundResource(R.mipmap.person_info_black);
                        } else {
                            PM.getData().setFriend_isblock(false);
                            activity_personal_black_icon.setBackgroundResource(R.mipmap.blacklist_icon);
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        LOG.E("setFriendBlack结束了");
                    }
                });
            }
        });
        dialog.show();
    }

    //复制提示成功
    private void ShowCopyDialog() {
        // Shows a 复制成功 notice that closes by itself after two seconds; it cannot be dismissed by
        // touching outside.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.save_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_save_dialog_content = view.findViewById(R.id.tv_save_dialog_content);//复制成功
        tv_save_dialog_content.setText("复制成功");
        dialog.show();
        // The task runs once after 2000 ms, dismisses the dialog held in the shared field and
        // cancels the timer so the timer does not keep running.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                dialog.dismiss();
                t.cancel();
            }
        }, 2000);
    }

    //编辑备注后的回显示
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so backing out of the remark screen leaves the name label
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TONICKNAME: //备注之后的回显
                    // Only the label changes to the returned "nickname" extra; PM is not updated.
                    tv_personal_name.setText(data.getStringExtra("nickname"));
                    break;
                default:
                    break;
            }
        }
    }

    //根据see_id返回用户的信息：头像，昵称，性别，地址，个性签名，兴趣爱好
    private void QueryUserInfoById(String see_id) {
        // Sends the viewer's stored cus_id and the profile id as see_id; the server answers with a
        // status and the profile data.
        RequestParams params = new RequestParams("https://api.example/user/queryUserInfoByID");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("see_id", see_id);
        LOG.E("params" + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("QueryUserInfoById" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The status is checked before Gson parsing. A non-200 answer only shows the
                    // server's "msg", so PM stays null and the fields keep their layout defaults.
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        // The whole body is parsed into PersonModel, whose data object supplies
                        // every field below.
                        PM = mGson.fromJson(result, new TypeToken<PersonModel>() {
                        }.getType());
                        // The icon is trimmed first, so an all-whitespace icon name also falls
                        // back to the bundled default avatar; otherwise the name is appended to
                        // the server's image path. Both images are cropped by CircleTransform.
                        if (PM.getData().getIcon().trim().equals("")) {
                            //获取用户头像
                            Picasso.with(mActivity).load(R.mipmap.default_avatar_icon).transform(new CircleTransform()).into(iv_personal_head);
                        } else {
                            //获取用户头像
                            Picasso.with(mActivity).load("https://api.example/img/" + PM.getData().getIcon()).transform(new CircleTransform()).into(iv_personal_head);
                        }
                        //连派号：
                        tv_personal_id.setText("连派号：" + sessionId);
                        // Only an exactly empty address shows the (无) placeholder; unlike the
                        // icon, it is not trimmed.
                        if (PM.getData().getAddress().equals("")) {
                            tv_personal_address.setText("(无)");
                        } else {
                            tv_personal_address.setText(PM.getData().getAddress());
                        }
                        // An empty signature shows (无) in the placeholder colour rgb(143,34,27),
                        // which is also used for empty hobbies and the empty tag below.
                        if (PM.getData().getSignture().isEmpty()) {
                            tv_personal_sign.setText("(无)");
                            tv_personal_sign.setTextColor(Color.rgb(143,34,27));
                        } else {
                            tv_personal_sign.setText(PM.getData().getSignture());
                        }
                        if (PM.getData().getHobby().isEmpty()) {
                            flowlayout_like.setText("(无)");
                            flowlayout_like.setTextColor(Color.rgb(143,34,27));
                        } else {
                            flowlayout_like.setText(PM.getData().getHobby());
                        }
                        // An empty sex hides the icon and shows (无). "男" selects the male icon,
                        // and any other non-empty value is shown as female.
                        if (!PM.getData().getSex().equals("")) {
                            if (PM.getData().getSex().equals("男")) {
                                iv_personal_sex.setBackgroundResource(R.mipmap.person_sex_nan);
                                iv_personal_tv.setText("男 ");
                            } else {
                                iv_personal_sex.setBackgroundResource(R.mipmap.person_sex_nv);
                                iv_personal_tv.setText("女 ");
                            }
                        } else { //还需隐藏性别
                            iv_personal_sex.setVisibility(View.GONE);
                            iv_personal_tv.setText("(无)");
                        }

                        //兴趣爱好按逗号拆分
                        List<String> strings = new ArrayList<>(Arrays.asList(PM.getData().getHobby().split(",")));
                        // split drops trailing empty strings, so a hobby made only of commas, such
                        // as ",,", gives an empty list; a single placeholder tag is then added.
                        if (strings.size() == 0) {
                            strings.add("(无)");
                        }
                        // Handles the empty-hobby case, where the list is [""], and a leading
                        // comma, as in ",music", by replacing the empty first tag with the
                        // placeholder.
                        if (strings.get(0).isEmpty()) {
                            strings.set(0, "(无)");
                        }
                        LOG.E(PM.getData().getHobby());
                        // The anonymous adapter reads the local list, not the adapter's copy, so
                        // tag text comes straight from strings by position.
                        like_flowlayout.setAdapter(new TagAdapter(strings) {
                            @Override
                            public View getView(FlowLayout parent, int position, Object o) {
                                View view_linearlayout = LayoutInflater.from(mActivity).inflate(R.layout.like_item_system, null);
                                TextView tv_add_like = view_linearlayout.findViewById(R.id.tv_add_like);
                                // Each tag gets 12 dp horizontal and 2 dp vertical padding, and is
                                // one line at most 10 ems wide.
                                tv_add_like.setPadding(AppUtil.dp2px(12), AppUtil.dp2px(2), AppUtil.dp2px(12), AppUtil.dp2px(2));
                                tv_add_like.setMaxEms(10);
                                tv_add_like.setSingleLine();
                                tv_add_like.setText(strings.get(position));
                                // Only the lone placeholder tag is coloured; a real hobby list
                                // keeps the layout's text colour.
                                if (strings.size() == 1 && strings.get(0).equals("(无)")) {
                                    tv_add_like.setTextColor(Color.rgb(143,34,27));
                                }
                                return view_linearlayout;
                            }
                        });
                        // The remark wins over the user name when it is neither null nor empty.
                        if ((PM.getData().getFriend_memo() == null || PM.getData().getFriend_memo().equals(""))) {
                            tv_personal_name.setText(PM.getData().getUser_name());//备注为空的时候显示名字
                        } else {
                            tv_personal_name.setText(PM.getData().getFriend_memo());//备注
                        }
                        if (PM.getData().isFriend_isblock()) {//黑名单状态
                            activity_personal_black_icon.setBackgroundResource(R.mipmap.person_info_black);
                        } else {
                            activity_personal_black_icon.setBackgroundResource(R.mipmap.blacklist_icon);
                        }
                        // The mute switch follows the server's ignore flag; the isPressed guard in
                        // initview stops this setChecked from sending a request.
                        if (PM.getData().isFriend_isignore()) {
                            personal_switch_no_disturbing.setChecked(true);
                        } else {
                            personal_switch_no_disturbing.setChecked(false);
                        }
                        // Viewing one's own profile (the profile id equals the stored cus_id)
                        // titles the page 我 and hides mute, blacklist and remark, which only apply
                        // to another user.
                        if (sessionId.equals((String) SharedPreferencesUtils.get("cus_id", ""))) {
                            activity_personal_title.setText("我");
                            personal_switch_no_disturbing.setVisibility(View.GONE);
                            personal_switch_no_disturbing_tv.setVisibility(View.GONE);
                            ll_personal_blacklist.setVisibility(View.GONE);
                            ll_personal_remake.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("QueryUserInfoById异常" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("QueryUserInfoById结束了");
            }
        });
    }

    /**
     * Posts an add-friend request for the given id before every chat opened from this page. The
     * response and errors are only logged, and nothing waits on them.
     */
    private void AddFriend(String friend_id) {
        RequestParams params = new RequestParams("https://api.example/yunxin/user/addFriend");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("friend_id", friend_id);
        LOG.E("params" + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("AddFriend" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("AddFriend异常" + ex.getMessage());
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
     * unmute true restores normal receiving; false sets receive-but-don't-notify. The IM SDK
     * setting is changed first, the server is told only after the SDK succeeds, and the local
     * preference is written only on a server 200. An SDK error is only logged, and the switch
     * stays where the user left it.
     */
    private void setnotify(String account, boolean unmute) {
        if (unmute) { //由免打扰-》打扰
            V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(Arrays.asList(sessionId.toString()), V2TIMMessage.V2TIM_RECEIVE_MESSAGE, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    RequestParams requestParams = new RequestParams("https://api.example/tencent/setFriendIgnore");
                    requestParams.addBodyParameter("friend_id", sessionId);
                    requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
                    // ignore is the negation of unmute, so this branch, where unmute is true,
                    // sends "false".
                    requestParams.addBodyParameter("ignore", unmute == true ? "false" : "true");
                    LOG.E(requestParams.toString());
                    x.http().post(requestParams, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LOG.E("MuteTeam" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Error text here is read from the "message" key; a missing key
                                // throws JSONException, which is printed.
                                if (jsonObject.getInt("status") != 200) {
                                    AppUtil.myToast(jsonObject.getString("message"));
                                } else {
                                    if (unmute) {
                                        // Stores the mute state under a key made from the profile
                                        // id and the viewer's cus_id. For example, id "123" and
                                        // cus_id "456" give key "123_optid=456", with "0" meaning
                                        // not muted and "1" meaning muted.
                                        SharedPreferencesUtils.put(sessionId + "_optid=" + SharedPreferencesUtils.get("cus_id", ""), "0");
                                        AppUtil.myToast("取消消息免打扰");
                                    } else {
                                        SharedPreferencesUtils.put(sessionId + "_optid=" + SharedPreferencesUtils.get("cus_id", ""), "1");
                                        AppUtil.myToast("设置了消息免打扰");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            LOG.E("setnotify列表" + ex.getMessage());
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            LOG.E("setnotify结束了");
                        }
                    });
                }

                @Override
                public void onError(int i, String s) {
                    LOG.E(s);
                }
            });
        } else {
            //设置消息免打扰：接收消息但不提醒
            V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(Arrays.asList(sessionId.toString()), V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    RequestParams requestParams = new RequestParams("https://api.example/tencent/setFriendIgnore");
                    requestParams.addBodyParameter("friend_id", sessionId);
                    requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
                    // unmute is false in this branch, so the server receives ignore "true".
                    requestParams.addBodyParameter("ignore", unmute == true ? "false" : "true");
                    LOG.E(requestParams.toString());
                    x.http().post(requestParams, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LOG.E("MuteTeam" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("status") != 200) {
                                    AppUtil.myToast(jsonObject.getString("message"));
                                } else {
                                    // Only the else path runs here, storing "1" for the pair key
                                    // and showing 设置了消息免打扰.
                                    if (unmute) {
                                        SharedPreferencesUtils.put(sessionId + "_optid=" + SharedPreferencesUtils.get("cus_id", ""), "0");
                                        AppUtil.myToast("取消消息免打扰");
                                    } else {
                                        SharedPreferencesUtils.put(sessionId + "_optid=" + SharedPreferencesUtils.get("cus_id", ""), "1");
                                        AppUtil.myToast("设置了消息免打扰");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            LOG.E("setnotify列表" + ex.getMessage());
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            LOG.E("setnotify结束了");
                        }
                    });
                }

                @Override
                public void onError(int i, String s) {
                    // A failure to change the SDK option is only logged; no server request is sent
                    // and no toast is shown.
                    LOG.E(s);
                }
            });
        }
    }
}
