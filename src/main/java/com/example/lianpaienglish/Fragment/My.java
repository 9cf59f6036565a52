/*
 * Shows the signed-in user's profile summary (name, id code, avatar and three study counters) and
 * a menu of rows that open other screens. onCreateView builds the view once and routes every
 * clickable view to onClick; the first name and code shown are read from SharedPreferences. On
 * each onResume, and on each onRef call from outside, GetInfo posts the stored cus_id. A
 * status-200 reply is parsed into IM, shown on screen and copied into per-user preference keys
 * named like "study_dayid=" + cus_id. onFinished falls back to those cached keys when no profile
 * has been parsed.
 */
package com.example.lianpaienglish.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.lianpaienglish.Activity.My.AgreementActivity;
import com.example.lianpaienglish.Activity.My.CommonProblemActivity;
import com.example.lianpaienglish.Activity.My.ExpenseCalendarActivity;
import com.example.lianpaienglish.Activity.My.MyProfileActivity;
import com.example.lianpaienglish.Activity.My.SettingActivity;
import com.example.lianpaienglish.Activity.My.ShareActivity;
import com.example.lianpaienglish.Activity.My.StudyWayActivity;
import com.example.lianpaienglish.Modle.InfoModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.my)
public class My extends Fragment implements View.OnClickListener {
    /**
     * The root view is cached so that later onCreateView calls reuse the same hierarchy and
     * listeners instead of injecting again.
     */
    private View view;
    @ViewInject(R.id.iv_my_head)
    private ImageView iv_my_head;
    @ViewInject(R.id.tv_my_name)
    private TextView tv_my_name;
    @ViewInject(R.id.tv_my_code)
    private TextView tv_my_code;
    @ViewInject(R.id.ll_my_copy_code)
    private LinearLayout ll_my_copy_code;
    @ViewInject(R.id.tv_study_day)
    private TextView tv_study_day;
    @ViewInject(R.id.tv_grasp_number)
    private TextView tv_grasp_number;
    @ViewInject(R.id.tv_gather_number)
    private TextView tv_gather_number;
    @ViewInject(R.id.iv_share)
    private ImageView iv_share;
    @ViewInject(R.id.rl_to_my_data)
    private RelativeLayout rl_to_my_data;
    @ViewInject(R.id.rl_study_way)
    private RelativeLayout rl_study_way;
    @ViewInject(R.id.rl_study_theory)
    private RelativeLayout rl_study_theory;
    @ViewInject(R.id.rl_operating_mode)
    private RelativeLayout rl_operating_mode;
    @ViewInject(R.id.rl_common_problem)
    private RelativeLayout rl_common_problem;
    @ViewInject(R.id.rl_about_us)
    private RelativeLayout rl_about_us;
    @ViewInject(R.id.rl_copyright)
    private RelativeLayout rl_copyright;
    @ViewInject(R.id.rl_expense_calendar)
    private RelativeLayout rl_expense_calendar;
    @ViewInject(R.id.rl_setting)
    private RelativeLayout rl_setting;
    private AlertDialog dialog;
    /**
     * IM holds the last successfully parsed info reply. It stays null until the first status-200
     * response, and a later failed or non-200 reply leaves the earlier value in place.
     */
    private InfoModle IM;
    private Activity mActivity;
    private Gson mGson;
    /**
     * Static handle to the most recently created instance, set in onCreateView, through which
     * other code can reach onRef.
     */
    public static My my;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment instance keeps its view, this branch is skipped, so listeners are
        // wired and the static handle is set once per instance.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            mGson = new Gson();
            my = My.this;
            initivew();
        }
        return view;
    }

    private void initivew() {
        iv_share.setOnClickListener(this);
        ll_my_copy_code.setOnClickListener(this);
        rl_to_my_data.setOnClickListener(this);
        iv_my_head.setOnClickListener(this);
        rl_study_way.setOnClickListener(this);
        rl_study_theory.setOnClickListener(this);
        rl_operating_mode.setOnClickListener(this);
        rl_common_problem.setOnClickListener(this);
        rl_about_us.setOnClickListener(this);
        rl_copyright.setOnClickListener(this);
        rl_expense_calendar.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        // The name key is built from the stored id. For example, cus_id "123" reads
        // "user_nameid=123", which gives an empty name until GetInfo has cached one.
        tv_my_name.setText(((String) SharedPreferencesUtils.get("user_nameid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "")));
        tv_my_code.setText("连派号:" + ((String) SharedPreferencesUtils.get("cus_id", "")));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar and the profile row fall through to the same target, both passing type 1.
            case R.id.iv_my_head:
            case R.id.rl_to_my_data:
                startActivity(new Intent(mActivity, MyProfileActivity.class).putExtra("type", 1));
                break;
            case R.id.ll_my_copy_code:
                ClipboardManager clip = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器：
                // Before any profile has loaded, the cached cus_id is copied. After a load, the
                // server's user_id is copied, turned into a String by the + "".
                clip.setText(IM == null ? (String) SharedPreferencesUtils.get("cus_id", "") : IM.getData().getUser_id() + "");
                // Shows a short confirmation that closes itself after the copy.
                ShowDialog();
                break;
            case R.id.iv_share:
                startActivity(new Intent(mActivity, ShareActivity.class));
                break;
            case R.id.rl_about_us:
                // AgreementActivity serves several pages chosen by the type extra: 6 here, then 2,
                // 5 and 7 in the cases below.
                startActivity(new Intent(mActivity, AgreementActivity.class).putExtra("type", 6));
                break;
            case R.id.rl_study_way:
                startActivity(new Intent(mActivity, StudyWayActivity.class));
                break;
            case R.id.rl_common_problem:
                startActivity(new Intent(mActivity, CommonProblemActivity.class));
                break;
            case R.id.rl_study_theory:
                startActivity(new Intent(mActivity, AgreementActivity.class).putExtra("type", 2));
                break;
            case R.id.rl_operating_mode:
                startActivity(new Intent(mActivity, AgreementActivity.class).putExtra("type", 5));
                break;
            case R.id.rl_copyright:
                startActivity(new Intent(mActivity, AgreementActivity.class).putExtra("type", 7));
                break;
            case R.id.rl_expense_calendar:
                startActivity(new Intent(mActivity, ExpenseCalendarActivity.class));
                break;
            case R.id.rl_setting:
                // Passes the current per-user sound and reminder settings. When a key is missing,
                // the defaults are empty start and end strings, sound and reminder true, and
                // study_byday "1". GetInfo writes these keys, so the defaults apply until the
                // first successful load.
                startActivity(new Intent(mActivity, SettingActivity.class).putExtra("sound_start", (String) SharedPreferencesUtils.get("sound_startid=" + (String) SharedPreferencesUtils.get("cus_id", ""), ""))
                        .putExtra("sound_end", (String) SharedPreferencesUtils.get("sound_endid=" + (String) SharedPreferencesUtils.get("cus_id", ""), ""))
                        .putExtra("sound_has", (Boolean) SharedPreferencesUtils.get("sound_hasid=" + (String) SharedPreferencesUtils.get("cus_id", ""), true))
                        .putExtra("isRemind", (Boolean) SharedPreferencesUtils.get("isRemindid=" + (String) SharedPreferencesUtils.get("cus_id", ""), true))
                        .putExtra("study_byday", (String) SharedPreferencesUtils.get("study_bydayid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "1"))
                );
                break;
        }
    }

    /**
     * Requests the profile for the stored cus_id and updates both the views and the preference
     * cache. Because it runs on every resume, the cache tracks the latest server values.
     */
    private void GetInfo() {
        RequestParams params = new RequestParams("https://test.app-server.example/user/getInfo");
        // Sends an empty string when no cus_id has been stored.
        params.addBodyParameter("cus_id",
                (String) SharedPreferencesUtils.get("cus_id", ""));
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetInfo" + result);
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    // getInt throws JSONException if status is absent or not numeric; the catch
                    // below handles it, and onFinished still runs.
                    int status = object.getInt("status");

                    if (status == 200) {
                        // The whole reply is parsed a second time, by Gson, into the InfoModle
                        // shape; the JSONObject above is used only to read status and msg.
                        IM = mGson.fromJson(result, new TypeToken<InfoModle>() {
                        }.getType());
                        tv_my_name.setText(IM.getData().getUser_name());
                        tv_my_code.setText("连派号:" + IM.getData().getUser_id());
                        Picasso.with(mActivity).load("https://test.app-server.example/img/" + IM.getData().getIcon()).fit().error(R.mipmap.default_avatar_icon).placeholder(R.mipmap.default_avatar_icon).transform(new CircleTransform()).into(iv_my_head);
                        // The day count is stored as a String through + "", so the (String) casts
                        // in onFinished can read it back. The other counters are stored exactly as
                        // the getters return them.
                        SharedPreferencesUtils.put("study_dayid=" + (String) SharedPreferencesUtils.get("cus_id", ""), IM.getData().getStudy_day()+"");
                        SharedPreferencesUtils.put("study_graspid=" + (String) SharedPreferencesUtils.get("cus_id", ""), IM.getData().getStudy_grasp());
                        SharedPreferencesUtils.put("study_collectid=" + (String) SharedPreferencesUtils.get("cus_id", ""), IM.getData().getStudy_collect());
                        // The name is cached under the same key initivew reads, so the next fresh
                        // view shows it before the request returns.
                        SharedPreferencesUtils.put("user_nameid=" + (String) SharedPreferencesUtils.get("cus_id", ""), (IM.getData().getUser_name()) + "");
                        SharedPreferencesUtils.put("study_bydayid=" + (String) SharedPreferencesUtils.get("cus_id", ""), (IM.getData().getStudy_byday()) + "");
                        tv_gather_number.setText(IM.getData().getStudy_collect());
                        tv_grasp_number.setText(IM.getData().getStudy_grasp());
                        tv_study_day.setText(IM.getData().getStudy_day());
                        // The reminder and sound flags are cached under the keys the settings case
                        // in onClick reads. sound_has and isRemind are cast to Boolean there, so
                        // they must stay booleans.
                        SharedPreferencesUtils.put("remind_collectid=" + (String) SharedPreferencesUtils.get("cus_id", ""), IM.getData().isIsremind_collect());
                        SharedPreferencesUtils.put("sound_startid=" + (String) SharedPreferencesUtils.get("cus_id", ""), IM.getData().getSound_start());
                        SharedPreferencesUtils.put("sound_endid=" + (String) SharedPreferencesUtils.get("cus_id", ""), IM.getData().getSound_end());
                        SharedPreferencesUtils.put("sound_hasid=" + (String) SharedPreferencesUtils.get("cus_id", ""), IM.getData().isHasSound());
                        SharedPreferencesUtils.put("isRemindid=" + (String) SharedPreferencesUtils.get("cus_id", ""), IM.getData().isIsremind_menu());
                    } else {
                        // On a non-200 status, the server's msg is shown as a toast, and IM and
                        // the views keep their previous contents.
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged. The counters then come from the cache in
                    // onFinished if IM is still null.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged; onFinished still runs after this.
                LOG.E("GetInfo" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetInfo结束了");
                // Fall back to cached values when no profile was loaded
                if (IM == null || IM.getData() == null) {
                    // Each counter defaults to "0" when nothing has been cached for the current
                    // cus_id.
                    tv_gather_number.setText((String) SharedPreferencesUtils.get("study_collectid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "0"));
                    tv_grasp_number.setText((String) SharedPreferencesUtils.get("study_graspid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "0"));
                    tv_study_day.setText((String) SharedPreferencesUtils.get("study_dayid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "0"));
                }
            }
        });
    }

    private void ShowDialog() {
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.save_dialog, null);
        // A new dialog is built on every copy and kept in the field so the timer task can dismiss
        // it.
        dialog = new AlertDialog.Builder(mActivity).setView(dialogView).create();
        // A touch outside the dialog does not close it; the timer below does.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the save_dialog layout supply its own shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_save_dialog_content = dialogView.findViewById(R.id.tv_save_dialog_content);
        tv_save_dialog_content.setText("复制成功");
        dialog.show();
        // The dialog is dismissed after 2000 ms, and the Timer then cancels itself so it schedules
        // nothing more.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                dialog.dismiss();
                t.cancel();
            }
        }, 2000);
    }

    /**
     * Public entry point through which other code can reload the profile, for example via the
     * static handle my.
     */
    public void onRef() {
        GetInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume means edits made in the profile or settings screens show up
        // when the user comes back.
        GetInfo();
    }
}
