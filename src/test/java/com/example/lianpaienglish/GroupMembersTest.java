/*
 * Checks the member screen reached from a group's settings: the member list, filtering it by typed
 * text, opening profiles, the owner's delete mode with ticked rows, and the intent for inviting
 * friends. It borrows helpers from the other group tests: group creates groups, settings opens the
 * settings screen with its details loaded, follow starts the screen an intent asked for, and row
 * reaches list rows past the refresh row.
 */
package com.example.lianpaienglish;

import static com.example.lianpaienglish.GroupListsTest.group;
import static com.example.lianpaienglish.GroupListsTest.row;
import static com.example.lianpaienglish.GroupSettingsTest.follow;
import static com.example.lianpaienglish.GroupSettingsTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.lianpaienglish.Activity.Friend.PersonalActivity;
import com.example.lianpaienglish.Activity.Group.GroupChatSettingActivity;
import com.example.lianpaienglish.Activity.Group.GroupMemberActivity;
import com.example.lianpaienglish.Activity.Group.MemberJoinActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.imsdk.v2.IMService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.Account;
import backend.Store;

/** A group's members: the list, its search, their profiles, removing them and inviting friends. */
public class GroupMembersTest extends AppTestCase {

    /** Gives a user a name, as their profile would. */
    static void name(String user, String name) {
        // The user id string must parse as a long. The stored account is changed in place, and the
        // store is then told about the change so later profile lookups see the new name.
        Account a = Store.account(Long.parseLong(user));
        a.user_name = name;
        Store.profileChanged(a);
    }

    @Test
    public void aMemberListsSearchesAndOpensTheMembers() {
        String owner = account("13866660001");
        String me = signIn("13866660002");
        String amy = account("13866660003");
        name(owner, "Tom");
        name(amy, "Amy");
        String gid = group(owner, "英语角", me, amy);
        click(settings(gid).findViewById(R.id.ll_group_member_number));
        GroupMemberActivity members = follow(nextStarted(), GroupMemberActivity.class);
        assertEquals(View.GONE, members.findViewById(R.id.tv_group_member_del).getVisibility());
        XRecyclerView list = members.findViewById(R.id.xr_group_member);
        waitUntil("the members", () -> rows(list) == 3);
        assertEquals("Tom\n" + me + "\nAmy\n", textOf(row(list, 0)) + textOf(row(list, 1)) + textOf(row(list, 2)));

        EditText search = members.findViewById(R.id.edit_search_group_member);
        // The search action fires while the field is still empty, which gives the refusal toast.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空", toast());
        search.setText("Am");
        // Filtering hides non-matching rows instead of removing them, so Amy is still at row 2.
        waitUntil("filtered", () -> row(list, 0).findViewById(R.id.rl_member_group).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.rl_member_group).getVisibility());

        click(row(list, 2).findViewById(R.id.rl_member_group));
        Intent profile = nextStarted();
        assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(amy, profile.getStringExtra("id"));
        // The avatar icon opens the same profile as the row body.
        click(row(list, 2).findViewById(R.id.iv_look_personal));
        assertEquals(amy, nextStarted().getStringExtra("id"));
    }

    /**
     * The owner's add row starts the invite screen with the group id and add set to true. The
     * delete row opens the member screen in delete mode, titled for deleting, which lists 2 rows
     * for the 3-member group. Ticking row 0, confirming and waiting for the success toast brings
     * the normal title back with 1 row. The IM group is left with the owner and Amy.
     */
    @Test
    public void theOwnerRemovesTickedMembersAndInvitesFriends() {
        String owner = signIn("13866660004");
        String tom = account("13866660005");
        String amy = account("13866660006");
        String gid = group(owner, "英语角", tom, amy);
        GroupChatSettingActivity s = settings(gid);
        click(s.findViewById(R.id.rl_member_add));
        Intent invite = nextStarted();
        assertEquals(MemberJoinActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(gid, invite.getStringExtra("id"));
        assertTrue(invite.getBooleanExtra("add", false));

        click(s.findViewById(R.id.rl_member_del));
        GroupMemberActivity members = follow(nextStarted(), GroupMemberActivity.class);
        assertEquals("删除群员", text(members, R.id.tv_group_member_title));
        XRecyclerView list = members.findViewById(R.id.xr_group_member);
        waitUntil("the members but the owner", () -> rows(list) == 2);
        click(members.findViewById(R.id.tv_group_member_del));
        // Pressing delete with nothing ticked must open no dialog, and none has been shown in this
        // test before.
        assertNull("nothing ticked, nothing asked", ShadowDialog.getLatestDialog());

        click(row(list, 0).findViewById(R.id.rl_member_group));
        // Tapping the row body ticks that row's checkbox.
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.ck_member_select)).isChecked());
        click(members.findViewById(R.id.tv_group_member_del));
        confirm("确定删除勾选的成员吗？");
        waitUntil("removed", () -> "删除成功".equals(toast()));
        waitUntil("the list again", () -> rows(list) == 1);
        assertEquals("群聊成员", text(members, R.id.tv_group_member_title));
        assertEquals(Arrays.asList(owner, amy), IMService.getGroupMembers(gid));
    }
}
