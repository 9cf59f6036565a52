/*
 * Shows and applies the settings for a one-to-one chat with the peer whose user ID and name arrive
 * as the intent extras "id" and "name". On creation it injects the views, reads those extras and
 * fills the controls from the IM SDK (receive-message option, friend remark, blacklist), from
 * local preferences (collect reminder) and from the memo list held by the Chat fragment. Each user
 * action goes through a confirmation dialog or a pressed-switch check. It then calls the IM SDK,
 * the app's HTTP backend, or the SDK first and the backend after it. Failed backend calls roll the
 * blacklist and collect switches back. When the peer ID equals the stored cus_id, the friend-only
 * rows are hidden and deleting only clears the local conversation.
 */
package com.example.lianpaienglish.Activity.Home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.example.lianpaienglish.Fragment.Chat;
import com.example.lianpaienglish.Modle.IMMomeChangeModel;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.chat_setting_activity)
public class ChatSettingActivity extends Activity implements View.OnClickListener {
    /**
     * Back row; onClick finishes the activity when it is tapped.
     */
    @ViewInject(R.id.ll_chat_setting_back)
    private LinearLayout ll_chat_setting_back;
    /**
     * Holds the same object as this and is used as the Context for intents, inflaters, dialogs and
     * AppUtil calls.
     */
    private Activity mActivity;

    /**
     * Memo row, hidden together with the other friend-only rows when the peer is the signed-in
     * user.
     */
    @ViewInject(R.id.activity_chat_setting_memo_relayout)
    private RelativeLayout activity_chat_setting_memo_relayout;

    /**
     * Starts from the SDK's stored receive option for this peer; user toggles are forwarded to
     * setnotify.
     */
    @ViewInject(R.id.switch_no_disturbing)
    private Switch switch_no_disturbing;

    @ViewInject(R.id.rl_del_chat_record)
    private RelativeLayout rl_del_chat_record;

    @ViewInject(R.id.rl_report)
    private RelativeLayout rl_report;

    /**
     * Collect-reminder switch, mirrored in the preference key "remind_collect" + sessionId + "id="
     * + cus_id, with a default of true.
     */
    @ViewInject(R.id.switch_gather)
    private Switch switch_gather;

    /**
     * Set in onCreate to the most recent instance so that other classes can reach this screen, for
     * example to call changeButton.
     */
    public static ChatSettingActivity chatSettingActivity;

    /**
     * Has no change listener of its own. It is set by the blacklist row click, showtip, onResume,
     * changeButton and the rollback in setFriendBlack.
     */
    @ViewInject(R.id.switch_blacklist)
    private Switch switch_blacklist;
    /**
     * Shows the friend remark. Its placeholder text serves as a marker for "nothing known",
     * checked in initview before querying the SDK and before building the blacklist prompt.
     */
    @ViewInject(R.id.tv_nick_name)
    private TextView tv_nick_name;
    @ViewInject(R.id.ll_change_nick_name)
    private LinearLayout ll_change_nick_name;
    @ViewInject(R.id.activity_chat_setting_ignore_relayout)
    private RelativeLayout activity_chat_setting_ignore_relayout;
    @ViewInject(R.id.button_del_friend)
    private Button button_del_friend;

    /**
     * The blacklist confirmation dialog built by showtip.
     */
    private AlertDialog dialog;

    /**
     * Shared by deleteMessage and showdeltip; each call builds a new dialog and replaces this
     * reference.
     */
    private AlertDialog DelDialog;

    //请求码
    private static final int TONICKNAME = 101;

    private Gson mGson;

    /**
     * Peer user ID. It is used as the IM user ID, as the friend_id body parameter and inside
     * preference keys, and is replaced by the intent extra in onCreate.
     */
    private String sessionId = "";
    /**
     * Peer name from the intent. It is used in the blacklist prompt only when no remark is shown.
     */
    private String name;


    /**
     * Tapping this row toggles the blacklist, with a confirmation step only when adding.
     */
    @ViewInject(R.id.chat_setting_black_relayout)
    private RelativeLayout chat_setting_black_relayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any field access below, because until then every injected view is null.
        x.view().inject(this);
        mActivity = this;
        mGson=new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity,true);
        // The extras are read before initview because every step there depends on sessionId.
        sessionId = mActivity.getIntent().getStringExtra("id");
        name = mActivity.getIntent().getStringExtra("name");
        chatSettingActivity = this;
        initview();
    }

    /**
     * Wires the listeners and loads the initial state. The SDK calls are asynchronous, so the
     * switches and the label may update after this method returns.
     */
    private void initview() {
        ll_chat_setting_back.setOnClickListener(this);
        ll_change_nick_name.setOnClickListener(this);
        rl_report.setOnClickListener(this);
        button_del_friend.setOnClickListener(this);
        rl_del_chat_record.setOnClickListener(this);

        // Compares the peer ID with the signed-in cus_id. On a match the user is viewing their own
        // chat, so memo, blacklist, ignore, report and delete-friend are hidden.
        if(sessionId.equals((String) SharedPreferencesUtils.get("cus_id",""))){
            activity_chat_setting_memo_relayout.setVisibility(View.GONE);
            chat_setting_black_relayout.setVisibility(View.GONE);
            activity_chat_setting_ignore_relayout.setVisibility(View.GONE);
            rl_report.setVisibility(View.GONE);
            button_del_friend.setVisibility(View.GONE);
        }
        //消息免打扰
        V2TIMManager.getMessageManager()
                .getC2CReceiveMessageOpt(Arrays.asList(sessionId.toString()), new V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>>() {
                    @Override
                    public void onSuccess(List<V2TIMReceiveMessageOptInfo> v2TIMReceiveMessageOptInfos) {
                        // Only the first entry is read because a single user ID was requested. Any
                        // option other than the two handled here leaves the switch as it is.
                        if(v2TIMReceiveMessageOptInfos.get(0).getC2CReceiveMessageOpt() == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE){
                            switch_no_disturbing.setChecked(true);
                        }else if(v2TIMReceiveMessageOptInfos.get(0).getC2CReceiveMessageOpt() == V2TIMMessage.V2TIM_RECEIVE_MESSAGE){
                            switch_no_disturbing.setChecked(false);
                        }
                    }

                    // On an SDK error the switch keeps its layout default.
                    @Override
                    public void onError(int i, String s) {

                    }
                });
        // Scans the memo list kept by the Chat fragment. Every entry whose user matches overwrites
        // the label, so the last match wins, and nothing happens when the fragment or its list is
        // null.
        if(Chat.chat!=null&&Chat.chat.memoList.getList()!=null){
            for(IMMomeChangeModel.MemoChange memoChange : Chat.chat.memoList.getList()){
                if(memoChange.getUser_id().equals(sessionId)){
                    tv_nick_name.setText(memoChange.getMemo());
                }
            }
        }

        // The SDK friend profile is fetched only when no memo was found, that is, when the label
        // still shows the placeholder.
        if(tv_nick_name.getText().toString().equals("未设置")){
        //获取昵称
        V2TIMManager.getFriendshipManager()
                .getFriendsInfo(Arrays.asList(sessionId.toString()), new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMFriendInfoResult> v2TIMFriendInfoResults) {
                        // An empty result leaves the label unchanged.
                        if(v2TIMFriendInfoResults.size()==0)
                            return;
                        V2TIMFriendInfoResult v2TIMFriendInfoResult = null;
                        v2TIMFriendInfoResult = v2TIMFriendInfoResults.get(0);
                        String nickname = null;
                        // The nickname is only tested for null and is never displayed.
                        nickname = v2TIMFriendInfoResult.getFriendInfo().getUserProfile().getNickName();
                        if (nickname != null) {
                            // The label shows the friend remark when it is non-empty, otherwise
                            // the placeholder. Example: nickname "Amy" with remark "" gives the
                            // placeholder, and remark "Teacher" gives "Teacher".
                            tv_nick_name.setText(!v2TIMFriendInfoResult.getFriendInfo().getFriendRemark().equals("")?v2TIMFriendInfoResult.getFriendInfo().getFriendRemark():"未设置");
                        }else{
                            tv_nick_name.setText("未设置");
                        }

                        // Logs the relation value of the friend record for debugging only.
                        LOG.E(v2TIMFriendInfoResult.getRelation()+"");
                    }

                    @Override
                    public void onError(int i, String s) {
                        LOG.E(s);
                    }
                });
        }

        //是否打开收藏提醒
        switch_gather.setChecked(
                (boolean)SharedPreferencesUtils.get("remind_collect"+sessionId+"id="+(String)SharedPreferencesUtils.get("cus_id",""),true));

        // This listener is registered after the initial setChecked above, so loading the stored
        // value does not post to the backend.
        switch_gather.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The isPressed check lets only real touches through. Programmatic setChecked
                // calls, such as the rollback in SetUserCollect, are ignored here and do not start
                // another request.
                if (!compoundButton.isPressed()) {
                    return;
                }
                if(b){
                    SetUserCollect("true");
                }else{
                    SetUserCollect("false");
                }

            }
        });

        switch_no_disturbing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same guard: the SDK-driven setChecked in the receive-option callback does not
                // call setnotify again.
                if (!compoundButton.isPressed()) {
                    return;
                }
                setnotify(sessionId,b);
            }
        });

        // Un-blacklisting happens at once without a dialog: the switch is cleared first, then the
        // backend is told. Blacklisting first shows showtip's confirmation.
        chat_setting_black_relayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(switch_blacklist.isChecked()) {
                    switch_blacklist.setChecked(false);
                    setFriendBlack("false");
                }else{
                    // The prompt uses the remark when one is shown, otherwise the intent name. A
                    // missing name extra makes the prompt text "null".
                    if(tv_nick_name.getText().toString().equals("未设置"))
                    showtip(""+name);
                    else
                        showtip(tv_nick_name.getText().toString());
                }

            }
        });

    }


    /**
     * Handles the clicks registered in initview; the blacklist row and the two switches have their
     * own listeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_chat_setting_back:
                finish();
                break;
            case R.id.button_del_friend:
                showdeltip();
                break;
            case R.id.ll_change_nick_name:
                // Passes the current label, which may be the placeholder, to NickNameActivity. The
                // new value comes back through onActivityResult under TONICKNAME.
                startActivityForResult(new Intent(mActivity, NickNameActivity.class).
                        putExtra("id", sessionId)
                        .putExtra("name",tv_nick_name.getText().toString())
                        , TONICKNAME);
                break;
            case R.id.rl_report:
                // Opens the report screen for this peer; no result is expected.
                startActivity(new Intent(mActivity, ReportActivity.class).
                        putExtra("id", sessionId));
                break;
            case R.id.rl_del_chat_record:
                deleteMessage();
                break;
                default:break;
        }
    }

    /**
     * Asks for confirmation, then clears the C2C message history through the SDK. The conversation
     * entry itself is kept, and an open ChatScreenActivity is told to refresh.
     */
    private void deleteMessage() {
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        DelDialog = new AlertDialog.Builder(mActivity).setView(inflate).create();
        // Touching outside the dialog does not close it, so only the cancel or confirm text can
        // dismiss it.
        DelDialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the inflated layout's own background and shape
        // show.
        DelDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView textView = inflate.findViewById(R.id.tv_blacklist_name);
        TextView cancelTv = inflate.findViewById(R.id.tv_blacklist_cancel);
        TextView determineTv = inflate.findViewById(R.id.tv_blacklist_sure);
        textView.setText("确定清空聊天记录？");

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelDialog.dismiss();
            }
        });

        determineTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the asynchronous SDK call, so nothing is shown
                // while clearing runs, and failures are silent.
                DelDialog.dismiss();
                V2TIMManager.getMessageManager().
                        clearC2CHistoryMessage(sessionId, new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                // The chat screen is refreshed only if it is still alive, which is
                                // judged by its static reference being non-null.
                                if(ChatScreenActivity.chatScreenActivity!=null)
                                    ChatScreenActivity.chatScreenActivity.afterClectHistory();
                            }

                            @Override
                            public void onError(int i, String s) {

                            }
                        });
            }
        });
        DelDialog.show();
    }

    /**
     * Posts cus_id, friend_id and isBlack ("true" or "false"). The caller has already moved the
     * switch, so both failure paths restore the opposite state. Example: isBlack "true" with a
     * status of 500 shows the server msg and unchecks the switch.
     */
    private void setFriendBlack(String b) {
        RequestParams re = new RequestParams("https://api.example/tencent/user/setBlack");
        re.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        re.addBodyParameter("friend_id", sessionId);
        re.addBodyParameter("isBlack", b);
        LOG.E("params" + re.toString());
        x.http().post(re, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("setFriendBlack" + result);
                // A body that is not valid JSON is only logged, and the switch keeps its new
                // state.
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") != 200) {
                        AppUtil.myToast(object.getString("msg"));
                        if (b.equals("true")) {
                            switch_blacklist.setChecked(false);
                        } else {
                            switch_blacklist.setChecked(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppUtil.myToast("网络异常！");
                if (b.equals("true")) {
                    switch_blacklist.setChecked(false);
                } else {
                    switch_blacklist.setChecked(true);
                }
                LOG.E("setFriendBlack" + ex.getMessage());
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
    /**
     * First step of removing a friend: deletes the local conversation, then calls deleteFriend
     * only if that succeeds. On error the chain stops without feedback.
     */
    private void deleteFriendHistory() {
            sessionId.toString();
            // The conversation ID is "c2c_" followed by the peer ID; for example peer "123" gives
            // "c2c_123".
            String v2ConversationID = String.format("c2c_%s","" + sessionId.toString());
            V2TIMManager.getConversationManager().deleteConversation(v2ConversationID, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    deleteFriend();
                }

                @Override
                public void onError(int i, String s) {

                }
            });
    }

    /**
     * Lets other screens reach this one through the static reference. Because switch_blacklist has
     * no listener, this only changes the display and sends nothing to the backend.
     */
    public void changeButton(boolean b){
        switch_blacklist.setChecked(b);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so blacklist changes made elsewhere are picked
        // up.
        V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                // The switch is only ever set to checked here. A peer missing from the list leaves
                // the current state unchanged.
                for (V2TIMFriendInfo info:v2TIMFriendInfos){
                    if(info.getUserID().equals(sessionId.toString())){
                        switch_blacklist.setChecked(true);
                        break;
                    }
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    private void deleteFriend(){
            // Removes the friendship in both directions through the SDK, and only after that
            // succeeds tells the backend.
            V2TIMManager.getFriendshipManager().deleteFromFriendList(Arrays.asList(sessionId.toString()),V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
                @Override
                public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                    RequestParams re = new RequestParams("https://api.example/tencent/user/deleteFriend");
                    re.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
                    re.addBodyParameter("friend_id", sessionId);
                    LOG.E("params"+re.toString());
                    x.http().post(re, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LOG.E("SetUserCollect"+result);
                            // Any response that reaches onSuccess closes the chat screen,
                            // refreshes the Chat fragment's list and finishes this screen; the
                            // response body is only logged.
                            if(ChatScreenActivity.chatScreenActivity!=null)
                                ChatScreenActivity.chatScreenActivity.finish();
                            if(Chat.chat!=null){
                                Chat.chat.doRefresh();
                            }
                            finish();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            LOG.E("SetUserCollect"+ex.getMessage());
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                        }
                        @Override
                        public void onFinished() {
                            LOG.E("SetUserCollect结束了");
                        }
                    });

                }

                // If the SDK deletion fails, the backend is not called and the screen stays open.
                @Override
                public void onError(int i, String s) {

                }
            });
    }


    /**
     * Writes the preference before the request, so the stored value matches the switch at once.
     * Key example: sessionId "42" and cus_id "7" give "remind_collect42id=7".
     */
    private void SetUserCollect(String isremind) {
        if(isremind.equals("true")){
            SharedPreferencesUtils.put("remind_collect"+sessionId+"id="+(String)SharedPreferencesUtils.get("cus_id",""),true);
            }else{
            SharedPreferencesUtils.put("remind_collect"+sessionId+"id="+(String)SharedPreferencesUtils.get("cus_id",""),false);
            }

        RequestParams re = new RequestParams("https://api.example/user/setFriendCollect");
        re.addBodyParameter("cus_id",(String) SharedPreferencesUtils.get( "cus_id", ""));
        re.addBodyParameter("friend_id", sessionId);
        re.addBodyParameter("isCollect", isremind);
        LOG.E("params"+re.toString());
        x.http().post(re, new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            LOG.E("SetUserCollect"+result);
            try {
                JSONObject object=new JSONObject(result);
                // Any status other than 200 shows the server msg and reverts both the preference
                // and the switch. The isPressed guard keeps that setChecked from posting again.
                if(object.getInt("status")!=200){
                    AppUtil.myToast(object.getString("msg"));
                    if(isremind.equals("true")){
                        SharedPreferencesUtils.put("remind_collect"+sessionId+"id="+(String)SharedPreferencesUtils.get("cus_id",""),false);
                        switch_gather.setChecked(false);
                    }else{
                        SharedPreferencesUtils.put("remind_collect"+sessionId+"id="+(String)SharedPreferencesUtils.get("cus_id",""),true);
                        switch_gather.setChecked(true);
                    }
                }else {
                    // On status 200 the same value written before the request is written again.
                    if(isremind.equals("true")){
                        SharedPreferencesUtils.put("remind_collect"+sessionId+"id="+(String)SharedPreferencesUtils.get("cus_id",""),true);
                    }else{
                        SharedPreferencesUtils.put("remind_collect"+sessionId+"id="+(String)SharedPreferencesUtils.get("cus_id",""),false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // On a network error the preference and the switch keep the new value.
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            LOG.E("SetUserCollect"+ex.getMessage());
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }
        @Override
        public void onFinished() {
            LOG.E("SetUserCollect结束了");
        }
    });



    }

    private void getUserMore() {
    }

    /**
     * Builds the blacklist confirmation using the shared tips layout and shows the given name in
     * the question.
     */
    private void showtip(String nickname) {
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(inflate).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView textView = inflate.findViewById(R.id.tv_blacklist_name);
        TextView cancelTv = inflate.findViewById(R.id.tv_blacklist_cancel);
        TextView determineTv = inflate.findViewById(R.id.tv_blacklist_sure);
        textView.setText("确认将"+nickname+"拉黑吗？");

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        determineTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is checked before the request so that setFriendBlack can restore the
                // unchecked state if the backend refuses.
                switch_blacklist.setChecked(true);
                dialog.dismiss();
                setFriendBlack("true");
            }
        });
        dialog.show();
    }

    /**
     * Confirms friend deletion. For the user's own chat it deletes the conversation, then clears
     * its history, then finishes. For anyone else it starts the deleteFriendHistory, then
     * deleteFriend chain.
     */
    private void showdeltip() {
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        DelDialog = new AlertDialog.Builder(mActivity).setView(inflate).create();
        DelDialog.setCanceledOnTouchOutside(false);
        DelDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView textView = inflate.findViewById(R.id.tv_blacklist_name);
        TextView cancelTv = inflate.findViewById(R.id.tv_blacklist_cancel);
        TextView determineTv = inflate.findViewById(R.id.tv_blacklist_sure);
        textView.setText("确定删除该好友吗？");

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelDialog.dismiss();
            }
        });

        determineTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelDialog.dismiss();
                // The same self check as in initview. The delete button is hidden in that case, so
                // this branch applies only if the dialog is opened another way.
                if(sessionId.equals((String) SharedPreferencesUtils.get("cus_id",""))){
                    sessionId.toString();
                    String v2ConversationID = String.format("c2c_%s","" + sessionId.toString());
                    V2TIMManager.getConversationManager().deleteConversation(v2ConversationID, new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            LOG.E("success");
                            // The history is cleared only after the conversation is deleted, and
                            // the screen closes only when both succeed.
                            V2TIMManager.getMessageManager().
                                    clearC2CHistoryMessage(sessionId, new V2TIMCallback() {
                                        @Override
                                        public void onSuccess() {
                                            finish();
                                        }

                                        @Override
                                        public void onError(int i, String s) {

                                        }
                                    });
                        }

                        @Override
                        public void onError(int i, String s) {
                            LOG.E(s);
                        }
                    });
                }else{
                    deleteFriendHistory();
                }
            }
        });
        DelDialog.show();
    }


    /**
     * Only RESULT_OK is handled. A cancelled nickname edit leaves the label as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case TONICKNAME:
                    // The result intent is expected to carry a "nickname" extra. An empty value is
                    // shown as the placeholder so that the placeholder checks elsewhere still
                    // work.
                    if(data.getStringExtra("nickname").equals("")){
                        tv_nick_name.setText("未设置");
                    }else{
                        tv_nick_name.setText(data.getStringExtra("nickname"));
                    }
                    break;

            }
        }
    }

    private void setdel(String id) {
    }

    /**
     * Sets the SDK receive option first: no-disturb gives the not-notify option, otherwise normal
     * receiving. Only if that succeeds is the ignore flag posted to the backend.
     */
    private void setnotify(String id,boolean noDisturb) {
        V2TIMManager.getMessageManager()
                .setC2CReceiveMessageOpt(Arrays.asList(sessionId.toString()), noDisturb?V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE:V2TIMMessage.V2TIM_RECEIVE_MESSAGE, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        // POST
                        RequestParams re = new RequestParams("https://api.example/tencent/setFriendIgnore");
                        re.addBodyParameter("friend_id",sessionId);
                        re.addBodyParameter("cus_id",(String) SharedPreferencesUtils.get( "cus_id", ""));
                        re.addBodyParameter("ignore", noDisturb?"true":"false");
                        LOG.E(re.toString());
                        x.http().post(re, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LOG.E("MuteTeam"+result);
                                try {
                                    JSONObject object =new JSONObject(result);
                                    // Reads the error text from the "message" field, whereas
                                    // setFriendBlack and SetUserCollect read "msg". No failure
                                    // path here resets the switch.
                                    if(object.getInt("status")!=200){
                                        AppUtil.myToast(object.getString("message"));
                                    }else{
                                        if(noDisturb){
                                            AppUtil.myToast("设置了消息免打扰");
                                            // On success it stores "1" for no-disturb or "0"
                                            // otherwise under sessionId + "_optid=" + cus_id; for
                                            // example peer "42" and cus_id "7" give "42_optid=7".
                                            SharedPreferencesUtils.put(sessionId+"_optid="+
                                                            ((String) SharedPreferencesUtils.get("cus_id", "")),
                                                    "1");
                                        }else{
                                            AppUtil.myToast("取消消息免打扰");
                                            SharedPreferencesUtils.put(sessionId+"_optid="+
                                                            ((String) SharedPreferencesUtils.get("cus_id", "")),
                                                    "0");
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LOG.E("setnotify列表"+ex.getMessage());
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

                    // An SDK failure is only logged. The backend is not called and the switch
                    // keeps the user's choice.
                    @Override
                    public void onError(int code, String desc) {
                        LOG.E(desc);
                    }
                });

    }
}
