/*
 * Edits the user's own nickname in a group and saves it to the server. onCreate reads the master
 * and id extras and fills the text box from the "nickname" extra, leaving the box blank when that
 * extra is the 未设置 placeholder. Tapping save runs changeMyMemo, which posts cus_id, group_id and
 * the text as memo. On status 200 the new nickname goes back to the caller and the screen closes.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
 * 修改备注
 */
@ContentView(R.layout.group_my_nickname_activity)
public class GroupMyNickNameActivity extends Activity implements View.OnClickListener {
    private Activity mActivity;
    @ViewInject(R.id.ll_group_nickname_back)
    private LinearLayout ll_group_nickname_back;
    @ViewInject(R.id.ed_group_nickname)
    private EditText ed_group_nickname;
    @ViewInject(R.id.button_save_nickname)
    private Button button_save_nickname;
    private Gson mGson;
    /**
     * Read from the "master" extra and stored, but nothing here uses it.
     */
    private boolean master=false;
    private String sessionId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);//这个适合当前界面的初始化
        mActivity = this;
        mGson = new Gson();//固定代码段
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);//固定代码段
        master=mActivity.getIntent().getBooleanExtra("master",false);
        sessionId=mActivity.getIntent().getStringExtra("id");
        // The "nickname" extra has to be present, since equals is called on it directly.
        if(mActivity.getIntent().getStringExtra("nickname").equals("未设置")){
            ed_group_nickname.setText("");
        }else{
            ed_group_nickname.setText(mActivity.getIntent().getStringExtra("nickname"));
        }
        initview();

    }

    private void initview() {
        ll_group_nickname_back.setOnClickListener(this);
        button_save_nickname.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_group_nickname_back:
                finish();
                break;
            case R.id.button_save_nickname:
                changeMyMemo();
                break;

        }
    }

    /**
     * Sends the text exactly as typed, including an empty string; no sign parameter is added to
     * this request.
     */
    private void changeMyMemo() {
        RequestParams params = new RequestParams("https://api.example/tencent/group/updateTeamNick");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("group_id", sessionId);
        params.addBodyParameter("memo", ed_group_nickname.getText().toString());

        LOG.E("params" + params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("UpDateGroupIntro" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A non-200 status shows the server message and keeps the screen open for
                    // another try.
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        AppUtil.myToast("修改成功");
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("nickname", ed_group_nickname.getText().toString());
                        // The caller receives the saved nickname under "nickname". The screen only
                        // closes on status 200.
                        GroupMyNickNameActivity.this.setResult(RESULT_OK, resultIntent);
                        GroupMyNickNameActivity.this.finish();
                    }


                } catch (JSONException e) {
                    // A reply that does not parse is only logged; no message appears and the
                    // screen stays open.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged; the user sees no toast.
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
}
