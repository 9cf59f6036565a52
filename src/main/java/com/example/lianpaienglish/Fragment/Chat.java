package com.example.lianpaienglish.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.jpush.android.api.JPushInterface;

import com.example.lianpaienglish.Activity.Group.BuildGroupActivity;
import com.example.lianpaienglish.Activity.Group.GroupChatActivity;
import com.example.lianpaienglish.Activity.Home.AddressBookActivity;
import com.example.lianpaienglish.Activity.Home.ChatScreenActivity;
import com.example.lianpaienglish.Activity.Home.PushMsgActivity;
import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Adapter.IMChatListAdapter;
import com.example.lianpaienglish.Modle.HomeMessageModle;
import com.example.lianpaienglish.Modle.IMMomeChangeModel;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.PopupWindowUtil;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.chat)
public class Chat extends Fragment implements View.OnClickListener, IMChatListAdapter.MyClickListener {
    private View view;
    public static Chat chat;
    @ViewInject(R.id.xr_chat_list)
    private XRecyclerView xr_chat_list;
    private boolean isLoadMore = false;
    private int pagenum = 1;
    @ViewInject(R.id.iv_chat_more)
    private ImageView iv_chat_more;
    private PopupWindow mPopupWindow;
    private Activity mActivity;
    private IMChatListAdapter chatListAdapter;
    private List<V2TIMConversation> chatlist = new ArrayList<>();
    private boolean isFirst = true;
    @ViewInject(R.id.chat_sound_tv)
    private TextView chat_sound_tv;
    private AlertDialog dialog;
    public IMMomeChangeModel memoList = new IMMomeChangeModel();
    private Gson mGson;
    public HomeMessageModle HMM;
    public boolean isFinish = false;
    public long next = 0;
    private int num = 0;

    V2TIMConversationListener chatListListener = new V2TIMConversationListener() {
        @Override
        public void onSyncServerStart() {
            super.onSyncServerStart();
        }

        @Override
        public void onSyncServerFinish() {
            super.onSyncServerFinish();
        }

        @Override
        public void onSyncServerFailed() {
            super.onSyncServerFailed();
        }

        @Override
        public void onNewConversation(List<V2TIMConversation> conversationList) {
            super.onNewConversation(conversationList);
            isFinish = false;
            next = 0;
            refresh();

        }

        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            super.onConversationChanged(conversationList);
            isFinish = false;
            next = 0;
            refresh();
        }

        @Override
        public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
            super.onTotalUnreadMessageCountChanged(totalUnreadCount);
            LOG.E("会话未读总数变更通知");
            isFinish = false;
            next = 0;
            refresh();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            chat = this;
            mGson = new Gson();
            initivew();
        }
        return view;
    }


    private void initivew() {
        iv_chat_more.setOnClickListener(this);
        V2TIMManager.getConversationManager().setConversationListener(chatListListener);
        chatListAdapter = new IMChatListAdapter(mActivity, chatlist, this, HMM);
        xr_chat_list.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_chat_list.setAdapter(chatListAdapter);
        xr_chat_list.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_chat_list.setLimitNumberToCallLoadMore(1);
        xr_chat_list.setLoadingMoreEnabled(true);
        xr_chat_list.setPullRefreshEnabled(true);
        xr_chat_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                next = 0;
                isFinish = false;
                refresh();
                xr_chat_list.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                if (isFinish) {
                    xr_chat_list.refreshComplete();
                    return;
                }
                refresh();
                xr_chat_list.refreshComplete();
            }
        });

        showCollectDialog();
    }

    private void showCollectDialog() {
        JPushInterface.clearAllNotifications(getContext());
        JPushInterface.clearLocalNotifications(getContext());
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();//清空推送信息
        LOG.E("needRuns = " + SharedPreferencesUtils.get("needRun", ""));
        if (!SharedPreferencesUtils.get("needRun", "").equals("")) {
            String s = (String) SharedPreferencesUtils.get("needRun", "");
            String[] parts = s.split(",");
            SharedPreferencesUtils.put("needRun", "");
            if (parts[0].equals("个人聊天")) {
                Intent intent = new Intent(getContext(), ChatScreenActivity.class);
                intent.putExtra("name", parts[2]);
                intent.putExtra("id", parts[1]);
                getContext().startActivity(intent);
            } else if (parts[0].equals("群聊聊天")) {
                Intent intent = new Intent(getContext(), GroupChatActivity.class);
                intent.putExtra("name", parts[2]);
                intent.putExtra("id", parts[1]);
                SharedPreferencesUtils.put("needRun", "");
                getContext().startActivity(intent);
            } else {
                SharedPreferencesUtils.put("needRun", "");
                Intent intent = new Intent(getContext(), PushMsgActivity.class);
                getContext().startActivity(intent);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_chat_more:
                showdialog();

                break;
        }
    }

    public void GetHomeMessage() {
        String url = "https://api.chatapp.example/system/getHomeMessage";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        HMM = mGson.fromJson(result, new TypeToken<HomeMessageModle>() {
                        }.getType());
                        LOG.E("Hmm=" + HMM);
                        chatListAdapter.upMessage();
                        boolean isred = false;
                        if (!HMM.getData().getStudy().equals("0")) {
                            isred = true;
                        }
                        if (!HMM.getData().getReview().equals("0")) {
                            isred = true;
                        }
                        if (!HMM.getData().getTest().equals("0")) {
                            isred = true;
                        }
                        if (HMM.getData().isShowMessage()) {
                            SharedPreferencesUtils.put("home_systemid=" + SharedPreferencesUtils.get("cus_id", ""), false);
                        } else {
                            SharedPreferencesUtils.put("home_systemid=" + SharedPreferencesUtils.get("cus_id", ""), true);
                        }
                        MainActivity.mainActivity.setStudyRed(isred);
                        checkUnReadInfo();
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

    private void AddFriend(String friend_id) {
        List<String> strings = new ArrayList<>();
        strings.add(friend_id);
        V2TIMManager.getFriendshipManager().checkFriend(strings, V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH, new V2TIMValueCallback<List<V2TIMFriendCheckResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendCheckResult> v2TIMFriendCheckResults) {
                v2TIMFriendCheckResults.get(0).getResultType();
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }


    private void showdialog() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.chat_function_dialog, null);
        dialog = new AlertDialog.Builder(mActivity)
                .setView(view)
                .create();
        LinearLayout ll_add_friend = view.findViewById(R.id.ll_add_friend);
        LinearLayout ll_add_group = view.findViewById(R.id.ll_add_group);
        LinearLayout ll_build_group = view.findViewById(R.id.ll_build_group);
        LinearLayout ll_address_book = view.findViewById(R.id.ll_address_book);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setDimAmount(0.f);
        ll_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, FriendFragment.class));
                dialog.dismiss();
            }
        });
        ll_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, GroupFragment.class));
                dialog.dismiss();
            }
        });
        ll_build_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, BuildGroupActivity.class));
                dialog.dismiss();
            }
        });
        ll_address_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, AddressBookActivity.class));
                dialog.dismiss();
            }
        });

        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.y = AppUtil.dp2px(48);
        params.x = AppUtil.dp2px(10);
        params.width = AppUtil.dp2px(144);
        params.height = AppUtil.dp2px(218);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setGravity(Gravity.END | Gravity.TOP);
    }

    @Override
    public void OnClickItem(int type, String name, String id) {//先判读是单聊 还是群聊
        if (type == 0) {
            startActivity(new Intent(mActivity, PushMsgActivity.class));
        } else if (type == 1) {
            startActivity(new Intent(mActivity, ChatScreenActivity.class).putExtra("name", name).putExtra("id", id));
        } else if (type == 2) {
            startActivity(new Intent(mActivity, GroupChatActivity.class).putExtra("id", id).putExtra("name", name));
        }
    }

    @Override
    public void OnLongItem(View v, int x, int y, int i) {
        showppw(v, x, y, i);
    }


    /**
     * 长按会话
     *
     * @param v
     * @param x
     * @param y
     */
    private void showppw(View v, int x, int y, int i) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.chat_ppw_dialog, null);
        mPopupWindow = new PopupWindow(view, AppUtil.dp2px(100), AppUtil.dp2px(43));
        TextView tv_chat_del = view.findViewById(R.id.tv_chat_del);

        TextView tv_chat_disturbing = view.findViewById(R.id.tv_chat_disturbing);
        mPopupWindow.setOutsideTouchable(true);

        tv_chat_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = "";
                if (chatlist.get(i).getType() == V2TIMConversation.V2TIM_C2C) {
                    String userid = chatlist.get(i).getUserID();
                    s = String.format("c2c_" + "%s", chatlist.get(i).getUserID());

                    V2TIMManager.getConversationManager().deleteConversation(s, new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            LOG.E("success");
                            V2TIMManager.getMessageManager().clearC2CHistoryMessage(userid, new V2TIMCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(int code, String desc) {

                                }
                            });
                            isFinish = false;
                            next = 0;
                            refresh();
                        }

                        @Override
                        public void onError(int code, String desc) {
                            LOG.E(desc);
                        }
                    });
                } else if (chatlist.get(i).getType() == V2TIMConversation.V2TIM_GROUP) {
                    String groupid = chatlist.get(i).getGroupID();
                    s = String.format("group_" + "%s", chatlist.get(i).getGroupID());
                    V2TIMManager.getConversationManager().deleteConversation(s, new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            LOG.E("success");
                            V2TIMManager.getMessageManager().clearGroupHistoryMessage(groupid, new V2TIMCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(int code, String desc) {

                                }
                            });
                            isFinish = false;
                            next = 0;
                            refresh();
                        }

                        @Override
                        public void onError(int code, String desc) {
                            LOG.E(desc);
                        }
                    });
                } else {
                    deleteSystem();
                }
                LOG.E(s);
                mPopupWindow.dismiss();

            }
        });
        tv_chat_disturbing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (chatlist.get(i).getType() == V2TIMConversation.V2TIM_C2C) {
                    int type = V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE;
                    LOG.E("c2ctype = " + chatlist.get(i).getRecvOpt());
                    if (chatlist.get(i).getRecvOpt() == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE) {
                        type = V2TIMMessage.V2TIM_RECEIVE_MESSAGE;
                    } else {
                        type = V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE;
                    }
                    int finalType = type;
                    String userid = chatlist.get(i).getUserID();
                    V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(new ArrayList<String>(Arrays.asList(chatlist.get(i).getUserID())), type, new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            isFinish = false;
                            next = 0;
                            refresh();
                            LOG.E("c2c = " + userid);
                            setFriendIgnore(userid, finalType);
                        }

                        @Override
                        public void onError(int code, String desc) {

                        }
                    });
                } else if (chatlist.get(i).getType() == V2TIMConversation.V2TIM_GROUP) {
                    int type = V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE;
                    LOG.E("grouptype = " + chatlist.get(i).getRecvOpt());
                    if (chatlist.get(i).getRecvOpt() != V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE) {
                        type = V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE;
                    } else {
                        type = V2TIMMessage.V2TIM_RECEIVE_MESSAGE;
                    }
                    int finalType = type;
                    String groupid = chatlist.get(i).getGroupID();
                    V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(chatlist.get(i).getGroupID(), type, new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            isFinish = false;
                            next = 0;
                            refresh();
                            LOG.E("group=" + groupid);
                            setGroupIgnore(groupid, finalType);
                        }

                        @Override
                        public void onError(int code, String desc) {
                        }
                    });

                } else {
                    changeSystemStatus();
                }


            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] location = PopupWindowUtil.calculatePopWindowPos(v, view, x, y);

        mPopupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, location[0] - AppUtil.dp2px(50), location[1] - AppUtil.dp2px(40));

    }

    private void setGroupIgnore(String tid, int type) {
        String url = "https://api.chatapp.example/tencent/group/muteTeam";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("group_id", tid);
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("ignore", type == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE ? "true" : "false");
        LOG.E(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("MuteTeam" + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("MuteTeam列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("MuteTeam结束了");
            }
        });
    }

    private void setFriendIgnore(String id, int type) {
        String url = "https://api.chatapp.example/tencent/setFriendIgnore";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("friend_id", id);
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("ignore", type == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE ? "true" : "false");
        LOG.E(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("MuteTeam" + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("message"));
                    } else {
                        if (type == V2TIMMessage.V2TIM_RECEIVE_MESSAGE) {
                            AppUtil.myToast("取消消息免打扰");
                            SharedPreferencesUtils.put(id + "_optid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "0");
                        } else {
                            AppUtil.myToast("设置了消息免打扰");
                            SharedPreferencesUtils.put(id + "_optid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "1");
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

    private void addchat() {

        chatlist.add(new V2TIMConversation() {
        });
    }

    public void deleteSystem() {
        String url = "https://api.chatapp.example/tencent/deleteSystemByUser";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        LOG.E(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("DELETESYSTEM" + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    SharedPreferencesUtils.put("home_systemid=" + SharedPreferencesUtils.get("cus_id", ""), true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("DELETESYSTEM列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                isFinish = false;
                next = 0;
                refresh();
                LOG.E("DELETESYSTEM结束了");
            }
        });

    }


    public void changeIgnore(boolean b) {
        HMM.getData().setIgnore(b);
        chatListAdapter.upMessage();
    }

    private void changeSystemStatus() {
        boolean finalIgnore = HMM != null ? HMM.getData().isIgnore() : true;
        String url = "https://api.chatapp.example/system/setIgnoreForSystem";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("ignore", finalIgnore ? "false" : "true");
        LOG.E(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetRecommend" + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        LOG.E(finalIgnore + " finalIgnore");
                        SharedPreferencesUtils.put("isRemindid=" + (String) SharedPreferencesUtils.get("cus_id", ""), !finalIgnore);
                        if (HMM != null) HMM.getData().setIgnore(!finalIgnore);
                        chatListAdapter.upMessage();
                        checkUnReadInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetRecommend列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetRecommend结束了");
            }
        });
    }

    private List<V2TIMConversation> insert(List<V2TIMConversation> newList) {
        if (newList.size() == 1 || newList.size() == 0) {
            return newList;
        }
        for (int i = 0; i < newList.size(); i++) {
            for (int j = i + 1; j < newList.size(); j++) {
                if (newList.get(i).getLastMessage() == null) {
                    if (newList.get(j).getLastMessage() != null) {
                        V2TIMConversation v2CovId = newList.get(i);
                        newList.set(i, newList.get(j));
                        newList.set(j, v2CovId);
                    }
                } else if (newList.get(j).getLastMessage() != null) {
                    if (newList.get(j).getLastMessage().getTimestamp() > newList.get(i).getLastMessage().getTimestamp()) {
                        V2TIMConversation v2CovId = newList.get(i);
                        newList.set(i, newList.get(j));
                        newList.set(j, v2CovId);
                    }
                }
            }
        }
        for (int i = 0; i < newList.size(); i++) {
            for (int j = i + 1; j < newList.size(); j++) {
                if (newList.get(i).getUserID() == null) {
                    if (newList.get(i).getGroupID().equals(newList.get(j).getGroupID())) {
                        newList.remove(j);
                        i--;
                        break;
                    }
                } else {
                    if (newList.get(i).getUserID().equals(newList.get(j).getUserID())) {
                        newList.remove(j);
                        i--;
                        break;
                    }
                }

            }
        }
        return newList;

    }

    public void refresh() {
        LOG.E("duqule next = " + next + "isFinish = " + isFinish + "chatlist = " + chatlist.size());
        if (!(isFinish && next > 0)) {
            final long seq = next;
            V2TIMManager.getConversationManager().getConversationList(seq, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
                @Override
                public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                    LOG.E("v2TIMConversationResult " + v2TIMConversationResult.getConversationList().size());
                    if (seq == 0) {
                        chatlist.clear();
                        addchat();
                    }
                    isFinish = v2TIMConversationResult.isFinished();
                    next = v2TIMConversationResult.getNextSeq();
                    List<V2TIMConversation> conversationList = v2TIMConversationResult.getConversationList();
                    System.out.println("duqul = " + conversationList);
                    List<V2TIMConversation> list = insert(conversationList);
                    chatlist.addAll(list);
                    chatListAdapter.Updata(chatlist);
                    checkUnReadInfo();
                }

                @Override
                public void onError(int code, String desc) {
                    LOG.E("error" + desc);
                }
            });
        }
    }

    public void calcUnRead() {
        checkUnReadInfo();
    }

    private void checkUnReadInfo() {
        int unReadNum = 0;
        if (chatlist != null && chatlist.size() > 0) {
            for (int i = 0; i < chatlist.size(); i++) {
                if (i == 0) {
                    if (HMM != null) {
                        if (!HMM.getData().isIgnore()) {
                            if (!(boolean) SharedPreferencesUtils.get("home_systemid=" + SharedPreferencesUtils.get("cus_id", ""), false)) {
                                unReadNum += HMM.getData().getUnRead();
                            }
                        }
                    }
                } else {
                    if (chatlist.get(i).getType() == V2TIMConversation.V2TIM_C2C) {
                        if (chatlist.get(i).getRecvOpt() == V2TIMMessage.V2TIM_RECEIVE_MESSAGE) {
                            unReadNum += chatlist.get(i).getUnreadCount();
                        }
                    } else if (chatlist.get(i).getType() == V2TIMConversation.V2TIM_GROUP) {
                        if (chatlist.get(i).getRecvOpt() == V2TIMMessage.V2TIM_RECEIVE_MESSAGE) {
                            unReadNum += chatlist.get(i).getUnreadCount();
                        }
                    }
                }
            }
        }
        SharedPreferencesUtils.put("unread_id" + SharedPreferencesUtils.get("cus_id", ""), unReadNum + "");
        if (MainActivity.mainActivity != null) {
            MainActivity.mainActivity.getUnread();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        isFinish = false;
        next = 0;
        refresh();
        GetHomeMessage();
    }

    public void doRefresh() {
        isFinish = false;
        next = 0;
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
