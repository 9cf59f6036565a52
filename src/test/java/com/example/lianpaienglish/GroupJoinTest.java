/*
 * Tests finding groups, reading their information and joining them, including groups whose owner
 * sets join questions. Two static helpers serve the tests: questions turns the backend's stored
 * questions into one comparable string, and assertChat waits for the chat intent that joining or
 * entering produces and checks it. The tests drive SearchGroupActivity, GroupInformationActivity,
 * JoinGroupSettingActivity and the group hub. They verify membership through IMService and
 * question state through the backend. BackendServer.fail shows that taps on unloaded screens do
 * nothing and that the backend refuses a join the app allowed from stale data.
 */
package com.example.lianpaienglish;

import static com.example.lianpaienglish.GroupListsTest.group;
import static com.example.lianpaienglish.GroupListsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.example.lianpaienglish.Activity.Group.GroupActivity;
import com.example.lianpaienglish.Activity.Group.GroupChatActivity;
import com.example.lianpaienglish.Activity.Group.GroupInformationActivity;
import com.example.lianpaienglish.Activity.Group.GroupIntroduceActivity;
import com.example.lianpaienglish.Activity.Group.JoinGroupSettingActivity;
import com.example.lianpaienglish.Activity.Group.SearchGroupActivity;
import com.example.lianpaienglish.Fragment.GroupFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.imsdk.v2.IMService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.GroupApi;

/** Finding a group, its information, and joining it, with or without the owner's questions. */
public class GroupJoinTest extends AppTestCase {

    /** The group's join questions as the backend answers them: "question=answer(need_question);..." */
    static String questions(String gid) {
        // Each entry becomes "question=answer(flag);". For example, the single pair "首都？,北京" with
        // need_question true reads back as "首都？=北京(true);", and a group with no questions gives
        // "". A request or JSON error becomes an AssertionError, so callers, including waitUntil
        // lambdas, need not declare exceptions.
        try {
            JSONArray data = post("http://test.server.example/tencent/group/getGroupQuestion", "group_id", gid)
                    .getJSONArray("data");
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < data.length(); i++) {
                JSONObject q = data.getJSONObject(i);
                out.append(q.getString("question")).append('=').append(q.getString("answer"))
                        .append('(').append(q.getBoolean("need_question")).append(");");
            }
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the chat screen the app starts, and checks its extras. */
    static void assertChat(String gid, String name) {
        // Peeking does not consume the started intent, so the waiting loop leaves it for
        // nextStarted to take and check.
        waitUntil("an activity started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chat = nextStarted();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gid, chat.getStringExtra("id"));
        assertEquals(name, chat.getStringExtra("name"));
    }

    /**
     * Search by id and by name. Rows for groups the user is not in offer joining, rows for groups
     * they belong to offer entering, and a search with no match hides the list.
     */
    @Test
    public void searchGroupsByIdOrNameThenJoinOrEnter() {
        String me = signIn("13822220001");
        String other = account("13822220002");
        // corner does not include me and salon does, which decides each row's button label below.
        String corner = group(other, "英语角");
        String salon = group(other, "英语沙龙", me);
        SearchGroupActivity search = open(SearchGroupActivity.class);
        EditText field = search.findViewById(R.id.ed_search_group);
        XRecyclerView list = search.findViewById(R.id.xr_join_group);

        // Typed text is mirrored into the search row label, and the cancel button shows "取消" while
        // text is present.
        field.setText(corner);
        assertEquals(corner, ((TextView) search.findViewById(R.id.tv_search_group)).getText().toString());
        assertEquals("取消", ((TextView) search.findViewById(R.id.tv_search_group_cancel)).getText().toString());
        click(search.findViewById(R.id.rl_search_group));
        waitUntil("found by id", () -> rows(list) == 1);
        // A non-member sees the join label "加入". Tapping the row body opens the group's details
        // with its id.
        assertEquals("搜索结果\n英语角\n" + corner + "\n\n加入\n", textOf(row(list, 0)));
        click(row(list, 0).findViewById(R.id.rl_group_item));
        assertEquals(corner, nextStarted().getStringExtra("id"));

        click(search.findViewById(R.id.tv_search_group_cancel));
        field.setText("英语");
        // A name search is also started by the keyboard's search action, not only by the search
        // row.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("found by name", () -> rows(list) == 2);
        assertTrue(textOf(row(list, 1)).contains("英语沙龙\n" + salon + "\n\n进入"));
        // A member's button enters the chat directly. A non-member's button joins first, and the
        // chat starts only after IMService lists the user.
        click(row(list, 1).findViewById(R.id.button_join_group));
        assertChat(salon, "英语沙龙");
        click(row(list, 0).findViewById(R.id.button_join_group));
        waitUntil("joined", () -> IMService.getGroupMembers(corner).contains(me));
        assertChat(corner, "英语角");
        field.setText("英语角");
        assertEquals("英语角", ((TextView) search.findViewById(R.id.tv_search_group)).getText().toString());

        click(search.findViewById(R.id.tv_search_group_cancel));
        field.setText("法语");
        click(search.findViewById(R.id.rl_search_group));
        // A search with no match shows the not-found toast and hides the list.
        waitUntil("nothing found", () -> "找不到相关群聊".equals(toast()));
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * 31 matching groups load 15 per page: 15, then 30, then 31 after the third load.
     */
    @Test
    public void searchResultsLoadPageAfterPage() {
        signIn("13822220009");
        String other = account("13822220010");
        for (int i = 0; i < 31; i++) {
            group(other, "读书会" + i);
        }
        SearchGroupActivity search = open(SearchGroupActivity.class);
        XRecyclerView list = search.findViewById(R.id.xr_join_group);
        ((EditText) search.findViewById(R.id.ed_search_group)).setText("读书会");
        click(search.findViewById(R.id.rl_search_group));
        for (int shown : new int[]{15, 30, 31}) {
            waitUntil(shown + " results", () -> rows(list) == shown);
            // Reaching the last loaded row and then reporting an idle scroll state triggers the
            // next page load.
            row(list, shown - 1);
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    /**
     * The details screen shows the id, introduction, member count and tags. It copies the id,
     * opens the introduction and joins after a confirmation.
     */
    @Test
    public void groupInformationShowsDetailsCopiesTheIdAndJoins() {
        String me = signIn("13822220003");
        String other = account("13822220004");
        // The owner plus one added member makes the "2人" count.
        String gid = group(other, "英语角", account("13822220005"));
        GroupApi.Group g = GroupApi.find(gid);
        g.introduce = "每周一起练口语";
        // Tips are stored comma-separated and shown as separate tag labels, hence "口语\n旅行" in the
        // screen text.
        g.tips = "口语,旅行";
        GroupInformationActivity info = open(GroupInformationActivity.class, "id", gid);
        View screen = info.getWindow().getDecorView();
        waitUntil("details", () -> textOf(screen).contains("英语角"));
        String text = textOf(screen);
        assertTrue(text, text.contains("群号：" + gid) && text.contains("每周一起练口语") && text.contains("2人")
                && text.contains("口语\n旅行"));

        // Copying puts the raw group id on the clipboard and shows a dialog saying the copy
        // succeeded.
        click(info.findViewById(R.id.ll_copy_group_id));
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(gid, clipboard.getText().toString());
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("复制成功"));

        click(info.findViewById(R.id.rl_2));
        Intent intro = nextStarted();
        assertEquals(GroupIntroduceActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("每周一起练口语", intro.getStringExtra("content"));
        // master is false because the viewer is not the owner, so the introduction opens
        // read-only.
        assertFalse(intro.getBooleanExtra("master", true));

        click(info.findViewById(R.id.button_group_information_join));
        confirm("确定加入英语角吗？");
        waitUntil("joined", () -> info.isFinishing());
        assertChat(gid, "英语角");
        assertTrue(IMService.getGroupMembers(gid).contains(me));
    }

    /**
     * When the owner requires answers, the join button sends the user to the question screen.
     * Every answer must match before the join goes through.
     */
    @Test
    public void joiningWithQuestionsNeedsTheOwnersAnswers() {
        String owner = account("13822220006");
        String gid = group(owner, "问答群");
        // The question parameter alternates question and answer, so this list sets two pairs.
        post("http://test.server.example/tencent/group/setGroupQuestion", "cus_id", owner, "group_id", gid,
                "need_question", "true", "question", "首都？,北京,颜色？,红");
        String me = signIn("13822220007");
        GroupInformationActivity info = open(GroupInformationActivity.class, "id", gid);
        waitUntil("details", () -> textOf(info.getWindow().getDecorView()).contains("问答群"));
        click(info.findViewById(R.id.button_group_information_join));
        confirm("确定加入问答群吗？");
        // Instead of joining, the app starts the question screen, which is reopened here with that
        // intent's extras.
        Intent ask = nextStarted();
        assertEquals(JoinGroupSettingActivity.class.getName(), ask.getComponent().getClassName());

        JoinGroupSettingActivity join = open(JoinGroupSettingActivity.class, "type", ask.getStringExtra("type"),
                "name", ask.getStringExtra("name"), "group_id", ask.getStringExtra("group_id"));
        XRecyclerView list = join.findViewById(R.id.xr_issue);
        waitUntil("questions", () -> rows(list) == 2);
        assertTrue(textOf(join.getWindow().getDecorView()).contains("进群问题"));
        // Each row's issue field shows the owner's question, and the user types only the answer.
        assertEquals("首都？", ((EditText) row(list, 0).findViewById(R.id.ed_join_issue)).getText().toString());
        ((EditText) row(list, 0).findViewById(R.id.ed_join_answer)).setText("北京");
        ((EditText) row(list, 1).findViewById(R.id.ed_join_answer)).setText("蓝");
        // One wrong answer out of two refuses the whole join and leaves the user outside the
        // group.
        click(join.findViewById(R.id.button_save_setting));
        assertEquals("答案不正确！", toast());
        assertFalse(IMService.getGroupMembers(gid).contains(me));

        ((EditText) row(list, 1).findViewById(R.id.ed_join_answer)).setText("红");
        click(join.findViewById(R.id.button_save_setting));
        waitUntil("joined", () -> IMService.getGroupMembers(gid).contains(me) && join.isFinishing());
        assertChat(gid, "问答群");
    }

    /**
     * The owner turns questions on, adds and edits them, then turns them off, and each save is
     * checked through the backend.
     */
    @Test
    public void theOwnerAddsEditsAndRemovesJoinQuestions() {
        String me = signIn("13822220008");
        String gid = group(me, "我的群");
        JoinGroupSettingActivity owner = open(JoinGroupSettingActivity.class, "type", "owner", "group_id", gid);
        XRecyclerView list = owner.findViewById(R.id.xr_issue);
        Switch need = owner.findViewById(R.id.switch_join_group);
        // A group without questions opens with one empty row, and the question section stays
        // hidden until the switch is turned on.
        waitUntil("an empty question", () -> rows(list) == 1);
        assertEquals(View.GONE, owner.findViewById(R.id.rl_issue).getVisibility());
        need.setPressed(true);
        click(need);
        assertEquals(View.VISIBLE, owner.findViewById(R.id.rl_issue).getVisibility());
        // Saving an empty question row is refused with a toast.
        click(owner.findViewById(R.id.button_save_setting));
        assertEquals("问题或答案不能为空", toast());

        ((EditText) row(list, 0).findViewById(R.id.ed_join_issue)).setText("首都？");
        ((EditText) row(list, 0).findViewById(R.id.ed_join_answer)).setText("北京");
        // Adding a row hides the add control until the next reload.
        click(owner.findViewById(R.id.ll_add_issue));
        assertEquals(View.GONE, owner.findViewById(R.id.ll_add_issue).getVisibility());
        ((EditText) row(list, 1).findViewById(R.id.ed_join_issue)).setText("颜色？");
        ((EditText) row(list, 1).findViewById(R.id.ed_join_answer)).setText("红");
        click(owner.findViewById(R.id.button_save_setting));
        waitUntil("saved", () -> "设置成功！".equals(toast()) && owner.isFinishing());
        // Both saved questions carry need_question true.
        assertEquals("首都？=北京(true);颜色？=红(true);", questions(gid));

        // Reopening loads the saved rows and shows the switch on. Changing one answer updates only
        // that pair.
        JoinGroupSettingActivity again = open(JoinGroupSettingActivity.class, "type", "owner", "group_id", gid);
        XRecyclerView list2 = again.findViewById(R.id.xr_issue);
        waitUntil("saved questions", () -> rows(list2) == 2);
        assertTrue(((Switch) again.findViewById(R.id.switch_join_group)).isChecked());
        ((EditText) row(list2, 1).findViewById(R.id.ed_join_answer)).setText("蓝");
        click(again.findViewById(R.id.button_save_setting));
        waitUntil("edited", () -> questions(gid).equals("首都？=北京(true);颜色？=蓝(true);"));

        // Turning the switch off and saving removes every question and clears needQuestion on the
        // group.
        JoinGroupSettingActivity off = open(JoinGroupSettingActivity.class, "type", "owner", "group_id", gid);
        Switch need3 = off.findViewById(R.id.switch_join_group);
        waitUntil("loaded", () -> need3.isChecked());
        need3.setPressed(true);
        click(need3);
        click(off.findViewById(R.id.button_save_setting));
        waitUntil("removed", () -> questions(gid).isEmpty());
        assertFalse(GroupApi.find(gid).needQuestion);
    }

    /**
     * A member entering from search needs no join call. Entering still opens the chat while
     * addGroup is failing.
     */
    @Test
    public void aMemberEntersTheChatFromTheSearchWithoutJoiningAgain() {
        String me = signIn("13822220011");
        String salon = group(account("13822220012"), "英语沙龙", me);
        BackendServer.fail("/tencent/group/addGroup", false);
        SearchGroupActivity search = open(SearchGroupActivity.class);
        XRecyclerView list = search.findViewById(R.id.xr_join_group);
        ((EditText) search.findViewById(R.id.ed_search_group)).setText(salon);
        click(search.findViewById(R.id.rl_search_group));
        waitUntil("found", () -> rows(list) == 1);
        click(row(list, 0).findViewById(R.id.button_join_group));
        assertChat(salon, "英语沙龙");
    }

    /**
     * With the details and question loads failing, the copy, join, introduction, add and save taps
     * start nothing and neither screen finishes.
     */
    @Test
    public void tapsBeforeTheInformationOrTheQuestionsLoadDoNothing() {
        signIn("13822220013");
        String gid = group(account("13822220014"), "英语角");
        BackendServer.fail("/tencent/group/queryGroupDetail", true);
        BackendServer.fail("/tencent/group/getGroupQuestion", true);
        GroupInformationActivity info = open(GroupInformationActivity.class, "id", gid);
        settle();
        click(info.findViewById(R.id.ll_copy_group_id));
        click(info.findViewById(R.id.button_group_information_join));
        click(info.findViewById(R.id.rl_2));
        JoinGroupSettingActivity join = open(JoinGroupSettingActivity.class, "type", "join", "name", "英语角", "group_id", gid);
        settle();
        click(join.findViewById(R.id.ll_add_issue));
        click(join.findViewById(R.id.button_save_setting));
        assertNull(nextStarted());
        assertFalse(info.isFinishing() || join.isFinishing());
    }

    /**
     * The recommended row loaded before the owner added a question, so the app tries a plain join.
     * The backend refuses it with the wrong-answer message.
     */
    @Test
    public void theBackendTakesAJoinOnlyWithTheOwnersAnswers() {
        String owner = account("13822220015");
        String gid = group(owner, "问答群");
        String me = signIn("13822220016");
        open(GroupFragment.class);
        XRecyclerView list = GroupActivity.groupActivity.getView().findViewById(R.id.xr_group);
        waitUntil("recommended", () -> rows(list) == 1);
        post("http://test.server.example/tencent/group/setGroupQuestion", "cus_id", owner, "group_id", gid,
                "need_question", "true", "question", "首都？,北京");
        click(row(list, 0).findViewById(R.id.button_join_group)); // the row still says no questions
        waitUntil("refused", () -> "答案不正确！".equals(toast()));
        assertFalse(IMService.getGroupMembers(gid).contains(me));
    }

    /**
     * On a short screen, question rows are recycled while scrolling. Each saved question must
     * still have the text typed into it.
     */
    @Test
    @Config(qualifiers = "w320dp-h360dp") // a short screen shows one question at a time
    public void questionRowsShownAgainKeepTheirOwnText() {
        String me = signIn("13822220017");
        String gid = group(me, "我的群");
        post("http://test.server.example/tencent/group/setGroupQuestion", "cus_id", me, "group_id", gid,
                "need_question", "true", "question", "首都？,北京,颜色？,红");
        JoinGroupSettingActivity owner = open(JoinGroupSettingActivity.class, "type", "owner", "group_id", gid);
        XRecyclerView list = owner.findViewById(R.id.xr_issue);
        waitUntil("saved questions", () -> rows(list) == 2);
        // Scrolling to the second row and adding a third moves the first row off screen.
        row(list, 1);
        click(owner.findViewById(R.id.ll_add_issue));
        ((EditText) row(list, 2).findViewById(R.id.ed_join_issue)).setText("地点？");
        ((EditText) row(list, 2).findViewById(R.id.ed_join_answer)).setText("上海");
        // Scrolling back to the top before saving checks that rebinding recycled rows does not
        // swap or lose their text.
        row(list, 0);
        click(owner.findViewById(R.id.button_save_setting));
        waitUntil("saved", owner::isFinishing);
        // All three questions are saved in order, each with need_question true.
        assertEquals("首都？=北京(true);颜色？=红(true);地点？=上海(true);", questions(gid));
    }
}
