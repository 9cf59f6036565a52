/*
 * Lets the user post a text message to one group, whose id comes from the launching Intent's "id"
 * extra. A counter under the input tracks the text length against 200. The publish button sends
 * the group id, the text and the stored cus_id to the server. A status-200 reply shows a success
 * toast and closes the screen; any other status shows the server's msg and keeps the text for
 * another try.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

//群聊-推送消息
@ContentView(R.layout.push_group_msg_activity)
public class PushGroupMsgActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.ll_push_group_msg_back)
    private LinearLayout ll_push_group_msg_back;//页面返回

    @ViewInject(R.id.ed_group_msg)
    private EditText ed_group_msg;//消息内容

    @ViewInject(R.id.tv_group_msg_number)
    private TextView tv_group_msg_number;

    @ViewInject(R.id.button_push_group_msg)
    private Button button_push_group_msg;//发布

    private Activity mActivity;
    private Gson mGson;
    /**
     * Target group id read from the Intent; getStringExtra gives null when the extra is absent.
     */
    private String sessionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        sessionId = mActivity.getIntent().getStringExtra("id");
        initview();
    }

    private void initview() {
        ll_push_group_msg_back.setOnClickListener(this);
        button_push_group_msg.setOnClickListener(this);



        ed_group_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, so typing "hello" shows 5/200; the counter only displays
                // the length and does not trim the text.
                tv_group_msg_number.setText(s.length()+"/200");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_push_group_msg_back:
                finish();
                break;
            case R.id.button_push_group_msg:
                // Sends whatever the field holds at click time, including an empty string; no
                // length or blank check happens before the request.
                SendTeamMessage(sessionId,ed_group_msg.getText().toString());
                break;
        }
    }
    
    /**
     * Network errors and unparsable replies are only logged, leaving the screen open with the
     * typed text intact.
     */
    private void SendTeamMessage(String to,String content) {
        RequestParams requestParams = new RequestParams("https://test.app-server.example/tencent/chat/sendTeamMessageByOwner");
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        requestParams.addBodyParameter("group_id", to);
        requestParams.addBodyParameter("msg", content);
        LOG.E("params"+requestParams);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("SendTeamMessage" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        AppUtil.myToast("发布成功");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SendTeamMessage异常" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("SendTeamMessage结束了");
            }
        });
    }
}
