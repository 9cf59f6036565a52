/*
 * Runs the group chat screen. It loads the group's message history from the Tencent IM SDK in
 * pages of 20 and shows it through IMChatScreenListAdapter. It reloads the newest page whenever
 * the SDK reports a new message for this group or any revoked message. Outgoing text and voice go
 * to the backend over xUtils HTTP rather than through the SDK, and the send path never adds the
 * message to chatList itself; it appears when the SDK reload brings it in. A membership check at
 * start fills isOver/overStr, which block sending, switching to voice and opening settings. Voice
 * is recorded with MediaRecorder while the speak button is held and played with MediaPlayer, and a
 * global-layout listener moves the input bar when the soft keyboard opens or closes.
 */
package com.example.lianpaienglish.Activity.Group;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.example.lianpaienglish.Activity.Friend.PersonalActivity;
import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Adapter.IMChatScreenListAdapter;
import com.example.lianpaienglish.Fragment.Chat;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.PopupWindowUtil;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.luck.picture.lib.tools.ToastUtils;
import com.mobile.auth.gatewayauth.utils.ReflectionUtils;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 群聊页面
 */
@ContentView(R.layout.group_chat_activity)
public class GroupChatActivity extends Activity implements View.OnClickListener, IMChatScreenListAdapter.MyClickListener, View.OnTouchListener {

    private Activity mActivity;//上下文
    private Gson mGson;//google的解析对象

    private boolean isnew = false;
    private boolean isLoadMore = false;//是否为加载更多

    private int pagenum = 1;//获取历史居下一页的页数

    /**
     * True while the text field and send icon are visible. The voice/text toggle flips it, and the
     * send button only sends while it is true.
     */
    private boolean istext = true;//是否为文字发送消息

    @ViewInject(R.id.ll_chat_group_back)
    private LinearLayout ll_chat_group_back;//返回按钮

    @ViewInject(R.id.tv_chat_group_name)
    private TextView tv_chat_group_name;//会话名称

    @ViewInject(R.id.rl_chat_group_more)
    private RelativeLayout rl_chat_group_more;//进入会话详情的按钮

    @ViewInject(R.id.iv_group_is_text_or_voice)
    private ImageView iv_group_is_text_or_voice;//切换文字与语音按钮

    @ViewInject(R.id.ed_input_group_text_msg)
    private EditText ed_input_group_text_msg;//输入框发送消息

    @ViewInject(R.id.iv_group_send_msg)
    private ImageView iv_group_send_msg;//发送消息

    @ViewInject(R.id.button_group_press_speak)
    private Button button_group_press_speak;// 长按说话

    /**
     * Holds the message list, oldest message at the top. Pulling down at the top runs onRefresh,
     * which loads the next older page.
     */
    @ViewInject(R.id.xr_chat_group)
    private XRecyclerView xr_chat_group;

    /**
     * Static handle to the open instance. onCreate sets it only after a group id is found, and
     * onKeyDown clears it. Public members such as isSame, doRef and afterClectHistory can be
     * reached through it.
     */
    public static GroupChatActivity groupChatActivity = null;

    /**
     * Holds the group ID from the "id" extra. onDestroy and the back key reset it to "", so isSame
     * and the incoming-message filter stop matching afterwards.
     */
    public String sessionId = "";
    public String group_name;

    /**
     * Switching to voice mode needs all four of these permissions. onTouch checks only index 1
     * (WRITE_EXTERNAL_STORAGE) before it starts recording.
     */
    private String[] permission = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};


    /******************************录音部分***********************************/
    private boolean mStartRecording = true;
    private MediaRecorder mRecorder = new MediaRecorder();
    private String mFilePath = null;
    private String mFileName = null;
    /**
     * Wall-clock time at which the recorder started. Every elapsed-time calculation subtracts this
     * value.
     */
    private long mStartingTimeMillis = 0;
    /**
     * Recorded duration in milliseconds. It decides between "too short" and a send, the 60-second
     * cut-off, and the time value sent with the voice file.
     */
    private long mElapsedMillis = 0;
    private TimerTask mIncrementTimerTask = null;
    private static final int REQUESTCODE = 998;
    /**
     * Set by checkGroup when the backend does not confirm membership. overStr holds the toast text
     * that is shown whenever a blocked action is tried.
     */
    public boolean isOver = false;
    public String overStr = "";

    /**************************************************************************/
    boolean isFirst = true;//用来判断是否为第一次进入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(GroupChatActivity.this);//xUtils获取视图
        mActivity = GroupChatActivity.this;//上下文
        mGson = new Gson();//解析对象

        AppUtil.fullScreen(mActivity);//状态栏全屏
        AppUtil.setNativeLightStatusBar(mActivity, true);//设置状态栏为白色

        sessionId = mActivity.getIntent().getStringExtra("id");//获取群ID
        // A null or empty id leaves nothing to load. Returning here also means chatListener is
        // never added on this path.
        if (sessionId == null || sessionId.equals("")) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
            return;
        }

        group_name = mActivity.getIntent().getStringExtra("name");//获取群名称
        // Reads the "isnew" extra, defaulting to false.
        isnew = mActivity.getIntent().getBooleanExtra("isnew",false);
        groupChatActivity = this;
        initview();//初始化视图
        getHistoryMessage();//获取历史消息
        V2TIMManager.getMessageManager().addAdvancedMsgListener(chatListener);
    }

    /**
     * Adds or removes the JPush tag "g" + group id, keeping this device's group tag in step with
     * the result of checkGroup. The 10 is the sequence number passed to JPush's tag calls.
     */
    private void setTag(boolean isAdd){
        Set<String> tags = new HashSet<>();
        tags.add("g" + sessionId);
        if(isAdd){
            JPushInterface.addTags(this, 10, tags);
        }else{
            JPushInterface.deleteTags(this, 10, tags);
        }
    }

    /**
     * Plain equality with the current group id. Once sessionId has been reset to "", only an empty
     * id matches.
     */
    public boolean isSame(String id){
        return sessionId.equals(id);
    }

    /**
     * Posts the stored cus_id and the group id to the backend. A status of 200 counts as
     * membership and adds the push tag. Any other status falls back to the SDK's getGroupsInfo: a
     * non-empty result whose code is not 10010 marks the user as removed and drops the tag, while
     * code 10010 or an empty list marks the group as dissolved. In both fallback cases isOver
     * becomes true.
     */
    private void checkGroup(){
        RequestParams requestParams = new RequestParams("https://test.backend.example/tencent/group/queryGroupDetailMyJoin");
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        requestParams.addBodyParameter("group_id",sessionId);
        LOG.E("params" + requestParams);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {//访问网络请求
            @Override
            public void onSuccess(String result) {//访问成功
                LOG.E("QueryGroupDetail" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the status field is read. Any other value in the reply is ignored here.
                    if(jsonObject.getInt("status") != 200){
                        V2TIMManager.getGroupManager().getGroupsInfo(Arrays.asList(sessionId), new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                            @Override
                            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                                if(v2TIMGroupInfoResults.size() > 0){
                                    if(v2TIMGroupInfoResults.get(0).getResultCode() != 10010){
                                        AppUtil.myToast("已被移出群聊！");
                                        overStr = "已被移出群聊！";
                                        isOver = true;
                                        setTag(false);
                                    }else{
                                        isOver = true;
                                        overStr = "群聊已解散";
                                        AppUtil.myToast(overStr);
                                    }
                                }else{
                                    isOver = true;
                                    overStr = "群聊已解散";
                                    AppUtil.myToast(overStr);
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                // An SDK error repeats the whole check, backend request included,
                                // by calling checkGroup again.
                                checkGroup();
                            }
                        });
                    }else{
                        setTag(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {//访问异常
                LOG.E("QueryGroupDetail异常" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {//访问取消

            }

            @Override
            public void onFinished() {//访问结束
                LOG.E("QueryGroupDetail结束了");
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initview() {
        // Starts the membership check first, then wires listeners, the list and the input field.
        // The send icon starts disabled, and the TextWatcher enables it once the field holds text.
        checkGroup();
        chat_activity_relayout = findViewById(R.id.chat_activity_relayout);
        // This layout listener drives all keyboard-related moving and resizing of the input bar
        // and list.
        chat_activity_relayout.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
        ll_chat_group_back.setOnClickListener(this);//返回点击
        rl_chat_group_more.setOnClickListener(this);//点击进入群聊设置
        iv_group_is_text_or_voice.setOnClickListener(this);//是否为文字发送消息点击
        button_group_press_speak.setOnTouchListener(this);//长按说话监听
        iv_group_send_msg.setOnClickListener(this);//发送消息点击
        iv_group_send_msg.setEnabled(false);//进入时设置不可点，只有在判断有文本时才可以点击
        // The adapter gets chatList, and this activity receives its callbacks: long press, voice
        // playback, mention and user profile.
        chatScreenListAdapter = new IMChatScreenListAdapter(mActivity, chatList, GroupChatActivity.this);
        xr_chat_group.setLayoutManager(new LinearLayoutManager(mActivity));//设置为LinearLayoutManager
        xr_chat_group.setAdapter(chatScreenListAdapter);//聊天布局绑定适配器
        xr_chat_group.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);//设置普通加载布局类型
        // Older history comes only from the pull-to-refresh at the top. Load-more at the bottom is
        // switched off just below.
        xr_chat_group.setLimitNumberToCallLoadMore(1);//设置滑动到底部多少条时自动加载更多
        xr_chat_group.setPullRefreshEnabled(true);//是否开启刷新功能
        xr_chat_group.scrollToPosition(chatScreenListAdapter.getItemCount());//滚动到最后一个子项
        xr_chat_group.setLoadingMoreEnabled(false);
        xr_chat_group.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state hides the keyboard and clears showPut.
                hidePut();
            }
        });
        xr_chat_group.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                Log.e("take","123");
                // Reuses the current lastMessage cursor, so each pull prepends the next 20 older
                // messages.
                getHistoryMessage();
            }
            @Override
            public void onLoadMore() {
                Log.e("take","123123");
            }
        });
        ed_input_group_text_msg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                changeRelayout();
            }
        });

        /**
         * 监听文本框变化：
         *      1、是否激活发送按钮
         */
        ed_input_group_text_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LOG.E("s = " + s + " start" + start + " before" + before + " count" + count);
            }

            // Keeps the mention prefix tixing (for example "@Ann") in step with the field. If the
            // text becomes shorter than the prefix, the field is cleared, which re-runs this
            // watcher with empty text and resets all mention state. If the prefix is no longer
            // contained in the text, the mention is dropped and the text is cut from index
            // tixing.length()-1. For example, with tixing "@Ann" and the text edited to "@nn hi",
            // substring(3, 6) keeps " hi". Both setText calls re-enter this watcher.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    if(editable.length() < tixing.length()){
                        ed_input_group_text_msg.setText("");
                    }
                    // While tixing is "", contains("") is true, so plain text without mentions
                    // skips this block.
                    if(!ed_input_group_text_msg.getText().toString().contains(tixing)){
                        int length = ed_input_group_text_msg.getText().toString().length();
                        String str = ed_input_group_text_msg.getText().toString().substring(tixing.length() - 1, length);
                        tixingList = new ArrayList<>();
                        tixingIdList = new ArrayList<>();
                        tixing = "";
                        ed_input_group_text_msg.setText(str);
                    }
                    iv_group_send_msg.setEnabled(true);
                    iv_group_send_msg.setBackgroundResource(R.mipmap.send_msg_yes_icon);
                } else {
                    tixingList = new ArrayList<>();
                    tixingIdList = new ArrayList<>();
                    tixing = "";
                    iv_group_send_msg.setEnabled(false);
                    iv_group_send_msg.setBackgroundResource(R.mipmap.send_msg_icon);
                }
            }
        });

        // A tap always forces showPut to true and opens the soft keyboard.
        ed_input_group_text_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPut = true;
                if(showPut){
                    InputMethodManager m = (InputMethodManager) GroupChatActivity.this.getSystemService(GroupChatActivity.this.INPUT_METHOD_SERVICE);
                    m.showSoftInput(ed_input_group_text_msg, InputMethodManager.SHOW_FORCED);
                }
            }
        });

        // Gaining focus sets showPut and opens the keyboard. Losing focus opens it only if showPut
        // is still true.
        ed_input_group_text_msg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    showPut = true;
                }
                LOG.E(showPut + "  focus");
                if(showPut){
                    InputMethodManager m = (InputMethodManager) GroupChatActivity.this.getSystemService(GroupChatActivity.this.INPUT_METHOD_SERVICE);
                    m.showSoftInput(ed_input_group_text_msg, InputMethodManager.SHOW_FORCED);
                }
            }
        });
    }

    /**
     * Replaces chatList with a new empty list and hands that list to the adapter. Later additions
     * go to the new list, but lastMessage is left as it was.
     */
    public void afterClectHistory(){
        LOG.E("aaa");
        chatList = new ArrayList<V2TIMMessage>();
        chatScreenListAdapter.Updata((ArrayList<V2TIMMessage>) chatList);
    }

    /**
     * True while the input is treated as active for typing. Taps and focus set it, and hidePut
     * clears it.
     */
    private boolean showPut = false;

    @Override
    public void showPut(String name,int i) {
        LOG.E("" + showPut);
        if(showPut){
            showPut = true;
            // The mention lists start out null, so the first mention creates them.
            if(tixingList == null){
                tixingList = new ArrayList<>();
            }
            boolean isContain = false;
            for(String mname : tixingList){
                if(mname.equals("@" + name)){
                    isContain = true;
                }
            }
            if(!isContain){
                tixingList.add("@" + name);
                if(tixingIdList == null){
                    tixingIdList = new ArrayList<>();
                }
                // Index i must be a valid position in chatList. The id comes from the message,
                // while the label comes from the adapter.
                tixingIdList.add(chatList.get(i).getSender());
            }
            tixing = "";
            for(String mname : tixingList){
                tixing += mname;
            }
            InputMethodManager m = (InputMethodManager) GroupChatActivity.this.getSystemService(GroupChatActivity.this.INPUT_METHOD_SERVICE);
            m.showSoftInput(ed_input_group_text_msg, InputMethodManager.SHOW_FORCED);
            ed_input_group_text_msg.setText(tixing);
            ed_input_group_text_msg.setSelection(tixing.length());
        }else{
            showPut = true;
            // Both lists are created together here, which keeps the name and id lists parallel.
            if(tixingList == null){
                tixingList = new ArrayList<>();
                tixingIdList = new ArrayList<>();
            }
            boolean isContain = false;
            for(String mname : tixingList){
                if(mname.equals("@" + name)){
                    isContain = true;
                }
            }
            if(!isContain){
                tixingList.add("@" + name);
                tixingIdList.add(chatList.get(i).getSender());
            }
            tixing = "";
            for(String mname : tixingList){
                tixing += mname;
            }
            ed_input_group_text_msg.setText(tixing);
            ed_input_group_text_msg.setSelection(tixing.length());
            ed_input_group_text_msg.requestFocus();
        }
    }

    /**
     * Clears showPut and hides the keyboard using the input field's window token.
     */
    public void hidePut(){
        showPut = false;
        LOG.E(showPut + "  hide");
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ed_input_group_text_msg.getWindowToken(), 0);
    }

    /**
     * Handles taps on the back button, settings, send and the voice/text toggle.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_chat_group_back:
                // If the main activity and Chat fragment handles exist, this screen simply
                // finishes. Otherwise it relaunches the app's launch activity without finishing
                // this one.
                if(MainActivity.mainActivity != null &&  Chat.chat != null){
                    finish();
                }else{
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(launchIntent);
                }
                break;
            case R.id.rl_chat_group_more:
                // A removed user or a dissolved group cannot open group settings. Only the stored
                // toast is shown.
                if(isOver){
                    AppUtil.myToast(overStr);
                    return;
                }
                startActivity(new Intent(mActivity,GroupChatSettingActivity.class).putExtra("id",sessionId));
                break;
            // Sending needs a live group, non-empty text and no request already in flight.
            // isSendMessage is set before any request and cleared by the SendMessageByText
            // callbacks.
            case R.id.iv_group_send_msg:
                if(isOver){
                    AppUtil.myToast(overStr);
                    return;
                }
                if (ed_input_group_text_msg.getText().toString().length() == 0) {
                    return;
                }
                if(isSendMessage){
                    return;
                }
                if (istext) {
                    // With no loaded history, a time message is always requested before the text,
                    // through sendMessage.
                    if(chatList.size() == 0){
                        isSendMessage = true;
                        sendMessage();
                        return;
                    }else{
                        isSendMessage = true;
                        long currentTime = chatList.get(chatList.size() - 1).getTimestamp();
                        LOG.E("timestamp = " + currentTime);
                        // Converts the current time to seconds to match the message timestamp. A
                        // gap over 720 s sends a time message first unless the last message is a
                        // custom element. For example, last message at 1000 and now 1800 gives
                        // 800, which is over 720.
                        long now = new Date().getTime() / 1000;
                        LOG.E("now = " + now);
                        long cha = now - currentTime;
                        LOG.E("cja = " + cha);
                        if (cha > 600 + 120) {
                            if(chatList.get(chatList.size() - 1).getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM){
                                sendMessage();
                                return;
                            }else{
                                SendMessageByText(sessionId, ed_input_group_text_msg.getText().toString());
                            }
                        } else {
                            SendMessageByText(sessionId, ed_input_group_text_msg.getText().toString());
                        }
                    }
                }
                break;
            // Blocked while a text send is in flight. The keyboard is hidden before the input mode
            // swaps.
            case R.id.iv_group_is_text_or_voice:
                if(isOver){
                    AppUtil.myToast(overStr);
                    return;
                }
                if(isSendMessage){
                    return;
                }
                hidePut();
                if (istext) {
                    //请求语音读取的权限
                    if (!EasyPermissions.hasPermissions(mActivity, permission)) {
                        ToastUtils.s(getApplicationContext(), "请开启权限！");
                        EasyPermissions.requestPermissions(mActivity, "需要权限", REQUESTCODE, permission);
                        return;
                    }
                    istext = false;
                    ed_input_group_text_msg.setVisibility(View.GONE);
                    iv_group_send_msg.setVisibility(View.GONE);
                    button_group_press_speak.setVisibility(View.VISIBLE);
                    iv_group_is_text_or_voice.setBackgroundResource(R.mipmap.text_msg_icon);
                } else {
                    istext = true;
                    ed_input_group_text_msg.setVisibility(View.VISIBLE);
                    iv_group_send_msg.setVisibility(View.VISIBLE);
                    button_group_press_speak.setVisibility(View.GONE);
                    iv_group_is_text_or_voice.setBackgroundResource(R.mipmap.voice_msg_icon);
                }
                break;
        }
    }

    private List<String> tixingList;
    private List<String> tixingIdList;
    private String tixing = "";

    /**
     * 文字发送消息
     */
    private void SendMessageByText(String session_Id, String content_Message) {
        String tixingId = "";
        if(tixingIdList != null){
            if(tixingIdList.size() > 0){
                for(String mname : tixingIdList){
                    tixingId += "@" + mname + ";";
                }
            }
        }
        String tixing_Message = "";
        if(tixingList != null){
            if(tixingList.size() > 0){
                for(String mname : tixingList){
                    tixing_Message += mname;
                }
            }
        }
        LOG.E("tixing = " + tixing_Message);
        // Both strings are built before this line because clearing the field runs the TextWatcher,
        // which empties the mention lists.
        ed_input_group_text_msg.setText("");
        RequestParams requestParams = new RequestParams("https://test.backend.example/tencent/group/sendGroupMessage");
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        requestParams.addBodyParameter("group_id", session_Id);
        if(!tixing_Message.isEmpty()){
            requestParams.addBodyParameter("msg",content_Message.replace(tixing_Message,""));
            requestParams.addBodyParameter("tixing",tixingId);
            requestParams.addBodyParameter("showName", tixing_Message);
        }else{
            requestParams.addBodyParameter("msg",content_Message);
        }
        LOG.E("params" + requestParams.toString());
        //发起网络请求
        x.http().post(requestParams, new Callback.CommonCallback<String>() {//访问网络请求
            @Override
            public void onSuccess(String result) {//访问成功
                LOG.E("SendMessageByText" + result);
                try {
                    // The in-flight flag is cleared before the JSON is parsed, so an unparsable
                    // reply still unlocks the send button.
                    isSendMessage = false;
                    JSONObject jsonObject = new JSONObject(result);
                    // A non-200 reply shows the server's msg. On success the mention lists are
                    // reset, though the watcher has already reset them when the field was cleared.
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        tixingIdList = new ArrayList<>();
                        tixingList = new ArrayList<>();
                    }
                    iv_group_send_msg.setClickable(true);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {//访问异常
                // On network failure, sending is unlocked, a failure toast is shown and the field
                // is cleared again.
                isSendMessage = false;
                AppUtil.myToast("发送失败！");
                ed_input_group_text_msg.setText("");
                LOG.E("SendMessageByText错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {//访问取消

            }

            @Override
            public void onFinished() {//访问结束
                LOG.E("SendMessageByText");
            }
        });
    }

    /**
     * 语音发送消息
     */
    private void SendMessageByVoice(String session_Id, String time, File file) {
        RequestParams params = new RequestParams("https://test.backend.example/tencent/group/sendGroupVoiceMessage");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("group_id", session_Id);
        params.addBodyParameter("time", time);
        List<KeyValue> fileParams = new ArrayList<KeyValue>();
        KeyValue keyValue = new KeyValue("file", file);
        fileParams.add(keyValue);
        params.setRequestBody(new MultipartBody(fileParams, "UTF-8"));
        LOG.E(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("SendMessageByVoice" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SendMessageByVoice错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("SendMessageByVoice");
            }
        });
    }

    /*******************************Adapter点击实现的方法**************************************/
    /**
     * 长按点击实现方法
     */
    @Override
    public void OnLongItem(View v, int x, int y, V2TIMMessage t, String msg, boolean isCanCopy, int type) {
        showppw(v, x, y, t, msg, isCanCopy, type);
    }

    // 检查是否插入耳机
    private boolean checkIsWired() {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getDevices列出audiomanager正在使用的所有输出设备
            final AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo deviceInfo : audioDevices) {
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    return true;
                }
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    return true;
                }
            }
            return false;
        } else {
            return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
        }
    }

    /**
     * 语音播放点击实现方法
     */

    private MediaPlayer playMediaplayer;
    /**
     * playState is true from onPrepared until completion. isplayDrawable and playImageView track
     * the animating voice bubble so it can be reset when another clip starts.
     */
    private boolean playState = false;
    private AnimationDrawable isplayDrawable = null;
    private ImageView playImageView = null;

    /**
     * Plays the voice message at position. Any clip already playing is stopped, and the current
     * music-stream volume is captured. Routing follows the "setting_voiceid=" + cus_id preference,
     * which defaults to true. When it is true and a headset or Bluetooth output is present, the
     * mode is normal with the speakerphone on; when true with neither, it is communication mode
     * with the speakerphone off. When the preference is false, the mode is normal with the
     * speakerphone on. The SDK's sound URL value is then appended to the backend voice path and
     * played.
     */
    @Override
    public void playSpeech(int position, AnimationDrawable animationDrawable, ImageView imageView) {
        // Guards against a null list or a stale position, for example after the list was reloaded
        // shorter.
        if (chatList == null) {
            return;
        }
        if (position >= chatList.size()) {
            return;
        }
        if (playState) {
            playMediaplayer.stop();
            playMediaplayer.release();
            playState = false;
        }
        String key = "streamVolumeid=" + SharedPreferencesUtils.get("cus_id", "");
        String roginData = (String) SharedPreferencesUtils.get(key, "");
        int volume;
        final AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        boolean isSpeeker = (Boolean) SharedPreferencesUtils.get("setting_voiceid=" + SharedPreferencesUtils.get("cus_id", ""), true);
        if (isSpeeker) {
            if (checkIsWired()) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);//通讯模式
                audioManager.setSpeakerphoneOn(false);
            }

        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);//普通模式
            audioManager.setSpeakerphoneOn(true);
        }

        chatList.get(position).getSoundElem().getUrl(new V2TIMValueCallback<String>() {

            @Override
            public void onSuccess(String s) {


                // The previous bubble's animation and icon are reset inside the callback, before
                // the new player is created.
                if (isplayDrawable != null) {
                    isplayDrawable.stop();
                    isplayDrawable = null;
                }

                if (playImageView != null) {
                    playImageView.setBackgroundResource(R.mipmap.voice_icon);
                    playImageView = null;
                }

                playMediaplayer = new MediaPlayer();
                String greetingUrl = "https://test.backend.example/voice/" + s;
                Uri filePath = Uri.parse(greetingUrl);
                try {
                    playMediaplayer.setDataSource(getApplicationContext(), filePath);
                    // Preparation runs asynchronously, so playback, the playState flag and the
                    // bubble animation all start in onPrepared.
                    playMediaplayer.prepareAsync();
                    playMediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            playMediaplayer.setVolume(1.0f, 1.0f);
                            playMediaplayer.start();
                            playState = true;
                            isplayDrawable = animationDrawable;
                            isplayDrawable.start();
                            playImageView = imageView;

                        }
                    });

                    playMediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // If the volume changed during playback, it is restored to the
                            // captured value, and the changed value is saved under the
                            // streamVolumeid key. For example, captured 8 and changed to 5: the
                            // stream goes back to 8 and "5" is stored.
                            int afterChange = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if(volume != afterChange){
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
                            }
                            String key="streamVolumeid=" + SharedPreferencesUtils.get("cus_id", "");
                            SharedPreferencesUtils.put(key,"" + afterChange);
                            playState = false;
                            isplayDrawable.stop();
                            isplayDrawable = null;
                            playImageView.setBackgroundResource(R.mipmap.voice_icon);
                            playImageView = null;
                            playMediaplayer.release();
                        }
                    });
                } catch (IOException e) {
                    // If the data source cannot be set, both the tracked bubble and the tapped
                    // bubble get the static voice icon back.
                    e.printStackTrace();
                    if (playImageView != null) {
                        playImageView.setBackgroundResource(R.mipmap.voice_icon);
                        playImageView = null;
                    }
                    if(imageView != null){
                        imageView.setBackgroundResource(R.mipmap.voice_icon);
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                if (playMediaplayer != null) {
                    playMediaplayer.release();
                }
            }
        });
    }

    /**
     * 进入用户详情页的方法
     *
     * @param userNames        用户ID
     */
    @Override
    public void jumpToUserInfo(String userNames) {
        Intent intent = new Intent(mActivity, PersonalActivity.class);
        intent.putExtra("id", "" + userNames);
        mActivity.startActivity(intent);
    }

    // 弹出气泡的ppw
    private PopupWindow mPopupWindow;

    /**
     * desc：显示ppw
     *
     * @param v         触摸的view
     * @param x         触摸的X坐标
     * @param y         touch点的Y坐标
     * @param t         对应消息对象
     * @param msg       文字
     * @param isCanCopy 是否显示撤回
     * @param type      消息类型
     */
    private void showppw(View v, int x, int y, V2TIMMessage t, String msg, boolean isCanCopy, int type) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.chat_screen_ppw_dialog, null);
        mPopupWindow = new PopupWindow(view, AppUtil.dp2px(100), AppUtil.dp2px(43));
        TextView tv_copy = view.findViewById(R.id.tv_chat_copy);
        TextView tv_chat_recall = view.findViewById(R.id.tv_chat_recall);
        mPopupWindow.setOutsideTouchable(true);
        if (isCanCopy) {
            tv_chat_recall.setVisibility(View.VISIBLE);
        } else {
            tv_chat_recall.setVisibility(View.GONE);
        }
        if (type == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
            tv_copy.setVisibility(View.GONE);
        }
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.myToast("复制成功");
                ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(msg);
            }
        });

        tv_chat_recall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                V2TIMManager.getMessageManager().revokeMessage(t, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        LOG.E("撤回成功！");
                        lastMessage = null;
                        getHistoryMessage();
                    }

                    @Override
                    public void onError(int i, String s) {
                        AppUtil.myToast("撤回失败！");
                    }
                });
            }
        });
        // A background drawable is set because older platform versions only dismiss a PopupWindow
        // on outside touches when it has one.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] location = PopupWindowUtil.calculatePopWindowPos(v, view, x, y);
        //使取消按钮和复制按钮居中
        mPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, location[0] - AppUtil.dp2px(50), location[1] - AppUtil.dp2px(40));
    }

    /*******************************触摸点击事件**************************************/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //点击editText之外的地方隐藏软键盘
            View view = getCurrentFocus();
            AppUtil.hideKeyboard(ev, view, mActivity);
        }
        return super.dispatchTouchEvent(ev);
    }

    /*******************************长按录音部分**************************************/
    private AlertDialog dialog, Voicedialog;

    /**
     * desc：展示录音取消Dialog
     */
    private void ShowCancelVoice() {
        View cancelVoice_dialog = LayoutInflater.from(mActivity).inflate(R.layout.cancel_voice_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(cancelVoice_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//防止有白色直角
        dialog.show();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                timer.cancel();
            }
        }, 1000);
    }

    /**
     * desc：展示录音Dialog
     */
    private void showAudioDialog() {
        View cancelVoice_dialog = LayoutInflater.from(mActivity).inflate(R.layout.audio_dialog, null);
        Voicedialog = new AlertDialog.Builder(mActivity).setView(cancelVoice_dialog).create();
        Voicedialog.setCanceledOnTouchOutside(false);
        Voicedialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//防止有白色直角
        Voicedialog.show();
    }

    /**
     * True from a recording press until that recording is ended, either by the 60-second limit or
     * by release. Only while it is true does ACTION_UP stop or cancel the recording. downY holds
     * the press position for the cancel gesture.
     */
    private boolean isCanSend = false;//是否往下发的判断
    private boolean isShowInPut = true;
    private float downY = 0;//按下时的位置

    /**
     * 长按按钮触摸事件
     *
     * @param view
     * @param motionEvent
     * @return
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.button_group_press_speak) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LOG.E("click");
                    if (ContextCompat.checkSelfPermission(mActivity, permission[1])
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
                    } else {
                        isShowInPut = true;
                        isCanSend = true;
                        downY = motionEvent.getY();
                        showAudioDialog();
                        onRecord(mStartRecording);
                        // After starting, this becomes false, so the following
                        // onRecord(mStartRecording) calls stop the recording.
                        mStartRecording = !mStartRecording;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
                    LOG.E("ACTION_MOVE calc mElapsedMillis = " + mElapsedMillis);
                    if (mElapsedMillis >= 1000 * 60 && isCanSend) {
                        Voicedialog.dismiss();
                        isCanSend = false;
                        onRecord(mStartRecording);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The recording was already ended by the 60-second limit, or never started, so
                    // the release is ignored.
                    if (!isCanSend) {
                        isCanSend = false;
                        return true;
                    } else {
                        isCanSend = false;
                    }
                    float upY = motionEvent.getY();
                    Voicedialog.dismiss();
                    int height = (int) Math.abs(upY - downY);
                    if (height > 100) {
                        stopRecord();
                        // stopRecord releases the recorder without uploading, then the cancel
                        // dialog is shown.
                        ShowCancelVoice();
                    } else {
                        onRecord(mStartRecording);
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * 点击录音
     *
     * @param start
     */
    private void onRecord(boolean start) {
        LOG.E("start=" + start);
        if (start) {
            startRecording();
        } else {
            stopRecording();
            mStartRecording = true;
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    //开始录音
    public void startRecording() {
        setFileNameAndPath();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(192000);

        try {
            mRecorder.prepare();
            mRecorder.start();
            mStartingTimeMillis = System.currentTimeMillis();
        } catch (IOException e) {
            Log.e("Gan", "prepare() failed");
        }
    }

    //创建文件和文件路径
    public void setFileNameAndPath() {

        File f;

        do {
            mFileName = getString(R.string.default_file_name)
                    + "_" + (System.currentTimeMillis()) + ".aac";
            mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFilePath += "/SoundRecorder/" + mFileName;
            f = new File(mFilePath);
        } while (f.exists() && !f.isDirectory());
        f.getParentFile().mkdirs();
    }

    /**
     * Cancel path: stops and releases the recorder without uploading anything. If stop throws
     * IllegalStateException, a fresh recorder takes its place so that release still runs on a
     * non-null object. It then re-arms the next press and clears keep-screen-on.
     */
    public void stopRecord() {
        LOG.E("stopRecord calc mElapsedMillis = " + mElapsedMillis);
        mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (IllegalStateException e) {
                mRecorder = null;
                mRecorder = new MediaRecorder();
            }
            mRecorder.release();
            mRecorder = null;
        }
        if (mIncrementTimerTask != null) {
            mIncrementTimerTask.cancel();
            mIncrementTimerTask = null;
        }
        mStartRecording = true;
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
        LOG.E("stopRecording mElapsedMillis =" + mElapsedMillis);

        if (mElapsedMillis < 1000) {
            if (mRecorder != null) {
                mRecorder.release();
            }
            mRecorder = null;
            AppUtil.myToast("说话时间太短！");
            return;
        } else {

            Toast.makeText(mActivity, "录音结束...", Toast.LENGTH_SHORT).show();
            if (mRecorder != null) {
                try {
                    mRecorder.stop();
                } catch (IllegalStateException e) {
                    mRecorder = null;
                    mRecorder = new MediaRecorder();
                }
                mRecorder.release();
                mRecorder = null;
            }
            if (mIncrementTimerTask != null) {
                mIncrementTimerTask.cancel();
                mIncrementTimerTask = null;
            }
            if(chatList.size() == 0){
                sendMessageTime();
            }else{
                long currentTime = chatList.get(chatList.size() - 1).getTimestamp();
                LOG.E("timestamp = " + currentTime);
                long now = new Date().getTime() / 1000;
                LOG.E("now = " + now);
                long cha = now - currentTime;
                LOG.E("cja = " + cha);
                if(cha > 600 + 120){
                    if(chatList.get(chatList.size() - 1).getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM){
                        sendMessageTime();
                    }else{
                        SendMessageByVoice(sessionId, "" + mElapsedMillis, new File(mFilePath));
                    }
                }else{
                    SendMessageByVoice(sessionId, "" + mElapsedMillis, new File(mFilePath));
                }
            }
        }
        LOG.E("mElapsedMillis" + mElapsedMillis);
    }

    /**
     * Re-reads the title on every resume. A memo stored under "group_memo" + cus_id + group id
     * comes first, then the intent's name. If neither is set, the SDK's group name is used when
     * the result code is 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String titleKey = "group_memo" + SharedPreferencesUtils.get("cus_id", "") + sessionId;
        String memoTitle = (String) SharedPreferencesUtils.get(titleKey, "");
        if(memoTitle != null && !memoTitle.isEmpty()){
            tv_chat_group_name.setText(memoTitle);
        }else{
            if(group_name != null && !group_name.isEmpty()){
                tv_chat_group_name.setText("" + group_name);
            }else{
                V2TIMManager.getGroupManager().getGroupsInfo(Arrays.asList(sessionId), new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                        if(v2TIMGroupInfoResults.size() > 0 && v2TIMGroupInfoResults.get(0).getResultCode() == 0){
                            tv_chat_group_name.setText(v2TIMGroupInfoResults.get(0).getGroupInfo().getGroupName());
                        }
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
            }
        }
    }

    /**
     * Marks the group's messages as read in the SDK. On success it clears all JPush notifications,
     * then each notification id stored under "message_jpush" + group id. It also clears the MiPush
     * notification for each id when the default home launcher's package equals the compared name.
     * Finally the stored id list is overwritten with "".
     */
    private void readMessage() {
        LOG.E("进入已读 sessionId =" + sessionId);
        V2TIMManager.getMessageManager().markGroupMessageAsRead(sessionId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JPushInterface.clearAllNotifications(getApplicationContext());
                LOG.E("已读所有信息！");
                List<String> messageList = SharedPreferencesUtils.getMessageId("message_jpush" + sessionId);
                final Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                launcherIntent.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo res = ReflectionUtils.getActivity().getPackageManager().resolveActivity(launcherIntent, 0);
                String nowMessage = "";
                // When the resolved launcher package is "android", nowMessage stays "", so no
                // MiPush clearing happens.
                if (res.activityInfo.packageName.equals("android")) {// 有多个桌面程序存在，且未指定默认项时；
                } else {
                    LOG.E("res.activityInfo.packageName = " + res.activityInfo.packageName);
                    nowMessage = res.activityInfo.packageName;
                }
                if (messageList != null) {
                    for (String notifyId : messageList) {
                        JPushInterface.clearNotificationById(getApplicationContext(), Integer.valueOf(notifyId));
                        if(nowMessage.equals("com.miui.home")){
                            MiPushClient.clearNotification(getApplicationContext(),Integer.valueOf(notifyId));
                        }
                    }
                }
                SharedPreferencesUtils.putMessageId("message_jpush" + sessionId, "");
            }

            @Override
            public void onError(int i, String s) {
                LOG.E("已读错误！" + s);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing the id makes the incoming-message filter and isSame stop matching before the
        // listener is removed.
        sessionId = "";
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(chatListener);
        // playMediaplayer is only stopped while playState says a clip is playing.
        if (playState) {
            playMediaplayer.stop();
            playMediaplayer.release();
            playState = false;
        }
        super.onDestroy();
    }

    /********************************获取历史消息**************************************/
    private List<V2TIMMessage> chatList = new ArrayList<>();//用来存放历史消息的List
    /**
     * The oldest loaded message, used as the cursor for the next older page. null means the next
     * load fetches the newest page and replaces the whole list.
     */
    private V2TIMMessage lastMessage = null;//最后一条消息，用来做分页用

    /**
     * A new message for this group marks the group read and reloads the newest 20 messages,
     * replacing the list, so older pages loaded by pulling are dropped. Any revoked message
     * reloads the newest page without a group check.
     */
    V2TIMAdvancedMsgListener chatListener = new V2TIMAdvancedMsgListener() {

        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            super.onRecvNewMessage(msg);

            if(msg.getGroupID() != null && msg.getGroupID().equals(sessionId)){
                readMessage();
                lastMessage = null;
                getHistoryMessage();
            }
        }

        @Override
        public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
            super.onRecvC2CReadReceipt(receiptList);
        }

        @Override
        public void onRecvMessageRevoked(String msgID) {
            super.onRecvMessageRevoked(msgID);
            lastMessage = null;
            getHistoryMessage();
        }
    };

    /**
     * Appends one message at the end and scrolls to the bottom. The cursor stays unchanged.
     */
    public void doRef(V2TIMMessage msg) {
        chatList.add(msg);
        chatScreenListAdapter.Updata((ArrayList<V2TIMMessage>) chatList);
        xr_chat_group.scrollToPosition(chatScreenListAdapter.getItemCount());
    }

    private IMChatScreenListAdapter chatScreenListAdapter;//聊天消息列表适配器

    /**
     * 获取历史消息
     */
    private void getHistoryMessage() {
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(sessionId, 20, lastMessage, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                xr_chat_group.refreshComplete();
                if(isFirst){
                    isFirst = false;
                    readMessage();
                }
                Collections.reverse(v2TIMMessages);
                if (v2TIMMessages.size() == 0) {
                    return;
                }
                if (lastMessage == null) {
                    chatList.clear();
                    chatList.addAll(v2TIMMessages);
                    lastMessage = chatList.get(0);
                    chatScreenListAdapter.Updata((ArrayList<V2TIMMessage>) chatList);
                    xr_chat_group.scrollToPosition(chatScreenListAdapter.getItemCount());
                } else {
                    int nowItem = chatList.size();
                    chatList.addAll(0, v2TIMMessages);
                    lastMessage = chatList.get(0);
                    chatScreenListAdapter.Updata((ArrayList<V2TIMMessage>) chatList);
                    //处理非第一次加载时Refresh弹回问题
                    xr_chat_group.scrollToPosition(v2TIMMessages.size() + 10);//显示到第一条要看到一条以便滑动
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * In-flight guard for text sending, checked by the send button and the mode toggle.
     */
    boolean isSendMessage = false;

    /**
     * Voice path: it sets the guard and requests a time message for the group. On success it
     * clears the guard and uploads the voice file. mElapsedMillis and mFilePath are read when the
     * reply arrives, not when the request was sent. On error the guard is cleared and no voice is
     * uploaded.
     */
    private void sendMessageTime(){
        isSendMessage = true;
        LOG.E("sendMessageTime mElapsedMillis = " + mElapsedMillis);
        RequestParams requestParams = new RequestParams("https://test.backend.example/tencent/group/sendTimeMessage");
        requestParams.addBodyParameter("group_id", sessionId);
        LOG.E("params" + requestParams.toString());
        //发起网络请求
        x.http().get(requestParams, new Callback.CommonCallback<String>() {//访问网络请求
            @Override
            public void onSuccess(String result) {//访问成功
                LOG.E("sendMessageTime after mElapsedMillis = " + mElapsedMillis);
                isSendMessage = false;
                SendMessageByVoice(sessionId, "" + mElapsedMillis, new File(mFilePath));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {//访问异常
                isSendMessage = false;
                LOG.E("SendMessageByText错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {//访问取消

            }

            @Override
            public void onFinished() {//访问结束
                LOG.E("SendMessageByText");
            }
        });
    }

    /**
     * Text path: it requests a time message, then sends the field's current text in onFinished.
     * onFinished runs after success, error or cancel, so the text goes out even if the time
     * request fails. SendMessageByText's callbacks clear isSendMessage.
     */
    private void sendMessage(){
        RequestParams requestParams = new RequestParams("https://test.backend.example/tencent/group/sendTimeMessage");
        requestParams.addBodyParameter("group_id", sessionId);
        LOG.E("params" + requestParams.toString());
        //发起网络请求
        x.http().get(requestParams, new Callback.CommonCallback<String>() {//访问网络请求
            @Override
            public void onSuccess(String result) {//访问成功
                isSendMessage = true;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {//访问异常
                LOG.E("SendMessageByText错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {//访问取消

            }

            @Override
            public void onFinished() {//访问结束
                SendMessageByText(sessionId, ed_input_group_text_msg.getText().toString());
                ed_input_group_text_msg.setText("");
                LOG.E("SendMessageByText");
            }
        });
    }

    @ViewInject(R.id.rl_isnew)
    private RelativeLayout rl_isnew;
    @ViewInject(R.id.tv_is_new_time)
    private TextView tv_is_new_time;


    /********************************处理布局上推**************************************/

    RelativeLayout button_group_relayout;

    private RelativeLayout chat_activity_relayout;//布局
    /**
     * bottom_height caches getNavigationHeight's result. keyHeightBefore is the decor-to-visible
     * difference measured while the keyboard is hidden; keyHeightAfter is the same measure while
     * it is shown.
     */
    private int bottom_height = 0;
    private int keyHeightBefore = 0;
    private int keyHeightAfter = 0;

    /**
     * Reads the platform "navigation_bar_height" dimension by name. If the name is not found, the
     * id is 0 and getDimensionPixelSize throws Resources.NotFoundException.
     */
    private int getNavigationBarHeight() {
        Resources resources = ReflectionUtils.getActivity().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 能直接获取准确高度的方法
     * @param context
     * @return
     */
    public int getNavigationHeight(Context context) {
        int heightV1 = getWindowManager().getDefaultDisplay().getHeight();
        int heightV2 = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            heightV2 = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(heightV1 == heightV2){
            return  0;
        }else {
            return heightV2-heightV1-getNavigationBarHeight();
        }
    }

    /**
     * The list's original layout height, captured on the first pass with the keyboard hidden and
     * used to restore the list afterwards.
     */
    private int before = 0;

    private void changeRelayout() {
    }

    /**
     * On every layout pass, compares the visible window frame with the decor height. The keyboard
     * counts as open when the visible part is under 70% of the decor height. For example, decor
     * 2200 and visible 1300 gives 0.59, so the keyboard is open with keyHeight 900.
     */
    ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            View decorView = ReflectionUtils.getActivity().getWindow().getDecorView();
            //获取当前页面可显示的大小
            decorView.getWindowVisibleDisplayFrame(rect);
            int display = rect.bottom - rect.top;//可见区域的高度
            int height = decorView.getHeight();//当前页面上边距到下边距的高度
            int keyHeight = height - display;//软键盘的高度
            boolean isKeyBoard = (((double) display) / (double) height) < 0.7;
            // A result of 0 leaves bottom_height at 0, so the measurement runs again on the next
            // pass.
            if (bottom_height == 0) {
                bottom_height = getNavigationHeight(getApplicationContext());
            }
            if (isKeyBoard) {
                keyHeightAfter = keyHeight;
                if (button_group_relayout == null) {
                    button_group_relayout = findViewById(R.id.button_group_relayout);
                }
                // Duration 0 makes the bar jump at once. With keyHeightBefore 100 and
                // keyHeightAfter 900, it moves by −800 px, upward.
                button_group_relayout.animate().translationY(keyHeightBefore - keyHeightAfter).setDuration(0).start();
                ViewGroup.LayoutParams a = xr_chat_group.getLayoutParams();
                // A decor height above 2000 px takes the virtual-key branch. That branch adds 56
                // dp and subtracts bottom_height when it is positive; the other branch subtracts
                // 56 dp.
                if (height > 2000) {//存在虚拟按键的情况
                    if(bottom_height > 0){
                        a.height = before - (keyHeightBefore - keyHeightAfter) + AppUtil.dp2px(56) - bottom_height;
                    }else{
                        a.height = before - (keyHeightBefore - keyHeightAfter) + AppUtil.dp2px(56);
                    }
                } else {//无虚拟按键
                    a.height = before - (keyHeightBefore - keyHeightAfter) - AppUtil.dp2px(56);
                }
                xr_chat_group.setLayoutParams(a);
                xr_chat_group.scrollToPosition(chatScreenListAdapter.getItemCount());
            } else {
                // With the keyboard closed, the baseline is recorded, the list height goes back to
                // before, and the bar animates back to its resting place.
                keyHeightBefore = keyHeight;
                if (button_group_relayout == null) {
                    button_group_relayout = findViewById(R.id.button_group_relayout);
                }
                ViewGroup.LayoutParams layout = xr_chat_group.getLayoutParams();
                if (before == 0) {
                    before = layout.height;
                }
                if (layout.height != before) {
                    layout.height = before;
                    xr_chat_group.setLayoutParams(layout);
                }
                button_group_relayout.animate().translationY(0).start();
            }
        }
    };

    /**
     * The back key stops playback, clears the static handle and the group id, then finishes or
     * relaunches the app like the on-screen back button. Returning true consumes the key, so
     * default handling never finishes this activity in the relaunch branch.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (playState) {
                playMediaplayer.stop();
                playMediaplayer.release();
                playState = false;
            }
            groupChatActivity = null;
            sessionId = "";
            if(MainActivity.mainActivity != null &&  Chat.chat != null){
                finish();
            }else{
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launchIntent);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
