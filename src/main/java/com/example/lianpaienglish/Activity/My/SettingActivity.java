/*
 * Settings screen that shows and changes per-user preferences (daily study count, play and collect
 * toggles, menu reminder, and a sound-reminder time window) and handles logout and account
 * deletion. onCreate injects the views and reads the intent extras. initview then fills the
 * widgets from SharedPreferencesUtils, using keys built as a prefix plus the stored cus_id, and
 * attaches the listeners. A user's change goes through a press-checked listener or a picker to one
 * of the Set... requests posted with xUtils. The preference-backed requests write the local value
 * only after the server answers status 200. Logout and deletion clear the stored credentials and
 * cus_id, unbind the push alias and open the login screen; deletion runs only after three
 * confirmation dialogs.
 */
package com.example.lianpaienglish.Activity.My;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.lianpaienglish.Activity.Login.LoginActivity;
import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Fragment.Chat;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.mobile.auth.gatewayauth.utils.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is applied by the xUtils injector called in onCreate, not by setContentView.
 */
@ContentView(R.layout.setting_activity)
public class SettingActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.rl_setting_serve_agreement)
    private RelativeLayout rl_setting_serve_agreement;
    @ViewInject(R.id.rl_setting_privacy_agreement)
    private RelativeLayout rl_setting_privacy_agreement;
    @ViewInject(R.id.button_out_login)
    private Button button_out_login;
    @ViewInject(R.id.button_zhuxiao)
    private RelativeLayout button_zhuxiao;
    @ViewInject(R.id.ll_setting_back)
    private LinearLayout ll_setting_back;
    @ViewInject(R.id.tv_today_study_number)
    private TextView tv_today_study_number;
    @ViewInject(R.id.rl_today_study_number)
    private RelativeLayout rl_today_study_number;
    @ViewInject(R.id.switch_setting_play)
    private Switch switch_setting_play;
    @ViewInject(R.id.switch_setting_gather)
    private Switch switch_setting_gather;
    @ViewInject(R.id.switch_setting_remind)
    private Switch switch_setting_remind;
    @ViewInject(R.id.switch_setting_menu)
    private Switch switch_setting_menu;
    @ViewInject(R.id.tv_versions_code)
    private TextView tv_versions_code;
    @ViewInject(R.id.tv_start_and_end_time)
    private TextView tv_start_and_end_time;
    /**
     * Alias of this, used as the Context for intents, dialogs and inflation inside anonymous
     * listeners, where this would mean the listener.
     */
    private Activity mActivity;
    /**
     * dialog is shared by the logout prompt and the first deletion prompt; dialog2 and dialog3
     * hold the second and third deletion prompts, so each listener dismisses its own dialog.
     */
    private AlertDialog dialog, dialog2, dialog3;
    private Gson mGson;
    /**
     * Picker entries "1" to "35", filled once in initview; an entry's index is its count minus
     * one.
     */
    private ArrayList<String> studylist = new ArrayList<>();
    /**
     * Daily study count from the intent, overwritten with the value picked in showStudyPick.
     */
    private String study_day = "";
    /**
     * Mirrors the sound-reminder switch; while false, the start and end time pickers refuse to
     * open.
     */
    private boolean hasSound = false;
    private boolean isremind_menu = false;
    /**
     * Reminder window bounds passed in by the caller as HH:mm text; they are shown only when
     * sound_start is non-empty.
     */
    private String sound_start = "";
    private String sound_end = "";
    @ViewInject(R.id.tv_start_time)
    private TextView tv_start_time;
    @ViewInject(R.id.tv_end_time)
    private TextView tv_end_time;
    @ViewInject(R.id.tv_start_time_select)
    private TextView tv_start_time_select;
    @ViewInject(R.id.tv_end_time_select)
    private TextView tv_end_time_select;
    /**
     * Package of the home app, taken from the stored "launcher" preference or resolved in
     * initview.
     */
    String launcher = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the @ContentView layout and fills every @ViewInject field; this must run before
        // initview touches any widget.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        // These extras seed the labels and the remind switch in initview; the study count label
        // reads the preference instead of study_day.
        study_day = getIntent().getStringExtra("study_byday");
        hasSound = getIntent().getBooleanExtra("sound_has", false);
        sound_start = getIntent().getStringExtra("sound_start");
        sound_end = getIntent().getStringExtra("sound_end");
        initview();
    }

    private void initview() {
        ll_setting_back.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        rl_setting_serve_agreement.setOnClickListener(this);
        rl_setting_privacy_agreement.setOnClickListener(this);
        button_out_login.setOnClickListener(this);
        button_zhuxiao.setOnClickListener(this);
        tv_start_time_select.setOnClickListener(this);
        tv_end_time_select.setOnClickListener(this);
        rl_today_study_number.setOnClickListener(this);
        switch_setting_play.setOnClickListener(this);
        // Keys are per user: with cus_id "42" the count is read from "study_bydayid=42", and a
        // missing value shows "1句".
        tv_today_study_number.setText((String) SharedPreferencesUtils.get("study_bydayid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "1") + "句");
        // The checked states are set before the change listeners are attached below, so these
        // initial values send no requests.
        switch_setting_play.setChecked((Boolean) SharedPreferencesUtils.get("setting_voiceid=" + (String) SharedPreferencesUtils.get("cus_id", ""), true));
        // With no stored launcher, the default home activity is resolved. A package of "android"
        // means the platform chooser answered rather than a single app, and launcher then stays
        // empty.
        if (((String) SharedPreferencesUtils.get("launcher", "")).equals("")) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo res = ReflectionUtils.getActivity().getPackageManager().resolveActivity(intent, 0);
            if (!res.activityInfo.packageName.equals("android")) {
                LOG.E("res.activityInfo.packageName = " + res.activityInfo.packageName);
                launcher = res.activityInfo.packageName;
            }
        } else {
            launcher = (String) SharedPreferencesUtils.get("launcher", "");
            LOG.E("launcher = " + launcher);
        }
        // i is incremented before it is added, so the list holds "1" through "35" and never "0".
        for (int i = 0; i < 35; ) {
            studylist.add("" + (++i));
        }

        // Fills both time labels and the summary, for example "开始08:00-结束22:30", only when a start
        // time came in.
        if (!sound_start.equals("")) {
            tv_start_time_select.setText(sound_start);
            tv_end_time_select.setText(sound_end);
            tv_start_and_end_time.setText("开始" + tv_start_time_select.getText().toString() + "-结束" + tv_end_time_select.getText().toString());
        }
        switch_setting_gather.setChecked((Boolean) SharedPreferencesUtils.get("remind_collectid=" + (String) SharedPreferencesUtils.get("cus_id", ""), true));
        switch_setting_remind.setChecked(hasSound);
        // The summary uses the highlight color while reminders are on and grey otherwise;
        // SetSoundTime repaints it with the same two colors.
        if (hasSound) {
            tv_start_and_end_time.setTextColor(Color.parseColor("#8F221B"));
        } else {
            tv_start_and_end_time.setTextColor(Color.parseColor("#8E8D92"));
        }
        // The stored flag is inverted: SetMenuRemind writes true when the reminder is off, so the
        // switch shows checked only when the flag is false or missing.
        if ((Boolean) SharedPreferencesUtils.get("home_systemid=" + (String) SharedPreferencesUtils.get("cus_id", ""), false)) {
            switch_setting_menu.setChecked(false);
        } else {
            switch_setting_menu.setChecked(true);
        }


        switch_setting_gather.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is false for programmatic setChecked calls, so here and in the three
                // listeners below only a user's touch sends a request. The switch keeps its new
                // state whatever the request's outcome.
                if (buttonView.isPressed() == false) {
                    return;
                } else {
                    if (isChecked) {
                        SetUserCollect("true");
                    } else {

                        SetUserCollect("false");
                    }
                }
            }
        });
        switch_setting_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed() == false) {
                    return;
                } else {
                    if (isChecked) {
                        setVoiceType("true");
                    } else {
                        setVoiceType("false");
                    }
                }
            }
        });
        switch_setting_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed() == false) {
                    return;
                } else {
                    if (isChecked) {
                        // hasSound changes at once, so the time pickers unlock or lock without
                        // waiting for the server; the labels' current times are sent as the
                        // window.
                        hasSound = true;
                        tv_start_and_end_time.setTextColor(Color.parseColor("#8F221B"));
                        SetSoundTime(tv_start_time_select.getText().toString(), tv_end_time_select.getText().toString(), "true");
                    } else {
                        hasSound = false;
                        tv_start_and_end_time.setTextColor(Color.parseColor("#8E8D92"));
                        SetSoundTime(tv_start_time_select.getText().toString(), tv_end_time_select.getText().toString(), "false");
                    }
                }
            }
        });
        switch_setting_menu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed() == false) {
                    return;
                } else {
                    // Sends the new menu-reminder state; the inverted flag is stored only after
                    // the server confirms.
                    if (isChecked) {
                        SetMenuRemind("true");
                    } else {
                        SetMenuRemind("false");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for the views that initview gives this listener; an id without a case
        // does nothing.
        switch (v.getId()) {
            case R.id.rl_setting_serve_agreement:
                startActivity(new Intent(mActivity, AgreementActivity.class).putExtra("type", 4));
                break;
            case R.id.rl_setting_privacy_agreement:
                startActivity(new Intent(mActivity, AgreementActivity.class).putExtra("type", 3));
                break;
            case R.id.ll_setting_back:
                finish();
                break;
            case R.id.button_out_login:
                showtip("退出当前账号？");
                break;
            case R.id.button_zhuxiao:
                showtip1();
                break;
            case R.id.rl_today_study_number:
                showStudyPick();
                break;
            case R.id.tv_end_time_select:
                // The time pickers open only while hasSound is true; otherwise a toast says the
                // sound reminder is off.
                if (hasSound == false) {
                    AppUtil.myToast("声音提醒未开启");
                    return;
                }
                showtime(1);
                break;
            case R.id.tv_start_time_select:
                if (hasSound == false) {
                    AppUtil.myToast("声音提醒未开启");
                    return;
                }
                showtime(0);
                break;
            case R.id.tv_end_time:
                // The two tabs switch which time label is visible; setbg(1) highlights the end tab
                // and greys the start tab.
                setbg(1);
                tv_start_time_select.setVisibility(View.GONE);
                tv_end_time_select.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_start_time:
                setbg(0);
                tv_start_time_select.setVisibility(View.VISIBLE);
                tv_end_time_select.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * First of three chained confirmations for deleting the account. Confirm dismisses this dialog
     * and opens showtip2, and cancel ends the chain.
     */
    private void showtip1() {
        View dialog_view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(dialog_view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tips_name = dialog_view.findViewById(R.id.tv_blacklist_name);
        TextView tips_cancle = dialog_view.findViewById(R.id.tv_blacklist_cancel);
        TextView tips_sure = dialog_view.findViewById(R.id.tv_blacklist_sure);
        tips_name.setText("是否注销用户？一旦注销后一切用户信息将丢失");
        tips_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tips_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showtip2();
            }
        });
        dialog.show();
    }

    /**
     * Second confirmation; confirm dismisses it and opens showtip3.
     */
    private void showtip2() {
        View dialog_view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog2 = new AlertDialog.Builder(mActivity).setView(dialog_view).create();
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tips_name = dialog_view.findViewById(R.id.tv_blacklist_name);
        TextView tips_cancle = dialog_view.findViewById(R.id.tv_blacklist_cancel);
        TextView tips_sure = dialog_view.findViewById(R.id.tv_blacklist_sure);
        tips_name.setText("请再次确认是否注销该用户？注销后一切数据将丢失");
        tips_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        tips_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                showtip3();
            }
        });
        dialog2.show();
    }

    /**
     * Final confirmation; its confirm button sends the deletion request and signs the user out
     * locally.
     */
    private void showtip3() {
        View dialog_view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog3 = new AlertDialog.Builder(mActivity).setView(dialog_view).create();
        dialog3.setCanceledOnTouchOutside(false);
        dialog3.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tips_name = dialog_view.findViewById(R.id.tv_blacklist_name);
        TextView tips_cancle = dialog_view.findViewById(R.id.tv_blacklist_cancel);
        TextView tips_sure = dialog_view.findViewById(R.id.tv_blacklist_sure);
        tips_name.setText("请最后确认是否注销该用户？确认后将直接注销用户");
        tips_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog3.dismiss();
            }
        });
        tips_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // zhuxiao must run before cus_id is cleared, because it reads cus_id synchronously
                // while building the request; its answer arrives later and only shows a toast.
                zhuxiao();
                SharedPreferencesUtils.put("openid", "");
                SharedPreferencesUtils.put("access_token", "");
                // The token key is built from cus_id, so it is cleared before cus_id itself is
                // emptied two lines below.
                SharedPreferencesUtils.put("tokenid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "");
                SharedPreferencesUtils.put("login", "0");
                SharedPreferencesUtils.put("cus_id", "");
                LOG.E("openid = " + (String) SharedPreferencesUtils.get("openid", ""));
                // Unbinds the device's JPush alias for the signed-out user.
                JPushInterface.deleteAlias(getApplicationContext(), 3);
                startActivity(new Intent(mActivity, LoginActivity.class));
                mActivity.finish();
                // MainActivity keeps a static reference to itself; finishing it as well means Back
                // from the login screen does not return to it.
                if (MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.finish();
                }
                dialog3.dismiss();
            }
        });
        dialog3.show();
    }


    /**
     * Posts the play setting as "collect" to changePlayReceiver. On status 200 it stores the
     * setting under "setting_voiceid=<cus_id>"; otherwise it toasts the server's msg.
     */
    private void setVoiceType(final String collect) {
        RequestParams requestParams = new RequestParams("https://test.server.example/tencent/changePlayReceiver");
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        requestParams.addBodyParameter("collect", collect);
        LOG.E("params" + requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("SetUserCollect" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A body that is not JSON or lacks status falls into the catch and is only
                    // logged, and nothing is stored.
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        if (collect.equals("true")) {
                            SharedPreferencesUtils.put("setting_voiceid=" + (String) SharedPreferencesUtils.get("cus_id", ""), true);
                        } else {
                            SharedPreferencesUtils.put("setting_voiceid=" + (String) SharedPreferencesUtils.get("cus_id", ""), false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure is only logged; the switch is not reset, so the screen and the
                // stored value can differ until initview next reads the preference.
                LOG.E("SetUserCollect" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("SetUserCollect结束了");
            }
        });
    }

    /**
     * Same flow as setVoiceType for the collect reminder. The value is stored under
     * "remind_collectid=<cus_id>", which initview reads with a default of true.
     */
    private void SetUserCollect(final String collect) {
        RequestParams requestParams = new RequestParams("https://test.server.example/user/setUserCollect");
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        requestParams.addBodyParameter("collect", collect);
        LOG.E("params" + requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("SetUserCollect" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        if (collect.equals("true")) {
                            SharedPreferencesUtils.put("remind_collectid=" + (String) SharedPreferencesUtils.get("cus_id", ""), true);
                        } else {
                            SharedPreferencesUtils.put("remind_collectid=" + (String) SharedPreferencesUtils.get("cus_id", ""), false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SetUserCollect" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("SetUserCollect结束了");
            }
        });
    }

    /**
     * Sends the picked count; on status 200 it stores the count as a string under
     * "study_bydayid=<cus_id>", the key that initview and showStudyPick read.
     */
    private void SetStudybyday(final String num) {
        RequestParams requestParams = new RequestParams("https://test.server.example/user/setStudyByDay");
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        requestParams.addBodyParameter("num", num);
        LOG.E("params" + requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("SetStudybyday" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        LOG.E("???");
                        SharedPreferencesUtils.put("study_bydayid=" + (String) SharedPreferencesUtils.get("cus_id", ""), num);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SetStudybyday错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("SetStudybyday结束");
            }
        });
    }

    /**
     * Sends the reminder window and the on/off flag, then sets the JPush silence period. A non-200
     * status only shows a toast, and the silence period is still applied.
     */
    private void SetSoundTime(final String start_time, final String end_time, final String hasSound) {
        RequestParams requestParams = new RequestParams("https://test.server.example/user/setSoundTime");
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        requestParams.addBodyParameter("start_time", start_time);
        requestParams.addBodyParameter("end_time", end_time);
        requestParams.addBodyParameter("hasSound", hasSound);
        LOG.E("params" + requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("SetSoundTime" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    }
                    if (hasSound.equals("true")) {
                        tv_start_and_end_time.setTextColor(Color.rgb(143, 34, 27));
                        // setSilenceTime takes start hour, start minute, end hour and end minute,
                        // so silence runs from the window's end to its start: a window of
                        // 08:00–22:30 gives silence from 22:30 to 08:00. An end of 24:00 is sent
                        // as 23:59 because hours only go up to 23.
                        if (end_time.equals("24:00")) {
                            JPushInterface.setSilenceTime(getApplicationContext(), 23, 59, Integer.valueOf(start_time.split(":")[0]), Integer.valueOf(start_time.split(":")[1]));
                        } else {
                            JPushInterface.setSilenceTime(getApplicationContext(), Integer.valueOf(end_time.split(":")[0]), Integer.valueOf(end_time.split(":")[1]), Integer.valueOf(start_time.split(":")[0]), Integer.valueOf(start_time.split(":")[1]));
                        }
                    } else {
                        // Turning reminders off repaints the summary grey and replaces the silence
                        // period with fixed values.
                        tv_start_and_end_time.setTextColor(Color.rgb(142, 141, 146));
                        JPushInterface.setSilenceTime(getApplicationContext(), 7, 7, 7, 7);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SetSoundTime错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("SetSoundTime结束了");
            }
        });
    }

    /**
     * isRemind is normalized to "true" or "false" before it is sent. On success the inverted flag
     * is stored, and calcUnRead is called on Chat's static instance when it exists.
     */
    private void SetMenuRemind(final String isRemind) {
        RequestParams requestParams = new RequestParams("https://test.server.example/user/setMenuRemind");
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        requestParams.addBodyParameter("isRemind", isRemind.equals("true") ? "true" : "false");
        LOG.E(requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetRecommend" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        SharedPreferencesUtils.put("home_systemid=" + (String) SharedPreferencesUtils.get("cus_id", ""), !isRemind.equals("true"));
                        if (Chat.chat != null) {
                            Chat.chat.calcUnRead();
                        }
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

    /**
     * Picker over studylist. A choice updates the label and study_day at once and sends
     * SetStudybyday, whose success stores the value.
     */
    private void showStudyPick() {
        final OptionsPickerView studypick = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                tv_today_study_number.setText(studylist.get(options1) + "句");
                study_day = studylist.get(options1);
                SetStudybyday(studylist.get(options1));
            }
        }).setTitleText("学习数量").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).build();
        studypick.setPicker(studylist);
        // Preselects the stored count: "12" becomes index 11, which holds "12", and the default
        // "1" selects index 0. The stored value must be an integer string.
        studypick.setSelectOptions(Integer.valueOf((String) SharedPreferencesUtils.get("study_bydayid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "1")) - 1);
        studypick.show();
    }


    /**
     * type 0 highlights the start tab and 1 the end tab; the other tab gets the grey background
     * and text.
     */
    private void setbg(int type) {
        tv_start_time.setBackgroundColor(type == 0 ? Color.parseColor("#FFFFFF") : Color.parseColor("#F5F5F5"));
        tv_start_time.setTextColor(type == 0 ? Color.parseColor("#000000") : Color.parseColor("#8E8D92"));
        tv_end_time.setBackgroundColor(type == 1 ? Color.parseColor("#FFFFFF") : Color.parseColor("#F5F5F5"));
        tv_end_time.setTextColor(type == 1 ? Color.parseColor("#000000") : Color.parseColor("#8E8D92"));
    }

    /**
     * Logout confirmation. On confirm it clears the login state the same way as the final deletion
     * step but sends no request.
     */
    private void showtip(String tip) {
        View dialog_view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(dialog_view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tips_name = dialog_view.findViewById(R.id.tv_blacklist_name);
        TextView tips_cancle = dialog_view.findViewById(R.id.tv_blacklist_cancel);
        TextView tips_sure = dialog_view.findViewById(R.id.tv_blacklist_sure);
        tips_name.setText(tip);
        tips_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tips_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferencesUtils.put("openid", "");
                SharedPreferencesUtils.put("access_token", "");
                SharedPreferencesUtils.put("tokenid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "");
                SharedPreferencesUtils.put("login", "0");
                SharedPreferencesUtils.put("cus_id", "");
                LOG.E("openid = " + (String) SharedPreferencesUtils.get("openid", ""));
                JPushInterface.deleteAlias(getApplicationContext(), 3);
                startActivity(new Intent(mActivity, LoginActivity.class));
                mActivity.finish();
                if (MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Requests deletion of the current account. It sends cus_id as user_id, with a sign that is
     * the MD5 of a fixed prefix joined to cus_id, and shows the result only as a toast.
     */
    private void zhuxiao() {
        RequestParams requestParams = new RequestParams("https://test.server.example/tencent/user/logoutUser");
        requestParams.addBodyParameter("user_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        requestParams.addBodyParameter("sign", MD5.md5("SIGN_SALT_PLACEHOLDER:" + (String) SharedPreferencesUtils.get("cus_id", "")));
        LOG.E(requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetRecommend" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        AppUtil.myToast("已注销！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetRecommend列表" + ex.getMessage());
                AppUtil.myToast("网络异常，注销失败！");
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

    /**
     * Opens a two-column hour/minute picker for the start time (id 0) or the end time (id 1). A
     * valid pick updates the labels and resends the whole window through SetSoundTime.
     */
    private void showtime(int id) {
        List<String> shi = new ArrayList<>();
        List<List<String>> fen = new ArrayList<>();
        List<String> minlist1 = new ArrayList<>();
        List<String> minlist2 = new ArrayList<>();
        // Minutes 00 to 59, zero-padded so that every label is two digits plus 分.
        for (int m = 0; m < 60; m++) {
            if (m < 10) {
                minlist1.add("0" + m + "分");
            } else {
                minlist1.add(m + "分");
            }
        }
        minlist2.add("00分");
        // Hours 00 to 24 give 25 rows; row 24 gets only "00分", so 24:00 is the latest time that
        // can be picked.
        for (int h = 0; h <= 24; h++) {
            if (h < 10) {
                shi.add("0" + h + "时");
            } else {
                shi.add(h + "时");
            }
            if (h == 24) {
                fen.add(minlist2);
            } else {
                fen.add(minlist1);
            }
        }
        final OptionsPickerView pvCustomOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (id == 0) {
                    // Drops the trailing unit character of each label: "08时" and "30分" become
                    // "08:30".
                    String start_time = shi.get(options1).substring(0, shi.get(options1).length() - 1) + ":" + fen.get(options1).get(options2).substring(0, fen.get(options1).get(options2).length() - 1);
                    String end_time = tv_end_time_select.getText().toString();
                    // Removing the colon turns zero-padded HH:mm into integers that compare
                    // correctly, for example 08:30 → 830 and 22:00 → 2200. Equal times are
                    // accepted; a start later than the end is rejected with a toast and nothing
                    // changes.
                    if (Integer.valueOf(start_time.replace(":", "")) > Integer.valueOf(end_time.replace(":", ""))) {
                        AppUtil.myToast("开始时间不能大于结束时间！");
                        return;
                    }
                    tv_start_time_select.setText(start_time);
                    tv_start_and_end_time.setText("开始" + tv_start_time_select.getText().toString() + "-结束" + tv_end_time_select.getText().toString());
                } else {
                    String start_time = tv_start_time_select.getText().toString();
                    String end_time = shi.get(options1).substring(0, shi.get(options1).length() - 1) + ":" + fen.get(options1).get(options2).substring(0, shi.get(options1).length() - 1);
                    if (Integer.valueOf(start_time.replace(":", "")) > Integer.valueOf(end_time.replace(":", ""))) {
                        AppUtil.myToast("开始时间不能大于结束时间！");
                        return;
                    }
                    tv_end_time_select.setText(end_time);
                    tv_start_and_end_time.setText("开始" + tv_start_time_select.getText().toString() + "-结束" + tv_end_time_select.getText().toString());
                }

                // The window is resent with the switch's current state, so editing the times while
                // reminders are on also moves the silence period.
                if (switch_setting_remind.isChecked()) {
                    SetSoundTime(tv_start_time_select.getText().toString(), tv_end_time_select.getText().toString(), "true");
                } else {
                    SetSoundTime(tv_start_time_select.getText().toString(), tv_end_time_select.getText().toString(), "false");
                }
            }
        }).build();
        pvCustomOptions.setPicker(shi, fen);
        // Row and column indexes equal the hour and minute values because both lists start at 0;
        // for example "22:30" selects row 22, column 30. The label must hold HH:mm text.
        if (id == 0) {
            String[] hms = tv_start_time_select.getText().toString().split(":");
            pvCustomOptions.setSelectOptions(Integer.valueOf(hms[0]), Integer.valueOf(hms[1]));
        } else {
            String[] hms = tv_end_time_select.getText().toString().split(":");
            pvCustomOptions.setSelectOptions(Integer.valueOf(hms[0]), Integer.valueOf(hms[1]));
        }

        pvCustomOptions.show();
    }


}
