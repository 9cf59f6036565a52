/*
 * Drives the friend square, the visitor lists, profiles, user search and contacts screens under
 * Robolectric, with the backend reached at HOST. Each test signs in, creates other users with
 * user(), and records profile views with look() before it opens the screen under test. Assertions
 * read rendered rows and texts, the intents a screen starts, and the friend, blacklist and message
 * state IMService holds. Results that arrive asynchronously are polled with waitUntil, and
 * BackendServer.fail puts an endpoint into failure so a test can check how a screen copes. In
 * these lists, adapter position 0 is the refresh row, so a row index passed to row() is one less
 * than the adapter position of the same person.
 */
package com.example.lianpaienglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.Friend.LookMeActivity;
import com.example.lianpaienglish.Activity.Friend.MeLookActivity;
import com.example.lianpaienglish.Activity.Friend.NewFriendActivity;
import com.example.lianpaienglish.Activity.Friend.PersonalActivity;
import com.example.lianpaienglish.Activity.Friend.SearchFriendActivity;
import com.example.lianpaienglish.Activity.Home.AddressBookActivity;
import com.example.lianpaienglish.Activity.Home.ChatScreenActivity;
import com.example.lianpaienglish.Activity.Home.NickNameActivity;
import com.example.lianpaienglish.Fragment.FriendFragment;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.imsdk.v2.IMService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Friend square (recommended, who viewed me, whom I viewed), profiles, user search and contacts. */
public class FriendsTest extends AppTestCase {

    /**
     * Base URL for the backend calls a test makes itself, outside the screens it drives.
     */
    static final String HOST = "http://test.server.example";

    /** A second user with a profile, made as a device would make one; answers the id. */
    static String user(String name, String sex) {
        try {
            // The name also serves as the device key, so each distinct name registers a separate
            // user. The comma-separated hobby string is what the profile test later expects to see
            // split onto separate lines. The id comes back as a long under data.user_id, and + ""
            // turns it into a string so it compares directly with intent extras and row text.
            return post(HOST + "/user/createIdByMac", "mac", name, "name", name, "gender", sex, "hobby", "读书,音乐",
                    "sign", "天天向上", "address", "北京").getJSONObject("data").getLong("user_id") + "";
        } catch (Exception e) {
            // getJSONObject and getLong throw a checked JSON exception; wrapping it lets callers
            // skip a throws clause, and a malformed answer still fails the test.
            throw new AssertionError(e);
        }
    }

    /** One user opens another's profile. */
    static void look(String viewer, String viewed) {
        // cus_id is the viewer and see_id the profile being viewed. The same request answers the
        // profile and records the visit, which profileShowsThePersonAndRecordsTheView checks
        // through getBroserBeSeeList.
        post(HOST + "/user/queryUserInfoByID", "cus_id", viewer, "see_id", viewed);
    }

    static String row(RecyclerView list, int position) {
        return ConversationListTest.row(list, position);
    }

    static void confirm() {
        // The delete, clear, blacklist and delete-friend dialogs all use the tv_blacklist_sure
        // button id. Only the latest dialog is used, so call this straight after the action that
        // opens the dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_blacklist_sure));
    }

    /** Whether the list's refresh row shows, as drawn with the list scrolled to its top. */
    static boolean refreshing(RecyclerView list) {
        // Adapter position 0 is the refresh row, and it has a view holder only while it is laid
        // out. Scrolling to the top and running briefly makes sure
        // findViewHolderForAdapterPosition(0) does not return null.
        list.scrollToPosition(0);
        run(50);
        // A height other than zero means the refresh row is still open; a finished refresh
        // collapses it to zero.
        return list.findViewHolderForAdapterPosition(0).itemView.getLayoutParams().height != 0;
    }

    /** Scrolls the list to this row and lets it stop there, as a user reaching the end does. */
    static void scrollTo(RecyclerView list, int position) {
        // ChatScreenTest.row is called only to scroll the list to this position, and its return
        // value is dropped.
        ChatScreenTest.row(list, position);
        // The list's load-more check runs when the scroll state turns idle, so that state is sent
        // directly; settle then lets the page request finish.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        settle();
    }

    @Test
    public void recommendedUsersThatFailToLoadEndTheRefresh() {
        // The two calls to BackendServer.fail set up two kinds of failure. Under each one, a
        // refresh must end with the refresh row collapsed rather than left open.
        signIn("13800000001");
        BackendServer.fail("/user/getRecommend", true);
        open(FriendFragment.class);
        // The recommended page is reached through a static field of NewFriendActivity, and
        // getView() gives its root view, where the grid is found.
        XRecyclerView grid = NewFriendActivity.newFriendActivity.getView().findViewById(R.id.xr_friend_list);
        grid.refresh();
        settle();
        assertFalse(refreshing(grid));

        BackendServer.fail("/user/getRecommend", false);
        grid.refresh();
        // With the flag false, the backend answers with a refusal, and the screen toasts it as 失败
        // before closing the refresh row.
        waitUntil("the refusal", () -> "失败".equals(toast()));
        assertFalse(refreshing(grid));
    }

    @Test
    public void friendSquareShowsRecommendedUsersAndSwitchesTabs() {
        String me = signIn("13800000001");
        String bob = user("Bob", "男");
        user("Alice", "女");
        FriendFragment square = open(FriendFragment.class);
        RecyclerView grid = NewFriendActivity.newFriendActivity.getView().findViewById(R.id.xr_friend_list);
        // Alice shows in row 0 and Bob in row 1. Counting the refresh row, Alice is at adapter
        // position 1, the cell at left 0, and Bob is at adapter position 2, which is the cell
        // clicked below.
        waitUntil("the recommended users", () -> row(grid, 1).contains("Bob"));
        assertTrue(row(grid, 0).contains("Alice"));
        assertEquals(0, grid.getLayoutManager().getDecoratedLeft(grid.findViewHolderForAdapterPosition(1).itemView)); // the first cell
        // The signed-in user never appears among their own recommendations.
        assertFalse(textOf(grid).contains(me));

        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_friend).performClick();
        Intent profile = nextStarted();
        assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getStringExtra("id"));

        // This tab selects viewpager page 2. The selected label grows to 20sp and the recommended
        // label drops to 16sp. Dividing getTextSize() in pixels by scaledDensity gives sp; for
        // example, 40px at density 2.0 is 20sp. The 0.1 delta absorbs float rounding.
        click(square.findViewById(R.id.rl_me_look_who));
        assertEquals(2, square.prepare_viewpager.getCurrentItem());
        assertEquals(20f, square.fragment_friends_my_look_tv.getTextSize() / square.getResources().getDisplayMetrics().scaledDensity, 0.1);
        assertEquals(16f, square.fragment_friends_tj_tv.getTextSize() / square.getResources().getDisplayMetrics().scaledDensity, 0.1);
        click(square.findViewById(R.id.tv_to_search));
        assertEquals(SearchFriendActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void whoViewedMeCountsListsDeletesOneClearsAllAndOpensAPerson() {
        String me = signIn("13800000001");
        String bob = user("Bob", "男");
        String carol = user("Carol", "女");
        // Bob views my profile, then Carol, then Bob again. That makes three visits by two people,
        // and Bob's second view is the latest.
        look(bob, me);
        look(carol, me);
        look(bob, me);
        FriendFragment square = open(FriendFragment.class);
        click(square.findViewById(R.id.rl_who_look_me));
        View page = LookMeActivity.lookMeActivity.getView();
        RecyclerView list = page.findViewById(R.id.xr_looke_me);
        waitUntil("the visitors", () -> row(list, 1).contains("Carol"));
        // The list has one row per visitor, so Bob's row carries his visit count, 第2次访问, while the
        // totals count every visit, 3.
        assertTrue(row(list, 0), row(list, 0).contains("Bob(") && row(list, 0).contains(bob) && row(list, 0).contains("第2次访问"));
        assertEquals("3", textOf(page.findViewById(R.id.tv_all_look_me_number)).trim());
        assertEquals("3", textOf(page.findViewById(R.id.tv_today_look_me_number)).trim());

        // Adapter position 1 is row 0 (Bob), and adapter position 2 is Carol, who is deleted next.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_look_me).performClick();
        assertEquals(bob, nextStarted().getStringExtra("id"));

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_look_me).performLongClick();
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否删除该条记录？"));
        confirm();
        // Deleting Carol's row also removes her single visit from the total, which falls from 3 to
        // Bob's 2.
        waitUntil("Carol gone", () -> !row(list, 1).contains("Carol") && textOf(page.findViewById(R.id.tv_all_look_me_number)).trim().equals("2"));

        click(page.findViewById(R.id.activity_clear));
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否删除所有记录？"));
        confirm();
        // Once the list is empty, the clear button is hidden and the total reads 0.
        waitUntil("the list cleared", () -> page.findViewById(R.id.activity_clear).getVisibility() == View.GONE
                && textOf(page.findViewById(R.id.tv_all_look_me_number)).trim().equals("0"));
        assertFalse(row(list, 0).contains("Bob"));
        // Only my own list is cleared: Bob still sees whom he viewed.
        assertTrue(post(HOST + "/user/getBroserMyseeList", "cus_id", bob).toString().contains("\"see_id\":\"" + me + "\""));
    }

    @Test
    public void whomIViewedCountsListsDeletesOneClearsAllAndOpensAPerson() {
        String me = signIn("13800000001");
        String bob = user("Bob", "男");
        String carol = user("Carol", "女");
        FriendFragment square = open(FriendFragment.class);
        click(square.findViewById(R.id.rl_me_look_who));
        View page = MeLookActivity.meLookActivity.getView();
        RecyclerView list = page.findViewById(R.id.xr_me_look);
        // The page is opened first, while there are no records, so the clear button starts hidden.
        // The views are recorded afterwards, and clicking the tab again reloads the list.
        waitUntil("nobody viewed yet", () -> page.findViewById(R.id.activity_clear).getVisibility() == View.GONE);
        look(me, carol);
        look(me, bob);
        click(square.findViewById(R.id.rl_me_look_who));
        waitUntil("the people I viewed", () -> row(list, 1).contains("Carol"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_clear).getVisibility());
        assertTrue(row(list, 0), row(list, 0).contains("Bob(") && row(list, 0).contains("第1次访问"));
        assertEquals("2", textOf(page.findViewById(R.id.tv_all_me_look_number)).trim());
        assertEquals("2", textOf(page.findViewById(R.id.tv_today_me_look_number)).trim());
        ImageView avatar = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_look_me_head);
        // Bob was created without a picture, yet his avatar still gets a drawable once it loads.
        waitUntil("Bob's default avatar", () -> avatar.getDrawable() != null);

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_look_me).performClick();
        assertEquals(carol, nextStarted().getStringExtra("id"));

        // Deleting Bob at adapter position 1 moves Carol up to row 0 and leaves a total of 1.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_look_me).performLongClick();
        confirm();
        waitUntil("Bob gone", () -> row(list, 0).contains("Carol") && textOf(page.findViewById(R.id.tv_all_me_look_number)).trim().equals("1"));

        click(page.findViewById(R.id.activity_clear));
        confirm();
        waitUntil("the list cleared", () -> page.findViewById(R.id.activity_clear).getVisibility() == View.GONE
                && textOf(page.findViewById(R.id.tv_all_me_look_number)).trim().equals("0"));
    }

    @Test
    public void profileShowsThePersonAndRecordsTheView() throws Exception {
        String me = signIn("13800000001");
        String bob = user("Bob", "男");
        PersonalActivity profile = open(PersonalActivity.class, "id", bob);
        waitUntil("the profile", () -> textOf(profile.findViewById(R.id.tv_personal_name)).contains("Bob"));
        String text = textOf(profile.getWindow().getDecorView());
        // The id follows the 连派号： label, the sex is followed by a space, and the hobbies from
        // user() are laid out one per line.
        assertTrue(text, text.contains("连派号：" + bob) && text.contains("男 ") && text.contains("北京")
                && text.contains("天天向上") && text.contains("读书\n音乐") && text.contains("加入黑名单"));
        JSONObject visitors = post(HOST + "/user/getBroserBeSeeList", "cus_id", bob);
        // Opening Bob's profile also recorded me as the first entry in data.data of Bob's visitor
        // list.
        assertEquals(me, visitors.getJSONObject("data").getJSONArray("data").getJSONObject(0).getLong("user_id") + "");

        // On my own profile, the title reads 我, and the blacklist, remark and no-disturb rows are
        // all hidden.
        PersonalActivity mine = open(PersonalActivity.class, "id", me);
        waitUntil("my own profile", () -> textOf(mine.findViewById(R.id.activity_personal_title)).trim().equals("我"));
        assertEquals(View.GONE, mine.findViewById(R.id.ll_personal_blacklist).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.ll_personal_remake).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.personal_switch_no_disturbing).getVisibility());
    }

    @Test
    public void profileRowsWaitForTheProfile() {
        signIn("13800000001");
        String bob = user("Bob", "男");
        // The profile request fails, so the screen never gets Bob's data. Clicking the blacklist
        // and remark rows must then open no dialog and start no activity.
        BackendServer.fail("/user/queryUserInfoByID", true);
        PersonalActivity profile = open(PersonalActivity.class, "id", bob);
        settle();
        click(profile.findViewById(R.id.ll_personal_blacklist));
        click(profile.findViewById(R.id.ll_personal_remake));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(profile).getNextStartedActivityForResult());
    }

    @Test
    public void profileWithOnlyCommasForHobbiesShowsNone() throws Exception {
        signIn("13800000001");
        // A hobby string of only a comma splits into no hobbies, and the flow layout shows (无)
        // instead of an empty area.
        String bob = post(HOST + "/user/createIdByMac", "mac", "Bob", "name", "Bob", "gender", "男", "hobby", ",")
                .getJSONObject("data").getLong("user_id") + "";
        PersonalActivity profile = open(PersonalActivity.class, "id", bob);
        waitUntil("the profile", () -> textOf(profile.findViewById(R.id.tv_personal_name)).contains("Bob"));
        assertEquals("(无)", textOf(profile.findViewById(R.id.like_flowlayout)).trim());
    }

    @Test
    public void profileBlacklistsAndTakesBack() {
        String me = signIn("13800000001");
        String bob = user("Bob", "男");
        PersonalActivity profile = open(PersonalActivity.class, "id", bob);
        waitUntil("the profile", () -> textOf(profile.findViewById(R.id.tv_personal_name)).contains("Bob"));
        click(profile.findViewById(R.id.ll_personal_blacklist));
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认将Bob拉黑吗？"));
        confirm();
        // The blacklist change reaches IMService asynchronously, so the test waits for it. After
        // that, a message Bob sends never lands in my conversation with him.
        waitUntil("Bob blacklisted", () -> IMService.getBlackList(me).contains(bob));
        ConversationListTest.say(bob, me, "hi");
        assertTrue(IMService.getMessages(me, "c2c_" + bob).isEmpty());

        // The same row now shows the un-blacklist prompt, so the row toggles according to Bob's
        // current state.
        click(profile.findViewById(R.id.ll_personal_blacklist));
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认取消对Bob的拉黑吗？"));
        confirm();
        waitUntil("Bob back", () -> !IMService.getBlackList(me).contains(bob));
    }

    @Test
    public void profileSendMessageAddsTheFriendAndOpensTheChat() {
        String me = signIn("13800000001");
        String bob = user("Bob", "男");
        PersonalActivity profile = open(PersonalActivity.class, "id", bob);
        waitUntil("the profile", () -> textOf(profile.findViewById(R.id.tv_personal_name)).contains("Bob"));
        click(profile.findViewById(R.id.tv_personal_send_msg));
        Intent chat = nextStarted();
        assertEquals(ChatScreenActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("id"));
        assertEquals("Bob", chat.getStringExtra("name"));
        // The chat opens at once, while the two-way friendship is created asynchronously, so both
        // friend lists are polled.
        waitUntil("the friendship", () -> IMService.getFriends(me).contains(bob) && IMService.getFriends(bob).contains(me));
    }

    @Test
    public void profileRemarkCopyIdAndNoDisturb() {
        String me = signIn("13800000001");
        String bob = user("Bob", "男");
        post(HOST + "/yunxin/user/addFriend", "cus_id", bob, "friend_id", me);
        PersonalActivity profile = open(PersonalActivity.class, "id", bob);
        waitUntil("the profile", () -> textOf(profile.findViewById(R.id.tv_personal_name)).contains("Bob"));

        click(profile.findViewById(R.id.ll_personal_remake));
        // Robolectric records started activities without launching them. The test therefore builds
        // NickNameActivity from the recorded intent and later passes its result back with
        // receiveResult.
        Intent remark = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(NickNameActivity.class.getName(), remark.getComponent().getClassName());
        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, remark).setup().get();
        ((EditText) nick.findViewById(R.id.ed_nickname)).setText("老张");
        // The counter shows characters typed out of 30; 老张 is two characters, so it reads 2/30.
        assertEquals("2/30", textOf(nick.findViewById(R.id.tv_nickname_number)).trim());
        click(nick.findViewById(R.id.button_nickname_save));
        waitUntil("the remark saved", nick::isFinishing);
        assertEquals("老张", IMService.getFriendRemark(me, bob));
        shadowOf(profile).receiveResult(remark, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
        // After the result comes back, the profile name shows the remark instead of Bob's own
        // name.
        assertEquals("老张", textOf(profile.findViewById(R.id.tv_personal_name)).trim());

        click(profile.findViewById(R.id.iv_personal_copy));
        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(bob, clipboard.getText().toString());
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("复制成功"));

        Switch noDisturb = profile.findViewById(R.id.personal_switch_no_disturbing);
        // The switch is marked pressed before it is clicked, as it would be under a finger.
        noDisturb.setPressed(true);
        click(noDisturb);
        waitUntil("no-disturb on", () -> "设置了消息免打扰".equals(toast()));
        assertEquals(2, IMService.getC2CReceiveOpt(me, bob));
        click(noDisturb);
        waitUntil("no-disturb off", () -> "取消消息免打扰".equals(toast()));
        assertEquals(0, IMService.getC2CReceiveOpt(me, bob));
    }

    @Test
    public void searchFindsUsersByNameOrIdAndOpensOne() {
        signIn("13800000001");
        String bob = user("Bob", "男");
        SearchFriendActivity search = open(SearchFriendActivity.class);
        EditText box = search.findViewById(R.id.ed_search_friend);
        RecyclerView results = search.findViewById(R.id.xr_join_group);
        box.setText("Nobody");
        // Each keystroke is mirrored into the search row's label before any search runs.
        assertEquals("Nobody", textOf(search.findViewById(R.id.tv_search_friend)).trim());
        click(search.findViewById(R.id.rl_search_friend));
        waitUntil("nothing found", () -> "没有找到该用户".equals(toast()));

        box.setText(bob);
        assertEquals(bob, textOf(search.findViewById(R.id.tv_search_friend)).trim());
        // The keyboard search action starts the same search as clicking the row.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitUntil("Bob found", () -> row(results, 0).contains("Bob"));
        assertEquals(View.VISIBLE, results.getVisibility());
        // Adapter position 1 is the first result, row 0, one position behind the refresh row.
        results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_address_book).performClick();
        Intent profile = nextStarted();
        assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getStringExtra("id"));
    }

    @Test
    public void searchLoadsPageAfterPageAndAsksAgainForAPageThatFailed() {
        signIn("13800000001");
        // There are 21 matching users, so pages of ten come back with 10, 10 and 1 users.
        for (int i = 0; i < 21; i++) {
            user("Bob" + i, "男");
        }
        SearchFriendActivity search = open(SearchFriendActivity.class);
        RecyclerView results = search.findViewById(R.id.xr_join_group);
        ((EditText) search.findViewById(R.id.ed_search_friend)).setText("Bob");
        click(search.findViewById(R.id.rl_search_friend));
        waitUntil("page 1", () -> rows(results) == 10);
        // Reaching row 9, the last row of page 1, loads page 2.
        scrollTo(results, 9);
        waitUntil("page 2", () -> rows(results) == 20);

        BackendServer.fail("/user/queryUser", true);
        scrollTo(results, 19);
        // The failed page-3 request leaves pagenum at 2, so reaching the end again asks for page 3
        // once more. The growing request count checked below shows that.
        assertEquals(2, (int) ReflectionHelpers.getField(search, "pagenum")); // page 3 is still to come
        long asked = BackendServer.requests();
        scrollTo(results, 19);
        assertTrue("page 3 asked again", BackendServer.requests() > asked);
    }

    @Test
    public void contactsListMeThenFriendsWithRemarksAndLongPressMutesAndDeletes() {
        String me = signIn("13800000001");
        String bob = user("Bob", "男");
        String carol = user("Carol", "女");
        // Both friendships and Bob's remark are set up through the backend before the contacts
        // screen loads.
        post(HOST + "/yunxin/user/addFriend", "cus_id", me, "friend_id", bob);
        post(HOST + "/yunxin/user/addFriend", "cus_id", me, "friend_id", carol);
        post(HOST + "/tencent/user/updateFriendMemo", "cus_id", me, "friend_id", bob, "memo", "老张");
        AddressBookActivity contacts = open(AddressBookActivity.class);
        RecyclerView list = contacts.findViewById(R.id.xr_address_book);
        waitUntil("the contacts", () -> row(list, 2).contains("Carol"));
        // Row 0 is always me, labelled 我 with my id. Friends follow, with a remark shown above the
        // real name in parentheses, and the last row also carries the friend count.
        assertTrue(row(list, 0), row(list, 0).contains("我") && row(list, 0).contains(me));
        assertTrue(row(list, 1), row(list, 1).contains("老张\n(Bob)"));
        assertTrue(row(list, 2), row(list, 2).contains("2个朋友及联系人"));
        EditText search = contacts.findViewById(R.id.edit_search_address_book);
        // Filtering by Car leaves me and Carol, so there are two rows and the count reads 1.
        search.setText("Car");
        waitUntil("Carol alone", () -> row(list, 1).contains("Carol"));
        assertEquals(2, rows(list));
        assertTrue(row(list, 1), row(list, 1).contains("1个朋友及联系人"));
        search.setText("");
        waitUntil("all again", () -> row(list, 2).contains("2个朋友及联系人"));

        // Counting the refresh row, adapter position 2 is row 1, which is Bob, and adapter
        // position 3 is Carol.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_address_book).performClick();
        assertEquals(bob, nextStarted().getStringExtra("id"));

        View bobRow = list.findViewHolderForAdapterPosition(2).itemView;
        bobRow.findViewById(R.id.rl_address_book).performLongClick();
        click(popupItem(R.id.tv_chat_disturbing));
        waitUntil("Bob muted", () -> list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.iv_address_book_disturbing).getVisibility() == View.VISIBLE);
        assertEquals(2, IMService.getC2CReceiveOpt(me, bob));

        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rl_address_book).performLongClick();
        click(popupItem(R.id.tv_chat_del));
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否删除好友？"));
        confirm();
        waitUntil("Carol deleted", () -> row(list, 1).contains("1个朋友及联系人"));
        // Deleting a friend removes the link on both sides.
        assertFalse(IMService.getFriends(me).contains(carol));
        assertFalse(IMService.getFriends(carol).contains(me));
    }
}
