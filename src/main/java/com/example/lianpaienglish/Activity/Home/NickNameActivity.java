/*
 * Lets the user edit the memo name shown for one friend. The friend id arrives as intent extra
 * "id" and the current name as "name". onCreate prefills the edit box, and a text watcher keeps a
 * length counter in step with it. Save posts the user id, friend id and text to the server. On
 * status 200 it records the memo in the shared Chat memo list, if a Chat instance exists, and in
 * SharedPreferences. It then shows a dialog and, two seconds later, returns the text as "nickname"
 * with RESULT_OK and closes.
 */
package com.example.lianpaienglish.Activity.Home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lianpaienglish.Fragment.Chat;
import com.example.lianpaienglish.Modle.IMMomeChangeModel;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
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

@ContentView(R.layout.nick_name_activity)
public class NickNameActivity extends Activity implements View.OnClickListener {

    private Activity mActivity;
    private Gson mGson;
    /**
     * sessionId carries the friend id from extra "id", and name carries the prefill from extra
     * "name". Both are overwritten in onCreate and become null if the extra is missing.
     */
    private String sessionId="",name="";
    @ViewInject(R.id.ll_nickname_back)
    private LinearLayout ll_nickname_back;
    @ViewInject(R.id.button_nickname_save)
    private Button button_nickname_save;
    @ViewInject(R.id.ed_nickname)
    private EditText ed_nickname;
    @ViewInject(R.id.tv_nickname_number)
    private TextView tv_nickname_number;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initview and the prefill code, which all use the injected
        // views.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity,true);
        sessionId=mActivity.getIntent().getStringExtra("id");
        name=mActivity.getIntent().getStringExtra("name");
        initview();
        // Three cases. A null or empty name puts the placeholder in the hint. A name equal to that
        // placeholder also goes to the hint, leaving the field empty. Any other name is filled in
        // with the cursor at its end, so "Tom" selects position 3.
        if (name!=null&&!name.isEmpty()){
            if (name.equals("未设置")){
                ed_nickname.setHint(name);
            }else {
                ed_nickname.setText(name);
                ed_nickname.setSelection(name.length());
            }

        }else {
            ed_nickname.setHint("未设置");
        }
    }

    private void initview() {
        ll_nickname_back.setOnClickListener(this);
        button_nickname_save.setOnClickListener(this);
        ed_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // initview runs before the prefill, so setText in onCreate already fires this and
                // the counter starts at the prefilled length. For example, "Tom" shows "3/30".
                tv_nickname_number.setText(editable.length()+"/30");
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Back finishes without calling setResult, so the caller receives the default cancelled
        // result and no nickname.
        switch (v.getId()){
            case R.id.button_nickname_save:
                changeMemo();
                break;
            case R.id.ll_nickname_back:
                finish();
                break;

                default:
                    break;

        }
    }

    private void changeMemo() {
        RequestParams params=new RequestParams("https://test.sample-host.example/tencent/user/updateFriendMemo");
        // The user id is read from preferences, with "" as the default when none is stored.
        params.addBodyParameter("cus_id",(String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("friend_id",sessionId);
        params.addBodyParameter("memo",ed_nickname.getText().toString());
        LOG.E("params"+params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("setFriendBlack"+result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // A non-200 status shows the server message and returns before any local state
                    // changes. A body that is not JSON is only logged, and the screen stays open.
                    if (jsonObject.getInt("status")!=200){
                        AppUtil.myToast(jsonObject.getString("msg"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The static Chat.chat may be null. In that case a throwaway list is built and
                // only the preference store is updated. The entry is appended, so an earlier entry
                // for the same friend stays in the list.
                List<IMMomeChangeModel.MemoChange> list = Chat.chat == null ? null : Chat.chat.memoList.getList();
                IMMomeChangeModel.MemoChange memoChange=new IMMomeChangeModel.MemoChange();
                if (list == null) {
                    list = new ArrayList<>();
                }
                memoChange.setUser_id(sessionId);
                memoChange.setMemo(ed_nickname.getText().toString());
                list.add(memoChange);
                if (Chat.chat != null) Chat.chat.memoList.setList(list);
                // The key combines the friend and user ids. For friend 42 and user 7 it is
                // "friend_memo friend_id=42 id=7".
                SharedPreferencesUtils.put("friend_memo friend_id="+sessionId+" id="+(String) SharedPreferencesUtils.get("cus_id",""), ed_nickname.getText().toString());
                ShowSaveDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only logged, with no message to the user, and the screen
                // stays open.
                LOG.E("setFriendBlack"+ex.getMessage());

            }

            @Override
            public void onFinished() {
                LOG.E("setFriendBlack结束了");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });

    }

    private AlertDialog dialog;

    /**
     * Builds a confirmation dialog from a layout. It cannot be dismissed by tapping outside, and
     * its transparent window background leaves only the layout visible.
     */
    private void ShowSaveDialog() {
        LayoutInflater factory = LayoutInflater.from(mActivity);
        final View savedialog = factory.inflate(R.layout.save_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(savedialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // The task runs once, 2000 ms later, on the Timer's thread. It reads the edit box at that
        // moment, so text typed during the delay is what gets returned. t.cancel ends the timer
        // thread after the single run.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                Intent intent=new Intent();
                intent.putExtra("nickname",ed_nickname.getText().toString());
                NickNameActivity.this.setResult(RESULT_OK,intent);
                finish();
                t.cancel();
            }
        }, 2000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard helper runs once per touch. The event is
        // still passed to super so views receive it as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //调用方法判断是否需要隐藏键盘
            AppUtil.hideKeyboard(ev, getCurrentFocus(), mActivity);
        }
        return super.dispatchTouchEvent(ev);
    }
}
