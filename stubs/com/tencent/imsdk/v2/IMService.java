// Stand-in for the Tencent IM cloud service, which the IM SDK's native core talks to: the service's state
// for this JVM, kept in memory. The public static methods are the server side (the backend replacement and
// tests call them); the V2TIM managers read and change the same state for the user the app logged in.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IM service's users, friends, blacklists, groups and per-user conversations. A message is stored as one
 * copy per user: in c2c the sender's copy has {@code isSelf()} true and {@code getUserID()} = the peer. Events
 * for the logged-in user (the one {@link V2TIMManager#login} set) run on the main looper. Face and sound URLs
 * are bare file names: the app puts its image and voice hosts in front of them.
 */
public final class IMService {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_GROUP_MEMBER = 10007;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    /** The sender of group tips. */
    static final String TIPS_SENDER = "@TIM#SYSTEM";

    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, Group> groups = new HashMap<>();
    private static final Map<String, List<V2TIMMessage>> copies = new HashMap<>();
    private static final List<V2TIMAdvancedMsgListener> msgListeners = new ArrayList<>();
    private static V2TIMConversationListener conversationListener;
    private static V2TIMGroupListener groupListener;
    private static String loginUser;
    private static long lastSeq;

    static final class User {
        final String id;
        String nickName = "";
        String faceURL = "";
        final Map<String, String> friends = new LinkedHashMap<>(); // friend -> remark
        final Set<String> blackList = new LinkedHashSet<>();
        final Map<String, Conv> convs = new LinkedHashMap<>();
        final Map<String, Integer> c2cOpt = new HashMap<>();
        final Map<String, Integer> groupOpt = new HashMap<>();

        User(String id) {
            this.id = id;
        }
    }

    static final class Group {
        final String id;
        String name = "";
        String faceURL = "";
        String introduction = "";
        String notification = "";
        String owner;
        final Map<String, Member> members = new LinkedHashMap<>(); // in join order

        Group(String id) {
            this.id = id;
        }
    }

    static final class Member {
        int role;
        String nameCard = "";

        Member(int role) {
            this.role = role;
        }
    }

    static final class Conv {
        final String id;
        final List<V2TIMMessage> messages = new ArrayList<>();
        int unread;

        Conv(String id) {
            this.id = id;
        }
    }

    private IMService() {
    }

    // ------------------------------------------------------------------ server side

    /** Clears all state, the login and the app's listeners. */
    public static synchronized void reset() {
        users.clear();
        groups.clear();
        copies.clear();
        msgListeners.clear();
        conversationListener = null;
        groupListener = null;
        loginUser = null;
        lastSeq = 0;
    }

    /** The user the app logged in, or null. */
    public static synchronized String getLoginUser() {
        return loginUser;
    }

    /** Sets a user's nickname and face URL (an image file name); a null keeps the value. */
    public static synchronized void setProfile(String userID, String nickName, String faceURL) {
        if (empty(userID)) return;
        User u = user(userID);
        if (nickName != null) u.nickName = nickName;
        if (faceURL != null) u.faceURL = faceURL;
    }

    /** Sends a text from one user to another; returns the sender's copy, or null if the receiver blacklisted the sender. */
    public static synchronized V2TIMMessage sendC2CText(String from, String to, String text) {
        return sendC2C(from, to, textMessage(text));
    }

    /** Sends a voice (a file name under /voice/) from one user to another; as sendC2CText. getDuration() gives milliseconds. */
    public static synchronized V2TIMMessage sendC2CSound(String from, String to, String url, int durationSeconds) {
        return sendC2C(from, to, soundMessage(url, durationSeconds));
    }

    /** Sends a custom message (the app shows it as the time line) from one user to another; as sendC2CText. */
    public static synchronized V2TIMMessage sendC2CCustom(String from, String to, String data) {
        return sendC2C(from, to, customMessage(data));
    }

    /** Sends a text to every member of a group; returns the sender's copy, or null for an unknown group. */
    public static synchronized V2TIMMessage sendGroupText(String from, String groupID, String text) {
        return sendGroup(from, groupID, textMessage(text));
    }

    /** Sends a voice (a file name under /voice/) to a group; as sendGroupText. */
    public static synchronized V2TIMMessage sendGroupSound(String from, String groupID, String url, int durationSeconds) {
        return sendGroup(from, groupID, soundMessage(url, durationSeconds));
    }

    /** Sends a custom message (the time line) to a group; as sendGroupText. */
    public static synchronized V2TIMMessage sendGroupCustom(String from, String groupID, String data) {
        return sendGroup(from, groupID, customMessage(data));
    }

    /** Sends a bare group tip (V2TIMGroupTipsElem type JOIN, INVITE, QUIT, KICKED) to every member; the member changes below send their own. */
    public static synchronized V2TIMMessage sendGroupTips(String groupID, int type, String opUser, List<String> members) {
        Group g = groups.get(groupID);
        return g == null ? null : sendTips(g, type, opUser, members, new ArrayList<V2TIMGroupChangeInfo>());
    }

    /** Marks a message revoked (status 6) in every copy and tells the logged-in user if it is not the sender; false if unknown. */
    public static synchronized boolean revokeMessage(String msgID) {
        List<V2TIMMessage> list = copies.get(msgID);
        if (list == null) return false;
        for (final V2TIMMessage m : list) {
            m.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
            User owner = users.get(m.owner);
            Conv c = owner == null ? null : owner.convs.get(m.conversationID());
            if (c == null || !owner.id.equals(loginUser)) continue;
            if (!m.self) {
                final String id = msgID;
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (V2TIMAdvancedMsgListener l : msgListeners()) {
                            l.onRecvMessageRevoked(id);
                        }
                    }
                });
            }
            changed(owner, c, false, false, null);
        }
        return true;
    }

    /** Creates a group owned by owner with the other members invited (an invite tip); false if the ID is taken or empty. */
    public static synchronized boolean createGroup(String groupID, String owner, String name, String faceURL,
                                                   String introduction, List<String> members) {
        if (empty(groupID) || empty(owner) || groups.containsKey(groupID)) return false;
        Group g = new Group(groupID);
        if (name != null) g.name = name;
        if (faceURL != null) g.faceURL = faceURL;
        if (introduction != null) g.introduction = introduction;
        g.owner = owner;
        user(owner);
        g.members.put(owner, new Member(V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER));
        groups.put(groupID, g);
        if (members != null) invite(g, owner, members);
        return true;
    }

    /** Adds members invited by opUser (an invite tip, onMemberInvited); false if the group is unknown or none is new. */
    public static synchronized boolean addGroupMembers(String groupID, String opUser, List<String> members) {
        Group g = groups.get(groupID);
        return g != null && members != null && invite(g, opUser, members);
    }

    /** Adds a user who joined by themselves (a join tip, onMemberEnter); false if unknown group or already a member. */
    public static synchronized boolean joinGroup(String groupID, String userID) {
        Group g = groups.get(groupID);
        if (g == null || empty(userID) || g.members.containsKey(userID)) return false;
        user(userID);
        g.members.put(userID, new Member(V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER));
        final List<String> joined = list(userID);
        sendTips(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_JOIN, userID, joined, new ArrayList<V2TIMGroupChangeInfo>());
        if (g.members.containsKey(loginUser)) {
            final String gid = g.id;
            final List<V2TIMGroupMemberInfo> infos = memberInfos(g, joined, loginUser);
            post(new Runnable() {
                @Override
                public void run() {
                    V2TIMGroupListener l = groupListener();
                    if (l != null) l.onMemberEnter(gid, infos);
                }
            });
        }
        return true;
    }

    /** Removes members (not the owner) kicked by opUser: a kick tip to the rest, onMemberKicked at the logged-in user if it was a member. */
    public static synchronized boolean removeGroupMembers(String groupID, String opUser, List<String> members) {
        Group g = groups.get(groupID);
        if (g == null || members == null) return false;
        List<String> kicked = new ArrayList<>();
        for (String id : members) {
            if (g.members.containsKey(id) && !id.equals(g.owner) && !kicked.contains(id)) kicked.add(id);
        }
        if (kicked.isEmpty()) return false;
        boolean loginWasMember = g.members.containsKey(loginUser);
        final List<V2TIMGroupMemberInfo> infos = memberInfos(g, kicked, loginUser);
        final V2TIMGroupMemberInfo op = memberInfo(g, opUser, loginUser);
        for (String id : kicked) {
            g.members.remove(id);
        }
        sendTips(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_KICKED, opUser, kicked, new ArrayList<V2TIMGroupChangeInfo>());
        if (loginWasMember) {
            final String gid = g.id;
            post(new Runnable() {
                @Override
                public void run() {
                    V2TIMGroupListener l = groupListener();
                    if (l != null) l.onMemberKicked(gid, op, infos);
                }
            });
        }
        return true;
    }

    /** Removes a member who left (a quit tip to the rest); false for the owner, a non-member or an unknown group. */
    public static synchronized boolean quitGroup(String groupID, String userID) {
        Group g = groups.get(groupID);
        if (g == null || !g.members.containsKey(userID) || userID.equals(g.owner)) return false;
        g.members.remove(userID);
        sendTips(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_QUIT, userID, list(userID), new ArrayList<V2TIMGroupChangeInfo>());
        return true;
    }

    /** Removes a group (conversations stay) and fires onGroupDismissed at the logged-in user if it was a member. */
    public static synchronized boolean dismissGroup(String groupID, String opUser) {
        final Group g = groups.remove(groupID);
        if (g == null) return false;
        if (g.members.containsKey(loginUser)) {
            final V2TIMGroupMemberInfo op = memberInfo(g, opUser, loginUser);
            post(new Runnable() {
                @Override
                public void run() {
                    V2TIMGroupListener l = groupListener();
                    if (l != null) l.onGroupDismissed(g.id, op);
                }
            });
        }
        return true;
    }

    /** Makes a member the owner (the old owner becomes a member) with an owner-change tip; false if not a member. */
    public static synchronized boolean setGroupOwner(String groupID, String newOwner) {
        Group g = groups.get(groupID);
        if (g == null || !g.members.containsKey(newOwner) || newOwner.equals(g.owner)) return false;
        String old = g.owner;
        Member m = g.members.get(old);
        if (m != null) m.role = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;
        g.members.get(newOwner).role = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER;
        g.owner = newOwner;
        List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
        changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_OWNER, newOwner));
        sendTips(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_GROUP_INFO_CHANGE, old, list(newOwner), changes);
        return true;
    }

    /** Changes a group's name, face URL, introduction and notice (a null keeps it) with an info-change tip; false if unknown. */
    public static synchronized boolean setGroupInfo(String groupID, String name, String faceURL, String introduction,
                                                    String notification) {
        Group g = groups.get(groupID);
        if (g == null) return false;
        List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
        if (name != null && !name.equals(g.name)) {
            g.name = name;
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_NAME, name));
        }
        if (introduction != null && !introduction.equals(g.introduction)) {
            g.introduction = introduction;
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_INTRODUCTION, introduction));
        }
        if (notification != null && !notification.equals(g.notification)) {
            g.notification = notification;
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_NOTIFICATION, notification));
        }
        if (faceURL != null && !faceURL.equals(g.faceURL)) {
            g.faceURL = faceURL;
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_FACE_URL, faceURL));
        }
        if (!changes.isEmpty()) {
            sendTips(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_GROUP_INFO_CHANGE, g.owner, new ArrayList<String>(), changes);
        }
        return true;
    }

    /** Sets a member's name card in a group; false if not a member. */
    public static synchronized boolean setNameCard(String groupID, String userID, String card) {
        Group g = groups.get(groupID);
        Member m = g == null ? null : g.members.get(userID);
        if (m == null) return false;
        m.nameCard = card == null ? "" : card;
        return true;
    }

    /** The member IDs of a group in join order (empty for an unknown group). */
    public static synchronized List<String> getGroupMembers(String groupID) {
        Group g = groups.get(groupID);
        return g == null ? new ArrayList<String>() : new ArrayList<>(g.members.keySet());
    }

    /** The owner of a group, or null for an unknown group. */
    public static synchronized String getGroupOwner(String groupID) {
        Group g = groups.get(groupID);
        return g == null ? null : g.owner;
    }

    /** The name of a group, or null for an unknown group. */
    public static synchronized String getGroupName(String groupID) {
        Group g = groups.get(groupID);
        return g == null ? null : g.name;
    }

    /** The face URL of a group, or null for an unknown group. */
    public static synchronized String getGroupFaceURL(String groupID) {
        Group g = groups.get(groupID);
        return g == null ? null : g.faceURL;
    }

    /** The introduction of a group, or null for an unknown group. */
    public static synchronized String getGroupIntroduction(String groupID) {
        Group g = groups.get(groupID);
        return g == null ? null : g.introduction;
    }

    /** The notice of a group, or null for an unknown group. */
    public static synchronized String getGroupNotification(String groupID) {
        Group g = groups.get(groupID);
        return g == null ? null : g.notification;
    }

    /** A member's name card ("" if none), or null if not a member. */
    public static synchronized String getNameCard(String groupID, String userID) {
        Group g = groups.get(groupID);
        Member m = g == null ? null : g.members.get(userID);
        return m == null ? null : m.nameCard;
    }

    /** The IDs of the groups a user is a member of. */
    public static synchronized List<String> getUserGroups(String userID) {
        List<String> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(userID)) list.add(g.id);
        }
        return list;
    }

    /** Makes two users friends both ways (a remark already set stays). */
    public static synchronized void addFriend(String a, String b) {
        if (empty(a) || empty(b)) return;
        if (!user(a).friends.containsKey(b)) user(a).friends.put(b, "");
        if (!user(b).friends.containsKey(a)) user(b).friends.put(a, "");
    }

    /** Ends a friendship both ways. */
    public static synchronized void deleteFriend(String a, String b) {
        if (users.containsKey(a)) users.get(a).friends.remove(b);
        if (users.containsKey(b)) users.get(b).friends.remove(a);
    }

    /** Sets the remark owner gives a friend (the conversation's show name); false if they are not friends. */
    public static synchronized boolean setFriendRemark(String owner, String friend, String remark) {
        User u = users.get(owner);
        if (u == null || !u.friends.containsKey(friend)) return false;
        u.friends.put(friend, remark == null ? "" : remark);
        Conv c = u.convs.get("c2c_" + friend);
        if (c != null) changed(u, c, false, false, null);
        return true;
    }

    /** The friends of a user. */
    public static synchronized List<String> getFriends(String userID) {
        User u = users.get(userID);
        return u == null ? new ArrayList<String>() : new ArrayList<>(u.friends.keySet());
    }

    /** The remark owner gives a friend ("" if none), or null if they are not friends. */
    public static synchronized String getFriendRemark(String owner, String friend) {
        User u = users.get(owner);
        return u == null ? null : u.friends.get(friend);
    }

    /** Puts a user on owner's blacklist: that user's c2c messages no longer reach owner. */
    public static synchronized void addToBlackList(String owner, String userID) {
        if (!empty(owner) && !empty(userID)) user(owner).blackList.add(userID);
    }

    /** Takes a user off owner's blacklist. */
    public static synchronized void removeFromBlackList(String owner, String userID) {
        if (users.containsKey(owner)) users.get(owner).blackList.remove(userID);
    }

    /** The users on owner's blacklist. */
    public static synchronized List<String> getBlackList(String owner) {
        User u = users.get(owner);
        return u == null ? new ArrayList<String>() : new ArrayList<>(u.blackList);
    }

    /** Sets how owner receives a peer's c2c messages (V2TIMMessage.V2TIM_RECEIVE_MESSAGE, ..._NOT_NOTIFY_MESSAGE). */
    public static synchronized void setC2CReceiveOpt(String owner, String peer, int opt) {
        setOpt(user(owner), user(owner).c2cOpt, peer, "c2c_" + peer, opt);
    }

    /** Sets how owner receives a group's messages (V2TIMMessage.V2TIM_RECEIVE_MESSAGE, ..._NOT_NOTIFY_MESSAGE). */
    public static synchronized void setGroupReceiveOpt(String owner, String groupID, int opt) {
        setOpt(user(owner), user(owner).groupOpt, groupID, "group_" + groupID, opt);
    }

    /** How owner receives a peer's c2c messages (0 unless set). */
    public static synchronized int getC2CReceiveOpt(String owner, String peer) {
        User u = users.get(owner);
        return u == null || !u.c2cOpt.containsKey(peer) ? V2TIMMessage.V2TIM_RECEIVE_MESSAGE : u.c2cOpt.get(peer);
    }

    /** How owner receives a group's messages (0 unless set). */
    public static synchronized int getGroupReceiveOpt(String owner, String groupID) {
        User u = users.get(owner);
        return u == null || !u.groupOpt.containsKey(groupID) ? V2TIMMessage.V2TIM_RECEIVE_MESSAGE : u.groupOpt.get(groupID);
    }

    /** A user's copies of the messages in a conversation ("c2c_<peer>" / "group_<id>"), oldest first. */
    public static synchronized List<V2TIMMessage> getMessages(String userID, String conversationID) {
        User u = users.get(userID);
        Conv c = u == null ? null : u.convs.get(conversationID);
        return c == null ? new ArrayList<V2TIMMessage>() : new ArrayList<>(c.messages);
    }

    /** A user's unread count in a conversation ("c2c_<peer>" / "group_<id>"). */
    public static synchronized int getUnreadCount(String userID, String conversationID) {
        User u = users.get(userID);
        Conv c = u == null ? null : u.convs.get(conversationID);
        return c == null ? 0 : c.unread;
    }

    // ------------------------------------------------------------------ state and delivery (callers hold the lock)

    static User user(String id) {
        User u = users.get(id);
        if (u == null) {
            u = new User(id);
            users.put(id, u);
        }
        return u;
    }

    static User findUser(String id) {
        return users.get(id);
    }

    static Group group(String id) {
        return groups.get(id);
    }

    /** The logged-in user, or null. */
    static User me() {
        return loginUser == null ? null : user(loginUser);
    }

    /** The logged-in user; null, after telling the callback so, when nobody is logged in. */
    static User me(V2TIMCallback cb) {
        User me = me();
        if (me == null) fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
        return me;
    }

    static User me(V2TIMValueCallback<?> cb) {
        User me = me();
        if (me == null) fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
        return me;
    }

    static void login(String userID) {
        user(userID);
        loginUser = userID;
    }

    static void logout() {
        loginUser = null;
    }

    static void addMsgListener(V2TIMAdvancedMsgListener l) {
        if (l != null && !msgListeners.contains(l)) msgListeners.add(l);
    }

    static void removeMsgListener(V2TIMAdvancedMsgListener l) {
        msgListeners.remove(l);
    }

    static void setConversationListener(V2TIMConversationListener l) {
        conversationListener = l;
    }

    static void setGroupListener(V2TIMGroupListener l) {
        groupListener = l;
    }

    private static synchronized List<V2TIMAdvancedMsgListener> msgListeners() {
        return new ArrayList<>(msgListeners);
    }

    private static synchronized V2TIMConversationListener conversationListener() {
        return conversationListener;
    }

    private static synchronized V2TIMGroupListener groupListener() {
        return groupListener;
    }

    private static V2TIMMessage textMessage(String text) {
        V2TIMMessage m = new V2TIMMessage(V2TIMElem.V2TIM_ELEM_TYPE_TEXT);
        m.textElem = new V2TIMTextElem(text);
        return m;
    }

    private static V2TIMMessage soundMessage(String url, int durationSeconds) {
        V2TIMMessage m = new V2TIMMessage(V2TIMElem.V2TIM_ELEM_TYPE_SOUND);
        m.soundElem = new V2TIMSoundElem(url, durationSeconds * 1000);
        return m;
    }

    private static V2TIMMessage customMessage(String data) {
        V2TIMMessage m = new V2TIMMessage(V2TIMElem.V2TIM_ELEM_TYPE_CUSTOM);
        m.customElem = new V2TIMCustomElem(data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8));
        return m;
    }

    /** Gives a new message its ID, order, time and the sender's profile. */
    static void stamp(V2TIMMessage m, String sender) {
        m.seq = ++lastSeq;
        m.msgID = "msg-" + m.seq;
        m.timestamp = System.currentTimeMillis() / 1000;
        m.sender = sender;
        User u = users.get(sender);
        if (u != null) {
            m.nickName = u.nickName;
            m.faceUrl = u.faceURL;
        }
    }

    private static V2TIMMessage sendC2C(String from, String to, V2TIMMessage m) {
        if (empty(from) || empty(to) || user(to).blackList.contains(from)) return null;
        stamp(m, from);
        V2TIMMessage own = m.copy();
        own.userID = to;
        own.self = true;
        store(user(from), own, true);
        if (!from.equals(to)) {
            V2TIMMessage theirs = m.copy();
            theirs.userID = from;
            store(user(to), theirs, true);
        }
        return own;
    }

    private static V2TIMMessage sendGroup(String from, String groupID, V2TIMMessage m) {
        Group g = groups.get(groupID);
        if (g == null || empty(from)) return null;
        stamp(m, from);
        m.groupID = groupID;
        Member sender = g.members.get(from);
        if (sender != null) m.nameCard = sender.nameCard;
        V2TIMMessage result = m;
        for (String id : g.members.keySet()) {
            V2TIMMessage c = m.copy();
            c.self = id.equals(from);
            store(user(id), c, true);
            if (c.self) result = c;
        }
        return result;
    }

    private static V2TIMMessage sendTips(Group g, int type, String opUser, List<String> members,
                                         List<V2TIMGroupChangeInfo> changes) {
        V2TIMMessage m = new V2TIMMessage(V2TIMElem.V2TIM_ELEM_TYPE_GROUP_TIPS);
        stamp(m, TIPS_SENDER);
        m.groupID = g.id;
        List<String> ids = members == null ? new ArrayList<String>() : members;
        m.groupTipsElem = new V2TIMGroupTipsElem(type, memberInfo(g, opUser, null), memberInfos(g, ids, null), changes);
        for (String id : g.members.keySet()) {
            V2TIMMessage c = m.copy();
            c.groupTipsElem = new V2TIMGroupTipsElem(type, memberInfo(g, opUser, id), memberInfos(g, ids, id), changes);
            store(user(id), c, true);
        }
        return m;
    }

    /** Invites the members not yet in the group; false if none is new. */
    private static boolean invite(Group g, String opUser, List<String> members) {
        final List<String> added = new ArrayList<>();
        for (String id : members) {
            if (!empty(id) && !g.members.containsKey(id) && !added.contains(id)) {
                user(id);
                g.members.put(id, new Member(V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER));
                added.add(id);
            }
        }
        if (added.isEmpty()) return false;
        sendTips(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_INVITE, opUser, added, new ArrayList<V2TIMGroupChangeInfo>());
        if (g.members.containsKey(loginUser)) {
            final String gid = g.id;
            final V2TIMGroupMemberInfo op = memberInfo(g, opUser, loginUser);
            final List<V2TIMGroupMemberInfo> infos = memberInfos(g, added, loginUser);
            post(new Runnable() {
                @Override
                public void run() {
                    V2TIMGroupListener l = groupListener();
                    if (l != null) l.onMemberInvited(gid, op, infos);
                }
            });
        }
        return true;
    }

    /**
     * Stores a user's copy. A live one reaches onRecvNewMessage and counts as unread, unless it is the user's own,
     * a tip, or a custom message (the app draws those as its time line, not as a message).
     */
    static void store(User u, V2TIMMessage m, boolean live) {
        m.owner = u.id;
        String convID = m.conversationID();
        Conv c = u.convs.get(convID);
        boolean isNew = c == null;
        if (isNew) {
            c = new Conv(convID);
            u.convs.put(convID, c);
        }
        c.messages.add(m);
        List<V2TIMMessage> list = copies.get(m.msgID);
        if (list == null) {
            list = new ArrayList<>();
            copies.put(m.msgID, list);
        }
        list.add(m);
        boolean counted = live && !m.self
                && (m.elemType == V2TIMElem.V2TIM_ELEM_TYPE_TEXT || m.elemType == V2TIMElem.V2TIM_ELEM_TYPE_SOUND);
        if (counted) c.unread++;
        changed(u, c, isNew, counted, live ? m : null);
    }

    /** Tells the app's listeners, on the main looper, of a change in the logged-in user's conversation (c may be null). */
    static void changed(User u, Conv c, final boolean isNew, final boolean unreadChanged, final V2TIMMessage received) {
        if (!u.id.equals(loginUser)) return;
        final List<V2TIMConversation> list = new ArrayList<>();
        if (c != null) list.add(conversation(u, c));
        final long total = totalUnread(u);
        post(new Runnable() {
            @Override
            public void run() {
                if (received != null) {
                    for (V2TIMAdvancedMsgListener l : msgListeners()) {
                        l.onRecvNewMessage(received);
                    }
                }
                V2TIMConversationListener l = conversationListener();
                if (l == null) return;
                if (!list.isEmpty()) {
                    if (isNew) {
                        l.onNewConversation(list);
                    } else {
                        l.onConversationChanged(list);
                    }
                }
                if (unreadChanged) l.onTotalUnreadMessageCountChanged(total);
            }
        });
    }

    static void setOpt(User u, Map<String, Integer> opts, String key, String convID, int opt) {
        Integer old = opts.put(key, opt);
        Conv c = u.convs.get(convID);
        if (c != null && (old == null ? 0 : old) != opt) changed(u, c, false, false, null);
    }

    static long totalUnread(User u) {
        long n = 0;
        for (Conv c : u.convs.values()) {
            n += c.unread;
        }
        return n;
    }

    /** A snapshot of a user's conversation as the V2TIM API shows it. */
    static V2TIMConversation conversation(User u, Conv c) {
        V2TIMConversation v = new V2TIMConversation();
        if (c.id.startsWith("c2c_")) {
            String peer = c.id.substring(4);
            User p = users.get(peer);
            String remark = u.friends.get(peer);
            v.type = V2TIMConversation.V2TIM_C2C;
            v.userID = peer;
            v.showName = !empty(remark) ? remark : p != null && !empty(p.nickName) ? p.nickName : peer;
            v.faceUrl = p == null ? "" : p.faceURL;
            v.recvOpt = u.c2cOpt.containsKey(peer) ? u.c2cOpt.get(peer) : V2TIMMessage.V2TIM_RECEIVE_MESSAGE;
        } else {
            String gid = c.id.substring(6);
            Group g = groups.get(gid);
            v.type = V2TIMConversation.V2TIM_GROUP;
            v.groupID = gid;
            v.showName = g != null && !empty(g.name) ? g.name : gid;
            v.faceUrl = g == null ? "" : g.faceURL;
            v.recvOpt = u.groupOpt.containsKey(gid) ? u.groupOpt.get(gid) : V2TIMMessage.V2TIM_RECEIVE_MESSAGE;
        }
        v.unreadCount = c.unread;
        v.lastMessage = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
        return v;
    }

    /** A user's profile as the V2TIM API shows it. */
    static V2TIMUserFullInfo profile(String userID) {
        User p = users.get(userID);
        return new V2TIMUserFullInfo(p == null ? "" : p.nickName, p == null ? "" : p.faceURL);
    }

    /** A user as a group member, seen by viewer (whose friend remark it carries); null for a null user. */
    static V2TIMGroupMemberInfo memberInfo(Group g, String userID, String viewer) {
        if (userID == null) return null;
        V2TIMGroupMemberInfo info = new V2TIMGroupMemberInfo();
        fill(info, g, userID, viewer);
        return info;
    }

    static void fill(V2TIMGroupMemberInfo info, Group g, String userID, String viewer) {
        User p = users.get(userID);
        User v = viewer == null ? null : users.get(viewer);
        Member m = g.members.get(userID);
        String remark = v == null ? null : v.friends.get(userID);
        info.userID = userID;
        info.nickName = p == null ? "" : p.nickName;
        info.faceUrl = p == null ? "" : p.faceURL;
        info.nameCard = m == null ? "" : m.nameCard;
        info.friendRemark = remark == null ? "" : remark;
    }

    private static List<V2TIMGroupMemberInfo> memberInfos(Group g, List<String> ids, String viewer) {
        List<V2TIMGroupMemberInfo> list = new ArrayList<>();
        for (String id : ids) {
            list.add(memberInfo(g, id, viewer));
        }
        return list;
    }

    // ------------------------------------------------------------------ main looper

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void succeed(final V2TIMCallback cb) {
        if (cb == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    static <T> void succeed(final V2TIMValueCallback<T> cb, final T value) {
        if (cb == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(value);
            }
        });
    }

    static void fail(final V2TIMCallback cb, final int code, final String desc) {
        if (cb == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                cb.onError(code, desc);
            }
        });
    }

    static void fail(final V2TIMValueCallback<?> cb, final int code, final String desc) {
        if (cb == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                cb.onError(code, desc);
            }
        });
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static List<String> list(String id) {
        List<String> l = new ArrayList<>();
        l.add(id);
        return l;
    }
}
