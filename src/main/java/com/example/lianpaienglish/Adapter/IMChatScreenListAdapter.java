/*
 * Shows a chat conversation of IM SDK messages in a RecyclerView, with one row layout for the
 * current user's own ordinary messages and another for everything else: peer messages, system
 * lines, group tips and custom timestamp rows. getItemViewType compares each sender ID with the
 * stored "cus_id" preference to choose the layout, onCreateViewHolder inflates it, and
 * onBindViewHolder fills the row and attaches its touch, click and long-click listeners. Taps and
 * long presses are not acted on here but forwarded through MyClickListener, together with the last
 * raw touch point that the touch listeners store in the shared x and y fields. A tap on a row's
 * background closes the keyboard through whichever chat activity instance is currently set, and
 * the whole message list is swapped through Updata.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cxd.chatview.moudle.ChatView;
import com.example.lianpaienglish.Activity.Group.GroupChatActivity;
import com.example.lianpaienglish.Activity.Home.ChatScreenActivity;
import com.example.lianpaienglish.Activity.My.MyProfileLookActivity;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.message.Message;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a private copy of the messages; view type 1 is bound as ChatScreenOne and view type
 * 2 as ChatScreenTwo.
 */
public class IMChatScreenListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 列表适配器
    private int x;
    /**
     * Together with x above, holds the raw screen position of the latest touch event on any
     * message bubble; every row's touch listener overwrites them and the long-click listeners read
     * them, so a long click reports where the finger rested on that bubble.
     */
    private int y;
    /**
     * Used as the Picasso context and to start the profile screen from an own avatar.
     */
    private Activity mActivity;
    /**
     * The adapter's own list; the constructor and Updata copy elements into it, so later changes
     * to a caller's list are not seen until Updata is called again.
     */
    private List<V2TIMMessage> lists = new ArrayList<>();
    /**
     * Receives long presses, voice playback requests, avatar long presses and avatar taps; only
     * the peer long-press path checks it for null, so the other paths need a non-null listener.
     */
    private IMChatScreenListAdapter.MyClickListener mListener;// 接口
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Copies the given messages into the adapter's own list instead of keeping the caller's
     * reference.
     */
    public IMChatScreenListAdapter(Activity mActivity, List<V2TIMMessage> lists, MyClickListener listener) {
        this.mActivity = mActivity;
        this.mListener = listener;
        if (this.lists != null) {
            this.lists.addAll(lists);
        }
    }

    /**
     * Replaces every message and rebinds all rows, which also reattaches each row's listeners with
     * its current position, since those listeners capture the position of the bind that created
     * them.
     */
    public void Updata(List<V2TIMMessage> l) {
        lists.clear();
        lists.addAll(l);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns 2 only for the current user's non-custom messages, so every
        // other message is inflated from the peer layout.
        if (viewType == 1) {
            return new ChatScreenOne(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_screen_one_item, null));
        } else {
            return new ChatScreenTwo(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_screen_two_item, null));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branches below set the visibility of each view they rely on because holders are
        // recycled; a row that last showed a centred system line would otherwise keep its avatar
        // and bubble hidden when reused for a normal message.
        if (holder instanceof ChatScreenOne) {
            // Messages from the "admin" account become a centred line that carries the message
            // text in the time view; a locally revoked message is shown the same way, with the
            // sender nickname followed by the revoke notice.
            if (lists.get(position).getMessage().getSenderUserID().equals("admin")) {
                ((ChatScreenOne) holder).tv_chat_you_name.setVisibility(View.GONE);
                ((ChatScreenOne) holder).iv_chat_screen_head.setVisibility(View.GONE);
                ((ChatScreenOne) holder).tv_send_time.setVisibility(View.VISIBLE);
                ((ChatScreenOne) holder).tv_chat_content.setVisibility(View.GONE);
                ((ChatScreenOne) holder).iv_chat_voice.setVisibility(View.GONE);
                ((ChatScreenOne) holder).tv_send_time.setText(lists.get(position).getTextElem().getText());
            } else if (lists.get(position).getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) {
                ((ChatScreenOne) holder).tv_chat_you_name.setVisibility(View.GONE);
                ((ChatScreenOne) holder).iv_chat_screen_head.setVisibility(View.GONE);
                ((ChatScreenOne) holder).tv_send_time.setVisibility(View.VISIBLE);
                ((ChatScreenOne) holder).tv_chat_content.setVisibility(View.GONE);
                ((ChatScreenOne) holder).iv_chat_voice.setVisibility(View.GONE);
                ((ChatScreenOne) holder).tv_send_time.setText(lists.get(position).getNickName() + "撤回一条消息");
            } else {
                // First bubble text: a voice message shows its duration in whole seconds followed
                // by a double quote, so 7500 ms gives 7" by integer division; the sound branch
                // further down replaces this with a padded version.
                if (lists.get(position).getElemType() == V2TIMElem.V2TIM_ELEM_TYPE_SOUND) {
                    ((ChatScreenOne) holder).tv_chat_content.setText(lists.get(position).getSoundElem().getDuration() / 1000 + "\"");
                } else {
                    // The text is set only when a text element exists, so other element types keep
                    // the recycled view's text until a later branch sets it.
                    if (lists.get(position).getTextElem() != null) {
                        ((ChatScreenOne) holder).tv_chat_content.setText(lists.get(position).getTextElem().getText());
                    }
                }
                // Only for a group message is a sender name shown above the bubble. The
                // group name card is preferred, and the nickname is used when the card is null or
                // empty.
                if (lists.get(position).getMessage().getMessageType() == Message.MESSAGE_TYPE_GROUP) {
                    ((ChatScreenOne) holder).tv_chat_you_name.setVisibility(View.VISIBLE);
                    if (lists.get(position).getNameCard() != null && !lists.get(position).getNameCard().isEmpty()) {
                        ((ChatScreenOne) holder).tv_chat_you_name.setText(lists.get(position).getNameCard());
                    } else {
                        ((ChatScreenOne) holder).tv_chat_you_name.setText(lists.get(position).getNickName());
                    }
                } else {
                    ((ChatScreenOne) holder).tv_chat_you_name.setVisibility(View.GONE);
                }

                // A non-empty face URL is appended to the image server path and loaded with a
                // circular crop; otherwise the fallback depends on the sender and the conversation
                // type.
                if (lists.get(position).getFaceUrl() != null && !lists.get(position).getFaceUrl().equals("")) {
                    Picasso.with(mActivity).load("https://test.example/img/" + lists.get(position).getFaceUrl()).transform(new CircleTransform()).into(((ChatScreenOne) holder).iv_chat_screen_head);
                } else {
                    // The "administrator" account, and messages that are neither group nor
                    // one-to-one, get an empty avatar, while group and one-to-one messages get the
                    // round default avatar scaled to fit the view.
                    if (lists.get(position).getMessage().getSenderUserID().equals("administrator")) {
                        ((ChatScreenOne) holder).iv_chat_screen_head.setImageBitmap(null);
                    } else if (lists.get(position).getMessage().getMessageType() == Message.MESSAGE_TYPE_GROUP) {
                        Picasso.with(mActivity).load(R.mipmap.default_avatar_icon).transform(new CircleTransform()).fit().into(((ChatScreenOne) holder).iv_chat_screen_head);
                    } else if (lists.get(position).getMessage().getMessageType() == Message.MESSAGE_TYPE_C2C) {
                        Picasso.with(mActivity).load(R.mipmap.default_avatar_icon).transform(new CircleTransform()).fit().into(((ChatScreenOne) holder).iv_chat_screen_head);
                    } else {
                        ((ChatScreenOne) holder).iv_chat_screen_head.setImageBitmap(null);
                    }

                }
                // Voice row: avatar, bubble and voice icon are shown, and the centred time line is
                // hidden.
                if (lists.get(position).getElemType() == V2TIMElem.V2TIM_ELEM_TYPE_SOUND) {
                    ((ChatScreenOne) holder).iv_chat_screen_head.setVisibility(View.VISIBLE);
                    ((ChatScreenOne) holder).tv_chat_content.setVisibility(View.VISIBLE);
                    ((ChatScreenOne) holder).tv_send_time.setVisibility(View.GONE);
                    ((ChatScreenOne) holder).iv_chat_voice.setVisibility(View.VISIBLE);

                    // The bubble is widened with leading spaces in proportion to the length, 0.4
                    // space per second truncated, and the break once i exceeds 24 caps it at 25
                    // spaces. For 10 s, (int)(10 * 0.4) = 4 spaces; for 100 s the loop bound is 40
                    // but it stops after 25.
                    int seconds = lists.get(position).getSoundElem().getDuration() / 1000;
                    String padding = "";
                    for (int i = 0; i < (int) (seconds * 0.4); i++) {
                        if (i > 24) {
                            break;
                        }
                        padding += " ";
                    }
                    ((ChatScreenOne) holder).tv_chat_content.setText(padding + lists.get(position).getSoundElem().getDuration() / 1000 + "\"");
                } else if (lists.get(position).getElemType() == V2TIMElem.V2TIM_ELEM_TYPE_GROUP_TIPS) {
                    ((ChatScreenOne) holder).tv_chat_you_name.setVisibility(View.GONE);
                    ((ChatScreenOne) holder).iv_chat_screen_head.setVisibility(View.GONE);
                    ((ChatScreenOne) holder).tv_send_time.setVisibility(View.VISIBLE);
                    ((ChatScreenOne) holder).tv_chat_content.setVisibility(View.GONE);
                    ((ChatScreenOne) holder).iv_chat_voice.setVisibility(View.GONE);

                    // Group tips are drawn as a centred line in the time view, and each tips type
                    // builds its own sentence; a type not matched below prints its number followed
                    // by "=type".
                    V2TIMGroupTipsElem groupTipsElem = lists.get(position).getGroupTipsElem();
                    // Type 0 leaves the centred line blank.
                    if (groupTipsElem.getType() == 0) {
                        ((ChatScreenOne) holder).tv_send_time.setText("");
                    } else if (groupTipsElem.getType() == V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_JOIN) { // 加入群聊

                        // Member nicknames are each followed by a comma, and the trailing comma is
                        // cut before the join suffix is added: members "Tom" and "Ann" give
                        // "Tom,Ann," and then "Tom,Ann". A null nickname is appended as the text
                        // "null".
                        String msg = "";
                        for (V2TIMGroupMemberInfo v2TIMGroupMemberInfo : groupTipsElem.getMemberList()) {
                            msg += v2TIMGroupMemberInfo.getNickName() + ",";
                        }
                        if (msg.isEmpty()) {
                            for (V2TIMGroupMemberInfo v2TIMGroupMemberInfo : groupTipsElem.getMemberList()) {
                                msg += v2TIMGroupMemberInfo.getUserID() + ",";
                            }
                        }
                        // A length above 1 means at least one name and its comma were added;
                        // otherwise only the suffix is shown.
                        if (msg.length() > 1) {
                            ((ChatScreenOne) holder).tv_send_time.setText(msg.substring(0, msg.length() - 1) + "加入群聊");
                        } else {
                            ((ChatScreenOne) holder).tv_send_time.setText("加入群聊");
                        }
                    } else if (groupTipsElem.getType() == V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_INVITE) {
                        // The same comma-joined nickname list, placed between the invite prefix
                        // and the join suffix.
                        String msg = "";
                        for (V2TIMGroupMemberInfo v2TIMGroupMemberInfo : groupTipsElem.getMemberList()) {
                            msg += v2TIMGroupMemberInfo.getNickName() + ",";
                        }
                        if (msg.length() > 1) {
                            ((ChatScreenOne) holder).tv_send_time.setText("群主邀请" + msg.substring(0, msg.length() - 1) + "加入群聊");
                        } else {
                            ((ChatScreenOne) holder).tv_send_time.setText("群主邀请加入群聊");
                        }
                    } else if (groupTipsElem.getType() == V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_KICKED) { // 踢出群
                        ((ChatScreenOne) holder).tv_send_time.setText("离开群");
                        // The plain text set just above is replaced right away, either by the
                        // comma-joined nicknames with the leaving suffix, or by the same plain
                        // text when the member list is empty.
                        String msg = "";
                        for (V2TIMGroupMemberInfo v2TIMGroupMemberInfo : groupTipsElem.getMemberList()) {
                            msg += v2TIMGroupMemberInfo.getNickName() + ",";
                        }
                        if (msg.length() > 1) {
                            ((ChatScreenOne) holder).tv_send_time.setText(msg.substring(0, msg.length() - 1) + "离开群");
                        } else {
                            ((ChatScreenOne) holder).tv_send_time.setText("离开群");
                        }
                    } else if (groupTipsElem.getType() == V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_QUIT) {   // 离开群聊
                        // The same construction as the kicked case, ending in the same leaving
                        // suffix.
                        String msg = "";
                        for (V2TIMGroupMemberInfo v2TIMGroupMemberInfo : groupTipsElem.getMemberList()) {
                            msg += v2TIMGroupMemberInfo.getNickName() + ",";
                        }
                        if (msg.length() > 1) {
                            ((ChatScreenOne) holder).tv_send_time.setText(msg.substring(0, msg.length() - 1) + "离开群");
                        } else {
                            ((ChatScreenOne) holder).tv_send_time.setText("离开群");
                        }
                    } else if (groupTipsElem.getType() == 6) { // 取消管理员
                        ((ChatScreenOne) holder).tv_send_time.setText("取消管理员");
                    } else if (groupTipsElem.getType() == V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_GROUP_INFO_CHANGE) {
                        // Only the first entry of the change list is read, so a tip with several
                        // changes reports just that one. Name and introduction changes append the
                        // new value, an avatar change shows a fixed line, and an owner change
                        // names the new owner.
                        if (lists.get(position).getGroupTipsElem().getGroupChangeInfoList().get(0).getType() == V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_NAME) {
                            ((ChatScreenOne) holder).tv_send_time.setText("群主将群名称改为" + lists.get(position).getGroupTipsElem().getGroupChangeInfoList().get(0).getValue());
                        } else if (lists.get(position).getGroupTipsElem().getGroupChangeInfoList().get(0).getType() == V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_INTRODUCTION) {
                            ((ChatScreenOne) holder).tv_send_time.setText("群主将群简介改为" + lists.get(position).getGroupTipsElem().getGroupChangeInfoList().get(0).getValue());
                        } else if (lists.get(position).getGroupTipsElem().getGroupChangeInfoList().get(0).getType() == V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_FACE_URL) {
                            ((ChatScreenOne) holder).tv_send_time.setText("群主修改了群头像");
                        } else if (lists.get(position).getGroupTipsElem().getGroupChangeInfoList().get(0).getType() == V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_OWNER) {
                            // The first listed member's friend remark is applied first, but the
                            // if/else chain that follows always sets the text again: name card
                            // first, then nickname, then a generic owner-changed line.
                            if (lists.get(position).getGroupTipsElem().getMemberList().get(0).getFriendRemark() != null && !lists.get(position).getGroupTipsElem().getMemberList().get(0).getFriendRemark().isEmpty()) {
                                ((ChatScreenOne) holder).tv_send_time.setText(lists.get(position).getGroupTipsElem().getMemberList().get(0).getFriendRemark() + "成为新的群主");
                            }
                            if (lists.get(position).getGroupTipsElem().getMemberList().get(0).getNameCard() != null && !lists.get(position).getGroupTipsElem().getMemberList().get(0).getNameCard().isEmpty()) {
                                ((ChatScreenOne) holder).tv_send_time.setText(lists.get(position).getGroupTipsElem().getMemberList().get(0).getNameCard() + "成为新的群主");
                            } else if (lists.get(position).getGroupTipsElem().getMemberList().get(0).getNickName() != null && !lists.get(position).getGroupTipsElem().getMemberList().get(0).getNickName().isEmpty()) {
                                ((ChatScreenOne) holder).tv_send_time.setText(lists.get(position).getGroupTipsElem().getMemberList().get(0).getNickName() + "成为新的群主");
                            } else {
                                ((ChatScreenOne) holder).tv_send_time.setText("群主已更换");
                            }
                        }
                    } else {
                        ((ChatScreenOne) holder).tv_send_time.setText(groupTipsElem.getType() + "=type");
                    }

                } else if (lists.get(position).getElemType() == V2TIMElem.V2TIM_ELEM_TYPE_TEXT) {
                    // Text from the "administrator" account is turned into a centred line that
                    // shows either a formatted time or the raw text.
                    if (lists.get(position).getSender().equals("administrator")) {
                        // 过滤
                        ((ChatScreenOne) holder).tv_chat_you_name.setVisibility(View.GONE);
                        ((ChatScreenOne) holder).iv_chat_screen_head.setVisibility(View.GONE);
                        ((ChatScreenOne) holder).tv_send_time.setVisibility(View.VISIBLE);
                        ((ChatScreenOne) holder).tv_chat_content.setVisibility(View.GONE);
                        ((ChatScreenOne) holder).iv_chat_voice.setVisibility(View.GONE);
                        // A reminder text is split on ':' and its second piece is parsed as a
                        // millisecond timestamp, with no multiplication by 1000 unlike the custom
                        // branch. It shows HH:mm when that stamp falls on today's date and MM-dd
                        // otherwise; a text with no second piece, or a non-numeric one, throws
                        // during binding.
                        if (lists.get(position).getTextElem().getText().contains("时间提醒")) {
                            String[] nds = lists.get(position).getTextElem().getText().split(":");
                            // 获取当前时间
                            String nowDateStr = AppUtil.stampToDate(System.currentTimeMillis() + "", "yyyy-MM-dd");
                            String ndsStr = AppUtil.stampToDate(Long.valueOf(nds[1]) + "", "yyyy-MM-dd");
                            if (ndsStr.equals(nowDateStr)) {
                                ((ChatScreenOne) holder).tv_send_time.setText(AppUtil.stampToDate(Long.valueOf(nds[1]) + "", "HH:mm"));
                            } else {
                                ((ChatScreenOne) holder).tv_send_time.setText(AppUtil.stampToDate(Long.valueOf(nds[1]) + "", "MM-dd"));
                            }
                        } else {
                            ((ChatScreenOne) holder).tv_send_time.setText(lists.get(position).getTextElem().getText());
                        }

                    } else {
                        ((ChatScreenOne) holder).tv_chat_content.setVisibility(View.VISIBLE);
                        ((ChatScreenOne) holder).iv_chat_screen_head.setVisibility(View.VISIBLE);
                        ((ChatScreenOne) holder).tv_send_time.setVisibility(View.GONE);
                        ((ChatScreenOne) holder).iv_chat_voice.setVisibility(View.GONE);
                        ((ChatScreenOne) holder).tv_chat_content.setText(lists.get(position).getTextElem().getText());
                    }
                } else if (lists.get(position).getElemType() == V2TIMElem.V2TIM_ELEM_TYPE_CUSTOM) {
                    ((ChatScreenOne) holder).tv_chat_you_name.setVisibility(View.GONE);
                    ((ChatScreenOne) holder).iv_chat_screen_head.setVisibility(View.GONE);
                    ((ChatScreenOne) holder).tv_send_time.setVisibility(View.VISIBLE);
                    ((ChatScreenOne) holder).tv_chat_content.setVisibility(View.GONE);
                    ((ChatScreenOne) holder).iv_chat_voice.setVisibility(View.GONE);
                    // 判断是否为当前日期 当前日期显示时分，否则显示月日
                    // 获取当前日期
                    String nowDateStr = AppUtil.stampToDate((System.currentTimeMillis()) + "", "yyyy-MM-dd");
                    // The message timestamp is multiplied by 1000L to get milliseconds, the same
                    // unit as System.currentTimeMillis used for today's date above.
                    String messageDateStr = AppUtil.stampToDate((lists.get(position).getMessage().getTimestamp() * 1000L) + "", "yyyy-MM-dd");
                    // Dates are compared as yyyy-MM-dd strings, so a message from today shows
                    // hours and minutes and any other day shows month and day.
                    if (messageDateStr.equals(nowDateStr)) {
                        ((ChatScreenOne) holder).tv_send_time.setText(AppUtil.stampToDate((lists.get(position).getMessage().getTimestamp() * 1000L) + "", "HH:mm"));
                    } else {
                        ((ChatScreenOne) holder).tv_send_time.setText(AppUtil.stampToDate((lists.get(position).getMessage().getTimestamp() * 1000L) + "", "MM-dd"));
                    }
                }

                ((ChatScreenOne) holder).rl_chat_screen_opposite.setOnTouchListener(new View.OnTouchListener() {
                    // Stores the raw touch point for the long-press menu and returns false, so the
                    // event still reaches the bubble's own click and long-click handling.
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        return false;
                    }
                });
                ((ChatScreenOne) holder).rl_chat_screen_opposite.setOnLongClickListener(new View.OnLongClickListener() {
                    // Only peer text messages open the menu, passing ismy false and showTab 0; for
                    // other types nothing is reported, yet returning true still consumes the
                    // press, so no click follows it.
                    @Override
                    public boolean onLongClick(View v) {
                        //显示对应的菜单
                        if (mListener != null && lists.get(position).getElemType() == V2TIMElem.V2TIM_ELEM_TYPE_TEXT) {
                            mListener.OnLongItem(v, x, y, lists.get(position), lists.get(position).getTextElem().getText(), false, 0);
                        }
                        return true;
                    }
                });

                ((ChatScreenOne) holder).rl_chat_screen_opposite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only voice messages react to a tap. After the background is reset, the
                        // drawable, the icon and the row position are passed to the listener, and
                        // this adapter does not start the animation itself.
                        if (lists.get(position).getElemType() == V2TIMElem.V2TIM_ELEM_TYPE_SOUND) {
                            // 重新开始动画
                            ((ChatScreenOne) holder).iv_chat_voice.setBackgroundResource(R.drawable.anim_voice);
                            AnimationDrawable animationDrawable = (AnimationDrawable) ((ChatScreenOne) holder).iv_chat_voice.getBackground();
                            mListener.playSpeech(position, animationDrawable, ((ChatScreenOne) holder).iv_chat_voice);
                        }
                    }
                });
                // 点击关闭键盘
                ((ChatScreenOne) holder).iv_char_screen_relayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The static instances of the two chat screens are checked in order,
                        // one-to-one chat first, and hidePut is called on the first one that is
                        // non-null; nothing happens when both are null.
                        if (ChatScreenActivity.chatScreenActivity != null) {
                            ChatScreenActivity.chatScreenActivity.hidePut();
                        } else if (GroupChatActivity.groupChatActivity!=null){
                            GroupChatActivity.groupChatActivity.hidePut();
                        }
                    }
                });
                ((ChatScreenOne) holder).iv_chat_screen_head.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LOG.E("??????????");
                        // Passes the text currently in the name view, which holds the group name
                        // card or nickname for group messages.
                        mListener.showPut(((ChatScreenOne) holder).tv_chat_you_name.getText().toString(), position);

                        return true;
                    }
                });
                ((ChatScreenOne) holder).iv_chat_screen_head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a peer avatar hands the sender's user ID to the listener.
                        mListener.jumpToUserInfo(lists.get(position).getMessage().getSenderUserID());
                    }
                });
            }
        } else if (holder instanceof ChatScreenTwo) {
            // The current user's avatar comes from the "user_icon" preference, or the default
            // avatar when that preference is empty.
            if (!((String) SharedPreferencesUtils.get("user_icon", "")).equals("")) {
                Picasso.with(mActivity).load("https://test.example/img/" + (String) SharedPreferencesUtils.get("user_icon", "")).transform(new CircleTransform()).into(((ChatScreenTwo) holder).iv_my_chat_screen_head);
            } else {
                Picasso.with(mActivity).load(R.mipmap.default_avatar_icon).transform(new CircleTransform()).fit().into(((ChatScreenTwo) holder).iv_my_chat_screen_head);
            }

            // This second load targets the same ImageView, and Picasso cancels a target's pending
            // request when a new one is made for it, so the message's own face URL or the default
            // avatar is what stays shown. getFaceUrl must be non-null here.
            if (!lists.get(position).getFaceUrl().equals("")) {
                Picasso.with(mActivity).load("https://test.example/img/" + lists.get(position).getFaceUrl()).transform(new CircleTransform()).into(((ChatScreenTwo) holder).iv_my_chat_screen_head);
            } else {
                Picasso.with(mActivity).load(R.mipmap.default_avatar_icon).transform(new CircleTransform()).fit().into(((ChatScreenTwo) holder).iv_my_chat_screen_head);
            }

            // A locally revoked own message becomes a centred notice in the time view, with
            // avatar, bubble and voice icon hidden.
            if (lists.get(position).getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) {
                ((ChatScreenTwo) holder).iv_my_chat_screen_head.setVisibility(View.GONE);
                ((ChatScreenTwo) holder).tv_my_send_time.setVisibility(View.VISIBLE);
                ((ChatScreenTwo) holder).tv_my_chat_content.setVisibility(View.GONE);
                ((ChatScreenTwo) holder).iv_my_chat_voice.setVisibility(View.GONE);
                ((ChatScreenTwo) holder).tv_my_send_time.setText("你撤回一条消息");
            } else {
                if (lists.get(position).getElemType() == V2TIMElem.V2TIM_ELEM_TYPE_SOUND) {
                    ((ChatScreenTwo) holder).iv_my_chat_screen_head.setVisibility(View.VISIBLE);
                    ((ChatScreenTwo) holder).tv_my_chat_content.setVisibility(View.VISIBLE);
                    ((ChatScreenTwo) holder).tv_my_send_time.setVisibility(View.GONE);
                    ((ChatScreenTwo) holder).iv_my_chat_voice.setVisibility(View.VISIBLE);

                    // The same padding rule as for peer voice messages: 0.4 space per second, at
                    // most 25 spaces.
                    int seconds = lists.get(position).getSoundElem().getDuration() / 1000;
                    String padding = "";
                    for (int i = 0; i < (int) (seconds * 0.4); i++) {
                        if (i > 24) {
                            break;
                        }
                        padding += " ";
                    }
                    ((ChatScreenTwo) holder).tv_my_chat_content.setText(padding + lists.get(position).getSoundElem().getDuration() / 1000 + "\"");
                } else if (lists.get(position).getElemType() == V2TIMElem.V2TIM_ELEM_TYPE_TEXT) {
                    ((ChatScreenTwo) holder).tv_my_chat_content.setVisibility(View.VISIBLE);
                    ((ChatScreenTwo) holder).iv_my_chat_screen_head.setVisibility(View.VISIBLE);
                    ((ChatScreenTwo) holder).tv_my_send_time.setVisibility(View.GONE);
                    ((ChatScreenTwo) holder).iv_my_chat_voice.setVisibility(View.GONE);

                    if (lists.get(position).getMessage().getMessageType() == Message.MESSAGE_TYPE_GROUP) {
                        if (lists.get(position).getMessage().getMessageGroupAtInfoList() != null && lists.get(position).getMessage().getMessageGroupAtInfoList().size() > 0) {
                            ((ChatScreenTwo) holder).tv_my_chat_content.setText(lists.get(position).getTextElem().getText());

                        } else {
                            ((ChatScreenTwo) holder).tv_my_chat_content.setText(lists.get(position).getTextElem().getText());
                        }
                    } else {
                        ((ChatScreenTwo) holder).tv_my_chat_content.setText(lists.get(position).getTextElem().getText());
                    }

                }
            }
            ((ChatScreenTwo) holder).iv_my_chat_screen_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on one's own avatar opens the profile screen with the extra "type" set
                    // to 1.
                    mActivity.startActivity(new Intent(mActivity, MyProfileLookActivity.class).putExtra("type", 1));
                }
            });

            ((ChatScreenTwo) holder).item_chat_two_view.setOnTouchListener(new View.OnTouchListener() {
                // The same raw-position capture as on the peer bubble, read by the long-click
                // listener below.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    return false;
                }
            });
            ((ChatScreenTwo) holder).item_chat_two_view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Own messages always open the menu with ismy true: text messages pass their
                    // text with showTab 0, and any other type passes an empty string with showTab
                    // 4.
                    if (lists.get(position).getElemType() == V2TIMElem.V2TIM_ELEM_TYPE_TEXT) {
                        mListener.OnLongItem(v, x, y, lists.get(position), lists.get(position).getTextElem().getText(), true, 0);
                    } else {
                        mListener.OnLongItem(v, x, y, lists.get(position), "", true, 4);
                    }
                    return true;
                }
            });

            ((ChatScreenTwo) holder).item_chat_two_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As on the peer side, only voice messages react, and the reset drawable is
                    // handed to the listener together with the position.
                    if (lists.get(position).getElemType() == V2TIMElem.V2TIM_ELEM_TYPE_SOUND) {
                        // 重新开始动画
                        ((ChatScreenTwo) holder).iv_my_chat_voice.setBackgroundResource(R.drawable.anim_voice);
                        AnimationDrawable animationDrawable = (AnimationDrawable) ((ChatScreenTwo) holder).iv_my_chat_voice.getBackground();
                        mListener.playSpeech(position, animationDrawable, ((ChatScreenTwo) holder).iv_my_chat_voice);

                    }
                }
            });
            ((ChatScreenTwo) holder).rl_chat_screen_my.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击关闭键盘
                    if (ChatScreenActivity.chatScreenActivity != null) {
                        ChatScreenActivity.chatScreenActivity.hidePut();
                    }else if (GroupChatActivity.groupChatActivity!=null){
                        GroupChatActivity.groupChatActivity.hidePut();
                    }

                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Own messages use layout 2 except custom elements, which layout 1 draws as a centred
        // timestamp; the "admin" branch and the final return both give 1, so every message from
        // anyone else also uses layout 1.
        if (lists.get(position).getMessage().getSenderUserID().equals((String) SharedPreferencesUtils.get("cus_id", ""))) { // 判断是否为自己
            if (lists.get(position).getElemType() == V2TIMElem.V2TIM_ELEM_TYPE_CUSTOM) {
                return 1;
            } else {
                return 2;
            }
        } else if (lists.get(position).getMessage().getSenderUserID().equals("admin")) {
            return 1;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // Counts the adapter's own copy, which changes only through the constructor and Updata.
        return lists.size();
    }

    // 我的  消息
    public class ChatScreenTwo extends RecyclerView.ViewHolder {


        /**
         * Views of the own-message layout, found once in the constructor so that binding does not
         * search the view tree again; item_chat_two_view is the bubble that takes touches, and
         * rl_chat_screen_my is the row background that closes the keyboard.
         */
        private TextView tv_my_send_time;
        private RelativeLayout rl_chat_screen_my;
        private ImageView iv_my_chat_screen_head;
        private ImageView iv_my_chat_voice;
        private TextView tv_my_chat_content;
        private ChatView item_chat_two_view;

        public ChatScreenTwo(@NonNull View itemView) {
            super(itemView);

            rl_chat_screen_my = itemView.findViewById(R.id.rl_chat_screen_my);
            tv_my_send_time = itemView.findViewById(R.id.tv_my_send_time);
            iv_my_chat_screen_head = itemView.findViewById(R.id.iv_my_chat_screen_head);
            iv_my_chat_voice = itemView.findViewById(R.id.iv_my_chat_voice);
            tv_my_chat_content = itemView.findViewById(R.id.tv_my_chat_content);

            item_chat_two_view = itemView.findViewById(R.id.item_chat_two_view);
        }
    }

    // 他的   消息
    public class ChatScreenOne extends RecyclerView.ViewHolder {

        /**
         * Views of the peer layout; tv_send_time serves as the centred line for system, revoke,
         * tips and timestamp rows, as well as for times.
         */
        private TextView tv_chat_you_name;
        private TextView tv_send_time;
        private ImageView iv_chat_screen_head;
        private ImageView iv_chat_voice;
        private TextView tv_chat_content;
        /**
         * The bubble that receives the touch, long-click and tap listeners.
         */
        private ChatView rl_chat_screen_opposite;
        /**
         * The row background whose tap closes the keyboard.
         */
        private RelativeLayout iv_char_screen_relayout;

        public ChatScreenOne(@NonNull View itemView) {
            super(itemView);

            tv_chat_you_name = itemView.findViewById(R.id.tv_chat_you_name);
            rl_chat_screen_opposite = itemView.findViewById(R.id.rl_chat_screen_opposite);
            tv_send_time = itemView.findViewById(R.id.tv_send_time);
            iv_chat_screen_head = itemView.findViewById(R.id.iv_chat_screen_head);
            iv_chat_voice = itemView.findViewById(R.id.iv_chat_voice);
            tv_chat_content = itemView.findViewById(R.id.tv_chat_content);
            iv_char_screen_relayout = itemView.findViewById(R.id.iv_char_screen_relayout);
        }
    }

    /**
     * Callbacks through which every row interaction leaves the adapter; x and y in OnLongItem are
     * raw screen coordinates from the last touch.
     */
    public interface MyClickListener {

        /**
         * 长按点击
         */
        void OnLongItem(View v, int x, int y, V2TIMMessage msg, String content, boolean ismy, int showTab);

        /**
         * Receives the row position, the freshly reset voice AnimationDrawable and the voice icon
         * that shows it.
         */
        void playSpeech(int postion, AnimationDrawable animationDrawable, ImageView iv_chat_voice);

        /**
         * Receives the name text of a long-pressed peer avatar and that row's position.
         */
        void showPut(String name,int position);

        /**
         * Receives the sender user ID of a tapped peer avatar.
         */
        void jumpToUserInfo(String userID);
    }
}
