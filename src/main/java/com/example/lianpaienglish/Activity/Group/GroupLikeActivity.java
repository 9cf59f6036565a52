/*
 * Lets the user pick group tags for the group whose id arrives in the "id" intent extra, then
 * saves them and returns them to the caller. onCreate loads the tag list with GetAllHobbyList,
 * which parses it into HLM and binds a TagFlowLayout whose tag views flip each entry's select
 * flag. showNum recounts those flags into checkNum, which each selection path checks against a
 * limit of five. Saving runs as a fixed chain: the save button builds addlike and calls
 * AddHobbybyid, whose success calls ShowSaveDialog, which posts the tags, shows a dialog and after
 * two seconds finishes with the tags as the result.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lianpaienglish.Modle.HobbyListModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 文件描述：群标签选择Activity
 */

@ContentView(R.layout.like_activity)
public class GroupLikeActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.ll_leke_back)
    private LinearLayout ll_leke_back;
    @ViewInject(R.id.like_flowlayout)
    private TagFlowLayout like_flowlayout;
    @ViewInject(R.id.button_like_save)
    private Button button_like_save;
    private List<String> Stringlist = new ArrayList<>();
    private Activity mActivity;
    private Set<Integer> integerSet = new HashSet<>();
    @ViewInject(R.id.activity_like_title)
    private TextView activity_like_title;
    @ViewInject(R.id.activity_like_tips)
    private TextView activity_like_tips;
    private Gson mGson;
    /**
     * Parsed tag list from GetAllHobbyList; it is null until that request succeeds. The per-entry
     * select and hobby fields hold the selection state that showNum and the save handler read.
     */
    private HobbyListModle HLM;
    private String like = "";
    /**
     * Reassigned by every getView call, so it only ever refers to the most recently inflated tag;
     * each call returns its own view before the next call overwrites it.
     */
    private View view;
    /**
     * Group id from the launching intent. It is sent as group_id when loading and updating, as
     * cus_id to addHobbyById, and parsed as a long for the blank custom entry's user_id.
     */
    private String queryId;
    private boolean isaddlike = false;
    /**
     * Comma-terminated tag list built on save, e.g. "A,B,". ShowSaveDialog and its timer strip the
     * last character before sending or returning it.
     */
    private String addlike = "";
    private int checkNum = 0; //当前选择的个数
    @ViewInject(R.id.tv_like_select_num)
    private TextView tv_like_select_num;
    /**
     * Kept in a field so the timer task in ShowSaveDialog can dismiss it.
     */
    private AlertDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        // Must be read before GetAllHobbyList, which posts it as group_id.
        queryId = mActivity.getIntent().getStringExtra("id");
        // The request is asynchronous, so initview runs first and HLM stays null until the
        // response arrives; the save handler checks for that.
        GetAllHobbyList();
        initview();
    }

    /**
     * Sets only fixed title and tip text and the two click listeners; the tag views are built
     * later by the adapter in GetAllHobbyList.
     */
    private void initview() {
        activity_like_title.setText("群标签");
        activity_like_tips.setText("最多选择5个群标签，自定义最多输入6个字。");
        ll_leke_back.setOnClickListener(this);
        button_like_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_leke_back:
                finish();
                break;
            case R.id.button_like_save:
                // Nothing to save until the tag list has loaded.
                if (HLM == null) {
                    return;
                }
                // Rebuilt from scratch on each tap so a second save doesn't append to the list
                // from the first.
                addlike = "";
                // Entries whose user_id isn't -1 count when their text is non-blank after removing
                // spaces, whatever their select flag; entries with user_id -1 count only when
                // selected. Example: tags A, B, C with user_id -1, only B selected, plus a custom
                // "xy" with user_id 1 gives addlike "B,xy,".
                for (int i = 0; i < HLM.getData().size(); i++) {
                    if (HLM.getData().get(i).getUser_id() != -1) {
                        if (HLM.getData().get(i).getHobby().replace(" ", "").length() != 0) {
                            addlike += HLM.getData().get(i).getHobby() + ",";
                        }
                    } else {
                        if (HLM.getData().get(i).isSelect()) {
                            addlike += HLM.getData().get(i).getHobby() + ",";
                        }
                    }
                }

                // An empty string means nothing qualified, so no request is sent; this also keeps
                // the later substring calls from running on an empty addlike.
                if (addlike.length() == 0) {
                    AppUtil.myToast("请选择爱好");
                    return;
                }
                LOG.E("" + addlike);
                // Sends the last entry's text as content unless its user_id is 0, in which case
                // content is "". The blank slot appended after loading carries the parsed group id
                // as user_id, so it takes the first branch unless that id is 0.
                if (HLM.getData().get(HLM.getData().size() - 1).getUser_id() != 0) {
                    AddHobbybyid(HLM.getData().get(HLM.getData().size() - 1).getHobby());
                } else {
                    AddHobbybyid("");
                }
                break;
        }
    }

    /**
     * 获取群标签
     */
    private void GetAllHobbyList() {
        // Posts group_id. On status 200 the whole response is mapped into HLM with Gson; any other
        // status shows the server's msg and leaves HLM null, so saving stays disabled.
        RequestParams params = new RequestParams("https://test.api.example/tencent/getGroupCustomList");
        params.addBodyParameter("group_id", queryId);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LOG.E("GetAllHobbyList" + result);
                try {
                    final JSONObject object = new JSONObject((result));
                    if (object.getInt("status") != 200) {
                        AppUtil.myToast(object.getString("msg"));
                    } else {
                        HLM = mGson.fromJson(result, new TypeToken<HobbyListModle>() {
                        }.getType());

                        // Reads the last entry, so it expects a non-empty data list. When that
                        // entry is a server tag (user_id -1), a blank custom slot is appended with
                        // id equal to the list size and user_id parsed from queryId. Long.valueOf
                        // throws NumberFormatException for a null or non-numeric id, which the
                        // JSONException catch doesn't handle.
                        if (HLM.getData().get(HLM.getData().size() - 1).getUser_id() == -1) {
                            HobbyListModle.DataBean dataBean = new HobbyListModle.DataBean();
                            dataBean.setSelect(false);
                            dataBean.setHobby("");
                            dataBean.setId(HLM.getData().size());
                            dataBean.setUser_id(Long.valueOf(queryId));
                            HLM.getData().add(dataBean);
                        }
                       // Counts tags that arrive already selected, so checkNum is correct before
                       // any click.
                       showNum();
                        like_flowlayout.setAdapter(new TagAdapter<HobbyListModle.DataBean>(HLM.getData()) {
                            @Override
                            public View getView(FlowLayout parent, int position, HobbyListModle.DataBean o) {
                                /**前n-1个为可选标签，最后一个为自定义标签*/
                                if (position < HLM.getData().size() - 1) {
                                    // Server tags take their background from the entry's select
                                    // flag, and their click handler toggles that flag directly
                                    // rather than using TagFlowLayout's own selection.
                                    view = LayoutInflater.from(mActivity).inflate(R.layout.like_item_system, null);
                                    final TextView tv_add_like = view.findViewById(R.id.tv_add_like);
                                    tv_add_like.setPadding(AppUtil.dp2px(12), AppUtil.dp2px(2), AppUtil.dp2px(12), AppUtil.dp2px(2));
                                    tv_add_like.setText(HLM.getData().get(position).getHobby());
                                    if (HLM.getData().get(position).isSelect()) {
                                        tv_add_like.setBackgroundResource(R.drawable.tag_flowlayout_selector);
                                    } else {
                                        tv_add_like.setBackgroundResource(R.drawable.tag_flowlayout_selector_un);
                                    }
                                    tv_add_like.setClickable(true);
                                    tv_add_like.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (HLM.getData().get(position).isSelect()) {
                                                LOG.E("isclick=" + HLM.getData().get(position).isSelect());
                                                HLM.getData().get(position).setSelect(false);
                                                tv_add_like.setBackgroundResource(R.drawable.tag_flowlayout_selector_un);
                                                showNum();
                                            } else {
                                                // Only adding a tag is limited; deselecting always
                                                // succeeds. Calling showNum after each change keeps
                                                // checkNum equal to the number of selected entries.
                                                if (checkNum >= 5) {
                                                    AppUtil.myToast("最多选择5个！");
                                                    return;
                                                }
                                                LOG.E("isclick=" + HLM.getData().get(position).isSelect());
                                                HLM.getData().get(position).setSelect(true);
                                                tv_add_like.setBackgroundResource(R.drawable.tag_flowlayout_selector);
                                                showNum();
                                            }
                                        }
                                    });
                                    return view;
                                } else {
                                    // An empty hobby means the custom slot is unused, so the view
                                    // starts as a placeholder. The else branch shows an existing
                                    // custom tag's text but wires the same edit flow.
                                    if (HLM.getData().get(position).getHobby().equals("")) {
                                        view = LayoutInflater.from(mActivity).inflate(R.layout.like_item, null);
                                        final TextView tv_add_like = view.findViewById(R.id.tv_add_like);
                                        final EditText edit_like = view.findViewById(R.id.edit_like);
                                        final TextView tv_sure = view.findViewById(R.id.tv_sure);
                                        tv_add_like.setPadding(AppUtil.dp2px(12), AppUtil.dp2px(2), AppUtil.dp2px(12), AppUtil.dp2px(2));
                                        tv_add_like.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                /**不能超过5个*/
                                                if (HLM.getData().get(position).getHobby().equals("")) {
                                                    // The five-tag limit is checked only while the slot
                                                    // is empty; opening the editor on an existing custom
                                                    // tag is always allowed.
                                                    if (checkNum >= 5) {
                                                        AppUtil.myToast("您已经选择了5个");
                                                        return;
                                                    }
                                                }
                                                tv_add_like.setVisibility(View.GONE);
                                                edit_like.setVisibility(View.VISIBLE);
                                                tv_sure.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        tv_sure.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                /**不能添加空值*/
                                                if (edit_like.getText().toString().isEmpty()) {
                                                    // Confirming an empty field clears the slot and
                                                    // resets its label to "+自定义", so showNum drops it
                                                    // from the count.
                                                    HLM.getData().get(position).setSelect(false);
                                                    HLM.getData().get(position).setHobby("");
                                                    showNum();
                                                    tv_add_like.setVisibility(View.VISIBLE);
                                                    tv_add_like.setText("+自定义");
                                                    edit_like.setVisibility(View.GONE);
                                                    tv_sure.setVisibility(View.GONE);
                                                    return;
                                                }
                                                // Length is counted in Java chars, so six Chinese
                                                // characters pass and seven are rejected with the
                                                // field left open.
                                                if (edit_like.getText().toString().length() > 6) {
                                                    AppUtil.myToast("字数超过最高限制！");
                                                    return;
                                                }
                                                /**不能超过5个*/
                                                if (checkNum>=5){
                                                    // When five entries are already selected, the typed
                                                    // text is discarded and the slot is reset instead of
                                                    // going over the limit.
                                                    HLM.getData().get(position).setSelect(false);
                                                    HLM.getData().get(position).setHobby("");
                                                    showNum();
                                                    tv_add_like.setVisibility(View.VISIBLE);
                                                    tv_add_like.setText("+自定义");
                                                    edit_like.setVisibility(View.GONE);
                                                    tv_sure.setVisibility(View.GONE);
                                                    return;
                                                }
                                                // Accepting marks the slot selected and sets user_id
                                                // to 1. That makes the save loop include it by its
                                                // text and the save handler send its text as
                                                // content.
                                                HLM.getData().get(position).setSelect(true);
                                                HLM.getData().get(position).setHobby(edit_like.getText().toString());
                                                HLM.getData().get(position).setUser_id(1L);
                                                tv_add_like.setVisibility(View.VISIBLE);
                                                edit_like.setVisibility(View.GONE);
                                                tv_sure.setVisibility(View.GONE);
                                                tv_add_like.setText(edit_like.getText().toString());
                                                // Changes only TagFlowLayout's own limit; the
                                                // five-tag check here is done with checkNum.
                                                like_flowlayout.setMaxSelectCount(4);
                                                like = edit_like.getText().toString();
                                                isaddlike = true;
                                                addlike = edit_like.getText().toString();
                                                showNum();
                                            }
                                        });
                                        return view;
                                    } else {
                                        view = LayoutInflater.from(mActivity).inflate(R.layout.like_item, null);
                                        final TextView tv_add_like = view.findViewById(R.id.tv_add_like);
                                        final EditText edit_like = view.findViewById(R.id.edit_like);
                                        final TextView tv_sure = view.findViewById(R.id.tv_sure);
                                        tv_add_like.setPadding(AppUtil.dp2px(12), AppUtil.dp2px(2), AppUtil.dp2px(12), AppUtil.dp2px(2));
                                        tv_add_like.setText(HLM.getData().get(position).getHobby());
                                        tv_add_like.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                /**不能超过5个*/
                                                if (HLM.getData().get(position).getHobby().equals("")) {
                                                    if (checkNum >= 5) {
                                                        AppUtil.myToast("您已经选择了5个");
                                                        return;
                                                    }
                                                }

                                                tv_add_like.setVisibility(View.GONE);
                                                edit_like.setVisibility(View.VISIBLE);
                                                tv_sure.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        tv_sure.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                /**不能添加空值*/
                                                if (edit_like.getText().toString().isEmpty()) {
                                                    HLM.getData().get(position).setSelect(false);
                                                    HLM.getData().get(position).setHobby("");
                                                    showNum();
                                                    tv_add_like.setVisibility(View.VISIBLE);
                                                    tv_add_like.setText("+自定义");
                                                    edit_like.setVisibility(View.GONE);
                                                    tv_sure.setVisibility(View.GONE);
                                                    return;
                                                }
                                                if (edit_like.getText().toString().length() > 6) {
                                                    AppUtil.myToast("字数超过最高限制！");
                                                    return;
                                                }
                                                /**不能超过5个*/
                                                if (checkNum >= 5) {
                                                    HLM.getData().get(position).setSelect(false);
                                                    HLM.getData().get(position).setHobby("");
                                                    showNum();
                                                    tv_add_like.setVisibility(View.VISIBLE);
                                                    tv_add_like.setText("+自定义");
                                                    edit_like.setVisibility(View.GONE);
                                                    tv_sure.setVisibility(View.GONE);
                                                    return;
                                                } else {
                                                    // Same steps as the empty-slot confirm, except
                                                    // user_id is left as it was.
                                                    HLM.getData().get(position).setSelect(true);
                                                    HLM.getData().get(position).setHobby(edit_like.getText().toString());
                                                    tv_add_like.setVisibility(View.VISIBLE);
                                                    edit_like.setVisibility(View.GONE);
                                                    tv_sure.setVisibility(View.GONE);
                                                    tv_add_like.setText(edit_like.getText().toString());
                                                    like_flowlayout.setMaxSelectCount(4);
                                                    like = edit_like.getText().toString();
                                                    isaddlike = true;
                                                    addlike = edit_like.getText().toString();
                                                    showNum();
                                                }


                                            }
                                        });
                                        return view;
                                    }
                                }
                            }

                            // Both overrides only call super; selection is tracked in the entries,
                            // not through these callbacks.
                            @Override
                            public void onSelected(int position, View view) {
                                super.onSelected(position, view);

                            }

                            @Override
                            public void unSelected(int position, View view) {
                                super.unSelected(position, view);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetAllHobbyList错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetAllHobbyList结束");
            }
        });
    }

    /**
     * 当前选择个数
     */
    private void showNum(){
        // Recounts from zero over every entry, the custom slot included, so repeated toggles can't
        // make the count drift. For example, two selected server tags plus a confirmed custom tag
        // show "3/5". It requires HLM to be non-null.
        checkNum = 0;
        for (HobbyListModle.DataBean dataBean : HLM.getData()){
            if (dataBean.isSelect()){
                checkNum ++;
            }
        }
        tv_like_select_num.setText(checkNum+"/5");
    }

    /**
     * 保存标签
     */
    private void AddHobbybyid(final String content) {
        // Sends the group id as cus_id with the custom text. The response body isn't checked: any
        // success moves on to ShowSaveDialog, while an error only logs and ends the chain.
        RequestParams params = new RequestParams("https://test.api.example/user/addHobbyById");
        params.addBodyParameter("cus_id", queryId);
        params.addBodyParameter("content", content);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LOG.E("AddHobbybyid" + result);
                ShowSaveDialog();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("AddHobbybyid错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("AddHobbybyid结束了");
            }
        });
    }

    /**
     * 更新群标签并显示保存成功dialog
     */
    private void ShowSaveDialog() {
        RequestParams params = new RequestParams("https://test.api.example/tencent/group/updateGroupCustom");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("group_id", queryId);
        // Drops addlike's trailing comma, e.g. "B,xy," becomes "B,xy". cus_id comes from shared
        // preferences and defaults to "".
        params.addBodyParameter("tips", addlike.substring(0, addlike.length() - 1));
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LOG.E("UPDATEGROUPCUSTOM" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // A non-200 status or an unparsable body shows the message or logs the
                    // exception, then returns before the dialog, so the activity stays open.
                    if (object.getInt("status") != 200) {
                        AppUtil.myToast(object.getString("msg"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The dialog can't be closed by touching outside it, and the transparent window
                // background leaves only the inflated layout visible.
                View view = LayoutInflater.from(mActivity).inflate(R.layout.save_dialog, null);
                dialog = new AlertDialog.Builder(mActivity)
                        .setView(view)
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
                // The task runs once after 2000 ms on the Timer's own thread. It dismisses the
                // dialog, returns the trimmed tag list as the "like" extra with RESULT_OK,
                // finishes the activity and cancels the timer so its thread ends.
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        LOG.E(addlike);
                        Intent intent = new Intent();
                        intent.putExtra("like", addlike.substring(0, addlike.length() - 1));
                        setResult(RESULT_OK, intent);
                        finish();
                        t.cancel();;
                    }
                }, 2000);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("UPDATEGROUPCUSTOM错误" + ex.getMessage());

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("UPDATEGROUPCUSTOM结束了");

            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard through AppUtil, passing the focused view, on each touch-down before
        // normal dispatch continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtil.hideKeyboard(ev, getCurrentFocus(), mActivity);
        }
        return super.dispatchTouchEvent(ev);
    }
}
