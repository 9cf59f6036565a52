/*
 * Lets the user pick up to five hobbies from a server-supplied list plus one self-typed entry,
 * then posts the choice and hands it back to the calling screen. onCreate reads the stored
 * customer id and the preselected hobby string from the intent; GetAllHobbyList then fetches the
 * list, marks the preselected entries and binds a TagFlowLayout adapter. The model HLM and the
 * counter checkNum are shared by every tag click handler, and showNum runs after each selection
 * change so the five-item cap stays accurate. The save button builds a comma list and calls
 * AddHobbybyid, whose success shows a dialog that returns the list two seconds later.
 */
package com.example.lianpaienglish.Activity.My;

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
 * xUtils applies the ContentView layout and fills every ViewInject field during x.view().inject in
 * onCreate, so those fields are null before that call.
 */
@ContentView(value = R.layout.like_activity)
public class LikeActivity extends Activity implements View.OnClickListener {
    private Activity mActivity;
    @ViewInject(R.id.ll_leke_back)
    private LinearLayout ll_leke_back;
    private List<String> Stringlist = new ArrayList<>();
    private Set<Integer> integerSet = new HashSet<>();
    @ViewInject(R.id.button_like_save)
    private Button button_like_save;
    @ViewInject(R.id.like_flowlayout)
    private TagFlowLayout like_flowlayout;
    /**
     * Shared holder for the tag view being built in getView; each call overwrites it before
     * returning it, so it only ever holds the most recently inflated tag.
     */
    private View view;
    private String like = "";
    private boolean isaddlike = false;
    /**
     * Comma-terminated hobby list read when the dialog timer fires; the custom-slot confirm
     * handlers also overwrite it, but the save click resets it before rebuilding it.
     */
    private String addlike = "";
    private Gson mGson;
    /**
     * Hobby model from the server, null until GetAllHobbyList succeeds; each bean's select flag
     * carries the current selection, and the last bean is always the custom slot.
     */
    private HobbyListModle HLM;
    /**
     * Comma-separated preselected hobbies from the intent, forced to empty when absent so the
     * contains check in the load callback has a string to search.
     */
    private String hobby = "";
    /**
     * Count of selected beans, recomputed from scratch by showNum; the click handlers compare it
     * against the cap of five.
     */
    private int checkNum = 0;
    @ViewInject(R.id.tv_like_select_num)
    private TextView tv_like_select_num;
    private AlertDialog dialog;
    private String queryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        // -2 is the fallback returned when no cus_id is stored; GetAllHobbyList maps it and the
        // empty string to 0.
        queryId = (String) SharedPreferencesUtils.get("cus_id", "-2");
        hobby = getIntent().getStringExtra("selected_like");
        LOG.E("hobby = " + hobby);
        if(hobby == null){
            hobby = "";
        }
        // This only starts the request; the tags appear later in its callback, after initview has
        // already wired the buttons.
        GetAllHobbyList();
        initview();
    }

    private void initview() {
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
                // Nothing to save until the hobby list has loaded.
                if (HLM == null) {
                    return;
                }

                // Rebuilds the list from scratch. Server entries (user_id 0) count only when
                // selected, while an entry with a nonzero user_id counts whenever its text has any
                // non-space character, selected or not. For example, Reading selected, Music
                // unselected and a custom Chess give Reading,Chess, with the trailing comma kept.
                addlike = "";
                for(HobbyListModle.DataBean bean:HLM.getData()){
                    if(bean.getUser_id() == 0) {
                        if (bean.isSelect()) {
                            addlike += bean.getHobby() + ",";
                        }
                    }else if(bean.getHobby().replace(" ","").length()!= 0){
                        addlike += bean.getHobby() + ",";
                    }
                }
                // Empty means nothing qualified, so a toast is shown and no request is sent.
                if(addlike.length()==0){
                    AppUtil.myToast("请选择爱好");
                    return;
                }
                LOG.E(addlike + "");
                // Only a custom last entry that is also selected is sent as content; otherwise an
                // empty content string is posted, and the dialog still appears on success.
                if(HLM.getData().get(HLM.getData().size()-1).getUser_id()!=0&&HLM.getData().get(HLM.getData().size()-1).isSelect()){
                    AddHobbybyid(HLM.getData().get(HLM.getData().size()-1).getHobby());
                }else {
                    AddHobbybyid("");
                }
                break;
        }
    }

    private void GetAllHobbyList() {
        RequestParams params = new RequestParams("https://test.server.example/user/getAllHobbyList");
        // An empty or -2 id is sent as 0.
        if(queryId.equals("") || queryId.equals("-2")) {
            params.addBodyParameter("cus_id", "0");
        }else {
            params.addBodyParameter("cus_id", queryId);
        }
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetAllHobbyList" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Any other status shows the server's msg as a toast and leaves the tags
                    // unbound.
                    if (object.getInt("status") == 200) {
                        // Once the status check passes, the whole body is parsed a second time
                        // with Gson into HobbyListModle.
                        HLM = mGson.fromJson(result, new TypeToken<HobbyListModle>() {
                        }.getType());
                        // Preselection is substring containment on the comma-joined intent string,
                        // so with hobby Reading,Music both Reading and Music are marked and every
                        // other entry is cleared.
                        for(HobbyListModle.DataBean bean:HLM.getData()){
                            if(hobby.contains(bean.getHobby())){
                                 bean.setSelect(true);
                             }else {
                                bean.setSelect(false);
                            }
                        }
                        // append an empty slot for the user's custom hobby
                        if(HLM.getData().get(HLM.getData().size()-1).getUser_id()==0){
                            HobbyListModle.DataBean bean = new HobbyListModle.DataBean();
                            bean.setSelect(false);
                            bean.setHobby("");
                            // The new slot's id is the list size before adding, for example 12
                            // after twelve server entries; user_id comes from queryId, an empty
                            // one giving 0.
                            bean.setId(HLM.getData().size());
                            bean.setUser_id(queryId.equals("") ? 0 : Long.valueOf(queryId));
                            HLM.getData().add(bean);
                        }
                        // Sets the counter from the preselected flags before any tag can be
                        // clicked.
                        showNum();
                        LOG.E(""+HLM.getData().size());
                        // The TagAdapter selection callbacks only call super; the selection lives
                        // in the bean flags and is drawn by swapping backgrounds in the click
                        // listeners below.
                        like_flowlayout.setAdapter(new TagAdapter(HLM.getData()) {
                            @Override
                            public View getView(FlowLayout parent, final int position, Object item_list) {
                                // Every position but the last is a fixed server hobby shown as a
                                // toggle; the last position is always the editable custom slot.
                                if (position < HLM.getData().size() - 1) {
                                    view = LayoutInflater.from(mActivity).inflate(R.layout.like_item_system, null);
                                    final TextView tv_add_like = view.findViewById(R.id.tv_add_like);
                                    tv_add_like.setPadding(AppUtil.dp2px(12),AppUtil.dp2px(2),AppUtil.dp2px(12),AppUtil.dp2px(2));
                                    tv_add_like.setText(HLM.getData().get(position).getHobby());
                                    if(HLM.getData().get(position).isSelect()){
                                        tv_add_like.setBackgroundResource(R.drawable.tag_flowlayout_selector);
                                    }else {
                                        tv_add_like.setBackgroundResource(R.drawable.tag_flowlayout_selector_un);
                                    }
                                    tv_add_like.setClickable(true);
                                    // position is final and captured, so each listener always
                                    // edits the bean it was built for.
                                    tv_add_like.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if(HLM.getData().get(position).isSelect()) {
                                                LOG.E("isclick=" + HLM.getData().get(position).isSelect());
                                                HLM.getData().get(position).setSelect(false);
                                                tv_add_like.setBackgroundResource(R.drawable.tag_flowlayout_selector_un);
                                                showNum();
                                            }else {
                                                // Deselecting is always allowed, but selecting is
                                                // refused once five are already counted.
                                                if(checkNum>=5) {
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
                                } else {
                                    // An empty hobby means the slot still shows its add label; a
                                    // filled one shows its saved text. Both use the same editable
                                    // layout and the same confirm rules.
                                    if(HLM.getData().get(position).getHobby().equals("")) {
                                        view = LayoutInflater.from(mActivity).inflate(R.layout.like_item, null);
                                        final TextView tv_add_like = view.findViewById(R.id.tv_add_like);
                                        tv_add_like.setPadding(AppUtil.dp2px(12), AppUtil.dp2px(2), AppUtil.dp2px(12), AppUtil.dp2px(2));
                                        final EditText edit_like = view.findViewById(R.id.edit_like);
                                        final TextView tv_sure = view.findViewById(R.id.tv_sure);
                                        tv_add_like.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The cap check applies only while the slot is
                                                // empty, since editing a filled slot replaces its
                                                // text rather than adding another entry.
                                                if(HLM.getData().get(position).getHobby().equals("")){
                                                    if(checkNum>=5){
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
                                                // Confirming blank text deselects and clears the
                                                // slot, restores the placeholder label and closes
                                                // the editor.
                                                if (edit_like.getText().toString().isEmpty()) {
                                                    HLM.getData().get(position).setSelect(false);
                                                    HLM.getData().get(position).setHobby("");
                                                    showNum();
                                                    tv_add_like.setVisibility(View.VISIBLE);
                                                    tv_add_like.setText("+自定义");
                                                    edit_like.setVisibility(View.GONE);
                                                    tv_sure.setVisibility(View.GONE);
                                                } else {
                                                    // Text longer than six characters is rejected with a
                                                    // toast, and the editor stays open for correction.
                                                    if (edit_like.getText().toString().length() > 6) {
                                                        AppUtil.myToast("字数超过最高限制！");
                                                        return;
                                                    }
                                                    // With five already counted, the slot is reset to
                                                    // the blank placeholder instead of taking the text.
                                                    if (checkNum>=5){
                                                        HLM.getData().get(position).setSelect(false);
                                                        HLM.getData().get(position).setHobby("");
                                                        showNum();
                                                        tv_add_like.setVisibility(View.VISIBLE);
                                                        tv_add_like.setText("+自定义");
                                                        edit_like.setVisibility(View.GONE);
                                                        tv_sure.setVisibility(View.GONE);
                                                        AppUtil.myToast("您已经选择了5个");
                                                        return;
                                                    }
                                                    HLM.getData().get(position).setSelect(true);
                                                    HLM.getData().get(position).setHobby(edit_like.getText().toString());
                                                    // Setting user_id to 1 marks the slot as custom, so
                                                    // the save loop includes its text and onClick's
                                                    // last-entry check sends it as content.
                                                    HLM.getData().get(position).setUser_id(1);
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
                                    }else {
                                        view = LayoutInflater.from(mActivity).inflate(R.layout.like_item, null);
                                        final TextView tv_add_like = view.findViewById(R.id.tv_add_like);
                                        tv_add_like.setPadding(AppUtil.dp2px(12), AppUtil.dp2px(2), AppUtil.dp2px(12), AppUtil.dp2px(2));
                                        tv_add_like.setText(HLM.getData().get(position).getHobby());
                                        final EditText edit_like = view.findViewById(R.id.edit_like);
                                        final TextView tv_sure = view.findViewById(R.id.tv_sure);

                                        tv_add_like.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(HLM.getData().get(position).getHobby().equals("")){
                                                    if(checkNum>=5){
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
                                                if (edit_like.getText().toString().isEmpty()) {
                                                    HLM.getData().get(position).setSelect(false);
                                                    HLM.getData().get(position).setHobby("");
                                                    showNum();
                                                    tv_add_like.setVisibility(View.VISIBLE);
                                                    tv_add_like.setText("+自定义");
                                                    edit_like.setVisibility(View.GONE);
                                                    tv_sure.setVisibility(View.GONE);
                                                } else {
                                                    if (edit_like.getText().toString().length() > 6) {
                                                        AppUtil.myToast("字数超过最高限制！");
                                                        return;
                                                    }
                                                    if (checkNum>=5&&!HLM.getData().get(position).isSelect()){
                                                        AppUtil.myToast("您已经选择了5个");
                                                        HLM.getData().get(position).setSelect(false);
                                                        HLM.getData().get(position).setHobby("");
                                                        showNum();
                                                        tv_add_like.setVisibility(View.VISIBLE);
                                                        tv_add_like.setText("+自定义");
                                                        edit_like.setVisibility(View.GONE);
                                                        tv_sure.setVisibility(View.GONE);
                                                        return;
                                                    }

                                                    // Same outcome as the empty-slot branch, except that
                                                    // user_id is left unchanged here.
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
                                    }

                                }
                                // Returns the shared field that whichever branch ran has just
                                // assigned.
                                return view;
                            }

                            @Override
                            public void onSelected(int position, View view) {
                                super.onSelected(position, view);
                            }

                            @Override
                            public void unSelected(int position, View view) {
                                super.unSelected(position, view);
                            }
                        });
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, so the flow layout stays empty and checkNum is never
                // set.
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

    private void showNum() {
        // Counting from zero on each call keeps the total correct whichever bean changed; the
        // label then shows it as, for example, 3/5.
        checkNum = 0;
        for (HobbyListModle.DataBean bean : HLM.getData()) {
            if (bean.isSelect()) {
                checkNum += 1;
            }
        }

        tv_like_select_num.setText(checkNum + "/5");
    }

    private void AddHobbybyid(final String content){
        RequestParams params = new RequestParams("https://test.server.example/user/addHobbyById");
        // cus_id is read again from preferences rather than taken from queryId, and it is sent as
        // stored, without the 0 mapping used when loading.
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id","-2"));
        params.addBodyParameter("content",content);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("AddHobbybyid"+result);
                // Only success opens the dialog, and so only success returns a result; any other
                // status shows the server's msg, and errors and cancellation leave the screen open.
                // Without a stored id (the profile made before the account) the server has no one
                // to save to, and the selection goes back to be sent with that profile.
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200 || queryId.equals("") || queryId.equals("-2")) {
                        ShowSaveDialog();
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("AddHobbybyid错误"+ex.getMessage());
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

    private void ShowSaveDialog() {
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.save_dialog,null);
        dialog =  new AlertDialog.Builder(mActivity).setView(dialogView).create();
        // Touching outside cannot close it, so the timer task is the path that dismisses the
        // dialog and finishes the screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // Timer runs the task once on its own thread after 2000 ms; cancel at the end stops that
        // thread after the single run.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                LOG.E(addlike);
                Intent intent = new Intent();
                // Strips the trailing comma, so Reading,Chess, comes back as Reading,Chess under
                // the like extra; addlike is non-empty here because onClick returned early
                // otherwise.
                intent.putExtra("like", addlike.substring(0, addlike.length() - 1));
                setResult(RESULT_OK, intent);
                finish();
                t.cancel();
            }
        }, 2000);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch-down first goes to AppUtil.hideKeyboard along with the focused view; normal
        // dispatch then continues, and this override never consumes the event itself.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtil.hideKeyboard(ev,getCurrentFocus(),mActivity);
        }
        return super.dispatchTouchEvent(ev);
    }
}
