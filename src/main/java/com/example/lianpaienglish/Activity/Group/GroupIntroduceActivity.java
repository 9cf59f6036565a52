/*
 * Shows a group's introduction and lets the owner edit it and save it to the server. onCreate
 * reads the "master", "content" and "id" extras, putting a placeholder in place of an empty
 * introduction, and initview shows the edit button only when master is true. Tapping edit clears
 * the placeholder, swaps the edit button for the save button and makes the field focusable. Saving
 * posts the text, and on status 200 it returns the text in the result extra "introduce" and
 * closes. Every touch-down on the screen also hides the keyboard.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 群介绍页面
 * */
@ContentView(R.layout.group_introduce_activity)
public class GroupIntroduceActivity extends Activity implements View.OnClickListener {
    /**1.ui初始化*/
    @ViewInject(R.id.ll_group_introduce_back)private LinearLayout ll_group_introduce_back;
    @ViewInject(R.id.tv_introduce_edit)private TextView tv_introduce_edit;
    @ViewInject(R.id.button_save_introduce)private Button button_save_introduce;
    @ViewInject(R.id.ed_introduce_content)private EditText ed_introduce_content;
    private Activity mActivity;
    private Gson mGson;
    /**
     * Defaults to false, so a missing extra leaves the introduction read-only.
     */
    private boolean master = false;
    private String sessionId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        /**1.全屏*/
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        /**2.判断是否群主*/
        master = mActivity.getIntent().getBooleanExtra("master",false);
        String introduce = mActivity.getIntent().getStringExtra("content");
        // A null or empty introduction shows the placeholder text instead.
        if (introduce==null||introduce.isEmpty()){
            introduce = "还没增加群介绍哦～";
        }
        ed_introduce_content.setText(introduce);
        // Group id used as group_id in the save request; it is null when the extra is missing.
        sessionId = mActivity.getIntent().getStringExtra("id");
        /**3.初始化*/
        initview();
    }

    /**
     * 初始化
     */
    private void initview() {
        ll_group_introduce_back.setOnClickListener(this);
        tv_introduce_edit.setOnClickListener(this);
        button_save_introduce.setOnClickListener(this);
        if (master){
            /**可编辑*/
            tv_introduce_edit.setVisibility(View.VISIBLE);
        }else {
            tv_introduce_edit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_group_introduce_back:
                finish();
                break;
            // The field is compared with the placeholder text, so a real introduction identical to
            // the placeholder is cleared as well.
            case R.id.tv_introduce_edit:
                /**编辑按钮*/
                if (ed_introduce_content.getText().toString().equals("还没增加群介绍哦～")){
                    /**如果群介绍为空*/
                    ed_introduce_content.setText("");
                }
                tv_introduce_edit.setVisibility(View.GONE);
                button_save_introduce.setVisibility(View.VISIBLE);
                // Both flags are set so that a tap can focus the field and the user can type.
                ed_introduce_content.setFocusable(true);
                ed_introduce_content.setFocusableInTouchMode(true);

                break;
            case R.id.button_save_introduce:
                // Sends whatever the field holds, including an empty string.
                UpDateGroupIntro(sessionId,ed_introduce_content.getText().toString());
                break;
        }
    }
    /**
     * 修改群介绍请求
     */
    private void UpDateGroupIntro(String id,String intro) {
        /**1.请求服务器*/
        RequestParams params = new RequestParams("https://test.app-server.example/tencent/group/updateGroupIntro");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("group_id",id);
        params.addBodyParameter("content",intro);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("UpDateGroupIntro"+result);
                try {
                    /**1.判断状态*/
                    JSONObject object = new JSONObject(result);
                    // On failure it shows the server message and stays in edit mode, so the user
                    // can save again.
                    if (object.getInt("status") != 200){
                        AppUtil.myToast(object.getString("msg"));
                    }else {
                        // Puts the page back in read-only mode before returning the saved text to
                        // the caller.
                        tv_introduce_edit.setVisibility(View.VISIBLE);
                        button_save_introduce.setVisibility(View.GONE);
                        ed_introduce_content.setFocusable(false);
                        ed_introduce_content.setFocusableInTouchMode(false);
                        /**返回上个页面，要求赋值并更新*/
                        Intent intent = new Intent();
                        intent.putExtra("introduce",ed_introduce_content.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("UpDateGroupIntro错误" + ex.getMessage());
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                LOG.E("UpDateGroupIntro");
            }
        });
    }
    /**隐藏键盘*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /**按下时隐藏键盘*/
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Hides the keyboard on every press, then passes the event on as normal, so taps still
            // reach the views under them.
            AppUtil.hideKeyboard(ev,getCurrentFocus(),mActivity);
        }
        return super.dispatchTouchEvent(ev);
    }
}
