/*
 * Drives the app's push handling as Android and the push clients would: JPush broadcasts for an
 * arrived and an opened notification, HWService built as a real service, and xmActivity started by
 * a vendor channel's tap. received posts a real notification and then broadcasts its arrival, so
 * the receiver can count it, file its id under a per-conversation key or cancel it; broadcast
 * idles the main looper so this work finishes before the assertions. running fakes the task list
 * so the receiver sees the app as running; without it an opened notification stores its target
 * under needRun and starts the launch screen. ShadowHms replaces HmsMessageService's callbacks and
 * records which subclass reached them.
 */
package com.example.lianpaienglish;

import static com.example.lianpaienglish.Fragment.PendingTest.collect;
import static com.example.lianpaienglish.Fragment.PendingTest.orderPaid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.Group.GroupChatActivity;
import com.example.lianpaienglish.Activity.Home.ChatScreenActivity;
import com.example.lianpaienglish.Activity.Home.PushMsgActivity;
import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Activity.Start.StartActivit;
import com.example.lianpaienglish.Fragment.Chat;
import com.example.lianpaienglish.Fragment.Pending;
import com.example.lianpaienglish.Fragment.Study;
import com.example.lianpaienglish.Fragment.Translate;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.example.lianpaienglish.service.HWService;
import com.example.lianpaienglish.service.xmActivity;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.PrepareApi;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PluginHuaweiPlatformsService;

/**
 * Push: the JPush broadcasts MyReceiver takes (a notification arrives, a notification is opened), Huawei's callbacks
 * (HWService) and a vendor channel's notification tap (xmActivity), delivered as Android delivers them.
 */
@Config(shadows = PushTest.ShadowHms.class)
public class PushTest extends AppTestCase {

    @Before
    public void freshProcess() {
        // The app's screens keep themselves in statics that outlive a test: start as a new process does.
        MainActivity.mainActivity = null;
        Chat.chat = null;
        Study.study = null;
        Pending.pending = null;
        Translate.translate = null;
        ChatScreenActivity.chatScreenActivity = null;
        GroupChatActivity.groupChatActivity = null;
        PushMsgActivity.pushMsgActivity = null;
        // handed is static, so it is emptied to keep one test's records out of the next.
        ShadowHms.handed.clear();
    }

    @Test
    public void chatNotificationsKeepTheirIdsAndCountTheUnread() {
        String me = signIn("13800000001");
        // A friend's notification is filed under message_jpush plus the friend id, and each
        // notification raises the unread count, kept as text under unread_id plus the user id.
        received(7, "小明", "{\"friend_id\":42}");
        assertEquals(Collections.singletonList("7"), SharedPreferencesUtils.getMessageId("message_jpush42"));
        assertEquals("1", SharedPreferencesUtils.get("unread_id" + me, ""));
        // A group notification uses the group id in the key.
        received(8, "英语角", "{\"group_id\":\"g5\"}");
        assertEquals(Collections.singletonList("8"), SharedPreferencesUtils.getMessageId("message_jpushg5"));
        assertEquals("2", SharedPreferencesUtils.get("unread_id" + me, ""));
        // Extras with neither id file the notification under message_jpush-123.
        received(9, "系统消息", "{}");
        assertEquals(Collections.singletonList("9"), SharedPreferencesUtils.getMessageId("message_jpush-123"));
        assertEquals("3", SharedPreferencesUtils.get("unread_id" + me, ""));
    }

    @Test
    public void aSystemNotificationWhileTheSystemMessagesAreOpenIsCleared() {
        signIn("13800000001");
        // With the system messages screen open, a system notification is cancelled at once and its
        // id is not filed.
        open(PushMsgActivity.class);
        received(9, "系统通知", "{}");
        assertTrue(!shown(9) && SharedPreferencesUtils.getMessageId("message_jpush-123").isEmpty());
    }

    @Test
    public void aSystemNotificationRefreshesPrepareAndStudy() {
        String me = signIn("13800000001");
        // The sentence is collected and its translation ordered and paid, so it waits in the
        // translate list.
        long ordered = collect(me, "我想学英语");
        orderPaid(me, ordered);
        MainActivity main = open(MainActivity.class);
        click(main.findViewById(R.id.rl_prepare));
        click(main.findViewById(R.id.rl_prepare_translate));
        RecyclerView waiting = main.findViewById(R.id.xr_translate);
        RecyclerView pending = main.findViewById(R.id.xr_pending);
        waitUntil("the ordered sentence", () -> rows(waiting) == 1);
        // The study dot starts hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tv_study_red).getVisibility());

        // The backend translates the ordered sentence and a second sentence is collected; the app
        // sees neither until a notification arrives.
        PrepareApi.translated(ordered, "I want to learn English.");
        collect(me, "今天天气很好");
        received(7, "人工翻译", "{}");
        // The system notification makes the app reload both lists: the translated sentence leaves
        // the waiting list and the new sentence shows as pending.
        waitUntil("the lists reloaded", () -> rows(waiting) == 0 && rows(pending) == 1);
        // The same notification turns the study dot on.
        waitUntil("the study dot", () -> main.findViewById(R.id.tv_study_red).getVisibility() == View.VISIBLE);
        // The notification is still filed under the system key, since the system messages screen
        // is not open.
        assertEquals(Collections.singletonList("7"), SharedPreferencesUtils.getMessageId("message_jpush-123"));

        click(main.findViewById(R.id.rl_study));
        RecyclerView today = main.findViewById(R.id.xr_today_study);
        // Opening the study tab lists the translated sentence and hides the dot.
        waitUntil("today's study", () -> rows(today) == 1 && main.findViewById(R.id.tv_study_red).getVisibility() == View.GONE);
        // The second collected sentence, taken as id ordered + 1, is marked on the backend as
        // needing study.
        post("http://test.server.example/collect/graspCollectStatus", "cus_id", me, "collect_id", ordered + 1 + "", "needStudy", "true");
        received(8, "系统消息", "{}");
        // The next system notification reloads today's list to two rows and turns the dot back on
        // while the study tab shows.
        waitUntil("today's study reloaded", () -> rows(today) == 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_study_red).getVisibility());
    }

    @Test
    public void anOpenedNotificationOpensItsScreen() {
        signIn("13800000001");
        // running makes the receiver see the app's own task with the main screen on top.
        running(open(MainActivity.class));
        received(7, "句子库翻译", "{}");
        // Opening the system notification cancels it and starts the system messages screen with
        // neither id nor name.
        broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, 7, "句子库翻译", "{}");
        assertFalse(shown(7));
        assertStarted(PushMsgActivity.class, null, null);
        broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, 8, "英语角", "{\"group_id\":\"g5\"}");
        assertStarted(GroupChatActivity.class, "g5", "英语角");
        // Here friend_id is a string, unlike the number in the arrival test; the chat still gets
        // "42" as its id.
        broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, 9, "小明", "{\"friend_id\":\"42\"}");
        assertStarted(ChatScreenActivity.class, "42", "小明");
    }

    @Test
    public void anOpenedNotificationStartsTheAppThatIsNotRunning() {
        signIn("13800000001");
        // With no running task the target is stored in needRun as type, id and name joined by
        // commas, and the launch screen is started.
        broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, 8, "英语角", "{\"group_id\":\"g5\"}");
        assertEquals("群聊聊天,g5,英语角", SharedPreferencesUtils.get("needRun", ""));
        assertStarted(StartActivit.class, null, null);
        broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, 7, "系统消息", "{}");
        // A system notification stores A for both id and name.
        assertEquals("系统消息,A,A", SharedPreferencesUtils.get("needRun", ""));
        assertStarted(StartActivit.class, null, null);
        broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, 9, "小明", "{\"friend_id\":\"42\"}");
        Intent launch = nextStarted();
        assertStarted(launch, StartActivit.class, null, null);

        // The launch intent is replayed into the launch screen; running the clock 2100 ms passes
        // its 2 s wait, after which it starts the main screen.
        Robolectric.buildActivity(StartActivit.class, launch).setup();
        run(2100);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Opening the main screen starts the stored chat with its id and name and empties needRun,
        // so the target opens once.
        open(MainActivity.class);
        Intent chat = nextStarted();
        assertEquals(ChatScreenActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("42", chat.getStringExtra("id"));
        assertEquals("小明", chat.getStringExtra("name"));
        assertEquals("", SharedPreferencesUtils.get("needRun", ""));
    }

    @Test
    public void huaweiCallbacksAreHandedToTheJPushPlugin() {
        // The service is created as Android would create it.
        HWService service = Robolectric.buildService(HWService.class).create().get();
        service.onNewToken("hw-token-1");
        service.onMessageReceived(new RemoteMessage("data"));
        String plugin = PluginHuaweiPlatformsService.class.getSimpleName();
        // Both callbacks reached HmsMessageService inside a PluginHuaweiPlatformsService, which is
        // how the test sees HWService passing them on.
        assertEquals(Arrays.asList(plugin + " token hw-token-1", plugin + " message data"), ShadowHms.handed);
    }

    @Test
    public void aVendorNotificationTapOpensItsScreen() {
        signIn("13800000001");
        String friend = "{\"msg_id\":\"1\",\"rom_type\":2,\"n_title\":\"小明\",\"n_content\":\"你好\",\"n_extras\":{\"friend_id\":\"42\"}}";
        // This payload comes as the intent's data with rom_type 2; xmActivity finishes itself
        // after handling the tap.
        assertTrue(tapped(new Intent().setData(Uri.parse(friend))).isFinishing()); // Huawei: the payload is the data
        assertStarted(StartActivit.class, null, null);
        // Before the main screen has opened, the tap is stored in needRun, as an opened JPush
        // notification is.
        assertEquals("个人聊天,42,小明", SharedPreferencesUtils.get("needRun", ""));

        open(MainActivity.class); // the app started: its chat page opens the chat the tap asked for
        assertEquals("42", nextStarted().getStringExtra("id"));
        // Once the main screen has opened, the same tap starts the chat directly.
        assertTrue(tapped(new Intent().setData(Uri.parse(friend))).isFinishing());
        assertStarted(ChatScreenActivity.class, "42", "小明");
        String group = "{\"msg_id\":\"2\",\"rom_type\":1,\"n_title\":\"英语角\",\"n_content\":\"大家好\",\"n_extras\":{\"group_id\":\"g5\"}}";
        // This payload comes under the JMessageExtra extra instead of the data.
        assertTrue(tapped(new Intent().putExtra("JMessageExtra", group)).isFinishing()); // others: an extra
        assertStarted(GroupChatActivity.class, "g5", "英语角");
        String system = "{\"msg_id\":\"3\",\"rom_type\":1,\"n_title\":\"句子库翻译\",\"n_content\":\"译好了\",\"n_extras\":{}}";
        // Extras without a friend or group id lead to the system messages screen.
        assertTrue(tapped(new Intent().putExtra("JMessageExtra", system)).isFinishing());
        assertStarted(PushMsgActivity.class, null, null);
    }

    // ---- helpers ----

    /** The vendor channel starts xmActivity by the action the manifest declares. */
    private static xmActivity tapped(Intent intent) {
        // The action is the package name plus .xmActivity; setClass makes the intent explicit for
        // the built activity.
        intent.setAction(app().getPackageName() + ".xmActivity").setClass(app(), xmActivity.class);
        return Robolectric.buildActivity(xmActivity.class, intent).setup().get();
    }

    private static void assertStarted(Class<?> screen, String id, String name) {
        // Takes the next started intent; when nothing was started it is null and the overload
        // fails on it.
        assertStarted(nextStarted(), screen, id, name);
    }

    /** The screen started from the push, on a new task above the others, with its id and name. */
    private static void assertStarted(Intent intent, Class<?> screen, String id, String name) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Only the two flags are checked, so other flags on the intent do not fail the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // Screens without a target expect both extras to be null.
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(name, intent.getStringExtra("name"));
    }

    /** JPush shows a notification and broadcasts that it arrived, as the JPush client does. */
    private static void received(int id, String title, String extras) {
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).notify(id,
                new Notification.Builder(app(), "jpush").setContentTitle(title).setSmallIcon(android.R.drawable.stat_notify_chat).build());
        // The notification is posted first, on channel "jpush", so shown can see it and the
        // receiver can cancel it by id.
        broadcast(JPushInterface.ACTION_NOTIFICATION_RECEIVED, id, title, extras);
    }

    private static void broadcast(String action, int id, String title, String extras) {
        // The category is the app's package and the notification id goes under JPush's own key,
        // where the receiver reads it.
        Intent intent = new Intent(action).addCategory(app().getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_ID", id)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_ALERT, "新消息")
                .putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app().sendBroadcast(intent);
        // Idling the main looper runs the receiver and anything it posts before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static boolean shown(int id) {
        // A notification the app cancelled is gone from the shadow, so this answers false after a
        // cancel.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id) != null;
    }

    /** What Android's task list tells the app while it runs: its own task, with this screen on top. */
    private static void running(Activity top) {
        // One task whose base and top are both the given screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), top.getClass());
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Records what reaches HMS' service class: the JPush Huawei plugin is one. */
    @Implements(HmsMessageService.class)
    public static class ShadowHms {
        static final List<String> handed = new ArrayList<>();
        /**
         * self is the actual receiving object, so its class name tells which subclass called into
         * HMS.
         */
        @RealObject
        private HmsMessageService self;

        /**
         * Replaces HmsMessageService's token callback, so a subclass calling super lands here
         * instead.
         */
        @Implementation
        protected void onNewToken(String token) {
            handed.add(self.getClass().getSimpleName() + " token " + token);
        }

        @Implementation
        protected void onMessageReceived(RemoteMessage message) {
            // The message is recorded by its type; the RemoteMessage built from "data" is recorded
            // as data.
            handed.add(self.getClass().getSimpleName() + " message " + message.getMessageType());
        }
    }
}
