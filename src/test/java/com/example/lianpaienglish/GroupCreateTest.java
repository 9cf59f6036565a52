/*
 * Checks group creation against IMService and the backend test server by driving the screens under
 * Robolectric. Each test signs in, sets up friends or groups, opens an activity and waits for its
 * list to fill. It then clicks through the screen and asserts on the next started intent, on
 * IMService group state and on backend replies. BackendServer.fail makes one endpoint refuse. The
 * failure tests use it to check that a refused request leaves the screen usable and nothing shown
 * as saved.
 */
package com.example.lianpaienglish;

import static com.example.lianpaienglish.GroupListsTest.group;
import static com.example.lianpaienglish.GroupListsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lianpaienglish.Activity.Group.BuildGroupActivity;
import com.example.lianpaienglish.Activity.Group.EstablishGroupActivity;
import com.example.lianpaienglish.Activity.Group.GroupFaceActivity;
import com.example.lianpaienglish.Activity.Group.GroupFaceGroupActivity;
import com.example.lianpaienglish.Activity.Group.GroupLikeActivity;
import com.example.lianpaienglish.Activity.Group.MemberJoinActivity;
import com.example.lianpaienglish.Fragment.GroupFragment;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.imsdk.v2.IMService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;
import backend.GroupApi;

/** Making groups: from friends, inviting friends into one, face to face; and what the backend refuses. */
public class GroupCreateTest extends AppTestCase {

    /**
     * Builds a group from the friend list and checks that it becomes a new chat whose owner,
     * members and default name come from the signed-in user.
     */
    @Test
    public void aGroupMadeFromFriendsOpensItsChat() {
        String me = signIn("13833330001");
        String tom = account("13833330002");
        String amy = account("13833330003");
        IMService.addFriend(me, tom);
        IMService.addFriend(me, amy);
        // The remark given to tom is expected in the first row's text, in place of his account.
        IMService.setFriendRemark(me, tom, "汤姆");
        BuildGroupActivity build = open(BuildGroupActivity.class);
        XRecyclerView list = build.findViewById(R.id.xr_bulid_group_friend);
        // The friend list loads asynchronously, so the test waits for both friends before it reads
        // any row.
        waitUntil("friends", () -> rows(list) == 2);
        assertTrue(textOf(row(list, 0)).contains("汤姆"));
        View name = row(list, 0).findViewById(R.id.tv_build_group_friend_name);
        // The name view must have a measured width and must end inside its parent, so a long
        // remark cannot push it off the row.
        assertTrue(name.getWidth() > 0 && name.getRight() <= ((View) name.getParent()).getWidth()); // laid out inside the row
        ImageView avatar = row(list, 0).findViewById(R.id.iv_build_group_head);
        waitUntil("the default avatar", () -> avatar.getDrawable() != null);

        // Filtering by amy's account leaves one row, which is selected. Clearing the filter must
        // bring back both rows and keep the selection, which is why the group ends up with only me
        // and amy.
        EditText filter = build.findViewById(R.id.ed_search_build_friend);
        filter.setText(amy);
        assertEquals(1, rows(list));
        click(row(list, 0).findViewById(R.id.rl_build_group));
        filter.setText("");
        assertEquals(2, rows(list));
        View button = build.findViewById(R.id.button_build_group);
        assertEquals(View.VISIBLE, button.getVisibility());

        // After the create call the screen finishes, and the started intent carries the new group
        // id in "id" and isnew set to true.
        click(button);
        waitUntil("created", () -> build.isFinishing());
        Intent chat = nextStarted();
        String gid = chat.getStringExtra("id");
        assertTrue(chat.getBooleanExtra("isnew", false));
        // Members are listed owner first, then the chosen friend. The default name is the owner's
        // id followed by "的群".
        assertEquals(Arrays.asList(me, amy), IMService.getGroupMembers(gid));
        assertEquals(me, IMService.getGroupOwner(gid));
        assertEquals(me + "的群", IMService.getGroupName(gid));
    }

    /**
     * Invites friends into an existing group, first through MemberJoinActivity and then through
     * BuildGroupActivity opened with the same "id" and "add" extras.
     */
    @Test
    public void friendsAreInvitedIntoAGroup() {
        String me = signIn("13833330004");
        String tom = account("13833330005");
        String amy = account("13833330006");
        String bob = account("13833330007");
        for (String f : new String[]{tom, amy, bob}) {
            IMService.addFriend(me, f);
        }
        // The group already holds tom, so only two of the three friends can still be invited.
        String gid = group(me, "我的群", tom);
        MemberJoinActivity invite = open(MemberJoinActivity.class, "id", gid, "add", true);
        XRecyclerView list = invite.findViewById(R.id.xr_bulid_group_friend);
        waitUntil("friends not in the group", () -> rows(list) == 2);
        assertEquals("邀请入群", ((TextView) invite.findViewById(R.id.button_build_group)).getText().toString());
        click(row(list, 0).findViewById(R.id.rl_build_group));
        click(invite.findViewById(R.id.button_build_group));
        waitUntil("invited", () -> invite.isFinishing());
        assertEquals(Arrays.asList(me, tom, amy), IMService.getGroupMembers(gid));

        // amy is now a member, so of three friends minus two members only bob is left to show.
        BuildGroupActivity build = open(BuildGroupActivity.class, "id", gid, "add", true);
        XRecyclerView list2 = build.findViewById(R.id.xr_bulid_group_friend);
        waitUntil("the friend left", () -> rows(list2) == 1);
        click(row(list2, 0).findViewById(R.id.rl_build_group));
        click(build.findViewById(R.id.button_build_group));
        waitUntil("invited", () -> build.isFinishing());
        // Members appear in the order they joined.
        assertEquals(Arrays.asList(me, tom, amy, bob), IMService.getGroupMembers(gid));
    }

    /**
     * Face-to-face grouping: two users near each other enter the same four-digit code. The first
     * user to press the button creates the group and the second joins it.
     */
    @Test
    public void faceToFaceTheSameCodeNearbyMakesAndJoinsOneGroup() {
        String me = signIn("13833330008");
        String friend = account("13833330009");
        BuildGroupActivity build = open(BuildGroupActivity.class);
        // Without location permissions, tapping the face-to-face entry starts the permission
        // request rather than the code screen.
        click(build.findViewById(R.id.tv_search_build_group_cancel));
        assertEquals("asks for the permissions first", PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        // A code typed before any location fix starts nothing. Once the fix is simulated and the
        // main looper idles, the waiting screen starts its intent with the fix's latitude in "py".
        GroupFaceActivity early = open(GroupFaceActivity.class); // a code typed before the first fix waits for it
        for (int digit : new int[]{R.id.group_face_1, R.id.group_face_3, R.id.group_face_5, R.id.group_face_7}) {
            click(early.findViewById(digit));
        }
        assertNull(nextStarted());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.2304, nextStarted().getDoubleExtra("py", 0), 1e-9);
        // With a last known location in place, the same tap now goes straight to
        // GroupFaceActivity.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(build.findViewById(R.id.tv_search_build_group_cancel));
        assertEquals(GroupFaceActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The friend registers the same code from a point 0.0003 degrees away in both latitude and
        // longitude.
        post("http://test.server.example/tencent/group/searchGroupByFace", "face_key", "2468", "cus_id", friend,
                "px", "121.4740", "py", "31.2301");
        GroupFaceActivity face = open(GroupFaceActivity.class);
        // Digits 2, 4, 6, 9, then delete removes the 9, then 8, giving the code "2468".
        for (int digit : new int[]{R.id.group_face_2, R.id.group_face_4, R.id.group_face_6, R.id.group_face_9,
                R.id.group_face_del, R.id.group_face_8}) {
            click(face.findViewById(digit));
        }
        Intent code = nextStarted();
        assertEquals("2468", code.getStringExtra("group_key"));
        // px carries the longitude and py the latitude of the fix set above.
        assertEquals(121.4737, code.getDoubleExtra("px", 0), 1e-9);
        assertEquals(31.2304, code.getDoubleExtra("py", 0), 1e-9);

        GroupFaceGroupActivity gather = open(GroupFaceGroupActivity.class, "group_key", "2468",
                "px", code.getDoubleExtra("px", 0), "py", code.getDoubleExtra("py", 0));
        XRecyclerView people = gather.findViewById(R.id.group_faceafter_list);
        // The list shows both holders of the code, the friend who registered first and then me.
        waitUntil("the people with the code", () -> rows(people) == 2);
        assertEquals(friend + "\n" + me + "\n", textOf(row(people, 0)) + textOf(row(people, 1)));
        // Pressing the button with no group yet for this code creates one, owned by whoever
        // pressed.
        click(gather.findViewById(R.id.group_faceafter_btn));
        waitUntil("created", () -> gather.isFinishing());
        String gid = nextStarted().getStringExtra("id");
        assertEquals(me, IMService.getGroupOwner(gid));

        // The friend signs in and opens the same code from their own coordinates. The button
        // changes to the join label once the existing group is found, and joining adds the friend
        // after the owner.
        signIn("13833330009");
        GroupFaceGroupActivity other = open(GroupFaceGroupActivity.class, "group_key", "2468", "px", 121.4740, "py", 31.2301);
        TextView join = other.findViewById(R.id.group_faceafter_btn);
        waitUntil("the group of the code", () -> join.getText().toString().equals("加入群聊"));
        click(join);
        waitUntil("joined", () -> other.isFinishing());
        assertEquals(gid, nextStarted().getStringExtra("id"));
        assertEquals(Arrays.asList(me, friend), IMService.getGroupMembers(gid));
    }

    /**
     * The backend itself enforces owner and member rules, whatever the app shows.
     */
    @Test
    public void theBackendRefusesWhatOnlyOthersMayDo() throws Exception {
        String me = signIn("13833330010");
        String other = account("13833330011");
        String mine = group(me, "我的群", other);
        // Storing a different token under the user's tokenid key makes the dissolve request look
        // like an expired login. The refusal toast appears and the owner is unchanged.
        SharedPreferencesUtils.put("tokenid=" + me, "an old login");
        GroupFragment hub = open(GroupFragment.class);
        click(hub.findViewById(R.id.rl_establish_group));
        // The created-groups list is reached through the static establishGroupActivity field once
        // the hub row is clicked.
        XRecyclerView list = EstablishGroupActivity.establishGroupActivity.getView().findViewById(R.id.xr_establish_group);
        waitUntil("created group", () -> rows(list) == 1);
        click(row(list, 0).findViewById(R.id.button_dissolve_group));
        confirm("确定解散该群聊吗？");
        waitUntil("refused", () -> "登录已失效，请重新登录".equals(toast()));
        assertEquals(me, IMService.getGroupOwner(mine));

        // The owner cannot leave a group before transferring ownership.
        assertEquals("请先转让群主后再退群", post("http://test.server.example/tencent/group/leaveGroup",
                "cus_id", me, "group_id", mine).getString("msg"));
        // A user who is not a member of a group cannot add people to it. The member list stays as
        // the owner alone.
        String theirs = group(other, "别人的群");
        assertEquals("你不是该群成员", post("http://test.server.example/tencent/group/addGroup",
                "cus_id", me, "group_id", theirs, "members", other + "," + me).getString("msg"));
        assertEquals(Arrays.asList(other), IMService.getGroupMembers(theirs));
    }

    /**
     * A failed create must leave the screen able to try again.
     */
    @Test
    public void aGroupWhoseCreationFailedCanBeMadeAgain() {
        String me = signIn("13833330012");
        IMService.addFriend(me, account("13833330013"));
        // The create endpoint is made to fail, so the click ends in the "失败" toast and no group is
        // made.
        BackendServer.fail("/tencent/group/createGroup", false);
        BuildGroupActivity build = open(BuildGroupActivity.class);
        XRecyclerView list = build.findViewById(R.id.xr_bulid_group_friend);
        waitUntil("friends", () -> rows(list) == 1);
        click(row(list, 0).findViewById(R.id.rl_build_group));
        View button = build.findViewById(R.id.button_build_group);
        click(button);
        waitUntil("refused", () -> "失败".equals(toast()));
        // The create button is still clickable after the failure.
        assertTrue(button.isClickable());
    }

    /**
     * A tag save that the backend refuses, or a save on a screen whose tags never loaded, must not
     * look like a successful save.
     */
    @Test
    public void groupTagsRefusedOrNotLoadedAreNotShownAsSaved() {
        String owner = signIn("13833330014");
        String gid = group(owner, "英语角");
        BackendServer.fail("/tencent/group/updateGroupCustom", false);
        GroupLikeActivity tags = open(GroupLikeActivity.class, "type", 1, "id", gid);
        // "0/5" shows that the tags loaded with none selected.
        waitUntil("the tags", () -> "0/5".equals(text(tags, R.id.tv_like_select_num)));
        ArrayList<View> found = new ArrayList<>();
        // The tag view is found by its text, because tags sit in a flow layout instead of rows.
        tags.findViewById(R.id.like_flowlayout).findViewsWithText(found, "口语", View.FIND_VIEWS_WITH_TEXT);
        click(found.get(0));
        click(tags.findViewById(R.id.button_like_save));
        waitUntil("refused", () -> "失败".equals(toast()));
        // After the refused save no confirmation dialog is shown.
        assertNull("no saved dialog", ShadowDialog.getLatestDialog());

        // With the tag list failing to load, pressing save leaves the screen open and the group's
        // tips stay empty.
        BackendServer.fail("/tencent/getGroupCustomList", true);
        GroupLikeActivity unloaded = open(GroupLikeActivity.class, "type", 1, "id", gid);
        settle();
        click(unloaded.findViewById(R.id.button_like_save));
        assertFalse(unloaded.isFinishing());
        assertEquals("", GroupApi.find(gid).tips);
    }
}
