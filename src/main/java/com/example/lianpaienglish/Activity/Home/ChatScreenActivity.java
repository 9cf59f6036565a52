/*
 * Shows a one-to-one chat with the user whose id arrives in the "id" intent extra. History is
 * fetched from the V2TIM message manager in pages of 20, and live messages come in through
 * chatListener; both are merged into chatList, which the adapter renders. Text and voice are sent
 * as HTTP requests to the chat server rather than through the IM SDK. Before each send, the age
 * and type of the last message decide whether a time-marker request goes first, and that request's
 * onFinished then performs the real send. Voice is recorded while button_press_speak is held and
 * played back by streaming through MediaPlayer. A global layout listener moves the input bar and
 * resizes the list when the soft keyboard opens or closes.
 */
package com.example.lianpaienglish.Activity.Home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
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
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.example.lianpaienglish.Activity.Friend.PersonalActivity;
import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Adapter.IMChatScreenListAdapter;
import com.example.lianpaienglish.Fragment.Chat;
import com.example.lianpaienglish.Modle.IMMomeChangeModel;
import com.example.lianpaienglish.Modle.PersonModel;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.PopupWindowUtil;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.luck.picture.lib.tools.ToastUtils;
import com.mobile.auth.gatewayauth.utils.ReflectionUtils;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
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
 * The activity is its own listener for three sources: onClick serves the back, more, mode-toggle
 * and send views; onTouch serves the press-to-speak button; the adapter's MyClickListener
 * callbacks cover long press, voice playback and avatar taps.
 */
@ContentView(R.layout.chat_screen_activity)
public class ChatScreenActivity extends Activity implements View.OnClickListener, IMChatScreenListAdapter.MyClickListener, View.OnTouchListener {
    /**
     * Same object as this, assigned at the start of onCreate; used wherever a Context or Activity
     * is passed on.
     */
    private Activity mActivity;
    /**
     * Request code passed to EasyPermissions when switching to voice mode finds any permission in
     * strings missing.
     */
    private static final int REQUESTCODE = 998;
    @ViewInject(R.id.iv_send_msg)
    private ImageView iv_send_msg;
    @ViewInject(R.id.xr_chat_screen)
    private XRecyclerView xr_chat_screen;
    private boolean isLoadMore = false;
    private int pagenum = 1;
    /**
     * Ordered oldest first: index 0 is the oldest loaded message and the last index is the newest.
     * The adapter receives this list in initview and again on every Updata call. The last
     * element's timestamp and element type decide whether a time marker is sent before a new
     * message.
     */
    private List<V2TIMMessage> chatList = new ArrayList<>();
    /**
     * Paging cursor for getHistoryMessage; null means no page has been loaded yet, so the newest
     * messages are requested.
     */
    private V2TIMMessage lastMessage = null;
    private IMChatScreenListAdapter chatScreenListAdapter;
    @ViewInject(R.id.iv_is_text_or_voice)
    private ImageView iv_is_text_or_voice;
    @ViewInject(R.id.button_press_speak)
    private Button button_press_speak;
    @ViewInject(R.id.ed_input_text_msg)
    private EditText ed_input_text_msg;
    @ViewInject(R.id.rl_chat_screen_more)
    private RelativeLayout rl_chat_screen_more;
    /**
     * True while the text box and send icon are shown; false while the press-to-speak button
     * replaces them.
     */
    private boolean istext = true;//输入框文字、语音切换开关
    private Gson mGson;
    private PersonModel PM;
    /**
     * Peer user id taken from the intent. It is reset to "" in onDestroy and on the back key,
     * after which isSame returns false for any non-empty id.
     */
    private String sessionId = "";
    @ViewInject(R.id.tv_chat_people_name)
    private TextView tv_chat_people_name;
    /**
     * Chooses what the next onRecord call does: true starts a recording, false stops and sends it.
     * It is flipped after each start and set back to true by both stop paths.
     */
    private boolean mStartRecording = true;//开始录音按钮监控
    /**
     * Replaced by a fresh recorder in every startRecording call and set to null after each stop
     * and release.
     */
    private MediaRecorder mRecorder = new MediaRecorder();//录音
    /**
     * Full path of the current recording, set by setFileNameAndPath. It is read later, when the
     * upload is built in stopRecording or in sendMessageTime's onFinished.
     */
    private String mFilePath = null;
    private String mFileName = null;
    @ViewInject(R.id.record_audio_chronometer_time)
    private Chronometer mChronometerTime;
    /**
     * Wall-clock start of the current recording. Durations are computed from it on every MOVE
     * event and in both stop methods.
     */
    private long mStartingTimeMillis = 0;
    /**
     * Recording length in milliseconds, sent as the "time" parameter of the voice upload; for
     * example 3500 for a three and a half second clip.
     */
    private long mElapsedMillis = 0; //已经过去的时间
    private TimerTask mIncrementTimerTask = null;
    /**
     * dialog is the short-lived "voice cancelled" notice; Voicedialog stays up while the speak
     * button is held and is dismissed in onTouch.
     */
    private AlertDialog dialog;
    private AlertDialog Voicedialog;
    @ViewInject(R.id.ll_chat_screen_back)
    private LinearLayout ll_chat_screen_back;
    /**
     * Static handle set in onCreate only when a valid id is present, and cleared only by the
     * back-key path in onKeyDown.
     */
    public static ChatScreenActivity chatScreenActivity;
    private PopupWindow mPopupWindow;
    /**
     * Receives every new IM message, but acts only when the sender's user id equals sessionId;
     * messages from other chats and messages without a user id are ignored.
     */
    V2TIMAdvancedMsgListener chatListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage v2TIMMessage) {
            super.onRecvNewMessage(v2TIMMessage);
            if (v2TIMMessage.getUserID() != null) {
                if (v2TIMMessage.getUserID().equals(sessionId)) {
                    // An incoming message of the open chat is marked read at once, and its stored
                    // push notifications are cleared in the success callback.
                    V2TIMManager.getMessageManager().markC2CMessageAsRead(sessionId, new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            JPushInterface.clearAllNotifications(getApplicationContext());
                            // Notification ids for this peer are stored under "message_jpush" plus
                            // sessionId. Each must parse as an int, or Integer.valueOf throws.
                            List<String> message = SharedPreferencesUtils.getMessageId("message_jpush" + sessionId);
                            LOG.E(message.toString());
                            PackageManager pManager;
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            String sLauncherPkg = "";
                            i.addCategory(Intent.CATEGORY_HOME);
                            pManager = ReflectionUtils.getActivity().getPackageManager();
                            ResolveInfo res = pManager.resolveActivity(i, 0);
                            // When the home intent resolves to the system chooser, the reported
                            // package is "android" and sLauncherPkg stays empty.
                            if (!res.activityInfo.packageName.equals("android")) {
                                LOG.E("res.activityInfo.packageName = " + res.activityInfo.packageName);
                                sLauncherPkg = res.activityInfo.packageName;
                            }
                            if (message != null) {
                                for (String s : message) {
                                    // Unlike the onCreate path, each id here is cleared through
                                    // both MiPushClient and JPush, and the stored list is not
                                    // reset afterwards.
                                    MiPushClient.clearNotification(getApplicationContext(), Integer.valueOf(s));
                                    JPushInterface.clearNotificationById(getApplicationContext(), Integer.valueOf(s));
                                }
                            }
                        }

                        @Override
                        public void onError(int i, String s) {

                        }
                    });
                    // New messages go to the end of chatList to keep oldest-first order, and the
                    // list scrolls to its end so the newest message is in view.
                    chatList.add(v2TIMMessage);
                    chatScreenListAdapter.Updata(chatList);
                    xr_chat_screen.scrollToPosition(chatScreenListAdapter.getItemCount());
                }
            }
        }

        @Override
        public void onRecvMessageRevoked(String s) {
            super.onRecvMessageRevoked(s);
        }
    };

    /**
     * Whether the keyboard is meant to be visible. Clicking or focusing the input sets it;
     * hidePut, scrolling, the back view and the voice toggle clear it.
     */
    private boolean showPut = false;//根据软键盘状态判断是否显示
    /**
     * True from an ACTION_DOWN that started a recording until the release or the 60-second limit
     * ends it, so only one of those paths stops the recorder.
     */
    private boolean isCanSend = false;
    private boolean isShowInPut = true;
    /**
     * Y coordinate of the press on the speak button. On release, a vertical drag of more than 100
     * px from it cancels the recording.
     */
    private float y_down = 0;//按下y坐标
    /**
     * All four permissions must be granted before the voice-mode toggle switches away from text
     * input.
     */
    private String[] strings = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /**
     * Root layout whose view tree observer drives mLayoutChangeListener, the keyboard handler.
     */
    RelativeLayout screen_aicitivy_relayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without an "id" extra the activity relaunches the app's launch activity and finishes.
        // With one, the order matters: initview creates the adapter before the history callback
        // and chatListener can call Updata on it.
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        LOG.E("gerenliaotn");
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        sessionId = mActivity.getIntent().getStringExtra("id");
        if (!(sessionId == null || sessionId.equals(""))) {
            tv_chat_people_name.setText(mActivity.getIntent().getStringExtra("name"));
            chatScreenActivity = this;
            initview();
            getHistoryMessage();
            // 监听listener
            V2TIMManager.getMessageManager().addAdvancedMsgListener(chatListener);
            // Opening the chat marks the whole conversation read, then removes the system
            // notifications whose ids were stored for this peer.
            V2TIMManager.getMessageManager().markC2CMessageAsRead(sessionId, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    List<String> message = SharedPreferencesUtils.getMessageId("message_jpush" + sessionId);
                    LOG.E(message.toString());
                    PackageManager pManager;
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    String sLauncherPkg = "";
                    i.addCategory(Intent.CATEGORY_HOME);
                    pManager = ReflectionUtils.getActivity().getPackageManager();
                    ResolveInfo res = pManager.resolveActivity(i, 0);
                    if (!res.activityInfo.packageName.equals("android")) {
                        LOG.E("res.activityInfo.packageName = " + res.activityInfo.packageName);
                        sLauncherPkg = res.activityInfo.packageName;
                    }
                    if (message != null) {
                        for (String s : message) {
                            // Here MiPushClient is cleared only when the default launcher's
                            // package equals this literal; JPush is cleared for every id either
                            // way.
                            if (sLauncherPkg.equals("com.miui.home")) {
                                MiPushClient.clearNotification(getApplicationContext(), Integer.valueOf(s));
                            }
                            JPushInterface.clearNotificationById(getApplicationContext(), Integer.valueOf(s));
                        }
                    }
                    // After clearing, the stored id list for this peer is overwritten with "" so
                    // the same notifications are not cleared twice.
                    SharedPreferencesUtils.putMessageId("message_jpush" + sessionId, "");
                }

                @Override
                public void onError(int i, String s) {

                }
            });
            // Fetches the peer profile in the background; it only stores a preference flag and
            // does not touch the view.
            loadUserInfo();
        } else {
            // Missing or empty id: the app's launch intent is started with NEW_TASK and CLEAR_TOP,
            // and this screen closes.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Lets other code ask whether this screen is showing a given peer. A null id gives false, and
     * so does any non-empty id once sessionId has been reset to "".
     */
    public boolean isSame(String id) {
        return sessionId.equals(id);
    }

    /**
     * Hides the soft keyboard whenever the screen stops being visible, for example when another
     * activity covers it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ed_input_text_msg.getWindowToken(), 0);//强制隐藏键盘
    }

    /**
     * Clears and refills the existing chatList object instead of replacing it, so any holder of
     * that reference sees the new contents, then scrolls to the end.
     */
    private void showMessage(List<V2TIMMessage> v2TIMMessages) {
        chatList.clear();
        chatList.addAll(v2TIMMessages);
        chatScreenListAdapter.Updata(chatList);
        xr_chat_screen.scrollToPosition(chatScreenListAdapter.getItemCount());
    }

    /**
     * Replaces chatList with a new empty list and hands it to the adapter, so the screen shows no
     * messages. lastMessage keeps whatever value it had.
     */
    public void afterClectHistory() {
        LOG.E("aaa");
        chatList = new ArrayList<>();
        chatScreenListAdapter.Updata(chatList);
    }

    /**
     * Asks for up to 20 messages older than lastMessage; a null cursor gives the newest 20. Each
     * page is reversed to oldest-first before it is merged, which keeps chatList in chronological
     * order.
     */
    private void getHistoryMessage() {
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(sessionId, 20, lastMessage, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // Called before the empty check so the pull-to-refresh indicator stops even when
                // there is nothing older to load.
                xr_chat_screen.refreshComplete();
                Collections.reverse(v2TIMMessages);
                // An empty page changes nothing: chatList and lastMessage stay as they were.
                if (v2TIMMessages.size() == 0) {
                    return;
                }
                // First page: the list is replaced outright and the view jumps to the newest
                // message.
                if (lastMessage == null) {
                    chatList.clear();
                    chatList.addAll(v2TIMMessages);// 将新获取的消息插入消息列表最前面
                    lastMessage = chatList.get(0);// 使用消息列表最前面消息的引用作为下次分页拉取的游标，下次分页拉取时，会拉取该消息前面的消息
                    chatScreenListAdapter.Updata(chatList);
                    xr_chat_screen.scrollToPosition(chatScreenListAdapter.getItemCount());
                } else {
                    int before = chatList.size();
                    chatList.addAll(0, v2TIMMessages);// 将新获取的消息插入消息列表最前面
                    lastMessage = chatList.get(0);// 使用消息列表最前面消息的引用作为下次分页拉取的游标，下次分页拉取时，会拉取该消息前面的消息
                    chatScreenListAdapter.Updata(chatList);
                    // Older page: it is prepended and the view scrolls to the page size plus 10;
                    // with a full page of 20 that is position 30.
                    xr_chat_screen.scrollToPosition(v2TIMMessages.size() + 10);
                }
            }

            @Override
            public void onError(int code, String desc) {
                System.out.println(desc);
            }
        });
    }

    /**
     * Posts the time-marker request for this peer. Its onFinished then uploads the recorded voice
     * file, so the voice message goes out whether the marker request succeeded or failed.
     */
    private void sendMessageTime() {
        RequestParams params = new RequestParams("https://chat-server.example/tencent/sendTimeMessageC2C");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("to_id", sessionId);
        LOG.E("params" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SendMessageByText错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // mFilePath is read when the request finishes, not when it was issued.
                SendMessageByVoice(sessionId, mElapsedMillis + "", new File(mFilePath));
            }
        });
    }

    /**
     * Loads the peer's profile. On status 200 the whole response is parsed into a PersonModel and
     * its friend_iscollect flag is saved. Other statuses show the server's msg in a toast, and a
     * JSON parse error is only printed.
     */
    private void loadUserInfo() {
        RequestParams params = new RequestParams("https://chat-server.example/user/queryUserInfoByIDNoLog");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("see_id", sessionId);
        LOG.E("params" + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("QueryUserInfoById" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status") != 200) {
                        AppUtil.myToast(json.getString("msg"));
                    } else {
                        PM = mGson.fromJson(result, new TypeToken<PersonModel>() {
                        }.getType());
                        // The preference key joins the peer id and the own id: peer "42" with own
                        // cus_id "7" gives "remind_collect42id=7".
                        SharedPreferencesUtils.put("remind_collect" + sessionId + "id=" + (String) SharedPreferencesUtils.get("cus_id", ""), PM.getData().isFriend_iscollect());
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
     * Text counterpart of sendMessageTime. The time-marker request goes first, then onFinished
     * sends the input box text. A failed marker shows a toast, yet the text is still sent.
     */
    private void sendMessage() {
        RequestParams params = new RequestParams("https://chat-server.example/tencent/sendTimeMessageC2C");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("to_id", sessionId);
        LOG.E("params" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppUtil.myToast("发送失败！");
                LOG.E("SendMessageByText错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // The text is read from the input box when the marker request ends, so anything
                // typed in the meantime is sent as well.
                SendMessageByText(sessionId, ed_input_text_msg.getText().toString());
                LOG.E("SendMessageByText");
            }
        });
    }

    /**
     * Wires the views once per valid session. The send icon starts disabled and stays so until the
     * text watcher sees at least one character.
     */
    private void initview() {
        screen_aicitivy_relayout = findViewById(R.id.screen_aicitivy_relayout);
        screen_aicitivy_relayout.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
        ll_chat_screen_back.setOnClickListener(this);
        rl_chat_screen_more.setOnClickListener(this);
        iv_is_text_or_voice.setOnClickListener(this);
        button_press_speak.setOnTouchListener(this);
        iv_send_msg.setOnClickListener(this);
        iv_send_msg.setEnabled(false);
        // The adapter is built around the same chatList reference that the paging and receive code
        // fill.
        chatScreenListAdapter = new IMChatScreenListAdapter(mActivity, chatList, this);
        xr_chat_screen.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_chat_screen.setAdapter(chatScreenListAdapter);
        xr_chat_screen.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_chat_screen.setLimitNumberToCallLoadMore(1);
        xr_chat_screen.setPullRefreshEnabled(true);
        xr_chat_screen.scrollToPosition(chatScreenListAdapter.getItemCount());
        // Loading more at the bottom is switched off. Older history is fetched through
        // pull-to-refresh at the top, in onRefresh below.
        xr_chat_screen.setLoadingMoreEnabled(false);
        xr_chat_screen.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state hides the keyboard, including the start of a drag.
                hidePut();
            }
        });
        xr_chat_screen.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The cursor becomes the oldest message currently shown. On an empty list it stays
                // as it was, so a null cursor still fetches the newest page.
                if (!chatList.isEmpty()) {
                    lastMessage = chatList.get(0);
                }
                getHistoryMessage();
            }

            @Override
            public void onLoadMore() {

            }
        });
        ed_input_text_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: deleting the last character brings the length to 0, which disables the
                // send icon and restores its inactive image. SendMessageByText triggers the same
                // path when it clears the box.
                if (s.length() > 0) {
                    iv_send_msg.setEnabled(true);
                    iv_send_msg.setBackgroundResource(R.mipmap.send_msg_yes_icon);
                } else {
                    iv_send_msg.setEnabled(false);
                    iv_send_msg.setBackgroundResource(R.mipmap.send_msg_icon);
                }
            }
        });
        // A tap on the box forces the keyboard open, even when the box already has focus and no
        // focus change fires.
        ed_input_text_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPut = true;
                if (showPut) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(ed_input_text_msg, InputMethodManager.SHOW_FORCED);
                }
            }
        });
        ed_input_text_msg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus leaves showPut as it was, so the keyboard is requested again unless
                // showPut was cleared earlier.
                if (hasFocus) {
                    showPut = true;
                }
                if (showPut) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(ed_input_text_msg, InputMethodManager.SHOW_FORCED);
                }
            }
        });
    }

    /**
     * Public so outside code can close the keyboard; it also clears showPut, so a later focus-loss
     * event does not reopen it.
     */
    public void hidePut() {
        showPut = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ed_input_text_msg.getWindowToken(), 0);//强制隐藏键盘
    }

    /**
     * The keyboard handle is fetched once up front, because several branches hide the keyboard.
     */
    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.ll_chat_screen_back:
                showPut = false;
                imm.hideSoftInputFromWindow(ed_input_text_msg.getWindowToken(), 0);//强制隐藏键盘
                // Back: if the main activity or the chat list fragment is gone, the app's launch
                // activity is started with CLEAR_TOP instead of finishing, so the user does not
                // fall out of the app. This screen is not finished on that path.
                if (MainActivity.mainActivity == null || Chat.chat == null) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    finish();
                }

                break;
            case R.id.iv_is_text_or_voice:
                if (istext) {
                    // Switching to voice needs every permission in strings. If any is missing they
                    // are requested, and the screen stays in text mode until the icon is tapped
                    // again.
                    if (!EasyPermissions.hasPermissions(mActivity, strings)) {
                        ToastUtils.s(getApplicationContext(), "请开启权限！");
                        EasyPermissions.requestPermissions(mActivity, "需要权限", REQUESTCODE, strings);
                        return;
                    }
                    showPut = false;
                    imm.hideSoftInputFromWindow(ed_input_text_msg.getWindowToken(), 0);//强制隐藏键盘
                    istext = false;
                    ed_input_text_msg.setVisibility(View.GONE);
                    iv_send_msg.setVisibility(View.GONE);
                    button_press_speak.setVisibility(View.VISIBLE);
                    iv_is_text_or_voice.setBackgroundResource(R.mipmap.text_msg_icon);
                } else {
                    istext = true;
                    ed_input_text_msg.setVisibility(View.VISIBLE);
                    iv_send_msg.setVisibility(View.VISIBLE);
                    button_press_speak.setVisibility(View.GONE);
                    iv_is_text_or_voice.setBackgroundResource(R.mipmap.voice_msg_icon);
                }

                break;
            case R.id.iv_send_msg:
                // Empty text does nothing. Otherwise the send icon is made unclickable until
                // SendMessageByText's onFinished restores it, which blocks repeat taps during the
                // request.
                if (ed_input_text_msg.getText().toString().length() != 0) {
                    iv_send_msg.setClickable(false);
                    if (istext) {
                        // The first message of an empty conversation is always preceded by a time
                        // marker.
                        if (chatList.size() == 0) {
                            sendMessage();
                        } else {
                            long timestamp = chatList.get(chatList.size() - 1).getTimestamp();
                            LOG.E("timestamp = " + timestamp);
                            Date now = new Date();
                            // Timestamps are compared in seconds. Example: last message at 1000,
                            // now 1800, gives cja = 800, which is over 720 (12 minutes), so a
                            // marker is sent first, unless the last message is a custom element,
                            // which counts as an existing marker.
                            long cja = now.getTime() / 1000 - timestamp;
                            LOG.E("now = " + now.getTime() / 1000);
                            LOG.E("cja = " + cja);

                            // 第二次发消息，判断最后一条消息是否超过12分钟
                            if (cja > 720) {
                                // 再判断最后一条消息类型，时间消息优先
                                if (chatList.get(chatList.size() - 1).getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                                    SendMessageByText(sessionId, ed_input_text_msg.getText().toString());
                                } else {
                                    sendMessage();
                                }
                            } else {
                                SendMessageByText(sessionId, ed_input_text_msg.getText().toString());
                            }
                        }
                    }
                }
                break;
            case R.id.rl_chat_screen_more:
                imm.hideSoftInputFromWindow(ed_input_text_msg.getWindowToken(), 0);//强制隐藏键盘
                // Opens the chat settings with the peer id and the name currently displayed, which
                // may be a memo set by checkName.
                startActivity(new Intent(mActivity, ChatSettingActivity.class).putExtra("id", sessionId).putExtra("name", tv_chat_people_name.getText().toString()));
                break;
        }
    }

    /**
     * An empty msg only makes the send icon clickable again. Otherwise the input is cleared first,
     * the text is sent as a GET request, and the icon is re-enabled in onFinished whatever the
     * result.
     */
    private void SendMessageByText(String to_id, String msg) {
        if (msg.isEmpty()) {
            iv_send_msg.setClickable(true);
            return;
        }
        // Clearing the box also fires afterTextChanged, which disables the send icon. msg already
        // holds the text, so nothing is lost.
        ed_input_text_msg.setText("");
        RequestParams params = new RequestParams("https://chat-server.example/tencent/chat/sendMessageByText");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("to_id", to_id);
        params.addBodyParameter("msg", msg);
        LOG.E("params" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("SendMessageByText" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // A response with a status other than 200 shows the server's msg; a body that
                    // is not JSON is only printed.
                    if (json.getInt("status") != 200) {
                        AppUtil.myToast(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SendMessageByText错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                iv_send_msg.setClickable(true);
                LOG.E("SendMessageByText");
            }
        });
    }

    /**
     * Uploads the recording as a multipart "voice" part with the peer id and the duration string.
     * A null file shows a failure toast and sends nothing.
     */
    private void SendMessageByVoice(String to_id, String time, File file) {
        if (file == null) {
            AppUtil.myToast("录音失败！");
            return;
        }
        RequestParams params = new RequestParams("https://chat-server.example/tencent/chat/sendMessageByVoice");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("to_id", to_id);
        params.addBodyParameter("time", time);
        List<KeyValue> list = new ArrayList<>();
        list.add(new KeyValue("voice", file));
        MultipartBody body = new MultipartBody(list, "UTF-8");
        params.setRequestBody(body);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("SendMessageByVoice" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status") != 200) {
                        AppUtil.myToast(json.getString("msg"));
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

    /**
     * Adapter long-press callback; the item's position and message are passed straight on to the
     * popup menu.
     */
    @Override
    public void OnLongItem(View view, int x, int y, V2TIMMessage message, String content, boolean ismy, int type) {
        showppw(view, x, y, message, content, ismy, type);
    }

    /**
     * Builds a 100 x 43 dp popup with copy and recall actions. Recall shows only for own messages,
     * and copy is hidden for voice messages. A successful recall removes the message from chatList
     * and refreshes the adapter.
     */
    private void showppw(View anchor, int activityX, int activityY, V2TIMMessage message, String content, boolean ismy, int type) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.chat_screen_ppw_dialog, null);
        mPopupWindow = new PopupWindow(contentView, AppUtil.dp2px(100), AppUtil.dp2px(43));
        TextView tv_copy = contentView.findViewById(R.id.tv_chat_copy);
        TextView tv_recall = contentView.findViewById(R.id.tv_chat_recall);
        mPopupWindow.setOutsideTouchable(true);
        if (ismy) {
            tv_recall.setVisibility(View.VISIBLE);
        } else {
            tv_recall.setVisibility(View.GONE);
        }

        // 若是语音类型，就不显示“复制”
        if (type == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
            tv_copy.setVisibility(View.GONE);
        }
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.myToast("复制成功");
                ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(content);
            }
        });
        tv_recall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the revoke call, so a failure is reported only by
                // the toast.
                mPopupWindow.dismiss();
                V2TIMManager.getMessageManager().revokeMessage(message, new V2TIMCallback() {
                    @Override
                    public void onError(int code, String desc) {
                        AppUtil.myToast("撤回失败！");
                        LOG.E(desc);
                    }

                    @Override
                    public void onSuccess() {
                        LOG.E("撤回成功！");
                        chatList.remove(message);
                        chatScreenListAdapter.Updata(chatList);
                    }
                });
            }
        });
        // An empty ColorDrawable gives the popup a transparent background behind its inflated
        // layout.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        // 获取需要在其上方显示的控件的位置信息
        int[] pos = PopupWindowUtil.calculatePopWindowPos(anchor, contentView, activityX, activityY);
        // The position from PopupWindowUtil is shifted 50 dp left and 40 dp up before the popup is
        // shown, measured from the window's top-left corner.
        mPopupWindow.showAtLocation(anchor,
                Gravity.TOP | Gravity.START, pos[0] - AppUtil.dp2px(50),
                pos[1] - AppUtil.dp2px(40));
    }


    /**
     * Handles only the press-to-speak button and consumes all of its events. Holding the button
     * starts recording. Releasing after a drag of 100 px or less stops and sends, a larger drag
     * cancels, and reaching 60 seconds during a move ends and sends automatically.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.button_press_speak) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without storage permission the press only triggers a request for storage and
                    // audio with code 1; nothing is recorded and isCanSend stays false.
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest
                            .permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest
                                .permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
                    } else {
                        isShowInPut = true;
                        isCanSend = true;
                        y_down = event.getY();//按下y坐标
                        showAudioDialog();
                        // mStartRecording is true here, so this starts a recording; flipping it
                        // makes the next onRecord call stop and send.
                        onRecord(mStartRecording);
                        mStartRecording = !mStartRecording;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // False when the press never started a recording or the 60-second limit
                    // already sent it, so the release is ignored.
                    if (!isCanSend) {
                        isCanSend = false;
                        break;
                    }
                    isCanSend = false;
                    float y_up = event.getY();
                    int y_move = (int) Math.abs(y_up - y_down);
                    Voicedialog.dismiss();
                    // Example: pressed at y = 400 and released at y = 250 gives 150 > 100, so the
                    // clip is dropped and the cancel notice shows; a release at y = 350 (50) sends
                    // it.
                    if (y_move > 100) {
                        stopRecord();
                        ShowCancelVoice();
                    } else {
                        onRecord(mStartRecording);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The limit is checked only when a MOVE event arrives; a finger held perfectly
                    // still is not stopped at 60 seconds by this code.
                    long time = System.currentTimeMillis() - mStartingTimeMillis;
                    mElapsedMillis = time;
                    if (time >= 60 * 1000) {
                        if (isCanSend == true) {
                            Voicedialog.dismiss();
                            isCanSend = false;
                            onRecord(mStartRecording);
                        }
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Cancel path: stops and releases the recorder without uploading anything. If stop throws
     * IllegalStateException, a new unused recorder is created so the following release has an
     * object to act on.
     */
    public void stopRecord() {
        long time = System.currentTimeMillis() - mStartingTimeMillis;
        mElapsedMillis = time;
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
        // Resets the toggle so the next press starts a new recording, and drops the keep-screen-on
        // flag.
        mStartRecording = true;
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * The permission request for the fixed package name does not wait for an answer; recording
     * starts or stops right away either way.
     */
    private void onRecord(boolean start) {
        if (getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "com" +
                ".example.soundrecorder") != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 15);
        }
        if (start) {
            startRecording();
        } else {
            // Stopping here goes through stopRecording, which uploads the clip, unlike stopRecord
            // on the cancel path.
            stopRecording();
            mStartRecording = true;
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /*开始录音*/
    public void startRecording() {
        // Each recording gets a new recorder configured in the state order MediaRecorder requires:
        // audio source, output format, output file and encoder, then prepare and start. The output
        // is mono AAC in an ADTS stream at 44100 Hz and 192000 bps.
        setFileNameAndPath();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(192000);
        // The start time is taken before prepare, so the measured duration includes the
        // preparation time.
        mStartingTimeMillis = System.currentTimeMillis();
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            //失败的回调
            Log.e("Gan", "prepare() failed");
        }
    }

    /**
     * Names the file after the default_file_name string, an underscore, the current milliseconds
     * and ".aac", for example default_file_name_123456.aac, under SoundRecorder in external
     * storage. A new name is drawn while a regular file of that name exists.
     */
    public void setFileNameAndPath() {

        File f = new File(Environment.getExternalStorageDirectory(), "SoundRecorder");
        if (!f.exists()) {
            f.mkdirs();
        }
        File file = null;
        do {
            mFileName = getString(R.string.default_file_name) + "_" + (System.currentTimeMillis()) + ".aac";
            mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFilePath += "/SoundRecorder/" + mFileName;
            file = new File(mFilePath);
        } while (file.exists() && !file.isDirectory());
    }

    /**
     * Picks a base directory. From Android Q on it is the app-specific external files directory;
     * below Q it is the external storage root; when storage is not mounted it is the system root
     * directory.
     */
    public static String getSDPath(Context context) {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //Q及以上版本获取应用专属外部存储路径
                return context.getExternalFilesDir(null).toString();
            } else {
                //Q以下版本获取外部存储根路径
                return Environment.getExternalStorageDirectory().toString();
            }
        } else {//不存在SD卡时获取系统路径
            sdDir = Environment.getRootDirectory();
        }
        return sdDir.toString();
    }

    /*  停止录音*/
    public void stopRecording() {
        // Send path. Clips shorter than 1000 ms are dropped with a toast, and any RuntimeException
        // from stop is swallowed, since stop can fail on very short recordings.
        long time = System.currentTimeMillis() - mStartingTimeMillis;
        mElapsedMillis = time;
        if (mElapsedMillis < 1000) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // 录音太短时stop会抛异常，这段录音不要了
            }
            mRecorder.release();
            mRecorder = null;
            AppUtil.myToast("说话时间太短！");
            return;
        }
        // A normal stop is followed by release; as in stopRecord, an IllegalStateException swaps
        // in a new recorder so release still has a target.
        if (mRecorder != null) {
            try {
                if (mElapsedMillis < 500) {
                    mRecorder = null;
                } else {
                    mRecorder.stop();
                }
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
        // Same marker rule as text sending. An empty chat, or a last message over 720 seconds old
        // that is not a custom element, sends the marker first, and the voice follows in
        // sendMessageTime's onFinished; otherwise the voice is uploaded at once.
        if (chatList.size() == 0) {
            sendMessageTime();
        } else {
            long timestamp = chatList.get(chatList.size() - 1).getTimestamp();
            LOG.E("timestamp = " + timestamp);
            Date now = new Date();
            long cja = now.getTime() / 1000 - timestamp;
            LOG.E("now = " + now.getTime() / 1000);
            LOG.E("cja = " + cja);

            // 第二次发消息，判断最后一条消息是否超过12分钟
            if (cja > 720) {
                // 再判断最后一条消息类型，时间消息优先
                if (chatList.get(chatList.size() - 1).getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                    SendMessageByVoice(sessionId, mElapsedMillis + "", new File(mFilePath));
                } else {
                    sendMessageTime();
                }
            } else {
                SendMessageByVoice(sessionId, mElapsedMillis + "", new File(mFilePath));
            }
        }
        LOG.E("mElapsedMillis" + mElapsedMillis);
    }

    /**
     * Every ACTION_DOWN anywhere on screen is first passed to AppUtil.hideKeyboard with the
     * focused view, and is then dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当时的事件
            AppUtil.hideKeyboard(ev, this.getCurrentFocus(), mActivity);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the cancelled-recording notice, which outside touches cannot dismiss. A one-shot Timer
     * dismisses it after 1000 ms and then cancels itself.
     */
    private void ShowCancelVoice() {
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.cancel_voice_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(dialogView).create();
        // 点击其他位置不消失
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 外部透明（除了dialog部分都透明）
        dialog.show();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                dialog.dismiss();
                timer.cancel();
            }
        }, 1000);
    }

    /**
     * Shown on press of the speak button and dismissed by the release or the 60-second path in
     * onTouch; outside touches do not close it.
     */
    private void showAudioDialog() {
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.audio_dialog, null);
        Voicedialog = new AlertDialog.Builder(mActivity).setView(dialogView).create();
        Voicedialog.setCanceledOnTouchOutside(false);
        Voicedialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 外部透明（除了dialog部分都透明）
        Voicedialog.show();
    }

    /**
     * The id is read again on every resume, and the title is refreshed in case the memo name
     * changed while another screen was open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sessionId = getIntent().getStringExtra("id");
        checkName();
    }

    /**
     * When chatting with oneself, the "name" extra is shown. Otherwise the memo list held by the
     * chat fragment is searched, and each entry whose user id matches sets the title, so the last
     * match wins.
     */
    private void checkName() {
        if (sessionId.equals((String) SharedPreferencesUtils.get("cus_id", ""))) {
            tv_chat_people_name.setText("" + mActivity.getIntent().getStringExtra("name"));
        } else if (Chat.chat != null && Chat.chat.memoList != null) {
            List<IMMomeChangeModel.MemoChange> list = Chat.chat.memoList.getList();
            if (list != null && list.size() > 0) {
                for (IMMomeChangeModel.MemoChange mc : list) {
                    if (mc.getUser_id().equals(sessionId)) {
                        tv_chat_people_name.setText(mc.getMemo());
                    }
                }
            }
        }
    }

    /**
     * 播放语音消息
     * 播放语音结束后恢复调整过的音量
     */
    private AnimationDrawable isplayDrawable = null;
    /**
     * Animation and icon of the voice bubble currently playing, kept so the next playback or an
     * error can stop the animation and reset the icon.
     */
    private ImageView playImageView = null;

    /**
     * Plays the voice message at positon. Any running playback is stopped first, and output is
     * routed by a user setting and the attached devices. Then the sound URL is fetched and
     * streamed.
     */
    @Override
    public void playSpeech(int positon, AnimationDrawable drawable, ImageView imageView) {
        if (chatList == null) {
            return;
        }
        if (positon >= chatList.size()) {
            return;
        }
        if (playState) {
            playMediaplayer.stop();
            playMediaplayer.release();
            playState = false;
        }
        // The music volume saved after the previous playback for this user; "" means nothing has
        // been saved yet and maximum volume is used.
        String voice = (String) SharedPreferencesUtils.get("streamVolumeid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "");

        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Setting on (the default): with a headset or Bluetooth output, normal mode with the
        // speakerphone on; without one, communication mode with the speakerphone off. Setting off:
        // normal mode with the speakerphone on.
        if (((Boolean) SharedPreferencesUtils.get("setting_voiceid=" + (String) SharedPreferencesUtils.get("cus_id", ""), true))) {
            if (checkIsWired()) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
            }
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }
        chatList.get(positon).getSoundElem().getUrl(new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The volume before this playback is captured so onCompletion can restore it.
                int before = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (voice.equals("")) {
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
                } else {
                    // The stored value was written as a number turned into a string in
                    // onCompletion, so it parses back to an int.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Integer.valueOf(voice), 0);
                }
                if (isplayDrawable != null) {
                    isplayDrawable.stop();
                    isplayDrawable = null;
                }
                if (playImageView != null) {
                    playImageView.setBackgroundResource(R.mipmap.voice_icon);
                    playImageView = null;
                }
                playMediaplayer = new MediaPlayer();
                // The string returned by the SDK is appended to the server's voice path to form
                // the stream URI.
                Uri myUri = Uri.parse("https://chat-server.example/voice/" + s);
                LOG.E("uri = " + myUri.toString());
                try {
                    playMediaplayer.setDataSource(ChatScreenActivity.this.getApplicationContext(), myUri);
                    playMediaplayer.prepareAsync();
                    playMediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // playState becomes true only once the stream is prepared; until then
                            // the stop guards in playSpeech, onDestroy and onKeyDown skip this
                            // player.
                            playMediaplayer.setVolume(1, 1);
                            playMediaplayer.start();
                            playState = true;
                            isplayDrawable = drawable;
                            isplayDrawable.start();
                            playImageView = imageView;
                        }
                    });
                    playMediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Example: volume 5 before, raised to the saved 10, lowered by the
                            // user to 8 during playback. Then now = 8, the volume goes back to 5,
                            // and "8" is saved for the next playback.
                            int now = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (before != now) {
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, before, 0);
                            }
                            SharedPreferencesUtils.put("streamVolumeid=" + (String) SharedPreferencesUtils.get("cus_id", ""), now + "");
                            playState = false;
                            isplayDrawable.stop();
                            // Routing is reset to normal mode with the speakerphone and Bluetooth
                            // SCO off once playback ends.
                            audioManager.setBluetoothScoOn(false);
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            audioManager.setSpeakerphoneOn(false);
                            isplayDrawable = null;
                            playImageView.setBackgroundResource(R.mipmap.voice_icon);
                            playImageView = null;
                            playMediaplayer.release();
                        }
                    });
                } catch (IOException e) {
                    // When the data source cannot be set, the previous and the new bubble icons
                    // both go back to the idle voice icon.
                    e.printStackTrace();
                    if (playImageView != null) {
                        playImageView.setBackgroundResource(R.mipmap.voice_icon);
                        playImageView = null;
                    }
                    if (imageView != null) {
                        imageView.setBackgroundResource(R.mipmap.voice_icon);
                    }
                }
            }

            @Override
            public void onError(int code, String desc) {
                // Failure to get the sound URL resets the icons in the same way, and nothing
                // plays.
                if (playImageView != null) {
                    playImageView.setBackgroundResource(R.mipmap.voice_icon);
                    playImageView = null;
                }
                if (imageView != null) {
                    imageView.setBackgroundResource(R.mipmap.voice_icon);
                }
                LOG.E(desc);
            }
        });
    }

    /**
     * playMediaplayer holds the current player; playState is true only between onPrepared and
     * onCompletion.
     */
    private MediaPlayer playMediaplayer;
    private boolean playState = false;

    @Override
    public void showPut(String id, int state) {

    }

    /**
     * Opens the profile screen; the id is joined to "", so a null id is sent as "null".
     */
    @Override
    public void jumpToUserInfo(String id) {
        mActivity.startActivity(new Intent(mActivity, PersonalActivity.class).putExtra("id", "" + id));
    }

    /**
     * Clears sessionId and removes chatListener so no more messages are appended, stops any
     * playback and hides the keyboard.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sessionId = "";
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(chatListener);
        if (playState) {
            playMediaplayer.stop();
            playMediaplayer.release();
            playState = false;
        }
        LOG.E("chatScreenActivity = null");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ed_input_text_msg.getWindowToken(), 0);//强制隐藏键盘
    }

    /**
     * Back key: stops playback, clears the static handle and sessionId, then navigates like the
     * back view. Returning true keeps the default back handling from running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (playState) {
                playMediaplayer.stop();
                playMediaplayer.release();
                playState = false;
            }
            chatScreenActivity = null;
            sessionId = "";
            if (MainActivity.mainActivity == null || Chat.chat == null) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * From API 23 on, output devices are scanned, and any wired headset, wired headphones,
     * Bluetooth A2DP or Bluetooth SCO device counts. Older versions ask AudioManager directly.
     */
    private boolean checkIsWired() {
        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        //判断sdk版本，如果支持就使用audioManager获取输出设备，否则使用旧接口判断耳机状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean b = false;
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo deviceInfo : audioDevices) {
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        ||deviceInfo.getType() ==AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        ||deviceInfo.getType() ==AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    b = true;
                    break;
                }
            }
            return b;
        } else {
            return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
        }
    }

    /**
     * Any headset state other than disconnected, including connecting and disconnecting, counts as
     * connected, and so does any exception, for example when there is no Bluetooth adapter.
     */
    public boolean isBlueToothHeadsetConnected() {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
            //这一个如果为真，则为蓝牙耳机已接入
            return headset != BluetoothHeadset.STATE_DISCONNECTED;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 键盘监听
     */
    private int keyHeightBefore = 0;
    /**
     * Height gap between the decor view and its visible frame, recorded while the keyboard is
     * closed (before) and open (after); their difference is how far the input bar is moved.
     */
    private int keyHeightAfter = 0;
    /**
     * Treats the keyboard as open when the visible height is under 70% of the decor height.
     * Example: decor 2340 px and visible 1400 px give about 0.60, so it is open and keyheight is
     * 940.
     */
    ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            View v = ReflectionUtils.getActivity().getWindow().getDecorView();
            v.getWindowVisibleDisplayFrame(r);//获取当前屏幕的有效显示区域
            int availableHeight = r.bottom - r.top;//获取当前屏幕的有效显示高度
            int fullScreenHeight = v.getHeight();
            int keyheight = fullScreenHeight - availableHeight;  //算出键盘高度
            // The navigation height is computed once; a result of 0 leaves bottom_height at 0, so
            // the computation runs again on the next layout.
            if (bottom_height == 0) {
                bottom_height = getNavigationHeight(getApplicationContext());
            }
            boolean isBig = ((double) availableHeight / fullScreenHeight) < 0.7;
            if (isBig) {
                //键盘打开
                keyHeightAfter = keyheight;
                if (screen_bottom_rela == null) {
                    screen_bottom_rela = findViewById(R.id.screen_bottom_rela);
                }
                // Example: a closed gap of 100 and an open gap of 940 give a translation of -840
                // px, which lifts the bar above the keyboard.
                screen_bottom_rela.animate().translationY(keyHeightBefore - keyHeightAfter).setDuration(0).start();
                //根据键盘状态重置RecyclerView
                ViewGroup.LayoutParams params = xr_chat_screen.getLayoutParams();
                // The list shrinks from its closed height by the same 840 px in that example.
                // Screens taller than 2000 px add 56 dp and subtract a positive bottom_height;
                // smaller screens subtract 56 dp.
                if (fullScreenHeight > 2000) {
                    if (bottom_height > 0) {
                        params.height = before - (keyHeightBefore - keyHeightAfter) + AppUtil.dp2px(56) - bottom_height;
                    } else {
                        params.height = before - (keyHeightBefore - keyHeightAfter) + AppUtil.dp2px(56);
                    }

                } else {
                    params.height = before - (keyHeightBefore - keyHeightAfter) - AppUtil.dp2px(56);
                }
                xr_chat_screen.setLayoutParams(params);
                xr_chat_screen.scrollToPosition(chatScreenListAdapter.getItemCount());
            } else {
                //             键盘收起
                keyHeightBefore = keyheight;
                if (screen_bottom_rela == null) {
                    screen_bottom_rela = findViewById(R.id.screen_bottom_rela);
                }
                ViewGroup.LayoutParams params = xr_chat_screen.getLayoutParams();
                // The first closed-keyboard layout records the list height as the base height that
                // every later resize starts from.
                if (before == 0) {
                    before = params.height;
                }
                if (params.height != before) { // setting them unchanged asks for another layout, and so on each frame
                    params.height = before;
                    xr_chat_screen.setLayoutParams(params);
                }
                // With the keyboard closed, the input bar moves back to its laid-out position.
                screen_bottom_rela.animate().translationY(0).start();
            }
        }

    };

    /**
     * Reads the platform dimen navigation_bar_height. If no such resource exists, the id is 0 and
     * getDimensionPixelSize throws Resources.NotFoundException.
     */
    private int getNavigationBarHeight() {
        Resources resources = ReflectionUtils.getActivity().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    RelativeLayout screen_bottom_rela;
    /**
     * before is the list height with the keyboard closed, 0 until first measured; bottom_height is
     * the result of getNavigationHeight.
     */
    private int before = 0;
    private int bottom_height = 0;

    /**
     * Real display height (via reflection on getRealMetrics) minus the app's display height minus
     * the navigation bar dimen. Example: 2400 real, 2200 app and 120 bar give 80; equal heights
     * give 0. If reflection fails, heightRe stays 0 and the result is negative.
     */
    public int getNavigationHeight(Context context) {
        int result = 0;
        int heightSRC = 0;
        int heightRe = 0;
        heightSRC = getWindowManager().getDefaultDisplay().getHeight();
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        Class c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);

            heightRe = dm.heightPixels;        } catch (Exception e) {
            e.printStackTrace();
        }

        if (heightSRC == heightRe) {
            result = 0;
        } else {
            result = heightRe - heightSRC - getNavigationBarHeight();
        }
        return result;
    }

}
