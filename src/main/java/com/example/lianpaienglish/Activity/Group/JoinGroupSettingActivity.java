/*
 * Shows a group's entry questions in one of two modes, chosen by the "type" intent extra. With
 * "join", the user answers the questions and asks to join; with any other value, the owner turns
 * required questions on or off and edits them. onCreate reads the extras and calls initview, which
 * wires the clicks, sets up the list and calls loadQuestion. The fetched model is kept in
 * qusetionModel and shared by the adapter, the add button and both save paths. Saving goes to
 * updateQuestion in edit mode or checkInfo in join mode, and each posts to the server.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lianpaienglish.Adapter.JoinSettingAdapter;
import com.example.lianpaienglish.Modle.GroupQusetionModel;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.example.lianpaienglish.Utils.SpaceItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.join_group_setting_activity)
public class JoinGroupSettingActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.ll_group_introduce_back)
    private LinearLayout ll_group_introduce_back;
    @ViewInject(R.id.switch_join_group)
    private Switch switch_join_group;
    @ViewInject(R.id.ll_add_issue)
    private LinearLayout ll_add_issue;
    @ViewInject(R.id.button_save_setting)
    private Button button_save_setting;
    @ViewInject(R.id.group_setting_title)
    private TextView group_setting_title;
    @ViewInject(R.id.rl_2)
    private RelativeLayout rl_2;
    @ViewInject(R.id.rl_issue)
    private RelativeLayout rl_issue;
    @ViewInject(R.id.xr_issue)
    private XRecyclerView xr_issue;
    private Activity mActivity;
    private JoinSettingAdapter joinSettingAdapter;
    private Gson mGson;
    /**
     * Stays null until loadQuestion succeeds, so the add and save clicks do nothing before then.
     * Its data list is the list the adapter shows, so rows added in onClick appear after
     * notifyDataSetChanged.
     */
    private GroupQusetionModel qusetionModel;
    private int number =1;
    private List<String> issueList = new ArrayList<>();
    /**
     * The value "join" means answering in order to join; any other value means editing the
     * settings.
     */
    private String type ="";
    private String group_id;
    private String name="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity=this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        // initview and the save click call equals on type, so the caller must supply this extra.
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");
        group_id = getIntent().getStringExtra("group_id");
        initview();
    }

    private void initview(){
        ll_group_introduce_back.setOnClickListener(this);
        ll_add_issue.setOnClickListener(this);
        button_save_setting.setOnClickListener(this);
        // Join mode hides the on/off row (rl_2) and always shows the question list. Edit mode
        // shows the switch row and keeps the list hidden until the switch is on.
        if(type.equals("join")){
            rl_2.setVisibility(View.GONE);
            rl_issue.setVisibility(View.VISIBLE);
            button_save_setting.setText("加入群聊");
            group_setting_title.setText("进群问题");
        }else {
            rl_2.setVisibility(View.VISIBLE);
            rl_issue.setVisibility(View.GONE);
        }
        xr_issue.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_issue.addItemDecoration(new SpaceItemDecoration(0, 0, 0, AppUtil.dp2px(10)));
        xr_issue.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        // Paging and pull refresh are turned off because the list is filled once, from
        // loadQuestion.
        xr_issue.setLimitNumberToCallLoadMore(1);
        xr_issue.setPullRefreshEnabled(false);
        xr_issue.setLoadingMoreEnabled(false);
        //开关控制是否显示进群问题
        switch_join_group.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When loadQuestion sets the switch from stored data, this listener also fires if
                // the state changes, so the list visibility follows the saved need_question flag.
                if(isChecked){
                    rl_issue.setVisibility(View.VISIBLE);
                }else {
                    rl_issue.setVisibility(View.GONE);

                }
            }
        });
        loadQuestion();
    }
    //获取设置
    private void loadQuestion() {
        // Posts group_id. On status 200 the whole response is parsed into the model; any other
        // status shows the server's msg as a toast.
        RequestParams params = new RequestParams("https://test.example/tencent/group/getGroupQuestion");
        params.addBodyParameter("group_id", group_id);
        LOG.E(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetRecommend" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        qusetionModel = mGson.fromJson(result, new TypeToken<GroupQusetionModel>() {
                        }.getType());
                        // An empty or missing question list gets one blank question so the owner
                        // has a row to fill in, and the switch keeps its default. Otherwise the
                        // switch takes need_question from the first question only.
                        if (qusetionModel.getData() == null || qusetionModel.getData().size() == 0) {
                            if (qusetionModel.getData() == null)
                                qusetionModel.setData(new ArrayList<GroupQusetionModel.GroupQuestion>());
                            GroupQusetionModel.GroupQuestion model = new GroupQusetionModel.GroupQuestion();
                            model.setAnswer("");
                            model.setQuestion("");
                            qusetionModel.getData().add(model);
                        }else {
                            switch_join_group.setChecked(qusetionModel.getData().get(0).isNeed_question());
                        }
                        // The adapter is built here, not in initview, because it needs the loaded
                        // model; type lets it render rows for joining or for editing.
                        joinSettingAdapter = new JoinSettingAdapter(mActivity,qusetionModel,type);
                        xr_issue.setAdapter(joinSettingAdapter);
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
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_group_introduce_back:
                finish();
                break;
            case R.id.ll_add_issue:
                // Ignored until questions are loaded. No item is added while the list holds more
                // than two.
                if (qusetionModel == null || qusetionModel.getData() == null||qusetionModel.getData().size()>2) {
                    return;
                }
                GroupQusetionModel.GroupQuestion model = new GroupQusetionModel.GroupQuestion();
                model.setAnswer("");
                model.setQuestion("");
                qusetionModel.getData().add(model);
                // Reaching two items hides the add button.
                if (qusetionModel.getData().size()==2) {
                    ll_add_issue.setVisibility(View.GONE);
                }
                joinSettingAdapter.notifyDataSetChanged();
                break;
            case R.id.button_save_setting:
                // Save does nothing until loadQuestion has produced a model.
                if (qusetionModel == null) {
                    return;
                }
                if(type.equals("join")){
                    checkInfo();
                }else {
                    updateQuestion();
                }
                LOG.E(qusetionModel.getData().toString());
                break;
        }
    }

    //保存设置
    private void updateQuestion() {
        // isupdate turns false at the first question whose text or answer is empty. When the
        // switch is off the loop is skipped, and an empty question string is sent.
        boolean isupdate =true;
        boolean needQu = switch_join_group.isChecked();
        String question = "";
        if(needQu){
            if(qusetionModel.getData()==null||qusetionModel.getData().size()==0){
                AppUtil.myToast("问题或答案不能为空");
                return;
            }
            for (GroupQusetionModel.GroupQuestion model:qusetionModel.getData()){
                if(model.getQuestion().isEmpty()||model.getAnswer().isEmpty()){
                    isupdate =false;
                    break;
                }
                // Builds question and answer pairs joined by commas. For example, Q1/A1 and Q2/A2
                // give "Q1,A1,Q2,A2," before the trailing comma is cut.
                question =question+model.getQuestion()+"," + model.getAnswer()+",";
            }
        }
        if(!isupdate){
            AppUtil.myToast("问题或答案不能为空");
            return;
        }

        // 去掉末尾多余的逗号
        if(!question.isEmpty()){
            question =question.substring(0,question.length()-1);
        }
        RequestParams requestParams = new RequestParams("https://test.example/tencent/group/setGroupQuestion");
        // cus_id comes from shared preferences with an empty-string default, so an unset id is
        // sent as empty.
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
        requestParams.addBodyParameter("group_id", String.valueOf(group_id));
        // Sent as the text "true" or "false".
        requestParams.addBodyParameter("need_question", String.valueOf(needQu));
        requestParams.addBodyParameter("question", question);
        LOG.E("params"+requestParams);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CreateGroup" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        // Only a 200 status closes the screen; any other status leaves it open
                        // after showing the server message.
                        AppUtil.myToast("设置成功！");
                         finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("CreateGroup异常" + ex.getMessage());
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                LOG.E("CreateGroup结束了");
            }
        });
    }
    /**
     * Every item's answer must equal its answer1, and a single mismatch blocks the request and
     * shows a toast. The answer1 values are joined with commas: "a" and "b" give "a,b" once the
     * trailing comma is dropped.
     */
    private void checkInfo() {
        boolean isJoin =true;
        String answer = "";
        for(GroupQusetionModel.GroupQuestion model:qusetionModel.getData()){
            // The loop goes on after a mismatch, so answer is still fully built, but it is sent
            // only when all items match.
            if(!model.getAnswer().equals(model.getAnswer1())){
                isJoin =false;
            }
            answer = answer + model.getAnswer1() + ",";
        }
        if(isJoin){
            RequestParams requestParams = new RequestParams("https://test.example/tencent/group/addGroup");
            requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
            requestParams.addBodyParameter("group_id", String.valueOf(group_id));
            // The current user's id is sent both as the requester and as the member to add.
            requestParams.addBodyParameter("members", (String) SharedPreferencesUtils.get("cus_id", ""));
            // 答案随请求发送，由服务器核对
            requestParams.addBodyParameter("answer", answer.isEmpty() ? answer : answer.substring(0, answer.length() - 1));
            LOG.E("params"+requestParams);
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LOG.E("CreateGroup" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("status") != 200) {
                            AppUtil.myToast(jsonObject.getString("msg"));
                        } else {
                            // Other group screens are reached through static fields and reloaded
                            // if they are alive. Then the chat opens with the group id and name.
                            if (MySeeGroupActivity.mySeeGroupActivity != null)
                                MySeeGroupActivity.mySeeGroupActivity.doReLoad();
                            if (GroupActivity.groupActivity != null)
                                GroupActivity.groupActivity.doReLoad();
                            mActivity.startActivity(new Intent(mActivity, GroupChatActivity.class).putExtra("id",""+group_id).putExtra("name",name));

                        }
                        // Runs for any parsed response, including a non-200 status after its
                        // toast; it is skipped only when parsing throws.
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LOG.E("CreateGroup异常" + ex.getMessage());
                }
                @Override
                public void onCancelled(CancelledException cex) {
                }
                @Override
                public void onFinished() {
                    LOG.E("CreateGroup结束了");
                }
            });
        }else {
            AppUtil.myToast("答案不正确！");
        }
    }
}
