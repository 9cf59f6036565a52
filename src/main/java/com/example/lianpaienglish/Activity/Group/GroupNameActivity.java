/*
 * Shows a group's name and lets the owner rename it. onCreate takes name, master and id from the
 * intent. initview shows the save button and makes the text box editable only when master is true,
 * then puts the cursor after the name. Saving posts cus_id, group_id and the new name; on status
 * 200 the box is locked again, the name goes back to the caller and the screen closes.
 * dispatchTouchEvent hides the keyboard on every touch-down.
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
 * 群名称和编辑
 */
@ContentView(R.layout.group_name_activity)
public class GroupNameActivity extends Activity implements View.OnClickListener {
    private Activity mActivity;
    @ViewInject(R.id.ll_group_name_back)
    private LinearLayout ll_group_name_back;
    @ViewInject(R.id.ed_group_name)
    private EditText ed_group_name;
    @ViewInject(R.id.button_save_group_name)
    private Button button_save_group_name;
    private Gson mGson;
    private String name = "";
    private boolean master = false;
    private String sessionId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);//这个适合当前界面的初始化
        mActivity = this;
        mGson = new Gson();//固定代码段
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);//固定代码段
        // The "name" extra must not be null, because initview calls name.length() on it.
        name = mActivity.getIntent().getStringExtra("name");
        master = mActivity.getIntent().getBooleanExtra("master", false);
        sessionId=mActivity.getIntent().getStringExtra("id");
        ed_group_name.setText(name);
        initview();

    }

    private void initview() {
        ll_group_name_back.setOnClickListener(this);
        button_save_group_name.setOnClickListener(this);
        // Non-owners get a read-only box: without focus they cannot type, and with the save button
        // gone UpGroupName cannot be reached.
        if(master){
            button_save_group_name.setVisibility(View.VISIBLE);
            ed_group_name.setFocusable(true);//使得本editview能被编辑
            ed_group_name.setFocusableInTouchMode(true);
        }else{
            button_save_group_name.setVisibility(View.GONE);
            ed_group_name.setFocusable(false);//使得本editview不能被编辑
            ed_group_name.setFocusableInTouchMode(false);

        }
        // Places the cursor at the end; for example, a 4-character name puts it at index 4.
        ed_group_name.setSelection(name.length());


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_group_name_back:
                finish();
                break;
            case R.id.button_save_group_name:
                UpGroupName(sessionId, ed_group_name.getText().toString());
                break;

        }
    }

    /**
     * Sends the name as typed, with no trimming or empty check.
     */
    private void UpGroupName(String tid, String tname) {
        RequestParams params = new RequestParams("https://api.example/tencent/team/updateGroupNameByOwner");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));//用户
        params.addBodyParameter("group_id", tid);
        params.addBodyParameter("name", tname);

        LOG.E("params" + params);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("UpGroupName" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A non-200 status shows the server message and leaves the box editable.
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        ed_group_name.setFocusable(false);//使得本editview不能被编辑
                        ed_group_name.setFocusableInTouchMode(false);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("name", ed_group_name.getText().toString());
                        // The new name goes back under "name". On a non-200 status the screen
                        // stays open and shows the server message.
                        GroupNameActivity.this.setResult(RESULT_OK, resultIntent);
                        GroupNameActivity.this.finish();
                    }


                } catch (JSONException e) {
                    // A reply that does not parse is only logged, and the screen stays open.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged; the user gets no message.
                LOG.E("UpGroupName异常" + ex.getMessage());

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("UpGroupName结束了");

            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN triggers the keyboard check, and every event still goes on to super, so
        // the touched view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Can be null when nothing has focus; it is passed on as it is.
            View v = getCurrentFocus();  //获取当前获得焦点的View
            AppUtil.hideKeyboard(ev, v, mActivity);
        }
        return super.dispatchTouchEvent(ev);
    }

}
