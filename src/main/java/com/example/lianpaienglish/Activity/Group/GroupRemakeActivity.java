/*
 * Lets the user edit their memo for one group and save it to the server. onCreate reads the intent
 * extras remake, group_id, name and icon to fill the edit box, the group name label and a round
 * avatar, then wires the three click targets. Saving posts the text with the stored cus_id and
 * group_id. On success it caches the memo locally, closes or reloads other open screens, and hands
 * the text back to the caller with RESULT_OK.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.group_remake_activity)
public class GroupRemakeActivity extends Activity implements View.OnClickListener {

    private Activity mActivity;
    private Gson mGson;

    @ViewInject(R.id.ll_group_remake_back)
    private LinearLayout ll_group_remake_back;

    @ViewInject(R.id.tv_remake_import)
    private TextView tv_remake_import;

    @ViewInject(R.id.button_save_remake)
    private Button button_save_remake;

    @ViewInject(R.id.ed_group_remake)
    private EditText ed_group_remake;

    @ViewInject(R.id.tv_remake_group_name)
    private TextView tv_remake_group_name;

    @ViewInject(R.id.iv_group_remake_head)
    private ImageView iv_group_remake_head;

    /**
     * Filled from the group_id extra in onCreate and sent with every save request; it stays empty
     * until onCreate runs.
     */
    private String group_id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection applies the @ContentView layout and binds every @ViewInject field, so all view
        // fields are null before this call.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);

        // The placeholder 未设置 marks a group with no memo yet, so the box starts empty instead of
        // showing the placeholder as text.
        if(mActivity.getIntent().getStringExtra("remake").equals("未设置")){
            ed_group_remake.setText("");
        }else{
            ed_group_remake.setText(mActivity.getIntent().getStringExtra("remake"));
            // Puts the cursor after the prefilled text, e.g. a four-character memo leaves the
            // cursor at index 4.
            ed_group_remake.setSelection(mActivity.getIntent().getStringExtra("remake").length());
        }

        group_id = mActivity.getIntent().getStringExtra("group_id");
        String name = mActivity.getIntent().getStringExtra("name");
        tv_remake_group_name.setText("群名称："+name);

        String icon = mActivity.getIntent().getStringExtra("icon");
        // With no icon name the bundled default image is used; otherwise the name is appended to
        // the server image path, and both are cropped to a circle.
        if (icon == null || icon.isEmpty()) {
            Picasso.with(mActivity).load(R.mipmap.group_icon).transform(new CircleTransform()).fit().into(iv_group_remake_head);
        } else {
            Picasso.with(mActivity).load("https://test.server.example/img/" + icon).fit().transform(new CircleTransform()).into(iv_group_remake_head);
        }

        initview();
    }

    private void initview() {
        ll_group_remake_back.setOnClickListener(this);
        tv_remake_import.setOnClickListener(this);
        button_save_remake.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_group_remake_back:
                finish();
                break;

            case R.id.tv_remake_import:
                // Copies the group name into the box only; nothing is sent until the save button
                // is pressed.
                ed_group_remake.setText(mActivity.getIntent().getStringExtra("name"));
                ed_group_remake.setSelection(ed_group_remake.getSelectionEnd());
                break;

            case R.id.button_save_remake:
                // The text is sent exactly as typed, so an empty box sends an empty memo.
                changeGroupMemo(ed_group_remake.getText().toString());
                break;
        }
    }

    private void changeGroupMemo(String memo){
        RequestParams params = new RequestParams("https://test.server.example/tencent/group/changeGroupMemo");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("group_id",group_id);
        params.addBodyParameter("group_memo",memo);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The body is logged but not parsed, so any response that reaches onSuccess runs
                // the steps below.
                LOG.E("changeGroupMemo" + result);
                // The key joins "group_memo", the logged-in cus_id and group_id, so each account
                // keeps its own memo per group, e.g. cus_id 7 and group 42 give "group_memo742".
                SharedPreferencesUtils.put("group_memo"+ SharedPreferencesUtils.get("cus_id","")+group_id,memo);
                // Both screens are reached through static references that may be null; the chat
                // screen is finished and the see-group screen reloads its data.
                if(GroupChatActivity.groupChatActivity!=null){
                    GroupChatActivity.groupChatActivity.finish();
                }
                if(MySeeGroupActivity.mySeeGroupActivity!=null){
                    MySeeGroupActivity.mySeeGroupActivity.doReLoad();
                }
                Intent intent = new Intent();
                // A caller that started this screen for a result reads the new memo under the
                // "remake" extra.
                intent.putExtra("remake", ed_group_remake.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("changeGroupMemo" + ex.getMessage());
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
                LOG.E("changeGroupMemo结束了");
            }
        });
    }
}
