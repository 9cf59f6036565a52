package com.example.lianpaienglish.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.example.lianpaienglish.Activity.Group.GroupChatActivity;
import com.example.lianpaienglish.Activity.Home.ChatScreenActivity;
import com.example.lianpaienglish.Activity.Home.PushMsgActivity;
import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Fragment.Chat;
import com.example.lianpaienglish.Fragment.Pending;
import com.example.lianpaienglish.Fragment.Study;
import com.example.lianpaienglish.Fragment.Translate;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives JPush broadcasts and routes them two ways: if any task of this app is in the recent
 * task list, it reacts in place; otherwise it stores a "needRun" hint and starts the launcher
 * activity, which is expected to read that hint.
 */
public class MyReceiver extends BroadcastReceiver {
    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.E("" + intent.getAction() + " 其他的");
        // isRunning checks the top and base activity of up to 100 tasks. If getPackageName fails
        // it returns "", which matches no task, so the not-running branch is taken.
        if (isRunning(context, getPackageName(context))) {
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                LOG.E("ACTION_REGISTRATION_ID");
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                LOG.E("ACTION_MESSAGE_RECEIVED");
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                // devName is read but never used, so the only effect of this branch is checkInfo.
                String devName = (String) SharedPreferencesUtils.get("dev_name", "");
                checkInfo(intent, context);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                LOG.E("isRun");
                jumpActivity(intent, context);

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                LOG.E("ACTION_RICHPUSH_CALLBACK");

            }
        } else {
            LOG.E("NOTisRun");
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                LOG.E("ACTION_REGISTRATION_ID");
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                LOG.E("ACTION_MESSAGE_RECEIVED");
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

                String devName = (String) SharedPreferencesUtils.get("dev_name", "");
                checkInfo(intent, context);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                LOG.E("isRun");
                // When the app is not running, a tap only records where to go and launches the
                // app. It does not open a chat screen directly.
                startActivity(intent, context);

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                LOG.E("ACTION_RICHPUSH_CALLBACK");

            }

        }
    }


    //Notification消息的内容
    private void checkInfo(Intent intent, Context context) {
        Bundle bundle = intent.getExtras();
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            // Extras must be a JSON object string. A null or malformed value throws JSONException,
            // which skips routing but still updates the badge below.
            JSONObject jsonObject = new JSONObject(extras);
            if (jsonObject.has("friend_id")) {
                LOG.E("+" + jsonObject.getString("friend_id"));
                String friendId = jsonObject.getString("friend_id");
                if (ChatScreenActivity.chatScreenActivity != null) {
                    // isSame compares against the chat currently open. Only an exact match
                    // suppresses the notification.
                    if (ChatScreenActivity.chatScreenActivity.isSame(friendId)) {
                        LOG.E("相同的");
                        HideNotification(context, intent);
                    } else {
                        // setClass and addFlags change only this broadcast intent, and the intent
                        // is never started here, so these calls have no visible effect.
                        SharedPreferencesUtils.putMessageId("message_jpush" + friendId, intent.getExtras().getInt("cn.jpush.android.NOTIFICATION_ID") + "");
                        intent.setClass(context, ChatScreenActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } else {
                    SharedPreferencesUtils.putMessageId("message_jpush" + friendId, intent.getExtras().getInt("cn.jpush.android.NOTIFICATION_ID") + "");
                    intent.setClass(context, ChatScreenActivity.class);
                }

            } else if (jsonObject.has("group_id")) {
                LOG.E("+" + jsonObject.getString("group_id"));
                String groupId = jsonObject.getString("group_id");
                if (GroupChatActivity.groupChatActivity != null) {
                    if (GroupChatActivity.groupChatActivity.isSame(groupId)) {

                        HideNotification(context, intent);
                    } else {
                        SharedPreferencesUtils.putMessageId("message_jpush" + groupId, intent.getExtras().getInt("cn.jpush.android.NOTIFICATION_ID") + "");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } else {
                    SharedPreferencesUtils.putMessageId("message_jpush" + groupId, intent.getExtras().getInt("cn.jpush.android.NOTIFICATION_ID") + "");
                }

            } else {
                // Only these five fixed titles refresh the home, study, pending and translate
                // views. Any other title without a friend_id or group_id is ignored apart from the
                // badge. A null title throws NullPointerException, which the JSONException catch
                // does not handle.
                String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                if (title.equals("系统通知") || title.equals("疑难解答") || title.equals("人工翻译") || title.equals("系统消息") ||
                        title.equals("句子库翻译")) {
                    if (Chat.chat != null) {
                        Chat.chat.GetHomeMessage();
                    }
                    if (Study.study != null) {

                        if (MainActivity.mainActivity != null) {
                            if (MainActivity.mainActivity.main_viewpager != null) {
                                // Page index 2 of main_viewpager is treated as the study page. If
                                // it is showing, the entries are marked read; otherwise
                                // MainActivity only checks for new items.
                                if (MainActivity.mainActivity.main_viewpager.getCurrentItem() == 2) {
                                    Study.study.setRead();
                                } else {
                                    MainActivity.mainActivity.CheckStudyHasnew();
                                }
                            }
                        }

                    }
                    if (Pending.pending != null) {
                        Pending.pending.doRefresh();
                    }
                    if (Translate.translate != null) {
                        Translate.translate.doRefresh();
                    }
                    if (PushMsgActivity.pushMsgActivity != null) {
                        PushMsgActivity.pushMsgActivity.reF();
                        HideNotification(context, intent);
                    } else {
                        // -123 is the fixed key suffix used for system messages that have no chat
                        // id, so "message_jpush-123" holds the last system notification id.
                        SharedPreferencesUtils.putMessageId("message_jpush" + -123, intent.getExtras().getInt("cn.jpush.android.NOTIFICATION_ID") + "");
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The unread count is stored as a decimal string per cus_id. For example, if "unread_id42"
        // holds "3", it becomes "4" and the badge shows 4. A non-numeric stored value throws
        // NumberFormatException. Both branches do the same thing, because 0+1 is 1.
        String num = (String) SharedPreferencesUtils.get("unread_id" + SharedPreferencesUtils.get("cus_id", ""), "0");
        if (num.equals("0")) {
            SharedPreferencesUtils.put("unread_id" + SharedPreferencesUtils.get("cus_id", ""), "" + (Integer.valueOf(num) + 1));
            changeBadge(context, "1");
        } else {
            SharedPreferencesUtils.put("unread_id" + SharedPreferencesUtils.get("cus_id", ""), "" + (Integer.valueOf(num) + 1));
            changeBadge(context, "" + (Integer.valueOf(num) + 1));
        }
    }

    private void changeBadge(Context context, String num) {
        // JPush's own badge is always set first. The code below only adds an extra path for the
        // MIUI launcher.
        JPushInterface.setBadgeNumber(context, Integer.valueOf(String.valueOf(num)));
        LOG.E("along = " + num);

        Intent sendIntent = new Intent(Intent.ACTION_MAIN);
        sendIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resInfo = context.getPackageManager().resolveActivity(sendIntent, 0);
        String currentHomePackage = "";
        // A package name of "android" means the system resolver (chooser) answered, so no single
        // home app is known and nothing launcher-specific is done.
        if (!resInfo.activityInfo.packageName.equals("android")) {
            LOG.E("res.activityInfo.packageName = " + resInfo.activityInfo.packageName);
            currentHomePackage = resInfo.activityInfo.packageName;
        }

        if (currentHomePackage.equals("com.miui.home")) {
            try {
                LOG.E(num);
                // Reflection on MIUI's hidden notification class. invoke passes a String where the
                // method takes int, so it throws IllegalArgumentException and the broadcast
                // fallback below always runs.
                Class miuiNotificationClass = Class.forName("android.app.MiuiNotification");
                Object miuiNotification = miuiNotificationClass.newInstance();
                Field field = miuiNotification.getClass().getDeclaredField("extraNotification");
                Object extraNotification = field.get(miuiNotification);
                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                method.invoke(extraNotification, (num.equals("0") ? "" : num));

            } catch (Exception e) {
                e.printStackTrace();
                LOG.E(num);
                Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
                // The component is given as package + "/.MainActivity", so the launcher can match
                // the badge to that activity.
                intent.putExtra("android.intent.extra.update_application_component_name", context.getPackageName() + "/.MainActivity");
                intent.putExtra("android.intent.extra.update_application_message_text", (num.equals("0") ? "" : num));
                context.sendBroadcast(intent);
            }
        }

    }


    /**
     * Stores the same "needRun" hint as startActivity, then replaces the pushed notification with
     * a local one under the same id. The title, content and map are fixed values, and the map is
     * never attached.
     */
    private void doMIPush(Intent intent, Context context) {
        Bundle bundle = intent.getExtras();
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String content = bundle.getString(JPushInterface.EXTRA_ALERT);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            JSONObject jsonObject = new JSONObject(extras);
            if (jsonObject.has("group_id")) {
                // This uses the one-to-one tag "个人聊天" for group_id too, unlike startActivity,
                // which uses "群聊聊天".
                SharedPreferencesUtils.put("needRun", "个人聊天," + jsonObject.getString("group_id") + "," + title);
            } else if (jsonObject.has("friend_id")) {
                SharedPreferencesUtils.put("needRun", "个人聊天," + jsonObject.getString("friend_id") + "," + title);
            } else {
                SharedPreferencesUtils.put("needRun", "系统消息,A,A");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JPushInterface.clearNotificationById(context, intent.getExtras().getInt("cn.jpush.android.NOTIFICATION_ID"));

        JPushLocalNotification al = new JPushLocalNotification();
        al.setTitle("biaoti");
        al.setContent("content");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", "jpush");

        al.setNotificationId(intent.getExtras().getInt("cn.jpush.android.NOTIFICATION_ID"));

        JPushInterface.addLocalNotification(context, al);
    }

    /**
     * Runs when a tapped notification arrives while the app has no task. The hint is
     * "type,id,title", split on commas. A title containing a comma will split into more than three
     * parts.
     */
    private void startActivity(Intent intent, Context context) {
        Bundle bundle = intent.getExtras();
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String content = bundle.getString(JPushInterface.EXTRA_ALERT);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        LOG.E("title = " + title);
        LOG.E("content = " + content);
        LOG.E("extras =" + extras);
        try {
            JSONObject jsonObject = new JSONObject(extras);
            if (jsonObject.has("group_id")) {
                SharedPreferencesUtils.put("needRun", "群聊聊天," + jsonObject.getString("group_id") + "," + title);
            } else if (jsonObject.has("friend_id")) {

                SharedPreferencesUtils.put("needRun", "个人聊天," + jsonObject.getString("friend_id") + "," + title);
            } else {
                SharedPreferencesUtils.put("needRun", "系统消息,A,A");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getLaunchIntentForPackage can return null if there is no launcher activity, and that
        // case is not handled.
        Intent intent1 = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK is required because a receiver's Context has no activity task. CLEAR_TOP drops
        // any activities above the launcher.
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent1);

    }


    //打开自定义的Activity
    private void jumpActivity(Intent intent, Context context) {
        Bundle bundle = intent.getExtras();
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String content = bundle.getString(JPushInterface.EXTRA_ALERT);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        LOG.E("title = " + title);
        LOG.E("content = " + content);
        LOG.E(("extras =" + extras));
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The notification is cleared only while the screen is on. isScreenOn is the deprecated
        // PowerManager call.
        boolean isScreenOn = pm.isScreenOn();
        if (isScreenOn == true) {
            HideNotification(context, intent);
        }
        // Matching is by exact Chinese title. Both title groups open PushMsgActivity, and every
        // other title is routed through the extras JSON.
        if (title.equals("疑难解答") || title.equals("人工翻译") || title.equals("句子库翻译")) {
            Intent intent1 = new Intent(context, PushMsgActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent1);
        } else if (title.equals("系统通知") || title.equals("系统消息")) {
            Intent intent1 = new Intent(context, PushMsgActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent1);

        } else {
            try {
                JSONObject jsonObject = new JSONObject(extras);
                if (jsonObject.has("group_id")) {

                    Intent intent1 = new Intent(context, GroupChatActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent1.putExtra("name", title);
                    intent1.putExtra("id", jsonObject.getString("group_id"));
                    context.startActivity(intent1);
                } else if (jsonObject.has("friend_id")) {
                    Intent intent1 = new Intent(context, ChatScreenActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent1.putExtra("name", title);
                    intent1.putExtra("id", jsonObject.getString("friend_id"));
                    context.startActivity(intent1);

                }
            } catch (JSONException e) {
                LOG.E("yichangle ");
                e.printStackTrace();
            }
        }
    }

    private void HideNotification(Context context, Intent intent) {
        Intent sendIntent = new Intent(Intent.ACTION_MAIN);
        sendIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resInfo = context.getPackageManager().resolveActivity(sendIntent, 0);
        String currentHomePackage = null;
        if (!resInfo.activityInfo.packageName.equals("android")) {
            LOG.E("res.activityInfo.packageName = " + resInfo.activityInfo.packageName);
            currentHomePackage = resInfo.activityInfo.packageName;
        }

        // currentHomePackage is computed but not used. Only the clearNotificationById call has any
        // effect.
        JPushInterface.clearNotificationById(context, intent.getExtras().getInt("cn.jpush.android.NOTIFICATION_ID"));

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
     * 是否在前台运行
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks is limited from Android 5.0, and a third-party app may see only its own
        // tasks. get(0) throws if the list is empty.
        String currentPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        return !TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName(context));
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
}
