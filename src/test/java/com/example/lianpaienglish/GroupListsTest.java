/*
 * Drives the group hub fragment and its four list pages end to end. Each test makes accounts and
 * groups through the backend's createGroup endpoint with the group helper, opens the hub, and
 * switches pages by clicking its tab rows. It then checks the rows each page shows, the intents
 * those rows start, and the group state that IMService and the backend report afterwards. Every
 * list is an XRecyclerView whose adapter position 0 is a refresh row, so the row helper adds one
 * to each index. Paging is asked for by scrolling to the last row and then reporting an idle
 * scroll state to the list.
 */
package com.example.lianpaienglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.Group.EstablishGroupActivity;
import com.example.lianpaienglish.Activity.Group.GroupActivity;
import com.example.lianpaienglish.Activity.Group.GroupChatActivity;
import com.example.lianpaienglish.Activity.Group.GroupInformationActivity;
import com.example.lianpaienglish.Activity.Group.JoinGroupActivity;
import com.example.lianpaienglish.Activity.Group.MySeeGroupActivity;
import com.example.lianpaienglish.Activity.Group.SearchGroupActivity;
import com.example.lianpaienglish.Fragment.GroupFragment;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.imsdk.v2.IMService;

import org.junit.Test;

import backend.BackendServer;
import backend.GroupApi;

import java.util.Arrays;

/** The group hub and its four lists: recommended, joined, created and viewed groups. */
public class GroupListsTest extends AppTestCase {

    /** A group made by owner (posting as that user) with the members invited; answers its id. */
    static String group(String owner, String name, String... members) {
        // Posts as the owner, with the member ids joined by commas; an empty member list sends an
        // empty string. The group id is read from data.group_id as a long and returned as a
        // string. Any failure, including a missing key, is rethrown as an AssertionError, so
        // callers need no throws clause and the test still fails.
        try {
            return post("http://test.server.example/tencent/group/createGroup", "cus_id", owner, "group_name", name,
                    "members", String.join(",", members)).getJSONObject("data").getLong("group_id") + "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Row i of a list shown by an XRecyclerView (its own refresh row left out), scrolled into view. */
    static View row(RecyclerView list, int i) {
        // Adapter position i + 1 is row i because of the refresh row. Scrolling first lets the
        // holder be laid out, since findViewHolderForAdapterPosition returns null for a position
        // that has no bound holder.
        list.scrollToPosition(i + 1);
        waitUntil("row " + i, () -> list.findViewHolderForAdapterPosition(i + 1) != null);
        // Once the wait has seen a holder, this second lookup returns that holder's view.
        return list.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    @Test
    public void hubShowsFourPagesWithTheirTabs() {
        String me = signIn("13811110001");
        String other = account("13811110002");
        group(other, "英语角");
        group(other, "口语群", me);
        group(me, "我的群");
        GroupFragment hub = open(GroupFragment.class);
        waitUntil("recommended groups", () -> textOf(GroupActivity.groupActivity.getView()).contains("英语角"));
        assertFalse(textOf(GroupActivity.groupActivity.getView()).contains("口语群"));
        TextView recommendTab = hub.findViewById(R.id.tv_group_recommend);
        TextView joinedTab = hub.findViewById(R.id.rl_join_group_tv);
        // The recommend tab starts out selected, in the highlight colour.
        assertEquals(Color.parseColor("#FF8F221B"), recommendTab.getCurrentTextColor());

        click(hub.findViewById(R.id.rl_join_group));
        waitUntil("joined groups", () -> textOf(JoinGroupActivity.joinGroupActivity.getView()).contains("口语群"));
        // The joined page is pager item 1, and the open field holds the label of the page now
        // shown.
        assertEquals(1, hub.prepare_viewpager.getCurrentItem());
        assertEquals("加入的群", hub.open);
        assertEquals(Color.parseColor("#FF8F221B"), joinedTab.getCurrentTextColor());
        assertEquals(Color.parseColor("#FF333333"), recommendTab.getCurrentTextColor());
        // The selected tab is also drawn in a larger text size than the others.
        assertTrue(joinedTab.getTextSize() > recommendTab.getTextSize());

        click(hub.findViewById(R.id.rl_establish_group));
        waitUntil("created groups", () -> textOf(EstablishGroupActivity.establishGroupActivity.getView()).contains("我的群"));
        assertFalse(textOf(EstablishGroupActivity.establishGroupActivity.getView()).contains("口语群"));

        click(hub.findViewById(R.id.rl_browse_group));
        View viewed = MySeeGroupActivity.mySeeGroupActivity.getView();
        // With no viewing history yet, the clear button stays hidden.
        waitUntil("no views yet", () -> viewed.findViewById(R.id.activity_clear).getVisibility() == View.GONE);
        assertEquals("浏览记录", hub.open);

        click(hub.findViewById(R.id.tv_to_group_search));
        // Search starts a separate activity rather than turning the pager, so the started intent
        // is checked instead.
        assertEquals(SearchGroupActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Twelve recommended groups arrive ten per page. After page one shows 10 rows, scrolling to
     * row 9 and reporting an idle scroll asks for page two, which brings the count to 12. Joining
     * row 0 leaves 11 groups that can be recommended, and the list reloads to a first page of 10.
     */
    @Test
    public void recommendedGroupsLoadByPagesAndARowOpensItsInformationOrJoins() {
        String me = signIn("13811110003");
        String other = account("13811110004");
        String first = group(other, "推荐群0");
        for (int i = 1; i < 12; i++) {
            group(other, "推荐群" + i);
        }
        open(GroupFragment.class);
        XRecyclerView list = GroupActivity.groupActivity.getView().findViewById(R.id.xr_group);
        waitUntil("page 1", () -> rows(list) == 10);
        row(list, 9);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitUntil("page 2", () -> rows(list) == 12);

        // A row shows the group name with the group id on the next line.
        assertTrue(textOf(row(list, 0)).contains("推荐群0\n" + first));
        click(row(list, 0).findViewById(R.id.rl_group_item));
        // Tapping the row body starts the information screen, with the group id in the id extra.
        Intent info = nextStarted();
        assertEquals(GroupInformationActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(first, info.getStringExtra("id"));

        // The join button enters the chat, which GroupJoinTest.assertChat checks, and adds me to
        // the IM group.
        click(row(list, 0).findViewById(R.id.button_join_group));
        GroupJoinTest.assertChat(first, "推荐群0");
        assertTrue(IMService.getGroupMembers(first).contains(me));
        waitUntil("a joined group is no longer recommended", () -> rows(list) == 10);
    }

    /**
     * A joined row starts the information screen with the group id. That screen, opened here with
     * the same id, labels its button for a member and starts the chat. The row's leave button,
     * once confirmed, empties the list and leaves only the owner in the IM group.
     */
    @Test
    public void aJoinedGroupsRowEntersTheChatAndLeavingQuitsIt() {
        String me = signIn("13811110005");
        String other = account("13811110006");
        String gid = group(other, "口语群", me);
        GroupFragment hub = open(GroupFragment.class);
        click(hub.findViewById(R.id.rl_join_group));
        XRecyclerView list = JoinGroupActivity.joinGroupActivity.getView().findViewById(R.id.xr_join_group);
        waitUntil("joined group", () -> rows(list) == 1);

        click(row(list, 0).findViewById(R.id.rl_join_group_item));
        Intent info = nextStarted();
        assertEquals(gid, info.getStringExtra("id"));
        // The information screen is opened separately with the id the row sent, so its button can
        // be checked.
        GroupInformationActivity page = open(GroupInformationActivity.class, "id", gid);
        TextView enter = page.findViewById(R.id.button_group_information_join);
        // The button label changes to the member text only after the membership check has
        // answered.
        waitUntil("member", () -> enter.getText().toString().equals("进入群聊"));
        click(enter);
        Intent chat = nextStarted();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gid, chat.getStringExtra("id"));

        click(row(list, 0).findViewById(R.id.button_out_group));
        confirm("确定退出该群聊吗？");
        waitUntil("left", () -> rows(list) == 0);
        assertEquals(Arrays.asList(other), IMService.getGroupMembers(gid));
    }

    /**
     * The owner dissolves the group from the created list. The row disappears, the IM group has no
     * owner left, and the backend answers status 404 for the group's details, even to a former
     * member.
     */
    @Test
    public void theOwnerDissolvesACreatedGroup() {
        String me = signIn("13811110007");
        String friend = account("13811110008");
        String gid = group(me, "我的群", friend);
        GroupFragment hub = open(GroupFragment.class);
        click(hub.findViewById(R.id.rl_establish_group));
        XRecyclerView list = EstablishGroupActivity.establishGroupActivity.getView().findViewById(R.id.xr_establish_group);
        waitUntil("created group", () -> rows(list) == 1);

        click(row(list, 0).findViewById(R.id.button_dissolve_group));
        confirm("确定解散该群聊吗？");
        waitUntil("dissolved", () -> rows(list) == 0);
        assertNull(IMService.getGroupOwner(gid));
        assertEquals(404, post("http://test.server.example/tencent/group/queryGroupDetail", "cus_id", friend,
                "group_id", gid).optInt("status"));
    }

    /**
     * Twenty-one viewed groups should load 10 at a time: 10, then 20, then 21 rows, each step
     * asked for by scrolling to the last row and reporting an idle scroll. The last idle scroll,
     * at 21 rows, asks past the end. Row 0 holds 群20, the group created and viewed last.
     */
    @Test
    public void viewedGroupsLoadPageAfterPage() {
        String me = signIn("13811110011");
        String other = account("13811110012");
        for (int i = 0; i < 21; i++) {
            // Each pass creates one group and then queries its details as me, which is what puts
            // it in my viewed list.
            post("http://test.server.example/tencent/group/queryGroupDetail", "cus_id", me, "group_id", group(other, "群" + i));
        }
        GroupFragment hub = open(GroupFragment.class);
        click(hub.findViewById(R.id.rl_browse_group));
        XRecyclerView list = MySeeGroupActivity.mySeeGroupActivity.getView().findViewById(R.id.xr_join_group);
        // Each step waits for the expected count before asking for more. For example, shown = 10
        // scrolls to row 9 and then expects 20.
        for (int shown : new int[]{10, 20, 21}) {
            waitUntil(shown + " viewed groups", () -> rows(list) == shown);
            row(list, shown - 1);
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        }
        assertTrue(textOf(row(list, 0)).contains("群20"));
    }

    /**
     * Opening a group's information screen records a view, and the viewed page then lists that
     * group. Clearing it, after confirming, removes the row and hides the clear button. Afterwards
     * the backend's getGroupMySeeList returns an empty data.data array for me.
     */
    @Test
    public void viewedGroupsAreRecordedAndCleared() throws Exception {
        String me = signIn("13811110009");
        String gid = group(account("13811110010"), "看过的群");
        GroupInformationActivity info = open(GroupInformationActivity.class, "id", gid);
        waitUntil("information", () -> textOf(info.getWindow().getDecorView()).contains("看过的群"));
        GroupFragment hub = open(GroupFragment.class);
        click(hub.findViewById(R.id.rl_browse_group));
        View page = MySeeGroupActivity.mySeeGroupActivity.getView();
        waitUntil("viewed group", () -> textOf(page).contains("看过的群"));
        Button clear = page.findViewById(R.id.activity_clear);

        click(clear);
        confirm("是否删除记录？");
        waitUntil("cleared", () -> !textOf(page).contains("看过的群"));
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(0, post("http://test.server.example/group/getGroupMySeeList", "cus_id", me)
                .getJSONObject("data").getJSONArray("data").length());
    }

    /**
     * Eleven joined groups need two pages. With getGroupListByJoin made to fail, the request for
     * page 2 ends in the failure toast. A further idle scroll must then send a new request.
     */
    @Test
    public void aJoinedPageThatFailsIsAskedForAgain() {
        String me = signIn("13811110013");
        String other = account("13811110014");
        for (int i = 0; i < 11; i++) {
            group(other, "口语群" + i, me);
        }
        GroupFragment hub = open(GroupFragment.class);
        click(hub.findViewById(R.id.rl_join_group));
        XRecyclerView list = JoinGroupActivity.joinGroupActivity.getView().findViewById(R.id.xr_join_group);
        waitUntil("page 1", () -> rows(list) == 10);
        BackendServer.fail("/group/getGroupListByJoin", false);
        row(list, 9);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitUntil("page 2 refused", () -> "失败".equals(toast()));
        // The request count is taken after the failure, so any later increase can only come from
        // the second ask.
        long asked = BackendServer.requests();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitUntil("page 2 asked for again", () -> BackendServer.requests() > asked);
    }

    /**
     * The group's backend record is edited directly so that it has an introduction and null tags.
     * The row's explain text must then show the introduction.
     */
    @Test
    public void aRowShowsTheIntroductionOfAGroupWithoutTags() {
        signIn("13811110015");
        GroupApi.Group g = GroupApi.find(group(account("13811110016"), "英语角"));
        g.introduce = "每周一起练口语";
        g.tips = null;
        open(GroupFragment.class);
        XRecyclerView list = GroupActivity.groupActivity.getView().findViewById(R.id.xr_group);
        waitUntil("recommended", () -> rows(list) == 1);
        assertEquals("每周一起练口语", text(row(list, 0), R.id.tv_group_explain));
    }
}
