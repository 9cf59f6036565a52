package com.example.lianpaienglish.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.example.lianpaienglish.Activity.Group.GroupChatActivity;
import com.example.lianpaienglish.Activity.Home.ChatScreenActivity;
import com.example.lianpaienglish.Activity.Home.PushMsgActivity;
import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Fragment.Chat;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity opened when a notification that came through a vendor push channel is tapped. It reads
 * the JPush payload, routes to the matching screen, and finishes itself.
 */
public class xmActivity extends Activity {

    private static final String KEY_TITLE = "n_title";
    private static final String KEY_WHICH_PUSH_SDK = "rom_type";
    private static final String KEY_CONTENT = "n_content";
    private static final String KEY_EXTRAS = "n_extras";
    private static final String KEY_MSGID = "msg_id";
    private static final String TAG = "OpenClickActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small);
        handleOpenClick();
    }

    private void handleOpenClick() {
        Log.d(TAG, "用户点击打开了通知");
        String data = null;
        // The payload comes from the intent data URI first, and from the "JMessageExtra" extra
        // only when the data is empty.
        if (getIntent().getData() != null) {
            data = getIntent().getData().toString();
        }

        if (TextUtils.isEmpty(data)) {
            if (getIntent().getExtras() != null) {
                data = getIntent().getExtras().getString("JMessageExtra");
            }
        }
        Log.w(TAG, "msg content is " + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            String msgId = jsonObject.optString(KEY_MSGID);
            // rom_type is narrowed to a byte. optInt returns 0 when the key is missing, and 0 maps
            // to "jpush".
            byte type = (byte) jsonObject.optInt(KEY_WHICH_PUSH_SDK);
            String title = jsonObject.optString(KEY_TITLE);
            String content = jsonObject.optString(KEY_CONTENT);
            String extras = jsonObject.optString(KEY_EXTRAS);
            StringBuilder sb = new StringBuilder();
            sb.append("msgId:").append(String.valueOf(msgId)).append("\n");
            sb.append("title:").append(String.valueOf(title)).append("\n");
            sb.append("content:").append(String.valueOf(content)).append("\n");
            sb.append("extras:").append(String.valueOf(extras)).append("\n");
            sb.append("platform:").append(getPushSDKName(type));
            LOG.E("title = " + title);
            LOG.E("content = " + content);
            LOG.E("extras =" + extras);
            // The static MainActivity and Chat instances are used to decide that the UI is alive.
            // isRunning is computed only for logging here.
            if (MainActivity.mainActivity != null && Chat.chat != null) {
                LOG.E("进入了前台");
                boolean isRun = isRunning(getApplicationContext(), getPackageName(getApplicationContext()));
                LOG.E("running = " + isRun);
                // If extras is an empty string, new JSONObject throws and the activity stays open,
                // because finish is never reached.
                if (title.equals("疑难解答") || title.equals("人工翻译") || title.equals("句子库翻译")) {
                    Intent intent1 = new Intent(xmActivity.this, PushMsgActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent1);
                    finish();
                } else if (title.equals("系统通知") || title.equals("系统消息")) {
                    Intent intent1 = new Intent(xmActivity.this, PushMsgActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent1);
                    finish();
                } else {
                    try {
                        JSONObject jsonObject2 = new JSONObject(extras);
                        if (jsonObject2.has("group_id")) {

                            Intent intent1 = new Intent(xmActivity.this, GroupChatActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            intent1.putExtra("name", title);
                            intent1.putExtra("id", jsonObject2.getString("group_id"));
                            startActivity(intent1);
                            finish();
                        } else if (jsonObject2.has("friend_id")) {
                            Intent intent1 = new Intent(xmActivity.this, ChatScreenActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            intent1.putExtra("name", title);
                            intent1.putExtra("id", jsonObject2.getString("friend_id"));
                            startActivity(intent1);
                            finish();

                        }
                    } catch (JSONException e) {
                        LOG.E("yichangle ");
                        e.printStackTrace();
                    }
                }
            } else {
                LOG.E("进入了后台");
                boolean isRun = isRunning(getApplicationContext(), getPackageName(getApplicationContext()));
                // This logs extras under the label "running" and does not log isRun.
                LOG.E("running = " + extras);
                try {
                    JSONObject jsonObject2 = new JSONObject(extras);
                    if (jsonObject2.has("group_id")) {
                        // These are the same "needRun" strings that MyReceiver.startActivity
                        // writes, so the launcher reads one format whichever path is taken.
                        SharedPreferencesUtils.put("needRun", "群聊聊天," + jsonObject2.getString("group_id") + "," + title);
                    } else if (jsonObject2.has("friend_id")) {

                        SharedPreferencesUtils.put("needRun", "个人聊天," + jsonObject2.getString("friend_id") + "," + title);
                    } else {
                        SharedPreferencesUtils.put("needRun", "系统消息,A,A");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The launch intent may be null, which would throw NullPointerException.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            Log.w(TAG, "parse notification error");
        }
    }


    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String currentPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        return !TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName(context));
    }

    private String getPackageName(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = "";
        try {
            packageName = pm.getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            //Ignore
        }

        return packageName;
    }

    /**
     * 判断某个包是否有正在运行的任务
     *
     * @param mContext
     * @param packageName 包名
     * @return true代表有任务在运行，false代表没有
     */
    private boolean isRunning(Context mContext, String packageName) {
        LOG.E("jiancele");
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = activityManager
                .getRunningTasks(100);
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i).topActivity.getPackageName().equals(packageName) || taskList.get(i).baseActivity.getPackageName().equals(packageName)) {
                isRunning = true;
                return isRunning;
            }
        }
        return isRunning;
    }

    /**
     * Maps the rom_type code to a channel name, used only in the unused StringBuilder. 7 falls
     * through to "jpush".
     */
    private String getPushSDKName(byte whichPushSDK) {
        String name = "unknown";

        switch (whichPushSDK) {
            case 1:
                name = "xiaomi";
                break;
            case 2:
                name = "huawei";
                break;
            case 3:
                name = "meizu";
                break;
            case 4:
                name = "oppo";
                break;
            case 5:
                name = "vivo";
                break;
            case 6:
                name = "asus";
                break;
            case 8:
                name = "fcm";
                break;
            default:
                name = "jpush";
                break;
        }

        return name;
    }

}
