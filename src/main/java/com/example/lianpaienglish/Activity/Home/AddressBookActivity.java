/*
 * Shows the user's friend list with a local search filter and per-friend actions for muting and
 * deleting. Each onResume posts for the full list, asking the server to include the current user,
 * and keeps the parsed reply in imFriendsTXLModel. searchfriend then builds a new showList from
 * that reply using the search text and gives it to the adapter. A long press on any row but the
 * first opens a popup with two actions. Muting toggles the IM SDK's receive option first, then the
 * backend flag, then a SharedPreferences entry. Deleting runs conversation delete, history clear,
 * backend delete and a reload, each step waiting on the one before it.
 */
package com.example.lianpaienglish.Activity.Home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lianpaienglish.Activity.Friend.SearchFriendActivity;
import com.example.lianpaienglish.Adapter.AddressBookAdapter;
import com.example.lianpaienglish.Modle.IMFriendsTXL;
import com.example.lianpaienglish.Modle.IMFriendsTXLModel;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.PopupWindowUtil;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.example.lianpaienglish.Utils.SpaceItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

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

/**
 * Implements the adapter's MyClickListener so that long presses on rows reach OnLongItem.
 */
@ContentView(R.layout.address_book_activity)
public class AddressBookActivity extends Activity implements View.OnClickListener, AddressBookAdapter.MyClickListener{

    @ViewInject(R.id.xr_address_book)
    private XRecyclerView xr_address_book;
    @ViewInject(R.id.edit_search_address_book)
    private EditText edit_search_address_book;
    @ViewInject(R.id.iv_add_friend)
    private ImageView iv_add_friend;
    @ViewInject(R.id.ll_address_book_back)
    private LinearLayout ll_address_book_back;

    private AddressBookAdapter addressBookAdapter;
    private Activity mActivity;
    private Gson mGson;
    private boolean isLoadMore = false;
    private int pagenum = 1;
    private PopupWindow mPopupWindow;
    private AlertDialog dialog;
    /**
     * Progress dialog made once in onCreate and reused by every delete.
     */
    ProgressDialog dia = null;
    /**
     * The last full friend list from the server; it stays null until a refresh succeeds, and
     * filtering does nothing until then.
     */
    private IMFriendsTXLModel imFriendsTXLModel;
    /**
     * searchfriend replaces this with a new list rather than clearing it. Popup handlers read
     * index i from whichever list is current when they run.
     */
    private List<IMFriendsTXL> showList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        dia = new ProgressDialog(mActivity);
        initview();
    }

    private void initview() {
        ll_address_book_back.setOnClickListener(this);
        iv_add_friend.setOnClickListener(this);
        edit_search_address_book.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the cached list locally; no request is sent.
                searchfriend(s.toString());
            }
        });
        addressBookAdapter = new AddressBookAdapter(mActivity,showList,this);
        xr_address_book.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_address_book.addItemDecoration(new SpaceItemDecoration(0,0,0,AppUtil.dp2px(1)));
        xr_address_book.setAdapter(addressBookAdapter);
        xr_address_book.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_address_book.setLimitNumberToCallLoadMore(1);
        xr_address_book.setPullRefreshEnabled(false);
        // Load-more is off because one request returns the whole list.
        xr_address_book.setLoadingMoreEnabled(false);
        xr_address_book.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, for example after SearchFriendActivity.
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_address_book_back:
                finish();
                break;
            case R.id.iv_add_friend:
                startActivity(new Intent(mActivity, SearchFriendActivity.class));
                break;
        }
    }

    @Override
    public void OnLongItem(View view, int x, int y, int i) {
        // Long-pressing the first row does nothing.
        if (i==0) {
            return;
        }
        showppw(view,x,y,i);
    }

    private void showppw(View anchorView, int x, int y, int i) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_txl_ppw,null);
        // The popup is 114×43 dp. setOutsideTouchable with the background drawable set below lets
        // a tap outside close it.
        mPopupWindow = new PopupWindow(view, AppUtil.dp2px(114),AppUtil.dp2px(43));
        TextView tv_chat_del = view.findViewById(R.id.tv_chat_del);
        TextView tv_chat_disturbing = view.findViewById(R.id.tv_chat_disturbing);
        mPopupWindow.setOutsideTouchable(true);
        tv_chat_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                DeleteFriend(showList.get(i).getUser_id()+"");
            }
        });
        tv_chat_disturbing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.E("c2ctype = "+showList.get(i).isUser_ignore());
                int type;
                // The mute flag lives under friendId + "_optid=" + cus_id, for example
                // "42_optid=7", with "0" as the default. "0" means not muted, so this tap chooses
                // not-notify; any other value chooses receive.
                if (((String)SharedPreferencesUtils.get(showList.get(i).getUser_id()+"_optid="+(String)SharedPreferencesUtils.get("cus_id",""),"0")).equals("0")) {
                    type = V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE;
                } else {
                    type = V2TIMMessage.V2TIM_RECEIVE_MESSAGE;
                }
                // The SDK option is changed first; the backend and stored flag are updated only if
                // it succeeds.
                V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(Arrays.asList(showList.get(i).getUser_id()+""),type,  new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        setFriendIgnore(showList.get(i).getUser_id(),type,i);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        LOG.E(desc);
                    }
                });
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] posXY = PopupWindowUtil.calculatePopWindowPos(anchorView, view,x,y);
        // Shifts the popup 50 dp left and 40 dp up from the position PopupWindowUtil computed.
        mPopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, posXY[0] - AppUtil.dp2px(50), posXY[1]-AppUtil.dp2px(40));
    }

    /**
     * Sends ignore "true" for not-notify and "false" otherwise. On status 200 it updates the row's
     * flag and the stored preference to "1" or "0". The popup reads that preference the next time
     * to choose the toggle direction.
     */
    private void setFriendIgnore(String friend_id, int ignore,int i) {
        RequestParams params = new RequestParams("https://test.backend.example/tencent/setFriendIgnore");
        params.addBodyParameter("friend_id",friend_id);
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("ignore", ignore == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE? "true":"false");
        LOG.E(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("MuteTeam"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status!=200) {
                        // This endpoint's error text is read from "message", while the delete
                        // endpoint reads "msg".
                        AppUtil.myToast(jsonObject.getString("message"));
                        return;
                    } else {
                        if (ignore == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE) {
                            showList.get(i).setUser_ignore(true);
                            SharedPreferencesUtils.put(friend_id+"_optid="+(String) SharedPreferencesUtils.get("cus_id",""),"1");
                        } else
                        {
                            showList.get(i).setUser_ignore(false);
                            SharedPreferencesUtils.put(friend_id+"_optid="+(String) SharedPreferencesUtils.get("cus_id",""),"0");

                        }


                        LOG.E("c2c = "+friend_id);
                        addressBookAdapter.notifyDataSetChanged();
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

    private void checkFriends() {

    }

    private void refresh() {
        RequestParams params = new RequestParams("https://test.backend.example/tencent/getMyFriendList");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
        // Asks the server to include the current user, who is kept first by searchfriend.
        params.addBodyParameter("isShowMe","true");
        LOG.E(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("MuteTeam"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status!=200) {
                        AppUtil.myToast(jsonObject.getString("message"));
                        return;
                    } else {
                        imFriendsTXLModel = mGson.fromJson(result, new TypeToken<IMFriendsTXLModel>(){}.getType());
                        // Re-applies the current search text, so a filter stays in place across
                        // reloads.
                        searchfriend(edit_search_address_book.getText().toString());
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

    //row 0 is me; the friends after it are kept when their remark or nickname holds the text
    private void searchfriend(String text) {
        if (imFriendsTXLModel == null) {
            return;
        }
        // A new list each call, so the adapter only sees it through Updata.
        showList = new ArrayList<>();
        for (int i = 0; i < imFriendsTXLModel.getData().size(); i++) {
            IMFriendsTXL friend = imFriendsTXLModel.getData().get(i);
            // contains("") is true, so empty text keeps everyone. The match is case-sensitive:
            // "an" keeps "Dan" but not "Anna". Only the memo is checked for null.
            if (i == 0 || friend.getUser_name().contains(text)
                    || (friend.getUser_memo() != null && friend.getUser_memo().contains(text))) {
                showList.add(friend);
            }
        }
        addressBookAdapter.Updata(showList);
    }


    /**
     * Shows a confirmation dialog that a tap outside cannot close. friend_id is the user_id of the
     * pressed row.
     */
    private void DeleteFriend(String friend_id) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_blacklist_name = view.findViewById(R.id.tv_blacklist_name);
        TextView tv_blacklist_cancel = view.findViewById(R.id.tv_blacklist_cancel);
        TextView tv_blacklist_sure = view.findViewById(R.id.tv_blacklist_sure);
        tv_blacklist_name.setText("是否删除好友？");
        tv_blacklist_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_blacklist_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the id is the user's own cus_id, only the local conversation and its
                // history are removed, then the screen closes. No backend call is made.
                if (friend_id.equals((String) SharedPreferencesUtils.get("cus_id","") )) {
                    // Conversation IDs are "c2c_" plus the peer id, for example "c2c_42".
                    String conversationID = String.format("c2c_%s", friend_id);
                    V2TIMManager.getConversationManager().deleteConversation(conversationID, new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            LOG.E("success");
                            V2TIMManager.getMessageManager().clearC2CHistoryMessage(friend_id, new V2TIMCallback() {
                                @Override
                                public void onSuccess() {
                                    finish();
                                }

                                @Override
                                public void onError(int code, String desc) {

                                }
                            });
                        }

                        @Override
                        public void onError(int code, String desc) {
                            LOG.E(desc);
                        }
                    });
                } else {
                    // For another friend the progress dialog stays up through the chain: delete
                    // the conversation, clear its history, post deleteFriend, then reload.
                    dia.setMessage("正在操作中");
                    dia.setCanceledOnTouchOutside(false);
                    dia.show();
                    String conversationID = String.format("c2c_%s", friend_id);
                    V2TIMManager.getConversationManager().deleteConversation(conversationID, new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            LOG.E("success");
                            // The confirmation closes only after the conversation is deleted; if
                            // that fails, the dialog and progress stay open.
                            dialog.dismiss();
                            V2TIMManager.getMessageManager().clearC2CHistoryMessage(friend_id, new V2TIMCallback() {
                                @Override
                                public void onSuccess() {
                                    RequestParams params = new RequestParams("https://test.backend.example/tencent/user/deleteFriend");
                                    params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
                                    params.addBodyParameter("friend_id", friend_id);
                                    LOG.E("params" + params.toString());
                                    x.http().post(params, new Callback.CommonCallback<String>() {
                                        @Override
                                        public void onSuccess(String result) {
                                            LOG.E("AddFriend" + result);
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                int status = jsonObject.getInt("status");
                                                if (status != 200) {
                                                    AppUtil.myToast(jsonObject.getString("msg"));
                                                    return;
                                                } else {
                                                    // A successful delete reloads the list, which
                                                    // re-applies the search filter.
                                                    refresh();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable ex, boolean isOnCallback) {
                                            LOG.E("AddFriend错误" + ex.getMessage());
                                        }

                                        @Override
                                        public void onCancelled(CancelledException cex) {
                                        }

                                        @Override
                                        public void onFinished() {
                                            // onFinished runs after success and after error, so
                                            // the progress dialog closes either way once the HTTP
                                            // call ends.
                                            dia.dismiss();
                                            LOG.E("AddFriend");
                                        }
                                    });
                                }

                                @Override
                                public void onError(int code, String desc) {
                                    // A failure to clear history also closes the progress dialog
                                    // and shows a toast before the backend is contacted.
                                    dia.dismiss();
                                    AppUtil.myToast("删除失败！");
                                }
                            });
                        }

                        @Override
                        public void onError(int code, String desc) {
                            LOG.E(desc);
                        }
                    });
                }
            }
        });
        dialog.show();
    }



    private void showDeleteDialog() {

    }
}
